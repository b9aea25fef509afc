/*
 * Indexes words by id; add rejects null and replaces a word with the same id.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Hashtable;

public class WordHashtable extends Hashtable<String, Word> {

	public boolean add(Word word) {
		if (word == null) {
			return false;
		}
		put(word.getId(), word);
		return true;
	}
	
	
}
