package de.bradetor.mobil.commons.ui.init

/**
 * State of one step of the initial sync.
 */
enum class State {
    PENDING, SUCCESS, FAILED
}
