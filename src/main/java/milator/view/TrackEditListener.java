/*
 * Called by TrackEditor with the operation code after a successful edit.
 */
package milator.view;

public interface TrackEditListener {
	void onTrackEdited(int operationToken);
}
