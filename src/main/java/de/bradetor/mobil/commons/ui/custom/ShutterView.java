/*
 * A View with no behaviour of its own: each of its four constructors passes its arguments
 * unchanged to View's matching constructor, so it can be built in code or inflated from XML with
 * or without a style.
 */
package de.bradetor.mobil.commons.ui.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class ShutterView extends View {

    public ShutterView(Context context) {
        super(context);
    }

    public ShutterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShutterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This form exists on View only from Lollipop on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShutterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
