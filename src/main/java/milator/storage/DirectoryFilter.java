/*
 * Accepts only names without a dot, taking them as directory names; the file argument and the
 * stored store are not consulted.
 */
package milator.storage;

import java.io.File;
import java.io.FilenameFilter;

// file filter for directories
class DirectoryFilter implements FilenameFilter
{
   final TrackFileStore manager;
   DirectoryFilter(TrackFileStore fs)
   {
      manager = fs;
   }

   public boolean accept(File f, String name)
   {
      return name != null && name.indexOf('.')==-1;
   }
}
