/*
 * SAX exception that carries an integer code along with its message.
 */
package milator.util;

import org.xml.sax.SAXException;

public class XmlParseException extends SAXException
{
	int code;
	
	public XmlParseException(String message, int code)
	{
		super(message);
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}
};
