package milator.overlay;

import java.util.Arrays;

public class SpiralBuilder {

    // Per-cell offsets from the center, indexed by cell.
    private int dxs[];
    private int dys[];
    
    //Final buffer is just values.
    private int [] order;
    
    // Tile width and height. We need these to compute the ordering.
    private int columns;
    private int rows;
    
    // Temporary buffer WITH VALUES
    private PackedRecord[] cells;
    
    /**
     * A square grid is expected; SpiralTable always passes equal sizes.
     */
    public SpiralBuilder(int maxTilesWide, int maxTilesHigh) {
        this.columns = maxTilesWide;
        this.rows = maxTilesHigh;
        
        // Build temporary structure.
        this.cells = new PackedRecord[this.columns * this.rows];
        int count = maxTilesWide * maxTilesHigh;
        for (int i = 0; i < count; i++) {
            this.cells[i] = new PackedRecord();
        }
    }
    
    // Compute each cell's distance from the center cell.
    private void computeDistances() {        
        int cols = this.columns;
        int rows = this.rows;
        
        int middleColumn = cols / 2;
        int middleRow = rows / 2;
        
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                // Column-major numbering. For example, in a 3x3 grid the centre (1,1) is index 4.
                int index = (i * rows) + j;
                float distance = (float)Math.sqrt((i-middleColumn)*(i-middleColumn)+(j-middleRow)*(j-middleRow));
                
                this.cells[index].scale = distance;
                this.cells[index].index = index;
                // Offsets are relative to cols/2 and rows/2. For an odd width of 3 they run from
                // -1 to 1.
                this.cells[index].flags = (short) (j-middleRow);
                this.cells[index].level = (short) (i-middleColumn);
            }
        }
    }

    // Sort the cells by distance from the center.
    private void sortCells() {
        Arrays.sort(this.cells, SpiralTable.distanceComparator);
    }
    
    // Flatten the sorted cells into the order and offset tables.
    private void flatten() {
        int count = this.columns * this.rows;
        this.order = new int[count];

        this.dxs = new int[count];
        this.dys = new int[count];

        // order is by rank, while dxs and dys are indexed by cell number, which is how draw looks
        // them up.
        for (int i = 0; i < count; i++) {
            int index = this.cells[i].index;

            this.order[i] = index;
            this.dxs[index] = this.cells[i].flags;
            this.dys[index] = this.cells[i].level;
        }
    }
    
    /**
     * The order matters: sorting needs the distances, and flattening needs the sorted cells. The
     * getters return null until this runs.
     */
    public void build() {
        this.computeDistances();
        this.sortCells();
        this.flatten();
    }
    

    public int [] getOrder() {
        return this.order;
    }
    
    public int[] getDx() {
        return this.dxs;
    }
    
    public int[] getDy() {
        return this.dys;
    }
}
