/*
 * Builds the HTML fragments of a documentation search page and hands them to the page through the
 * applet's JavaScript bridge, calling the page functions "write" and "writeSearch" with one string
 * each. Result HTML accumulates in separate buffers: glossary and normal content are appended over
 * a run, then flush either writes only the normal content to a text file or wraps an optional
 * legend, the glossary and the normal content in a main div and sends them to the page. Status
 * lines pile up in their own buffer, and every status call re-sends all of them. The search form
 * is rebuilt on each writeNLSSearch call, filling its select boxes from XML catalogs read with
 * StAX into sorted sets and preselecting the options that match the current search values.
 */
package com.lanvebex.doc.search.output;

import com.lanvebex.doc.search.context.ContextEnv;
import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.retrieveInformations.GlossaryCustomXMLResolver;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.TreeSet;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import netscape.javascript.JSObject;

public class OutputHandler {

	protected StringBuffer mainBuffer;
	protected StringBuffer glossaryBuffer;
	public StringBuffer normalBuffer;
	/**
	 * Replaced wholesale by each writeNLSSearch call, which holds the last form sent to the page.
	 */
	protected StringBuffer searchBuffer;
	/**
	 * Grows across flushStatus calls until clean(), because each status call re-sends every line
	 * collected so far.
	 */
	protected StringBuffer statusBuffer;
	/**
	 * Used only to decode the XML catalogs; the installed-product lists are read through an
	 * InputStreamReader without a charset, so they use the platform default.
	 */
	protected final String ENCODING = "UTF-8";
	
	/**
	 * Returns the live buffer, not a copy. clean() swaps in a new buffer, so a reference taken
	 * earlier stops seeing later appends.
	 */
	public StringBuffer getNormalBuffer() {
		return normalBuffer;
	}

	protected TraceHandler traceHandler;
	protected NlsHandler nlsHandler;
	
	/**
	 * Every write to the page goes through JSObject.getWindow on this applet.
	 */
	protected Applet applet;
	
	/**
	 * All five buffers start empty, so appends and flushes work right after construction.
	 */
	public OutputHandler(TraceHandler _traceHandler, NlsHandler _nlsHandler, Applet _applet) {
		this.traceHandler = _traceHandler;
		this.nlsHandler = _nlsHandler;
		mainBuffer = new StringBuffer();
		glossaryBuffer = new StringBuffer();
		normalBuffer = new StringBuffer();
		searchBuffer = new StringBuffer();
		statusBuffer = new StringBuffer();
		applet = _applet;
	}
	
	/**
	 * Replaces the buffers instead of emptying them, so anyone still holding an old buffer keeps
	 * its contents.
	 */
	public void clean() {
		mainBuffer = new StringBuffer();
		glossaryBuffer = new StringBuffer();
		normalBuffer = new StringBuffer();
		searchBuffer = new StringBuffer();
		statusBuffer = new StringBuffer();
		this.traceHandler.trace(3, "OutputHandler, clean : all buffers cleaned");
	}
	
	/**
	 * Drops whatever the previous flush left in the main buffer and opens the wrapper div, so each
	 * flush sends only the current round of content.
	 */
	protected void begin() {
		mainBuffer = new StringBuffer();
		mainBuffer.append("<div id=\"dsdocsearch_main\">");
		this.traceHandler.trace(3, "OutputHandler, begin : init main buffer");
	}
	
	/**
	 * Closes the div opened by begin(); it is only correct after begin() has run in the same
	 * flush.
	 */
	protected void end() {
		mainBuffer.append("</div>");
		this.traceHandler.trace(3, "OutputHandler, begin : end main buffer");
	}
	
	/**
	 * Data is appended as raw HTML with no escaping, so callers must pass markup that is already
	 * safe to embed.
	 */
	public void appendGlossary(String data) {
		glossaryBuffer.append(data);
		this.traceHandler.trace(3, "OutputHandler, appendGlossary : " + data);
	}

	/**
	 * Returns one anchor that calls the page's doGlossaryLetterSearchWithJS with the letter,
	 * followed by a non-breaking space. A label equal to "numerics" (any case) is sent as '0-9'
	 * but displayed with its own text. The active link, whose letter matches chosenLetter ignoring
	 * case, gets the active CSS class and keeps its case; inactive links are shown upper-cased.
	 * Example: letter "b" with chosenLetter "B" yields an active link with text "b".
	 */
	protected String genGlossaryAZLink(String letter, String chosenLetter, String chosenMultipleLetters) {
		boolean failedInLoop = false;
		String fullLetterName = "";
		
		// appendGlossaryAZList passes the translated "Numerics" text here, so this branch only
		// applies when that translation equals "numerics" ignoring case; any other translation is
		// handled like an ordinary letter.
		if (letter.equalsIgnoreCase("numerics")) {
			fullLetterName = letter;
			letter = "0-9";
			failedInLoop = true;
		}
		
		// For the numerics link the test now compares "0-9", so the link is active when
		// chosenLetter is "0-9".
		if (letter.equalsIgnoreCase(chosenLetter)) {
			if (failedInLoop)
				return "<a href=\"javascript:doGlossaryLetterSearchWithJS('0-9');\" class=\"dsdocsearch_glossary_azlist_link_active\">" + fullLetterName + "</a>&nbsp;";
			else
				return "<a href=\"javascript:doGlossaryLetterSearchWithJS('" + letter + "');\" class=\"dsdocsearch_glossary_azlist_link_active\">" + letter + "</a>&nbsp;";
		} else {

			if (failedInLoop)
				return "<a href=\"javascript:doGlossaryLetterSearchWithJS('0-9');\">" + fullLetterName + "</a>&nbsp;";
			else
				return "<a href=\"javascript:doGlossaryLetterSearchWithJS('" + letter + "');\">" + letter.toUpperCase() + "</a>&nbsp;";
		}
	}
	
