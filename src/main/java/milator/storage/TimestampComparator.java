/*
 * Orders file names numerically by the digits before their first dot, so "9.x" sorts before
 * "10.x", unlike plain string order.
 */
package milator.storage;

import java.util.Comparator;

class TimestampComparator implements Comparator
	{
	final TrackFileStore store;

        TimestampComparator(TrackFileStore store)
        {
            this.store = store;
        }

     /**
      * A name without a dot, or with a prefix that is not a number, parses as 0 and so sorts
      * first.
      */
     final private long parseTimestamp(String fn)
        {
            long ts = 0;
            try
            {
                String sts = fn.substring(0, fn.indexOf('.'));
                ts = Long.parseLong(sts);
            }
            catch (Exception e)
            {
            }

            return ts;
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            String n1 = (String)o1;
            String n2 = (String)o2;
            long ts1 = parseTimestamp(n1);
            long ts2 = parseTimestamp(n2);
            return (ts1 < ts2) ? -1 : ((ts1 > ts2) ? 1 : 0);
        }
    }
