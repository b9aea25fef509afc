package com.lanvebex.doc.index.mapping.techprod;

import java.util.Comparator;

public class TechProdComparator implements Comparator<TechProd> {

	/**
	 * Orders products by id. A null argument, or a null id on the first, compares as equal.
	 */
	public int compare (final TechProd tp1, final TechProd tp2) {

		if (tp1 != null && tp2 != null) {

			if (  (tp1.getId() != null) )
				return tp1.getId().compareTo(tp2.getId());

			else
				return 0;
		}	

		return 0;
	}
}
