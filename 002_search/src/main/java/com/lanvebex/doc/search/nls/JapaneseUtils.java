/*
 * Splits Japanese text into search words by script. Consecutive characters of one set (romaji,
 * katakana, hiragana or kanji) form a word, and any character that is not a letter or digit ends
 * it. A kanji word takes following hiragana unless that hiragana is one of the particle constants,
 * which ends the word and is dropped; once it has taken hiragana, the word stops at the next
 * kanji. When a character from another set ends a word, the index steps back so that character is
 * read again as the start of the next word. Each word is lowercased before it is added, and the
 * list keeps text order.
 */
package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.LinkedList;

public class   JapaneseUtils
{
   
    // Hiragana particles which end a kanji word
    //
    protected final        char   JP_LETTER_De = (char)0x3067 ;
    protected final        char   JP_LETTER_Wa = (char)0x306F ;
    protected final        char   JP_LETTER_No = (char)0x306E ;
    protected final        char   JP_LETTER_To = (char)0x3068 ;
    protected final        char   JP_LETTER_E  = (char)0x3078 ;
    protected final        char   JP_LETTER_Ni = (char)0x306B ;
    protected final        char   JP_LETTER_O  = (char)0x3092 ;
    protected final        char   JP_LETTER_Mo = (char)0x3082 ;
   
    /**
     * Set codes for a single char and for the word being built. 0 means the char fits none of the
     * range checks and can never start a word. JP_SET_KANJI_HIRA is used only for words, after a
     * kanji word has taken a non-particle hiragana.
     */
    protected final        int    JP_SET_UNKNOW    = 0 ;
    protected final        int    JP_SET_ROMAJI    = 1 ;
    protected final        int    JP_SET_KATAKANA  = 2 ;
    protected final        int    JP_SET_HIRAGANA  = 3 ;
    protected final        int    JP_SET_KANJI     = 4 ;
    protected final        int    JP_SET_KANJI_HIRA= 5 ;
   
    protected TraceHandler traceHandler ;

    public JapaneseUtils (TraceHandler traceHandler)
    {
       this.traceHandler = traceHandler ;
    }
  
    /**
     * All range checks use inclusive bounds on the UTF-16 char. They run only on chars that
     * already passed Character.isLetter or isDigit, so spaces and punctuation inside this range
     * are never classified.
     */
    protected boolean IS_JP_HW_ROMAJI (char m_Char)
    {
        return ( m_Char >= ' ' && m_Char <= '\u044F' /* 0x44F */ ) ;    
    }
    protected boolean IS_JP_FW_ROMAJI (char m_Char)
    {
        return ( m_Char >= '\uFF10' && m_Char <= '\uFF5A' /* 0xFF5A */ ) ;    
    }
    protected boolean IS_JP_HW_KATAKANA (char m_Char)
    {
        return ( m_Char >= '\uFF61' && m_Char <= '\uFF9F' /* 0xFF61/FF9F */ ) ;    
    }
    protected boolean IS_JP_FW_KATAKANA (char m_Char)
    {
        return ( m_Char >= '\u30A1' && m_Char <= '\u30F6' /* 0x30A1/0x30F6 */ ) ;    
    }
    protected boolean IS_JP_ROMAJI (char m_Char)
    {
        return ( IS_JP_HW_ROMAJI(m_Char) || IS_JP_FW_ROMAJI(m_Char) ) ;    
    }
    protected boolean IS_JP_KATAKANA (char m_Char)
    {
        return ( IS_JP_HW_KATAKANA(m_Char) || IS_JP_FW_KATAKANA(m_Char) ) ;    
    }
    protected boolean IS_JP_HIRAGANA (char m_Char)
    {
        return ( m_Char >= '\u3041' && m_Char <= '\u3093' /* 0x3041/3093 */ ) ;    
    }
    protected boolean IS_JP_KANJI (char m_Char)
    {
        return ( m_Char >= '\u3000' && m_Char <= '\uA000' && !IS_JP_ROMAJI(m_Char) && !IS_JP_KATAKANA(m_Char) && !IS_JP_HIRAGANA(m_Char)) ;  /* 0x3000-0xA000 */    
    }
    protected boolean IS_JP_KANJI_SPECIAL (char m_Char)
    {
        return ( m_Char == '\u30FC' /* 0x30FC */ ) ;    // Japanese prolongation character
    }

