/*
 * Holds the language settings for search. A Properties table, read from a config reader, supplies
 * translated interface strings and a list of common words; hardcoded English values stand in when
 * a key or the whole file is missing. setConfigReader stores the reader and loads it at once, and
 * getText and loadLangParam read that same table, so before that call they see only defaults. Text
 * is split into words by language: Japanese and Chinese codes go to helper classes, and every
 * other code is split on whitespace. normalizeWord strips edge punctuation from a token and
 * escapes XML characters, and encodeFormValue URL-encodes values.
 */
package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

public class NlsHandler {

	/**
	 * Target charset for stringSplitIntoWords. It is compared with equals, which is case
	 * sensitive, so a caller passing "utf-8" still triggers the re-decoding step.
	 */
	protected final String ENCODING = "UTF-8";
	protected String doubleQuote;
	protected String whitespaceAndQuotes;
	protected String quotesOnly;
	/**
	 * Stays null until loadParameters runs. After that it always contains ":" plus either the
	 * configured words or the English fallback list.
	 */
	protected TokenSet commonWords;
	/**
	 * The constructor and setLanguage upper-case this value, but loadLangParam stores the property
	 * as written. Every comparison in this class uses equalsIgnoreCase, so the case does not
	 * change behaviour here, though getLanguage may return mixed case.
	 */
	protected String language;
	protected String wordSeparator;
	protected Properties configFile;
	protected Reader configReader;
	/**
	 * Passed to ChineseUtils on each Chinese split, so setDicPath must be called before splitting
	 * Chinese text. It is empty by default.
	 */
	protected String dicPath;
	protected TraceHandler traceHandler;

	public NlsHandler(TraceHandler traceHandler, String language) {
		this.traceHandler = traceHandler;
		// A null language throws a NullPointerException here, as it does in setLanguage.
		this.language = language.toUpperCase();
		this.dicPath = "";
		this.doubleQuote = "\"";
		this.whitespaceAndQuotes = " \t\r\n\""; 
		this.quotesOnly = "\"";
		this.wordSeparator = " ";	
		// The table starts empty, so getText returns only fallback values until a reader has been
		// loaded.
		this.configFile = new Properties();
	}

	public String getDoubleQuote() {
		return doubleQuote;
	}

	public String getWhitespaceAndQuotes() {
		return whitespaceAndQuotes;
	}

	public String getQuotesOnly() {
		return quotesOnly;
	}

	public TokenSet getCommonWords() {
		return commonWords;
	}

	public String getWordSeparator() {
		return wordSeparator;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language.toUpperCase();
	}

	public String getDicPath() {
		return dicPath;
	}

	public void setDicPath(String dicPath) {
		this.dicPath = dicPath;
	}

	/**
	 * Sets the config reader for getText and loads its parameters.
	 */
	public void setConfigReader(Reader configReader) {
		this.configReader = configReader;
		// Loading happens right away and the success flag is discarded. A second call loads into
		// the same Properties object, so keys from an earlier reader stay unless the new one
		// overrides them.
		this.loadParameters();
	}

