/*
 * A track set stored as a directory. Its path is either given or built from a directory prefix
 * plus a timestamp, and pop turns a numeric name back into a date string. State is kept in marker
 * files whose paths come from the store. The expDonePath marker is set by setActive and read by
 * isReady. The run, run-complete and analysis files are read by getSegments, getPoints and
 * getBounds and removed by close. Route data sits in the same directory under RouteTrackModel
 * paths. writeTo streams all segments from getChildren into one GPX document, numbering points
 * continuously across segments.
 */
package milator.storage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import milator.analysis.SegmentAnalyzer;
import milator.stats.TrackAnalysisEntry;
import milator.tracker.Track;
import milator.tracker.Track2;
import milator.tracker.TrackManager;
import milator.tracker.TrackPainter;
import milator.tracker.RouteTrackModel;
import milator.util.AppException;
import milator.util.DateUtil;
import milator.util.FileUtil;
import milator.util.GeoException;
import milator.util.IntList;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;

// A set of track segments, backed by a directory on disk.
public class TrackSet extends FileInfo implements TrackRecord
{
   final TrackFileStore manager;

   public TrackSet(TrackFileStore fs, String p)
   {
      super(fs, p);
      manager = fs;
   }

   public TrackSet(TrackFileStore fs, String dir, long now)
   {
      super(fs);
      manager = fs;
      // Concatenates without a separator, so dir must already end with one: "tracks/" and 12345
      // give "tracks/12345".
      path = dir + now;
   }

   private void deleteIfExists(String afile)
   {
      if (FileUtil.exists2(afile))
      {
         FileUtil.deleteFile(afile);
      }
   }

   /**
    * Reads the directory name as milliseconds since the epoch and returns Date.toString for that
    * instant. A non-numeric name is returned unchanged.
    */
   public String pop()
   {
      String df = decodedPath();
      try
      {
         long epochMillis = Long.parseLong(df, 10);
         Date uniqueTime = new Date(epochMillis);
         df = uniqueTime.toString();
      }
      catch (NumberFormatException ne){}
      return df;
   }

   /**
    * The record's name as TrackRecord declares it: the label that pop() shows.
    */
   public String getName()
   {
      return pop();
   }

   /**
    * Missing file gives DataException. A GeoException passes through as is. Any other failure is
    * wrapped in a DataException carrying its toString text.
    */
   public Vector getEntries(String runName) throws DataException, GeoException
   {
      Vector segments = null;
      DataInputStream dis = null;
      FileInputStream fis = null;

      try
      {
         File file = new File(runName);
         if (!file.exists())
         {
            // nothing to do.
            throw new DataException("Run file does not exist.");
         }

         // Segments are read only from a run file modified after DateUtil.getEpochMillis(). An
         // older or equal file is rejected with a GeoException.
         if (file.lastModified() > DateUtil.getEpochMillis())
         {
            fis = new FileInputStream(file);
            dis = new DataInputStream(fis);
            segments = SegmentAnalyzer.readSegments(dis);
         }
         else
         {
            throw new GeoException("Analyzer updated since run file was created.");
         }
      }
      catch (GeoException ge)
      {
         // Rethrown here so the broader catch below does not turn it into a DataException.
         throw ge;
      }
      catch (Exception ex)
      {
         throw new DataException(ex.toString());
      }
      finally
      {
         if (dis != null)
         {
            // Closing dis also closes fis. The second close on fis is then harmless and its errors
            // are ignored.
            try{ dis.close(); }catch (Exception ignored){}
         }
         if (fis != null)
         {
            try{ fis.close(); }catch (Exception ignored){}
         }
      }

      return segments;
   }

   public void refresh(){}

   /**
    * Deletes the set's directory and everything under it, wrapping any failure in DataException.
    */
   public void open() throws DataException
   {
      try
      {
         FileUtil.deleteRecursive(peek());
      }
      catch (Exception ex)
      {
         throw new DataException(ex);
      }
   }

   /**
    * True once the export marker written by setActive(true) exists.
    */
   public boolean isReady()
   {
      return FileUtil.exists2(manager.expDonePath(this));
   }

   public boolean isModified()
   {
      // True when the run-complete file exists; getPoints reads the same file.
      return FileUtil.exists2(manager.runCompletePath(this));
   }

   public void close() throws DataException
   {
      try
      {
         // deleteIfExists skips absent files, so a set with only some of these results can still
         // be closed.
         deleteIfExists(manager.analysisFilePath(this));
         deleteIfExists(manager.runFilePath(this));
         deleteIfExists(manager.runCompletePath(this));
      }
      catch (Exception ex)
      {
         throw new DataException("close " + ex.toString());
      }
   }

