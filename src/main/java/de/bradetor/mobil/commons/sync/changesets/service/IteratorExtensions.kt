/*
 * Wraps an iterator so it yields sets of at most stepSize items.
 */
package de.bradetor.mobil.commons.sync.changesets.service

fun <T> Iterator<T>.toSevenMileIterator(stepSize: Int): SevenMileIterator<T> =
        SevenMileIterator(stepSize, this)
