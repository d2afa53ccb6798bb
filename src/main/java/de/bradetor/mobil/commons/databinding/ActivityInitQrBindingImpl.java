/*
 * Binds the QR-initialisation screen's views to an InitQrViewModel. Setting the model, or a change
 * in any of its four observed fields (hasScanner, validating, shutterVisible, errorText), sets a
 * bit in mDirtyFlags and requests a rebind. executeBindings later consumes those bits, rereads
 * only the affected values and pushes them into the views. Each observed object is registered
 * under its own local slot: 0 for the model and 1 to 4 for the fields, and onFieldChange routes
 * notifications by that slot to a handler that sets the matching bit. Bit 0x20 stands for a full
 * invalidation and is part of every mask, so one pass after invalidateAll refreshes every view.
 */
package de.bradetor.mobil.commons.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import de.velvorio.ms.util.trampolin.databinding.ViewBinder;
import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.custom.ShutterView;
import de.bradetor.mobil.commons.ui.qr.InitQrViewModel;
import de.bradetor.mobil.commons.ui.viewbinder.ProgressViewBinder;
import de.bradetor.mobil.commons.ui.viewbinder.ShutterViewBinder;

public class ActivityInitQrBindingImpl extends ActivityInitQrBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that carry an id but no binding expression; the numbers are their slots in the
        // bindings array, after the bound views at slots 0 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 8);
        sViewsWithIds.put(R.id.txt_subtitle, 9);
        sViewsWithIds.put(R.id.txt_hint, 10);
        sViewsWithIds.put(R.id.aspectRatioLayout, 11);
    }
    // views
    @NonNull
    private final ProgressBar progressBar;
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl openDebugLoginListener;

    public ActivityInitQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated hierarchy and fills a 12-slot array, one slot per bound
        // or id-carrying view, which the private constructor then casts into typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityInitQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of local observable slots: the model itself plus its four observable
        // fields.
        super(bindingComponent, root, 5
            , (RelativeLayout) bindings[11]
            , (ImageView) bindings[4]
            , (ImageView) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (ShutterView) bindings[3]
            , (FrameLayout) bindings[2]
            );
        // The layout tags bound views so mapBindings can find them; the tags are cleared once the
        // views have been captured.
        this.ivQr.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar = (ProgressBar) bindings[5];
        this.progressBar.setTag(null);
        this.pdsLogo.setTag(null);
        this.txtError.setTag(null);
        this.txtScan.setTag(null);
        this.vShutter.setTag(null);
        this.vision.setTag(null);
        // setRootTag stores this binding on the root view so a later lookup on that view finds it;
        // invalidateAll then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough, because every mask in executeBindings
                // contains 0x20; for example 0x20 & 0x23 is nonzero, so the scanner block runs.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
        // Any set bit, including the full-invalidation bit, means executeBindings still has work
        // to do.
        if (mDirtyFlags != 0) {
            return true;
        }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.model is accepted; any other id returns false so the caller knows no expression
        // here uses it.
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((InitQrViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable InitQrViewModel Model) {
        // Registering under slot 0 moves the change listener from any previous model to this one;
        // a null model only drops the old registration.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 marks the model as replaced and is in every mask, so all of its fields are
            // reread on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot the object was registered under in updateRegistration; returning
        // true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((InitQrViewModel) object, fieldId);
            case 1 :
                return onChangeModelHasScanner((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeModelValidating((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeModelShutterVisible((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeModelErrorText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(InitQrViewModel Model, int fieldId) {
        // Only whole-object notifications (BR._all) dirty the binding; a notification for a single
        // model property returns false and triggers nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelHasScanner(ObservableBoolean ModelHasScanner, int fieldId) {
        // ObservableBoolean notifies with BR._all when its value is set, so every change of
        // hasScanner lands here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelValidating(ObservableBoolean ModelValidating, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShutterVisible(ObservableBoolean ModelShutterVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelErrorText(ObservableField<String> ModelErrorText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being updated sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InitQrViewModel model = mModel;
        String modelErrorTextGet = null;
        int progressBarTint = 0;
        boolean modelErrorTextIsEmpty = false;
        String errorTextPrefixed = null;
        String errorTextBold = null;
        boolean modelErrorTextNotEmpty = false;
        boolean modelShutterVisibleGet = false;
        boolean modelValidatingGet = false;
        boolean modelHasScannerGet = false;
        ObservableBoolean modelHasScanner = null;
        ObservableField<String> modelErrorText = null;
        int ivQrTint = 0;
        ObservableBoolean modelValidating = null;
        OnClickListenerImpl modelOpenDebugLoginDialogListener = null;
        ObservableBoolean modelShutterVisible = null;

        // 0x3f covers the five data bits and the full-invalidation bit. When none of them is set
        // nothing is read, and every apply block below is skipped as well, since its mask is a
        // subset of 0x3f.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x23 means model replaced (0x1), hasScanner changed (0x2) or full pass (0x20).
            if ((dirtyFlags & 0x23L) != 0) {
                    if (model != null) {
                        // read model.hasScanner
                        modelHasScanner = model.hasScanner;
                    }
                    // Re-registering on every pass moves the observer to whatever
                    // ObservableBoolean the current model holds, or removes it when there is none.
                    updateRegistration(1, modelHasScanner);


                    if (modelHasScanner != null) {
                        // read model.hasScanner.get()
                        modelHasScannerGet = modelHasScanner.get();
                    }
                if((dirtyFlags & 0x23L) != 0) {
                    if(modelHasScannerGet) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read model.hasScanner.get() ? @android:color/white : @color/colorAccent
                    progressBarTint = ((modelHasScannerGet) ? (getColorFromResource(progressBar, android.R.color.white)) : (getColorFromResource(progressBar, R.color.colorAccent)));
                    // read model.hasScanner.get() ? @android:color/white : @color/colorAccent
                    ivQrTint = ((modelHasScannerGet) ? (getColorFromResource(ivQr, android.R.color.white)) : (getColorFromResource(ivQr, R.color.colorAccent)));
            }

            // 0x25 means model replaced, validating changed (0x4) or full pass.
            if ((dirtyFlags & 0x25L) != 0) {
                    if (model != null) {
                        // read model.validating
                        modelValidating = model.validating;
                    }
                    updateRegistration(2, modelValidating);


                    if (modelValidating != null) {
                        // read model.validating.get()
                        modelValidatingGet = modelValidating.get();
                    }
            }

            if ((dirtyFlags & 0x21L) != 0) {

                    // The listener object is created once and afterwards only re-pointed at the
                    // current model; without a model, setValue is not called and the listener
                    // stays null.
                    if (model != null) {
                        // read model::openDebugLoginDialog
                        modelOpenDebugLoginDialogListener = ((openDebugLoginListener == null) ? (openDebugLoginListener = new OnClickListenerImpl()) : openDebugLoginListener).setValue(model);
                    }
            }

            // 0x29 means model replaced, shutterVisible changed (0x8) or full pass.
            if ((dirtyFlags & 0x29L) != 0) {
                    if (model != null) {
                        // read model.shutterVisible
                        modelShutterVisible = model.shutterVisible;
                    }
                    updateRegistration(3, modelShutterVisible);


                    if (modelShutterVisible != null) {
                        // read model.shutterVisible.get()
                        modelShutterVisibleGet = modelShutterVisible.get();
                    }
            }

            // 0x31 means model replaced, errorText changed (0x10) or full pass.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (model != null) {
                        // read model.errorText
                        modelErrorText = model.errorText;
                    }
                    updateRegistration(4, modelErrorText);


                    // Without a model or field the text stays null and the lines below build
                    // "**null**"; isEmpty(null) is true, though, so txtError is hidden and txtScan
                    // is shown. With "Code ungültig" the result is "**Code ungültig**", txtError
                    // is visible and txtScan is gone.
                    if (modelErrorText != null) {
                        // read model.errorText.get()
                        modelErrorTextGet = modelErrorText.get();
                    }


                    // read ("**") + (model.errorText.get())
                    errorTextPrefixed = ("**") + (modelErrorTextGet);
                    // read TextUtils.isEmpty(model.errorText.get())
                    modelErrorTextIsEmpty = TextUtils.isEmpty(modelErrorTextGet);
                    // read (("**") + (model.errorText.get())) + ("**")
                    errorTextBold = (errorTextPrefixed) + ("**");
                    modelErrorTextNotEmpty = !modelErrorTextIsEmpty;
            }
        }
        // Apply phase: each block uses the same mask as its read block, so a view is touched only
        // when a value it depends on may have changed.
        if ((dirtyFlags & 0x29L) != 0) {
            // The QR image's alpha and the shutter animation both follow the same shutterVisible
            // value.
            ShutterViewBinder.animateToAlpha(this.ivQr, modelShutterVisibleGet);
            ShutterViewBinder.animateShutter(this.vShutter, modelShutterVisibleGet);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // While validating, the QR image is gone and the progress bar is shown in its place.
            ViewBinder.isGone(this.ivQr, modelValidatingGet);
            ViewBinder.isVisible(this.progressBar, modelValidatingGet);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // setImageTintList exists only from API 21, so older devices keep the untinted image
            // while the spinner below is still tinted.
            if (getBuildSdkInt() >= 21) {
                this.ivQr.setImageTintList(Converters.convertColorToColorStateList(ivQrTint));
            }
            ProgressViewBinder.tintIndeterminateProgress(this.progressBar, progressBarTint);
            // When a scanner is present, both the shutter and the vision views are gone.
            ViewBinder.isGone(this.vShutter, modelHasScannerGet);
            ViewBinder.isGone(this.vision, modelHasScannerGet);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            this.pdsLogo.setOnClickListener(modelOpenDebugLoginDialogListener);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // txtError and txtScan are mutually exclusive: exactly one of them is gone, chosen by
            // whether the error text is empty.
            ViewBinder.setBoldifyText(this.txtError, errorTextBold);
            ViewBinder.isGone(this.txtError, modelErrorTextIsEmpty);
            ViewBinder.isGone(this.txtScan, modelErrorTextNotEmpty);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Click adapter that forwards to the model held in value; one instance is cached per binding
     * and re-pointed on each pass that sees a model.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private InitQrViewModel value;

        public OnClickListenerImpl setValue(InitQrViewModel value) {
            this.value = value;
            // Returning null for a null model makes the caller install no listener at all.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Passes the clicked view to openDebugLoginDialog of the model that was set last.
            this.value.openDebugLoginDialog(view);
        }
    }
}
