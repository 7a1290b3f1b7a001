/*
 * Shows its fixed text in the owner's shared toast on a long press and returns true, so the press
 * is consumed and no click follows.
 */
package milator.view;

import android.view.View;
import android.widget.Toast;

class TooltipLongClickListener implements View.OnLongClickListener {
	private final AreaSearchPanel owner;
	private String text;
	
	TooltipLongClickListener(AreaSearchPanel owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public boolean onLongClick(View v) {
		Toast t = owner.showToast(text);
		t.show();
		return true;
	}
}
