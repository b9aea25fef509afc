/*
 * Splits text into words using a dictionary that is read once into a static table keyed by first
 * character. The constructor loads the dictionary from a resource path into that shared table only
 * when the table is still null, so later instances reuse it whatever dicPath they pass.
 * buildChineseWordList then walks the input and keeps each run of Latin letters, digits, '_', '-'
 * and 'è' that is longer than one character as a word. For every other character it adds each
 * dictionary entry, listed under that character, that is a prefix of the next eight characters.
 */
package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Utility class to perform various Chinese characters related tasks
 * 
 * 
 */
public class ChineseUtils
{
   /**
   * ----------------------------------------------------
   * 
   * Dynamic/Instance variables & constants
   * 
   */
   protected TraceHandler traceHandler;
   /**
    * Resource path of the dictionary; the dictionary is loaded from it only while the shared table
    * is still null.
    */
   protected String       dicPath;
   
   // hash table that contains entries of the chinese dictionnary
   protected static Hashtable hashTable;
   /**
   * ----------------------------------------------------
   * 
   * Constructor
   * 
   */

   public ChineseUtils(TraceHandler traceHandler, String dicPath)
   {
      this.traceHandler = traceHandler;
      this.dicPath = dicPath;
      
      // the dictionary is loaded only once and shared by all instances
      if(hashTable == null)
      {
         traceHandler.trace(2, "ChineseUtils, ChineseUtils : Build hash table for chinese dictionnary");

         // Keys are one-character strings, and each value is a LinkedList of the dictionary lines
         // that begin with that character, in file order.
         hashTable = new Hashtable();
         File dicFile = new File(dicPath);
         String sCurrentLine;
         LinkedList list = new LinkedList();
         InputStream stream = null;
         // previousKey holds the first character of the group being collected; "!" is its starting
         // value before any group exists.
         String previousKey = "!";
         int isFirstLine = 1;

         stream = ProgramHelper.convertResourceToInputStream(traceHandler, dicPath);  
         Scanner s = new Scanner(stream, "UTF-8");
         try
         {
         Pattern aPattern = Pattern.compile("[\r\n]");
         
         s.useDelimiter(aPattern);
         
         while (s.hasNext())
         {
            sCurrentLine = s.nextLine();
            if( isFirstLine == 1 )
            {
               // first char is not relevant
               isFirstLine = 0;
               sCurrentLine = sCurrentLine.substring(1, sCurrentLine.length());
            }
            // Blank lines are skipped, so they neither start a group nor reach substring(0, 1).
            if( sCurrentLine.length() == 0 )
            {
               continue;
            }
            traceHandler.trace(3, "ChineseUtils, ChineseUtils : new "+sCurrentLine);
            // Lines are grouped while they share a first character, so entries with the same first
            // character must sit next to each other; if a character's lines appear again later,
            // put replaces the earlier list for that key.
            if( sCurrentLine.startsWith(previousKey) )
            {
               traceHandler.trace(3, "ChineseUtils, ChineseUtils : add "+sCurrentLine+" in list");
               list.add(sCurrentLine);
            }
            else
            {
               // The size check keeps the empty starting list from being stored under "!".
               if(list.size() > 0)
               {
                  traceHandler.trace(3, "ChineseUtils, ChineseUtils : add "+previousKey+" in hash table");
                  hashTable.put(previousKey, list);
               }
               list = new LinkedList();
               traceHandler.trace(3, "ChineseUtils, ChineseUtils : add "+sCurrentLine+" in list");
               list.add(sCurrentLine);
               previousKey = sCurrentLine.substring(0, 1); 

            }
         }
         // A group is stored only when the next one starts, so the final group is stored here. If
         // no line was read, this puts an empty list under "!".
         hashTable.put(previousKey, list);
         }
         finally
         {
            s.close();
         }
         traceHandler.trace(2, "ChineseUtils, ChineseUtils : Hash table built size "+hashTable.size());
      }
   }

   /**
   * -----------------------------------------------------------------
   * Build a list of chinese words out of a chinese string 
   */

