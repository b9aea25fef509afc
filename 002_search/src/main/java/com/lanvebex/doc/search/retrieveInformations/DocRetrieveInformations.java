package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.pdf.PDFParser;
import com.lanvebex.doc.search.retrieveInformations.html.HTMLHandler;
import com.lanvebex.doc.search.retrieveInformations.html.ParserGetter;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads one documentation file, html or pdf, to get its abstract, its short description and text
 * chunks around search matches.
 */
public class DocRetrieveInformations {
    /**
     * All limits are in characters. Shortdesc keeps up to 150 characters of the abstract, and the
     * chunk window depends on how many chunks are kept.
     */
    protected final int MAX_LENGTH_SHORTDESC = 150;
    protected final int MAX_LENGTH_CHUNK1 = 200;
    protected final int MAX_LENGTH_CHUNK2 = 150;
    protected final int MAX_LENGTH_CHUNK3 = 100;

    protected InputStreamReader     inputStreamReader;
    protected HTMLEditorKit.Parser  parser;
    protected HTMLEditorKit.ParserCallback parserCallback;
    protected TraceHandler          traceHandler;
    protected NlsHandler            nlsHandler;
    protected String                filePath;
    protected SearchPatternSet      searchPatternSet;
    protected boolean               caaSpecialParameters;
    protected String                encoding;
    protected boolean               fileNotFound;
    protected boolean               pdf;
	
    // Constructor
    public DocRetrieveInformations(TraceHandler traceHandler, NlsHandler nlsHandler, StringPointer fileLink, boolean caaSpecialParameters) {
        this.traceHandler = traceHandler;
        this.nlsHandler = nlsHandler;
        this.filePath = fileLink.getStr();
        this.caaSpecialParameters = caaSpecialParameters;
        this.encoding = "UTF-8";
        this.fileNotFound = false;
        // Any ".pdf" after the first character marks the file as pdf, not only a trailing
        // extension.
        this.pdf = fileLink.getStr().indexOf(".pdf") > 0;
                	
	// This stream only tests that the resource exists; null marks the file as not found.
	InputStream inputStreamTest = ProgramHelper.convertResourceToInputStream(traceHandler, this.filePath);
	if (inputStreamTest == null) {
            fileNotFound = true;
        }
        else {
            try {
                inputStreamTest.close();
            }
            catch (IOException e) {
                traceHandler.trace(1, "DocRetrieveInformations, DocRetrieveInformations : Unable to close test stream");
            }
        }
        traceHandler.trace(3, "DocRetrieveInformations, DocRetrieveInformations : file under analysis: " + this.filePath);
    }
    
