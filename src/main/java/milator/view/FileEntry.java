/*
 * One row of the file browser: a name plus a flag byte in which bit 1 marks a directory and bit 2
 * marks the ".." parent entry. FileBrowser creates the parent entry with both bits set, so it also
 * counts as a directory.
 */
package milator.view;

class FileEntry implements TextLabel
{
	private String name;
	private short flags; //bit map
	final FileBrowser browser;
	
	public FileEntry(FileBrowser browser, String name, boolean isDirectory, boolean isParent)
	{
		this.browser = browser;
		this.name = name;
		flags = 0;
		if(isDirectory)
		{
			this.flags |= 1;//directory
		}
		if(isParent)
		{
			this.flags |= 2;//parent, shows in up
		}
	}
	
	public boolean isDirectory()
	{
		return (1 == (this.flags & 1));
	}
	
	public boolean isParentEntry()
	{
		return (2 == (this.flags & 2));
	}
	
	@Override
	public String getLabel()
	{
		return this.name;
	}
}