   public LinkedList<String> buildChineseWordList(String aString)
   {
      // Returns null for null or empty input, and otherwise a list that may be empty. Words are
      // appended in the order found and may repeat or overlap.
      if(aString!=null && !aString.equals(""))
      {
         traceHandler.trace(2, "ChineseUtils, buildChineseWordList : manage string "+aString);

         File dicFile = new File(dicPath);
         LinkedList<String> wordList = new LinkedList<String>();
         int stringLength = aString.length();
         String currentChar;
         LinkedList list = new LinkedList();
         int unknowCharCount = 0;
         int lastModifiedIndex = 0;

         for(int i = 0; i < stringLength ; i++)
         {
            traceHandler.trace(3, "ChineseUtils, buildChineseWordList : start index "+i); 
            int newWordLength;
            currentChar = aString.substring(i, i+1);

            // at first stop on white spaces
            if(currentChar.matches("[ \t\n\f\r]") == true)
            {
               // Whitespace produces no word and is not counted as unknown.
               traceHandler.trace(3, "ChineseUtils, buildChineseWordList : whitespace at index "+i); 
            }
            else
            {
               // then, stop on romaji chars
               if(currentChar.matches("[a-zA-Z_0-9\\-è]+") == true)
               {
                  // The run grows one character at a time until it stops matching or reaches the
                  // end of the string; after a failed match, j steps back so currentChar is the
                  // longest matching run. Example: in "ab c" at i = 0, the run grows to "ab ",
                  // fails, and j returns to 2, giving "ab".
                  int j = i + 1;
                  while( (currentChar.matches("[a-zA-Z_0-9\\-è]+") == true) && (j < stringLength))
                  {
                     j ++;
                     currentChar = aString.substring(i, j);
                  }
                  if(currentChar.matches("[a-zA-Z_0-9\\-è]+") == false)
                  {
                     j --;
                     currentChar = aString.substring(i, j);
                  }
                  newWordLength = j - i;
                  // A single Latin letter or digit is traced but not kept as a word.
                  if(newWordLength > 1)
                  {
                     traceHandler.trace(2, "ChineseUtils, buildChineseWordList : roman word "+ currentChar +" at index "+i); 
                     wordList.add(currentChar);
                  }
                  else
                  {
                     traceHandler.trace(2, "ChineseUtils, buildChineseWordList : roman character "+ currentChar +" at index "+i); 
                  }
                  
                  // resume on the first character after the roman sequence
                  i = j - 1;
               }// end romaji pattern matching
               else
               {
                  boolean charIsInDictionnary = hashTable.containsKey(currentChar);
                  if(charIsInDictionnary == true)
                  {
                     list = (LinkedList) hashTable.get(currentChar);
                     traceHandler.trace(2, "ChineseUtils, buildChineseWordList : index "+i+" words list size "+list.size()); 
                  }
                  else
                  {
                     traceHandler.trace(2, "ChineseUtils, buildChineseWordList : character at index "+i+" not found in hash table"); 
                  }
                  
                  boolean sequenceFound = false;
                  if(charIsInDictionnary == true)
                  {
                     // Only the next eight characters are compared, so a dictionary entry longer
                     // than eight characters can never match.
                     int j = i + 8;
                     if(j > stringLength)
                     {
                        j = stringLength;
                     }
                     String substring = aString.substring(i, j);
                     for (Iterator iterator = list.iterator(); iterator.hasNext();)
                     {
                        String wordElem = (String) iterator.next();
                        // Every entry that is a prefix of the window is added, not just the
                        // longest. Example: with entries X and XY under key X and input XYZ, both
                        // are added at i = 0 and lastModifiedIndex becomes 1.
                        if(substring.startsWith(wordElem))
                        {
                           traceHandler.trace(2, "ChineseUtils, buildChineseWordList : index "+i+" : found "+wordElem+" in dico"); 
                           sequenceFound = true;
                           wordList.add(wordElem);
                           int lastWorkIndex = i + wordElem.length() - 1;
                           if(lastWorkIndex > lastModifiedIndex)
                           {
                              lastModifiedIndex = lastWorkIndex;
                           }
                        }
                     }
                  }

                  // A character counts as unknown only if nothing matched at it and it lies beyond
                  // the end of every word matched so far, so characters inside an earlier match
                  // are not counted. The count is used only in the trace.
                  if((sequenceFound != true) && (i > lastModifiedIndex ) )
                  {
                     currentChar = aString.substring(i, i + 1);
                     traceHandler.trace(2, "ChineseUtils, buildChineseWordList : character at index " + i + " not found");
                     unknowCharCount++; 
                  }
               }
            }
         }
         
         traceHandler.trace(2, "ChineseUtils, buildChineseWordList : done, "+ wordList.size() + " word(s)/expression(s) found, " + unknowCharCount + " character(s) not found");
         return wordList;
      }
      return null;
   } 
   
}
