/*
 * Gathers the lowercased text of an HTML document as the Swing parser calls back, then checks at
 * the closing html tag whether the search term appears in it. Each text callback adds to
 * contentText, and qName keeps the last tag seen so that text read under title or under any tag
 * whose name starts with "h" gets a trailing space. The caller runs the parse first and then reads
 * isFound.
 */
package com.lanvebex.doc.search.html.parser;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLHandler extends HTMLEditorKit.ParserCallback {

  protected TraceHandler traceHandler;
  protected boolean found;
  protected String searchPattern;
  protected String contentText;
  protected Pattern compiledPattern;
  protected String qName;

  public HTMLHandler(TraceHandler traceHandler, String searchTerm) {
    this.traceHandler = traceHandler;
    // The term is quoted, so regex metacharacters in it match literally. The
    // collected text is lowercased and the pattern is case-sensitive, so uppercase letters in the
    // term never match.
    searchPattern = "[\\p{Punct}\\p{Blank}]" + Pattern.quote(searchTerm) + "[\\p{Punct}\\p{Blank}]";
    compiledPattern = Pattern.compile(searchPattern);
    contentText = "";
    found = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleStartTag(javax.swing.text.html.HTML.Tag,
   * javax.swing.text.MutableAttributeSet, int)
   */
  @Override
  public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int arg2) {
    traceHandler.trace(3, "HTMLHandler, handleStartTag : " + tag);
    // qName decides in handleText whether a space is added after the next text chunk.
    qName = tag.toString();
    this.flush();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleText(char[], int)
   */
  @Override
  public void handleText(char[] data, int pos) {
    String textValue = new String(data);
    traceHandler.trace(3, "HTMLHandler, handleText : " + contentText);
    // Text chunks containing the literal "/head>" are left out of contentText.
    if (!textValue.contains("/head>")) {
      // The added space keeps a heading's last word apart from the following text, so the pattern
      // can find a boundary there.
      if (qName.equals("title") || qName.startsWith("h")) {
        contentText += textValue.toLowerCase() + " ";
      } else {
        contentText += textValue.toLowerCase();
      }
    }
    this.flush();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleComment(char[], int)
   */
  @Override
  public void handleComment(char[] data, int arg1) {
    String textValue = new String(data);
    traceHandler.trace(3, "HTMLHandler, handleComment : " + textValue);
    this.flush();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleSimpleTag(javax.swing.text.html.HTML.Tag,
   * javax.swing.text.MutableAttributeSet, int)
   */
  @Override
  public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int arg2) {
    traceHandler.trace(3, "HTMLHandler, handleSimpleTag : " + tag);
    qName = tag.toString();
    this.flush();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleEndTag(javax.swing.text.html.HTML.Tag, int)
   */
  @Override
  public void handleEndTag(HTML.Tag tag, int pos) {
    traceHandler.trace(3, "HTMLHandler, handleEndTag : " + tag);
    qName = tag.toString();
    // The match is tested only when the html end tag arrives, after all text has been gathered.
    if (qName.contains("html")) {
      // An empty contentText never matches, and found is only ever set to true, never back to
      // false.
      if (!contentText.equals("") && compiledPattern.matcher(contentText).find()) {
        found = true;
      }
      this.flush();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleError(java.lang.String, int)
   */
  @Override
  public void handleError(String errorMsg, int pos) {
    traceHandler.trace(3, "HTMLHandler, handleError : " + errorMsg);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#flush()
   */
  @Override
  public void flush() {
    try {
      // A BadLocationException from the parent flush is traced at level 1 and not passed on.
      super.flush();
    } catch (BadLocationException e) {
      traceHandler.trace(1, "HTMLHandler, flush : BadLocationException");
    }
  }

  /**
   * True only if a closing html tag was reached and the pattern matched by then.
   */
  public boolean isFound() {
    return found;
  }
}
