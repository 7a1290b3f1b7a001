/*
 * Performs one map search against the store and turns the XML reply into a Vector of MapInfo
 * records for the caller's ResultCallback. Each constructor picks a query shape: by point and
 * category, by bounding box with polygon parsing enabled, or by name, type and a distance code
 * looked up through the store client. Every other query field is left as an empty string. runQuery
 * builds the form parameters, enqueues a single POST on its own FetchQueue and processes it
 * synchronously. This object is the queue's RequestCallback, so onResponse or onError stores the
 * parsed results or the failure in fields that runQuery then reports. execute() cancels both this
 * task and the queue, after which nothing is reported.
 */
package milator.network;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.storage.KeyCache;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.util.PixelPath;
import milator.util.Task;

/**
 * Sends a search query to the map store, parses the XML list response into
 * {@link MapInfo} entries, and reports back via a {@link ResultCallback}.
 */
public class GeoQueryTask implements Runnable,Task,RequestCallback {
	private ResultCallback callback ;
	private String queryName ;
	private String queryType ;
	private String latitude ;
	private String longitude ;
	private String distanceText ;
    private String category;
    private boolean usePolygons;
    private String minX;
    private String minY;
    private String maxX;
    private String maxY;
	/**
	 * Null until a reply is parsed; each parse replaces it with a new Vector.
	 */
	private Vector results ;
	private volatile boolean cancelled;
	/**
	 * Set by onResponse, onError or parseResponse. Only resetFields clears it, so once it is true
	 * runQuery reports an error.
	 */
	private boolean failed ;
	private String errorMessage ;
	private FetchQueue fetcher ;
	/**
	 * Created lazily by getDeviceId and loaded from context on first use.
	 */
	private KeyCache idProvider = null ;
	private Context context ;

	public GeoQueryTask(ResultCallback _callback,double latitude, double longitude, String category, Context context){
		resetFields();
        fetcher = new FetchQueue(this);
		callback = _callback ;
        // Concatenating a double with an empty string gives its Double.toString form; for example
        // 47.5 becomes "47.5".
        this.latitude = latitude + "";
        this.longitude = longitude + "";
        // A null category keeps the empty string set by resetFields.
        if (category != null) {
            this.category = category;
        }
		this.context = context ;
	}
	public GeoQueryTask(ResultCallback _callback, float minX, float minY, float maxX, float maxY, Context context){
		resetFields();
        // This must follow resetFields, which clears it. Only this bounding-box form parses
        // POLYGON elements.
        usePolygons = true;
        fetcher = new FetchQueue(this);
		callback = _callback ;
        this.minX = minX + "";
        this.minY = minY + "";
        this.maxX = maxX + "";
        this.maxY = maxY + "";
		this.context = context ;	
	}
	public GeoQueryTask(ResultCallback _callback, String name, String type, int distanceCode, Context context){
		resetFields();
		
        fetcher = new FetchQueue(this);

		callback = _callback ;
		
		queryName = name ;
		queryType = type ;
		// The distance code is converted through the store client, and the returned string is sent
		// as the distance parameter.
		distanceText = MapStoreClient.getInstance().getCountryCode3(distanceCode) ;
		this.context = context ;
	}

