/*
 * Stores module names in a sorted set, with a separate all-allowed flag that isAllowedModules
 * never reads; lookups ignore case.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Iterator;
import java.util.TreeSet;

public class AllowedModules extends TreeSet<String> {
    private static final long serialVersionUID = -49806690441484924L;
    
    public boolean getAllAllowed() {
		return allAllowed;
	}
	public void setAllAllowed(boolean allAllowed) {
		this.allAllowed = allAllowed;
	}
	protected boolean allAllowed=false;
	/**
	 * Scans every entry instead of calling contains because the set sorts case-sensitively, so a
	 * stored "Abc" still matches "ABC".
	 */
	public boolean isAllowedModules(String module){		
		Iterator<String> iterator = iterator();
		while (iterator.hasNext()) {
			String tmp = iterator.next();
			if (tmp.equalsIgnoreCase(module)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public String toString() {
		return "["+allAllowed+" "+super.toString()+"]";
	}


}
