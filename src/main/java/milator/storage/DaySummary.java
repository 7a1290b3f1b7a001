/*
 * Represents one day's directory, whose file name holds month, day and year separated by
 * underscores. From that name it derives a readable title, a season label and an in-season flag.
 * It also keeps a gzip-compressed Summary in a "day.sum" file inside the directory. load writes
 * that file, getData reads it back, refresh deletes it, and reset deletes the whole directory.
 * isEnabled marks the directory named by todayDirName, and isSelected reports a stored summary
 * only for the other days.
 */
package milator.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.analysis.Summary;
import milator.util.DateUtil;
import milator.util.FileUtil;

public class DaySummary extends FileInfo implements SyncItem
{
    /**
     * The same store object as the inherited owner, used here to list the directory's entries.
     */
    final TrackFileStore manager;
    public DaySummary(TrackFileStore fs, String path)
    {
        super(fs, path);
        manager = fs;
    }

    // file name is month_day_year
    private void parseIndices(int[] marray)
    {
        String fn = decodedPath();
        try
        {
            // Slots are day, month, year, but the first field is parsed as the month and the
            // middle one as the day: "3_14_2010.day" gives {14, 3, 2010}. The month is 0-based,
            // as todayDirName writes it.
            int x = fn.indexOf('_');
            int y = fn.lastIndexOf('_');
            String sd = fn.substring(0, x);
            String sm = fn.substring(x+1, y);
            // The year ends at the first dot after the last underscore, so "3_14_2010.day" gives
            // "2010". With no dot there, indexOf returns -1, substring throws, and the catch marks
            // the name unparsable.
            String sy = fn.substring(y+1, fn.indexOf('.', y));
            int year = Integer.parseInt(sy);
            int mon = Integer.parseInt(sd);
            int day = Integer.parseInt(sm);
            marray[0] = day;
            marray[1] = mon;
            marray[2] = year;
        }
        catch (Exception ex)
        {
            marray[0] = -1;
        }
    }

    /**
     * getTitle is the directory path. A slash is added only when missing, so "d/x" and "d/x/" both
     * give "d/x/day.sum".
     */
    private String getSumPath()
    {
        String path = getTitle();
        if (!path.endsWith("/"))
        {
           path += "/";
        }
        return path + "day.sum";
    }

    /**
     * Drops the extension, then turns the first field into a month name: "3_14_2010.day" becomes
     * monthName(3) + " 14, 2010". If monthName returns null, the name without extension
     * ("3_14_2010") is kept. Any exception, such as no dot, too few underscores or a non-numeric
     * month, falls back to the full file name.
     */
    public String getName()
    {
        String fn = decodedPath();
        String niceName;
        try
        {
            niceName = fn.substring(0, fn.lastIndexOf('.'));
            int x = niceName.indexOf('_');
            int y = niceName.lastIndexOf('_');
            String sd = niceName.substring(0, x);
            String sm = niceName.substring(x+1, y);
            String sy = niceName.substring(y+1);
            String month = TrackFileStore.monthName(Integer.parseInt(sd));
            if (month != null)
            {
                niceName = month + " " + sm + ", " + sy;
            }
        }
        catch (Exception ex)
        {
            niceName = fn;
        }

        return niceName;
    }

    /**
     * Serializes the given summary into day.sum, truncating any earlier file, and wraps every
     * failure in DataException.
     */
    public void load(Summary seganl) throws DataException
    {
        DataOutputStream dataos = null;
        try
        {
            FileOutputStream fos = FileUtil.openTruncated(getSumPath());
            GZIPOutputStream gzos = FileUtil.gzipOutput(fos);
            dataos = new DataOutputStream(gzos);
            seganl.write(dataos);
        }
        catch (Exception ex1)
        {
            throw new DataException(ex1);
        }
        finally
        {
            // Flush, then close, so the buffered bytes and the gzip trailer reach the file before
            // it is released. Errors while closing are swallowed.
            if (dataos != null)
            {
                try
                {
                    dataos.flush();
                    dataos.close();
                }
                catch (Exception ex2) {}
            }
        }
    }

    /**
     * Returns null when the file name does not parse. Otherwise it returns the season label for
     * the parsed day, month and year.
     */
    public String getPath()
    {
        String path = null;
        int[] marray = { -1, -1, -1 };
        parseIndices(marray);
        if (marray[0] != -1)
        {
            int day = marray[0];
            int month = marray[1];
            int year = marray[2];
            path = DateUtil.seasonLabel(day, month, year);
        }
        return path;
    }

    // tell if it is in season.
    public boolean isReady()
    {
        boolean ready = false;
        int[] marray = { -1, -1, -1 };
        parseIndices(marray);
        if (marray[0] != -1)
        {
            int day = marray[0];
            int month = marray[1];
            int year = marray[2];
            ready = DateUtil.isInSeason(day, month, year);
        }
        return ready;
    }
    
    public String getTitle()
    {
        return getPath2();
    }

    /**
     * Lists this directory's entries through the store with the TYPE_ENTRIES kind.
     */
    public java.util.Vector getChildren()
    {
        return manager.listEntries(getPath2(), TrackFileStore.TYPE_ENTRIES);
    }

    public void reset() throws DataException
    {
        try
        {
            FileUtil.deleteRecursive(getTitle());
        }
        catch (Exception ex)
        {
            throw new DataException(ex);
        }
    }

    /**
     * Compares only the file-name part of the path with today's directory name, so only the
     * current day is enabled.
     */
    public boolean isEnabled()
    {
        return TrackFileStore.todayDirName().equals(decodedPath());
    }
    
    /**
     * The current day is never reported as selected, even when a day.sum already exists for it.
     */
    public boolean isSelected()
    {
        return isEnabled() ? false : FileUtil.exists2(getSumPath());
    }

    /**
     * Removing day.sum makes the next getData return null. Deletion errors are ignored, so a
     * missing file is not an error.
     */
    public void refresh()
    {
        String sumPath = getSumPath();
        try
        {
            FileUtil.deleteFile(sumPath);
        }
        catch (Exception ex2) {}
    }

    // load up previously created stats if any.
    public Summary getData()
    {
        // Returns null both when day.sum is absent and when decompressing or reading it fails. The
        // error is only printed.
        Summary seganal = null;
        DataInputStream datais = null;
        try
        {
            String sumPath = getSumPath();
            File file = new File(sumPath);
            if (!file.exists())
            {
                // The early return still runs the finally block, where datais is still null and
                // nothing is closed.
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            GZIPInputStream gzis = FileUtil.gzipInput(fis);
            datais = new DataInputStream(gzis);

            seganal = new Summary();
            seganal.read(datais);
        }
        catch (Exception ex1)
        {
            System.out.println("Unnnnnserailizing seganal error.");
            seganal = null;
        }
        finally
        {
            if (datais != null)
            {
                try
                {
                    datais.close();
                }
                catch (Exception ex2) {}
            }
        }

        return seganal;
    }

}
