package de.bradetor.mobil.commons.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.bradetor.mobil.commons.R;

/**
 * Keeps its children in a width:height ratio read from XML attributes. Whichever side the parent
 * fixes exactly decides the other side.
 */
public class AspectRatioLayout extends RelativeLayout {

    private int width;
    private int height;
    private float aspectRatio;
    private int measuredWidth;
    private int measuredHeight;

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @see RelativeLayout#RelativeLayout(Context)
     */
    public AspectRatioLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see RelativeLayout#RelativeLayout(Context, AttributeSet)
     */
    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either be
     *                 an attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     * @see RelativeLayout#RelativeLayout(Context, AttributeSet, int)
     */
    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
        width = a.getInt(R.styleable.AspectRatioLayout_aspectRatioWidth, 16);
        height = a.getInt(R.styleable.AspectRatioLayout_aspectRatioHeight, 9);
        // The defaults are 16 and 9, which give aspectRatio ≈ 1.778.
        aspectRatio = (float) width / height;
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeightConstraints = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED means there is no limit, so the size becomes the largest int and never wins
        // a min or a comparison.
        if (heightMeasureMode == MeasureSpec.UNSPECIFIED) {
            measuredHeightConstraints = Integer.MAX_VALUE;
        }

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidthConstraints = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMeasureMode == MeasureSpec.UNSPECIFIED) {
            measuredWidthConstraints = Integer.MAX_VALUE;
        }

        if (widthMeasureMode == MeasureSpec.EXACTLY && heightMeasureMode == MeasureSpec.EXACTLY) {
            // We can't do anything
            // Respect provided width and height
            measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidthConstraints, MeasureSpec.EXACTLY);
            measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeightConstraints, MeasureSpec.EXACTLY);
        } else if (widthMeasureMode == MeasureSpec.EXACTLY) {
            // Calculate height from provided width, limited by the height constraint
            measuredHeight = (int) Math.min(measuredHeightConstraints, Math.ceil(measuredWidthConstraints / aspectRatio));
            measuredWidth = (int) Math.ceil(measuredHeight * aspectRatio);
            // From here on the fields hold encoded measure specs, not pixel sizes.
            measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        } else if (heightMeasureMode == MeasureSpec.EXACTLY) {
            // Calculate width from provided height, limited by the width constraint
            measuredWidth = (int) Math.min(measuredWidthConstraints, Math.ceil(measuredHeightConstraints * aspectRatio));
            measuredHeight = (int) Math.ceil(measuredWidth / aspectRatio);
            measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        } else {
            // The product is a float, so a MAX_VALUE constraint cannot overflow. Example at 16:9:
            // limits of 1080 × 400 give 711.1 < 1080, so the height is 400 and the width is 712.
            if (measuredWidthConstraints > measuredHeightConstraints * aspectRatio) {
                // Width exceeds maximum width
                measuredHeight = measuredHeightConstraints;
                measuredWidth = (int) Math.ceil(measuredHeight * aspectRatio);
                measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            } else {
                measuredWidth = measuredWidthConstraints;
                measuredHeight = (int) Math.ceil(measuredWidth / aspectRatio);
                measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(measuredWidth, measuredHeight);
    }
}
