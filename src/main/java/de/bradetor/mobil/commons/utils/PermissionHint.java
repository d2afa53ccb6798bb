/*
 * Bundles the image, name and explanation resource ids used to present one permission to the user.
 */
package de.bradetor.mobil.commons.utils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class PermissionHint {
    @StringRes
    private int name;
    @StringRes
    private int explanation;
    @DrawableRes
    private int image;
    /**
     * Marks a hint for a permission with no known texts; its resource ids are then all 0,
     * Android's null resource id, so check this flag before loading them.
     */
    private boolean unknownPermission;

    public PermissionHint(@DrawableRes int imageRes, @StringRes int nameRes, @StringRes int explanationRes) {
        this(imageRes, nameRes, explanationRes, false);
    }

    /**
     * Private so only unknownPermission can set the flag to true.
     */
    private PermissionHint(@DrawableRes int imageRes, @StringRes int nameRes, @StringRes int explanationRes, boolean isUnknown) {
        this.name = nameRes;
        this.explanation = explanationRes;
        this.image = imageRes;
        this.unknownPermission = isUnknown;
    }

    public static PermissionHint unknownPermission() {
        return new PermissionHint(0, 0, 0, true);
    }

    @StringRes
    public int getName() {
        return name;
    }

    @StringRes
    public int getExplanation() {
        return explanation;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }

    public boolean isUnknownPermission() {
        return unknownPermission;
    }
}
