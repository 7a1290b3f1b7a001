/*
 * List adapter for the scale catalog screen that builds every row with the inherited getView2; it
 * also keeps a reference to the owning activity.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class RncCatalogWithScaleAdapter extends AbstractItemAdapter {
	final RncCatalogWithScaleActivity activity;

	RncCatalogWithScaleAdapter(RncCatalogWithScaleActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView2(position, convertView, parent);
	}
}
