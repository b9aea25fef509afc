package com.lanvebex.doc.search.core;

import com.lanvebex.doc.search.mapping.query.PatternSet;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.xml.stax.DocSkipState;

import java.util.regex.Pattern;

/**
 * Text matching helpers. Modes are the int codes below, and compareSearchPattern returns false for
 * an unknown code.
 */
public class SearchUtils 
{
  public static final int CASE_INSENSITIVE = 0;
  public static final int CASE_SENSITIVE = 1;
  public static final int CASE_AUTO = 2;
  public static final int START_WITH = 3;
  public static final int END_WITH = 4;
  public static final int CONTAINS = 5;
  public static final int CONTAINS_INSENSITIVE = 6;
  public static final int CONTAINS_WORD = 7;
  public static final int CONTAINS_WORD_INSENSITIVE = 8;
  public static final int START_WITH_INSENSITIVE = 9;
  public static final int SEARCH_PATTERN = 10;
  public static final int START_WITH_SPECIAL = 11;
  public static final double FULL_MATCH = 1.0;
  public static final double CONTAINS_MATCH = 0.1;
  public static final double NO_MATCH = 0.0;
  // pattern of the first quoted phrase of a glossary search; the SEARCH_PATTERN mode builds its own
  public static Pattern p; 

  //---------------------------------------------------------------------------
  static public boolean compareSearchPattern(int aSearchMode,
      String aValue,
      String aPattern,
      NlsHandler aHandler)
  {
    // Every mode dereferences both aValue and aPattern, so neither may be null.
    switch (aSearchMode)
    {
      case CASE_INSENSITIVE :
      {
        return aValue.equalsIgnoreCase(aPattern);
      }
      case CASE_SENSITIVE :
      {
        return aValue.equals(aPattern);
      }
      // case insensitive only if the pattern is all lower case
      case CASE_AUTO :
      {
        // For example, pattern "abc" matches "ABC", but pattern "Abc" matches only "Abc".
        if (aPattern.equals(aPattern.toLowerCase()))
           return aValue.equalsIgnoreCase(aPattern);
        else
           return aValue.equals(aPattern);
      }
      case START_WITH :
      {
        return aValue.startsWith(aPattern);
      }
      case START_WITH_INSENSITIVE :
      {
        return aValue.toLowerCase().startsWith(aPattern.toLowerCase());
      }
      case END_WITH :
      {
        return aValue.endsWith(aPattern);
      }
      case CONTAINS :
      {
        return aValue.contains(aPattern);
      }
      case CONTAINS_INSENSITIVE :
      {
        // The exact test is a shortcut. The lower-case test uses the default locale.
        return ( aValue.contains(aPattern) ||
                 aValue.toLowerCase().contains(aPattern.toLowerCase()) );
      }
      case CONTAINS_WORD :
      {
        // Words come from the NLS splitter, so a pattern containing a space never equals a single
        // word.
        String[] _words = aHandler.stringSplitIntoWords(aValue,"UTF-8").toArray(new String[0]);

        for (String _word:_words)
        {
          if (_word.equals(aPattern))
          {
            return true;
          }
        }

        return false;
      }
      case CONTAINS_WORD_INSENSITIVE :
      {
        // just like CONTAINS_WORD, but case insensitive
        String[] _words = aHandler.stringSplitIntoWords(aValue,"UTF-8").toArray(new String[0]);

        for (String _word:_words)
        {
          if (_word.toLowerCase().equals(aPattern.toLowerCase()))
          {
            return true;
          }
        }

        return false;
      }
      case START_WITH_SPECIAL:
      {
        // An empty aValue throws here. A value starting with a non-ASCII or non-alphanumeric
        // character matches any pattern.
        int codePoint1 = aValue.codePointAt(0);
        // TODO: voir pour utiliser le CharIsAlphaNum plutot que de coder en dur
        // ASCII letter or digit first: plain start-with comparison
        if((codePoint1 >= 48 && codePoint1 <= 57) ||
                (codePoint1 >= 97 && codePoint1 <= 122) ||
                (codePoint1 >= 65 && codePoint1 <= 90))     
        {
          return aValue.startsWith(aPattern);
        }
        else {
          return true;
        }
      }

      // pattern matching
      case SEARCH_PATTERN:
      {
    	// aPattern must stand in aValue with a punctuation or blank character on each side.
    	if (Pattern.compile("[\\p{Punct}\\p{Blank}]" + Pattern.quote(aPattern) + "[\\p{Punct}\\p{Blank}]").matcher(aValue).find()) {
    	    return true;
    	}
        return false;
      }
      default : return false;
    }
  }

