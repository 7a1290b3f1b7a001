package milator.view;

/**
 * Adapter classes should use this class to extract the
 * 'label' when filling in the different fields of a
 * rows view.
 */
public interface TextLabel {
	/**
	 * The returned text is set directly on the row's TextView.
	 */
	public String getLabel();
}
