package milator.overlay;

//
// Holds an anchor's state, column/row and dirty flag.
//

public class Anchor {
    
    /**
     * reset does not touch dirty, so the constructor clears it separately.
     */
    public Anchor() {
        this.reset();
        this.dirty = false;    
    }

    // Anchor state.
    public short state;
    public int col;
    public int row;
    public boolean dirty;
    
    // Reset the anchor to initial state.
    public void reset() {
        this.state = 0;
        this.col = -1;
        this.row = -1;
    }
}
