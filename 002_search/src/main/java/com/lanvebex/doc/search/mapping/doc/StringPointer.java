package com.lanvebex.doc.search.mapping.doc;

// Mutable string holder, filled by the callee

public class StringPointer {

	protected String str = "";

	public StringPointer() {
		super();
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	@Override
	public String toString() {
		return str;
	}
}
