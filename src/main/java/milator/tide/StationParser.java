/*
 * SAX handler that builds a StationInfo from a station prediction document. startElement clears
 * the text buffer and opens an item or reads an error reason, and characters collects text.
 * endElement stores the text in the station or the current item by element name and, at an item's
 * end, adds the finished item. Fault and error elements make ok false and end the parse with an
 * exception, and after stop every callback does nothing.
 */
package milator.tide;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import milator.util.XmlParseException;

class StationParser extends DefaultHandler
{
	private StringBuffer textBuffer;
	private StationInfo result;
	private PredictionItem currentItem;
	/**
	 * -1 until an error element starts, then 2 for the reason trial_expired and 0 for any other
	 * reason.
	 */
	private int errorCode;
	/**
	 * Set by stop; while it is true, every callback returns without doing any work.
	 */
	private boolean parsing;
	private boolean ok;
	
	public StationParser ()
	{
		parsing = false;
		textBuffer = new StringBuffer ();
		result = new StationInfo ();
		currentItem = null;
		ok = true;
		errorCode = -1;
	}
	
	private void readErrorReason (Attributes atts)
	{
		String str = atts.getValue ("reason");
		if (str != null && str.equals ("trial_expired"))
			errorCode = 2;
		else
			errorCode = 0;
	}
	
	private void startItem (Attributes atts)
	{
		currentItem = new PredictionItem ();
	}
	
	private boolean isParsing ()
	{
		return parsing;
	}
	
	private void setItemDate ()
	{
		String s = textBuffer.toString ();

		if (currentItem != null)
			currentItem.parseDate (s);
	}	
	
	private void setItemDay ()
	{
		String s = textBuffer.toString ();

		if (currentItem != null)
			currentItem.setDayName (s);
	}	
	
	private void setItemTime ()
	{
		String s = textBuffer.toString ();
		
		if (currentItem != null)
			currentItem.setTime (s);		
	}
	
	private void setItemPrediction ()
	{
		String s = textBuffer.toString ();

		if (currentItem != null)
			currentItem.setHeight (s);		
	}
	
	/**
	 * The highlow text is passed to setLow.
	 */
	private void setItemHighLow ()
	{
		String s = textBuffer.toString ();
		
		if (currentItem != null)
			currentItem.setLow (s);		
	}
	
	/**
	 * Clears currentItem after adding it, so date, time and the other item elements that appear
	 * outside an item are ignored.
	 */
	private void endItem ()
	{
		if (result != null && currentItem != null)
			result.addPrediction (currentItem);
		currentItem = null;		
	}
	
	private void setStationName ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setStationId (s);
		}		
	}
	
	private void setStationState ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setName (s);
		}		
	}
	
	private void setStationId ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setUnit (s);
		}		
	}
	
	private void setStationType ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setTimeZone (s);
		}		
	}
	
	private void setDataUnits ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setLatitude (s);
		}		
	}
	
	private void setTimezone ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setTimeZoneLabel (s);
		}		
	}
	
	private void setDatum ()
	{
		if (result != null)
		{
			String s = textBuffer.toString ();
			
			result.setLongitude (s);
		}		
	}
	
	/**
	 * Only marks failure; parsing stops only when a faultstring or error element ends.
	 */
	private void markFaultCode ()
	{
		ok = false;
	}
	
	private void throwFaultString () throws SAXException
	{
		ok = false;
		String s = textBuffer.toString ();

		throw new SAXException (s);
	}
	
	/**
	 * Both exceptions carry the element's text as their message.
	 */
	private void throwError () throws SAXException
	{
		ok = false;		
		String s = textBuffer.toString ();
		// 2: the trial has expired
		if (errorCode == 2)
			throw new XmlParseException (s, errorCode);
		
		throw new SAXException (s);		
	}
	
	public void stop ()
	{
		parsing = true;
	}
	
	boolean isOk ()
	{
		return ok;
	}
	
	StationSource getResult ()
	{
		return result;
	}

	public void characters (char[] ch, int start, int length)
	{
		if (! isParsing ())
			textBuffer.append (ch, start, length);
	}

	public void endDocument ()
	{
		if (isParsing ())
			return;
	}

	public void endElement (String uri, String localName, String qName) throws SAXException
	{
		if (isParsing ())
			return;
		try
		{
    		// Matches on localName, which SAX fills only when the parser is namespace-aware. Each
    		// station element goes to the setter its helper calls: stationname to setStationId,
    		// state to setName, stationid to setUnit, stationtype to setTimeZone, dataUnits to
    		// setLatitude, Timezone to setTimeZoneLabel and Datum to setLongitude.
    		if ("stationname".equals (localName))
    			setStationName ();
    		else if ("state".equals (localName))
    			setStationState ();
    		else if ("stationid".equals (localName))
    			setStationId ();
    		else if ("stationtype".equals (localName))
    			setStationType ();
    		else if ("dataUnits".equals (localName))
    			setDataUnits ();
    		else if ("Timezone".equals (localName))
    			setTimezone ();
    		else if ("Datum".equals (localName))
    			setDatum ();
    		
			else if ("item".equals (localName))
				endItem ();
			else if ("date".equals (localName))
				setItemDate ();
			else if ("day".equals (localName))
				setItemDay ();
			else if ("time".equals (localName))
				setItemTime ();
			else if ("pred".equals (localName))
				setItemPrediction ();
			else if ("highlow".equals (localName))
				setItemHighLow ();
			else if ("faultcode".equals (localName))
				markFaultCode ();
			else if ("faultstring".equals (localName))
				throwFaultString ();
			else if ("error".equals (localName))
				throwError ();
    	}
		catch (SAXException sx)
		{
			// A SAXException passes through unchanged; any other exception from a setter is
			// rethrown wrapped in a SAXException carrying its text.
			throw sx;
		}
		catch (Exception ex)
		{
			SAXException sx = new SAXException (ex.toString ());
			throw sx;
		}
	}

	/**
	 * Marks the result as not ok without throwing.
	 */
	public void error (SAXParseException exception)
	{
		ok = false;

		if (isParsing ())
			return;
	}

	public void fatalError (SAXParseException exception)
	{
		ok = false;
		if (isParsing ())
			return;
	}

	public void startElement (String uri, String localName, String qName, Attributes atts)
			throws SAXException
	{
		if (isParsing ())
			return;
		try
		{		
			if ("item".equals (localName))
				startItem (atts);
			else if ("error".equals (localName))
				readErrorReason (atts);
		}
		catch (Exception ex)
		{
			SAXException sx = new SAXException (ex.toString ());
			throw sx;
		}
		finally
		{
			// Reset on every start tag, so at an end tag the buffer holds only the text since the
			// latest start tag; for a leaf element that is exactly its content.
			textBuffer.setLength (0);
		}
	}
}
