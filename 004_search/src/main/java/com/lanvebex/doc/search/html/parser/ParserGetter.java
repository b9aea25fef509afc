/*
 * Subclasses HTMLEditorKit just to give callers its protected getParser method.
 */
package com.lanvebex.doc.search.html.parser;

import javax.swing.text.html.HTMLEditorKit;

public class ParserGetter extends HTMLEditorKit {
  private static final long serialVersionUID = -8274957305552541081L;

  public ParserGetter() {
  }

  @Override
  public Parser getParser() {
    return super.getParser();
  }
}
