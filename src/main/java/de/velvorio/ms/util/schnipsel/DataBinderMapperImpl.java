/*
 * Connects two fragment layouts to their generated binding classes. getDataBinder first turns the
 * layout resource id into a local constant, then checks the root view's tag before building the
 * binding, and returns null for layout ids it does not know. getLayoutId and convertBrIdToString
 * do the reverse lookups, from a tag to a layout id and from a BR id to a variable name.
 * collectDependencies lists two further mappers.
 */
package de.velvorio.ms.util.schnipsel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.velvorio.ms.util.schnipsel.databinding.FragmentKritzelBindingImpl;
import de.velvorio.ms.util.schnipsel.databinding.FragmentSchnipselBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because a SparseIntArray lookup returns 0 for a missing key.
   */
  private static final int LAYOUT_FRAGMENTKRITZEL = 1;

  private static final int LAYOUT_FRAGMENTSCHNIPSEL = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.velvorio.ms.util.schnipsel.R.layout.fragment_kritzel, LAYOUT_FRAGMENTKRITZEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.velvorio.ms.util.schnipsel.R.layout.fragment_schnipsel, LAYOUT_FRAGMENTSCHNIPSEL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive value means the layout id belongs to this module.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTKRITZEL: {
          // The tag must match the layout's name with the "_0" suffix exactly; any other tag for a
          // known layout throws.
          if ("layout/fragment_kritzel_0".equals(tag)) {
            return new FragmentKritzelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kritzel is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCHNIPSEL: {
          if ("layout/fragment_schnipsel_0".equals(tag)) {
            return new FragmentSchnipselBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_schnipsel is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null or unknown tag, the same value used for a missing layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for a BR id that is not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.velvorio.ms.util.trampolin.DataBinderMapperImpl());
    return result;
  }

  /**
   * BR id to variable name, filled once when the class is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(de.velvorio.ms.util.schnipsel.BR._all, "_all");
      sKeys.put(de.velvorio.ms.util.schnipsel.BR.selectionEvents, "selectionEvents");
      sKeys.put(de.velvorio.ms.util.schnipsel.BR.item, "item");
      sKeys.put(de.velvorio.ms.util.schnipsel.BR.model, "model");
      sKeys.put(de.velvorio.ms.util.schnipsel.BR.selectionSelectedItem, "selectionSelectedItem");
      sKeys.put(de.velvorio.ms.util.schnipsel.BR.info, "info");
    }
  }

  /**
   * Layout tag to layout resource id, the reverse of the tags checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_kritzel_0", de.velvorio.ms.util.schnipsel.R.layout.fragment_kritzel);
      sKeys.put("layout/fragment_schnipsel_0", de.velvorio.ms.util.schnipsel.R.layout.fragment_schnipsel);
    }
  }
}
