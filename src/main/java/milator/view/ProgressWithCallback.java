/*
 * A progress dialog that also carries a Task, stored and returned as given so code holding the
 * dialog can retrieve it; the callback is null until set.
 */
package milator.view;

import android.app.ProgressDialog;
import android.content.Context;

import milator.util.Task;

public class ProgressWithCallback extends ProgressDialog
{
    private Task callback;
    
    public ProgressWithCallback( Context context )
    {
        super( context );
    }

    public Task getCallback()
    {
        return this.callback;
    }

    public void setCallback(Task callback)
    {
        this.callback = callback;
    }
}
