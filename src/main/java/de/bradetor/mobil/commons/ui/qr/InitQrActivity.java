/*
 * Screen of the QR setup step: binds activity_init_qr to an InitQrViewModel through
 * BaseInitActivity and ties camera reading to the time the activity is in front.
 */
package de.bradetor.mobil.commons.ui.qr;

import android.content.Intent;

import de.velvorio.ms.util.trampolin.args.IntentBuilder;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivityInitQrBinding;
import de.bradetor.mobil.commons.ui.base.BaseInitActivity;

public class InitQrActivity extends BaseInitActivity<ActivityInitQrBinding, InitQrViewModel> {

    /**
     * A plain intent for this activity, without extras.
     */
    public static Intent newIntent() {
        return new IntentBuilder(InitQrActivity.class).build();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_init_qr;
    }

    @Override
    protected Class<InitQrViewModel> getClassOfViewModel() {
        return InitQrViewModel.class;
    }

    /**
     * The camera reads only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getViewModel().startScanning();
    }

    @Override
    protected void onPause() {
        // Reading stops before the base pause runs, mirroring onResume, which starts it after the
        // base resume.
        getViewModel().stopScanning();
        super.onPause();
    }
}