	/**
	 * Loads the common words from the config reader, falling back to EN values on failure.
	 */
	protected boolean loadParameters() {
		traceHandler.trace(2, "NlsHandler, loadParameters : begin for language " + this.language);
		try {
			// Properties.load leaves the reader open; closing it is up to whoever created it. A
			// null reader throws here and ends in the English fallback below.
			this.configFile.load(this.configReader);
			String commonWordsText = this.configFile.getProperty("commonWords");
			// If the file has no commonWords key, getProperty returns null, split throws a
			// NullPointerException, and the catch block installs the fallback list. Any other keys
			// already loaded stay available to getText.
			String commonWordsTab[] = commonWordsText.split(",");
			this.commonWords = new TokenSet();
			// ":" is added whatever the file contains, so it is always treated as a common word.
			this.commonWords.add(":");
			for (int i = 0; i < commonWordsTab.length; i++) {
				// Entries are trimmed, so "the, a ,of" yields "the", "a" and "of". split drops
				// trailing empty entries ("a,b," gives two words), but an inner ",," still adds an
				// empty string.
				this.commonWords.add(commonWordsTab[i].trim());
			}
			traceHandler.trace(2, "NlsHandler, loadParameters : done for language " + this.language);
			return true;
		} catch (Exception e) {
			traceHandler.trace(1, "NlsHandler, loadParameters : unable to find language " + this.language);
			traceHandler.trace(1, "NlsHandler, loadParameters : loading fallback EN parameters");
			//We haven't been able to load anything interesting in the properties file.
			//Try to load the fallback data. 
			this.commonWords = new TokenSet();
			this.commonWords.add(":");
			this.commonWords.add("a");
			this.commonWords.add("and");
			this.commonWords.add("be");
			this.commonWords.add("for");
			this.commonWords.add("from");
			this.commonWords.add("has");
			this.commonWords.add("i");
			this.commonWords.add("in");
			this.commonWords.add("is");
			this.commonWords.add("it");
			this.commonWords.add("of");
			this.commonWords.add("on");
			this.commonWords.add("to");
			this.commonWords.add("the");
			// false marks that the fallback list is in use.
			return false;
		}
	}

