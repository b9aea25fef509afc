/*
 * Keeps GlossRef objects keyed by their id; add ignores null and replaces any entry with the same
 * id.
 */
package com.lanvebex.doc.search.mapping.glossary;

import java.util.Hashtable;

public class GlossRefHashtable extends Hashtable<String, GlossRef>
{
    public boolean add (GlossRef p_GlossRef)
    {
         if (p_GlossRef == null)
            return false ;
         else {
            put (p_GlossRef.getId(), p_GlossRef) ;
            return true ;
         }
    }

}
