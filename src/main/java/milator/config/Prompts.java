package milator.config;

/**
 * One-time hints, shown by showPrompt the first time their event happens in a run.
 */
public class Prompts {
	public static final int TRACK_EXPORT = 0;
	public static final int TRACK_SAVED = 1;

	public static final String[] TEXTS = {
		"Track finished. Finished tracks are exported automatically when auto export is on.",
		"Track saved. Open View Tracks to see it."
	};
}
