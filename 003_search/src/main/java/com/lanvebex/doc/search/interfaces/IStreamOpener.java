package com.lanvebex.doc.search.interfaces;

import java.io.IOException;
import java.io.InputStream;

/**
* Interface for system independent access to data resources
*/
public interface IStreamOpener {
  
  /**
   * Every call opens a new stream, which the caller must close.
   */
  public InputStream openStream() throws IOException;
  
  public String getFileName();
}
