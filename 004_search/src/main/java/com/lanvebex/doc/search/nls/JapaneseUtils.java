/*
 * Splits Japanese text into lower-cased words with a one-pass state machine over its characters.
 * Each letter or digit is classed by code point range as romaji, katakana, hiragana or kanji, and
 * a word continues while its characters stay in the class that opened it. A kanji word may also
 * take on hiragana, except that certain single hiragana particles end it. A character that cannot
 * continue the open word closes it and is read again to start the next word, while any character
 * that is neither a letter nor a digit closes the word and is dropped.
 */
package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.LinkedList;

/**
 * Utility class to perform various Japanese characters related tasks
 * 
 * 
 */

public class JapaneseUtils
{
   /**
   * ----------------------------------------------------
   * 
   * Static/Class variables & constants
   * 
   */
   
   // Possible japanese letters set
   protected final int JP_SET_UNKNOW        = 0;
   /**
    * Set codes are consecutive integers from 0. KANJI_HIRA marks a kanji word that has taken on
    * hiragana and so no longer accepts kanji.
    */
   protected final int JP_SET_ROMAJI        = JP_SET_UNKNOW + 1;
   protected final int JP_SET_KATAKANA      = JP_SET_ROMAJI + 1;
   protected final int JP_SET_HIRAGANA      = JP_SET_KATAKANA + 1;
   protected final int JP_SET_KANJI         = JP_SET_HIRAGANA + 1;
   protected final int JP_SET_KANJI_HIRA    = JP_SET_KANJI + 1;
   
   // Special japanese characters
   protected final char JP_LETTER_De = 'で';
   /**
    * These hiragana end a word that began with kanji instead of being appended to it, and the
    * particle itself is not kept.
    */
   protected final char JP_LETTER_Wa = 'は';
   protected final char JP_LETTER_No = 'の';
   protected final char JP_LETTER_To = 'と';
   protected final char JP_LETTER_E = 'へ';
   protected final char JP_LETTER_Ni = 'に';
   protected final char JP_LETTER_O = 'を';
   protected final char JP_LETTER_Mo = 'も';

   
   /**
   * ----------------------------------------------------
   * 
   * Dynamic/Instance variables & constants
   * 
   */
   protected TraceHandler traceHandler;
   
   /**
   * ----------------------------------------------------
   * 
   * Constructor
   * 
   */

   public JapaneseUtils(TraceHandler traceHandler)
   {
     this.traceHandler = traceHandler;
   }
   
   
   /**
   * ----------------------------------------------------
   * 
   *   Local private functions to detect japanese unicode char code
   * 
   */
   
   protected boolean IS_JP_HW_ROMAJI(char c) 
   { 
      // Covers every code point from 0x20 to 0x44F, so letters beyond plain ASCII in that span are
      // also classed as romaji.
      return (c >= 0x0020 && c <= 0x044F);  
   }
   
   protected boolean IS_JP_FW_ROMAJI(char c) 
   { 
      return (c >= 0xFF10 && c <= 0xFF5A); 
   }
   
   protected boolean IS_JP_HW_KATAKANA(char c)
   { 
      return (c >= 0xFF61 && c <= 0xFF9F); 
   }
   
   protected boolean IS_JP_FW_KATAKANA(char c)
   { 
      return (c >= 0x30A1 && c <= 0x30F6); 
   }
   
   protected boolean IS_JP_ROMAJI(char c)
   { 
      return (IS_JP_HW_ROMAJI(c) || IS_JP_FW_ROMAJI(c)); 
   }
   
   protected boolean IS_JP_KATAKANA(char c) 
   { 
      return (IS_JP_HW_KATAKANA(c) || IS_JP_FW_KATAKANA(c)); 
   }
   
   protected boolean IS_JP_HIRAGANA(char c) 
   {
      return (c >= 0X3041 && c <= 0X3093);
   }
   
