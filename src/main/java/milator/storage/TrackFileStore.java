/*
 * Keeps track data as files in per-record directories. listEntries turns a filtered, optionally
 * timestamp-sorted directory listing into DaySummary, TrackSet or TrackFile entries, and
 * findRecord creates today's day directory and a timestamped record inside it. saveTrackFor writes
 * a gzip track file, an encoded copy and updated statistics, while saveTrack feeds a track through
 * the segmenter, appending runs to trk.run and rewriting the analyzer state in seg.las. Both the
 * analyzer state and the statistics are read from disk, extended and written back whole on each
 * save, so saves for one record need to run one after another.
 */
package milator.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import milator.analysis.SegmentAnalyzer;
import milator.analysis.TrackSegmenter;
import milator.stats.GeoUtil;
import milator.stats.TrackAnalysisEntry;
import milator.tracker.Track;
import milator.tracker.Track2;
import milator.util.FileUtil;

class TrackFileStore extends TrackStore
{
    private static String uniqExtension = ".uniq";
    /**
     * eunExtension marks encoded track files written little-endian and dunExtension the others;
     * writeTrackFile picks one from its flag.
     */
    static String eunExtension = ".eun";
    static String dunExtension = ".dun";
    /**
     * The fixed names below are file names inside a record directory, joined to it by the *Path
     * helpers.
     */
    private static String expDoneFileName = "exp.done";
    private static String trkRunFileName = "trk.run";
    private static String trkCompFileName = "trk.comp";
    private static String trkAnaFileName = "trk.ana";
    private static String segLasFileName = "seg.las";
    static String empty = "";
    /**
     * Indexed 0 to 11, matching Calendar.MONTH, which monthName relies on.
     */
    private static final String[] monthNames = new String[] {
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "July",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
       };

    // entry types understood by listEntries
    private static short TYPE_DAYS = 0;
    /**
     * Each value picks both the filename filter and the FileInfo subclass in listEntries; only
     * TYPE_SORTED also orders the names by timestamp.
     */
    static short TYPE_ENTRIES = 1;
    static short TYPE_SORTED = 2;

