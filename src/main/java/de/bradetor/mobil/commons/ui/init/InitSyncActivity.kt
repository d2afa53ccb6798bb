/*
 * Binds the activity_init_sync layout through BaseInitActivity for any InitSyncViewModel subtype,
 * left open as the type parameter.
 */
package de.bradetor.mobil.commons.ui.init

import de.bradetor.mobil.commons.R
import de.bradetor.mobil.commons.databinding.ActivityInitSyncBinding
import de.bradetor.mobil.commons.ui.base.BaseInitActivity

abstract class InitSyncActivity<INIT_SYNC_VM : InitSyncViewModel> :
    BaseInitActivity<ActivityInitSyncBinding, INIT_SYNC_VM>() {

    override val contentViewId: Int
        get() = R.layout.activity_init_sync

}
