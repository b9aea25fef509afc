/*
 * Orders keys of the form count:filter by the numeric value before the first colon, lowest first.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Comparator;

public class RatedFilterComparator implements Comparator<String> {

	// Methods -----------------------------------------------------------------
	@Override
	public int compare (String arg1, String arg2) {
		int result = 0;

		if (arg1 != null && arg2 != null) {
			String count1 = arg1.substring(0, arg1.indexOf(":"));
			String count2 = arg2.substring(0, arg2.indexOf(":"));

			// Numeric comparison puts 9:x before 10:x, and equal values fall back to plain string
			// order. A key without a colon makes substring throw.
			float countValue1 = Float.parseFloat(count1);
			float countValue2 = Float.parseFloat(count2);

			if (countValue1 < countValue2) {
				result = -1;
			} else if (countValue1 > countValue2) {
				result = 1;
			} else {
				result = arg1.compareTo(arg2);
			}
		}
		return result;
	}
}
