package milator.state;

/**
 * States an activity can be put into with setViewState.
 */
public class ViewState {
	/** Back to the plain screen: every built-in dialog closed and rebuilt on its next use. */
	public static final int RESET = 0;
}
