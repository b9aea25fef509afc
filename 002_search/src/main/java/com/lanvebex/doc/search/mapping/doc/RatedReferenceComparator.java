/*
 * Orders rate:refid keys by the numeric rate before the first colon, lowest first, then by the
 * full string.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Comparator;

public class RatedReferenceComparator implements Comparator<String> {

	// Methods -----------------------------------------------------------------
	@Override
	public int compare (String arg1, String arg2) {
		int result = 0;

		if (arg1 != null && arg2 != null) {
			String rate1 = arg1.substring(0, arg1.indexOf(":"));
			String rate2 = arg2.substring(0, arg2.indexOf(":"));

			// 2.5:a sorts before 10:a, while 2:a and 2:b tie on rate and sort by string. A key
			// lacking a colon makes substring throw.
			float rateValue1 = Float.parseFloat(rate1);
			float rateValue2 = Float.parseFloat(rate2);

			if (rateValue1 < rateValue2) {
				result = -1;
			} else if (rateValue1 > rateValue2) {
				result = 1;
			} else {
				result = arg1.compareTo(arg2);
			}
		}
		return result;
	}
}
