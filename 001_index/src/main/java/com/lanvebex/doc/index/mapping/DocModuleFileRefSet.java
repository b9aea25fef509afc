package com.lanvebex.doc.index.mapping;

import java.util.LinkedList;

/**
 * <p>The DocModuleFileRefSet class</p>
 */
public class DocModuleFileRefSet extends LinkedList<DocModuleFileRef> {
}
