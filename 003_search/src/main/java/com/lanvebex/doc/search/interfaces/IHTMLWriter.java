/*
 * Declares an HTML writer that outputs text, with or without a line ending, and can raise or lower
 * its indentation.
 */
package com.lanvebex.doc.search.interfaces;

import java.io.IOException;

/**
* An interface defining a HTML Writer
*/
public interface IHTMLWriter {
 
  public void addIndent();
  
  public void removeIndent();
  
  public void write(String toWrite) throws IOException;
  
  public void writeln(String toWrite) throws IOException;
 
}
