/*
 * Ties a Track2 to the start time, end time and id of its record header; only the start time can
 * be read or changed later.
 */
package milator.tracker;

public class TrackHeader {
    final Track2 track;
    private long startTime;
    private long endTime;
    private int id;
    
    public TrackHeader(final Track2 track, long start, long end, int id) {
        this.track = track;
        this.startTime = start;
        this.endTime = end;
        this.id = id;
    }    

    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(long t) {
        startTime = t;
    }    
}
