/*
 * Parses a catalog XML file into a Vector of CatalogItem objects on a worker thread and reports
 * the outcome once to a CatalogListener. run calls parseCatalog, which either fills items or
 * stores a message in error, and then notifies the listener unless execute has set the cancelled
 * flag in the meantime. Cancelling only suppresses the callback: parsing itself always runs to
 * completion.
 */
package milator.storage;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.FileUtil;
import milator.util.Task;

public class CatalogParser implements Runnable, Task {

	/**
	 * getElementsByTagName matches this tag at any depth below the root element, not only among
	 * the root's direct children.
	 */
	private static String itemTag = "item";
	private static String skuAttribute = "sku";
	private static String managedAttribute = "managed";

	/**
	 * Only these two exact strings are recognised; any other attribute value falls through to the
	 * MANAGED default.
	 */
	private static String managedTrue = "1";
	private static String managedFalse = "0";

	private String path;
	private CatalogListener listener;
	private Vector items;
	private String error;
	/**
	 * Volatile, so that a cancel set by execute on another thread is seen by the thread running
	 * run.
	 */
	private volatile boolean cancelled;

	public CatalogParser(String path, CatalogListener listener){
		this.path = path;
		this.listener = listener;
		this.items = null;
		this.error = "";
		this.cancelled = false;
	}

	private boolean isCancelled(){
		return cancelled;
	}
	
	/**
	 * execute cancels this task rather than running it; run does the work.
	 */
	@Override
	public void execute(){
		cancelled = true;
	}

	/**
	 * Returns true after the whole file parses. A missing file or any exception returns false,
	 * with the reason in error; run then passes null items to the listener. items is replaced with
	 * a fresh Vector only once the DOM has parsed.
	 */
	public boolean parseCatalog(String path)
	{
		long startTime = System.currentTimeMillis();
		if(FileUtil.exists2(path))
		{
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities where the parser allows turning them off
				try{
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch(ParserConfigurationException pce){
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The whole file is read into memory before parsing.
				ByteArrayInputStream xmlInput = new ByteArrayInputStream(FileUtil.readBytes(path));
				Document dom = db.parse(xmlInput);

				this.items = new Vector();

				Element docEle = dom.getDocumentElement();
				docEle.normalize();

				NodeList itemElements = docEle.getElementsByTagName(CatalogParser.itemTag);
				int nodeSize = itemElements.getLength();
				for(int i = 0; i < nodeSize; i ++)
				{
					Node curNode = itemElements.item(i);
					if(curNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element itemElement = (Element)curNode;
						String sku = itemElement.getAttribute(CatalogParser.skuAttribute);
						// items without a recognised managed attribute default to MANAGED
						String managed = itemElement.getAttribute(CatalogParser.managedAttribute);
						ManagementMode type = ManagementMode.MANAGED;
						if(managed != null){
							if(managed.equals(CatalogParser.managedTrue)){
								type = ManagementMode.MANAGED;
							}
							else if(managed.equals(CatalogParser.managedFalse)){
								type = ManagementMode.UNMANAGED;
							}
						}
						// Only the first child node's value becomes the name, so <item
						// sku="a">Foo</item> gives "Foo". Text after a nested comment or element
						// is dropped, and an element as first child yields a null name.
						Node nameNode = itemElement.getFirstChild();
						String name = "";
						if(nameNode != null){
							name = nameNode.getNodeValue();
						}
						CatalogItem item = new CatalogItem(sku, name, type);
						items.addElement(item);
					}
				}
				
				long endTime = System.currentTimeMillis();
				// Elapsed parse time in milliseconds, written to standard output.
				System.out.println("Time taken = " + (endTime - startTime) );

				return true;
			}
			catch(Exception e)
			{
				// The exception text is appended directly after the message, with no separator.
				this.error = "Error occured while parsing the catalog list file." + e.toString();
			}
		}
		else
		{
			this.error = "File does not exist:" + path;
		}

		return false;
	}

	@Override
	public void run() {
		if(parseCatalog(path)){
			if(!isCancelled() && listener != null)
				listener.onCatalogLoaded(true, items, "");
		}
		else{
			if(!isCancelled() && listener != null)
				listener.onCatalogLoaded(false, null, error);
		}
	}
}
