/*
 * Turns queued TrackRecords into per-track event lists. addTrack queues records, and then analyze
 * (synchronous) or run (threaded, reporting through the callback) handles them in order. For each
 * record it gets point segments in one of three ways depending on the record's state, loads the
 * FeatureTable for trackName, and lets a Segmenter produce events, which are stored in results as
 * a FormPart of the record and its events. A failing track sets failed and appends to
 * errorMessage, and the loop goes on with the next track. Cancellation through execute is checked
 * between steps, and results are emptied once a run ends cancelled.
 */
package milator.analysis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import milator.storage.FeatureTable;
import milator.storage.MapFileReader;
import milator.storage.MapStore;
import milator.storage.TrackStore;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.util.FileUtil;
import milator.util.GeoException;
import milator.util.FormPart;
import milator.util.Task;
import milator.tracker.TrackManager;
import milator.tracker.Track2;

public class TrackAnalyzer implements Runnable, Task {
    /**
     * Fixed name of the work file inside the temporary analysis directory; every call reuses the
     * same path.
     */
    private static String SEGMENT_FILE = "currtrack.run";
    private TrackCallback listener;
    private String trackName;
    private volatile boolean cancelled;
    boolean failed;
    String errorMessage;
    /**
     * Set only in the constructor, so in analyzeTrack the reprocessing branch depends on the
     * record alone.
     */
    private boolean reanalyze;
    private boolean rebuild;
    private Vector tracks;
    private Vector results;

    public TrackAnalyzer(TrackCallback listener, String trackName) {
        this.listener = listener;
        this.trackName = trackName;
        this.cancelled = false;
        this.failed = false;
        this.errorMessage = "";
        this.reanalyze = true;
        this.rebuild = false;
        this.tracks = new Vector();
        this.results = new Vector();
    }

    /**
     * Builds the work file path, adding a slash to the directory when it lacks one. The file is
     * seeded with a copy of the record's own file when that file exists, and the segmenter output
     * is appended after it. Any failure is rethrown as an IOException that carries only the
     * message text.
     */
    private String writeSegmentFile(TrackRecord row) throws IOException {
        FileOutputStream fo = null;
        DataOutputStream os = null;
        SegmentAnalyzer analyzer = null;
        String resort_path = null;
        a.a.a.a.a.a.c.a.d idx = null;

        try {
            TrackStore store = TrackStore.getInstance();
            MapStore ms = MapStore.getInstance();

            resort_path = ms.getTempAnalysisDir(true);
            if (resort_path.endsWith("/") == false) {
                resort_path = resort_path + "/";
            }
            resort_path += SEGMENT_FILE;
            String input_path = row.getPathName();
            if (milator.util.FileUtil.exists2(input_path)) {
                FileUtil.copyFile(input_path, resort_path);
            }
            // Opening in append mode when the file exists keeps the copied contents in front of
            // what the analyzer writes.
            File output_file = new File(resort_path);
            if (output_file.exists() == false) {
                fo = new FileOutputStream(output_file);
            }
            else {
                fo = new FileOutputStream(output_file, true);
            }

            os = new DataOutputStream(fo);

            analyzer = row.getSection(this.trackName);
            analyzer.setRunOutput(os);
            if (analyzer == null) {
                throw new IOException("Error creating SegmentAnalyzer");
            }

            String idx_path = ms.getDefaultDir(trackName);
            // The index is read from the track's default map directory and passed, with the active
            // track buffer, to the segmenter that feeds the section analyzer; finish is called
            // after segmenting.
            idx = a.a.a.a.a.a.c.a.d.a(idx_path, "l.qix");

            TrackSegmenter.getInstance().segment(milator.tracker.TrackManager.getActiveBuffer(), idx, analyzer);

            analyzer.finish();
        }
        catch (Exception e) {
            throw new IOException(e.toString());
        }
        finally {

            // Streams are closed even on failure, and errors while closing are ignored so they
            // cannot replace the original exception.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                }
                catch (Exception e2) {}
            }
            if (fo != null) {
                try {
                    fo.close();
                }
                catch (Exception e2) {}
            }
        }

