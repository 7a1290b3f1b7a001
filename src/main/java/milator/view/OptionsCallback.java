/*
 * Receives the outcome of an options action: the clicked view, whether it failed, and the error
 * message.
 */
package milator.view;

import android.view.View;

public interface OptionsCallback
{
   public void onFinished(View v, boolean hasError, String errorString);
}
