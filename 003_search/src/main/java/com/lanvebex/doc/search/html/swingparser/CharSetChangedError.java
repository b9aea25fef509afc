/*
 * An Error that carries a charset name; HTMLParser.parse catches it and parses the file again with
 * that charset.
 */
package com.lanvebex.doc.search.html.swingparser;

public class CharSetChangedError extends Error {

	public CharSetChangedError(String charSet) {
		super();
		_charSet = charSet;
	}
	
	private String _charSet;
	
	public String getCharSet() { return _charSet; }
	
}
