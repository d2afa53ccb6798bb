/*
 * Reports the server version named in each HTTP response's serverVersion header to a
 * VersionManager once the request has completed.
 */
package de.bradetor.mobil.commons.network.swagger

import de.bradetor.mobil.commons.network.version.Version
import de.bradetor.mobil.commons.network.version.VersionManager
import okhttp3.Interceptor
import okhttp3.Response

class VersionInterceptor(private val versionManager: VersionManager<*>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        // A missing header becomes 0.0.0, which passes the manager's check only while its stored
        // version is still 0.0.0.
        val versionString = response.header("serverVersion") ?: "0.0.0"
        versionManager.onInterceptVersion(Version(versionString))
        return response
    }
}
