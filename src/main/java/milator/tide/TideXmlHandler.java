/*
 * SAX handler that builds a WindSeries from a station XML response, with one WindRecord per item
 * element. startElement clears the shared text buffer and reads the attributes of item and error,
 * characters collects element text, and endElement passes the buffered text to the field named by
 * the closing tag or finishes the current item. Fault and error elements mark the result invalid,
 * and faultstring and error abort the parse by throwing. After stop, the element and text
 * callbacks return at once, so a caller can halt a parse already under way.
 */
package milator.tide;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import milator.util.XmlParseException;

class TideXmlHandler extends DefaultHandler
{
    private WindSeries data;
    /**
     * Cleared at every start tag, so an end tag sees only the text received since the most recent
     * start tag.
     */
    private StringBuffer text;
    /**
     * Null outside an item, and the flush methods for item fields then ignore their text.
     */
    private WindRecord currentItem;
    /**
     * Passed to setTimestamp for every item.
     */
    private boolean daylight;
    private boolean skipping = false;
    private boolean valid = true;
    /**
     * Set by readErrorReason and read by throwError to choose which exception to throw.
     */
    private int errorCode = -1;

    public TideXmlHandler(boolean daylight)
    {
        this.daylight = daylight;
        text = new StringBuffer();
        data = new WindSeries();
        currentItem = null;
        skipping = false;
        valid = true;
        errorCode = -1;
    }

    private void readErrorReason(Attributes attrs)
    {
        String reason = attrs.getValue("reason");
        // 2 marks an expired trial, 0 any other error
        if (reason != null && reason.equals("trial_expired"))
            errorCode = 2;
        else 
            errorCode = 0;
    }
    
    private void readItemType(Attributes attrs)
    {
        // A record is created for every item, even when the type attribute is missing or unknown;
        // it then keeps whatever type WindRecord starts with.
        currentItem = new WindRecord();
        
        String type = attrs.getValue("type");

        if (type == null || type.equals(""))
            return;

        if (type.equals("ebb"))
        {
            currentItem.setType(1);
        }
        else if (type.equals("flood"))
        {
            currentItem.setType(2);
        }
        else if (type.equals("slack"))
        {
            currentItem.setType(0);
        }
        else
            System.out.println("Unknown type attributein item.");
    }
    
    private boolean isSkipping()
    {
        return skipping;
    }
    
    private void flushTimeStamp() 
    {
        // The text is passed as received, including any surrounding whitespace.
        String timeStamp = text.toString();
        if (currentItem != null)
            currentItem.setTimestamp(timeStamp, daylight);
    }

    private void flushCs() 
    {
        String cs = text.toString();
        if (currentItem != null)
            currentItem.setSpeed(cs);
    }

    private void flushCd()
    {
        String cd = text.toString();
        // Empty direction text is skipped, so an empty CD element leaves the record's direction
        // unchanged.
        if (currentItem != null && cd != null && !cd.equals(""))
            currentItem.setDirection(cd);
    }

    private void finishItem()
    {
        // The record is added when its item closes and then cleared, so field tags outside an item
        // are ignored until the next item starts.
        if (data != null && currentItem != null)
            data.addSample(currentItem);
        currentItem = null;
    }

    private void flushStationName()
    {
        if (data != null)
        {
            String name = text.toString();
            data.setTitle(name);
        }
    }
    
    private void flushLatitude()
    {
        if (data != null)
        {
            String latitude = text.toString();
            data.setLatitude(latitude);
        }
    }
    
    private void flushLongitude()
    {
        if (data != null)
        {
            String longitude = text.toString();
            data.setLongitude(longitude);
        }
    }
    
    private void flushStationId()
    {
        if (data != null)
        {
            String stationId = text.toString();
            data.setStationId(stationId);
        }
    }

    private void flushUnit()
    {
        if (data != null)
        {
            String name = text.toString();
            data.setUnits(name);
        }
    }
    
    private void flushTimeZone()
    {
        if (data != null)
        {
            String name = text.toString();
            data.setSite(name);
        }
    }
    
    private void markNoFault()
    {
        // Only clears valid and lets parsing continue; throwFaultString is what aborts.
        valid = false;
    }

    private void throwFaultString() throws SAXException
    {
        valid = false;
        String message = text.toString();
        // The buffered fault text becomes the exception message and ends the parse.
        throw new SAXException(message);
    }
    
    private void throwError() throws SAXException
    {
        valid = false;
        String reason = text.toString();
        // Code 2, set by readErrorReason for a trial_expired reason, throws XmlParseException
        // carrying that code; any other error throws a plain SAXException with the error text.
        if (errorCode == 2)
        {
            throw new XmlParseException(reason, errorCode);
        }
        else
        {
            throw new SAXException(reason);
        }
    }
    
    // Once stopped, all further parser callbacks are ignored.
    public void stop()
    {
        skipping = true;
    }
    
    boolean isValid()
    {
        return valid;
    }
    
    ElementSource getData()
    {
        return data;
    }

    @Override
    public void characters(char ch[], int start, int length)
    {
        if (isSkipping())
            return;
        text.append(ch, start, length);
    }

    @Override
    public void endDocument()
    {
        if (isSkipping())
            return;
    }


    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        if (isSkipping())
            return;

        try
        {
            if ("stationName".equals(localName))
                flushStationName();

            else if ("stationId".equals(localName))
                flushStationId();
                
            else if ("unit".equals(localName))
                flushUnit();

            else if ("timeZone".equals(localName))
                flushTimeZone();


            else if ("latitude".equals(localName))
                flushLatitude();
            
            else if ("longitude".equals(localName))
                flushLongitude();

            else if ("item".equals(localName))
                finishItem();

            else if ("timeStamp".equals(localName))
                flushTimeStamp();
            
            else if ("CS".equals(localName))
                flushCs();

            else if ("CD".equals(localName))
                flushCd();

            else if ("faultcode".equals(localName))
                markNoFault();
            
            else if ("faultstring".equals(localName))
                throwFaultString();
            
            else if ("error".equals(localName))
                throwError();
        }

        catch (SAXException saxe)
        {
            // SAXExceptions, including those thrown for fault and error elements, pass through
            // unchanged; any other exception, such as one from a WindRecord setter, is wrapped
            // with its text.
            throw saxe;
        }
        catch (Exception e)
        {
            throw new SAXException(e.toString());
        }
    }

    @Override
    public void error(SAXParseException e)
    {
        // valid is cleared before the skip check, so a parser error still marks the result invalid
        // after stop.
        valid = false;
        if (isSkipping())
            return;
    }

    // fatalError - Receive notification of a non-recoverable error.
    @Override
    public void fatalError(SAXParseException e)
    {
        // Unlike DefaultHandler's version, this does not rethrow the exception; it only clears
        // valid.
        valid = false;

        if (isSkipping())
            return;
    }




    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
    {
        
        if (isSkipping())
                return;

            try
            {
                // item and error are the only elements whose attributes the handler reads.
                if ("item".equals(localName))
                    readItemType(attrs);
                    
                else if ("error".equals(localName))
                    readErrorReason(attrs);
            }
            catch (Exception e)
            {
                throw new SAXException(e.toString());
            }
            finally
            {
                // Runs even when reading attributes throws, so the buffer is reset at every start
                // tag handled while not skipping.
                text.setLength(0);
            }
    }
    
}