	/**
	 * Gets the text desired from the language selected.
	 * 
	 * @param key 
	 * The key of the text.
	 */
	public String getText(String key) {
		// A value from the file always wins. Otherwise the key is matched case-insensitively
		// against the English table below, so "SEMTOPIC.T" with no property returns "Task". The
		// property lookup itself is case sensitive.
		String text = this.configFile.getProperty(key);
		if (text != null) {
			traceHandler.trace(3, "NlsHandler, getText : " + key + "-> " + text);
			return text;
		} else {
			traceHandler.trace(2, "NlsHandler, getText : " + key + "-> fallback EN value");
			if (key.equalsIgnoreCase("Product")) {
				return "App";
			} else if (key.equalsIgnoreCase("module.quadrant")) {
				return "Quadrant";
			} else if (key.equalsIgnoreCase("module.domain")) {
				return "Domain";
			} else if (key.equalsIgnoreCase("module.brand")) {
				return "Brand";
			} else if (key.equalsIgnoreCase("NoResultFound")) {
				return "No result found";
			} else if (key.equalsIgnoreCase("TxtSearch")) {
				return "User Assistance";
			} else if (key.equalsIgnoreCase("GlossarySearch")) {
				return "Glossary";
			} else if (key.equalsIgnoreCase("MediaSearch")) {
				return "Media";
			} else if (key.equalsIgnoreCase("Search")) {
				return "Search";
			} else if (key.equalsIgnoreCase("GlossaryOnlySearch")) {
				return "Glossary Search";
			} else if (key.equalsIgnoreCase("FilterResultsBy")) {
				return "Filter results by";
			} else if (key.equalsIgnoreCase("DocumentationSet")) {
				return "Documentation set";
			} else if (key.equalsIgnoreCase("AllBrands")) {
				return "All brands";
			} else if (key.equalsIgnoreCase("AllDomains")) {
				return "All domains";
			} else if (key.equalsIgnoreCase("AllProcesses")) {
				return "All processes";
			} else if (key.equalsIgnoreCase("SearchType")) {
				return "Format & topic type";
			} else if (key.equalsIgnoreCase("AllFormats")) {
				return "All formats";
			} else if (key.equalsIgnoreCase("TextOnly")) {
				return "Text only";
			} else if (key.equalsIgnoreCase("GlossaryOnly")) {
				return "Glossary only";
			} else if (key.equalsIgnoreCase("MultimediaOnly")) {
				return "Multimedia only";
			} else if (key.equalsIgnoreCase("CAAOnly")) {
				return "CAA only";
			} else if (key.equalsIgnoreCase("AllTopics")) {
				return "All topics";
			} else if (key.equalsIgnoreCase("semtopic.t")) {
				return "Task";
			} else if (key.equalsIgnoreCase("semtopic.c")) {
				return "Concept";
			} else if (key.equalsIgnoreCase("semtopic.r")) {
				return "Reference";
			} else if (key.equalsIgnoreCase("semtopic.tr")) {
				return "Troubleshooting";
			} else if (key.equalsIgnoreCase("semtopic.l")) {
				return "Theme";
			} else if (key.equalsIgnoreCase("semsection.tu")) {
				return "Tutorial";
			} else if (key.equalsIgnoreCase("semsection.wn")) {
				return "What's new?";
			} else if (key.equalsIgnoreCase("UserProfile")) {
				return "User profile";
			} else if (key.equalsIgnoreCase("AllProfiles")) {
				return "All profiles";
			} else if (key.equalsIgnoreCase("module.uprofile.us")) {
				return "End User Guide";
			} else if (key.equalsIgnoreCase("module.uprofile.in")) {
				return "Installation";
			} else if (key.equalsIgnoreCase("module.uprofile.ad")) {
				return "Administration";
			} else if (key.equalsIgnoreCase("module.uprofile.pg")) {
				return "Programming";
			} else if (key.equalsIgnoreCase("module.uprofile.rf")) {
				return "Reference";
			} else if (key.equalsIgnoreCase("module.uprofile.cu")) {
				return "Customization";
			} else if (key.equalsIgnoreCase("AllLevels")) {
				return "All levels";
			} else if (key.equalsIgnoreCase("lprofile.beg")) {
				return "Beginner";
			} else if (key.equalsIgnoreCase("lprofile.adv")) {
				return "Advanced";
			} else if (key.equalsIgnoreCase("lprofile.exp")) {
				return "Expert";
			} else if (key.equalsIgnoreCase("CAAFilters")) {
				return "CAA filters";
			} else if (key.equalsIgnoreCase("AllLanguages")) {
				return "All languages";
			} else if (key.equalsIgnoreCase("devlang.cpp")) {
				return "C++";
			} else if (key.equalsIgnoreCase("devlang.vb")) {
				return "Visual Basic";
			} else if (key.equalsIgnoreCase("devlang.ws")) {
				return "Web Services";
			} else if (key.equalsIgnoreCase("devlang.idl")) {
				return "IDL";
			} else if (key.equalsIgnoreCase("devlang.java")) {
				return "Java";
			} else if (key.equalsIgnoreCase("devlang.js")) {
				return "JavaScript";
			} else if (key.equalsIgnoreCase("AllTypes")) {
				return "All types";
			} else if (key.equalsIgnoreCase("SearchEngineInitialization")) {
				return "Search engine initialization";
			} else if (key.equalsIgnoreCase("SearchEngineDone")) {
				return "Search engine done";
			} else if (key.equalsIgnoreCase("SearchEngineAnalyzesYourQuery")) {
				return "Analyzing your query...";
			} else if (key.equalsIgnoreCase("SearchEngineComputesGlossaryResults")) {
				return "Generating glossary results...";
			} else if (key.equalsIgnoreCase("SearchEngineComputesTxtResults")) {
				return "Generating text results...";
			} else if (key.equalsIgnoreCase("SearchEngineComputesCAAResults")) {
				return "Generating CAA results...";
			} else if (key.equalsIgnoreCase("SearchEngineComputesPdfResults")) {
				return "Generating PDF results...";
			} else if (key.equalsIgnoreCase("SearchEngineComputesMultimediaResults")) {
				return "Generating multimedia results...";
			} else if (key.equalsIgnoreCase("SearchEnginePaginatesResults")) {
				return "Paginating results";
			} else if (key.equalsIgnoreCase("SearchEngineReady")) {
				return "Search engine ready";
			} else if (key.equalsIgnoreCase("SearchInProgress")) {
				return "Search in progress";
			} else if (key.equalsIgnoreCase("NoDescription")) {
				return "No description found";
			} else if (key.equalsIgnoreCase("page")) {
				return "page";
			} else if (key.equalsIgnoreCase("text")) {
				return "text";
			} else if (key.equalsIgnoreCase("caa")) {
				return "CAA";
			} else if (key.equalsIgnoreCase("picture")) {
				return "picture";
			} else if (key.equalsIgnoreCase("sound")) {
				return "sound";
			} else if (key.equalsIgnoreCase("movie")) {
				return "movie";
			} else if (key.equalsIgnoreCase("glossary")) {
				return "glossary";
			} else if (key.equalsIgnoreCase("MoreGlossaryResults")) {
				return "More glossary results...";
			} else if (key.equalsIgnoreCase("Legend")) {
				return "Legend";
			} else if (key.equalsIgnoreCase("Numerics")) {
				return "Numerics";			
			} else if (key.equalsIgnoreCase("topictype.Uc")) {
				return "Use Cases";
			} else if (key.equalsIgnoreCase("topictype.Qr")) {
				return "Quick References";
			} else if (key.equalsIgnoreCase("topictype.Ta")) {
				return "Technical Articles";
			} else if (key.equalsIgnoreCase("other")) {
				return "";
			} else if (key.equalsIgnoreCase("")) {
				return "";
			} else {
				// Unknown keys are returned unchanged, so callers get the key text as a label and
				// never null; "Foo" returns "Foo".
				return key;
			}	
		}
	}

