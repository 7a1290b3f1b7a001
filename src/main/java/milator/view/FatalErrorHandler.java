/*
 * Logs an uncaught exception twice at error level, once as text and once as a full stack trace.
 */
package milator.view;

import android.util.Log;

final class FatalErrorHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException( Thread t, Throwable ex )
    {
        Log.e( "Fatal Ski: ", ex.toString(), ex );
        Log.e("Fatal Ski: ", Log.getStackTraceString(ex), ex);
    }
}
