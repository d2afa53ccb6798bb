/*
 * Appends an asterisk to each space-separated word, e.g. "foo bar" gives "foo* bar*"; null gives
 * an empty string.
 */
package de.bradetor.mobil.commons.utils

fun String?.injectAsterisks(): String = this?.split(" ")
    ?.filter { it.isNotBlank() }?.joinToString("* ") { it.trim() }?.let { "$it*" }
    ?: ""
