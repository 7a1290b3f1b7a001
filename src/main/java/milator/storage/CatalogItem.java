package milator.storage;

/**
 * An entry of the catalog list: {@code <item sku="..." managed="1">name</item>}
 */

public class CatalogItem {

	public String sku;
	public String name;
	public ManagementMode managedType;

	public CatalogItem(String sku, String name, ManagementMode type){
		this.sku = sku;
		this.name = name;
		this.managedType = type;
	}

}