	/**
	 * Returns the text of the root when the root itself is an <error> element, otherwise the text
	 * of the first <error> descendant. An error tag with no child node yields a fixed placeholder
	 * message. Null means no error was found, and an exception while reading is also treated as no
	 * error.
	 */
	private String parseError(Element parent)
    {
        try {

            String elemName = parent.getTagName();

            if (elemName != null && elemName.equals("error")) {
                Node valNode = parent.getFirstChild();
                String val = "Empty Error Tag.";
                if (valNode != null) {
                    val = valNode.getNodeValue();
                }

                return val;
            } else {
                NodeList list = parent.getElementsByTagName("error");
                int count = list.getLength();
                if (count > 0) {
                    Node node = list.item(0);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        Node valNode = child.getFirstChild();
                        String val = "Empty Error Tag.";
                        if (valNode != null) {
                            val = valNode.getNodeValue();
                        }
                        return val;
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

	
	private void parseResponse(String xmlString){
        
        try{
            // The string is re-encoded as UTF-8 bytes because the parser is given an InputStream
            // here.
            byte[] ba = xmlString.getBytes("UTF-8");
            InputStream in = new ByteArrayInputStream(ba);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A parser that lacks this feature throws; the exception is ignored and parsing
            // continues with the default settings.
            try {
                // Reject DOCTYPE declarations so no external entities are resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.parse(in);

            Element root = doc.getDocumentElement();
            // normalize merges adjacent text nodes, so getFirstChild returns the whole text of a
            // tag rather than a fragment.
            root.normalize();

            // An <error> element anywhere in the reply makes the whole reply a failure, and
            // results is left as it was.
            String error = parseError(root);
            if (error != null) {
                failed = true;
                errorMessage =  error;
                return ;
            }

            // Each <Q> element, at any depth, becomes one MapInfo record.
            NodeList rnodes = root.getElementsByTagName("Q");
            int count = rnodes.getLength();

            MapInfo rmap;
            results    = new Vector();
            for(int i=0;i<count;i++){
                Node node = rnodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    throw new IOException("Invalid xml format type");
                }

                Element rnode = (Element)node;
                NodeList children = rnode.getChildNodes();

                int cCount = children.getLength();
                rmap = new MapInfo();
                PixelPath source       = null ;
                float xCentroid =0F, yCentroid = 0F;
                boolean hasX = false, hasY = false;

                // Child elements are matched by tag: CN sets the url, DSN the name, ST the
                // description, and F adds its N attribute as a part. SC and DM set the min and max
                // zoom, ID sets a short type, POLYGON sets a path, and XCENTROID and YCENTROID set
                // a centroid. Unknown tags and unparseable numbers are skipped without failing the
                // record.
                for(int j=0;j<cCount;j++){
                    Node cn = children.item(j);
                    if(cn.getNodeType() != Node.ELEMENT_NODE){
                        continue ;
                    }
                    Element child = (Element)cn;
                    // Only the first child node is read, so the text is empty when a tag has no
                    // content.
                    Node valNode = child.getFirstChild();
                    String val = "";
                    if (valNode != null) {
                        val = valNode.getNodeValue();
                    }
                    String tag = child.getTagName();


                    if(tag.equals("CN")){
                        rmap.setUrl(val);
                    }else if(tag.equals("DSN")){
                        rmap.setName(val);
                    }else if(tag.equals("ST")){
                        rmap.setDescription(val) ;
                    }else if(tag.equals("F")){
                        String name = child.getAttribute("N");
                        rmap.addPart(name);
                    }else if(tag.equals("SC")){
                        try {
                            rmap.setMinZoom(Float.parseFloat(val));
                        } catch (Exception e) {
                            continue;
                        }
                    }else if(tag.equals("DM")){
                        try {
                            rmap.setMaxZoom(Float.parseFloat(val));
                        } catch (Exception e) {
                            continue;
                        }
                    }else if (tag.equals("ID")) {
                        try {
                            short type = Short.parseShort(val);
                            rmap.setType(type);
                        } catch (Exception e) {
                            continue;
                        }
                    }else if (tag.equals("POLYGON") && usePolygons) {
                        source = new PixelPath();
                        if (!source.parseCoordinates(val)) {
                            source = null;
                        }
                    } else if (tag.equals("XCENTROID")) {
                        try {
                            xCentroid = Float.parseFloat(val);
                        } catch (Exception e) {
                            // hasX reflects only the last XCENTROID seen, so a later bad value
                            // clears an earlier good one.
                            hasX = false;
                            continue;
                        }
                        hasX = true;
                    }else if (tag.equals("YCENTROID")) {
                        try {
                            yCentroid = Float.parseFloat(val);
                        } catch (Exception e) {
                            hasY = false;
                            continue;
                        }
                        hasY = true;
                    }

                }
                // The centroid is applied only when a valid path exists and both coordinates
                // parsed. For example, XCENTROID 3.5 with no YCENTROID leaves the path position
                // unchanged.
                if (source != null) {
                    rmap.setSource(source);
                    if (hasX && hasY) {
                        source.updatePosition(xCentroid, yCentroid);
                    }

                }
                // A record is added even when every child was skipped, so a <Q> with no usable
                // tags yields a MapInfo on which no setter was called.
                results.addElement(rmap) ;
            }

        }catch(Exception e){
        	// A failure here, including a non-element Q, marks the task as failed. results may
        	// then hold the records parsed before the failure.
        	failed = true ;
        	errorMessage = e.toString() ; 
        }
	}
	/**
	 * Sets the query fields to empty strings, so buildSearchParams receives empty values rather
	 * than nulls for fields that a constructor does not set.
	 */
	private void resetFields(){
        usePolygons = false;
        cancelled = false;
		failed = false ;
		errorMessage = "" ;
		results = null ;
		latitude = "" ;
		longitude = "" ;
		queryName = "" ;
		queryType = "" ;
		distanceText = "" ;
        category = "" ;
        minX = "";
        minY = "";
        maxX = "";
        maxY = "";
		context = null ;
	}
	/**
	 * Loads the device id from a KeyCache using the task's context on the first call, then reuses
	 * it.
	 */
	private String getDeviceId(){
		if(idProvider == null){
			idProvider = new KeyCache() ;
			idProvider.load(context) ;
		}
		return idProvider.getValue() ;
	}
	private void executeQuery() {

        MapStoreClient store = MapStoreClient.getInstance() ;
        MapStore ms = MapStore.getInstance();
        Vector favorites = ms.getFavorites();
        String url = store.requestSearch();
        // The arguments are positional: the literal "1" and the run of empty strings are fixed
        // values placed between the type and the coordinates.
        Vector params = store.buildSearchParams(queryName, queryType, "1", "", "", "", "", "", "", "", latitude, longitude, distanceText, category, favorites, minX, minY, maxX, maxY, getDeviceId());

        // The key is null because only one request is queued. Polygon mode makes the queue post
        // these parameters instead of fetching the url as text.
        fetcher.enqueue(null, url, params);
        fetcher.setUsePolygonFetcher(true);
        if (!isCancelled()) {
            // processAll runs on this thread and calls onResponse before it returns, so results
            // and failed are settled when executeQuery returns.
            fetcher.processAll();
        }
	}

    @Override
    public void execute() {
        try{
            cancelled = true;
            if (fetcher != null) {
                fetcher.execute();
            }
        }catch(Exception e){
            
        }
    }


    @Override
    public void onResponse(Object key, String url, String result, boolean failed, String failureMessage) {
        if (failed) {
            this.failed = true;
            errorMessage = failureMessage;
        } else {
            parseResponse(result);
        }
        
    }

    @Override
    public void onError(String msg) {
    	this.failed = true ;
    	errorMessage = msg ;
    }

    @Override
    public void onDone() {
        
    }
    
	/**
	 * Reports exactly once unless cancelled: the error message with null data if any step failed,
	 * otherwise the parsed results.
	 */
	public void runQuery(){
		try{
			executeQuery() ;
            if (!isCancelled()) {
                if (failed) {
                    callback.onResult(true, errorMessage, null);
                } else {
                    callback.onResult(false, "", results);
                }
            }
		}catch(Exception e){
            // Exceptions thrown while building the request, such as from store lookups, are
            // reported as failures.
            if(!isCancelled()){
            	callback.onResult(true, e.toString(), null) ;
            }

        }
		
	}

    public boolean isCancelled(){
        return cancelled ;
    }

    @Override
    public void run(){
        runQuery();
    }
}