  /**
   *
   * @param aSearchMode  Search mode (CASE_AUTO, CASE_INSENSITIVE, etc.)
   * @param aValue  text to compare
   * @param searchTerms SearchPatternSet-containing all the search terms
   * @param parsedXTDFragment doc source at the start of the scan tag
   * @param aHandler NLSHandler
   * @param termsFound match level of each search term, raised when a term is found
   * @return match rating
   */
  static public double compareSearchPatternSet(int aSearchMode,
      String aValue,
      SearchPatternSet searchTerms,
      DocSkipState parsedXTDFragment,
      NlsHandler aHandler,
      double[] termsFound)
  {
    double singleFound = 0.0;
    double uniqueSingleFound = 0.0;
    int allSingle = 0;
    // termsFound must have at least one slot per search term.
    int sized = searchTerms.getSearchTerms().size();
 
    if (searchTerms.hasQuotedQueries() == false)
    {
      int counter = 0;
      // The loop stops at the first matching term, so allSingle is 0 or 1. With 4 terms and a full
      // match, singleFound = 1/4 * 1.0 = 0.25; with a contains match it is 1/4 * 0.1 = 0.025.
      for(String pattern:searchTerms.getSearchTerms())
      {
        if (compareSearchPattern(aSearchMode, aValue, pattern, aHandler) == true)
        {
          uniqueSingleFound += FULL_MATCH;
          // setValueInList never lowers an entry, so a full match (1.0) is not replaced by a later
          // contains match (0.5).
          setValueInList(termsFound, FULL_MATCH, counter);
          allSingle++;
          break;
        }
        else if (compareSearchPattern(CONTAINS_INSENSITIVE, aValue, pattern, aHandler) == true)
        {
          uniqueSingleFound += CONTAINS_MATCH;
          setValueInList(termsFound, FULL_MATCH/2, counter);
          allSingle++;
          break;
        }
        counter++;
      }

      if ( sized != 0 )
         singleFound = ((double)allSingle / (double)sized) * uniqueSingleFound;
    }

    double quotedFound = 0.0;
    boolean allFound = false;
    double quotesFound = 0.0;
    if (searchTerms.hasQuotedQueries() == true)
    {
      int qsize = searchTerms.getQuotedSearchQueries().size();
      // Each phrase counts at most one hit, because of the break, and adds 1/size. With phrases of
      // 2 and 3 words each hit once, quotesFound = 0.5 + 0.333 = 0.833 and quotedFound = 2, giving
      // 1.667.
      for(PatternSet quotedQuery : searchTerms.getQuotedSearchTerms())
      {
        int quotedPhraseSize = quotedQuery.size();
        int allQuoted = 0;
        for(String pattern:quotedQuery)
        {
          if (compareSearchPattern(aSearchMode, aValue, pattern, aHandler) == true)
          {
            allQuoted++;
            quotedFound += FULL_MATCH;
            break;
          }
        }

        if ( quotedPhraseSize != 0 )
          quotesFound += (double)allQuoted / (double)quotedPhraseSize;
      }

      // allFound indicates that each quoted query was found
      if (qsize == quotesFound)
        allFound = true;
      // allFound is decided before this multiplication. It holds only when the per-phrase ratios
      // add up exactly to qsize.
      quotesFound *= quotedFound;
    }

    // Without quoted queries allFound stays false, so the skip flag is never set.
    if ((allSingle == sized) && allFound) {
      parsedXTDFragment.setSkipWord(true);
    }

    return singleFound+quotesFound;
  }

