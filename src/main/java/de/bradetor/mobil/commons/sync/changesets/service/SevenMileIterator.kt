package de.bradetor.mobil.commons.sync.changesets.service

import java.util.HashSet

/**
 *
 * Iterator that works like an iterator of a list, but instead of only returning one item at a time, it returns a
 * Set of items (each with max [stepSize] elements), until the end of the backing [iterator] is reached.
 *
 * @param T
 *  Type of the collection.
 *
 * @param stepSize
 *  Size of a single set.
 *  @param iterator
 *  Backing iterator.
 */
class SevenMileIterator<T>(private val stepSize: Int, private val iterator: Iterator<T>) : Iterator<Set<T>> {

    /**
     * Discards the next jumpSize items; jumpSize must not exceed the items remaining.
     */
    fun jumpTo(jumpSize: Int) {
        for (i in 0 until jumpSize) iterator.next()
    }

    override fun hasNext() = iterator.hasNext()

    override fun next(): Set<T> {
        val result = HashSet<T>()
        // The last set may be smaller than stepSize. A stepSize of zero or less yields empty sets
        // without advancing.
        while (result.size < stepSize && iterator.hasNext()) result.add(iterator.next())
        return result
    }

}
