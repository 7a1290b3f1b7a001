package milator.view;

/**
 * One entry of a catalog page: the key of the file it opens and the label shown for it.
 */
public class CatalogItem implements TextLabel {
	private String key;
	private String label;

	public CatalogItem(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
