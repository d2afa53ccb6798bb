/*
 * Sealed root of call results; ApiSuccess and ApiError extend it with a status code.
 */
package de.bradetor.mobil.commons.utils

sealed class ApiResponse<T>(open val code: Int)