	/**
	 * Emits the whole letter bar in a fixed order: the numerics label, A to Z, then an optional
	 * "other" link and an optional "All" link. Only selectedSingleId decides which link is active.
	 */
	public void appendGlossaryAZList(String selectedMultipleIds, String selectedSingleId, boolean extendView) {
		glossaryBuffer.append("<div id=\"dsdocsearch_glossary_azlist\">");
		String numericLabel = nlsHandler.getText("Numerics");
		glossaryBuffer.append(genGlossaryAZLink(numericLabel, selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("A", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("B", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("C", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("D", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("E", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("F", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("G", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("H", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("I", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("J", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("K", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("L", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("M", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("N", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("O", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("P", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("Q", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("R", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("S", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("T", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("U", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("V", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("W", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("X", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("Y", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append(genGlossaryAZLink("Z", selectedSingleId, selectedMultipleIds));
		String otherLabel = nlsHandler.getText("other");
		// The "other" link is left out when its translated label is empty.
		if (!"".equals(otherLabel))
			glossaryBuffer.append(genGlossaryAZLink(otherLabel, selectedSingleId, selectedMultipleIds));
		// "All" goes through the same matching, so it is active when selectedSingleId is "all" in
		// any case.
		if (extendView)
			glossaryBuffer.append(genGlossaryAZLink("All", selectedSingleId, selectedMultipleIds));
		glossaryBuffer.append("<br /><br /></div>");
	}
	
	/**
	 * Raw HTML append. The whole fragment is also traced at level 3, so large results make large
	 * trace output.
	 */
	public void appendNormal(String data) {
		normalBuffer.append(data);
		this.traceHandler.trace(3, "OutputHandler, appendNormal : " + data);
	}
	
	/**
	 * Runs in one of two modes. A non-empty resultFile writes only normalBuffer to an Output.txt
	 * file, and the legend, glossary and page are not touched. Otherwise it builds the main div
	 * and sends it to the page. Neither mode clears the glossary or normal buffers, so a second
	 * flush without clean() sends their content again.
	 */
	public void flush(ContextEnv env, String resultFile) {
		boolean redirectionToFile = false;
		
		if (resultFile != null && !resultFile.equals("")) {
			redirectionToFile = true;
		}
		
		if (redirectionToFile) {
			// Example: resultFile "C:\res" gives "C:\res\Output.txt".
			String resultFilePath = resultFile + "\\Output.txt";
			
			String ADL_ODT_IN = null;
			String ADL_ODT_OUT = null;
			String ADL_ODT_SLASH = null;
			try {
				// System.getenv can throw SecurityException when access is denied; that is traced
				// and the variables stay null, so the default path is kept.
				ADL_ODT_IN = System.getenv("ADL_ODT_IN");
				ADL_ODT_OUT = System.getenv("ADL_ODT_OUT");
				ADL_ODT_SLASH = System.getenv("ADL_ODT_SLASH");
				System.out.println("ODT in path: " +  ADL_ODT_IN);
			} catch (Exception e) {
				this.traceHandler.trace(1, "OutputHandler, flushStatus : JSException " + e.getMessage());
			}
			
			  // ADL_ODT_IN only acts as a switch here; the path is built from the other two
			  // variables. Example: ADL_ODT_OUT "/out" and ADL_ODT_SLASH "/" give
			  // "/out//Output.txt".
			  if (ADL_ODT_IN != null) {
				  resultFilePath = ADL_ODT_OUT + ADL_ODT_SLASH + ADL_ODT_SLASH +"Output.txt";
			  }			
			
			BufferedWriter outputResult = null;

			try
			{
			  	 // FileWriter truncates an existing file and encodes with the platform default
			  	 // charset.
			  	 outputResult = new BufferedWriter(new FileWriter(resultFilePath));			
			  	 outputResult.write(normalBuffer.toString());
			  	 outputResult.close();
			}
			catch (IOException e) {
				// Write failures are only traced and flush returns normally, so the caller gets no
				// sign that nothing was written.
				this.traceHandler.trace(3, "OutputHandler : file output to a file : " +  e.getMessage());
			}
			finally {
				// Covers the path where write throws; after the close in the try block, this
				// second close has no effect.
				if (outputResult != null) {
					try {
						outputResult.close();
					} catch (IOException e) {
						this.traceHandler.trace(3, "OutputHandler : file output to a file : " +  e.getMessage());
					}
				}
			}

		} else {
			// begin() must come first because it replaces mainBuffer; appending before it would be
			// lost.
			this.begin();
			
			// The legend appears only when VIEW_legend is "1", VIEW_usage is absent or not "1",
			// and VIEW is absent or "product". VIEW_legend must be present, because equals is
			// called on its value directly.
			if (env.get("VIEW_legend").equals("1") && 
					(env.get("VIEW_usage") == null || !env.get("VIEW_usage").equals("1")) &&
					(env.get("VIEW") == null || env.get("VIEW").equals("product"))) {
				mainBuffer.append("<div id=\"dsdocsearch_legend\">");
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("Legend") +":");
				mainBuffer.append("&nbsp;<img src=\"./FrameImages/glossary.png\" alt=\"{glossary}\" align=\"ABSMIDDLE\" />"); 
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("glossary"));
				mainBuffer.append("&nbsp;&nbsp;<img src=\"./FrameImages/txt.png\" alt=\"{txt}\" align=\"ABSMIDDLE\" />"); 
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("text"));
				mainBuffer.append("&nbsp;&nbsp;<img src=\"./FrameImages/img.png\" alt=\"{img}\" align=\"ABSMIDDLE\" />"); 
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("picture"));
				mainBuffer.append("&nbsp;&nbsp;<img src=\"./FrameImages/vid.png\" alt=\"{vid}\" align=\"ABSMIDDLE\" />"); 
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("movie"));
				mainBuffer.append("&nbsp;&nbsp;<img src=\"./FrameImages/caa.png\" alt=\"{caa}\" align=\"ABSMIDDLE\" />"); 
				mainBuffer.append("&nbsp;"+ nlsHandler.getText("caa"));
				mainBuffer.append("</div>");
			}
			
			// Glossary content always comes before the normal results inside the wrapper div.
			mainBuffer.append(glossaryBuffer);
			mainBuffer.append(normalBuffer);
			this.end();
			String data = mainBuffer.toString();
			try {
				// The page's write function receives the full fragment as its single argument. Any
				// failure, such as no JavaScript bridge being available, is traced at level 1 and
				// the method still finishes.
				JSObject win = JSObject.getWindow(applet);
				win.call("write", new String[] {data});
			} catch (Exception e) {
				this.traceHandler.trace(1, "OutputHandler, flush : JSException " + e.getMessage());
			}
			this.traceHandler.trace(3, "OutputHandler, flush : " + data);
		}
	}
	
	/**
	 * Adds the new status plus a line break to the running list, then sends the loading block: the
	 * translated "SearchInProgress" title followed by every status so far. Example: after "A" then
	 * "B", the second call sends the title followed by "A<br />B<br />".
	 */
	public void flushStatus(String status) {
		StringBuffer statusBuf = new StringBuffer();
		statusBuffer.append(status + "<br />");
		statusBuf.append("<div id=\"dsdocsearch_loading\"><div id=\"dsdocsearch_loading_title\">" + nlsHandler.getText("SearchInProgress") + "<br /><br /></div>");
		statusBuf.append(statusBuffer);
		statusBuf.append("</div>");
		String data = statusBuf.toString();
		try {
			JSObject win = JSObject.getWindow(applet);
			win.call("write", new String[] {data});
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, flushStatus : JSException " + e.getMessage());
		}
		this.traceHandler.trace(3, "OutputHandler, flushStatus : " + data);
	}
	
	/**
	 * Null-safe: a missing variable counts as not active, so no option is marked in that case.
	 */
	protected boolean isActiveValue(ContextEnv env, String var, String value) {
	    String envVal = env.get(var);
	    if (envVal != null && envVal.equals(value)) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * The result starts with a space so it can go straight between an option's value attribute and
	 * its closing bracket, or add nothing.
	 */
	protected String addSelected(ContextEnv env, String var, String value) {
		if (this.isActiveValue(env, var, value)) {
			return " selected=\"selected\"";
		}
		return "";
	}

	/**
	 * Closes the reader and then the stream, because closing an XMLStreamReader does not close its
	 * underlying input. Each close has its own try block so a failure in the first still lets the
	 * second run. Both arguments may be null when setup failed.
	 */
	private void closeXmlInput(XMLStreamReader xmlReader, InputStream inStream) {
		try {
			if (xmlReader != null)
				xmlReader.close();
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "OutputHandler, closeXmlInput : " + e.getMessage());
		}
		try {
			if (inStream != null)
				inStream.close();
		} catch (IOException e) {
			this.traceHandler.trace(1, "OutputHandler, closeXmlInput : " + e.getMessage());
		}
	}
	
	/**
	 * Escapes a query so it can sit inside a double-quoted HTML attribute. For example, a<"b"
	 * becomes a&lt;&quot;b&quot;. The backslashes only make each character a literal in the
	 * regular expression.
	 */
	protected String convertQueryToHTMLEntities(String query) {
		// The ampersand must be replaced first. If it came later, the ampersands in entities added
		// by the other replacements would be escaped again, so "<" would become "&amp;lt;" instead
		// of "&lt;".
		query = query.replaceAll("\\&", "&amp;");
		// None of the entities added after the ampersand step contain quotes or angle brackets, so
		// the order of the remaining replacements does not matter.
		query = query.replaceAll("\\'", "&apos;");
		query = query.replaceAll("\"", "&quot;");
		query = query.replaceAll("\\<", "&lt;");
		query = query.replaceAll("\\>", "&gt;");
		return query;
	}

	/**
	 * Reads the catalog at xmlPath into three TreeSets, which sort alphabetically and drop
	 * duplicates, then builds brand, dom and prod select boxes. Each box starts with an "all"
	 * option. When installed_file names a list, only modules on that list contribute values. The
	 * env argument supplies the current selections. The HTML is returned, not sent.
	 */
	public StringBuffer genBrandsDomainsProductsComboboxes(String xmlPath, ContextEnv env, String installed_file) {
		StringBuffer buf =  new StringBuffer();
		TreeSet<String> brands = new TreeSet<String>();
		TreeSet<String> domains = new TreeSet<String>();
		TreeSet<String> products = new TreeSet<String>();
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		// The custom resolver handles any external entities the catalog refers to.
		inFactory.setXMLResolver(new GlossaryCustomXMLResolver(traceHandler));
		InputStream inStream = ProgramHelper.convertResourceToInputStream(traceHandler,xmlPath);
		XMLStreamReader xmlReader = null;
		try {
			// If the reader cannot be created it stays null. The parse methods then fail on their
			// first call, catch that failure and trace it, which leaves the sets empty so only the
			// "all" options are emitted.
			xmlReader = inFactory.createXMLStreamReader(inStream, ENCODING);
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "OutputHandler, genBrandsDomainsProductsComboboxes : unable to load xml");
		}
		// An empty name means no filtering; installed_file must not be null, since equals is
		// called on it.
		if (installed_file.equals("")) {
			this.parseWithoutInstalledList(xmlReader, brands, domains, products);
		} else {
			TreeSet<String> installedProducts = new TreeSet<String>();
			InputStream installedStream = ProgramHelper.convertResourceToInputStream(traceHandler,installed_file);		
			// Each line is taken as one exact module id, with no trimming, so stray spaces stop a
			// module from matching.
			BufferedReader br = new BufferedReader(new InputStreamReader(installedStream));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					installedProducts.add(line);
				}
			}catch (IOException e) {
				this.traceHandler.trace(1, "OutputHandler, genBrandsDomainsProductsComboboxes : " + e.getMessage());
			}
			try {
				// Closing the BufferedReader also closes the installed-list stream under it.
				br.close();
			} catch (IOException e) {
				this.traceHandler.trace(1, "OutputHandler, genBrandsDomainsProductsComboboxes : " + e.getMessage());
			}
			this.parseWithInstalledList(xmlReader, brands, domains, products, installedProducts);
		}
		
		// The sets already hold everything needed, so the XML input can be released before any
		// HTML is built.
		this.closeXmlInput(xmlReader, inStream);
		buf.append("<select name=\"brand\" style=\"width: 100px;\">");
		// The "all" option is preselected when the current brand value is "all"; if brand is
		// missing, no option is marked and the browser shows the first one.
		buf.append("<option value=\"all\"" + addSelected(env, "brand", "all" )+ ">"+nlsHandler.getText("AllQuadrants")+"</option>");
		for (String brand : brands) {
			buf.append("<option value=\"" + brand + "\"" + addSelected(env, "brand", brand)  + ">" + brand + "</option>");
		}
		buf.append("</select>&nbsp;");

		buf.append("<select name=\"dom\" style=\"width: 188px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "dom", "all")  + ">"+nlsHandler.getText("AllDomains")+"</option>");
		for (String domain : domains) {
			buf.append("<option value=\"" + domain + "\"" + addSelected(env, "dom", domain)  + ">" + domain + "</option>");
		}
		buf.append("</select>&nbsp;");
		
		buf.append("<select name=\"prod\" style=\"width: 189px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "prod", "all")+ ">"+nlsHandler.getText("AllApps")+"</option>");
		for (String product : products) {
			buf.append("<option value=\"" + product + "\"" + addSelected(env, "prod", product)  + ">" + product + "</option>");
		}
		buf.append("</select>");
		
		return buf;
	}
	

	/**
	 * Handles a nested catalog. As the walk goes on it remembers the id of the brand, domain and
	 * techproduct elements it is currently inside. At each module whose id is on the installed
	 * list, it records those enclosing ids. Example: brand B1 containing domain D1, techproduct P1
	 * and installed module M1 adds B1, D1 and P1.
	 */
	private void parseWithInstalledList(XMLStreamReader xmlReader,
									    TreeSet<String> brands,
									    TreeSet<String> domains,
									    TreeSet<String> products,
									    TreeSet<String> installedProducts) {

		try {
			String itsBrand = "";
			String itsDomain = "";
			String itsTechproduct = "";
			
			// Only start and end events are acted on; text, comments and other events pass through
			// the switch.
			while (xmlReader.hasNext()) {
				switch (xmlReader.next()) {
					case XMLStreamReader.START_ELEMENT:
						String elemName = xmlReader.getName().toString();
						if (elemName.equals("brand")) {
							itsBrand = xmlReader.getAttributeValue(null, "id");
						} else if (elemName.equals("domain")) {
							itsDomain = xmlReader.getAttributeValue(null, "id");
						} else if (elemName.equals("techproduct")) {
							itsTechproduct = xmlReader.getAttributeValue(null, "id");
						} else if (elemName.equals("module")) {
							String moduleId = xmlReader.getAttributeValue(null, "id");
							// A missing id attribute on an enclosing element leaves a null that
							// TreeSet.add rejects, which ends the walk through the catch below
							// while keeping the values collected so far.
							if (installedProducts.contains(moduleId)) {	
								if (!"all".equals(itsBrand)) {
									brands.add(itsBrand);
								}
								if (!"all".equals(itsDomain)) {
									domains.add(itsDomain);
								}
								if (!"all".equals(itsTechproduct)) {
									products.add(itsTechproduct);
								}								
							}
						}
						break;
					// Clearing the remembered id when its element closes stops a later module from
					// being credited to a brand, domain or techproduct it is not inside.
					case XMLStreamReader.END_ELEMENT:
						elemName = xmlReader.getName().toString();
						if (elemName.equals("brand")) {
							itsBrand = "";
						} else if (elemName.equals("domain")) {
							itsDomain = "";
						} else if (elemName.equals("techproduct")) {
							itsTechproduct = "";
						}
						break;
				}
			}
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, parseWithInstalledList : " + e.getMessage());
		}

	}

	
	/**
	 * Collects the id of every brand, domain and techproduct element wherever it sits in the tree,
	 * except the literal "all", which the "all" option already stands for.
	 */
	private void parseWithoutInstalledList(XMLStreamReader xmlReader,
					   					   TreeSet<String> brands,
					   					   TreeSet<String> domains,
					   					   TreeSet<String> products) {
		
		try {
			while (xmlReader.hasNext()) {
				switch (xmlReader.next()) {
					case XMLStreamReader.START_ELEMENT:
						String elemName = xmlReader.getName().toString();
						if (elemName.equals("brand")) {
							
							String id = xmlReader.getAttributeValue(null, "id");
							if (!"all".equals(id)) {
								brands.add(id);
							}
						} else if (elemName.equals("domain")) {
							String id = xmlReader.getAttributeValue(null, "id");
							if (!"all".equals(id)) {
								domains.add(id);
							}
						} else if (elemName.equals("techproduct")) {
							String id = xmlReader.getAttributeValue(null, "id");
							if (!"all".equals(id)) {
								products.add(id);
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, parseWithoutInstalledList  " + e.getMessage());
		}
	}


	/**
	 * Same flow as the three-box version, but for a flat catalog whose module elements carry their
	 * quadrant, brand, domain, app names and guide as attributes. It produces five select boxes.
	 * Filtering by the installed list happens inside parse.
	 */
	public StringBuffer genQuadrantsBrandsDomainsAppsGuidesComboboxes(String xmlPath, ContextEnv env, String installed_file) {
		StringBuffer buf =  new StringBuffer();
		TreeSet<String> quadrants = new TreeSet<String>();
		TreeSet<String> brands = new TreeSet<String>();
		TreeSet<String> domains = new TreeSet<String>();
		TreeSet<String> apps= new TreeSet<String>();
		TreeSet<String> guides= new TreeSet<String>();
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		inFactory.setXMLResolver(new GlossaryCustomXMLResolver(traceHandler));
		InputStream inStream = ProgramHelper.convertResourceToInputStream(traceHandler,xmlPath);
		XMLStreamReader xmlReader = null;
		try {
			xmlReader = inFactory.createXMLStreamReader(inStream, ENCODING);
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "OutputHandler, genBrandsDomainsProductsComboboxes : unable to load xml");
		}
		
		// parse reads the installed list itself, and an empty name turns filtering off.
		this.parse(xmlReader, quadrants, brands, domains, apps, guides, installed_file);
		this.closeXmlInput(xmlReader, inStream);
		
		buf.append("<select name=\"quadrant\" style=\"width: 100px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "quadrant", "all" )+ ">"+nlsHandler.getText("AllQuadrants")+"</option>");
		for (String quadrant : quadrants) {
			buf.append("<option value=\"" + quadrant + "\"" + addSelected(env, "quadrant", quadrant)  + ">" + quadrant + "</option>");
		}
		buf.append("</select>");
		
		buf.append("<select name=\"brand\" style=\"width: 188px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "brand", "all")+ ">"+nlsHandler.getText("AllBrands")+"</option>");
		for (String brand : brands) {
			buf.append("<option value=\"" + brand + "\"" + addSelected(env, "brand", brand)  + ">" + brand + "</option>");
		}
		buf.append("</select>&nbsp;");

		buf.append("<select name=\"dom\" style=\"width: 188px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "dom", "all")  + ">"+nlsHandler.getText("AllDomains")+"</option>");
		for (String domain : domains) {
			buf.append("<option value=\"" + domain + "\"" + addSelected(env, "dom", domain)  + ">" + domain + "</option>");
		}
		buf.append("</select>&nbsp;");
		
		buf.append("<select name=\"prod\" style=\"width: 189px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "prod", "all")+ ">"+nlsHandler.getText("AllApps")+"</option>");
		for (String product : apps) {
			buf.append("<option value=\"" + product + "\"" + addSelected(env, "prod", product)  + ">" + product + "</option>");
		}
		buf.append("</select>");
		
		buf.append("<select name=\"guide\" style=\"width: 189px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "guide", "all")+ ">"+nlsHandler.getText("AllGuides")+"</option>");
		for (String tmp : guides) {
			buf.append("<option value=\"" + tmp + "\"" + addSelected(env, "guide", tmp)  + ">" + tmp + "</option>");
		}
		buf.append("</select>");
		
		return buf;
	}
	

	/**
	 * Reads the installed list when one is named; an empty set means no filtering, and that
	 * includes a named file with no lines. For each module that passes, it adds the quadrant,
	 * brand, domain, each comma-separated app name and a non-empty guide name. Example: appname
	 * "A1,A2" adds A1 and A2, while "A1, A2" adds " A2" with its space.
	 */
	private void parse(XMLStreamReader xmlReader,
									    TreeSet<String> quadrants, TreeSet<String> brands, TreeSet<String> domains, TreeSet<String> apps, TreeSet<String> guides,
									    String installed_file) {
		
		
		TreeSet<String> installedProducts = new TreeSet<String>();
		
		if(!installed_file.equals("")) {
			InputStream installedStream = ProgramHelper.convertResourceToInputStream(traceHandler,installed_file);		
			BufferedReader br = new BufferedReader(new InputStreamReader(installedStream));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					installedProducts.add(line);
				}
			}catch (IOException e) {
				this.traceHandler.trace(1, "OutputHandler, genBrandsDomainsProductsComboboxes : " + e.getMessage());
			}
			
			try
			{
				br.close();
			}
			catch (IOException e)
			{
				System.out.println("Exception in parsing new techprod_file");
			}
		}
		
		try {
			while (xmlReader.hasNext()) {
				switch (xmlReader.next()) {
					case XMLStreamReader.START_ELEMENT:
						String elemName = xmlReader.getName().toString();
						if (elemName.equals("module")) {
							
							String id = xmlReader.getAttributeValue(null, "id");
							String quadrant = xmlReader.getAttributeValue(null, "quadrant");
							String brand = xmlReader.getAttributeValue(null, "brand");
							String domain = xmlReader.getAttributeValue(null, "domain");
							String app = xmlReader.getAttributeValue(null, "appname");
							String guide = xmlReader.getAttributeValue(null, "guidename");
							// The appname and guidename attributes are expected on every module. A
							// missing one raises an exception here or below, which ends the walk
							// through the catch. The split runs before the installed check, so
							// this applies even to modules that are later skipped.
							String[] appsList = app.split(",");
							
							//when an installed list is given,
							if (!installedProducts.isEmpty()) {
								//skip modules that are not in it
								if (!installedProducts.contains(id)) {
									// This break leaves only the switch, so the loop carries on
									// with the next XML event rather than stopping.
									break;
								}
							}
							
							if (!"all".equals(quadrant)) {
								quadrants.add(quadrant);
							}
							if (!"all".equals(brand)) {
								brands.add(brand);
							}
							if (!"all".equals(domain)) {
								domains.add(domain);
							}
							// The "all" check compares the whole appname attribute, so only an
							// attribute that is exactly "all" is skipped.
							if (!"all".equals(app)) {
								apps.addAll(Arrays.asList(appsList));
							}
							if (!guide.equals("")) {
								guides.add(guide);
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, parseWithoutInstalledList  " + e.getMessage());
		}
		
	}
	
		
	/**
	 * Scans the catalog at xmlPath for commprod elements and builds one commprod select box from
	 * their ids, sorted and without duplicates, headed by an "all" option. Brand ids are gathered
	 * in the same pass but do not appear in the output.
	 */
	public StringBuffer genCommercialProductsCombobox(String xmlPath, ContextEnv env) {
		StringBuffer buf =  new StringBuffer();
		TreeSet<String> brands = new TreeSet<String>();
		TreeSet<String> commProducts = new TreeSet<String>();
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		inFactory.setXMLResolver(new GlossaryCustomXMLResolver(traceHandler));
		InputStream inStream = ProgramHelper.convertResourceToInputStream(traceHandler,xmlPath);
		XMLStreamReader xmlReader = null;
		try {
			xmlReader = inFactory.createXMLStreamReader(inStream, ENCODING);
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "OutputHandler, genCommercialProductsCombobox : unable to load xml");
		}
		
		// A failure during the walk is traced with the path, and whatever was collected before it
		// is still used.
		try {
			while (xmlReader.hasNext()) {
				switch (xmlReader.next()) {
					case XMLStreamReader.START_ELEMENT:
						String elemName = xmlReader.getName().toString();
						if (elemName.equals("brand")) {
							
							String id = xmlReader.getAttributeValue(null, "id");
							if (!"all".equals(id)) {
								brands.add(id);
							}
						} else if (elemName.equals("commprod")) {
							String id = xmlReader.getAttributeValue(null, "id");
							if (!"all".equals(id)) {
								commProducts.add(id);
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, genCommercialProductsCombobox : unable to load xml " + xmlPath);
		}
		this.closeXmlInput(xmlReader, inStream);
		
		buf.append("&nbsp;<select name=\"commprod\" style=\"width: 189px;\">");
		buf.append("<option value=\"all\"" + addSelected(env, "commprod", "all")  + ">"+nlsHandler.getText("AllProcesses")+"</option>");
		for (String commProduct : commProducts) {
			buf.append("<option value=\"" + commProduct + "\"" + addSelected(env, "commprod", commProduct)  + ">" + commProduct + "</option>");
		}
		buf.append("</select>");
		
		return buf;
	}
	
	/**
	 * Builds the whole search form and sends it to the page function writeSearch. env controls the
	 * layout, through VIEW, IDX_techprod_path, VIEW_glossary_internal, isNewTechProd,
	 * InstalledList and IDX_commprod_path. searchVals supplies the current query and filter values
	 * used to preselect options. VIEW and IDX_techprod_path must be present, because equals is
	 * called on them directly.
	 */
	public void writeNLSSearch(ContextEnv env, ContextEnv searchVals, boolean nohook) {
		searchBuffer = new StringBuffer();
		searchBuffer.append("<form name=\"Search\" target=\"mainsm\" method=\"get\" onSubmit=\"newSearch(); return false;\">\n");
		searchBuffer.append("<table border=\"0\" width=\"95%\"><tbody>\n");
		searchBuffer.append("<tr>\n");
		searchBuffer.append("    <td valign=\"top\">\n");
		searchBuffer.append("        <table class=\"SearchForm\" width=\"100%\">\n");
		searchBuffer.append("             <tbody>\n");
		searchBuffer.append("                <tr>\n");
		searchBuffer.append("                    <td align=\"left\" width=\"100%\">");
		// The heading reads as a glossary-only search in the glossary view and as a normal search
		// in every other view.
		if (env.get("VIEW").equals("glossary"))
			searchBuffer.append(nlsHandler.getText("GlossaryOnlySearch"));
		else
			searchBuffer.append(nlsHandler.getText("Search"));
		searchBuffer.append("                    </td>\n");
		// When nohook is false, the previous query is put back into the field, escaped so that
		// quotes cannot end the value attribute. Example: say "x" becomes value="say
		// &quot;x&quot;". When nohook is true, the field is left empty.
		if (!nohook) {
			searchBuffer.append("                    <td colspan=\"2\" align=\"right\"><input name=\"q\" id=\"q\" value=\"");
			if (searchVals.get("q") != null)
				searchBuffer.append(this.convertQueryToHTMLEntities(searchVals.get("q")));
			searchBuffer.append("\" type=\"text\" size=\"30\"></td>\n");
		} else {
			searchBuffer.append("                    <td colspan=\"2\" align=\"right\"><input name=\"q\" id=\"q\" value=\"");
			searchBuffer.append("\" type=\"text\" size=\"30\"></td>\n");
		}
		searchBuffer.append("                    <td><div class=\"SearchSubmit\" id=\"Div1\"></div><input id=\"searchsubmit\" value=\"\" title=\"Search\" type=\"button\"  onclick=\"newSearch();\"></td>\n");
		searchBuffer.append("                </tr>\n");
		searchBuffer.append("             </tbody>\n");
		searchBuffer.append("         </table>\n");
		
		// An empty techproduct catalog path leaves out every filter table, so the form shows only
		// the query row.
		if (!env.get("IDX_techprod_path").equals("")) {
		
			searchBuffer.append("         <table class=\"SearchForm1\">\n");

			searchBuffer.append("            <tbody>\n");
			searchBuffer.append("                <tr>\n");
			// In the glossary view, unless the internal flag is set, the "filter by" label cell is
			// left empty.
			if (env.get("VIEW").equals("glossary") && !env.get("VIEW_glossary_internal").equals("1")) {
				searchBuffer.append("                <td align=\"left\"></td>\n");
			} else
				searchBuffer.append("                    <td align=\"left\">" +  nlsHandler.getText("FilterResultsBy") + ":</td>\n");
			searchBuffer.append("                    <td></td>\n");
			searchBuffer.append("                    <td></td>\n");
			
			searchBuffer.append("                </tr>\n");
			searchBuffer.append("            </tbody>\n");
			searchBuffer.append("         </table>\n");			
			
			
			// second table for filters
			
			searchBuffer.append("         <table class=\"SearchForm2\">\n");
			searchBuffer.append("            <tbody>\n");
			// The documentation-set filters appear outside the glossary view, and also in the
			// glossary view when VIEW_glossary_internal is "1".
			if(! (env.get("VIEW").equals("glossary")) || env.get("VIEW_glossary_internal").equals("1")) {
				searchBuffer.append("                <tr>\n");
						searchBuffer.append("                    <td colspan=\"2\"><fieldset>\n");
						searchBuffer.append("                        <legend>" +  nlsHandler.getText("DocumentationSet") + "</legend>\n");
				// isNewTechProd "true" selects the flat module-attribute catalog format; any other
				// value selects the nested format. Both get searchVals for preselection and the
				// InstalledList path, where an empty value turns off filtering.
				if (env.get("isNewTechProd").equals("true"))
			 		 searchBuffer.append(genQuadrantsBrandsDomainsAppsGuidesComboboxes(env.get("IDX_techprod_path"), searchVals,env.get("InstalledList")));
				else
					 searchBuffer.append(genBrandsDomainsProductsComboboxes(env.get("IDX_techprod_path"), searchVals,env.get("InstalledList")));
				// The commercial-products box is added only for the internal glossary.
				if (env.get("VIEW_glossary_internal").equals("1"))
						searchBuffer.append(genCommercialProductsCombobox(env.get("IDX_commprod_path"), searchVals));
					searchBuffer.append("                    </fielset></td>\n");
					searchBuffer.append("                </tr>\n");
			}
			// The search-type and profile row is built for every view except glossary.
			if(! (env.get("VIEW").equals("glossary"))) {
			searchBuffer.append("                <tr><td>\n");
			searchBuffer.append("                        <fieldset>\n");
			searchBuffer.append("                        <legend>" +  nlsHandler.getText("SearchType") + "</legend>\n");
			searchBuffer.append("                        <select name=\"media\">\n");
			searchBuffer.append("                        <option value=\"all\""   + this.addSelected(searchVals, "media", "all") + ">"  +  nlsHandler.getText("AllFormats") + "</option>\n");
			searchBuffer.append("                        <option value=\"txt\""   + this.addSelected(searchVals, "media", "txt") + ">"  +  nlsHandler.getText("TextOnly") + "</option>\n");
			// The glossary-only format option is offered only in the product view.
			if (env.get("VIEW").equals("product"))
				searchBuffer.append("                        <option value=\"gloss\"" + this.addSelected(searchVals, "media", "gloss") + ">"  +  nlsHandler.getText("GlossaryOnly") +  "</option>\n");
			searchBuffer.append("                        <option value=\"multimedia\"" + this.addSelected(searchVals, "media", "multimedia") + ">"  +  nlsHandler.getText("MultimediaOnly") + "</option>\n");
			searchBuffer.append("                        </select>\n");
			// The user-profile and topic boxes that follow exist only in the product view.
			if (env.get("VIEW").equals("product")) {
				searchBuffer.append("                        <select name=\"uprofile\">\n");
				searchBuffer.append("                          <option value=\"all\""  + this.addSelected(searchVals, "uprofile", "all") + ">"  +  nlsHandler.getText("AllProfiles") + "</option>\n");
				searchBuffer.append("                          <option value=\"us\""   + this.addSelected(searchVals, "uprofile", "us")  + ">"  +  nlsHandler.getText("module.uprofile.us") + "</option>\n");
				searchBuffer.append("                          <option value=\"in\""   + this.addSelected(searchVals, "uprofile", "in")  + ">"  +  nlsHandler.getText("module.uprofile.in") + "</option>\n");
				searchBuffer.append("                          <option value=\"ad\""   + this.addSelected(searchVals, "uprofile", "ad")  + ">"  +  nlsHandler.getText("module.uprofile.ad") + "</option>\n");
				searchBuffer.append("                          <option value=\"pg\""   + this.addSelected(searchVals, "uprofile", "pg")  + ">"  +  nlsHandler.getText("module.uprofile.pg") + "</option>\n");
				searchBuffer.append("                          <option value=\"rf\""   + this.addSelected(searchVals, "uprofile", "rf")  + ">"  +  nlsHandler.getText("module.uprofile.rf") + "</option>\n");
				searchBuffer.append("                          <option value=\"cu\""   + this.addSelected(searchVals, "uprofile", "cu")  + ">"  +  nlsHandler.getText("module.uprofile.cu") + "</option>\n");
				searchBuffer.append("                        </select>\n");
			}
			if (env.get("VIEW").equals("product")) {
				searchBuffer.append("                        &nbsp;<select name=\"semtopic\">\n");
				searchBuffer.append("                        <option value=\"all\""  + this.addSelected(searchVals, "semtopic", "all") + ">"  +  nlsHandler.getText("AllTopics") + "</option>\n");
				searchBuffer.append("                        <option value=\"t\""    + this.addSelected(searchVals, "semtopic", "t") + ">"  +  nlsHandler.getText("semtopic.t") + "</option>\n");
				searchBuffer.append("                        <option value=\"c\""    + this.addSelected(searchVals, "semtopic", "c") + ">"  +  nlsHandler.getText("semtopic.c") + "</option>\n");
				searchBuffer.append("                        <option value=\"r\""    + this.addSelected(searchVals, "semtopic", "r") + ">"  +  nlsHandler.getText("semtopic.r") + "</option>\n");
				searchBuffer.append("                        <option value=\"tr\""   + this.addSelected(searchVals, "semtopic", "tr") + ">"  +  nlsHandler.getText("semtopic.tr") + "</option>\n");
				searchBuffer.append("                        <option value=\"l\""    + this.addSelected(searchVals, "semtopic", "l") + ">"  +  nlsHandler.getText("semtopic.l") + "</option>\n");
				searchBuffer.append("                        </select>\n");
			}
			searchBuffer.append("                        </fieldset></td>\n");
			// This cell is rendered hidden by an inline style, but its lprofile select is still
			// part of the form.
			searchBuffer.append("                      <td style = \"visibility:hidden\"><fieldset>\n");
			searchBuffer.append("                        <legend >" +  nlsHandler.getText("UserProfile") + "</legend>\n");
			
			searchBuffer.append("                        &nbsp;<select name=\"lprofile\">\n");
			searchBuffer.append("                          <option value=\"all\"" + this.addSelected(searchVals, "lprofile", "all") + ">"  +  nlsHandler.getText("AllLevels") + "</option>\n");
			searchBuffer.append("                          <option value=\"beg\"" + this.addSelected(searchVals, "lprofile", "beg") + ">"  +  nlsHandler.getText("lprofile.beg") + "</option>\n");
			searchBuffer.append("                          <option value=\"adv\"" + this.addSelected(searchVals, "lprofile", "adv") + ">"  +  nlsHandler.getText("lprofile.adv") + "</option>\n");
			searchBuffer.append("                          <option value=\"exp\"" + this.addSelected(searchVals, "lprofile", "exp") + ">"  +  nlsHandler.getText("lprofile.exp") + "</option>\n");
			searchBuffer.append("                        </select>\n");
			
			searchBuffer.append("                        </fieldset></td>\n");
			searchBuffer.append("                </tr>\n");
			}
			// The developer view gets an extra row of language and topic-type filters.
			if (env.get("VIEW").equals("developer")) {
				searchBuffer.append("                <tr><td colspan=\"2\"><fieldset>\n");
				searchBuffer.append("                        <legend>" +  nlsHandler.getText("CAAFilters") + "</legend>\n");
				searchBuffer.append("                        <select name=\"devlang\">\n");
				searchBuffer.append("                        <option value=\"all\""  + this.addSelected(searchVals, "devlang", "all")  + ">"  +  nlsHandler.getText("AllLanguages") + "</option>\n");
				searchBuffer.append("                        <option value=\"cpp\""  + this.addSelected(searchVals, "devlang", "cpp")  + ">"  +  nlsHandler.getText("devlang.cpp") + "</option>\n");
				searchBuffer.append("                        <option value=\"idl\""  + this.addSelected(searchVals, "devlang", "idl")  + ">"  +  nlsHandler.getText("devlang.idl") + "</option>\n");
				searchBuffer.append("                        <option value=\"java\"" + this.addSelected(searchVals, "devlang", "java") + ">"  +  nlsHandler.getText("devlang.java") + "</option>\n");
				searchBuffer.append("                        <option value=\"js\""   + this.addSelected(searchVals, "devlang", "js")   + ">"  +  nlsHandler.getText("devlang.js") + "</option>\n");
				searchBuffer.append("                        </select>\n");
				searchBuffer.append("                        &nbsp;<select name=\"topictype\">\n");
				searchBuffer.append("                        <option value=\"all\""  + this.addSelected(searchVals, "topictype", "all")  + ">"  +  nlsHandler.getText("AllTypes") + "</option>\n");
				searchBuffer.append("                        <option value=\"Uc\""   + this.addSelected(searchVals, "topictype", "Uc")   + ">"  +  nlsHandler.getText("topictype.Uc") + "</option>\n");
				searchBuffer.append("                        <option value=\"Qr\""   + this.addSelected(searchVals, "topictype", "Qr")   + ">"  +  nlsHandler.getText("topictype.Qr") + "</option>\n");
				searchBuffer.append("                        <option value=\"Ta\""   + this.addSelected(searchVals, "topictype", "Ta")   + ">"  +  nlsHandler.getText("topictype.Ta") + "</option>\n");
				searchBuffer.append("                       </select>\n");
				searchBuffer.append("                       </fieldset></td>\n");
				searchBuffer.append("                </tr>\n");
			}
			searchBuffer.append("             </tbody>\n");
			searchBuffer.append("         </table>\n");
					
		}

		searchBuffer.append("      </td>\n");
		searchBuffer.append("  </tr>\n");
		searchBuffer.append(" </tbody>\n");
		searchBuffer.append("</table></form>");
		
		String data = searchBuffer.toString();

		// If the bridge call fails it is only traced; searchBuffer still holds the form that was
		// built.
		try {
			JSObject win = JSObject.getWindow(applet);
			win.call("writeSearch", new String[] {data});
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, writeNLSSearch : JSException " + e.getMessage());
		}
		this.traceHandler.trace(3, "OutputHandler, writeNLSSearch : " + data);
	}
	
	/**
	 * Clears the search area by calling writeSearch with an empty string. searchBuffer is left
	 * unchanged.
	 */
	public void removeNLSSearch() {
		
		try {
			JSObject win = JSObject.getWindow(applet);
			win.call("writeSearch", new String[] {""});
		} catch (Exception e) {
			this.traceHandler.trace(1, "OutputHandler, writeNLSSearch : JSException " + e.getMessage());
		}
		
	}
	
}
