/*
 * Represents one subscription as a name, a start time in milliseconds and a duration in seconds,
 * and converts it to and from a subscr XML element. toString writes both times as whole seconds
 * and fromXml multiplies the start back by 1000, so a round trip drops sub-second precision. Names
 * containing "marine" count as marine, and the shared name comparator lets lists be grouped by
 * name.
 */
package milator.subscription;

import java.util.Comparator;

import org.w3c.dom.Element;

class Subscription implements SubscriptionItem {
    // Seconds in a year of 365 days.
    static final double ONE_YEAR = 3.1536E07;
    String name;
    private long timestamp;
    private double disableExpiry;
    private static Comparator nameComparator = new SubscriptionNameComparator();
    
   
    public Subscription(String name, long timestamp, double expiry) {
    	this.name = name;
    	this.timestamp = timestamp;
    	this.disableExpiry = expiry;
    }
    
    public static SubscriptionItem fromXml(Element element) {
    	SubscriptionItem sub = null;
    	try {
    		String name  = element.getAttribute("name");
    		String strDisableExpiry = element.getAttribute("disableexpiry");
    		String strSts = element.getAttribute("sts");
    		double expiry = Float.parseFloat(strDisableExpiry);
    		double dsts = Double.parseDouble(strSts);
    		// sts holds seconds and may be fractional; for example, 1.5 becomes 1500 ms.
    		long sts = (long)(1000 * dsts);
    		sub = new Subscription(name, sts, expiry);
    		
    	} catch(Exception ex) {
    		sub = null;
    	}
    	return sub;
    }
    
    static boolean isMarineName(String name) {
    	boolean result = false;
    	if(name.indexOf("marine") != -1)
    		result = true;
    	return result;
    }
    
    static Comparator getNameComparator() {
    	return Subscription.nameComparator;
    }
    
    public boolean isMarine() {
    	return Subscription.isMarineName(this.name);
    }
    
    public String getName() { return name;}
    public double getDisableExpiry() { return disableExpiry;}
    public long getTimestamp() { return timestamp;}
    public boolean isExpired() {
    	// Elapsed seconds since the start. For example, a start half a year back gives about
    	// 1.58E07, which is below ONE_YEAR's 3.15E07, so the subscription is not expired.
    	double now = (System.currentTimeMillis()-getTimestamp()) / (double) 1000;
    	double expiry = getDisableExpiry();
    	return Math.abs(now) >= expiry;
    }
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<subscr ");
    	sb.append(" name=\"" + name+ "\" ");
    	sb.append(" disableexpiry=\"" + (long)disableExpiry + "\" ");
    	sb.append(" sts=\"" + (long)(timestamp/ (double)1000) + "\" ");
    	sb.append(" />");
    	return sb.toString();
    }
}
