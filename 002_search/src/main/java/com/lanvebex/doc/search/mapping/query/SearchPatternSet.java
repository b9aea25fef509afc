/*
 * Turns a list of "key:value" query tokens into search terms. Plain terms and quoted phrases are
 * kept here, and every other key is handed to the context table through storeArgVal. Each quoted
 * phrase is stored twice: once as its raw text, and once as a PatternSet of the words the NLS
 * handler splits it into. Those two lists therefore stay parallel. After parsing, the constructor
 * fixes the highlight string once, and the getters then expose the lists as parsed.
 */
package com.lanvebex.doc.search.mapping.query;

import com.lanvebex.doc.search.context.ContextHashtable;
import com.lanvebex.doc.search.nls.NlsHandler;

import java.util.LinkedList;

public class SearchPatternSet
{
   protected PatternSet            searchTerms ; 
   protected LinkedList<String>    quotedSearchQueries ;
   /**
    * Has one entry per "qst" token, at the same position as that phrase's raw text in
    * quotedSearchQueries.
    */
   protected LinkedList<PatternSet>quotedSearchTerms ;
   protected String                highlightTerms ;
   protected boolean               hasQuotedQueries ;
   protected NlsHandler            nlsHandler ;
   
   public SearchPatternSet(NlsHandler nlsHandler, TokenSet tokens, ContextHashtable contextHT)
   {
      this.nlsHandler          = nlsHandler ; 
      this.hasQuotedQueries    = false ;
      this.searchTerms         = new PatternSet () ;
      this.quotedSearchQueries = new LinkedList<String> () ;
      this.quotedSearchTerms   = new LinkedList<PatternSet> ();
      
      for (String token : tokens)
      {
         // Each token is "key:value": "st" is a plain term, "qst" a quoted phrase, any other key
         // goes to contextHT. A token without ':' throws here; the value is everything after the
         // first ':' and may be empty.
         String[] couple = token.split (":", 2) ;
         if (couple[0].equals ("st"))
            searchTerms.add (couple[1]) ;
         else if (couple[0].equals ("qst"))
         {
            hasQuotedQueries = true ;
            String quotedQuery = couple[1] ;
            quotedSearchQueries.add (quotedQuery) ;
            LinkedList<String> words = nlsHandler.stringSplitIntoWords (quotedQuery,"UTF-8") ;
            PatternSet quotedStringTerms = new PatternSet () ;
            for (String word: words)
            {
               quotedStringTerms.add (word) ;
            }
           quotedSearchTerms.add (quotedStringTerms) ;
         }
         else {
            contextHT.storeArgVal (couple[0], couple[1]) ;
         }

      }
      
      // Compute highlightTerms
      //
      if (nlsHandler.isSpecialLanguage() && hasQuotedQueries)
         highlightTerms = contextHT.get ("q") ;
      else
         highlightTerms = this.genHighlightTerms () ;
        

   }
   
   // Getters
   public PatternSet getSearchTerms () 
   {
      // Each getter returns the field itself, not a copy, so changes made by callers show here.
      return searchTerms ;
   }
   
   public LinkedList<String> getQuotedSearchQueries ()
   {
      return quotedSearchQueries ;
   }
   
   public LinkedList<PatternSet> getQuotedSearchTerms ()
   {
      return quotedSearchTerms ;
   }
   
   public String getHighlightTerms ()
   {
      return highlightTerms ;
   }
   
   public boolean hasQuotedQueries ()
   {
      return hasQuotedQueries ;
   }

   // Build the highlight string from the search terms and the quoted terms
   //
   protected String genHighlightTerms ()
   {
      // Example: terms a and b with one phrase of words c and d give a+b+"c d" once the last
      // separator is cut.
      StringBuffer highlightTerms = new StringBuffer () ; 
      
      for (String searchTerm: searchTerms)
         highlightTerms.append (searchTerm + "+") ;
      
      for (PatternSet quotedPatternSet : quotedSearchTerms)
      {         
         highlightTerms.append ("\"") ;
         for(String term : quotedPatternSet)
            highlightTerms.append (term + " ") ; 
         // Removes the space after the phrase's last word so the closing quote follows it
         // directly.
         highlightTerms.deleteCharAt (highlightTerms.length() -1) ;
         highlightTerms.append ("\"") ;
         highlightTerms.append (" ") ;
      }
      
      // Every item ends in a '+' or ' ' separator, which is cut below. A length under two means
      // the buffer is empty or holds only a lone separator (for example from one empty term), so
      // an empty string is returned.
      if (highlightTerms.length() < 2)
         return "" ;
      else {
         try
         {
            return highlightTerms.substring (0, highlightTerms.length() -1) ;
         }
         catch (StringIndexOutOfBoundsException e)
         {
            return "" ;
         }
         
      }
      
   }
   
   public String toString ()
   {
      StringBuffer searchTermsStr = new StringBuffer ("\n          Search Terms: " + searchTerms.toString () + " - Quoted Search Queries: " + quotedSearchQueries.toString() + " and Terms: ") ;
      
      for (PatternSet ps : quotedSearchTerms)
         searchTermsStr.append (ps.toString ()) ;
      return searchTermsStr.toString() ;
   }

}
