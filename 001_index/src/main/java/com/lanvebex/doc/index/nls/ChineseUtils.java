package com.lanvebex.doc.index.nls;

import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Splits Chinese text by looking up dictionary words by their first character. The dictionary
 * table is static, so every instance shares whatever the first instance loaded.
 */
public class ChineseUtils {

    protected TraceHandler traceHandler;

    protected String dicPath;

    // just create hash table if not exists and not each time we need to create a new chinese string list
    protected static Hashtable hashTable = null;

    /**
     * ChineseUtils : class constructor
     * 
     * @param dicPath path to Chinese dictionary
     */
    public ChineseUtils (TraceHandler traceHandler, String dicPath) {
        // Initialize tracing handler
        this.traceHandler = traceHandler;

        this.dicPath = dicPath;

        // The table is filled only once, by the first instance. Later instances keep it even if
        // they pass another dicPath. If the file is missing, the table stays empty but non-null,
        // so this constructor never retries and no lookup ever matches.
        if ( hashTable == null ) {
            // Build hash table where key is the starting character of each word and value a list of words starting by this
            // character
            traceHandler.trace(2, "ChineseUtils, ChineseUtils : Build hash table for chinese dictionnary");
            hashTable = new Hashtable();

            File file = new File(dicPath);

            InputStream reader;
            try {
                reader = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                traceHandler.trace(1, "ChineseUtils, ChineseUtils : FileNotFoundException for chinese dictionnary");
                return;
            }
            Scanner scanner = new Scanner(reader, "UTF-8");
            scanner.useDelimiter(Pattern.compile("[\r\n]"));
            LinkedList<String> wordsList = new LinkedList<String>();
            String refWord = "!"; // impossible first char for our dico
            boolean firstWord = true;
            try {
            while ( scanner.hasNext() ) {
                String wordInDico = scanner.nextLine();
                if ( firstWord == true ) {
                    // remove BOM first character in the stream if exists
                    firstWord = false;
                    // The first character of the first line is dropped whether or not it is a BOM,
                    // so the file is expected to start with one.
                    wordInDico = wordInDico.substring(Math.min(1, wordInDico.length()), wordInDico.length());
                }
                if ( wordInDico.length() == 0 ) {
                    continue;
                }
                traceHandler.trace(3, "ChineseUtils, ChineseUtils : new " + wordInDico);
                // group words with same first character
                if ( wordInDico.startsWith(refWord) ) {
                    traceHandler.trace(3, "ChineseUtils, ChineseUtils : add " + wordInDico + " in list");
                    wordsList.add(wordInDico);
                } else {
                    // put the list in the hash table
                    if ( !wordsList.isEmpty() ) {
                        traceHandler.trace(3, "ChineseUtils, ChineseUtils : add " + refWord + " in hash table");
                        hashTable.put(refWord, wordsList);
                    }
                    // start a new word list
                    wordsList = new LinkedList<String>();
                    // first word in new list
                    traceHandler.trace(3, "ChineseUtils, ChineseUtils : add " + wordInDico + " in list");
                    wordsList.add(wordInDico);
                    refWord = wordInDico.substring(0, 1);
                }
            }
            // save the last
            hashTable.put(refWord, wordsList);
            // free memory
            wordsList = null;
            } finally {
                scanner.close();
            }
            traceHandler.trace(2, "ChineseUtils, ChineseUtils : Hash table built size " + hashTable.size());

        }
    }

