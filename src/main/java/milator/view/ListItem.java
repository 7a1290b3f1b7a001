/*
 * Base type for list rows that have a name, a description, a label and a float value.
 */
package milator.view;

public abstract class ListItem implements TextLabel {
	
	public abstract String getName();
	
	public abstract String getDescription();

	@Override
	public abstract String getLabel();
	
	public abstract float getValue();
}
