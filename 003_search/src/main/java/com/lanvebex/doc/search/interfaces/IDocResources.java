/*
 * Declares one way to open a documentation resource, given its relative path, as an input stream.
 */
package com.lanvebex.doc.search.interfaces;

import java.io.IOException;
import java.io.InputStream;

public interface IDocResources {
  
  /*
  * Opens a documentation resource
  */
  public InputStream openDocFile(String relDocPath) throws IOException;
  
}
