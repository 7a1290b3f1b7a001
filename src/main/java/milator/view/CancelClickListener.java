/*
 * Handles the cancel button by reporting a non-error finish with an empty message to the owning
 * view's cancel callback, if one is set; nothing is read or saved.
 */
package milator.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
   final OptionsView owner;
   
   CancelClickListener(OptionsView owner)
   {
      this.owner = owner;
   }

   public void onClick(View v)
   {
      if (owner.cancelCallback != null)
      {
         owner.cancelCallback.onFinished(v, false, "");
      }
   }
}
