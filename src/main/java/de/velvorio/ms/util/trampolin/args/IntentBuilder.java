package de.velvorio.ms.util.trampolin.args;

import android.app.Activity;
import android.content.Intent;

import de.velvorio.ms.util.trampolin.Trampolin;

/**
 * Builds an explicit intent for an activity of this app, with extras.
 */
public class IntentBuilder extends ArgsBuilder<IntentBuilder> {
    private final Class<? extends Activity> activityClass;

    public IntentBuilder(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public Intent build() {
        return new Intent().setClassName(Trampolin.getApplicationId(), activityClass.getName()).putExtras(args);
    }
}
