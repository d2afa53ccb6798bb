/*
 * Failed call result: code, error text and optional cause, flagged as network (IOException) or
 * cancellation. Wrapping a Throwable sets code 4000.
 */
package de.bradetor.mobil.commons.utils

import java.io.IOException
import java.util.concurrent.CancellationException

open class ApiError<T>(
    override val code: Int,
    val errorBody: String,
    val exception: Throwable?
) : ApiResponse<T>(code) {

    constructor(t: Throwable) : this(
        4000,
        "${t.javaClass.simpleName}: ${t.message} (${t.lastLine()})",
        t
    )

    val isNetworkError = exception is IOException
    val isCanceled = exception is CancellationException
}
