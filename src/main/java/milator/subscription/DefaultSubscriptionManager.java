/*
 * Parses subscription lists from XML, sorts them by name, and sorts each marine name into expired
 * or valid. It keeps the last list that parsed, both in memory and on disk. updateSubscriptions
 * passes downloaded text through parseSubscriptions, saves it under getFilePath and replaces the
 * in-memory list. classifySubscriptions depends on the name sort that parseSubscriptions applies,
 * because it only groups neighbouring entries that share a name. toXml writes text that
 * parseSubscriptions reads back; the self-tests use this for round trips, and runTests drives both
 * tests, reporting through Logger.
 */
package milator.subscription;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import milator.storage.AppSettings;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;
import milator.util.Logger;

public class DefaultSubscriptionManager extends SubscriptionManager {
    /**
     * Latest parsed list; stays null until updateSubscriptions has parsed some text.
     */
    private Vector subscriptions= null; 
    /**
     * File name that getFilePath joins onto the base directory.
     */
    private String fileName= "rcsbus.db";
    /**
     * Used by the tests to sort expected name lists so they line up with classifySubscriptions
     * output from name-sorted input.
     */
    private static Comparator stringComparator = new StringComparator();
    
    DefaultSubscriptionManager() {
    	subscriptions = null;
    }
    