    /**
     * Encodes t into a Track and writes it gzip-compressed to dir/name with the .eun or .dun
     * extension. Nulling dos after a successful close tells finally not to close again; any
     * failure inside the try becomes a DataException, while the encoded track is reset on every
     * path.
     */
    void writeTrackFile(Track2 t, String name, String dir, boolean dataIsLittleEndian, int zoom)
    {
        Track track = Track2.encodeTrack(t, dataIsLittleEndian, zoom);

        DataOutputStream dos = null;
        try
        {
            FileOutputStream fos = FileUtil.openForWrite(dir, name,
                                               dataIsLittleEndian?eunExtension:dunExtension);
            GZIPOutputStream gzos = FileUtil.gzipOutput(fos);
            dos = new DataOutputStream(gzos);
            track.save(dos);
            dos.flush();
            dos.close();
            dos = null;
        }
        catch (Exception e)
        {
            throw(new DataException(e));
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    // Flushing and closing also finishes the gzip stream. This runs only after an
                    // earlier failure that is already being thrown, so errors here are ignored.
                    dos.flush();
                    dos.close();
                }
                catch (Exception e)
                {
                }
            }
            track.reset();
        }
    }

    /**
     * Sorts in place with TimestampComparator, so names whose prefix is not a number sort first as
     * 0.
     */
    private void sortFileNames(String[] fileNames)
    {
        Arrays.sort(fileNames, timeComparator);
    }

    static String monthName(int i)
    {
        // monthName(0) gives "Jan"; -1 or 12 gives null instead of throwing.
        return (i >= 0 && i < 12)?monthNames[i]:null;
    }

    /**
     * Built once in the constructor and reused by every listEntries call.
     */
    private FilenameFilter dayFilter, entryFilter, sortedFilter;
    private Comparator timeComparator;

    public TrackFileStore()
    {
        dayFilter = new DayFileFilter(this);
        entryFilter = new DirectoryFilter(this);
        timeComparator = new TimestampComparator(this);
        sortedFilter = new TrackFileFilter(this);
    }

    /**
     * Asks MapStore for the tracks directory. A null result is an error only for named tracks; for
     * unnamed ones null is returned, and listEntries turns that into an empty list.
     */
    private String createTrackDirectory(String resortName, String trackName,
            boolean isNamedTrack) throws DataException
    {
        MapStore mapstore = MapStore.getInstance();
        String tr = mapstore.getTracksDir(resortName, trackName,
            isNamedTrack);
        if (isNamedTrack)
        {
            if (tr == null)
            {
                throw(new DataException("Error creating track directory!!"));
            }
        }

        return tr;
    }

    /**
     * Joins the record directory from dp.peek() with a fixed file name, adding a '/' only when
     * missing: "/r/x" and "/r/x/" both give "/r/x/exp.done". The other *Path helpers follow the
     * same rule.
     */
    String expDonePath(TrackRecord dp)
    {
        String pdir = dp.peek();
        pdir = (pdir.endsWith("/"))?pdir:(pdir+"/");
        return pdir+expDoneFileName;

    }

    /**
     * The record's statistics (a TrackAnalysisEntry), which saveTrackAnalysis rewrites at each save.
     */
    final String analysisFilePath(TrackRecord dp)
    {
        String pdir = dp.peek();
        pdir = (pdir.endsWith("/"))?pdir:(pdir+"/");
        return pdir+trkAnaFileName;
    }

    final String runFilePath(TrackRecord dp)
    {
        // saveTrack appends segment run output to trk.run.
        String pdir = dp.peek();
        pdir = (pdir.endsWith("/"))?pdir:(pdir+"/");
        return pdir+trkRunFileName;

    }

    /**
     * trk.comp is the name completeRunFile gives the run file once the track is complete.
     */
    final String runCompletePath(TrackRecord dp)
    {
        String pdir = dp.peek();
        pdir = (pdir.endsWith("/"))?pdir:(pdir+"/");
        return pdir+trkCompFileName;

    }

    /**
     * Renames trk.run to trk.comp. A missing run file throws at once; any earlier trk.comp is
     * deleted first so the target name is free. Failures inside the try, including a rename that
     * returns false, are rewrapped into a DataException carrying the original message text.
     */
    private void completeRunFile(TrackRecord dp)
    {
        String rfp = runFilePath(dp);
        String rfc = runCompletePath(dp);
        if (!FileUtil.exists2(rfp))
        {
            throw(new DataException("Trying to rename non existent file!!"));
        }

        boolean fileExists = FileUtil.exists2(rfc);

        try
        {
            if (fileExists)
            {
                FileUtil.deleteFile(rfc);
            }

            if (!FileUtil.renameFile(rfp, rfc))
            {
                throw(new DataException
                                       ("Move run file to run complete file failed."));
            }
        }
        catch (Exception e)
        {
            throw(new DataException("renameRunFileToComplete "+e.toString()));
        }
    }

    /**
     * seg.las holds the serialized SegmentAnalyzer that saveTrack rewrites and loadSegmentAnalyzer
     * resumes from.
     */
    final String segmentFilePath(TrackRecord dp)
    {
        String pdir = dp.peek();
        pdir = (pdir.endsWith("/"))?pdir:(pdir+"/");
        return pdir+segLasFileName;

    }

    /**
     * Builds MONTH_DATE_YEAR.day from the current local calendar. Calendar.MONTH counts from 0 and
     * nothing is padded, so the fifth day of the third month gives "2_5_" followed by the year and
     * ".day".
     */
    static String todayDirName()
    {
        Calendar today = Calendar.getInstance();
        StringBuffer dirname = new StringBuffer(16);
        dirname.append(today.get(Calendar.MONTH)); dirname.append('_');
        dirname.append(today.get(Calendar.DATE)); dirname.append('_');
        dirname.append(today.get(Calendar.YEAR)); dirname.append('.');
        dirname.append("day");
        return (dirname.toString());
    }

    /**
     * Lists the day directories under the resort's unnamed tracks directory as DaySummary entries.
     */
    @Override
    public Vector listNames(String resortName) throws DataException
    {
        String tracksDir = createTrackDirectory(resortName, null, false);
        return listEntries(tracksDir, TYPE_DAYS);
    }

    /**
     * Returns an empty Vector when path is null or does not exist; otherwise each accepted name
     * becomes a FileInfo holding the full path. An unknown type lists every name, since the filter
     * stays null, and then throws on the first one; any failure, including a null result from
     * dir.list, is rethrown as DataException.
     */
    public Vector listEntries(String path, int type)
    {
        Vector dirSet = new Vector();
        if (path != null)
        {
            try
            {
            // A trailing slash lets every entry path be formed as path plus name.
            path = path.endsWith("/")?path:(path+"/");
            File dir = new File(path);
            if (dir.exists())
            {
                FilenameFilter ff = null;
                if (type == TYPE_SORTED)
                {
                    ff = sortedFilter;
                }
                else if (type == TYPE_ENTRIES)
                {
                    ff = entryFilter;
                }
                else if (type == TYPE_DAYS)
                {
                    ff = dayFilter;
                }

                String [] fns = dir.list(ff);
                // Other listing types keep the order File.list returns, which is not guaranteed.
                if (type == TYPE_SORTED)
                {
                    sortFileNames(fns);
                }

                int len = fns.length;
                for (int i =0; i < len ; ++i)
                {
                    String p = path+fns[i];
                    FileInfo fileinfo = null;
                    if (type == TYPE_DAYS)
                    {
                        fileinfo = new DaySummary(this, p);
                    }
                    else if (type == TYPE_ENTRIES)
                    {
                        fileinfo = new TrackSet(this, p);
                    }
                     else if (type == TYPE_SORTED)
                    {
                        fileinfo = new TrackFile(this, p);
                    }
                    else
                    {
                        throw(new DataException("Unknow FileEntryType"));
                    }
                    dirSet.addElement(fileinfo);
                }
            }
            }  catch (Exception e)
            {
                throw(new DataException(e));
            }
        }

        return dirSet;
    }

    /**
     * Loads the resort's features, then resumes the analyzer from seg.las if it exists or starts a
     * fresh one on those features. An unreadable seg.las yields null, which saveTrack reports as
     * an error.
     */
    public SegmentAnalyzer loadSegmentAnalyzer(
                                                   TrackRecord dp,
                                                   String resortPath)
    {
        MapFileReader mapReader = MapFileReader.getInstance();
        FeatureTable features = mapReader.load(resortPath);
        String spp = segmentFilePath(dp);
        SegmentAnalyzer segana = null;
        if (FileUtil.exists2(spp))
        {
            segana = readSegmentFile(features, spp);
        }
        else
        {
            segana = new SegmentAnalyzer(features);
        }

        return segana;

    }

    /**
     * Features are not part of the serialized form, so they are attached after deserializing. An
     * IOException is printed and null returned; other exceptions propagate.
     */
    SegmentAnalyzer readSegmentFile(FeatureTable features, String filePath)
    {
        DataInputStream dist = null;
        FileInputStream fist = null;

        try
        {
            File f = new File(filePath);
            fist = new FileInputStream(f);
            dist = new DataInputStream(fist);
            SegmentAnalyzer sa = new SegmentAnalyzer();
            sa.deserialize(dist);
            sa.setFeatures(features);
            return sa;
        }
        catch (IOException ioe)
        {
            System.out.println("Unnnnnserailizing seganal error.");
        }
        finally
        {
            // Closing dist also closes fist; the separate close covers a failure before dist was
            // created.
            if (dist != null)
            {
                try
                {
                    dist.close();
                }
                catch (Exception e)
                {}
            }

            if (fist != null)
            {
                try
                {
                    fist.close();
                }
                catch (Exception e)
                {}
            }

        }

        return null;
    }

    /**
     * A file that exists but cannot be read gives null from readTrackAnalysis, which
     * saveTrackAnalysis turns into an error.
     */
    public TrackAnalysisEntry loadTrackAnalysis(TrackRecord dp)
    {
        String spp = analysisFilePath(dp);
        TrackAnalysisEntry ta = null;
        // If there is no analysis file, analysis starts from an empty entry.
        if (FileUtil.exists2(spp))
        {
            ta = readTrackAnalysis(spp);
        }
        else
        {
            ta = new TrackAnalysisEntry();
        }

        return ta;

    }

    /**
     * Looks up the named track's directory (null is an error), creates today's day directory
     * inside it, then builds a TrackSet from that path and the current time in milliseconds and
     * creates its peek() directory; each failed step throws DataException. tracksDir is joined
     * without a separator, so it is expected to end with '/'.
     */
    @Override
    public TrackRecord findRecord(String resortName, String trackName)
    throws DataException
    {
        String tracksDir = createTrackDirectory(resortName, trackName, true);
        String todayDirPath = tracksDir+todayDirName()+"/";
        if (!FileUtil.createDir(todayDirPath))
        {
            throw(new DataException("Error creating today's dir for tracking."));
        }

        long now = new Date().getTime();
        TrackSet cw = new TrackSet(this, todayDirPath, now);
        if (!FileUtil.createDir(cw.peek()))
        {
            throw(new DataException("Error creating track directory"));
        }

        return cw;
    }

    /**
     * Named records map to a NamedTrackSet built from resort and track names; unnamed ones to a
     * TrackSet built from the resort name only.
     */
    @Override
    public TrackRecord openRecord(String resortName, String trackName, boolean isNamed)
    {
        if (isNamed)
        {
            return new NamedTrackSet(this, resortName, trackName);
        }
        else
        {
            return new TrackSet(this, resortName);
        }

    }

    /**
     * Writes the whole track gzip-compressed to dir/name with .trk, then an encoded copy through
     * writeTrackFile, then, when dp is given, the updated analysis. An IOException in the first
     * write throws before the later steps run; analysis failures are swallowed so the track files
     * stand.
     */
    public void saveSegmentedTrack(TrackRecord dp,
                                   Track2 t, String dir, String name,
                                   String resortPath,
                                   boolean dataIsLittleEndian, int zoom)
    throws DataException
    {
        DataOutputStream dos = null;
        try
        {
            FileOutputStream fos = FileUtil.openForWrite(dir, name, ".trk");
            GZIPOutputStream gzos = FileUtil.gzipOutput(fos);
            dos = new DataOutputStream(gzos);
            t.writeAll(dos);
            dos.flush();
            dos.close();
            dos = null;
        }
        catch (IOException e)
        {
            throw(new DataException(e));
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.flush();
                    dos.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // The encoded copy is written with the little-endian flag set, so it takes the .eun
        // extension.
        writeTrackFile(t, name, dir, true,  zoom);

        try
        {
            if (dp != null)
            {
                saveTrackAnalysis(dp, t,  dir, resortPath, dataIsLittleEndian);
            }
        }
        catch (Exception e)
        {
            //Failure of save analysis shouldn't abort completion of track!!
        }
    }

    /**
     * The analyzer is restored from seg.las and its state is written back there, so the next call
     * resumes where this one stopped. With isComplete the analyzer is finished and, after the
     * streams close, trk.run is renamed to trk.comp. Failures inside are rethrown as a
     * DataException whose message starts with "saveSegmentedTrack".
     */
    @Override
    public void saveTrack(TrackRecord dp, Track2 t, String inputFileName,
                          String resortPath,
                          boolean isComplete)
    throws DataException
    {
        MapStore mapstore = MapStore.getInstance();
        // The resort's default map directory, from which the spatial index file is loaded below.
        String recent = mapstore.getDefaultDir(resortPath);
        MapFileReader.getInstance().load(resortPath);

        OutputStream os = null;
        DataOutputStream output = null;

        try
        {
            try
            {
                FileOutputStream fos = null;
                String trk = runFilePath(dp);
                File f = new File(trk);
                // The first save creates trk.run; later saves for the same record add to it, so
                // runs from earlier partial saves are kept.
                if (!f.exists())
                {
                    fos = new FileOutputStream(f);
                    os = fos;
                }
                else
                {
                    // append to the existing run file
                    fos = new FileOutputStream(f, true);
                    os = fos;
                }

                output = new DataOutputStream(os);
                TrackSegmenter segmenter = TrackSegmenter.getInstance();
                a.a.a.a.a.a.c.a.d qf = a.a.a.a.a.a.c.a.d.a(recent, "l.qix");
                // A null result is reported as an installation problem, telling the user to
                // download the map again.
                if (qf == null)
                {
                    throw new DataException("Error loading spatial db, incorrect installation, "+
                                            "try re-downloading the map.");
                }

                // Resuming from seg.las lets segmentation continue across several partial saves of
                // one track.
                SegmentAnalyzer runSa = loadSegmentAnalyzer(dp, resortPath);
                if (runSa == null)
                {
                    throw(new DataException(
                                             "Error creating SegmentAnalyzer"));
                }
                // Attached before segment() and finish(), so whatever the analyzer writes in
                // either call lands in trk.run.
                runSa.setRunOutput(output);
                segmenter.segment(t, qf, runSa);
                if (isComplete)
                {
                    // finish() runs only for a complete track and before serializing, so seg.las
                    // holds the finished state.
                    runSa.finish();
                }
                String spp = segmentFilePath(dp);
                FileOutputStream segFos = null;
                DataOutputStream segOutput = null;
                try
                {
                    File sf = new File(spp);
                    segFos = new FileOutputStream(sf);
                    // The state file is emptied and rewritten whole, never appended, so it holds
                    // only the latest state.
                    segFos.getChannel().truncate(0);
                    segOutput = new DataOutputStream(segFos);
                    runSa.serialize(segOutput);
                }
                catch (Exception e)
                {
                    throw(new DataException(e));
                }
                finally
                {
                    if (segOutput != null)
                    {
                        try
                        {
                            segOutput.flush();
                            segOutput.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (segFos != null)
                    {
                        try
                        {
                            segFos.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
                throw(new DataException("saveSegmentedTrack"+e.toString()));
            }
        }
        finally
        {
            // Runs on success and failure; closing output also closes os, and the separate close
            // of os covers a failure before output existed.
            if (output != null)
            {
                try
                {
                    output.flush();
                    output.close();
                }
                catch (Exception e)
                {
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                }

            }
        }

        // Reached only when nothing above threw, and after trk.run is closed, so the rename sees a
        // finished file.
        if (isComplete)
        {
            completeRunFile(dp);
        }

    }

    /**
     * A negative zoom goes through Track.clampZoom while other values pass unchanged. The record
     * directory is created if needed, and the session start time, as decimal text, becomes the
     * base name for every file saved.
     */
    @Override
    public void saveTrackFor(Track2 t, String resortPath,
                             TrackRecord dp,
                             boolean dataIsLittleEndian, int zoom)
    throws DataException
    {
        if (zoom < 0)
        {
            zoom = Track.clampZoom(zoom);
        }

        String recDir = dp.peek();
        if (!FileUtil.createDir(recDir))
        {
            throw(new DataException("Error creating track directory"));
        }

        saveSegmentedTrack(dp, t,
                           recDir, ""+t.getSession().getStartTime(),
                           resortPath, dataIsLittleEndian, zoom);
    }


    /**
     * Same pattern as readSegmentFile: an IOException is printed and null returned, other
     * exceptions propagate.
     */
    TrackAnalysisEntry readTrackAnalysis(String filePath)
    {
        DataInputStream dist = null;
        FileInputStream fist = null;
        try
        {
            File f = new File(filePath);
            fist = new FileInputStream(f);
            dist = new DataInputStream(fist);
            TrackAnalysisEntry sa = new TrackAnalysisEntry();
            sa.deserialize(dist);
            return sa;
        }
        catch (IOException ioe)
        {
            System.out.println("Unnnnnserailizing TrackAnalysisEntry error.");
        }
        finally
        {
            if (dist != null)
            {
                try
                {
                    dist.close();
                }
                catch (Exception e)
                {}
            }

            if (fist != null)
            {
                try
                {
                    fist.close();
                }
                catch (Exception e)
                {}
            }
        }

        return null;
    }

    /**
     * Every failure, from loading, analysis or writing, surfaces as a DataException whose message
     * starts with "saveTrackAnalysis"; saveSegmentedTrack discards these.
     */
    @Override
    public void saveTrackAnalysis(TrackRecord dp,
            Track2 t, String resortPath,
            String trackFileName,
            boolean isComplete)
    {
        try
        {
            //create the serialized TrackAnalysisEntry to be saved
            GeoUtil ga = GeoUtil.getInstance();
            // The stored entry is loaded and extended with this track, then the whole file is
            // rewritten. The analysis file therefore always holds the accumulated result.
            TrackAnalysisEntry ta = loadTrackAnalysis(dp);
            // Null comes from an existing but unreadable trk.ana.
            if (ta == null)
            {
                throw(new DataException(
                    "Error creating TrackAnalysisEntry"));
            }

            ga.analyze(t, ta);
            String ppth = analysisFilePath(dp);
            FileOutputStream fos = null;
            DataOutputStream output = null;
            try
            {
                File f = new File(ppth);
                fos = new FileOutputStream(f);
                // As with seg.las, the file is emptied first and the whole entry written anew.
                fos.getChannel().truncate(0);

                output = new DataOutputStream(fos);
                ta.serialize(output);
            }
            catch (Exception e)
            {
                throw(new DataException(e));
            }
            finally
            {
                if (output != null)
                {
                    try
                    {
                        output.flush();
                        output.close();
                    }
                    catch (Exception e)
                    {
                    }

                }

                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw(new DataException("saveTrackAnalysis"+e.toString()));
        }
    }
}
