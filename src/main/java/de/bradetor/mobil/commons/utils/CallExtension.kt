/*
 * Runs a Retrofit call synchronously and turns every outcome, thrown errors included, into an
 * ApiResponse; a given CancellationSignal cancels the call and yields a cancellation error.
 */
package de.bradetor.mobil.commons.utils

import android.os.CancellationSignal
import java.util.concurrent.CancellationException
import retrofit2.Call

fun <T> Call<T>.executeApiCall(cancellationSignal: CancellationSignal? = null): ApiResponse<T> {
    try {
        cancellationSignal?.setOnCancelListener { this.cancel() }
        val response = this.execute()
        return when {
            this.isCanceled -> ApiError(CancellationException())
            response.isSuccessful -> ApiSuccess(response.code(), response.body())
            else -> ApiError(response.code(), response.errorBody()?.string().orEmpty(), null)
        }
    } catch (error: Throwable) {
        if (cancellationSignal?.isCanceled == true) {
            return ApiError(CancellationException())
        }

        return ApiError(error)
    }
}

/**
 * Returns the innermost stack frame as text, or an empty string when the trace has no frames.
 */
internal fun Throwable.lastLine(): String = stackTrace.firstOrNull()?.toString().orEmpty()
