/*
 * Filters a directory listing down to names containing ".day" anywhere, matching the day folders
 * that todayDirName creates; a null name is rejected.
 */
package milator.storage;

import java.io.File;
import java.io.FilenameFilter;

    class DayFileFilter implements FilenameFilter
    {
	final TrackFileStore store;

        DayFileFilter(TrackFileStore store)
        {
            this.store = store;
        }

        @Override
        public boolean accept(File dir, String fileName)
        {
            if (fileName != null && fileName.indexOf(".day") != -1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
