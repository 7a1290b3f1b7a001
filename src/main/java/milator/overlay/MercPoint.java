/*
 * Integer Mercator pixel coordinate pair that reads and writes itself as two big-endian ints and
 * compares by value.
 */
package milator.overlay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MercPoint {

	/**
	 * -1, -1 marks a point that has not been set.
	 */
	public MercPoint() {
		mercX = -1;
		mercY = -1;
	}
	public MercPoint(int mx, int my) {
		mercX = mx;
		mercY = my;
	}

    public void readFrom(DataInputStream st) throws IOException {
        try {
        	mercX = st.readInt();
        	mercY = st.readInt();
        } catch (EOFException eofEx) {
            // Only end-of-stream is rewrapped with context; other IOExceptions propagate
            // unchanged.
            throw new EOFException("Error reading Merc Point: " + eofEx.getMessage());
        }
    }

    public void writeTo(DataOutputStream st) throws IOException {
    	st.writeInt(this.mercX);
    	st.writeInt(this.mercY);
    }
    
    @Override
    public boolean equals(Object obj) {
    	if(!(obj instanceof MercPoint)) {
    		return false;
    	}
    	MercPoint mp = (MercPoint)obj;
    	if(mercX == mp.mercX && mercY == mp.mercY) {
    		return true;
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
    	// Equal points hash equally, but swapped pairs such as (3, 5) and (5, 3) collide.
    	return (mercX^mercY);
    }
    
    
	public int mercX, mercY;
}
