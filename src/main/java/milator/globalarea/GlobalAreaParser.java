/*
 * Reads an XML file into a ZoomIntervals filter. One zoomintervals element lists the accepted zoom
 * ranges. Each zoom element adds either a bounding box with cell ranges or separate x and y
 * intervals. Any exception, whether from reading, XML, number parsing or a missing child, yields
 * null rather than a partial filter. Entries are added in document order, so the zoom info binary
 * searches rely on the file listing them in ascending order.
 */
package milator.globalarea;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import milator.util.FileUtil;
import milator.util.IntPair;
import milator.geo.Point;

class GlobalAreaParser {
	/**
	 * Returns null when the file can't be read or parseZoomIntervals rejects its content.
	 */
	public static ZoomFilter parse2(String path) {
		ZoomFilter filter = null;
		String text = null;
		try {
			text = FileUtil.readText(path);
			filter = parseZoomIntervals(text);
		} catch (Exception e) {
		}
		return filter;
	}
	/**
	 * Reads the integer attributes l and h as low and high. A missing attribute reads as an empty
	 * string and throws NumberFormatException.
	 */
	private static IntPair parseIntRange(Element node) {
		String lowStr = node.getAttribute("l");
		String highStr = node.getAttribute("h");
		int low = Integer.parseInt(lowStr, 10);
		int high = Integer.parseInt(highStr, 10);
		return new IntPair(low, high);
	}
	private static ZoomIntervals parseZoomIntervals(String text) {
		ZoomIntervals intervals = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			try {
				// Turns off external entity loading. A parser that rejects these feature names
				// keeps its defaults, and parsing goes on.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(text
					.getBytes("UTF-8"));
			Document doc = dBuilder.parse(bais);
			Element docElement = doc.getDocumentElement();
			docElement.normalize();

			NodeList ziList = docElement.getElementsByTagName("zoomintervals");
			// Zero or several zoomintervals elements make the whole file invalid.
			if (ziList.getLength() != 1) {
				return null;
			}
			Element ziNode = (Element) ziList.item(0);
			intervals = new ZoomIntervals();

			// getElementsByTagName matches descendants at any depth, not only direct children.
			NodeList intervalList = ziNode.getElementsByTagName("i");
			int intervalCount = intervalList.getLength();
			for (int index = 0; index < intervalCount; index++) {
				Element node = (Element) intervalList.item(index);
				IntPair r = parseIntRange(node);
				intervals.addRange(r);
			}

			NodeList zoomList = docElement.getElementsByTagName("zoom");
			int zoomCount = zoomList.getLength();
			for (int zindex = 0; zindex < zoomCount; zindex ++) {
				Element zoomNode = (Element) zoomList.item(zindex);
				String zoomStr = zoomNode.getAttribute("z");
				int zoom = Integer.parseInt(zoomStr, 10);
				boolean isBounded;
				ZoomInfo zinfo;
				// The presence of xmin alone picks the bounded form, so ymin, xmax and ymax must
				// then parse too.
				if (zoomNode.hasAttribute("xmin")) {
					String xminStr = zoomNode.getAttribute("xmin");
					String yminStr = zoomNode.getAttribute("ymin");
					String xmaxStr = zoomNode.getAttribute("xmax");
					String ymaxStr = zoomNode.getAttribute("ymax");
					int xmin = Integer.parseInt(xminStr, 10);
					int ymin = Integer.parseInt(yminStr, 10);
					int xmax = Integer.parseInt(xmaxStr, 10);
					int ymax = Integer.parseInt(ymaxStr, 10);
					zinfo = new BoundedZoomInfo(zoom, xmin, ymin, xmax, ymax);
					isBounded = true;
				} else {
					zinfo = new SimpleZoomInfo(zoom);
					isBounded = false;
				}
				// Infos are appended in document order, and ZoomIntervals binary-searches them by
				// zoom.
				intervals.addZoomInfo(zinfo);

				if (isBounded) {
					BoundedZoomInfo bzi = (BoundedZoomInfo)zinfo;
					NodeList list = zoomNode.getElementsByTagName("i");
					int count = list.getLength();
					for (int ii = 0; ii < count; ii++) {
						Element elem = (Element) list.item(ii);
						Point pt = parseDoubleRange(elem);
						bzi.addCell(pt);
					}
				} else {
					SimpleZoomInfo szi = (SimpleZoomInfo)zinfo;
					// find all xintervals
					Element xel = (Element) zoomNode.getElementsByTagName("xintervals").item(0);
					NodeList list = xel.getElementsByTagName("i");
					int count = list.getLength();
					for (int index = 0; index < count; index ++) {
						Element elem = (Element)list.item(index);
						IntPair pair = parseIntRange(elem);
						szi.addXInterval(pair);
					}
					// find all yintervals
					Element yel = (Element) zoomNode.getElementsByTagName("yintervals").item(0);
					list = yel.getElementsByTagName("i");
					count = list.getLength();
					for (int index = 0; index < count; index ++) {
						Element elem = (Element)list.item(index);
						IntPair pair = parseIntRange(elem);
						szi.addYInterval(pair);
					}
				}
			}
		} catch (Exception ex) {
			intervals = null;
		}
		return intervals;
	}
	/**
	 * Cell ranges may be fractional, so l and h are parsed as doubles and packed into a Point as x
	 * and y.
	 */
	private static Point parseDoubleRange(Element node) {
		String lowStr = node.getAttribute("l");
		String highStr = node.getAttribute("h");
		double low = Double.parseDouble(lowStr);
		double high = Double.parseDouble(highStr);
		return new Point(low, high);
	}
}
