/*
 * Tile coordinate range that a Resort covers at one zoom level, running from its top-left corner
 * to its bottom-right corner.
 */
package milator.view;

public class ResortTile {

	final Resort resort;
	public int xMin;
	public int yMin;
	public int xMax;
	public int yMax;

	public ResortTile(Resort resort, int xMin, int yMin, int xMax, int yMax) {
		this.resort = resort;
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}

}
