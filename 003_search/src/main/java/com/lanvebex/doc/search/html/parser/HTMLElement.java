/*
 * Tag node of the parse tree built by HTMLParser: a tag name, string attributes and an ordered
 * child list of text and element nodes, with the parent kept by HTMLNode. Attributes set without a
 * value are stored under a shared marker, so attrIs can tell them apart from absent ones.
 */
package com.lanvebex.doc.search.html.parser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLElement extends HTMLNode {
	/**
	 * Created on the first added child, so a childless element keeps null here and the child
	 * getters return null rather than an empty result.
	 */
	private Vector _children;
	private String _tag;
	private Hashtable _attributes;
	
	public HTMLElement(HTMLElement father, String tag) {
		super(father);
		_tag = tag;
		_attributes = new Hashtable();
	}
	
	public void addNode(HTMLNode node) {
		if (node == null) return;
		if (_children == null) _children = new Vector(1);
		_children.addElement(node);
	}
	
	public void removeNode(HTMLNode node)	{
		if (_children == null) return;
		_children.removeElement(node);
	}
	
	public String getAttr(String attr, String defaultValue) {
		String val = (String) _attributes.get(attr);
		if (val == null) return defaultValue;
		return val;
	}

	public Enumeration getAttributeNames() {
		return _attributes.keys();
	}
	
	public void setAttr(String attr, int value) {
		_attributes.put(attr, String.valueOf(value));
	}
	
	/**
	 * Shared instance standing for a value-less attribute such as <input disabled>; attrIs
	 * compares against it by reference.
	 */
	private static String NULLATTR = "NULL";
	
	public void setAttr(String attr, String value) {
		if (value == null) value = NULLATTR;
		_attributes.put(attr, value);
	}
	
	public boolean attrIs(String attr, String value) {
		String val = (String) _attributes.get(attr);
		if (val == null) return false;	// no such attribute
		// Attribute present without a value: it matches only a null query.
		if (val == NULLATTR) return value == null;
		return val.equals(value);
	}

	
	public Enumeration getChildren() {
		if (_children == null) return null;
		return _children.elements();
	}
	
	public HTMLNode[] getChildrenArray() {
		if (_children == null) return null;
		HTMLNode[] ret = new HTMLNode[_children.size()];
		_children.copyInto(ret);
		return ret;
	}
	
	public HTMLNode getFirstChild() {
		if (_children == null) return null;
		try {	
			return (HTMLNode) _children.firstElement();
		} catch (Exception e) {
			return null;
		}
	}

	public String getTag() {
		return _tag;
	}
	
	public boolean tagIs(String tag) {
		if (_tag == null) return tag == null;
		return _tag.equals(tag);
	}
	
	public void addNodeAtBegin(HTMLElement n) {
		if (_children == null) _children = new Vector(1);
		_children.insertElementAt(n, 0);
	}
	
	public String toString() {
		return "<" + _tag + "> Element";
	}
}
