/*
 * Ordered list of doc modules, keeping insertion order and duplicates.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.LinkedList;

public class DocModuleSet extends LinkedList<DocModule> {
}
