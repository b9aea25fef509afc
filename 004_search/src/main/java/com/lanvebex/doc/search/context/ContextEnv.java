/*
 * String table for search settings whose storeArgVal skips null values and returns false for them,
 * so callers can store a default instead.
 */
package com.lanvebex.doc.search.context;

import java.util.Hashtable;

public class ContextEnv extends Hashtable <String, String> {

	private static final long serialVersionUID = -3111616279730375135L;

	public boolean storeArgVal ( String param , String value )
    {
        if ( value != null )
        {
            this.put( param , value );
            return true;
        }
        return false;
    }
}
