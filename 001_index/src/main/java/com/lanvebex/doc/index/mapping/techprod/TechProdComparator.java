package com.lanvebex.doc.index.mapping.techprod;

import java.util.Comparator;

public class TechProdComparator implements Comparator<TechProd> {

	/**
	 * Orders products by id. A null argument compares as equal, and a null id sorts before any id.
	 */
	public int compare (final TechProd tp1, final TechProd tp2) {

		if (tp1 != null && tp2 != null) {

			if (  (tp1.getId() != null) && (tp2.getId() != null) )
				return tp1.getId().compareTo(tp2.getId());

			else
				return (tp1.getId() == null ? 0 : 1) - (tp2.getId() == null ? 0 : 1);
		}	

		return 0;
	}
}
