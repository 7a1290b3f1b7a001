/*
 * An Edge whose equality respects direction: only matching start and end count, so (1,2)-(3,4) and
 * its reverse stay distinct. The inherited symmetric hash remains consistent with this.
 */
package milator.tracker;

public 	class 	OrientedEdge extends Edge
 {
	    public OrientedEdge()
	    {}

	    public OrientedEdge(int theStartX, int theStartY,int theEndX, int theEndY)
	    {
	        super(theStartX, theStartY, theEndX, theEndY);
	    }

	    @Override
	    public boolean equals(Object other)
	    {
	        if (!(other instanceof Edge)) {
	            return false;
	        }
	        Edge o = (Edge)other;
	        return startX == o.startX && startY == o.startY &&
	                endX == o.endX && endY == o.endY;
	    }
	}
