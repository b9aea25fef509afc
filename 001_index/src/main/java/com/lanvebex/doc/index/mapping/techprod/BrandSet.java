/*
 * Ordered list of brands; insertion order and duplicates are kept.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.LinkedList;

public class BrandSet extends LinkedList<Brand> {

	private static final long serialVersionUID = -3111616279730375135L;

}
