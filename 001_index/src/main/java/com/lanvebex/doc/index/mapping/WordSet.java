/*
 * Collects the words of a document as a set sorted by id, with one rate per word. add(String,
 * Double) normalizes each token by lowercasing it, trimming edge punctuation and escaping XML
 * characters, and rejects tokens without a letter. It then either inserts a new Word or adds the
 * rate to the existing entry with that id.
 */
package com.lanvebex.doc.index.mapping;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * <p>
 * The sorted set of Word objects, ordered by the word itself.
 * Each word carries its rate.
 * </p>
 */
public class WordSet extends TreeSet<Word> {

    private static final long serialVersionUID = -3111616279730375135L;

    public WordSet() {
    	// The comparator looks only at ids, so the TreeSet treats two Words with the same id but
    	// different rates as one element.
    	super(new WordComparator());
    }

    /**
     * Scans linearly for an exact id match and adds the rate to that Word; this keeps the set
     * order valid, because ordering uses only the id.
     */
    protected boolean containsOrUpdate(String word, Double rate) {
    	if (word == null) {
    		return false;
    	}
    	Iterator<Word> it = this.iterator();
    	while (it.hasNext()) {
			Word wd = it.next();
			if (wd.getId().equals(word)) {
				wd.setRate(rate);
				return true;
			}
		}
    	return false;
    }

    /**
     * Accepts a token only if it is non-empty, is not a lone arithmetic operator and contains at
     * least one letter; for example, "42" fails and "x2" passes.
     */
    protected boolean validateWD(String str) { 
        boolean res = false;
        if ((null == str) || ("".equals(str))) {
            return res;
        }
        if ("=".equals(str) || "+".equals(str) || "-".equals(str) || "*".equals(str)
                || "/".equals(str)) {
        	return false;
        } 
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetter(c))
                res = true;
        }
        return res;
    }

    protected String normalizeWD(String str) {
    	String strRes = str.toLowerCase();
        // Trailing punctuation is stripped repeatedly before leading punctuation; for example,
        // "(Hello)!" becomes "(hello" and then "hello".
        while (strRes.endsWith(".") || 
                strRes.endsWith(";") || 
                strRes.endsWith(",") || 
                strRes.endsWith(":") || 
                strRes.endsWith("?") || 
                strRes.endsWith("!") || 
                strRes.endsWith("*") || 
                strRes.endsWith("=") || 
                strRes.endsWith("(") || 
                strRes.endsWith(")") || 
                strRes.endsWith("[") || 
                strRes.endsWith("]") || 
                strRes.endsWith("{") || 
                strRes.endsWith("}")) {
            try {
                strRes = strRes.substring(0, strRes.length() - 1);
            } catch (java.lang.StringIndexOutOfBoundsException siex) {
                return null;
            }
        }
        while (strRes.startsWith(".") || 
                strRes.startsWith(";") || 
                strRes.startsWith(",") || 
                strRes.startsWith(":") || 
                strRes.startsWith("?") || 
                strRes.startsWith("!") || 
                strRes.startsWith("*") || 
                strRes.startsWith("=") || 
                strRes.startsWith("(") || 
                strRes.startsWith(")") || 
                strRes.startsWith("[") || 
                strRes.startsWith("]") || 
                strRes.startsWith("{") || 
                strRes.startsWith("}")) {
            try {
                strRes = strRes.substring(1, strRes.length());
            } catch (java.lang.StringIndexOutOfBoundsException siex) {
                return null;
            }
        }
        
        // The token is validated before escaping, because the entities would add letters; a lone
        // "&" fails here but would pass as "&amp;".
        boolean valid = validateWD(strRes);
        //Escape & first so the entities added below are not escaped again
        strRes = strRes.replaceAll("\\&", "&amp;");
        //We need to replace the array of chars ', ", < and > to reserved XML chars
        strRes = strRes.replaceAll("\\'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");

        if (!"".equals(strRes) && valid) {
            return strRes;
        }
        return null;
    }
    
    public boolean add(String word, Double rate) {
    	// Non-positive rates are rejected before any normalizing work.
    	if (rate <= 0) {
    		return false;
    	}
    	
        String wd = normalizeWD(word);

        if (wd != null && !"".equals(wd)) {
            // Returns false when an existing word only had its rate increased, so true means a new
            // entry; adding "Data," with 1.0 and then "data" with 0.5 leaves one "data" at 1.5.
            if (containsOrUpdate(wd, rate) == false) {
                super.add(new Word(wd, rate));
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up an exact id, so the caller must pass the normalized form (lowercased, escaped);
     * returns null when absent.
     */
    public Word get(String id) {
    	Iterator<Word> it = this.iterator();
    	while (it.hasNext()) {
			Word word = it.next();
			if (word.getId().equals(id)) {
				return word;
			}
		}
    	return null;
    }
}
