package de.bradetor.mobil.commons.ui.init

/**
 * @param state the [state][StammdatenSyncStatus.state] of the synchronisation process for one view
 * @param typ type of the corresponding sync state
 */
abstract class StammdatenSyncStatus(
    val state: State,
    val typ: Any
) {

    /**
     * Name or short title to place on list item. e.g. "Anmeldungen".
     */
    abstract val title: String

    /**
     * Only state and typ are compared, and title is ignored. hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StammdatenSyncStatus) return false

        if (state != other.state) return false
        if (typ != other.typ) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + typ.hashCode()
        return result
    }
}
