package com.lanvebex.doc.search.nls;

import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class NlsHandler {

	protected final String ENCODING = "UTF-8";

	protected String doubleQuote;
	protected String whitespaceAndQuotes;
	protected String quotesOnly;

	// Store the list of common words
	protected TokenSet commonWords;
	protected String language;
	protected String wordSeparator;
	protected Properties configFile;
	protected Reader configReader;

	// Chinese dictionary path
	protected String dicPath;

	protected Pattern p_Temp;

	protected TraceHandler traceHandler;

	public NlsHandler(TraceHandler traceHandler) {
		this.traceHandler = traceHandler;
		this.dicPath = "";

		doubleQuote = "\"";
		// Stores white space and quotes for whitespaceAndQuotes stringSeparators
		whitespaceAndQuotes = " \t\r\n\"";
		// Stores white quotes for whitespaceAndQuotes stringSeparators
		quotesOnly = "\"";
		// Stores whitespace
		wordSeparator = " ";

		// pattern used to remove extra spaces
		p_Temp = Pattern.compile("\\s+");

		// This stays empty until loadProperties runs; before that, getText and
		// loadLanguageProperty return their fallbacks.
		configFile = new Properties();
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
		// The value is upper-cased here but not in loadLanguageProperty. Every comparison uses
		// equalsIgnoreCase, so both forms work. A null argument throws.
		this.language = language.toUpperCase();
	}

	public String getDicPath() {
		return dicPath;
	}

	public void setDicPath(String dicPath) {
		this.dicPath = dicPath;
	}

	public void setConfigReader(Reader configReader) {
		this.configReader = configReader;
	}

	public boolean loadProperties() {
		traceHandler.trace(3, "NlsHandler, loadProperties : begin");

		// load the common words
		try {
			configFile.load(configReader);

			String commonWordsStr = configFile.getProperty("commonWords");
			// If the "commonWords" key is missing, getProperty returns null and split throws. That
			// case, like a null or unreadable reader, lands in the catch and loads the EN list.
			// Entries are trimmed, so "a, the" yields "a" and "the".
			String[] commonWordsStrSplitted = commonWordsStr.split(",");

			commonWords = new TokenSet();
			// ":" is always a common word, whether the list comes from the file or from the
			// fallback.
			commonWords.add(":");
			for (int i = 0; i < commonWordsStrSplitted.length; i++)
				commonWords.add(commonWordsStrSplitted[i].trim());

			traceHandler.trace(3, "NlsHandler, loadProperties : done");
			return true;
		} catch (Exception e) {
			traceHandler.trace(1, "NlsHandler, loadProperties : unable to find properties file");

			// fall back: default EN common words
			traceHandler.trace(1, "NlsHandler, loadProperties : loading fallback EN common words");
			commonWords = new TokenSet();
			commonWords.add(":");
			commonWords.add("a");
			commonWords.add("and");
			commonWords.add("be");
			commonWords.add("for");
			commonWords.add("from");
			commonWords.add("has");
			commonWords.add("i");
			commonWords.add("in");
			commonWords.add("is");
			commonWords.add("it");
			commonWords.add("of");
			commonWords.add("on");
			commonWords.add("the");
			commonWords.add("to");

			// A false result means the fallback list is in use. commonWords is never left null
			// after this method.
			return false;
		}

	}

	public void loadLanguageProperty() {
		String result = configFile.getProperty("language");

		if (result != null) {
			traceHandler.trace(2, "NlsHandler, loadLanguageProperty : Language set to " + result);
			language = result;
		} else {
			// default english if result is empty
			traceHandler.trace(2, "NlsHandler, loadLanguageProperty : Language set to default EN");
			language = "EN";
		}

	}

	/**
	 * Get the text value of the parameter from the configuration file
	 * 
	 * @param param
	 * @return the configured text, a fallback EN value or the parameter itself
	 */
	public String getText(String param) {
		// properties file: text values for product extension
		String result = configFile.getProperty(param);

		if (result != null) {
			traceHandler.trace(4, "NlsHandler, getText : " + param + "-> " + result);
			return result;
		} else {
			// fall back values
			traceHandler.trace(2, "NlsHandler, getText : " + param + "-> fallback EN value");

			// These defaults are matched ignoring case. Any other missing key returns itself, so
			// the result is never null.
			if (param.equalsIgnoreCase("NoDescription"))
				return "No description found";
			else if (param.equalsIgnoreCase("module.brand.all"))
				return "General";
			else if (param.equalsIgnoreCase("module.domain.all"))
				return "General";
			else if (param.equalsIgnoreCase("module.appname.all"))
				return "General";

			return param;
		}

	}

	/**
	 * Check if this locale is a special language (JP, JA, CN, ZH or RU)
	 * 
	 * @return true for a special language
	 */
	public boolean isSpecialLanguage() {
		// language must be set first with setLanguage or loadLanguageProperty; until then it is
		// null and this throws NullPointerException. stringSplitIntoWords and cleanString have the
		// same precondition.
		if (   language.equalsIgnoreCase("JP") 
			|| language.equalsIgnoreCase("JA") 
			|| language.equalsIgnoreCase("CN") 
			|| language.equalsIgnoreCase("ZH")
			|| language.equalsIgnoreCase("RU")) {
			return true;
		}

		return false;

	}

	/**
	 * Split a text string into a list of words. JA and CN texts are split with
	 * the Japanese and Chinese utilities
	 * 
	 * @param text
	 * @param encoding source HTML file encoding
	 * @return List of words
	 */
	public LinkedList<String> stringSplitIntoWords(String text, String encoding) {
		LinkedList<String> words = new LinkedList<String>();

		// Add encoding management to transform text in UTF-8

		if (!encoding.equals(ENCODING)) {

			try {
				text = new String(text.getBytes(encoding), ENCODING);
			} catch (UnsupportedEncodingException e) {
				// fall back on ISO-8859-1
				try {
					// An unknown encoding name falls back to the ISO-8859-1 bytes. Java always
					// supports ISO-8859-1 and UTF-8, so the inner catch is not expected to fire.
					text = new String(text.getBytes("ISO-8859-1"), ENCODING);
				} catch (UnsupportedEncodingException ee) {
					traceHandler.trace(1, "NlsHandler, stringSplitIntoWords : unsupported encoding");
				}
				;
			}
		}

		// Initialize the parsers
		if (language.equalsIgnoreCase("JP") || language.equalsIgnoreCase("JA")) {
			// build the Japanese tokenizer
			JapaneseUtils jpUtils = new JapaneseUtils(traceHandler);

			// get the word list
			return jpUtils.buildJapaneseWordList(text);

		} else if (language.equalsIgnoreCase("CN") || language.equalsIgnoreCase("ZH")) {

			// build the Chinese tokenizer
			ChineseUtils zhUtils = new ChineseUtils(traceHandler, dicPath);

			// Chinese text needs extra cleaning before parsing
			text = this.cleanString(text);

			// get the word list
			return zhUtils.buildChineseWordList(text);

		} else {
			// European languages

			// Try to split string in words using StringTokenizer
			StringTokenizer tokenizer = new StringTokenizer(text);

			// The default delimiters are space, tab, newline, carriage return and form feed.
			// Punctuation stays attached to words, and empty text gives an empty list.
			while (tokenizer.hasMoreTokens()) {
				String word = tokenizer.nextToken();
				words.add(word);
				traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : found " + word);
			}

			traceHandler.trace(3, "NlsHandler, stringSplitIntoWords : done");
			return words;
		}

	}

	/**
	 * Normalize a word: - downcase, - trim one leading and one trailing
	 * punctuation mark, - escape
	 * 
	 * @param text
	 * @return the normalized word, or null if it is empty
	 */
	public String normalizeWord(String text) {
		// change all to lower
		String strRes = text.toLowerCase();

		// trim final point, colon, "?", "!"
		if (strRes.endsWith(".") || strRes.endsWith(";") || strRes.endsWith(",") || strRes.endsWith(":")
				|| strRes.endsWith("?") || strRes.endsWith("!") || strRes.endsWith("*") || strRes.endsWith("=")
				|| strRes.endsWith("(") || strRes.endsWith(")") || strRes.endsWith("[") || strRes.endsWith("]") || strRes.endsWith("{")
				|| strRes.endsWith("}")) {
			// At most one trailing and then one leading mark is removed: "(foo)," becomes "(foo)"
			// here and "foo)" below. A lone mark such as "." ends up empty, so null is returned.
			try {
				strRes = strRes.substring(0, strRes.length() - 1);
			} catch (java.lang.StringIndexOutOfBoundsException e) {
				return null;
			}
		}
		traceHandler.trace(3, "NlsHandler, normalizeWord : after Trim final punctuation mark [" + strRes + "]");

		// trim starting point, colon, "?", "!"
		if (strRes.startsWith(".") || strRes.startsWith(";") || strRes.startsWith(",") || strRes.startsWith(":")
				|| strRes.startsWith("?") || strRes.startsWith("!") || strRes.startsWith("*") || strRes.startsWith("=")
				|| strRes.startsWith("(") || strRes.startsWith(")") || strRes.startsWith("[") || strRes.startsWith("]") || strRes.startsWith("{")
				|| strRes.startsWith("}")) {
			try {
				strRes = strRes.substring(1, strRes.length());
			} catch (java.lang.StringIndexOutOfBoundsException e) {
				return null;
			}
		}

		traceHandler.trace(3, "NlsHandler, normalizeWord : after Trim initial punctuation mark [" + strRes + "]");

		// replace & -> &amp;
		strRes = strRes.replaceAll("\\&", "&amp;");

		// replace ' -> &apos;
		// replace " -> &quot;
		// replace < -> &lt;
		// replace > -> &gt;

		strRes = strRes.replaceAll("\\'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\\<", "&lt;").replaceAll("\\>",
				"&gt;");

		traceHandler.trace(3, "NlsHandler, normalizeWord : after entities [" + strRes + "]");

		// Callers must handle null, which is returned for any word that is empty after trimming.
		if (!strRes.isEmpty()) {
			return strRes;
		} else {
			return null;
		}
	}

	public String encodeFormValue(String text) {
		// escape the form value
		try {
			// Form encoding turns spaces into "+": "a b&c" gives "a+b%26c". UTF-8 is always
			// supported, so the catch is not reached.
			return URLEncoder.encode(text, ENCODING);
		} catch (java.io.UnsupportedEncodingException e) {
			// should never happen
			return text;
		}
	}

	public String cleanString(String text) {

		// cleaning String that should be removed/replaced by blanks
		if (this.language.equalsIgnoreCase("CN") || this.language.equalsIgnoreCase("ZH")) {
			text = this.cleanChineseString(text);
		}

		// These run before the punctuation pass, which would otherwise blank only the "&" and
		// leave "endash" as a word.
		text = text.replaceAll("&endash", " ");
		text = text.replaceAll("&emdash", " ");
		text = text.replace('/', ' ');
		text = text.replace('|', ' ');
		text = text.replace('\u009C', ' ');
		text = text.replace('\u009E', ' ');
		text = text.replace('\u00A0', ' ');
		text = text.replace('\u2012', ' ');
		text = text.replace('\u2013', ' ');
		text = text.replace('\u2014', ' ');
		text = text.replace('\u2015', ' ');
		text = text.replace('\u2053', ' ');
		text = text.replace('\u2018', ' ');
		text = text.replace('\u2019', ' ');
		text = text.replace('\u201C', ' ');
		text = text.replace('\u201D', ' ');

		text = text.replace('?', ' ');

		// replace punctuation except '-', ''', '_' and '.' by blanks
		text = text.replaceAll("(?![-])(?!['])(?![_])(?![.])\\p{Punct}", " ");

		// Removed characters become blanks and inner runs of spaces remain: "a/b (c)" gives "a b
		// c". cleanStringWhiteSpaces collapses them.
		return text.trim();
	}

	public String cleanChineseString(String text) {
		// cleaning String that should be removed/replaced by blanks

		text = text.replaceAll(",", " ");

		text = text.replace('"', ' ');
		text = text.replace('=', ' ');
		text = text.replace('+', ' ');
		text = text.replace('(', ' ');
		text = text.replace(')', ' ');

		text = text.replace('?', ' ');
		text = text.replace('*', ' ');

		return text.trim();

	}

	/**
	 * 
	 * Remove Extra spaces in the input texts
	 * 
	 * 
	 * @param text Input Text
	 * @return Text without extra spaces
	 * 
	 */

	public String cleanStringWhiteSpaces(String text) {
		// \s matches ASCII whitespace only by default, so a no-break space survives. "a \t\n b"
		// becomes "a b".
		return p_Temp.matcher(text).replaceAll(" ").trim();
	}

}
