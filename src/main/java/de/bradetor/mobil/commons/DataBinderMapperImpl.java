/*
 * Resolves this module's eight layouts to their binding classes and back. getDataBinder turns the
 * caller's layout id into a local number from 1 to 8 through INTERNAL_LAYOUT_ID_LOOKUP, checks the
 * root view's tag against the one string expected for that layout, and builds the matching
 * binding. getLayoutId goes the other way, from a tag string to the layout id, and
 * convertBrIdToString turns the BR ids 0 to 2 into their names. Unknown layout ids give null,
 * unknown tags give 0, and collectDependencies returns three further mappers.
 */
package de.bradetor.mobil.commons;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.databinding.ActivityAccountBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityEulaBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityInitQrBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityInitSyncBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityPermissionBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivitySplashBindingImpl;
import de.bradetor.mobil.commons.databinding.ItemInitSyncBindingImpl;
import de.bradetor.mobil.commons.databinding.ItemPermissionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's layout resource ids to their binding classes. Layouts it does not know are
 * left to the mappers from collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYACCOUNT = 1;

  private static final int LAYOUT_ACTIVITYEULA = 2;

  private static final int LAYOUT_ACTIVITYINITQR = 3;

  private static final int LAYOUT_ACTIVITYINITSYNC = 4;

  private static final int LAYOUT_ACTIVITYPERMISSION = 5;

  private static final int LAYOUT_ACTIVITYSPLASH = 6;

  private static final int LAYOUT_ITEMINITSYNC = 7;

  private static final int LAYOUT_ITEMPERMISSION = 8;

  /**
   * Maps each layout id to its local number; the capacity of 8 matches the eight puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    // Filled once on class load. A new layout needs a constant above, a put here, a case in
    // getDataBinder and a tag entry in InnerLayoutIdLookup, or one of the lookups misses it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_account, LAYOUT_ACTIVITYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_eula, LAYOUT_ACTIVITYEULA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_init_qr, LAYOUT_ACTIVITYINITQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_init_sync, LAYOUT_ACTIVITYINITSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_permission, LAYOUT_ACTIVITYPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.item_init_sync, LAYOUT_ITEMINITSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.bradetor.mobil.commons.R.layout.item_permission, LAYOUT_ITEMPERMISSION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an id never put above gives 0, so the whole block is skipped and null is returned;
    // the id of activity_eula gives 2 and reaches the LAYOUT_ACTIVITYEULA case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout a root without a tag ends the call with a RuntimeException, not with
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string ending in _0. Any other tag for a known layout,
      // for example one naming a different layout, throws IllegalArgumentException with the
      // received tag in its message.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNT: {
          if ("layout/activity_account_0".equals(tag)) {
            return new ActivityAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEULA: {
          if ("layout/activity_eula_0".equals(tag)) {
            return new ActivityEulaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_eula is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINITQR: {
          if ("layout/activity_init_qr_0".equals(tag)) {
            return new ActivityInitQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_init_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINITSYNC: {
          if ("layout/activity_init_sync_0".equals(tag)) {
            return new ActivityInitSyncBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_init_sync is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERMISSION: {
          if ("layout/activity_permission_0".equals(tag)) {
            return new ActivityPermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINITSYNC: {
          if ("layout/item_init_sync_0".equals(tag)) {
            return new ItemInitSyncBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_init_sync is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERMISSION: {
          if ("layout/item_permission_0".equals(tag)) {
            return new ItemPermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_permission is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local number is 0, since every case from 1 to 8 either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout the first view's tag is still required, but no binding is built here, so
    // every path of this method ends in null or in the exception.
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
    // A null tag gives 0, the same result as a tag that is not known.
    if (tag == null) {
      return 0;
    }
    // The null check has to come before unboxing, or an unknown tag would throw
    // NullPointerException. Example: "layout/item_permission_0" gives the id of
    // R.layout.item_permission, while "layout/item_permission_1" is absent and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 2 are not in the SparseArray, and its get returns null for them.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added. Each call builds a new list of new mapper
    // instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.velvorio.ms.util.trampolin.DataBinderMapperImpl());
    result.add(new de.velvorio.ms.util.schnipsel.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names for the ids in this module's BR class, so 0, 1 and 2 give "_all", "item" and "model". As
   * a nested class, its static block runs only when convertBrIdToString first touches sKeys.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "model");
    }
  }

  /**
   * Maps each tag string that getDataBinder accepts to its layout id, so these strings and the
   * ones in the switch must stay identical. The table loads only on the first getLayoutId call
   * that gets past the null check.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_account_0", de.bradetor.mobil.commons.R.layout.activity_account);
      sKeys.put("layout/activity_eula_0", de.bradetor.mobil.commons.R.layout.activity_eula);
      sKeys.put("layout/activity_init_qr_0", de.bradetor.mobil.commons.R.layout.activity_init_qr);
      sKeys.put("layout/activity_init_sync_0", de.bradetor.mobil.commons.R.layout.activity_init_sync);
      sKeys.put("layout/activity_permission_0", de.bradetor.mobil.commons.R.layout.activity_permission);
      sKeys.put("layout/activity_splash_0", de.bradetor.mobil.commons.R.layout.activity_splash);
      sKeys.put("layout/item_init_sync_0", de.bradetor.mobil.commons.R.layout.item_init_sync);
      sKeys.put("layout/item_permission_0", de.bradetor.mobil.commons.R.layout.item_permission);
    }
  }
}
