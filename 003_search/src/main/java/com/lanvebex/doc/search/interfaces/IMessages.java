package com.lanvebex.doc.search.interfaces;

/**
* This interface isolates the access to the messages
*/
public interface IMessages {
  /**
  * Return the message for a key
  */
  public String getMessage(String key);

}