    /**
     * buildChineseWordList : build a word list for chinese string
     * 
     * @param m_Text long chinese expression
     * @return word list
     */
    public LinkedList<String> buildChineseWordList (String m_Text) {

        // Callers get null, not an empty list, for null or empty input.
        if ( m_Text == null || m_Text.equals("") ) {
            return null;
        }

        traceHandler.trace(2, "ChineseUtils, buildChineseWordList : manage string " + m_Text);

        LinkedList<String> resList = new LinkedList<String>();

        int length = m_Text.length();
        String currentWord = "";
        LinkedList<String> wordsList = new LinkedList<String>();

        // let's start the loop to compare the expression with the dico
        int charNotFound = 0;
        int lastIndexFound = 0;
        int indexEnd;
        int index = 0;

        while ( index <= length - 1 ) {

            traceHandler.trace(3, "ChineseUtils, buildChineseWordList : start index " + index);
            indexEnd = index + 1;
            currentWord = m_Text.substring(index, indexEnd);

            if ( currentWord.matches("[ \t\n\f\r]") ) {
                traceHandler.trace(3, "ChineseUtils, buildChineseWordList : whitespace at index " + index);
                index++;
                continue;
            }

            // handle special use case : words are entirely romaja, not Chinese string
            if ( currentWord.matches("[a-zA-Z_0-9\\-è]+") ) {
                // The loop also stops at the end of the string. A run that ends the string is then
                // still all-matching, so no character is given back.
                while ( currentWord.matches("[a-zA-Z_0-9\\-è]+") && indexEnd < length ) {
                    // we move indexEnd forward until end of word, and end of string
                    indexEnd++;
                    currentWord = m_Text.substring(index, indexEnd);
                }

                // we really are in Chinese string with romaji words: drop the last non roman character
                if ( !currentWord.matches("[a-zA-Z_0-9\\-è]+") ) {
                    indexEnd--;
                    currentWord = m_Text.substring(index, indexEnd);
                }
                if ( indexEnd > (index + 1) ) {
                    // Word in string, without else case we just consider a romaji character
                    traceHandler.trace(2, "ChineseUtils, buildChineseWordList : roman word " + currentWord + " at index "
                                    + index);
                    resList.add(currentWord);
                }
                else {
                    // currentWord is just a romaji character
                    traceHandler.trace(2, "ChineseUtils, buildChineseWordList : roman character " + currentWord + " at index "
                                    + index);
                }
                index = indexEnd;
                continue;
            }

            // In the case of chinese, we can compare the string character by character, because the separator doesn't
            // exist.
            // As the resource file contain expressions starting with different first character, we can create a hashTable
            // to store the huge chinese dictionary
            //
            // search first word of the candidate in the table
            boolean found = hashTable.containsKey(currentWord);
            if ( found == true ) {
                // we compare with words which have the first character equal to currentWord
                wordsList = (LinkedList<String>) hashTable.get(currentWord);
                traceHandler.trace(2, "ChineseUtils, buildChineseWordList : index " + index + " words list size "
                                + wordsList.size());
            }
            else {
                // character is not firstCharWord
                traceHandler.trace(2, "ChineseUtils, buildChineseWordList : character at index " + index
                                + " not found in hash table");
            }

            boolean matched;
            matched = false;
            if (found == true) {
                // optimized case where, instead of comparing really characters 1 by 1, we compare a part of the string
                // from index, whith a max between 8 and the end of the string
                indexEnd = index + 8;
                if (indexEnd > length)
                    indexEnd = length;

                currentWord = m_Text.substring(index, indexEnd);
                // Every dictionary word that prefixes the window is added, so overlapping matches
                // are all kept. Because index then advances by only one, words inside a longer
                // match are looked up again.
                for ( String word : wordsList ) {
                    if ( currentWord.startsWith(word) ) {
                        matched = true;
                        traceHandler.trace(2, "ChineseUtils, buildChineseWordList : index " + index + " : found " + word
                                        + " in dico");
                        // word found
                        resList.add(word);
                        // keep the biggest match
                        if ( (index + word.length() - 1) > lastIndexFound ) {
                            lastIndexFound = index + word.length() - 1;
                        }
                    }
                }
            }

            if ( matched == false ) {
                // Characters covered by an earlier match are not counted as missing. Unmatched
                // characters are only counted, never added to the result.
                if ( index > lastIndexFound ) {
                    // we are outside of a word even known by the dico
                    currentWord = m_Text.substring(index, index + 1);
                    traceHandler.trace(2, "ChineseUtils, buildChineseWordList : character at index " + index
                            + " not found");
                    charNotFound++;
                }
            }

            index++;
        }

        traceHandler.trace(2, "ChineseUtils, buildChineseWordList : done, " + resList.size()
                        + " word(s)/expression(s) found, " + charNotFound + " character(s) not found");

        return resList;
    }

}
