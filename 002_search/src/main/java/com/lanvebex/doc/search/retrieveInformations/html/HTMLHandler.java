package com.lanvebex.doc.search.retrieveInformations.html;

import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.retrieveInformations.RetrieveInfoConstants;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.Enumeration;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Class to handle HTML document parsing.
 * 
 *
 */
public class HTMLHandler
extends HTMLEditorKit.ParserCallback
{
   
   /**
    * Callback state for one parse. The "in" flags mark the region whose text is being collected,
    * the "Set" flags mark a region already closed, and the counters track nesting so that only the
    * matching end tag closes a region. Use a new instance per document, because no method resets
    * these fields.
    */
   protected boolean            inAbstract;
   protected boolean            inShortDescSpan;
   protected boolean            inShortdescP;
   protected boolean            abstractSet;
   protected boolean            shortdescSet;
   protected int                mode;
   protected StringPointer      result;
   protected int                countPStart;
   protected int                countPEnd;
   protected int                countSpanStart;
   protected int                countSpanEnd;
   /**
    * When true, only table start and end tags are examined; p, span, td and meta tags are ignored.
    */
   protected boolean            caaSpecialParameters;
   protected TraceHandler       traceHandler;
   
   
    
   /**
   * Constructor for HTMLHandler.
   * @param traceHandler TraceHandler: the trace management
   * @param mode int: the current mode of processing
   * @param result StringPointer: receives the extracted text
   * @param caaSpecialParameters boolean: true to use the table based abstract parsing
   */
   public HTMLHandler(
      TraceHandler traceHandler,
      int          mode,
      StringPointer result,
      boolean      caaSpecialParameters)
   {
      this.traceHandler = traceHandler;
      this.mode         = mode;
      this.result       = result;
      this.caaSpecialParameters = caaSpecialParameters;
      countPStart       = 0;
      countPEnd         = 0;
      inAbstract        = false;
      inShortDescSpan   = false;
      countSpanStart    = 0;
      countSpanEnd      = 0;
      inShortdescP      = false;
      abstractSet       = false;
      shortdescSet      = false;
   } //HTMLHandler

  
   /**
   * Manage html start tags (<p>, <span> or <table>)
   * @see  javax.swing.text.html.HTMLEditorKit.ParserCallback.handleStartTag
   * @param t The type of tag (HTML.Tag)
   * @param a The set of attributes for the tag
   * @param pos The position of the tag in the input stream
   */
   public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleStartTag : " + t);
      // HTML.Tag.toString() gives the tag name, which is compared ignoring case.
      String tagName = t.toString();
      if (!tagName.equalsIgnoreCase("html"))
      {
         if (tagName.equalsIgnoreCase("p") && !caaSpecialParameters)
         {
            // This is counted before the class test, so paragraphs nested inside an abstract or
            // shortdesc region also count toward matching its end tag.
            countPStart++;
            if (a != null)
            {
               String att_class = null;
               // Attribute keys from the Swing parser are the shared HTML.Attribute constants,
               // hence the identity test below; only the class value is kept.
               Enumeration<?> e = a.getAttributeNames();
	            while (e.hasMoreElements())
	            {
                  Object name = e.nextElement();
		            String value = (String)a.getAttribute(name);
		            if (name == HTML.Attribute.CLASS) att_class = value;
               }
               // This is a substring match, so a class such as "abstract topic" qualifies. Once an
               // abstract has been set, later ones are ignored.
               if (att_class!=null && att_class.contains("abstract") && !abstractSet)
               {
                  traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                     "retrieveInformations/html/HTMLHandler, handleStartTag : inAbstract");
                  inAbstract = true;
                  // Nesting counts restart here so that earlier paragraphs don't affect where this
                  // region ends.
                  countPStart = 1;
                  countPEnd = 0;
               }
               else if (att_class!=null && att_class.contains("shortdesc") && !shortdescSet)
               {
                  traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                     "retrieveInformations/html/HTMLHandler, handleStartTag : inShortdescP");
                  inShortdescP = true;
                  countPStart = 1;
                  countPEnd = 0;
               }
            }
         } //if p
         else if (tagName.equalsIgnoreCase("span") && !shortdescSet && !caaSpecialParameters)
         {
            countSpanStart++;
            if (a != null)
            {
               String att_class = null;
               Enumeration<?> e = a.getAttributeNames();
	            while (e.hasMoreElements())
	            {
                  Object name = e.nextElement();
		            String value = (String)a.getAttribute(name);
		            if (name == HTML.Attribute.CLASS) att_class = value;
               }
               if (att_class!=null && att_class.contains("shortdesc"))
               {
                  traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                     "retrieveInformations/html/HTMLHandler, handleStartTag : inShortdescSpan");
                  inShortDescSpan = true;
                  // The shortdesc span counts as one open span. A nested span raises the start
                  // count to 2, and the region closes at the second span end tag.
                  countSpanStart = 1;
               }
            }
         } //if span
         else if (caaSpecialParameters && tagName.equalsIgnoreCase("table") && a!=null)
         {
            //Table based parsing: the abstract is marked by the table class
            String att_class = null;
            Enumeration<?> e = a.getAttributeNames();
            
            while (e.hasMoreElements())
            {
               Object name = e.nextElement();
               String value = (String)a.getAttribute(name);
               if (name == HTML.Attribute.CLASS) att_class = value;
            }
            if (att_class!=null && att_class.contains("abstract"))
            {
               // In table mode the abstract lasts until a table end tag, and abstractSet is never
               // set.
               inAbstract = true;
            }
         }
      } //if not html
      flush(); 
   } //handleStartTag

  
   /**
   * Manage html data (text inside p or span)
   * @see  javax.swing.text.html.HTMLEditorKit.ParserCallback.handleText
   * @param data The text content, without the HTML tags
   * @param pos The position of the text in the input stream
   */
   public void handleText(char[] data, int pos)
   {
      // Each chunk is appended after one space, so the result starts with a space. For example,
      // chunks "Foo" and "bar" added to an empty result give " Foo bar".
      String contentText = new String(data);
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleText : " + contentText);
      // The mode selects what is collected: 201 shortdesc text, 200 abstract text, and 202 text
      // read while no abstract or shortdesc paragraph is open, after one has been set. Other modes
      // collect nothing.
      if (this.mode==RetrieveInfoConstants.DOC_SHORTDESC)
      {
         if (inShortdescP)
         {
            result.setStr(result.getStr() + " " + contentText);
            traceHandler.trace(TraceHandler.TRACE_DEBUG,
                               "retrieveInformations/html/HTMLHandler, handleText inShortdescP add : " + contentText);
         }
         else if (inShortDescSpan)
         {
            result.setStr(result.getStr() + " " + contentText);
            traceHandler.trace(TraceHandler.TRACE_DEBUG,
                               "retrieveInformations/html/HTMLHandler, handleText inShortdescSpan add : " + contentText);
         }
      }
      else if (this.mode==RetrieveInfoConstants.DOC_ABSTRACT)
      {
         if (inAbstract)
         {
            if (inShortDescSpan)
            {
               result.setStr(result.getStr() + " " + contentText);
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                  "retrieveInformations/html/HTMLHandler, handleText inShortDescSpan add : " + contentText);
            }
            else
            {
               result.setStr(result.getStr() + " " + contentText);
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                  "retrieveInformations/html/HTMLHandler, handleText inAbstract add : " + contentText);
            }
         }
      }
      else if (this.mode==RetrieveInfoConstants.DOC_CONTENT)
      {
         // abstractSet and shortdescSet are only set on the paragraph path, so this mode collects
         // nothing when table-based parsing is on.
         if (!inAbstract && !inShortdescP && (abstractSet || shortdescSet))
         {
            result.setStr(result.getStr() + " " + contentText);
            traceHandler.trace(TraceHandler.TRACE_DEBUG,
                               "retrieveInformations/html/HTMLHandler, handleText !inAbstract && !inShortdescP add : " + contentText);
         }
      }
      flush(); 
   } //handleText

   
   /**
   * Manage html comments : just display them
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback.handleComment
   * @param data The comment
   * @param pos The position of the comment in the input stream
   */
   public void handleComment(char[] data, int pos)
   {
      String commentText = new String(data);
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleComment : " + commentText);
      flush(); 
   } //handleComment

   
   /**
   * Manage html meta tag : get the description meta tag
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback.handleSimpleTag
   * @param t The type of tag (HTML.Tag)
   * @param a The set of attributes for the tag
   * @param pos The position of the tag in the input stream
   */
   public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleSimpleTag : " + t);
      String tagName = t.toString();
      // Only the description meta content is looked at, and it is only traced.
      if (tagName.equalsIgnoreCase("meta") && !caaSpecialParameters)
      {
         traceHandler.trace(TraceHandler.TRACE_DEBUG,
                            "retrieveInformations/html/HTMLHandler, handleSimpleTag : meta");
         if (a != null)
         {
            String att_name = null;
            String content = null;
            Enumeration<?> e = a.getAttributeNames();
            while (e.hasMoreElements())
            {
               Object name = e.nextElement();
               String value = (String)a.getAttribute(name);
               if (name == HTML.Attribute.NAME) att_name = value;
               if (att_name!=null && att_name.equalsIgnoreCase("description"))
                  if (name == HTML.Attribute.CONTENT) content = value;
            }
            if (content!=null)
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                  "retrieveInformations/html/HTMLHandler, handleSimpleTag : description : " + content);
         }
      }
      flush(); 
   } //handleSimpleTag

   
   /**
   * Manage html end tags (</p>, </span>, </td> or </table>)
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback.handleEndTag
   * @param t The type of tag (HTML.Tag)
   * @param pos The position of the tag in the input stream
   */
   public void handleEndTag(HTML.Tag t, int pos)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleEndTag : " + t + " ,pos :" + pos);
      String tagName = t.toString();
      if (!tagName.equalsIgnoreCase("html"))
      {
         if (tagName.equalsIgnoreCase("p") && !caaSpecialParameters)
         {
            countPEnd++;
            // An abstract ends only when the paragraph end and start counts match. It then stays
            // set for the rest of the document.
            if (countPStart==countPEnd && inAbstract)
            {
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                  "retrieveInformations/html/HTMLHandler, handleEndTag : end of abstract");
               inAbstract = false;
               abstractSet = true;
            }
            else if (countPStart==countPEnd && inShortdescP)
            {
               inShortdescP = false;
               shortdescSet = true;
            }
         } //if p
         else if (tagName.equalsIgnoreCase("span") && inShortDescSpan && !caaSpecialParameters)
         {
            // Span end tags are counted only while inside the shortdesc span.
            countSpanEnd++;
            if (countSpanStart==countSpanEnd && inShortDescSpan)
            {
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                                  "retrieveInformations/html/HTMLHandler, handleEndTag : end of shortdesc");
               inShortDescSpan = false;
               // This also stops all further span handling in handleStartTag.
               shortdescSet = true;
            }
         } //if span
         else if (tagName.equalsIgnoreCase("td") && !caaSpecialParameters)
         {
            //Avoid that tag not yet closed after the end of <td> are misinterpreted
            if (inAbstract)
            {
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                           "retrieveInformations/html/HTMLHandler, handleEndTag : forced end of abstract");
               // A cell end closes any open abstract or shortdesc paragraph whatever the counters
               // say, and marks it as set.
               inAbstract = false;
               abstractSet = true;
            }
            if (inShortdescP)
            {
               traceHandler.trace(TraceHandler.TRACE_DEBUG,
                           "retrieveInformations/html/HTMLHandler, handleEndTag : forced end of shortdesc");
               inShortdescP = false;
               shortdescSet = true;
            }
         }
         else if (tagName.equalsIgnoreCase("table") && caaSpecialParameters)
         {
            //Table based parsing: the abstract ends with its table
            if (inAbstract)
            {
               inAbstract = false;
            }
         }
      } //if not html
      flush();
   } //handleEndTag

   
   /**
   * Manage html error : just display it
   * @see javax.swing.text.html.HTMLEditorKit.ParserCallback.handleError
   * @param errorMsg The error
   * @param pos The position of the error in the input stream
   */
   public void handleError(String errorMsg, int pos)
   {
      // Parser errors are only traced; parsing continues.
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                         "retrieveInformations/html/HTMLHandler, handleError : " + errorMsg);
   } //handleError

   
   /**
   * Flush html content
   * @see  javax.swing.text.html.HTMLEditorKit.ParserCallback.flush
   */
   public void flush()
   {
       // A BadLocationException is traced as an error and not rethrown, so every callback that
       // calls this returns normally.
       try
       {
          super.flush();
       }
       catch (BadLocationException e)
       {
          traceHandler.trace(TraceHandler.TRACE_ERROR,
                       "retrieveInformations/html/HTMLHandler, flush : BadLocationException");
       }
   } //flush
   
} //HTMLHandler
