/*
 * A sorted set of module names with an extra all-allowed flag that toString also shows.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.TreeSet;

public class AllowedModules extends TreeSet<String> {

	public boolean getAllAllowed() {
		return allAllowed;
	}

	public void setAllAllowed(boolean allAllowed) {
		this.allAllowed = allAllowed;
	}

	protected boolean allAllowed = false;

	public AllowedModules() {
		super();
	}
	
	/**
	 * Scans linearly because the match ignores case; the allAllowed flag is not consulted here.
	 */
	public boolean isAllowedModule (String module) {
		for (String mod : this) {
			if (mod.equalsIgnoreCase(module)) {
				return true;	
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "[" + this.allAllowed + " " + super.toString() + "]";
	}
}
