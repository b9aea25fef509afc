package com.lanvebex.doc.search.html.swingparser;

import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Wraps the actual ParserCallback to detect charset differences.
 * When a charset differing from the used one is specified in the document, a
 * CharSetChangedError is thrown, unless an alternative charset was given.
 */
public class ParserWrapper extends HTMLEditorKit.ParserCallback
{
    private HTMLEditorKit.ParserCallback _callback;
    private String          _usedCharSet;
    private String          _specifiedCharSet;

    /** Finds explicit specification of charset inside a contentspec */
    private static String extractCharsetFromSpec(String contentSpec)
    {
        // Splits on ';', so "text/html; charset=UTF-8" yields the token "charset=UTF-8" and
        // returns "UTF-8". Returns null when there is no charset parameter.
        StringTokenizer st = new StringTokenizer(contentSpec, ";");

        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            int iEqualPos = token.indexOf('=');

            // iEqualPos > 0 skips tokens that have no name before '='. The name is matched
            // case-insensitively.
            if ((iEqualPos>0) && 
                (token.substring(0, iEqualPos).trim().equalsIgnoreCase("charset"))) 
            {
                return token.substring(iEqualPos+1).trim();
            }
        }

        return null;
    }

    /** tells if two given charset are equivalent */
    private static boolean isEncodingEquivalent(String enc1, String enc2)
    {
        // Only a difference in case is tolerated, so alias spellings such as "utf8" and "UTF-8"
        // count as different charsets.
        return enc1.equalsIgnoreCase(enc2);
    }


    /**
     * Ctr : Wrap the given parser callback to intercept charset meta tags
     * @param callback the callback to wrap
     * @param usedCharSet The name of the charset used to read the file to parse
     * @param specifiedCharSet The name of an alternative charset for usage when specified
     *    inside the file to parse. May be null : an exception will be thrown on any charset
     *    change.
     */
    public ParserWrapper(HTMLEditorKit.ParserCallback callback, 
                         String         specifiedCharSet, String usedCharSet) 
    {
        _callback = callback;
        _specifiedCharSet = specifiedCharSet;
        _usedCharSet      = usedCharSet;
    }


    public void handleComment(char[] data, int pos) 
    {
        // With a null callback, events are dropped, but the charset check in handleSimpleTag still
        // runs.
        if (_callback != null) 
            _callback.handleComment(data, pos);
    }

    public void handleEndTag(HTML.Tag t, int pos) 
    {
        if (_callback != null) 
            _callback.handleEndTag(t, pos);
    }

    public void handleError(String errorMsg, int pos) 
    {
        if (_callback != null) 
            _callback.handleError(errorMsg, pos);
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) 
    {
        // Only a META tag with http-equiv "Content-Type" (any case) and a content attribute is
        // examined.
        if ((t==HTML.Tag.META)
            && "content-type".equalsIgnoreCase((String) a.getAttribute(HTML.Attribute.HTTPEQUIV))
            && (a.getAttribute(HTML.Attribute.CONTENT) != null))
        {
            String charset = extractCharsetFromSpec((String) a.getAttribute(HTML.Attribute.CONTENT));
            if ((charset != null) && ( ! isEncodingEquivalent(charset, _usedCharSet)))
            {
                // This throws before the wrapped callback receives the META tag, which ends the
                // parse.
                if (_specifiedCharSet == null)
                    throw new CharSetChangedError(charset);

                // When an alternative charset is given, a mismatch only logs a warning and parsing
                // continues.
                System.out.println("Warning: new charset found ["+charset+"] beside original ["+_specifiedCharSet+"].");
            }
        }


        if (_callback != null) 
            _callback.handleSimpleTag(t, a, pos);
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) 
    {
        if (_callback != null) 
            _callback.handleStartTag(t , a, pos);
    }
 
    public void handleText(char[] data, int pos) 
    {
        if (_callback != null) 
            _callback.handleText(data, pos);
    }

    public void handleEndOfLineString(String data) 
    {
        if (_callback != null) 
            _callback.handleEndOfLineString(data);
    }
}
