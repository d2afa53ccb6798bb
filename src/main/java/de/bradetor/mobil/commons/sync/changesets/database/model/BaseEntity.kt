/*
 * Entities expose a mutable string uuid, which repositories use as row key.
 */
package de.bradetor.mobil.commons.sync.changesets.database.model

interface BaseEntity {
    var uuid : String
}