   public boolean isVisible()
   {
      // Delegates to TrackManager.attachTrack. getChildren uses the result to decide whether to
      // append the live segment.
      return TrackManager.attachTrack(this);
   }

   public String peek()
   {
      return getPath2();
   }

   public Vector getPoints() throws DataException, GeoException
   {
      return getEntries(manager.runCompletePath(this));
   }
   
   public Vector getSegments() throws DataException, GeoException
   {
      return getEntries(manager.runFilePath(this));
   }

   public String getPathName()
   {
      return manager.runFilePath(this);
   }

   public TrackAnalysisEntry findAnalyzer(String runPoints)
   {
      return manager.readTrackAnalysis(runPoints);
   }
 
   public TrackAnalysisEntry getBounds()
   {
      return findAnalyzer(manager.analysisFilePath(this));
   }

   public TrackAnalysisEntry getCenter()
   {
      return manager.loadTrackAnalysis(this);
   }

   /**
    * A null from the store becomes a DataException, so callers never receive null.
    */
   public SegmentAnalyzer getSection(String runTracks) throws DataException
   {
      SegmentAnalyzer analyzer =
         manager.loadSegmentAnalyzer(this, runTracks);
      if (analyzer == null)
      {
         throw new DataException("Error creating SegmentAnalyzer");
      }
      else
         return analyzer;
   }

   public Vector getChildren()
   {
      // On-disk segments come back sorted from the store. When the set is attached, a TrackFile
      // with path TrackFileStore.empty is appended last, so the live buffer follows the stored
      // segments.
      Vector allChildren =
         manager.listEntries(getPath2(), TrackFileStore.TYPE_SORTED);
      if (isVisible())
      {
         allChildren.addElement(new TrackFile(manager, TrackFileStore.empty));
      }
      return allChildren;
   }

   public void saveTo(TrackPainter source) throws IOException
   {
      String runName = peek();
      // The directory is emptied first, so the written text replaces the earlier contents instead
      // of mixing with them.
      FileUtil.clearDirectory(runName);
      source.writeText(runName);
   }

   public void loadFrom(TrackPainter dest) throws IOException, AppException
   {
      dest.writeTo(this);
   }

   public void setActive(boolean active)
   {
      // Passing true rewrites the export marker and false removes it; no error is reported either
      // way.
      String done = manager.expDonePath(this);
      if (active)
      {
         try{ FileUtil.deleteFile(done); }catch (Exception ignored){}
         // The marker file is what isReady checks. Failures to delete or write it are ignored.
         try{ FileUtil.writeText(done, "exported"); }catch (Exception ignored){}
      }
      else
      {
         try{ FileUtil.deleteFile(done); }catch (Exception ignored){}
      }
   }

   /**
    * Sanitizes the name, then renames the directory if it exists, else only updates the path. For
    * "tracks/12345" and "Hill" the directory moves to "tracks/Hill" and path becomes
    * "tracks/Hill/". A failed rename throws before path is changed.
    */
   public void setName(String nickName) throws DataException
   {
      nickName = FileUtil.sanitizeFileName(nickName);
      String parent = getParentDir();
      String root = parent.endsWith("/") ? parent : parent + "/";

      if (FileUtil.exists2(path))
      {
         String newPath = root + nickName;
         if (!FileUtil.renameFile(path, newPath))
         {
            throw new DataException("Track set name failed: Probably track with that name exists already.");
         }
      }
      path = root + nickName;
      if (!path.endsWith("/"))
      {
         path += "/";
      }
   }

   /**
    * Compares paths after giving both a trailing slash, so "t/a" and "t/a/" match. No other
    * normalization is done.
    */
   public boolean isSameAs(TrackRecord other)
   {
      String P = peek();
      if (!P.endsWith("/"))
      {
         P += "/";
      }
      String O = other.peek();
      if (!O.endsWith("/"))
      {
         O += "/";
      }
      return P.equals(O);
   }

   /**
    * Returns the directory's file name, which writeTo emits as the track's uuid.
    */
   public String isEmpty()
   {
      return decodedPath();
   }
   
   /**
    * Fills a new RouteTrackModel through loadFrom, which calls its writeTo with this set.
    */
   public TrackPainter createReader() throws IOException, AppException
   {
      RouteTrackModel r = new RouteTrackModel();
      loadFrom(r);
      return r;
   }

