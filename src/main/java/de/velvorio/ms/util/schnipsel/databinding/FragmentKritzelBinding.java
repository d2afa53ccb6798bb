package de.velvorio.ms.util.schnipsel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for R.layout.fragment_kritzel, which has no variables.
 */
public abstract class FragmentKritzelBinding extends ViewDataBinding {
  protected FragmentKritzelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
