package com.lanvebex.doc.search.mapping.doc;

/**
 * Mutable String holder, filled in by the callee; reads "" until set.
 */
public class StringPointer {
    protected String str = "";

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
