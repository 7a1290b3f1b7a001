/*
 * A label that also gives the text of each cell by column index, which is how TableRowAdapter
 * reads it.
 */
package milator.view;

public interface TableRow extends TextLabel {
	public String getCell(int cellIndex);
}
