/*
 * Splits text, mainly Chinese, into dictionary words and roman-script words for searching. The
 * constructor loads a one-word-per-line UTF-8 dictionary into a static table shared by all
 * instances, mapping each first character to the list of words that begin with it. Only the first
 * construction builds that table, so a later instance with another dicPath still uses the table
 * from the first. buildChineseWordList walks the text once: whitespace is passed over, and runs of
 * roman-class characters (letters, digits, dots, hyphens and the extra ranges in the pattern)
 * become words. Every other character is looked up in the table to collect each dictionary word
 * starting there. Characters no word covers are only reported in a trace line.
 */
package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class     ChineseUtils
{
   protected          TraceHandler traceHandler ;
   protected          String   dicPath ;
   
   // Hash table which stores the dictionnary to speed up the word checking
   protected static Hashtable  hashTable ;
   
   public ChineseUtils (TraceHandler traceHandler, String dicPath)
   {
      this.traceHandler = traceHandler ;
      this.dicPath = dicPath ;
      // The null check limits loading to once per class, not once per instance.
      if (hashTable == null) {
         // Hash builded only if not already builded
         traceHandler.trace (2, "ChineseUtils, ChineseUtils : Build hash table for chinese dictionnary from " + dicPath) ; 
         hashTable = new Hashtable () ;
         File source = new File (dicPath) ;
         LinkedList<String> wordsList = new LinkedList<String> () ;
         Scanner scanner = null ;
         try {
            // A failure to open or read dicPath lands in the catch below.
            InputStream dicReader = ProgramHelper.convertResourceToInputStream (traceHandler, dicPath) ;
            // Read the dictionary as UTF-8
            scanner = new Scanner (dicReader, "UTF-8") ;
            //   Use line separator as a delimiter.
            scanner.useDelimiter (Pattern.compile ("[\r\n]"));
  
            String wordInDico ;
            // refWord is the first character of the group being collected. "!" is only a starting
            // placeholder, so the first real word normally opens a new group; a first word that
            // itself begins with '!' would join the placeholder group instead.
            String refWord = "!" ;
            boolean firstWord = true ;
            // hasNext uses the line-separator delimiter and stops once only separators remain.
            // nextLine still returns one whole line per pass, so a blank line between words comes
            // back as an empty string.
            while (scanner.hasNext()) {
               wordInDico = scanner.nextLine() ;
               if (firstWord)       // Removing the BOM for UTF-8 
               {
                  firstWord = false ;
                  // The first character of the first line is dropped only when it is a BOM.
                  if (wordInDico.startsWith ("\uFEFF"))
                  wordInDico = wordInDico.substring (1,wordInDico.length()) ; 
               }
               // Blank lines carry no word and are skipped.
               if (wordInDico.length () == 0)
                  continue ;
               traceHandler.trace (3, "ChineseUtils, ChineseUtils : new " + wordInDico) ;
               // Words must be grouped by first character. If a character's words appear in two
               // separate runs, only the later run is kept, because put replaces the earlier list.
               // Example: lines ab, ac, b, ad leave key a with only [ad].
               if (wordInDico.startsWith (refWord)) {
                  traceHandler.trace (3, "ChineseUtils, ChineseUtils : add " + wordInDico + " in list") ;
                  wordsList.add (wordInDico) ;
               } else {
                  // Skips storing the initial empty list held under the placeholder.
                  if (wordsList.size() > 0) {
                     traceHandler.trace (3, "ChineseUtils, ChineseUtils : add " + refWord + " in hash table") ;
                     hashTable.put (refWord, wordsList) ;
                  } 
                  wordsList = new LinkedList<String> () ;
                  traceHandler.trace (3, "ChineseUtils, ChineseUtils : add " + wordInDico + " in list") ;
                  wordsList.add (wordInDico) ;
                  // Groups are keyed by one UTF-16 char, matching the one-char lookup in
                  // buildChineseWordList.
                  refWord = wordInDico.substring (0,1) ; 
               }            
            }
            // Stores the last group, which no later word arrives to flush. With no words at all,
            // this stores an empty list under the placeholder key.
            hashTable.put (refWord, wordsList) ;
            scanner.close () ; 
            traceHandler.trace (2, "ChineseUtils, ChineseUtils : Hash table built size " + hashTable.size()) ;                 
         }
         catch (Exception e) {
            // Whatever was stored before the error stays in the static table. Because the table is
            // no longer null, later instances do not try to load it again.
            traceHandler.trace (1, "ProgramHelper, convertRessourceToInputStream : Exception for " + dicPath + " : " + e.getMessage()) ;
            if (scanner != null)
               scanner.close () ;
         } 
      }
   }

   /**
    * Returns null for null or empty text, otherwise a possibly empty list in text order. Every
    * dictionary word starting at a position is added, so overlapping words such as a two-character
    * word and its one-character prefix are both returned, and repeats across positions are kept.
    */
   public LinkedList<String> buildChineseWordList (String m_Text)
   {
       if (m_Text == null || m_Text.equals(""))
           return null ;
   
       traceHandler.trace (2, "ChineseUtils, buildChineseWordList : manage string [" + m_Text + "]") ;
       File source = new File (dicPath) ;
       LinkedList<String> resList = new LinkedList<String> () ;  
       int length = m_Text.length () ;
       traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   text length " + length) ;
    
       // List of common chinese words to ignore
       //
       String commonWords = "\u4E00 \u548C \u4E3A \u81EA \u6709 \u6211 \u4E2D \u662F \u5B83 \u7684 \u4E0A \u81F3 \u8BE5" ;  // ONE AND FOR SELF THERE IS ME MIDDLE IS IT FROM ABOVE TO THAT
   
       // Other initializations
       //
       String currentChar = "" ;
       String potentialWord = "" ;
       LinkedList<String> wordsList = new LinkedList<String> () ;
       String wordInDico = "" ;
       int charNotFound = 0 ;  //counter
       
       // fc : flag char, number of dictionary words found covering the char at position 0,1,etc from current index
       //
       int fc0 = 0 ;
       int fc1 = 0 ;
       int fc2 = 0 ;
       int fc3 = 0 ;
       int fc4 = 0 ;
       int fc5 = 0 ;
       int fc6 = 0 ;
       int fc7 = 0 ;
       boolean lastFound = true ;  // used to put missing sequences between brackets in checkedText
       // Copy of the scanned text used only for the final trace, with each run of uncovered
       // characters wrapped in parentheses, e.g. c1c2(c3).
       String checkedText = "" ;
       int indexDico ;
       int index=0 ;
       int indexEnd  ;
       // The whitespace branch and the dictionary branch advance index by one; the roman branch
       // moves it to the end of its run, which is always at least one character ahead.
       while (index <= length-1) 
       {
           traceHandler.trace(3, "ChineseUtils, buildChineseWordList :   start index " + index) ; 

           indexEnd = index + 1 ;
           currentChar = m_Text.substring (index, indexEnd) ;
           // Whitespace breaks any coverage chain: the counters are cleared and an open missing
           // run is closed in the trace text.
           if (currentChar.matches ("[ \t\n\f\r]"))
           {
               traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   whitespace at index " + index) ;
               index += 1 ;
               fc7 = 0 ;
               fc6 = 0 ;
               fc5 = 0 ;
               fc4 = 0 ;
               fc3 = 0 ;
               fc2 = 0 ;
               fc1 = 0 ;
               fc0 = 0 ;
               if (!lastFound)
                   checkedText += ")" ;
               lastFound = true ;
               checkedText += currentChar ;
           }
           else if (currentChar.matches ("[\\.a-zA-Z_0-9\\-\u00B0\u00C0-\u02AF\u0391-\u03E1\u05d0-\u05ea\u2202\u2211\u2212\u221E]"))        // Additionnal chars : accents, Greek, Hebrew, Math symbols
           {
               currentChar = m_Text.substring (index,indexEnd) ;
               // index+1 > length-1 is tested first, so substring(index+1, index+2) is never out
               // of range. A lone '.' is passed over as one character and nothing is added.
               if (currentChar.matches ("\\.") && (index+1 > length-1 || m_Text.substring (index+1, index+2).matches (" ")))
               {
                   // Nothing to do with a . at the end of the text or followed by a space
                   traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   ignore final point at index " + index) ;
               }
               else {
                   // Multi characters catched between start index and indexEnd-1 (if last character is in [.a-zA-Z_0-9] then take it otherwise not)
                   while (currentChar.matches ("\\.?[a-zA-Z_0-9\\-\u00B0\u00C0-\u02AF\u0391-\u03E1\u05d0-\u05ea\u2202\u2211\u2212\u221E]*\\.?[a-zA-Z_0-9\\-\u00B0\u00C0-\u02AF\u0391-\u03E1\u05d0-\u05ea\u2202\u2211\u2212\u221E]*") && indexEnd < length)    // Not at the end of the string
                   {
                       // The growth pattern allows at most two dots, so in "v1.2.3" the second dot
                       // breaks the run and "v1.2" is kept.
                       indexEnd += 1 ;  // increase the index to catch another character
                       currentChar = m_Text.substring (index,indexEnd) ;
                       traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   ...roman string [" + currentChar + "] found at index " + index) ;
                   }
                   // Example: in "ab. c" the run grows to "ab. " before failing, so both the dot
                   // and the space are removed and "ab" remains. index then lands on the dot,
                   // which the next pass skips as a final point.
                   if (currentChar.matches (".*\\. $"))             // Catched string ends with a point followed by space
                   {
                       indexEnd -= 2 ;
                       currentChar = m_Text.substring (index,indexEnd) ;
                       traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   final roman string [" + currentChar + "] found at index " + index) ;    
                   } 
                   else if (indexEnd < length || !currentChar.matches ("\\.?[a-zA-Z_0-9\\-\u00B0\u00C0-\u02AF\u0391-\u03E1\u05d0-\u05ea\u2202\u2211\u2212\u221E]*\\.?[a-zA-Z_0-9\\-\u00B0\u00C0-\u02AF\u0391-\u03E1\u05d0-\u05ea\u2202\u2211\u2212\u221E]*"))                    // Catched char is A-Za-z0-9 and it is followed by non A-Za-z0-9 char
                   {
                       // The last appended character broke the pattern and is dropped. At the end
                       // of the text it is kept only if it still fits the pattern.
                       indexEnd -= 1 ;
                       currentChar = m_Text.substring (index,indexEnd) ;
                       traceHandler.trace(3, "ChineseUtils, buildChineseWordList :   final roman string [" + currentChar + "] found at index " + index) ;    
                   }
                   // Single-character roman runs, such as the "a" in "a b", are not returned.
                   if (indexEnd > index + 1) {
                       traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   add roman word [" + currentChar + "] found at index " + index) ;
                       resList.add (currentChar) ;
                   }
                   else {
                       traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   ignore single-character roman character [" + currentChar + "] found at index " + index) ;
                   }   
               }
               index = indexEnd ;
               // Cleared for the same reason as after whitespace: dictionary coverage never spans
               // a roman word.
               fc7 = 0 ;
               fc6 = 0 ;
               fc5 = 0 ;
               fc4 = 0 ;
               fc3 = 0 ;
               fc2 = 0 ;
               fc1 = 0 ;
               fc0 = 0 ;
               if (!lastFound)
                   checkedText += ")" ;
               lastFound = true ;
               checkedText += currentChar ;
           }
           else { 
              
              // Looks up only the single current char, since every word in a group begins with
              // that char.
              boolean found = hashTable.containsKey (currentChar) ;
              if (found) {
             	  wordsList = (LinkedList<String>)hashTable.get (currentChar) ;
                  traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   " + wordsList.size() + " words start with character [" + currentChar + "] found at index " + index) ;
              }
                 else {  
                  traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   no word starts with character [" + currentChar + "] found at index " + index) ;
              } 
                  
                  if (found) 
                  {
                  indexEnd = index + 8 ;  // Limit word length to 8 characters
                  if (indexEnd > length)
                      indexEnd = length ;
                  // startsWith needs the whole dictionary word inside this window. Entries longer
                  // than 8 characters therefore never match, and near the end only words that fit
                  // in the remaining text can match.
                  potentialWord = m_Text.substring (index,indexEnd) ;

                  indexDico = 0 ;
                  // Every entry of the group is tested, not only the longest, so all matching
                  // words are added.
                  while (indexDico < wordsList.size () )   
                  {
                     wordInDico = wordsList.get(indexDico) ;
                     indexDico += 1 ;
                     if (potentialWord.startsWith (wordInDico))
                     {
                         traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   add chinese word [" + wordInDico + "] found at index " + index) ;
                         resList.add (wordInDico) ;
                         // A word of length L marks the L characters from index as covered by
                         // raising fc0 through fc(L-1). The counters shift down one place after
                         // each character. Example: with dictionary word c1c2 and text c1c2c3,
                         // index 0 sets fc0=fc1=1, and the shift leaves fc0=1, so c2 counts as
                         // covered. At c3, fc0 is 0, so c3 is counted as missing.
                         switch (wordInDico.length ())
                         {
                             case 1:
                                 fc0 += 1 ;
                                 break ;
                             case 2:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 break ;
                             case 3:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 break ;
                             case 4:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 fc3 += 1 ;
                                 break ;
                             case 5:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 fc3 += 1 ;
                                 fc4 += 1 ;
                                 break ;
                             case 6:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 fc3 += 1 ;
                                 fc4 += 1 ;
                                 fc5 += 1 ;
                                 break ;
                             case 7:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 fc3 += 1 ;
                                 fc4 += 1 ;
                                 fc5 += 1 ;
                                 fc6 += 1 ;
                                 break ;
                             case 8:
                                 fc0 += 1 ;
                                 fc1 += 1 ;
                                 fc2 += 1 ;
                                 fc3 += 1 ;
                                 fc4 += 1 ;
                                 fc5 += 1 ;
                                 fc6 += 1 ;
                                 fc7 += 1 ;
                                 break ;
                          }
                     }
                  }
              }
           // fc0 now counts the words covering this character, whether they started here or at an
           // earlier position.
           if (fc0 > 0)
              {
               if (!lastFound)
                   checkedText += ")" ;
               lastFound = true ;
               traceHandler.trace (3, "ChineseUtils, buildChineseWordList :   " + fc0 + " sequence(s) including char [" + currentChar + "] at index " + index + " has been found in the dico") ;
              }
           else if (commonWords.indexOf(currentChar) >= 0) 
              {
               if (!lastFound)
                   checkedText += ")" ;
               lastFound = true ;
               traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   ignore common word [" + currentChar + "] at index " + index) ;     
              }
           else
              {
               if (lastFound)
                   checkedText += "(" ;
               lastFound = false ;
               traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   no sequence including _char_ in [" + m_Text.substring(0,index) + "_" + currentChar + "_" + m_Text.substring(index+1,length) + "] has been found in the dico") ;
               charNotFound += 1 ;
              }
           // Shifts the coverage window one place before moving to the next character.
           fc0 = fc1 ;
           fc1 = fc2 ;
           fc2 = fc3 ;
           fc3 = fc4 ;
           fc4 = fc5 ;
           fc5 = fc6 ;
           fc6 = fc7 ;
           fc7 = 0 ;
           // Appended after any opening parenthesis, so the marker comes before the first missing
           // character.
           checkedText += m_Text.substring (index,index+1) ;
           index += 1 ;
           }
     } 

     // Final statistics
     //
     traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   done, " + resList.size () + " word(s)/expression(s) found, " + charNotFound + " character(s) not found") ;
     // Closes a missing run that is still open at the end of the text.
     if (!lastFound)
     {
           checkedText += ")" ;
     }
     if (charNotFound > 0) 
        traceHandler.trace (2, "ChineseUtils, buildChineseWordList :   missing sequence(s) in dico : [" + checkedText + "]") ;
     return resList ;
   }

}
