package androidx.databinding;

import android.view.View;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivityAccountBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityEulaBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityInitQrBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivityPermissionBindingImpl;
import de.bradetor.mobil.commons.databinding.ActivitySplashBindingImpl;
import de.bradetor.mobil.commons.databinding.ItemPermissionBindingImpl;

/**
 * Test only: the app's mapper of this name and commons.DataBinderMapperImpl stay out of the build
 * until the schnipsel bindings they depend on exist. This maps the first-start layouts as the
 * commons mapper does; delete it once those compile.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		if (layoutId == R.layout.activity_splash) return new ActivitySplashBindingImpl(component, view);
		if (layoutId == R.layout.activity_eula) return new ActivityEulaBindingImpl(component, view);
		if (layoutId == R.layout.activity_permission) return new ActivityPermissionBindingImpl(component, view);
		if (layoutId == R.layout.item_permission) return new ItemPermissionBindingImpl(component, view);
		if (layoutId == R.layout.activity_account) return new ActivityAccountBindingImpl(component, view);
		if (layoutId == R.layout.activity_init_qr) return new ActivityInitQrBindingImpl(component, view);
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		return 0;
	}

	@Override
	public String convertBrIdToString(int id) {
		return null;
	}
}
