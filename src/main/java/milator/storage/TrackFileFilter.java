/*
 * Accepts only names ending in the exact, case-sensitive suffix ".trk"; the directory and the
 * store are not consulted.
 */
package milator.storage;

import java.io.File;
import java.io.FilenameFilter;

// file filter for .trk files
class TrackFileFilter implements FilenameFilter
{
   final TrackFileStore manager;

   TrackFileFilter(TrackFileStore fs)
   {
      manager = fs;
   }

   public boolean accept(File f, String name)
   {
      return name != null && name.endsWith(".trk");
   }
}