        return resort_path;
    }

    // returns false only when the track has no segments
    private boolean processSegments(TrackRecord row) throws IOException {
        boolean processed = false;

        try {
            TrackStore store = TrackStore.getInstance();
            Track2 track = null;

            row.close();

            Vector vsegments = row.getChildren();
            Enumeration enu = vsegments.elements();
            TrackSource segment;
            String basefile = row.peek();

            while (enu.hasMoreElements()) {
                segment = (TrackSource) enu.nextElement();
                if (this.cancelled) {
                    processed = true;
                    break;
                }
                track = segment.getSource();
                boolean flush_cache = !enu.hasMoreElements(); // true for the last segment
                if (this.cancelled) {
                    processed = true;
                    break;
                }
                store.saveTrack(row, track, basefile, this.trackName, flush_cache);

                track.clear();
                processed = true;
            }
        }
        catch (Exception e) {
            throw new IOException(e.toString());
        }

        return processed;
    }

    /**
     * Segments come from the work file for visible records, from getPoints for modified ones, and
     * from getSegments otherwise. Unmodified records are first reprocessed with processSegments
     * and are skipped when they have no segments.
     */
    private void analyzeTrack(TrackRecord row) {
        MapFileReader cdr;
        Segmenter segmenter;
        FeatureTable table;
        Vector events;
        FormPart part;
        String resort_file = "";

        try {
            if (row == null) {
                return;
            }

            // rebuild comes from setRebuild, which DayProcessor calls when recalculation is
            // forced; the record is then closed before anything is read from it.
            if (this.rebuild) {
                row.close();
            }

            boolean segmented = row.isVisible();
            Vector segments = null;

            if (segmented) {
                resort_file = writeSegmentFile(row);
            }
            else if (this.reanalyze && !row.isModified()) {
                if (!processSegments(row)) {
                    return;
                }
            }

            if (cancelled) {
                return;
            }

            if (segmented) {
                segments = row.getEntries(resort_file);
            }
            else if (row.isModified()) {
                boolean retry;
                try {
                    segments = row.getPoints();
                    retry = false;
                }
                catch (GeoException e) {
                    System.out.println("Re-analyzing becaue of version exception.");
                    segments = null;
                    retry = true;
                }

                if (retry) {
                    if (!processSegments(row)) {
                        return;
                    }
                    segments = row.getPoints();
                }
            }
            else {
                segments = row.getSegments();
            }

            if (cancelled) {
                return;
            }

            cdr = MapFileReader.getInstance();
            table = cdr.load(this.trackName);

            // A missing feature table counts as an error for this track only.
            if (table == null) {
                throw new IOException("Error loading feature table.");
            }

            segmenter = new Segmenter();
            if (cancelled) {
                return;
            }

            events = segmenter.segment(segments, table);
            // The point vector is emptied after segmenting, since only the events are kept.
            segments.removeAllElements();
            part = new FormPart(row, events);
            results.addElement(part);
        }
        catch (Exception e) {
            this.failed = true;
            // Messages accumulate across tracks, each prefixed with the value of row.pop().
            this.errorMessage = this.errorMessage + "Error analyzing track " + row.pop() + " " + e.toString();
        }
    }

    private void analyzeAll() {
        Enumeration enu = this.tracks.elements();

        TrackRecord row = null;

        while (enu.hasMoreElements()) {
            row = (TrackRecord) enu.nextElement();
            if (this.cancelled)
            {
                break;
            }

            analyzeTrack(row);
        }
    }


    @Override
    public void execute() {
        this.cancelled = true;
    }


    public void addTrack(TrackRecord track) {
        this.tracks.addElement(track);
    }


    public void setRebuild(boolean rebuild) {
        this.rebuild = rebuild;
    }


    /**
     * Synchronous variant used by DayProcessor, with no callback; a cancelled run leaves results
     * empty, so callers see no partial output.
     */
    public void analyze() {
        try {
            analyzeAll();
            if (this.cancelled) {
                if (this.results != null) {
                    this.results.removeAllElements();
                }
            }
        }
        catch (Exception e) {
            if (this.cancelled == false) {
                this.failed = true;
                this.errorMessage = e.toString();
            }
        }
    }

    public Vector getResults() {
        return this.results;
    }

    public boolean hasFailed() {
        return this.failed;
    }


    /**
     * Threaded variant: the callback gets the results only when the run was not cancelled, and
     * gets null with failed set if an exception escapes.
     */
    public void run() {
        try {
            analyzeAll();
            if (this.cancelled) {
                if (this.results != null) {
                    this.results.removeAllElements();
                }
            }
            else {
                if (this.listener != null) {
                    this.listener.onAnalysisDone(this.results, this.failed, this.errorMessage);
                }
            }
        }
        catch (Exception e) {
            if (this.listener != null && this.cancelled == false) {
                this.listener.onAnalysisDone(null, true, e.toString());
            }
        }
    }
}
