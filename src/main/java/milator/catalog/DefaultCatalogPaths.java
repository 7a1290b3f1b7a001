/*
 * Maps catalog ids and file names onto the MapStore storage tree: each known id has its own
 * subdirectory under the storage root, and file names are joined onto that directory. File types
 * come from the name's suffix alone.
 */
package milator.catalog;

import milator.storage.MapStore;
import milator.util.FileUtil;

public class DefaultCatalogPaths extends CatalogPaths
{
	// 0 = .maps, 1 = .grp, 2 = .top, -1 = unknown
	@Override
	public int typeForFile(String fileName)
	{
		// Suffixes are matched case-sensitively, so "a.grp" gives 1 but "a.GRP" gives -1.
		return fileName.endsWith(".maps") ? 0 : 
				fileName.endsWith(".grp") ? 1 :
					fileName.endsWith(".top") ? 2 : -1;
	}	
	
	@Override
	public String directoryFor(int catalogId)
	{
		String rootDir = MapStore.getInstance().getStorageRoot();
		// Ensures one separator between root and subdirectory: root "/data" with id 3 gives
		// "/data/gbrcatalog/".
		if(!rootDir.endsWith("/"))
		{
			rootDir += "/";
		}
		
		String directory = ""; 
		// Ids 0 to 21 each have a fixed subdirectory ending in "/"; any other id returns an empty
		// string instead of a path.
		if(catalogId == 0)
		{
			directory = "usacatalog/";
		}
		else if(catalogId == 1)
		{
			directory = "cancatalog/";
		}
		else if(catalogId == 2)
		{
			directory = "nzlcatalog/";
		}
		else if(catalogId == 3)
		{
			directory = "gbrcatalog/";
		}		
		else if(catalogId == 4)
		{
			directory = "nldcatalog/";
		}
		else if(catalogId == 5)
		{
			directory = "belcatalog/";
		}
		else if(catalogId == 6)
		{
			directory = "islcatalog/";
		}
		else if(catalogId == 7)
		{
			directory = "deucatalog/";
		}
		else if(catalogId == 8)
		{
			directory = "cbncatalog/";
		}
		else if(catalogId == 9)
		{
			directory = "zafcatalog/";
		}
		else if(catalogId == 10)
		{
			directory = "omncatalog/";
		}		
		else if(catalogId == 11)
		{
			directory = "hrvcatalog/";
		}		
		else if(catalogId == 12)
		{
			directory = "estcatalog/";
		}		
		else if(catalogId == 13)
		{
			directory = "argcatalog/";
		}
		else if(catalogId == 14)
		{
			directory = "mltcatalog/";
		}
		else if(catalogId == 15)
		{
			directory = "espcatalog/";
		}		
		else if(catalogId == 16)
		{
			directory = "prtcatalog/";
		}		
		else if(catalogId == 17)
		{
			directory = "bracatalog/";
		}
		else if(catalogId == 18)
		{
			directory = "lvacatalog/";
		}
		else if(catalogId == 19)
		{
			directory = "autcatalog/";
		}
		else if(catalogId == 20)
		{
			directory = "dnkcatalog/";
		}
		else if(catalogId == 21)
		{
			directory = "ieucatalog/";
		}
		else
		{
			// unknown catalog id
			return "";
		}
		
		return (rootDir + directory);
	}
	
	@Override
	public String pathFor(int catalogId, String fileName)
	{
		String dir = directoryFor(catalogId);

		// Directories for known ids already end in "/", so for those the file name is appended
		// directly.
		if(!dir.endsWith("/"))
		{
			dir += "/";
		}
		
		return (dir + fileName);
	}
	
	@Override
	public boolean exists(int catalogId, String fileName)
	{
		String path = pathFor(catalogId, fileName);
		
		return FileUtil.exists2(path);		
	}
}
