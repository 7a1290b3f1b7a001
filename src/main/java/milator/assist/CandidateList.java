/*
 * Fixed-size buffer of the route segments nearest to a point, kept in ascending order of distance.
 * Each segment's index, distance and matched x,y are stored at the same slot across parallel
 * arrays.
 */
package milator.assist;

public class CandidateList {
    /**
     * -1 marks an empty slot.
     */
    public int[] indices;
    public float[] distances;
    /**
     * Two floats per slot: x at 2i and y at 2i+1.
     */
    public float[] coords;
    public int count = 0;

    // creates candidate storage with the default slot count
    public CandidateList(){
        // Six slots by default.
        this(6);
    }

    // allocates arrays for candidate storage
    public CandidateList(int aSize){
        this.indices = new int[aSize];
        this.distances = new float[aSize];
        this.coords = new float[aSize << 1];
        this.clear();
    }

    // resets arrays for the next update cycle.
    public void clear(){
        this.count = 0;
        int size = this.indices.length;
        for (int index = 0; index < size; index = index + 1) {
            this.indices[index] = -1;
            this.distances[index] = Float.MAX_VALUE;
            this.coords[index << 1] = Float.NaN;
            this.coords[(index << 1) + 1] = Float.NaN;
        }
    }

    // inserts a candidate while keeping the distances sorted in ascending order
    public void add(int aStart, float aX, float aEnd, float aY) {
        // The second argument is the distance, the third x and the fourth y.
        int num = this.indices.length;
        int i = 0;
        while(i < num) {
            float distance = aX;
            // A tie goes after the existing entries with the same distance.
            if (!(distance < this.distances[i])) {
                i = i + 1;
            } else {
                boolean isEmptySlot = this.indices[i] == -1;
                if (!isEmptySlot) {
                    // In a full list, shifting drops the farthest entry and the count stays at the
                    // slot count; a new entry farther than all stored ones is ignored.
                    for (int i2 = num - 2; i2 >= i; i2 = i2 - 1) {
                        this.indices[i2 + 1] = this.indices[i2];
                        this.distances[i2 + 1] = this.distances[i2];
                        this.coords[(i2 + 1) << 1] = this.coords[i2 << 1];
                        this.coords[((i2 + 1) << 1) + 1] = this.coords[(i2 << 1) + 1];
                    }
                }
                this.distances[i] = aX;
                this.indices[i] = aStart;
                this.coords[i << 1] = aEnd;
                this.coords[(i << 1) + 1] = aY;
                if (this.count < num) {
                    this.count = this.count + 1;
                }
                break;
            }
        }
    }
}
