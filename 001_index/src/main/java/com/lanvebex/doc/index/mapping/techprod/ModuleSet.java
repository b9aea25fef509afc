package com.lanvebex.doc.index.mapping.techprod;

import java.util.LinkedList;

/**
 * List of modules (guides)
 */
public class ModuleSet extends LinkedList<Module> {	
}
