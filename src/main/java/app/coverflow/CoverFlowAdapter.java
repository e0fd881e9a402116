package app.coverflow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.coverFlow.FancyCoverFlow;

/**
 * <p>
 * This adapter provides reflected views for every other kind of adapter.
 * Specific adapters should extend this class and provide the ability to place a
 * specific object at a given position. From here, setup such as reflection
 * height will be handled by the base class.
 * </p>
 * <p>
 * More information is provided in
 * {@link #getCoverFlowItem2(int, View, ViewGroup)}.
 * </p>
 */
public abstract class CoverFlowAdapter extends BaseAdapter {
	/**
	 * <p>
	 * Called when the {@link CoverFlowAdapter} requires a Cover Flow item.
	 * </p>
	 * 
	 * <p>
	 * The {@link View} provided at {@code coverFlowItem} <strong>MAY</strong>
	 * BE {@code null}. If {@code coverFlowItem} is null, then you <strong>must
	 * </strong> create a new Cover Flow object. If {@code coverFlowItem} is
	 * <strong>NOT</strong> null, then you can recycle the {@link View}. It is
	 * then safe to simply modify the contents of the {@link View}.
	 * </p>
	 * 
	 * @param position
	 *            The position of the item.
	 * @param coverFlowItem
	 *            The item to display. MAY be null.
	 * @param parent
	 *            The parent ViewGroup (this will be the
	 *            {@link FancyCoverFlow}).
	 * @return The {@link View} to display in cover flow; must not be null.
	 */
	public abstract View getCoverFlowItem2(int position, View coverFlowItem,
			ViewGroup parent);

	/**
	 * Final so that every item is a ReflectedItemLayout whose child 0 is the view supplied by
	 * getCoverFlowItem2.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the parent is a FancyCoverFlow; any other parent throws ClassCastException.
		FancyCoverFlow coverflow = (FancyCoverFlow) parent;

		ReflectedItemLayout layout = null;
		View toReflect = null;

		if (convertView != null) {
			// Recycled views always come from this method, so the cast holds; the old child is
			// detached so it can be reused and re-added below without already having a parent.
			layout = (ReflectedItemLayout) convertView;
			// Get our toReflect; then strip it from the layout.
			toReflect = layout.getChildAt(0);
			layout.removeAllViews();
		}

		if (layout == null) {
			// First set the toReflect to be null
			toReflect = null;

			// The convertView was NOT recycled.
			layout = new ReflectedItemLayout(parent.getContext());
			// Create the recycled object.
			layout.setGravity(Gravity.CENTER);
		}

		// Create our toReflect
		toReflect = getCoverFlowItem2(position, toReflect, parent);
		// Enforces the non-null contract of getCoverFlowItem2.
		if (toReflect == null) {
			throw new NullPointerException(
					"getCoverFlowItem() was expected to return a view, but null was returned.");
		}

		// Set reflection properties.
		boolean reflect = coverflow.isReflectionEnabled();
		// Applied on every bind so a recycled layout follows the cover flow's current setting; gap
		// and ratio are left as they were when reflection is off.
		layout.setReflected(reflect);
		if (reflect) {
			layout.setReflectionGap(coverflow.getReflectionGap());
			layout.setReflectionRatio(coverflow.getReflectionRatio());
		}

		// Setup layout parameters for hosting the "real view".
		FancyCoverFlow.CoverFlowLayoutParams lp = new FancyCoverFlow.CoverFlowLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);

		layout.addView(toReflect);
		return layout;
	}
}
