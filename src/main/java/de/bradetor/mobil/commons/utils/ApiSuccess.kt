/*
 * Successful call result with its status code and a body that may be null.
 */
package de.bradetor.mobil.commons.utils

data class ApiSuccess<T>(override val code: Int, val body: T?) : ApiResponse<T>(code)
