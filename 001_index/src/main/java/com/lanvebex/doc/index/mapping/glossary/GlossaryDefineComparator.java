/*
 * Orders GlossaryDefine entries by id with String.compareTo, so GlossaryDefineSet keeps them
 * sorted and treats equal ids as one entry.
 */
package com.lanvebex.doc.index.mapping.glossary;

import java.util.Comparator;

public class GlossaryDefineComparator implements Comparator<GlossaryDefine> {

	public int compare (final GlossaryDefine gdOne, final GlossaryDefine gdTwo) {

		if (gdOne != null && gdTwo != null) {

			if (  (gdOne.getId() != null) )
				return gdOne.getId().compareTo(gdTwo.getId());

			else
				return 0;
		}	

		return 0;
	}
}
