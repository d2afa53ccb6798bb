/*
 * Builds ZeitVersionManager for Toothpick by resolving Settings from the given scope, which
 * getTargetScope returns unchanged, and passing it to the constructor.
 */
package de.bradetor.mobil.zeit.manager

import de.bradetor.mobil.zeit.util.Settings
import toothpick.Factory
import toothpick.Scope

/**
 * Building-Help-Class for [ZeitVersionManager]
 */
class `ZeitVersionManager$$Factory` : Factory<ZeitVersionManager> {

    /**
     * Both annotation checks return false, so this factory declares no scoping.
     */
    override fun hasScopeAnnotation(): Boolean = false

    override fun hasProvidesSingletonInScopeAnnotation(): Boolean = false

    override fun getTargetScope(scope: Scope): Scope = scope

    override fun createInstance(scope: Scope): ZeitVersionManager {
        val settings = getTargetScope(scope).getInstance(Settings::class.java)

        return ZeitVersionManager(settings)
    }
}
