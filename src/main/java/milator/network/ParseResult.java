/*
 * Holds a parsed key status response: the count from the first line, defaulting to -1 when absent,
 * and later lines in a lazily created Vector. printResult writes both to standard output, printing
 * only the count when no lines were added.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class ParseResult
{
	final KeyVerifier verifier;
	int numLeft; 
	Vector lines;
	
	ParseResult(KeyVerifier verifier)
	{
		this.verifier = verifier;
		this.numLeft = -1;
		this.lines = null;
	}

	int getNumLeft() {
		return numLeft;
	}

	void setNumLeft(int numLeft) {
		this.numLeft = numLeft;
	}
	
	public void addLine(String key)
	{
		if(null == lines)
			lines = new Vector();
		lines.addElement(key);
	}
	
	void printResult()
	{
		System.out.println("numLeft:" + numLeft);
		if(null == lines) return;
		Enumeration eList = lines.elements();
		String key = null;
		while(eList.hasMoreElements())
		{
			key = (String)eList.nextElement();
			System.out.println(key);
		}
	}
}