    // Returns 0 if there are no marine subscriptions, 2 if a marine subscription has expired, else 1.
    public static int classifySubscriptions(Vector subscr, Vector expiredmarine, Vector validmarine) {
    	// Stays 0 for null or empty input, and the output vectors are then left untouched.
    	int status= 0;
    	if(subscr != null && subscr.size() !=0) {
    		final int UNKNOWN = -1;
    		final int EXPIRED = 0;
    		final int VALID = 1;
    		String curname = null;
    		// State of the current name group: it becomes VALID once any entry in the group is not
    		// expired and then stays VALID, otherwise it is EXPIRED. For example, camarine expired
    		// followed by camarine valid ends VALID, and the reverse order also ends VALID.
    		int subscrtype = UNKNOWN;
    		int marinecount = 0;
    		for (int i = 0; i < subscr.size(); i++) {
    			Subscription sub = (Subscription)subscr.elementAt(i);
    			String name = sub.getName();
    			// Entries must be sorted by name so that each name forms one contiguous group; a
    			// name that reappears later after a different name is processed as a separate
    			// group.
    			if (curname != null && curname.equals(name) == false) {    				
    				//Name changed: process the previous name.
    				boolean marine = Subscription.isMarineName(curname);
    				// Only names containing "marine" go to the output lists; other groups are
    				// skipped.
    				if (marine) {
    					marinecount++;
    					if(subscrtype == EXPIRED) {
    						expiredmarine.addElement(curname);
    					} else {
    						validmarine.addElement(curname);
    					}
    				}
   					// The new group starts from this entry's own expiry state.
   					if(sub.isExpired())
   						subscrtype = EXPIRED;
   					else
   						subscrtype = VALID;    				
       			} else {
       				//curname == null or curname equals name
       				if(subscrtype != VALID) {
       					if(sub.isExpired())
           					subscrtype = EXPIRED;
           				else
           					subscrtype = VALID;
       				}
       			}
       			curname = sub.getName();
    		}
    		//Process the last subscription.
    		boolean marine = Subscription.isMarineName(curname);
			if (marine) {
				marinecount++;
				if(subscrtype == EXPIRED)
					expiredmarine.addElement(curname);
				else
					validmarine.addElement(curname);
			}
    		if(marinecount > 0) {
    			// This checks the whole vector's size, so callers pass empty vectors; anything
    			// already in it would count as an expired marine name.
    			if(expiredmarine.size() > 0 )
    				status = 2;
    			else
    				status = 1;
    		}
    	}
    	return status;
    }

    
    /**
     * Wraps each entry's subscr element, one per line, in a subscriptions root, which is the form
     * parseSubscriptions reads.
     */
    private static String toXml(Vector subscr) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<subscriptions>\n");
    	for (int i = 0; i < subscr.size(); i++) {
    		Subscription item = (Subscription)subscr.elementAt(i); 
    		sb.append(item.toString());
    		sb.append("\n");
    	}
    	sb.append("</subscriptions>");
    	return sb.toString();
    }
    
    public static Vector parseSubscriptions(String txt) {
    	Vector items = null;
    	try {
    		items =new Vector();
        	ByteArrayInputStream bais = new ByteArrayInputStream(txt.getBytes("UTF-8"));
            DocumentBuilderFactory builderfactory = DocumentBuilderFactory.newInstance();
            try {
            	// Turns off loading of external general and parameter entities where the parser
            	// supports these features.
            	builderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	builderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
            	// The parser does not support these features and keeps its defaults.
            }
            DocumentBuilder builder = builderfactory.newDocumentBuilder();
            Document doc = builder.parse(bais);
            Element root = doc.getDocumentElement();
            root.normalize();
            // Collects subscr elements at any depth below the root, in document order.
            NodeList nodeList = root.getElementsByTagName("subscr");
            int numelems = nodeList.getLength();
            for(int i =0; i< numelems ; i++){
            	Element element = (Element)nodeList.item(i);
                SubscriptionItem item = Subscription.fromXml(element);
                items.addElement(item);
            }
            // Sorting by name makes equal names adjacent, which classifySubscriptions needs.
            Collections.sort(items, Subscription.getNameComparator());
    	} catch (Exception ex) {
    		// Any failure in encoding, parsing or sorting yields null, which callers can tell
    		// apart from an empty list.
    		items = null;
    	}
    	return items;
    }
    
    /**
     * Builds two non-marine subscriptions plus 22 map names taken from MapStoreClient at indices
     * 21 down to 0. It runs them through toXml and parseSubscriptions, then checks the counts and
     * the classification lists.
     */
    public static void testFindExpiredNotRenewed() {
    	Vector subscr = new Vector();
    	// Current time in seconds; the start times below are converted back to milliseconds.
    	double now = System.currentTimeMillis() / (double) 1000;
    	// Started half a year back with a one-year duration, so it counts as not expired.
    	Subscription sub = new Subscription("allresorts_southamerica", (long)(1000*(now - Subscription.ONE_YEAR/(double)2)), Subscription.ONE_YEAR);
    	subscr.addElement(sub);
    	// Started two years back with a one-year duration, so it is already expired.
    	sub = new Subscription("fiveresorts", (long)(1000*(now - 2*Subscription.ONE_YEAR)), Subscription.ONE_YEAR);
    	subscr.addElement(sub);
    	int valid = 0;
    	int expired = 0;
    	MapStoreClient client = MapStoreClient.getInstance();
    	Vector validvec = new Vector();
    	Vector expiredvec = new Vector();
    	for (int i = 21; i >= 0; i--) {
    		String mapname = client.getMarineMapName(i);
    		// Every third index is valid: indices 0, 3, ..., 21 give 8 valid names and the other
    		// 14 are expired.
    		if (i % 3 == 0) {
    			sub = new Subscription(mapname,  (long)(1000*(now - Subscription.ONE_YEAR/(double)2)), Subscription.ONE_YEAR);
    			valid++;
    			validvec.addElement(mapname);
    		} else {
    			sub = new Subscription(mapname,  (long)(1000*(now - 2*Subscription.ONE_YEAR)), Subscription.ONE_YEAR);
    			expired++;
    			expiredvec.addElement(mapname);
    		}
			subscr.addElement(sub);
    	}
    	String txt = DefaultSubscriptionManager.toXml(subscr);
    	Vector actualresult = DefaultSubscriptionManager.parseSubscriptions(txt);
    	if (actualresult != null) {
    		int countnotmarine=0;
    		int countvalid=0;
    		int countexpired=0;
    		for(int i = 0; i < actualresult.size(); i++) {
    			sub =(Subscription) actualresult.elementAt(i);
    			if(sub.isMarine()) {
    				if(sub.isExpired()) {
    					countexpired++;
    				} else {
    					countvalid++;
    				}
    			} else {
    				countnotmarine++;
    			}
    		}
    		// Expects exactly the two non-marine entries plus the marine counts set up above; only
    		// success is logged here.
    		if(countnotmarine == 2 && countvalid == valid &&
    				countexpired == expired) {
    			Logger.info("Test Passed");
    		}
    		Vector expiredlist= new Vector();
    		Vector validlist = new Vector();
    		DefaultSubscriptionManager.classifySubscriptions(actualresult, expiredlist, validlist);
    		boolean passed = true;
    		if(expiredlist.size() == expiredvec.size()) {
    			// classifySubscriptions lists names in group order, which is name order here, so
    			// the expected names are sorted before the element-by-element comparison.
    			Collections.sort(expiredvec, DefaultSubscriptionManager.stringComparator);
    			for(int i = 0; i < expiredlist.size(); i++) {
    				String expected = (String)expiredlist.elementAt(i);
    				String actual = (String) expiredvec.elementAt(i);
    				if(expected.equals(actual) == false) {
    					passed = false;
    					break;
    				}
    			}
    		} else {
    			passed = false;
    		}

    		if (validlist.size() == validvec.size()) {
    			Collections.sort(validvec, DefaultSubscriptionManager.stringComparator);
    			for(int i = 0; i < validlist.size(); i++) {
    				String expected = (String)validlist.elementAt(i);
    				String actual = (String) validvec.elementAt(i);
    				if(expected.equals(actual) == false) {
    					passed = false;
    					break;
    				}
    			}
    		}else {
    			passed = false;
    		}
    	
    		if(passed)
    			Logger.info("Test passed:findExpiredNotRenewedSubscrTypes");
    		else
    			Logger.info("Test failed:findExpiredNotRenewedSubscrTypes");
    	}
    	
    }
	/**
	 * Runs five fixed cases through classifySubscriptions, clearing the shared vectors before each
	 * one and logging PASSED or FAILED.
	 */
	private static void testClassifySubscriptions() {
		Vector subscr = new Vector();
    	Vector expiredlist= new Vector();
    	Vector validlist = new Vector();
    	double now = System.currentTimeMillis() / (double) 1000;
    	// Start half a year before now, so with a ONE_YEAR duration this subscription is valid.
    	long nowInMs = (long)(1000*(now - Subscription.ONE_YEAR/(double)2));
    	// Start two years back, past a one-year duration, so expired.
    	long twoYearsAgoInMs = (long)(1000*(now - 2*Subscription.ONE_YEAR));
    	int result;
    	boolean passed = false;
    	Subscription sub;
    	
    	//Test 1: One non expired subscription only.
    	subscr.removeAllElements();
    	expiredlist.removeAllElements();
    	validlist.removeAllElements();
    	sub =new Subscription("usmarine", nowInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub);
    	result = DefaultSubscriptionManager.classifySubscriptions(subscr, expiredlist, validlist);
    	passed = true;
    	if(result != 1 || expiredlist.size() != 0 || validlist.size() != 1 || ((String)validlist.elementAt(0)).equals("usmarine") == false) {
    		passed = false;
    	}
    	if(passed) 
    		Logger.info("PASSED:One sub only not expired");
    	else
    		Logger.info("FAILED:One sub only not expired");
    	
    	//Test 2: One expired Subscription only.
    	subscr.removeAllElements();
    	expiredlist.removeAllElements();
    	validlist.removeAllElements();
    	sub =new Subscription("usmarine", twoYearsAgoInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub);
    	result = DefaultSubscriptionManager.classifySubscriptions(subscr, expiredlist, validlist);
    	passed = true;
    	if(result != 2 || expiredlist.size() != 1 || validlist.size() != 0 || ((String)expiredlist.elementAt(0)).equals("usmarine") == false) {
    		passed = false;
    	}
    	if(passed) 
    		Logger.info("PASSED:One sub only has expired");
    	else
    		Logger.info("FAILED:One sub only has expired");
    	
    	//Test 3: Two subscriptions for one country, one of them expired.
    	subscr.removeAllElements();
    	expiredlist.removeAllElements();
    	validlist.removeAllElements();
    	// Same name twice, expired first and then valid: the group turns VALID, so the result is 1
    	// and only the valid list is filled.
    	Subscription sub1 =new Subscription("camarine", twoYearsAgoInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub1);
    	Subscription sub2 =new Subscription("camarine", nowInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub2);
    	result = DefaultSubscriptionManager.classifySubscriptions(subscr, expiredlist, validlist);
    	passed = true;
    	if(result != 1 || expiredlist.size() != 0 || validlist.size() != 1 || ((String)validlist.elementAt(0)).equals("camarine") == false) {
    		passed = false;
    	}
    	if(passed) 
    		Logger.info("Passed:Two subs for one country expired, other not expired.");
    	else
    		Logger.info("FAILED:Two subs for one country expired, other not expired.");
 
    	//Test 4: Two countries, one of them expired.
    	subscr.removeAllElements();
    	expiredlist.removeAllElements();
    	validlist.removeAllElements();
    	sub1 =new Subscription("camarine", twoYearsAgoInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub1);
    	sub2 =new Subscription("usmarine", nowInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub2);
    	result = DefaultSubscriptionManager.classifySubscriptions(subscr, expiredlist, validlist); 
    	passed = true;
    	if(result != 2 || expiredlist.size() != 1 || validlist.size() != 1 || ((String)expiredlist.elementAt(0)).equals("camarine") == false ||
    			((String)validlist.elementAt(0)).equals("usmarine") == false) {
    		passed = false;
    	}
    	if(passed) 
    		Logger.info("PASSED:Two subs for separate countries. One country has expired.");
    	else
    		Logger.info("FAILED:Two subs for separate countries. One country has expired.");
    	
     	//Test 5: One expired marinelite and one valid subscription.
    	subscr.removeAllElements();
    	expiredlist.removeAllElements();
    	validlist.removeAllElements();
    	// marinelite contains "marine", so it is classified too, and its expiry alone yields
    	// status 2.
    	Subscription sub2a =new Subscription("marinelite", twoYearsAgoInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub2a);
    	sub2 =new Subscription("camarine", nowInMs, Subscription.ONE_YEAR);
    	subscr.addElement(sub2);
    	result = DefaultSubscriptionManager.classifySubscriptions(subscr, expiredlist, validlist);
    	passed = true;
    	if(result != 2 || expiredlist.size() != 1 || validlist.size() != 1 || ((String)expiredlist.elementAt(0)).equals("marinelite") == false ||
    			((String)validlist.elementAt(0)).equals("camarine") == false) {
    		passed = false;
    	}
    	if(passed) 
    		Logger.info("PASSED:One valid and one expired marinelite..");
    	else
    		Logger.info("FAILED:One valid and one expired marinelite..");
	}
	
	@Override
	public void runTests(){
		// Runs the round-trip test first, then the fixed classification cases; both only log their
		// results.
		testFindExpiredNotRenewed();
		testClassifySubscriptions();
	}
	
	//Subscription fetching and file operations.
    public boolean updateSubscriptions(String text) {
    	boolean result = false;
    	try {
    		// Parsing comes before saving, so unparsable text is neither written nor allowed to
    		// replace the current list.
    		Vector subscr = DefaultSubscriptionManager.parseSubscriptions(text);
        	if (subscr != null) {
        		//Save the file.
        		FileUtil.writeText(getFilePath(), text);
        		this.subscriptions = subscr;
        	}
    		// Returns false only when an exception escapes, such as from writing the file;
    		// unparsable text still returns true.
    		result = true;    		
    	} catch (Exception ex) {
    		result = false;
    	}
    	return result;
    }
    
    public String getFilePath() {
    	String dir = AppSettings.getInstance().getBaseDirAlt();
    	// Adds a separator when missing; for example, base dir "/data" gives "/data/rcsbus.db".
    	if (dir.endsWith("/") == false) {
    		dir = dir + "/";
    	}
    	String filepath = dir + this.fileName;
    	return filepath;
    }
}
