/*
 * Loads the feature table for a track alias and caches the most recent one in a singleton created
 * on first use. load finds the map file through MapStore and decrypts it with CryptoUtil's DES
 * routine. It then parses the result as a text format of seven lines per record when the name ends
 * in ".txt", and as XML with FEATURE elements otherwise. Both parsers map each record's type and
 * layer strings to a FeatureTable code through resolveType, reject the whole file on any invalid
 * record, and finish by adding a sentinel feature with id -2 and type TYPE_UNKNOWN. Any failure
 * yields null rather than an exception.
 */
package milator.storage;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.CryptoUtil;

public class MapFileReader
{
	private String currentPath = null;
	private FeatureTable features = null;

	private static MapFileReader instance = null;

	public static MapFileReader getInstance()
	{
		if(instance==null)
		{
			instance = new MapFileReader();
		}
		return instance;
	}

	/**
	 * The layer is consulted only for types 0x0A and 0x16. For example, ("0x0A", "lot_red") gives
	 * TYPE_RED, ("0x0A", "other") gives TYPE_BLUE, ("0x05", anything) gives TYPE_DEFAULT, and an
	 * unlisted type gives -1. A null type, or a null layer under 0x0A or 0x16, throws
	 * NullPointerException, which the callers' catch blocks turn into a null table.
	 */
	private static short resolveType(String mptype, String mdlayer)
	{
		if (mptype.equals("0x05")) // default
		{

			return FeatureTable.TYPE_DEFAULT;
		}
		else if (mptype.equals("0x0A"))
		{
			if (mdlayer.equals("ltr_green"))
			{

				return FeatureTable.TYPE_GREEN;
			}
			else if (mdlayer.equals("ltr_blue"))
			{

				return FeatureTable.TYPE_BLUE;
			}
			else if (mdlayer.equals("ltr_black"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("ltr_red"))
			{

				return FeatureTable.TYPE_RED;
			}

			else if (mdlayer.equals("lot_green"))
			{
				return FeatureTable.TYPE_GREEN;
			}
			else if (mdlayer.equals("lot_blue"))
			{

				return FeatureTable.TYPE_BLUE;
			}
			else if (mdlayer.equals("lot_black"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_dblblck"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_red"))
			{

				return FeatureTable.TYPE_RED;
			}

			// anything else
			return FeatureTable.TYPE_BLUE;

		}
		else if (mptype.equals("0x16"))
		{
			if (mdlayer.equals("lot_green"))
			{
				return FeatureTable.TYPE_GREEN;
			}
			else if (mdlayer.equals("lot_blue"))
			{

				return FeatureTable.TYPE_BLUE;
			}
			else if (mdlayer.equals("lot_black"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_dblblck"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_red"))
			{

				return FeatureTable.TYPE_RED;
			}
			else if (mdlayer.equals("ltr_green"))
			{

				return FeatureTable.TYPE_GREEN;
			}
			else if (mdlayer.equals("ltr_blue"))
			{

				return FeatureTable.TYPE_BLUE;
			}
			else if (mdlayer.equals("ltr_black"))
			{

				return FeatureTable.TYPE_BLACK;
			}
			else if (mdlayer.equals("ltr_red"))
			{

				return FeatureTable.TYPE_RED;
			}

			// anything else
			return FeatureTable.TYPE_BLUE;

		}
		else if (mptype.equals("0x0B"))
		{

			return FeatureTable.TYPE_BLUE;
		}
		else if (mptype.equals("0x10"))
		{

			return FeatureTable.TYPE_RED;
		}
		else if (mptype.equals("0x0C"))
		{

			return FeatureTable.TYPE_BLACK;
		}

		return -1;// unsupported type
	}

	
	/**
	 * Returns null when anything throws, including a single invalid FEATURE record; no partial
	 * table is returned.
	 */
	private FeatureTable parseXmlFile(String file)
	{
		InputStream decs = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities where the parser allows turning them off
			try
			{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			File f = new File(file);
			InputStream fis = new FileInputStream(f);
			long fileLen = f.length();
			decs = fis;
			byte[] xml = CryptoUtil.decryptDes(CryptoUtil.defaultKey, decs, (int)(fileLen+100));
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml);
			Document dom = db.parse(xmlStream);

			FeatureTable features = new FeatureTable();
			Element docEle = dom.getDocumentElement();
			docEle.normalize();

			// FEATURE elements are found at any depth below the root.
			NodeList featureElements = docEle.getElementsByTagName("FEATURE");
			int numberOfFeatures = featureElements.getLength();

			for(int i = 0; i < numberOfFeatures; i ++)
			{
				int id = -1;
				String name = null;
				String mptype = null;
				String mdlayer = null;
				double length = -1;
				short segmentCount = 0;
				Node featureNode = featureElements.item(i);
				if(featureNode.getNodeType() != Node.ELEMENT_NODE)
				{
					throw new IOException("Invalid xml format type");
				}
				Element featureElement = (Element)featureNode;
				NodeList featNodeList = featureElement.getChildNodes();
				int l = featNodeList.getLength();
				// Child elements are matched by tag name; unknown tags are ignored, and a repeated
				// tag keeps its last value. An empty ID or LENGTH element gives "", whose parse
				// throws and fails the whole file.
				for(int k=0;k<l;k++)
				{
					Node n = featNodeList.item(k);

					if(n.getNodeType() != Node.ELEMENT_NODE)
						continue;
					Element e = (Element)n;
					Node valueNode = e.getFirstChild();
					String textValue = "";
					if(valueNode != null)
					{
						textValue = valueNode.getNodeValue();
					}
					String tagName = e.getTagName();
					if(tagName.equals("ID"))
					{
						id = Integer.parseInt(textValue);
					}
					else if(tagName.equals("NAME"))
					{
						name = textValue;
					}
					else if(tagName.equals("MP_TYPE"))
					{
						mptype = textValue;
					}
					else if(tagName.equals("MDLAYER"))
					{
						mdlayer = textValue;
					}
					else if(tagName.equals("LENGTH"))
					{
						length = Double.parseDouble(textValue);
					}
					else if(tagName.equals("NUMSEGMENTS"))
					{
						// The value is parsed as an int and then cast to short, so large counts
						// wrap; for example, 40000 becomes -25536.
						segmentCount = (short)Integer.parseInt(textValue);
					}
				}

				// Checks run as type, then length, then id. A record with no LENGTH or no ID keeps
				// the -1 initial value and rejects the file, while a missing NAME only becomes "".
				short type = resolveType(mptype, mdlayer);
				if(type==-1)
				{
					throw new IOException("Invalid mptype or mdlayer ");
				}
				else if(length<0)
				{
					throw new IOException("Invalid length ");
				}
				else if(id < 0)
				{
					throw new IOException("Invalid id ");
				}
				if(name==null)
				{
					name = "";
				}
				features.addFeature(id, name, type, length, segmentCount);
			}
			// The sentinel is added after all records; id -2 cannot collide with them because
			// negative file ids are rejected.
			features.addFeature(-2, "UNKNOWN", FeatureTable.TYPE_UNKNOWN, 0 , (short)0);

			return features;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(decs!=null)
			{
				try
				{
					decs.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return null;
	}

	/**
	 * After one header line, each record is seven lines: id, name, type, layer, length, segment
	 * count and one ignored line. Short.parseShort rejects counts above 32767, unlike the XML
	 * path. The loop ends only through the EOFException thrown when an id line is missing, which
	 * is the success path.
	 */
	private FeatureTable parseTextFile(String file)
	{
		InputStream decs = null;
		FeatureTable features = null;
		try
		{
			File f = new File(file);
			long fileLen = f.length();
			InputStream fis = new FileInputStream(f);
			decs = fis;
			byte[] mapData = CryptoUtil.decryptDes(CryptoUtil.defaultKey, decs, (int)(fileLen+100));
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(mapData);
			InputStreamReader is = new InputStreamReader(xmlStream);
			LineNumberReader rin = new LineNumberReader(is);
			// skip first line which is just string header
			rin.readLine();


			features = new FeatureTable();
			while(true)
			{
				// Only a missing id line ends the file cleanly. A record cut short after its id
				// makes a later copy or parse throw, so the whole file gives null.
				String idString = rin.readLine();
				if(idString==null)
				{
					throw new EOFException("EOF file reached.");
				}
				String name = rin.readLine();
				String mptypeString = rin.readLine();
				String mdlayerString = rin.readLine();
				String lengthString = rin.readLine();
				String segmentCountString = rin.readLine();
				segmentCountString = new String(segmentCountString);
				// skip the last line of the record
				rin.readLine();

				double length = Double.parseDouble(lengthString);
				short segmentCount = Short.parseShort(segmentCountString);

				int id = Integer.parseInt(idString);

				short type = resolveType(mptypeString,mdlayerString);
				if(type==-1)
				{
					throw new IOException("Invalid mptype or mdlayer ");
				}
				else if(length<0)
				{
					throw new IOException("Invalid length ");
				}
				else if(id < 0)
				{
					throw new IOException("Invalid id ");
				}
				if(name==null)
				{
					name = "";
				}
				features.addFeature(id, name, type, length, segmentCount);
			}
		}
		catch(EOFException e)
		{
			// file reached end. All done
			features.addFeature(-2, "UNKNOWN", FeatureTable.TYPE_UNKNOWN, 0 , (short)0);
			return features;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(decs!=null)
			{
				try
				{
					decs.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return null;
	}


	/**
	 * The cached table is reused only when the alias equals currentPath and the table is non-null.
	 * Otherwise the old table is cleared in place, so callers still holding it see it emptied, and
	 * the file is parsed again. currentPath is updated before parsing, and a failed parse leaves
	 * features null, so the next call with the same alias retries.
	 */
	public FeatureTable load(String trackAlias)
	{
		boolean requiresReload = true;
		if(currentPath!=null)
		{
			requiresReload = !(currentPath.equals(trackAlias)) || (features==null);
		}

		if(requiresReload)
		{
			currentPath = trackAlias;
		}

		if(requiresReload)
		{
			if(features != null)
			{
				features.clear();
				features = null;
			}

			MapStore mapFiles = MapStore.getInstance();
			// Only the ".txt" suffix of the returned file name selects the text parser; every
			// other name is parsed as XML.
			String mapFileName = mapFiles.getResortMapFile(trackAlias);
			if(mapFileName.endsWith(".txt"))
			{
				features = parseTextFile(mapFileName);
			}
			else
			{
				features = parseXmlFile(mapFileName);
			}
		}
		return features;
	}
}