	/**
	 * Loads the language parameter.
	 */
	public void loadLangParam() {
		// Reads the "language" key from the loaded table, so it only gives file values after
		// setConfigReader. A missing key resets the language to "EN", replacing the value given to
		// the constructor.
		String languageParam = configFile.getProperty("language");
		if (languageParam != null) {
			traceHandler.trace(3, "NlsHandler, loadLangParam : " + languageParam);
			this.language = languageParam;
		} else {
			traceHandler.trace(3, "NlsHandler, loadLangParam : Language set to default EN");
			this.language = "EN";
		}
	}

	/**
	 * Checks if the selected language is a "special" language.
	 */
	public boolean isSpecialLanguage() {

		// RU counts as special here, while stringSplitIntoWords splits RU on whitespace like other
		// non-Asian languages.
		if (this.language.equalsIgnoreCase("JP") || this.language.equalsIgnoreCase("JA") || this.language.equalsIgnoreCase("CN") || this.language.equalsIgnoreCase("ZH") || this.language.equalsIgnoreCase("RU")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts a string to UTF-8 and splits it into words using specific spacing delimites according to the language.
	 * 
	 * @param text
	 * The text to convert and split.
	 * 
	 * @param textEncoding
	 * Supposed encoding of the text.
	 */
	public LinkedList<String> stringSplitIntoWords(String text, String textEncoding) {
		LinkedList<String> wordList = new LinkedList<String>();
		String token = null;
		// The text's characters are encoded in textEncoding and the resulting bytes are decoded as
		// UTF-8. For example, "Ã©" given as ISO-8859-1 becomes bytes C3 A9, which decode as "é". A
		// null textEncoding throws here.
		if (!textEncoding.equals(ENCODING)) {
			try {
				text = new String(text.getBytes(textEncoding), ENCODING);
			} catch(UnsupportedEncodingException uee1) {
				try {
					// An unknown encoding name makes the method retry with ISO-8859-1. If that
					// also fails, the text is split as it is.
					text = new String(text.getBytes("ISO-8859-1"), ENCODING);
				} catch(UnsupportedEncodingException uee2) {
					traceHandler.trace(1, "NlsHandler, stringSplitIntoWords : unsupported encoding");
				}
			}
		}
		// JP/JA and CN/ZH return the helper's list directly, so the final "done" trace is emitted
		// only for whitespace-split languages. A new helper is built on each call.
		if (this.language.equalsIgnoreCase("JP") || this.language.equalsIgnoreCase("JA")) {
			JapaneseUtils japaneseUtils = new JapaneseUtils(traceHandler);
			return japaneseUtils.buildJapaneseWordList(text);	
		} else if (this.language.equalsIgnoreCase("CN") || this.language.equalsIgnoreCase("ZH")) {
			ChineseUtils chineseUtils = new ChineseUtils(traceHandler, dicPath);
			return chineseUtils.buildChineseWordList(text);
		} else {
			// The default delimiters are space, tab, newline, carriage return and form feed, and
			// punctuation stays attached. "Hello, world" gives "Hello," and "world", and blank
			// text gives an empty list.
			StringTokenizer stringTokenizer = new StringTokenizer(text);
			while (stringTokenizer.hasMoreTokens()) {
				token = stringTokenizer.nextToken();
				wordList.add(token);
				traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : found " + token);
			}
		}
		traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : done");
		return wordList;
	}

	
	/**
	 * Cleans tokens so that bad forms are not indexed or searched.
	 * 
	 * @param token
	 * The token to clean.
	 */
	public String normalizeWord(String token) {
		// toLowerCase uses the default locale, so results can differ between machines with
		// different locale settings.
		token = token.toLowerCase();
		// At most one trailing mark is removed. "end.)" loses only ")" and becomes "end.".
		if (token.endsWith(".") || token.endsWith(";") || token.endsWith(",") || token.endsWith(":") || token.endsWith("?") || token.endsWith("!")
				|| token.endsWith("*") || token.endsWith("=") || token.endsWith("(") || token.endsWith(")") || token.endsWith("[") || token.endsWith("]")
				|| token.endsWith("{") || token.endsWith("}")) {
			try {
				// A single mark such as "." becomes the empty string here and is turned into null
				// at the end.
				token = token.substring(0,token.length()-1);
			} catch (StringIndexOutOfBoundsException e) {
				return null;
			}
		}
		// At most one leading mark is removed after the trailing step, so "(x)" becomes "(x" and
		// then "x".
		if ( token.startsWith(".") || token.startsWith(";") || token.startsWith(",") || token.startsWith(":") || token.startsWith("?") || token.startsWith("!")
				|| token.startsWith("*") || token.startsWith("=") || token.startsWith("(") ||  token.startsWith(")") || token.startsWith("[") ||  token.startsWith("]")
				|| token.startsWith("{") ||  token.startsWith("}")){
			try {
				token = token.substring(1,token.length());
			} catch (StringIndexOutOfBoundsException e) {
				return null;
			}
		}
		// Ampersands must be escaped first; otherwise the entities added on the following lines
		// would be escaped again, so "<" would end up as "&amp;lt;" instead of "&lt;". Example:
		// "a<b" becomes "a&lt;b".
		token = token.replaceAll("\\&", "&amp;");
		// Apostrophes and double quotes become entities too, so the token can be placed inside XML
		// attribute values of either quote style.
		token = token.replaceAll("\\'", "&apos;");
		token = token.replaceAll("\"", "&quot;");
		token = token.replaceAll("\\<", "&lt;");
		token = token.replaceAll("\\>", "&gt;");
		// Callers must handle null: it is returned whenever stripping leaves nothing.
		if (!token.isEmpty()) {
			return token;
		} else {
			return null;
		}
	}
	
	
	/**
	 * URL encodes a form value.
	 * 
	 * @param value
	 * String to encode.
	 */
	public String encodeFormValue(String value) {
		try {
			// Applies form encoding, so spaces become "+" and reserved characters become percent
			// escapes: "a b&c" becomes "a+b%26c". If the encoding call throws, the value is
			// returned unchanged.
			value = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException uee) { 
			//Should never happen in the utility usage.
		}
		return value;
	}
	

}
