package com.lanvebex.doc.index.html.parser;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Class override because of HTMLEditorKit.getParser is protected.
 * Declaring our own class makes the parser accessible.
 */
public class
ParserGetter
extends
    HTMLEditorKit
{
    /** Serial version UID. */
    private static final long
    serialVersionUID = -8274957305552541081L ;

    /** Constructor. */
    public
    ParserGetter()
    {
        super();
    }

	/**
	 * Get the editor kit's parser.
	 */
	public HTMLEditorKit.Parser 
		getParser() 
	{
		// Widens HTMLEditorKit's protected getParser to public. It returns Swing's default HTML
		// parser.
		return super.getParser();
    }
    
}