    /**
     * A null text throws at length(), and empty text returns an empty list. The int flags act as
     * booleans: isNotVoid marks a word in progress, isFoundNewWord asks for that word to be
     * stored, and isLetterToAppend asks for the current char to be added to it.
     */
    public LinkedList<String> buildJapaneseWordList (String m_Text)
    {
       LinkedList<String> wordsResults = new LinkedList<String> () ;
       int lenght = m_Text.length () ;
       int index = 0 ;
       char     currentChar ;
       StringBuffer currentWord = new StringBuffer() ;
       int      isNotVoid = 0 ;
       int      isLetterToAppend = 0 ;
       int      isFoundNewWord = 0 ;
       int      letterSet = 0 ;
       int      wordSet = 0 ;

       while (index < lenght)
       {
           currentChar = m_Text.charAt (index) ;
           traceHandler.trace (3, "JapaneseUtils, buildJpWordList : current char " + currentChar) ;
           index += 1 ;
           // Characters that are not letters or digits go to the else branch below; they only
           // close a word and are never appended.
           if (Character.isLetter (currentChar) || Character.isDigit(currentChar))
           {
               // Reset on each pass so that a letter or digit outside every range stays
               // JP_SET_UNKNOW.
               letterSet = 0 ;
               if (IS_JP_ROMAJI (currentChar))
               {
                   letterSet = JP_SET_ROMAJI ;
                   traceHandler.trace (3, "JapaneseUtils, buildJpWordList : JP_SET_ROMAJI for " + currentChar) ;
               }
               else if (IS_JP_KATAKANA (currentChar))
               {
                   letterSet = JP_SET_KATAKANA ;
                   traceHandler.trace (3, "JapaneseUtils, buildJpWordList : JP_SET_KATAKANA for " + currentChar) ;
               }
               else if (IS_JP_HIRAGANA (currentChar))
               {
                   letterSet = JP_SET_HIRAGANA ;
                   traceHandler.trace (3, "JapaneseUtils, buildJpWordList : JP_SET_HIRAGANA for " + currentChar) ;
               }
               else if (IS_JP_KANJI (currentChar))
               {
                   letterSet = JP_SET_KANJI ;
                   traceHandler.trace (3, "JapaneseUtils, buildJpWordList : JP_SET_KANJI for " + currentChar) ;
               }

               // A first char of unknown set is skipped without starting a word, which also ends a
               // stepped-back char of that kind.
               if (isNotVoid == 0)
               {
                   // First character of the word
                   if (letterSet == JP_SET_ROMAJI)
                   {
                       if (Character.isLetter (currentChar) || Character.isDigit(currentChar))
                       {
                          isNotVoid = 1 ;
                          wordSet = letterSet ;
                          isLetterToAppend = 1 ;
                       }
                   }
                   else if (letterSet != JP_SET_UNKNOW)
                   {
                       isNotVoid = 1 ;
                       wordSet = letterSet ;
                       isLetterToAppend = 1 ;
                   }
               }
               else
               {
                   // First letter already there
                   if (wordSet == JP_SET_ROMAJI)
                   {
                       if (letterSet == JP_SET_ROMAJI)
                       {
                           if (Character.isLetter (currentChar) || Character.isDigit(currentChar))
                              isLetterToAppend = 1 ;
                           else
                              isFoundNewWord = 1 ;
                       }
                       else
                       {
                           isFoundNewWord = 1 ;
                           // Steps back so this char is read again on the next pass as the first
                           // char of a new word. The stored word is closed below before that
                           // re-read happens.
                           index -= 1 ;
                       }
                   }
                   else if (wordSet == JP_SET_KATAKANA)
                   {
                       // The prolongation mark is accepted here only inside a katakana word. At
                       // the start of a word it passes IS_JP_KANJI instead, since it lies in that
                       // range but outside the katakana and hiragana ones.
                       if ( (letterSet == JP_SET_KATAKANA) || IS_JP_KANJI_SPECIAL (currentChar) )
                          isLetterToAppend = 1 ;
                       else
                       {
                           isFoundNewWord = 1 ;
                           index -= 1 ;
                       }
                   }
                   else if (wordSet == JP_SET_HIRAGANA)
                   {
                       if (letterSet == JP_SET_HIRAGANA)
                           isLetterToAppend = 1 ;
                       else
                       {
                           isFoundNewWord = 1 ;
                           index -= 1 ;
                       }
                   }
                   else if ( (wordSet == JP_SET_KANJI) || (wordSet == JP_SET_KANJI_HIRA) )
                   {
                       if (letterSet == JP_SET_KANJI)
                       {
                            // Once the word has taken hiragana, a further kanji starts a new word
                            // with a step back.
                            if (wordSet == JP_SET_KANJI )
                                isLetterToAppend = 1 ;
                            else
                            {
                                isFoundNewWord = 1 ;
                                index -= 1 ;
                            }
                       }
                       else if (letterSet == JP_SET_HIRAGANA)
                       {
                            // A particle ends the kanji word without a step back, so the particle
                            // is consumed and never stored. Example: kanji k1 k2, a particle, then
                            // kanji k3 give the words k1k2 and k3.
                            if (currentChar == JP_LETTER_De || currentChar == JP_LETTER_Wa || currentChar == JP_LETTER_No || currentChar == JP_LETTER_To ||
                                currentChar == JP_LETTER_E  || currentChar == JP_LETTER_Ni || currentChar == JP_LETTER_O  || currentChar == JP_LETTER_Mo )
                                isFoundNewWord = 1 ;
                            else
                            {
                                isLetterToAppend = 1 ;
                                // From here on, more hiragana is appended unless it is a particle.
                                wordSet = JP_SET_KANJI_HIRA ;
                            }
                       }
                       else
                       {
                           isFoundNewWord = 1 ;
                           index -= 1 ;
                       }
                   }
               }

               if (isLetterToAppend == 1)
               {
                   currentWord.append (currentChar) ;
                   isLetterToAppend = 0 ;
               }

           }
           else
           {
               // A space or punctuation mark closes the open word and is itself dropped; with no
               // word open it is simply skipped.
               if (isNotVoid == 1)
                   isFoundNewWord = 1 ;
           }

           // Runs in the same pass that set isFoundNewWord, so the word is stored before any
           // stepped-back char is re-read. All state is then reset for the next word.
           if ((isFoundNewWord == 1) && (isNotVoid == 1))
           {
               // Extracted currentWord is transfered in the results world list
               currentWord = new StringBuffer (currentWord.toString().toLowerCase()) ;
               traceHandler.trace (3, "JapaneseUtils, buildJpWordList : currentWord " + currentWord.toString()) ;
               wordsResults.add (currentWord.toString()) ;
               currentWord = new StringBuffer () ;
               isNotVoid = 0 ;
               isFoundNewWord = 0 ;
               letterSet = 0 ;
               wordSet = 0 ;
           }

           // Stores the last word when the text ends inside it. A word closed above has already
           // cleared isNotVoid, and a step back keeps index below lenght, so no word is added
           // twice.
           if ((index == lenght) && (isNotVoid == 1))
           {
               currentWord = new StringBuffer (currentWord.toString().toLowerCase()) ;
               traceHandler.trace (3, "JapaneseUtils, buildJpWordList : currentWord " + currentWord.toString()) ;
               wordsResults.add (currentWord.toString()) ;
           }

        }

        return wordsResults ;
    }

    
}
