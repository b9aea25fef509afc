/*
 * Indexes modules by id; add rejects null and replaces any module with the same id.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Hashtable;

public class ModuleHashtable extends Hashtable<String, Module> {

	public boolean add(Module module) {
		if (module == null) {
			return false;
		}
		put(module.getId(), module);
		return true;
	}
	
	
}
