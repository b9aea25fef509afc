package com.lanvebex.doc.index.nls;

import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * NlsHandler manage string for a given language.
 * 
 * Methods are implemented for each supported language, removeInvalidXMLCharacters is applied before all other operations
 * cleanString= : clean a string in parameter, following the language and return the result. stringSplitIntoWords splt
 * the string into words for one given language and return the word list.
 */

public class NlsHandler {

    /**
     * The doubleQuote character. UTF8 has a specific way to represent character out of the basic ASCII table. This is
     * part o characters defined by ISO-8859-1
     */
    protected String doubleQuote;

    /**
     * West european whitespace characters. Whitespace or quote. UTF8 has a specific way to represent character out of
     * the basic ASCII table. This is part o characters defined by ISO-8859-1 for better accuracy.
     */
    protected String whitespaceAndQuotes;

    /**
     * Quote only
     */
    protected String quotesOnly;

    /**
     * ISO 3166 country code
     */
    protected String language;

    /**
     * Word separator for all languages
     */
    protected String wordSeparator;

    /**
     * Dictionary path for Chinese
     */
    protected String dicPath;

    /**
     * traceHandler
     */
    protected TraceHandler traceHandler;

    /**
     * temporarly used pattern
     */
    protected Pattern p_Temp;

    /**
     * Set up the basic element based on the language.
     * 
     * @param traceHandler The trace handler.
     * @param language The language.
     */
    public NlsHandler (TraceHandler traceHandler, String language) {
        // dicPath is empty here, so Chinese splitting finds no dictionary unless setDicPath is
        // called before the first Chinese split builds the shared table.
        this(traceHandler, language, "");

        p_Temp = Pattern.compile("\\s+");
    }

    /**
     * Set up the basic element based on the language.
     * 
     * @param dicPath The dictonary defining the language.
     * @param language The language.
     */
    public NlsHandler (TraceHandler traceHandler, String language, String dicPath) {
        // Initialize tracing handler
        this.traceHandler = traceHandler;

        // Save the dictionary path (for Chinese)
        this.dicPath = dicPath;

        // Setup the language
        setLanguage(language);

        doubleQuote = "\"";
        whitespaceAndQuotes = " \t\r\n" + doubleQuote;
        quotesOnly = doubleQuote;
        wordSeparator = " ";

        p_Temp = Pattern.compile("\\s+");
    }

    /**
     * getDoubleQuote : Get the double quote depending on the file encoding
     * 
     * @return the double quote (1 or 2 characters)
     */
    public String getDoubleQuote () {
        return doubleQuote;
    }

    /**
     * getWhitespaceAndQuotes
     * 
     * @return the whitespace and double quote list (1 or 2 characters)
     */
    public String getWhitespaceAndQuotes () {
        return whitespaceAndQuotes;
    }

    /**
     * get quote list
     * 
     * @return the quote list
     */
    public String getQuotesOnly () {
        return quotesOnly;
    }

    /**
     * getWordSeparator
     * 
     * @return word separator for this language
     */
    public String getWordSeparator () {
        return wordSeparator;
    }

    /**
     * getLanguage
     * 
     * @return language
     */
    public String getLanguage () {
        return language;
    }

    /**
     * setLanguage
     * 
     * @param language
     */
    public void setLanguage (String language) {
        // Save the language and keep only the first 2 characters
        this.language = language.substring(0, 2).toUpperCase();

        // tracing
        traceHandler.trace(2, "NlsHandler, SetLanguage : new language is " + this.language);
    }

    /**
     * getDicPath
     * 
     * @return dictionary path
     */
    public String getDicPath () {
        return dicPath;
    }

    /**
     * setDicPath
     * 
     * @param dicPath
     */
    public void setDicPath (String dicPath) {
        this.dicPath = dicPath;
    }

