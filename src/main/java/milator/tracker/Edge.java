/*
 * Stores a track segment as two integer endpoints and gives it a fixed binary form of four ints,
 * which are read and written in the same start-then-end order. Equality ignores direction, so an
 * edge and its reverse match. The factory methods choose between this class and OrientedEdge from
 * the undirected flag, so direction-sensitive tracks get the stricter equals.
 */
package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class 		Edge
{
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public Edge()
    {
        // -1 in every coordinate marks an edge not yet filled, as returned by createEmpty before
        // read sets it.
        startX = startY = endX = endY = -1;
    }

    public Edge(int theStartX, int theStartY,int theEndX, int theEndY)
    {
        startX = theStartX;
        startY = theStartY;
        endX = theEndX;
        endY = theEndY;
    }

    public static Edge create(int theStartX, int theStartY,int theEndX, int theEndY, boolean isUndirected)
    {
    	return isUndirected ? new Edge(theStartX, theStartY, theEndX, theEndY) : new OrientedEdge(theStartX, theStartY, theEndX, theEndY);
    }

    public static Edge createEmpty(boolean isUndirected)
    {
    	return isUndirected ? new Edge() : new OrientedEdge();
    }

	public void 	read(DataInputStream dis) throws IOException
    {
        try
        {
            startX = dis.readInt();
            startY = dis.readInt();
            endX = dis.readInt();
            endY = dis.readInt();
        }
        catch (EOFException ex)
        {
            // Rethrown as EOFException so that callers looping to the end of a stream still see
            // the same exception type and stop; fields read before the failure keep their new
            // values.
            throw new EOFException("Error reading Edge: " + ex.getMessage());
        }
    }

    public void 	write(DataOutputStream dos) throws IOException
    {
        dos.writeInt(startX);
        dos.writeInt(startY);
        dos.writeInt(endX);
        dos.writeInt(endY);
    }

    @Override
    public boolean 	equals(Object other)
    {
        if (!(other instanceof Edge)) {
            return false;
        }
        Edge o = (Edge)other;
        // True for the same endpoints or for swapped ones, e.g. (1,2)-(3,4) equals (3,4)-(1,2).
        return startX == o.startX && startY == o.startY &&
                endX == o.endX && endY == o.endY ||
                (
                		startX == o.endX && startY == o.endY &&
                		endX == o.startX && endY == o.startY)
                		;
    }

	@Override
	public int hashCode()
    {
        // Summing the four coordinates gives reversed edges the same hash, as equals requires;
        // mixHash then spreads the sum.
        return Track.mixHash(startX + startY + endX + endY);
    }

    @Override
    public String toString()
    {
        return "(" + startX + "," + startY + ")-(" + endX + "," + endY + ")";
    }
}
