/*
 * Notified when the text of a Bubble is tapped.
 */
package milator.view;

public interface BubbleCallback
{
    public void onBubbleClick();
}
