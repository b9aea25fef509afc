package com.lanvebex.doc.search.retrieveInformations.html;

import javax.swing.text.html.HTMLEditorKit;

/**
 *  We need to subclass HTMLEditorKit to get access to its protected Parser.
 * 
 */
public class ParserGetter
extends HTMLEditorKit
{
   /**
    * This widens the protected HTMLEditorKit.getParser() to public access.
    */
   public Parser getParser()
   {
       return super.getParser();
   }
} //ParserGetter
