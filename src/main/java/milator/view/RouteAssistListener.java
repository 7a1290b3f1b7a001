/*
 * Callbacks a RouteAssistBar fires for its previous, next and map toggle clicks.
 */
package milator.view;

public interface RouteAssistListener {
	void onPrevious();
	void onNext();
	void onMapToggle();
}