   protected boolean IS_JP_KANJI(char c) 
   { 
      // Kanji here means any code point from 0x3000 to 0xA000 that the other classes do not claim.
      return(c >= 0x3000 && c <= 0XA000 && !IS_JP_ROMAJI(c) && !IS_JP_KATAKANA(c) && !IS_JP_HIRAGANA(c)); 
   }

   protected boolean IS_JP_KANJI_SPECIAL(char c)
   { 
      // 0x30FC lies just past the full-width katakana range above, so this check lets a katakana
      // word keep it; when no katakana word is open, it falls in the kanji range instead.
      return(c == 0X30FC); 
   }
   
   /**
   * ----------------------------------------------------
   * 
   * Methods
   * 
   */

   /**
   * --------------------------------------------------------
   * build a list of japanese words out of a japanese string 
   */

   public LinkedList<String> buildJapaneseWordList(String aString)
   {
      // aString must not be null; an empty string gives an empty list.
      int strLength = aString.length();
      char currentChar;
      int stringIndex;
      LinkedList<String> wordList;
      StringBuffer currentWord;
      int inWord;
      // JP_CURR_SET is the class of the current character and JP_CURR_SET_IS the class of the open
      // word; the int flags are used as booleans.
      int JP_CURR_SET;
      int JP_CURR_SET_IS;
      int appendCurrentChar;
      int endWord;
      
      wordList = new LinkedList();
      stringIndex = 0;
      currentWord = new StringBuffer();
      inWord = 0;
      JP_CURR_SET = JP_SET_UNKNOW;
      JP_CURR_SET_IS = JP_SET_UNKNOW;
      appendCurrentChar = 0;
      endWord = 0;
      
      while(stringIndex < strLength)
      {
         currentChar = aString.charAt(stringIndex);
         traceHandler.trace(3, "JapaneseUtils, buildJpWordList : current char "+currentChar);
         stringIndex ++;
         
         // Ignore any non letter or number char
         if( !Character.isLetter(currentChar) && !Character.isDigit(currentChar) )
         {
            // Separators end an open word and are themselves discarded.
            if( inWord == 1 )
               endWord = 1;
         }
         // Letter or number char
         else
         {
            // Identify character to find a known character set
            JP_CURR_SET = JP_SET_UNKNOW;
            // The tests run in this order, so the first matching class wins. A letter or digit
            // outside all ranges stays unknown: it ends an open word, is read again, and is then
            // skipped.
            if( IS_JP_ROMAJI(currentChar) == true )  
            {
               JP_CURR_SET = JP_SET_ROMAJI;
               traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_ROMAJI for "+currentChar);
            }
            else if( IS_JP_KATAKANA(currentChar) == true )
            {
               JP_CURR_SET = JP_SET_KATAKANA;
               traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_KATAKANA for "+currentChar);
            }
            else if( IS_JP_HIRAGANA(currentChar) == true )
            {
               JP_CURR_SET = JP_SET_HIRAGANA;
               traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_HIRAGANA for "+currentChar);
            }
            else if( IS_JP_KANJI(currentChar) == true )
            {
               JP_CURR_SET = JP_SET_KANJI;
               traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_KANJI for "+currentChar);
            }

            // Not inside a word
            if( inWord == 0 )
            {
               // Start new word if known character set established
               if( JP_CURR_SET == JP_SET_ROMAJI )
               {
                  // Only include letter & number char
                  if(Character.isLetter(currentChar) || Character.isDigit(currentChar))
                  {
                     inWord       = 1;
                     JP_CURR_SET_IS  = JP_SET_ROMAJI;
                     appendCurrentChar = 1;     
                  }
               }
               else if( JP_CURR_SET != JP_SET_UNKNOW )  
               {
                  // An unknown class cannot start a word.
                  inWord = 1;
                  JP_CURR_SET_IS = JP_CURR_SET;
                  appendCurrentChar = 1;
               }
            }
            // Already inside a word, check for continuing or ending previous word
            else 
            {
               // Verify if current set is compatible with opened word set
               if( JP_CURR_SET_IS == JP_SET_ROMAJI )
               {
                  if( JP_CURR_SET == JP_SET_ROMAJI )
                  {
                     // Only include letter & number char
                     if(Character.isLetter(currentChar) || Character.isDigit(currentChar))
                        appendCurrentChar = 1;
                     else
                        endWord = 1;
                  }
                  else
                  {
                     endWord = 1;
                     // Stepping back makes the next pass read this character again with no word
                     // open, so it starts the next word. Example: for "ab" followed by a kanji,
                     // the kanji closes "ab" and then opens a kanji word, which is added at the
                     // end of the string.
                     stringIndex --;
                  }
               }
               else if( JP_CURR_SET_IS == JP_SET_KATAKANA )
               {
                  if(JP_CURR_SET == JP_SET_KATAKANA || IS_JP_KANJI_SPECIAL(currentChar) )                  
                     appendCurrentChar = 1;
                  else
                  {
                     endWord = 1;
                     stringIndex --;                     
                  }
               }
               else if( JP_CURR_SET_IS == JP_SET_HIRAGANA )
               {
                  if(JP_CURR_SET == JP_SET_HIRAGANA )
                     appendCurrentChar = 1;
                  else
                  {
                     endWord = 1;
                     stringIndex --;
                  }
               }
               else if( (JP_CURR_SET_IS == JP_SET_KANJI) || (JP_CURR_SET_IS == JP_SET_KANJI_HIRA ) )
               {
                  if(JP_CURR_SET == JP_SET_KANJI )
                  {
                     if( JP_CURR_SET_IS == JP_SET_KANJI ) 
                        appendCurrentChar = 1;
                     else
                     {
                        // Once hiragana has been appended, a following kanji starts a fresh word.
                        endWord = 1;
                        stringIndex --;                     
                     }
                  }
                  else if( JP_CURR_SET == JP_SET_HIRAGANA )
                  {
                     // A listed particle closes the word and, with no step back, is dropped; any
                     // other hiragana is appended and switches the word to KANJI_HIRA.
                     if( currentChar == JP_LETTER_De || currentChar == JP_LETTER_Wa || currentChar == JP_LETTER_No ||
                         currentChar == JP_LETTER_To || currentChar == JP_LETTER_E  || currentChar == JP_LETTER_Ni ||
                         currentChar == JP_LETTER_O  || currentChar == JP_LETTER_Mo )
                        endWord = 1;
                     else   
                     {
                        appendCurrentChar = 1;
                        JP_CURR_SET_IS = JP_SET_KANJI_HIRA;
                     }
                  }
                  else
                  {
                     endWord = 1;
                     stringIndex --;   
                  }
               }
            }
            
            // Add current character to current word
            if( appendCurrentChar == 1 )
            {
               currentWord.append(currentChar);
               appendCurrentChar = 0;
            }
         }
            
         // Word endup
         if (endWord == 1 && inWord == 1)
         {
            // Lower-casing changes only cased letters, such as half-width or full-width romaji.
            currentWord = new StringBuffer(currentWord.toString().toLowerCase());
            traceHandler.trace(3, "JapaneseUtils, buildJpWordList : currentWord "+currentWord.toString());
            wordList.add(currentWord.toString());
            currentWord = new StringBuffer();
            inWord = 0;
            endWord = 0;
            // Resetting both classes and flags leaves the machine ready to open a new word with
            // the next character.
            JP_CURR_SET = JP_SET_UNKNOW;
            JP_CURR_SET_IS = JP_SET_UNKNOW;
         }
         
         // Last word end up
         if( (stringIndex == strLength) && (inWord == 1) )
         {
            // An open word at the end of the string is added here, since no separator follows to
            // close it. A close above has already reset inWord, so no word is added twice.
            currentWord = new StringBuffer(currentWord.toString().toLowerCase());
            traceHandler.trace(3, "JapaneseUtils, buildJpWordList : currentWord "+currentWord.toString());
            wordList.add(currentWord.toString());
         }
      }
      
      return wordList;
   } 
}
