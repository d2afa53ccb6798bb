package de.bradetor.mobil.commons.network.swagger

import de.bradetor.mobil.commons.utils.InitSettings
import org.joda.time.DateTime
import java.util.UUID

/**
 * Subclasses override these hooks to supply per-request header values; the defaults read device
 * and user ids from settings.
 */
abstract class RestNetworkService<API>(protected val api: API, private val settings: InitSettings) {
    /**
     * Get a unique id that identifies this phone/tablet
     */
    protected open fun getClientId(): String = settings.deviceId

    /**
     * Get the user id that is sent as credentials
     */
    protected open fun getCredentials(): String = settings.userId

    /**
     * Get the current time
     */
    protected open fun getClientTime(): DateTime = DateTime.now()

    /**
     * Get a message id that identifies one specific request
     */
    protected open fun getMessageId(): String = UUID.randomUUID().toString()

    /**
     * Get the current client version
     */
    protected open fun getClientVersion(): String = "1"
}
