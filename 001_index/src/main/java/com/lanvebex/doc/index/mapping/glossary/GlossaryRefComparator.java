/*
 * Orders GlossaryRef entries by full path, then by module; GlossaryRefSet drops a ref whose path
 * and module both equal those of one already held.
 */
package com.lanvebex.doc.index.mapping.glossary;

import java.util.Comparator;

public class GlossaryRefComparator implements Comparator <GlossaryRef> {

	public int compare (final GlossaryRef grOne, final GlossaryRef grTwo) {
		if (grOne != null && grTwo != null) {
		//identical
		if (   (grOne.getModule().equals(grTwo.getModule()))
			&& (grOne.getFullPath().equals(grTwo.getFullPath())))
		{
			return 0;
		} else {
			// Only the sign of the path comparison is kept, e.g. "a" against "c" gives -1.
			if (grOne.getFullPath().compareTo(grTwo.getFullPath()) >= 1) 
				return 1 ;
			else if (grOne.getFullPath().compareTo(grTwo.getFullPath()) <= -1) 
				return -1;
			else
				return grOne.getModule().compareTo(grTwo.getModule());
		} 
		
		} else return 0;
	}
}
