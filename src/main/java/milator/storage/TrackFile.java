/*
 * One segment of a track set. It is read from gzip-compressed files on disk or, when its path
 * equals TrackFileStore.empty, taken from TrackManager's active buffer. getPathFor chooses between
 * two variant files of a segment by swapping the path's extension for eunExtension or
 * dunExtension, while loadTrack reads the raw path itself. setMode loads the segment, hands it to
 * the store to be written under the chosen variant and mode, and then clears it. Read failures
 * surface as DataException.
 */
package milator.storage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

import milator.tracker.Track;
import milator.tracker.Track2;
import milator.tracker.TrackManager;
import milator.tracker.Edge;
import milator.util.FileUtil;
import milator.util.Logger;

// this is a segment of a track set
// could be on disk or in memory
class TrackFile extends FileInfo implements TrackSource
{
    /**
     * The same store as the inherited owner, used by setMode to write segment files.
     */
    final TrackFileStore manager;
    public TrackFile(TrackFileStore fs, String p)
    {
        super(fs, p);
        manager = fs;
    }

    /**
     * For an on-disk segment, reads a whole Track2 from the raw path with readAll. For the current
     * segment, returns TrackManager's active buffer.
     */
    private Track2 loadTrack()
    {
        Track2 t = null;
        if (!isCurrent())
        {
            // now read from disk
            DataInputStream dataIn= null;
            try
            {
                String fileName = getPath2();
                File file = new File(fileName);
                FileInputStream uniqIn = new FileInputStream(file);
                GZIPInputStream gin = FileUtil.gzipInput(uniqIn);
                dataIn = new DataInputStream(gin);

                t = new Track2();
                t.readAll(dataIn);
            }
            catch (IOException ioe)
            {
                // This method declares no throws clause, so DataException must be unchecked and
                // propagates to callers. TrackSet.writeTo catches it around getSource and skips
                // that segment.
                throw new DataException("Failed to load track: " + ioe.getMessage());
            }
            finally
            {
                if (dataIn != null)
                {
                    try
                    {
                        dataIn.close();
                    }
                    catch (IOException igored){} 
                }
            }
        }
        else
        {
            t = TrackManager.getActiveBuffer();
        }
        
        return t;
    }

    public String getName()
    {
        return getPath2();
    }

    // return the path with the extension replaced
    // by the eun or dun one
    public String getPathFor(boolean isCur)
    {
        String curl = getPath2();
        // remove ext
        curl = curl.substring(0, curl.lastIndexOf('.'));
        return (isCur 
         ? curl + TrackFileStore.eunExtension : 
         curl + TrackFileStore.dunExtension);
    }
    /**
     * Appends edges to b1. From disk this goes through Track.readTrack on the chosen variant file,
     * which is also the only place addPoints is used. For the current segment, the active buffer
     * is encoded into a temporary track whose edges are copied in.
     */
    public void addTrack(Track b1, boolean curTrack, boolean addPoints)
    {
        // if on disk, read it from the file
        // else copy the edges of the active buffer
        if (!isCurrent())
        {
            // now read from disk
            DataInputStream dataIn= null;
            try
            {
                String fileName = getPathFor(curTrack);
                File file = new File(fileName);
                FileInputStream uniqIn = new FileInputStream(file);
                GZIPInputStream gin = FileUtil.gzipInput(uniqIn);
                dataIn = new DataInputStream(gin);

                Track.readTrack(b1, dataIn, addPoints);
            }
            catch (IOException ioe)
            {
                throw new DataException("Failed to load UniqueTrack: " + ioe.getMessage());
            }
            finally
            {
                if (dataIn != null)
                {
                    try
                    {
                        dataIn.close();
                    }
                    catch (IOException igored){} 
                }
            }
        }
        else
        {
            Track obuf = Track2.encodeTrack(
                TrackManager.getActiveBuffer(), curTrack, TrackManager.getPointCount());    
            Enumeration activeParts = obuf.enumerateEdges();
            while (activeParts.hasMoreElements())
            {
                b1.addEdge((Edge)activeParts.nextElement());
            }
            // The temporary encoded track is reset only after its edges have been handed to b1.
            obuf.reset();
        }
    }

    public void setMode(boolean isCur, int mode)
    {
        Track2 t = getSource();
        String dest = getPathFor(isCur);
        // Splits the variant path into directory and bare name for the store. If getPathFor gives
        // "d/s/7" plus an extension, then parent is "d/s/" and leaf is "7".
        int lastSlash = dest.lastIndexOf('/');
        String parent = dest.substring(0, lastSlash+1);
        String fname = dest.substring(lastSlash+1);
        int extDot = fname.lastIndexOf('.');
        String leaf = (extDot != -1) ? fname.substring(0, extDot) : fname;
        manager.writeTrackFile(t, leaf, parent, isCur, mode);
        // Clears the loaded segment once it has been written, releasing its points.
        t.clear();
    }

    // if not current, we need to load from disk.
    public Track getTrack(boolean isCur)
    {
        Track recordedTrack = null;
        if (!isCurrent())
        {
            // now read from disk
            DataInputStream dataIn= null;
            try
            {
                String fileName = getPathFor(isCur);
                File file = new File(fileName);
                FileInputStream uniqIn = new FileInputStream(file);
                GZIPInputStream gin = FileUtil.gzipInput(uniqIn);
                dataIn = new DataInputStream(gin);

                recordedTrack = new Track(isCur);
                recordedTrack.load(dataIn);
            }
            catch (IOException ioe)
            {
                throw new DataException("Failed to load UniqueTrack: " + ioe.getMessage());
            }
            finally
            {
                if (dataIn != null)
                {
                    try
                    {
                        dataIn.close();
                    }
                    catch (IOException igored){} 
                }
            }
        }
        else
        {
            // Create the 'track' parameter from active track buffers
            if (!isCur)
            {
                // Only logs. Execution goes on and still encodes the active buffer for the
                // requested variant.
                Logger.info("Should be IllegalStateException: " +
                    "current track can only be viewed.");
            }

            recordedTrack = Track2.encodeTrack(TrackManager.getActiveBuffer(), isCur, TrackManager.getPointCount());
        }

        return recordedTrack;
    }

    public Track2 getSource()
    {
        return loadTrack();
    }

    /**
     * A path equal to TrackFileStore.empty marks the live segment. TrackSet.getChildren appends
     * such an entry while the set is attached.
     */
    public boolean isCurrent()
    {
        return getPath2().equals(TrackFileStore.empty);
    }
}
