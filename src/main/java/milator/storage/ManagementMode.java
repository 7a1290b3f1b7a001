/*
 * Management flag for catalog items; CatalogParser defaults it to MANAGED.
 */
package milator.storage;

public enum ManagementMode
{
	MANAGED,
	UNMANAGED;
}
