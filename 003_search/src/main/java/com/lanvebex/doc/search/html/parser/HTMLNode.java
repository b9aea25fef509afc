/*
 * Base tree node that only records its parent element, null at the root.
 */
package com.lanvebex.doc.search.html.parser;

public class HTMLNode {

	private HTMLElement _father;
	
	public HTMLNode(HTMLElement father) {
		_father = father;
	}
	
	public HTMLElement getFather() {
		return _father;
	}
}