    // Parse the HTML file and put the result into result
    protected void parse(int mode, StringPointer result) {
        if (fileNotFound) {
            result.setStr("");
        }
	// A new parser and callback are made on each call, so every call reads the file again from the
	// start.
	this.parser = (new ParserGetter()).getParser();
	this.parserCallback = new HTMLHandler(traceHandler, mode, result, caaSpecialParameters);
	
        try {
            this.inputStreamReader = new InputStreamReader(ProgramHelper.convertResourceToInputStream(traceHandler, this.filePath), this.encoding);            
        }
        catch (UnsupportedEncodingException ex) {
            traceHandler.trace(1, "DocRetrieveInformations, parse : Bad encoding " + this.encoding);
        }
        catch (Exception e) {
            result.setStr("");
        }

        try {
            traceHandler.trace(3, "DocRetrieveInformations, parse : begin");
            parser.parse(inputStreamReader, parserCallback, true);
            traceHandler.trace(3, "DocRetrieveInformations, parse : done");
        }
        catch (IOException e) {
            traceHandler.trace(1, "DocRetrieveInformations, parse : Unable to read HTML file");
        }
        catch (Exception e) {
            result.setStr("");
        }
        finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            }
            catch (IOException e) {
                traceHandler.trace(1, "DocRetrieveInformations, parse : Unable to close HTML file");
            }
        }
    }

    // Get the abstract
    public String getAbstract() {
        String myabstract = nlsHandler.getText("NoDescription");
	StringPointer result = new StringPointer();
        // Mode 200 asks HTMLHandler for the abstract. Modes 201 and 202, used below, ask for the
        // shortdesc and the body.
        this.parse(RetrieveInfoConstants.DOC_ABSTRACT, result);
					
        // If abstract was defined, use it, else keep the "no description" text
        if (result.getStr() !=null && ! result.getStr().equals("") ) {
            myabstract = result.getStr();
            myabstract = cleanString(myabstract);
            traceHandler.trace(3, "DocRetrieveInformations, getAbstract : " + myabstract);
        }
        else {
            traceHandler.trace(3, "DocRetrieveInformations, getAbstract : NO ABSTRACT");
	}
        return myabstract;
    }

    // Get the short description (1st default choice), the abstract (2nd choice) is used when shortdesc is not available 
    public String getShortDesc(){

        if (pdf) {
            PDFParser pdfParser = new PDFParser(nlsHandler, traceHandler, this.filePath);
            // The pdf info is cleaned and returned as is, with no abstract fallback.
            String text = pdfParser.getInfo();  // try to get pdf title as shortdesc
            return cleanString(text);
        }

        StringPointer result = new StringPointer();
        this.parse(RetrieveInfoConstants.DOC_SHORTDESC, result);

        // If shortdesc was defined, set it, else get abstract
        if (result.getStr() !=null && ! result.getStr().equals("") ) {
            String shortdesc = result.getStr();
            shortdesc = cleanString(shortdesc);
            traceHandler.trace(3, "DocRetrieveInformations, getShortDesc : " + shortdesc);
            return shortdesc;
        }

        // Sometimes, there is no shortdesc in a html file, use its abstract instead
        String desc = this.getAbstract();

        // Get only the first MAX_LENGTH_SHORTDESC characters
        if (desc.length() > this.MAX_LENGTH_SHORTDESC) {
            desc = desc.substring(0, this.MAX_LENGTH_SHORTDESC) + " ...";
        }

        // If there is no description at all and caaSpecialParameters is set, put "no description" in shortdesc
        if (caaSpecialParameters && desc.equals("")) {
            return nlsHandler.getText("NoDescription");
        }
        else {
            return desc;
        }		
    }
		
    // Get three chunks of text, which contains words appearing in the user-requested search pattern
    public String getChunks(SearchPatternSet searchPatternSet) {
        if (pdf) {
            PDFParser pdfParser = new PDFParser(nlsHandler, traceHandler, this.filePath);
            String text = pdfParser.parsePDF();
            // For pdf, the chunks are the first 300 characters of the raw extracted text. This
            // text is not cleaned and ignores the patterns.
            return text.substring(0, Math.min(text.length(), 300));
        }

        this.searchPatternSet = searchPatternSet;
        StringPointer result = new StringPointer();
        this.parse(RetrieveInfoConstants.DOC_CONTENT, result);

        if (result.getStr() !=null && ! result.getStr().equals("") ) {
            String text = result.getStr(); // --> content of the doc
            text = cleanString(text);
            traceHandler.trace(3, "DocRetrieveInformations, text length " + text.length() + " = [" + text + "]");

            // ip possible values : -1 --> no occurrence was found!
            // x --> value of an occurrence

            int qsqCount = searchPatternSet.getQuotedSearchQueries().size();
            int stCount = searchPatternSet.getSearchTerms().size();

            // Rows hold quoted queries first, then search terms. The three columns hold the first
            // three match positions, or -1 when absent. Java fills new int arrays with 0, so -1 is
            // set explicitly.
            int[][] ip = new int[qsqCount + stCount][3]; // all ip are set to -1
            for (int i = 0; i < qsqCount; i++) {
                ip[i][0] = ip[i][1] = ip[i][2] = -1;
            }
            for(int i = qsqCount; i < qsqCount + stCount; i++) {
                ip[i][0] = ip[i][1] = ip[i][2] = -1;
            }

            int i = 0;
            for (String pattern : searchPatternSet.getQuotedSearchQueries()) {
                // Matching ignores case because both text and pattern are lowercased.
                ip[i][0] = text.toLowerCase().indexOf(pattern.toLowerCase()); // find first
                if (ip[i][0] != -1) {
                    // Searching from the previous position plus one lets matches overlap: "aa" in
                    // "aaa" is found at 0 and at 1.
                    ip[i][1] = text.toLowerCase().indexOf(pattern.toLowerCase(), ip[i][0] + 1); // find second
                }
                if (ip[i][1] != -1) {
                    ip[i][2] = text.toLowerCase().indexOf(pattern.toLowerCase(), ip[i][1] + 1); // find third
                }
                i++;
            }

            for (String pattern : searchPatternSet.getSearchTerms()) {
                ip[i][0] = text.toLowerCase().indexOf(pattern.toLowerCase());
                if (ip[i][0] != -1) {
                    ip[i][1] = text.toLowerCase().indexOf(pattern.toLowerCase(), ip[i][0] + 1);
                }
                if (ip[i][1] != -1) {
                    ip[i][2] = text.toLowerCase().indexOf(pattern.toLowerCase(), ip[i][1] + 1);
                }
                i++;
            }

            // Debug
            for(i = 0; i < qsqCount + stCount; i++) {
                if (ip[i][0] != -1) {
                    traceHandler.trace(3, "DocRetrieveInformations, getChunks, ip[" + i + "][0] = [" + ip[i][0] + "]");
                }
                if (ip[i][1] != -1) {
                    traceHandler.trace(3, "DocRetrieveInformations, getChunks, ip[" + i + "][1] = [" + ip[i][1] + "]");
                }
                if (ip[i][2]  !=-1) {
                    traceHandler.trace(3, "DocRetrieveInformations, getChunks, ip[" + i + "][2] = [" + ip[i][2] + "]");
                }
            }

            // Keep only 3 best results that are not too close to another
            int[] ipok = {-1,-1,-1}; // best chunks choices
            int ipokcounter = 0; // counter of best chunks (at most 3)
            int j=0; // iterator on an occurrence position

            // Round j takes occurrence j+1 of every pattern, quoted queries first, so all first
            // occurrences come before any second one. A candidate is kept only if it lies more
            // than 100 characters past the last kept one. Positions to its left are dropped too,
            // so kept positions always increase. For example, with 40 kept, 120 is dropped and 141
            // is kept.
            while(ipokcounter < 3 & j < 3) {
                for (i = 0; i < qsqCount + stCount; i++) {
                    if (ipokcounter < 3 && ip[i][j] != -1) {// if we still haven't found the 3 best choices and if result is defined
                        if (ipokcounter>0 && ip[i][j]<=ipok[ipokcounter-1] + 100) { // too close to another result on its left
                        }
                        else {
                            ipok[ipokcounter] = ip[i][j];
                            ipokcounter++;
                        }
                    }
                }
                j++;
            }

            traceHandler.trace(3, "DocRetrieveInformations, getChunks, ipok[0] = [" + ipok[0] + "] ipok[1] = [" + ipok[1] + "] ipok[2] = [" + ipok[2] + "]");

            // build chunks into StringBuilder for best perfs
            StringBuilder chunks = new StringBuilder("....");

            int chunkFrom;
            int chunkTo;
            // The window shrinks as more chunks are kept: one chunk gives 200 characters (100 on
            // each side), two give 150 (75 each), three give 100 (50 each). Each edge then grows
            // to a word boundary.
            int MAX_LENGTH_CHUNK = (ipokcounter == 3) ? this.MAX_LENGTH_CHUNK3 : (ipokcounter == 2) ? this.MAX_LENGTH_CHUNK2 : this.MAX_LENGTH_CHUNK1;
            traceHandler.trace(3, "DocRetrieveInformations, getChunks, text length = [" + text.length() + "]");

            // 1st chunk
            chunkFrom = Math.max(0, ipok[0] - MAX_LENGTH_CHUNK / 2);
            // Widens left until the character before chunkFrom is a space, and right until the one
            // after chunkTo is, so no word is cut.
            while (chunkFrom > 0 && text.charAt(chunkFrom - 1) != ' ') {
                chunkFrom--;
            }
            chunkTo = Math.min(ipok[0] + MAX_LENGTH_CHUNK / 2, text.length() - 1);
            while (chunkTo < text.length() - 1 && text.charAt(chunkTo + 1) != ' ') {
                chunkTo++;
            }
            traceHandler.trace(3, "DocRetrieveInformations, getChunks, chunk from [" + chunkFrom + "] to [" + chunkTo + "]");
            chunks.append(text.substring(chunkFrom, chunkTo + 1));
            chunks.append("....");

            // 2nd chunk
            if (ipok[1] != -1) {
                chunkFrom = Math.max(0, ipok[1] - MAX_LENGTH_CHUNK / 2);
                while (chunkFrom > 0 && text.charAt(chunkFrom - 1) != ' ') {
                    chunkFrom--;
                }
                chunkTo = Math.min(ipok[1] + MAX_LENGTH_CHUNK / 2, text.length() - 1);
                while (chunkTo < text.length() - 1 && text.charAt(chunkTo + 1) != ' ') {
                    chunkTo++;
                }
                traceHandler.trace(3, "DocRetrieveInformations, getChunks, chunk from [" + chunkFrom + "] to [" + chunkTo + "]");
                chunks.append(text.substring(chunkFrom, chunkTo + 1));
                chunks.append("....");
            }

            // 3rd chunk
            if (ipok[2] != -1) {
                chunkFrom = Math.max(0, ipok[2] - MAX_LENGTH_CHUNK / 2);
                while (chunkFrom > 0 && text.charAt(chunkFrom - 1) != ' ') {
                    chunkFrom--;
                }
                chunkTo = Math.min(ipok[2] + MAX_LENGTH_CHUNK / 2, text.length() - 1);
                while (chunkTo < text.length() - 1 && text.charAt(chunkTo + 1) != ' ') {
                    chunkTo++;
                }
                traceHandler.trace(3, "DocRetrieveInformations, getChunks, chunk from [" + chunkFrom + "] to [" + chunkTo + "]");
                chunks.append(text.substring(chunkFrom, chunkTo + 1));
                chunks.append("....");
            }
            return chunks.toString();
        }
        else {
            return nlsHandler.getText("NoDescription");
        }
    }

    // Search one pattern using the rules
    public boolean findPattern(String pattern) {
        StringPointer result = new StringPointer();

        // search in pdf
        if (pdf) {
            PDFParser pdfParser = new PDFParser(nlsHandler, traceHandler, this.filePath);
            String text = pdfParser.parsePDF();
            text = cleanString(text);
            traceHandler.trace(3, "DocRetrieveInformations, findPattern, pdf text [" + text + "]");
            if (text.toLowerCase().indexOf(pattern.toLowerCase()) >= 0) {
                traceHandler.trace(3, "DocRetrieveInformations, findPattern, pattern [" + pattern + "] found in pdf");
                return true;
            }
            return false;
        }

        // search in html abstract
        this.parse(RetrieveInfoConstants.DOC_ABSTRACT, result);
        if (result.getStr() !=null && ! result.getStr().equals("") ) {
            String text = result.getStr();
            text = cleanString(text);
            traceHandler.trace(3, "DocRetrieveInformations, findPattern, abstract [" + text + "]");
            if (text.toLowerCase().indexOf(pattern.toLowerCase()) >= 0) {
                traceHandler.trace(3, "DocRetrieveInformations, findPattern, pattern [" + pattern + "] found in abstract");
                return true;
            }
        }

        // search in html body
        this.parse(RetrieveInfoConstants.DOC_CONTENT, result);
        if (result.getStr() !=null && ! result.getStr().equals("") ) {
            String text = result.getStr();
            text = cleanString(text);
            traceHandler.trace(3, "DocRetrieveInformations, findPattern, body [" + text + "]");
            if (text.toLowerCase().indexOf(pattern.toLowerCase()) >= 0) {
                traceHandler.trace(3, "DocRetrieveInformations, findPattern, pattern [" + pattern + "] found in body");
                return true;
            }
        }
        return false;
    }
			
    /**
     * Flattens whitespace and escapes backslashes and quotes. Whitespace is collapsed before the
     * rules that drop a space before "." or ",", so only one space is left to drop.
     */
    public String cleanString(String str) {
        // Backslashes are doubled before quotes are escaped, so the backslash put in front of a
        // quote is not doubled again: a\b "c" becomes a\\b \"c\".
        return str
        		.replaceAll("\n", " ")			// replace new lines
        		.replaceAll("\t", " ")			// replace tabulations
        		.replaceAll("\\s+", " ")      	// replace multiple (2 and more) white spaces with one space
        		.replaceAll("\\s\\.", ".")  	// remove white space before dot
        		.replaceAll("\\s\\,", ",")  	// remove white space before comma
        		.replaceAll("\\[\\s+", "[")     // remove white spaces at the beginning of text mentioned in [], like "[ hello, word!]"
        		.replaceAll("\\s+\\]", "]")     // remove white spaces at the end of text mentioned in [], like "[ hello, word!]"
        		.replaceAll("\\(\\s+", "(")     // remove white spaces at the beginning of text mentioned in (), like "( hello, word!)"
        		.replaceAll("\\s+\\)", ")")    	// remove white spaces at the end of text mentioned in (), like "( hello, word!)"
        		.replaceAll("\\.\\s+", ". ")    // put only one white space after the dot
        		.replaceAll("\\\\", "\\\\\\\\") // replace \ 						 --> \\
        		.replaceAll("%", "\\%")
        		.replace("\"", "\\\"")          // replace "   						 --> \"
        		.replaceAll("&quot;", "\\\\\"");
	}			
}
