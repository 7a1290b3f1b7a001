/*
 * Shows a fixed label as a toast on long press, so an icon-only button can reveal its meaning.
 */
package milator.view;

import android.view.View;
import android.widget.Toast;

class LabelledLongClickListener implements View.OnLongClickListener {
	final RouteEditor routeEditor;

	LabelledLongClickListener(RouteEditor routeEditor, String label) {
		this.routeEditor = routeEditor;
		this.label = label;
	}

	private String label;

	@Override
	public boolean onLongClick(View v) {
		Toast t = routeEditor.showToast(label);
		t.show();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
