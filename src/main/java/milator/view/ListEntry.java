/*
 * A home screen list entry that pairs a short code with its display label.
 */
package milator.view;

class ListEntry implements TextLabel {
	final HomeScreenActivity activity;
	short code;
	String label;
	
	public ListEntry(final HomeScreenActivity activity, final short code, final String label) {
		this.activity = activity;
		this.code  = code;
		this.label = label;
	}
	
	public short getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
}