  /**
   * Compare the search term set containing the search words that derived from search query user input, with the 
   * search text given which is supposed to be a glossary term, then return a number that represents its degree of relevancy.
   * When quoted queries exist, only they are rated.
   * @param aSearchMode search mode (CASE_AUTO, CASE_INSENSITIVE, etc.)
   * @param aInput : a glossary term
   * @param searchTerms : SearchPatternSet-object containing all the user input search terms
   * @param aHandler  NLSHandler
   * @return degree of relevancy
   */
  static public double compareGlossarySearchPatternSet(int aSearchMode,
						       String aInput,
						       SearchPatternSet searchTerms,
						       NlsHandler aHandler)
  {
	  double uniqueSingleFound = 0.0;
	  double singleFound = 0.0;
	  double quotesFound = 0.0;
	  double quotesFound1= 0.0;
	  int allSingle = 0;
	  int singleTermsLenth = searchTerms.getSearchTerms().size();
    
	  // The whole highlight text, with punctuation replaced by spaces, is tried first. If it
	  // matches, singleFound = 1/n; for example, 0.5 with 2 terms.
	  if (compareSearchPattern(aSearchMode, aInput, searchTerms.getHighlightTerms().replaceAll("\\p{Punct}"," "), aHandler) == true){
		  uniqueSingleFound += FULL_MATCH ;
		  allSingle++;
	  }else{
		  for(String pattern:searchTerms.getSearchTerms())//check whether the input and search term set contains a match
		  {
			  if (compareSearchPattern(aSearchMode, aInput, pattern, aHandler) == true)
			  {
				  // Every term is tested here, with no break. A full match adds 1/n and a word
				  // match adds 0.1. With 2 terms, two full matches give (2/2)*(0.5+0.5) = 1.0, and
				  // one full plus one word match give 0.6.
				  uniqueSingleFound +=  FULL_MATCH/searchTerms.getSearchTerms().size();
				  allSingle++;
			  }
			  else if (compareSearchPattern(CONTAINS_WORD_INSENSITIVE, aInput, pattern, aHandler) == true)
			  {
				  uniqueSingleFound += CONTAINS_MATCH  ;
				  allSingle++;
			  }
		  }
	  }

	  if ( singleTermsLenth != 0 )
		  singleFound = ((double)allSingle / (double)singleTermsLenth) * uniqueSingleFound;

	  // When quoted queries exist, the single-term score is discarded.
	  if (searchTerms.hasQuotedQueries() == true)
	  {
		  double quotedFound = 0.0;
		  int allQuoted = 0;
		  int quotedPhraseSize = 0;
		  quotedPhraseSize = searchTerms.getQuotedSearchQueries().size();

		  for(String quotedQuery : searchTerms.getQuotedSearchQueries())
		  {
			  if (compareSearchPattern(aSearchMode, aInput, quotedQuery, aHandler) == true)
			  {
				  allQuoted++;
				  quotedFound +=  FULL_MATCH ;
				  break;
			  }
			  // if the value isn't found, search using a single space before and after
			  else if (compareSearchPattern(SEARCH_PATTERN, " "+aInput+" ", quotedQuery, aHandler) )
			  {
				  allQuoted++;
				  quotedFound +=  CONTAINS_MATCH;
				  break;
			  }
		  }

		  if ( quotedPhraseSize != 0 )
			  quotesFound += (double)allQuoted / (double)quotedPhraseSize;
		  // With 3 quoted queries and an exact hit, the result is (1/3)*1.0 = 0.333. A pattern hit
		  // gives (1/3)*0.1 = 0.033.
		  return quotesFound * quotedFound;
	  }

	  return singleFound+quotesFound+quotesFound1;

  }

  static public double compareGlossaryDefine(int aSearchMode,
					     String aInput,
					     String theDefine,
					     NlsHandler aHandler)
  {
	  // With the constants' values, a mode match scores 50.0 and a word match scores 10.0.
	  if (compareSearchPattern(aSearchMode, aInput, theDefine, aHandler) == true)//match in the given mode
	  {
		  return RelevancyConstants.RELEVANCY_LEVEL_DEFINE_MATCH  ;
	  }
	  else if (compareSearchPattern(CONTAINS_WORD_INSENSITIVE, aInput, theDefine, aHandler) == true)//match word
	  {
              return RelevancyConstants.RELEVANCY_LEVEL_WORD_IN_DEFINE  ;
	  }
	  else
	  {
              return RelevancyConstants.RELEVANCY_LEVEL_0;
	  }

  }

  // keeps the highest value found for the term at _index
  static public void setValueInList(double[] _toBeReplaced, double _value, int _index)
  {
    // Keeps the higher value. _index must lie within the array.
    if(_toBeReplaced[_index] > _value){
      return;
    }
    else{
      _toBeReplaced[_index] = _value;
    }
  }
}
