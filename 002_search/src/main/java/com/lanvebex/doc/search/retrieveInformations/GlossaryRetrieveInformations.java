/*
 * Parses one glossary XML file with a StAX stream reader and returns text from it:
 * getGlossaryDefine renders the glossdef content as HTML-like markup, getGlossaryShortDesc gathers
 * the shortdesc text, and getGlossaryTerm gathers the glossterm text. Each of these three methods
 * creates its own factory and reader for the path given at construction, stores them in fields and
 * walks the events. The flags and buffers are fields shared with the handlers, and calls append to
 * them, so a second call on the same instance adds to what the first left. handleStartElement,
 * handleEndElement, getQueryString and handleImageTag read the reader's current event, so they
 * only make sense while getGlossaryDefine's loop is on a start or end element. An xref with no
 * text builds a fresh instance on the linked file to use its term as link text.
 */
package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class GlossaryRetrieveInformations {
	protected final String ENCODING = "UTF-8";
	/**
	 * Number of characters of the full definition kept when the short description is empty; " ..."
	 * is added after them.
	 */
	protected final int MAX_LENGTH = 150;

	protected XMLInputFactory xmlif;
	protected XMLStreamReader xmlsr;
	protected InputStream xmlFile;

	protected String filePath;
	protected boolean inGlossentry;
	protected boolean inGlossterm;
	protected boolean inGlossdef;
	protected boolean inShortdesc;
	protected boolean inDraftComment;
	protected boolean inXref;
	/**
	 * Set when a shortdesc closes and cleared once a <p> has been inserted before the content that
	 * follows.
	 */
	protected boolean wasInShortdesc;
	/**
	 * Stays true once any shortdesc has closed, so the end of glossdef knows a <p> may need
	 * closing.
	 */
	protected boolean hadShortdesc;
	protected boolean xrefHasText;
	
	/**
	 * Set when the <p> after a shortdesc was opened before a non-p element; glossdef's end then
	 * appends no </p>.
	 */
	protected boolean noendptag;
	/**
	 * Written by getQueryString from the current xref href and read when that xref ends.
	 */
	protected String linkedfilePath;
	protected TraceHandler traceHandler;
	protected StringBuffer sbDescription;
	protected StringBuffer sbShortdesc;
	protected StringBuffer sbTerm;
	/**
	 * Menu cascade state: 0 outside a menucascade, 2 right after it opens, 1 once any child has
	 * closed. State 1 gives the next uicontrol a "&gt;" separator.
	 */
	protected int menuCascade;

	/**
	 * Only stores the handler and path and resets state; no file is read until one of the getters
	 * is called.
	 */
	public GlossaryRetrieveInformations(TraceHandler traceHandler, String filePath) {
		this.traceHandler = traceHandler;
		this.filePath = filePath;

		traceHandler.trace(3, "GlossaryRetrieveInformations, GlossaryRetrieveInformations : " + filePath);
                
		inGlossentry = false;
		inGlossterm = false;
		inGlossdef = false;
		inShortdesc = false;
		inDraftComment = false;
		wasInShortdesc = false;
		hadShortdesc = false;
		xrefHasText = false;
		noendptag = false;
		menuCascade = 0;

		sbDescription = new StringBuffer();
		sbShortdesc = new StringBuffer();
		sbTerm = new StringBuffer();

	}

	public String getGlossaryDefine() {

		xmlif = XMLInputFactory.newInstance();
		// Only this method installs the custom resolver; the short description and term readers
		// use the factory defaults.
		xmlif.setXMLResolver(new GlossaryCustomXMLResolver(traceHandler));

		xmlFile = ProgramHelper.convertResourceToInputStream(traceHandler, filePath);
		try {
			// If this fails, xmlsr keeps its old value, which is null on a fresh instance, and the
			// loop below throws into the catch that logs it.
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GlossaryRetrieveInformations, GlossaryRetrieveInformations : unable to load xml " + filePath);
		}

		try {
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT: {
                                        
					// Inside a draft-comment every start element is dropped, so neither tags nor
					// the flags they would set reach the buffer.
					if (!inDraftComment) {                                            
                                            String tagName = xmlsr.getName().toString();
                                            //if an element other than p follows shortdesc, insert a <p> tag
                                            if (wasInShortdesc && !tagName.equals("p")) {
                                                    sbDescription.append("<p>");
                                                    wasInShortdesc = false;
                                                    // This inserted <p> gets no closing tag from the
                                                    // glossdef end, because noendptag suppresses it.
                                                    noendptag = true;
                                            } 
                                            handleStartElement();
					} 
					break;
				}
				case XMLStreamConstants.END_ELEMENT: {
					// The draft-comment end is tested before the skip flag so that skipping stops
					// here; any other end inside the comment is dropped.
					if (xmlsr.getName().toString().equals("draft-comment")) {
						inDraftComment = false;
					} else if (!inDraftComment) {
						handleEndElement();
					}
					break;
				}
				case XMLStreamConstants.PROCESSING_INSTRUCTION: {
					if (!inDraftComment) {
						// Processing instruction data goes in raw and is not limited to glossdef,
						// unlike character text.
						String text = xmlsr.getPIData();
						traceHandler.trace(3, "GlossaryRetrieveInformations, getGlossaryDefine, PID : " + text);
						sbDescription.append(text);
						if (inXref)
							xrefHasText = true;
					}
					break;
				}	
				
				case XMLStreamConstants.CHARACTERS: {
					// Whitespace-only events are dropped, so indentation between elements adds
					// nothing.
					if (!xmlsr.isWhiteSpace()) {
						String text = xmlsr.getText();
						// Only text inside glossdef is kept, so glossterm and shortdesc text never
						// reach the definition.
						if ((inGlossdef) && !inDraftComment) {
							if (wasInShortdesc) {
								sbDescription.append("<p>");
								wasInShortdesc = false;
							}
							traceHandler.trace(3, "GlossaryRetrieveInformations, getGlossaryDefine, CHARACTERS : " + text);

							// Escaping applies only when the whole event is that single character;
							// a longer text containing it is appended unchanged.
							if (text.equals("<"))
								sbDescription.append("&lt;");
							else if (text.equals(">"))
								sbDescription.append("&gt;");
							else if (text.equals("&"))
								sbDescription.append("&amp;");
							else
								sbDescription.append(text);
							
							if (inXref)
								xrefHasText = true;
						}
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any exception in the loop, including a null reader, is logged and whatever was
			// buffered so far is still cleaned and returned.
			traceHandler.trace(1, "GlossaryRetrieveInformations, getGlossaryDefine, error parsing " + filePath + " : " + e.getMessage());
		} finally {
			try {
				if (xmlFile != null) xmlFile.close();
			} catch (IOException e) {
				traceHandler.trace(1, "GlossaryRetrieveInformations, getGlossaryDefine : " + e.toString());
			}
		}

		String rawDescription = sbDescription.toString();

		if (rawDescription == null)
			return "";

		// Example: "Use  the\n[ tool ] ." becomes "Use the [ tool ] ." after whitespace
		// collapsing, "Use the [ tool ]." after the space before the period goes, then "Use the
		// [tool ]."; finally each backslash is doubled and each double quote becomes
		// backslash-quote.
		String cleanedDescription = rawDescription.replaceAll("\n"," ").replaceAll("\t"," ").replaceAll("\\s+"," ").replaceAll("\\s\\.", ".").replaceAll("\\[\\s+", "[").replaceAll("\\(\\s+","(").replaceAll("\\.\\s+", ". ").replaceAll("\\\\", "\\\\\\\\").replace("\"", "\\\"");
		traceHandler.trace(3, "GlossaryRetrieveInformations, getGlossaryDefine, returns : " + cleanedDescription);

		return cleanedDescription;
	}

	/**
	 * Tags are appended whether or not the reader is inside glossdef; only character text is
	 * limited to glossdef. Names come from QName.toString, so a namespaced element would carry its
	 * "{uri}" prefix and fall to the generic branch.
	 */
	public void handleStartElement() {
		String htmlTagFormat = "";
		String tagName = xmlsr.getName().toString();

		if (tagName.equals("glossentry")) { 	
		} else if (tagName.equals("glossterm")) {
			inGlossterm = true;
		} else if (tagName.equals("glossdef")) {
			inGlossdef = true;
		} else if (tagName.equals("shortdesc")) {
			inShortdesc = true;
		} else if (tagName.equals("image")) {
			htmlTagFormat = handleImageTag();
			sbDescription.append(htmlTagFormat);
		} else if (tagName.equals("xref")) {
			inXref = true;
			// getQueryString also records linkedfilePath as a side effect, which the matching end
			// element needs if the xref turns out to have no text.
			sbDescription.append("<a href=\"").append(getQueryString()).append("\">");
		} else if (tagName.equals("uicontrol") || tagName.equals("cmdname") || tagName.equals("filepath")
				|| tagName.equals("menucascade") || tagName.equals("parmname") || tagName.equals("wintitle")) {
			// Example: a menucascade of File then Open gives <span class="menucascade"><span
			// class="uicontrol">File</span>&gt;<span class="uicontrol">Open</span></span>.
			if (tagName.equals("uicontrol") && menuCascade==1) // preceded by another item of the menucascade
				sbDescription.append("&gt;");
			sbDescription.append("<span class=\"").append(tagName).append("\">");
			
			// The first uicontrol inside sees state 2, so it gets no separator; see the end
			// handler for the step to 1.
			if (tagName.equals("menucascade"))
				menuCascade = 2;
		}

		else if (tagName.equals("varname")) {
			sbDescription.append("<var class=\"").append(tagName).append("\">");
		} else if (tagName.equals("codeblock") || tagName.equals("msgblock")) {
			sbDescription.append("<pre class=\"").append(tagName).append("\">");
		} else if (tagName.equals("codeph")) {
			sbDescription.append("<samp class=\"").append(tagName).append("\">");
		} else if ((tagName.equals("msgph"))||tagName.equals("systemoutput")) {
			// systemoutput is given the class "sysout"; the other elements here use their own name
			// as class.
			sbDescription.append("<tt class=\"").append((tagName.equals("systemoutput")?"sysout":tagName)).append("\">");
		} else if (tagName.equals("userinput")) {
			sbDescription.append("<kbd class=\"").append(tagName).append("\">");
		} else if (tagName.equals("draft-comment")) {
			inDraftComment = true;
		} else if (tagName.equals("note")) {
			// Only a "Note: " prefix is written; the end tag emits nothing and the note's children
			// are rendered normally.
			sbDescription.append("Note: "); 
                } else {
			// Unlisted elements are rebuilt with their attributes written unquoted, so an
			// attribute a with value b gives "<name a=b>".
			htmlTagFormat = "<" + xmlsr.getName();
			for (int i = 0; i < xmlsr.getAttributeCount(); i++) {
				htmlTagFormat += " " + xmlsr.getAttributeLocalName(i) + "=" + xmlsr.getAttributeValue(i);
			}
			htmlTagFormat += ">";
			
			sbDescription.append(htmlTagFormat);
		}
	}

	public void handleEndElement() {

		String tagName = xmlsr.getName().toString();
		if (tagName.equals("glossentry")) { 
		} else if (tagName.equals("glossdef")) {
			inGlossdef = false; 
			// Closes the <p> inserted after a shortdesc, unless noendptag says it was opened ahead
			// of another element.
			if (hadShortdesc && !noendptag)
				sbDescription.append("</p>");
		} else if (tagName.equals("shortdesc")) {
			inShortdesc = false; 
			hadShortdesc = true;
			wasInShortdesc = true;
		} else if (tagName.equals("glossterm")) {
			inGlossterm = false;	
		} else if (tagName.equals("xref")) {
			inXref = false;
			// An xref with no character or processing-instruction text takes the linked file's
			// glossary term as link text, or "..." if that file has no term; the flag is reset so
			// the next xref starts fresh.
			if (xrefHasText) {
				xrefHasText = false;
			} else {
				traceHandler.trace(3, "GlossaryRetrieveInformations, handleEndElement : xref without text, get it from linked file");
				sbDescription.append(new GlossaryRetrieveInformations(traceHandler,linkedfilePath).getGlossaryTerm());
			}
			sbDescription.append("</a>");
		} else if (tagName.equals("uicontrol") || tagName.equals("cmdname") || tagName.equals("filepath")
				|| tagName.equals("menucascade") || tagName.equals("parmname") || tagName.equals("wintitle")) {
			sbDescription.append("</span>");
			
			// Trace for File then Open: menucascade sets 2, File opens without a separator, its
			// end sets 1, Open gets "&gt;", and the menucascade end resets to 0.
			if (menuCascade==2)
				menuCascade = 1;
			if (tagName.equals("menucascade"))
				menuCascade = 0;
		}

		else if (tagName.equals("varname")) {
			sbDescription.append("</var>");
		} else if (tagName.equals("codeblock") || tagName.equals("msgblock")) {
			sbDescription.append("</pre>");
		} else if (tagName.equals("codeph")) {
			sbDescription.append("</samp>");
		} else if ((tagName.equals("msgph"))||tagName.equals("systemoutput")) {
			sbDescription.append("</tt>");
		} else if (tagName.equals("userinput")) {
			sbDescription.append("</kbd>");
		} else if (tagName.equals("note")) {
                        // Ignore
		} else {
			final String tempEndTag = "</" + tagName + ">";
			sbDescription.append(tempEndTag);
		}
	}

	/**
	 * Returns the current element's href unchanged, or "" if it has none, and records the linked
	 * glossary file path without the fragment.
	 */
	public String getQueryString() {
		String fileName = "";
		String definition = "";
		
		for (int i = 0; i < xmlsr.getAttributeCount(); i++) {
			if (xmlsr.getAttributeLocalName(i).equals("href")) {
				fileName = xmlsr.getAttributeValue(i);
				break;
			}
		}
		
		// strip the fragment part, if any
		int hashIndex = fileName.indexOf("#");
		// Example: href "term.dita#def" gives linkedfilePath "Glossary/term.dita" while
		// "term.dita#def" is returned for the link.
		linkedfilePath = "Glossary/" + fileName.substring(0, hashIndex >= 0 ? hashIndex : fileName.length());

		traceHandler.trace(3, "GlossaryRetrieveInformations, getQueryString : xref href = " + fileName);
		return fileName;
	}
	
	/**
	 * Example: placement="break" and href="img/a.png" give "<br/><image src
	 * =\"./GlossaryImages/a.png\">"; the kept name starts with its slash, and other placement
	 * values add nothing.
	 */
	public String handleImageTag() {
	  int lastSlashCount;
	  String imageTagContent = "<image ";
	  for (int i = 0; i < xmlsr.getAttributeCount(); i++) {
		  if (xmlsr.getAttributeLocalName(i).equals("placement")) {
			  if ((xmlsr.getAttributeValue(i)).equals("break")) {
				  imageTagContent = "<br/>" + imageTagContent;
			  }
		  }
		  else if (xmlsr.getAttributeLocalName(i).equals("href")) {
			  try {
				  lastSlashCount = xmlsr.getAttributeValue(i).lastIndexOf("/");
				  // With no slash, lastIndexOf gives -1 and substring throws; the exception is
				  // logged and src is left out.
				  String imageName = xmlsr.getAttributeValue(i).substring(lastSlashCount);
			      imageTagContent+="src =\"./GlossaryImages"+ imageName +"\"";
			      }catch (Exception e) {
			    	  traceHandler.trace(1,  "GlossaryRetrieveInformations, handleImageTag : " + e.getMessage());
				}
		  } 
		  else
		  { 
			  imageTagContent += xmlsr.getAttributeLocalName(i) + "=" + xmlsr.getAttributeValue(i);
		  }
	  }
	  
	  imageTagContent +=">";
	  return imageTagContent;
	}

	/**
	 * Gathers the text of every shortdesc in the file; if that comes out empty it falls back to
	 * the first MAX_LENGTH characters of getGlossaryDefine on this same instance. Example: a
	 * 400-character definition returns its first 150 characters plus " ...", while a 40-character
	 * one returns all 40 plus " ...".
	 */
	public String getGlossaryShortDesc() {

		xmlif = XMLInputFactory.newInstance();
		xmlFile = ProgramHelper.convertResourceToInputStream(traceHandler, filePath);
		try {
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1,  "GlossaryRetrieveInformations, getGlossaryShortDesc : unable to load xml " + filePath);
		}

		try {
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					if (tagName.equals("shortdesc"))
						inShortdesc = true; 
					break;
				}
				case XMLStreamConstants.END_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					if (tagName.equals("shortdesc"))
						inShortdesc = false;
					break;
				}
				case XMLStreamConstants.CHARACTERS: { 
					String text = xmlsr.getText();
					// Whitespace-only events are kept here, and each event is normalized
					// separately before being appended.
					if ((inShortdesc && (text != null)) ) {

						traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryShortDesc, CHARACTERS : " + text);

						sbShortdesc.append(text.replaceAll("\n"," ").replaceAll("\t"," ").replaceAll("\\s+"," ").replaceAll("\\s\\.", ".").replaceAll("\\.\\s+", ". "));
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			traceHandler.trace(1,  "GlossaryRetrieveInformations, getGlossaryShortDesc, error parsing " + filePath + " : " + e.getMessage());
		}

		String shortDesc = sbShortdesc.toString();
		if (shortDesc != null && !("".equals(shortDesc))) {
			traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm, returns : " + shortDesc);
			return shortDesc;
		} else {
			// replace empty shortdesc with an excerpt from full definition
			String desc = getGlossaryDefine();
			desc = desc.substring(0,Math.min(desc.length(),MAX_LENGTH)) + " ...";
			traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryShortDesc, no short desc for " + filePath + ", replaced by a definition excerpt : " + desc);
			return desc;
		}
	}
	
	/**
	 * Gathers the text of every glossterm element, normalizing each event's whitespace, and
	 * returns "..." when none is found; the xref handler relies on this for link text.
	 */
	public String getGlossaryTerm() {
		
		xmlif = XMLInputFactory.newInstance();
		xmlFile = ProgramHelper.convertResourceToInputStream(traceHandler, filePath);
		
		try {
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1,  "GlossaryRetrieveInformations, getGlossaryTerm : unable to load xml " + filePath);
		}

		try {
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm, START_ELEMENT : " + tagName);
					if (tagName.equals("glossterm"))
						inGlossterm = true; 
					break;
				}
				case XMLStreamConstants.END_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm, END_ELEMENT : " + tagName);
					if (tagName.equals("glossterm"))
						inGlossterm = false;
					break;
				}
				case XMLStreamConstants.CHARACTERS: { 

					String text = xmlsr.getText();
					traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm, CHARACTERS : " + text);
					if ((inGlossterm && (text != null)) ) {
	
						traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm : " + text);
						sbTerm.append(text.replaceAll("\n"," ").replaceAll("\t"," ").replaceAll("\\s+"," ").replaceAll("\\s\\.", ".").replaceAll("\\.\\s+", ". "));
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			traceHandler.trace(1,  "GlossaryRetrieveInformations, getGlossaryTerm, error parsing " + filePath + " : " + e.getMessage());
		} finally {
			try {
				if (xmlFile != null) xmlFile.close();
			} catch (IOException e) {
				traceHandler.trace(1, "GlossaryRetrieveInformations, getGlossaryTerm : " + e.toString());
			}
		}

		String termText = sbTerm.toString();
		if (termText != null && !("".equals(termText))) {
			traceHandler.trace(3,  "GlossaryRetrieveInformations, getGlossaryTerm, returns : " + termText);
			return termText;
		} else {
			final String term = "...";
			traceHandler.trace(1,  "GlossaryRetrieveInformations, getGlossaryTerm, no term for " + filePath + ", replaced by " + term);
			return term;
		}
	}
}
