package milator.config;

/**
 * Features that depend on how the app was installed; isFeatureEnabled answers for them.
 */
public class Features {
	/** The app came from the store (ProductVariant.isAstoreEnabled). */
	public static final int INSTALLED = 0;
}
