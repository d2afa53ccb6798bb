package de.bradetor.mobil.commons.ui.init

/**
 * cosmetic item to display the total successful initialization
 * @param state has only limited usability here, can be PENDING(init running) or SUCCESS(init completed)
 */
class SuccessStatus(
    state: State = State.PENDING
) : StammdatenSyncStatus(
    state = state,
    typ = Any()
) {
    /**
     * Each instance gets a fresh Any() as typ, so two instances are never equal.
     */
    override val title: String
        get() = "Anmeldung"

}