    /**
     * removeInvalidXMLCharacters
     * 
     * @param s string to analyze
     * @return String without characters which are not valid for an XML file
     */
    public String removeInvalidXMLCharacters (String s) {
        if ( s != null ) {
            StringBuilder out = new StringBuilder();
            int codePoint;
            // Stepping by code point keeps surrogate pairs together. The kept ranges are the XML
            // 1.0 Char production. The traced i is a UTF-16 offset, not a code point.
            for ( int i = 0 ; i < s.length() ; i += Character.charCount(codePoint) ) {
                codePoint = s.codePointAt(i);
                // code point 38144 is removed as well
                if ( ( (codePoint == 0x9)
                                || (codePoint == 0xA)
                                || (codePoint == 0xD)
                                || ( (codePoint >= 0x20) && (codePoint <= 0xD7FF) )
                                || ( (codePoint >= 0xE000) && (codePoint <= 0xFFFD) )
                                || ( (codePoint >= 0x10000) && (codePoint <= 0x10FFFF) ) )
                                && (codePoint != 38144) ) {
                    out.append(Character.toChars(codePoint));
                }
                else {
                    traceHandler.trace(3, "NlsHandler, removeInvalidXMLCharacters : invalid character found at codePoint #" + i);
                }
            }
            return out.toString();
        }
        return "";
    }

    /**
     * cleanString common denominator for all languages
     * 
     * @param str string to analyze
     * @return string cleaned
     */
    public String cleanString (String str) {

        // TODO add a case clause for screening : per language ?
        return str.replaceAll(",", " ")
                        .replaceAll("ï¿½", " ")
                        .replaceAll("ï¿½", " ")
                        .replace('"', ' ') // replace quote " by a space
                        .replaceAll("ï¿½", " ")
                        .replaceAll("ï¿½", " ")
                        .replaceAll("ï¿½", " ")
                        .replace('=', ' ') // e.g. Cloning=Happy
                        .replaceAll("&endash", " ") // -
                        .replaceAll("&emdash", " ") // --
                        .replace('‒', ' ')
                        .replace('–', ' ')
                        .replace('—', ' ')
                        .replace('―', ' ')
                        .replace('⁓', ' ')
                        .replaceAll("ï¿½", " ")
                        .replaceAll("ï¿½", " ")
                        .replaceAll("ï¿½", " ")
                        .replace('/', ' ')
                        .replace('\u00a0', ' ')
                        .replace('|', ' ')
                        .replace('+', ' ')
                        .replace('(', ' ')
                        .replace(')', ' ')
                        .replace('?', ' ')
                        .replace('*', ' ')
                        .replace('“', ' ')
                        .replace('”', ' ') // Double quotes
                        .replace('‘', ' ')
                        .replace('’', ' ') // Single quotes
                        .replaceAll("(?![-])(?!['])(?![_])(?![.])\\p{Punct}", " ") // punctuation : don't replace ' - _ .
                        .trim();
    }

    /**
     * cleanStringWhiteSpaces common denominator for all languages
     * 
     * @param str string to analyze
     * @return string cleaned
     */
    public String cleanStringWhiteSpaces (String str) {

        // Cleanup the abstract 1 - Replace <CR> <SPACE> <TAB> wich we want to suppress by a single space

        return p_Temp.matcher(str).replaceAll(" ").trim();

    }

    /**
     * Split a string into words This routine takes care of the coding used for the input string
     * 
     */
    public LinkedList<String> stringSplitIntoWords (String str, String encoding) {

        traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : string " + str);
        LinkedList<String> words = new LinkedList<String>();

        // Reinterpret the string bytes in the given encoding as UTF-8

        if ( encoding.equals("UTF-8") == false ) {
            try {
                str = new String(str.getBytes(encoding), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                try {
                    str = new String(str.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    traceHandler.trace(1, "NlsHandler, stringSplitIntoWords : unsupported encoding");
                }
            }
        }

        // Japanese text is split without cleanString, while Chinese text is cleaned first.
        if ( language.equalsIgnoreCase("JP") || language.equalsIgnoreCase("JA") ) {
            // Japanese
            JapaneseUtils jpUtils = new JapaneseUtils(traceHandler);
            return jpUtils.buildJapaneseWordList(str);
        }
        else if ( language.equalsIgnoreCase("CN") || language.equalsIgnoreCase("ZH") || language.equalsIgnoreCase("ZH-CN") ) {
            // Chinese
            ChineseUtils zhUtils = new ChineseUtils(traceHandler, dicPath);
            str = cleanString(str);
            // Returns null when cleaning leaves an empty string, such as input made only of
            // punctuation.
            return zhUtils.buildChineseWordList(str);
        }
        else {
            // No specific procedure to follow, split into words using the word separator

            StringTokenizer st = new StringTokenizer(str);
            while ( st.hasMoreTokens() ) {
                String word = st.nextToken();
                words.add(word);
                traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : found " + word);
            }

            traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : done");

            return words;
        }
    }

}
