/*
 * Orders domains by id with String.compareTo; null arguments, or a null first id, compare as
 * equal.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.Comparator;

public class DomainComparator implements Comparator<Domain> {

	public int compare (final Domain dm1, final Domain dm2) {

		if (dm1 != null && dm2 != null) {

			if (  (dm1.getId() != null) )
				return dm1.getId().compareTo(dm2.getId());

			else
				return 0;
		}	

		return 0;
	}
}