   /**
    * True when the route-points file saved by addPointAt exists.
    */
   public boolean isReadOnly()
   {
      return FileUtil.exists2(RouteTrackModel.routePointsPath(peek()));
   }
   
   public boolean isEmpty2()
   {
      // True when the along-route file saved by addPoint exists.
      return FileUtil.exists2(RouteTrackModel.alongRoutePath(peek()));
   }
   
   public IntList createWriter() throws IOException
   {
      return RouteTrackModel.loadRpIndex(this);
   }
   
   /**
    * Returns null when there is no route-points file. Otherwise it returns a new collection with
    * index offset eleScale, filled from that file.
    */
   public WaypointCollection pushOrUnwind(int eleScale) throws IOException
   {
      WaypointCollection points = null;
      if (isReadOnly())
      {
         points = WaypointManager.createCollection();
         points.setIndexOffset(eleScale);
         WaypointManager.getInstance().readInto(
            RouteTrackModel.routePointsPath(peek()), false, points);
      }
      return points;
   }

   /**
    * Like pushOrUnwind, but reads the along-route file and returns null when it is missing.
    */
   public WaypointCollection getPointAt(int eleScale) throws IOException
   {
      WaypointCollection points = null;
      if (isEmpty2())
      {
         points = WaypointManager.createCollection();
         points.setIndexOffset(eleScale);
         WaypointManager.getInstance().readInto(
            RouteTrackModel.alongRoutePath(peek()), false, points);
      }
      return points;
   }
   
   public void writeTo(OutputStream os, Object obj) throws IOException, SyncException
   {
      try
      {
         // Output order: GPX header, uuid, track header, each segment's points, track footer,
         // along-route points, then GPX footer.
         Track2.writeGpxHeader(os);
         Track2.writeUuid(os, isEmpty());
         Track2.writeTrackHeader(os, pop());
   
         // read route points if we are a route track
         WaypointCollection points = null;
         IntList indices = null;
         // Route points and their indices are read only for route tracks. Otherwise both stay null
         // when passed to each segment.
         if (isReadOnly())
         {
            points = pushOrUnwind(Track.clampZoom(-1));
            indices = createWriter();
         }

         // Read/Write loop across all segments
         boolean allEmpty = true;
         int pointOffset = 0;
         Enumeration entries = getChildren().elements();
         while (entries.hasMoreElements())
         {
            // A non-null obj stops the export at the top of the loop, before any footer is
            // written.
            if (obj != null)
            {
               return;
            }
            else
            {
               TrackSource se = (TrackSource)entries.nextElement();
               Track2 t = null;
               int pcount = 0;
               // A segment that fails to load is printed and skipped, leaving t null, and the loop
               // continues with the next one.
               try
               {
                  t = se.getSource();
                  pcount = t.pointCount();
               }
               catch (Exception ignored)
               {
                  System.out.println("Serializing track segment error: loadTrack failed "
                     + ignored.toString());
               }
               if (t != null)
               {
                  if (!t.isEmpty())
                  {
                     allEmpty = false;
                  }
   
                  // pointOffset keeps numbering continuous: with segments of 40 and 25 points, the
                  // second is written from offset 40.
                  t.writePointsWithDescriptions(os, pointOffset, indices, points);
   
                  // release buffer from memory
                  t.clear();
                  // increment
                  pointOffset += pcount;
               }
            }
         }
         Track2.writeTrackFooter(os);
   
         // write along route points
         if (isEmpty2())
         {
            WaypointCollection clean = getPointAt(Track.clampZoom(-1));
            if (clean != null)
            {
               clean.save(os);
            }
         }

         Track2.writeGpxFooter(os);
   
         // Checked only after the whole document is written, so os already holds it when the
         // SyncException is thrown.
         if (allEmpty)
         {
            throw new SyncException("Empty track");
         }
      }
      catch (SyncException eex)
      {
         throw eex;
      }
      catch (Exception ex)
      {
         // Any other failure, including one while reading route files, is rethrown as an
         // IOException with the original's toString text.
         throw new IOException(ex.toString());
      }
   }
   
   public void addPoint(WaypointCollection indices) throws IOException
   {
      // Saves the along-route points that isEmpty2 and getPointAt later look for.
      RouteTrackModel.saveAlongRoute(indices, peek());
   }
   
   public void addPointAt(IntList indices, WaypointCollection rps) throws IOException
   {
      String df = peek();
      // Saves the index list read by createWriter and the route points read by pushOrUnwind; once
      // they exist, isReadOnly becomes true.
      RouteTrackModel.saveRpIndex(indices, df);
      RouteTrackModel.saveRoutePoints(rps, df);
   }
}
