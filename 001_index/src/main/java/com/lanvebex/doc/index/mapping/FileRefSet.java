package com.lanvebex.doc.index.mapping;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>The LinkedList of FileRef objects.
 */
public class FileRefSet extends LinkedList<FileRef> {

    private static final long serialVersionUID = -3111616279730375135L;

	/**
	 * <p>
	 * Return true if the file ref set contains (at least one)
     * multimedia content.
	 * </p>
	 * 
     * @return true if the multimedia content exists.
     */
    public boolean hasMultimediaContent() {
    	// Stops at the first entry with multimedia content; an empty set gives false, and a null
    	// entry throws NullPointerException.
    	Iterator<FileRef> it = this.iterator();
    	while (it.hasNext()) {
    		FileRef fr = it.next();
    		if (fr.hasMultimediaContent()) {
    			return true;
    		}
    	}
    	return false;
    }
}
