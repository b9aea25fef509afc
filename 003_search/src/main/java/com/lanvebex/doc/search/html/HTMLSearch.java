/*
 * Renders a documentation search page as HTML. doSearch splits the query text into free words and
 * prd:/sol:/brand: filter tokens. It writes a form with a text box and three filter drop-downs
 * filled from the engine's lists. When there is criteria, it then runs or reuses a search and
 * writes one page of results with highlighted titles, optional excerpts, filter links and page
 * navigation. A static table of the previous request's arguments persists across calls and,
 * together with the engine's stored criteria, decides whether a paging request reuses the stored
 * result or queries again. A registered applet supplies auto-test criteria and receives a progress
 * panel before each query.
 */
package com.lanvebex.doc.search.html;

import com.lanvebex.doc.search.SearchApplet;
import com.lanvebex.doc.search.impl.SearchEngine;
import com.lanvebex.doc.search.interfaces.IDocResources;
import com.lanvebex.doc.search.interfaces.IHTMLWriter;
import com.lanvebex.doc.search.interfaces.IOutputSupport;
import com.lanvebex.doc.search.interfaces.ISearchDef;
import com.lanvebex.doc.search.interfaces.ISearchResults;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HTMLSearch
{
	 /**
	  * Arguments of the last request, kept across calls in a static table; doSearch compares its
	  * search and flag entries with the current request to tell a changed criteria from a paging
	  * request.
	  */
	 private static  Hashtable argsPrevious = new Hashtable();
	 public static SearchApplet searchApplet; 
	/**
	 * args holds request parameters as strings, and pageSize must be positive because it divides
	 * the result count for navigation. The form is always written; the warning or the results page
	 * follows only when the criteria is not blank.
	 */
	public static void doSearch(Hashtable args, IHTMLWriter writer, IOutputSupport support, SearchEngine engine, int pageSize, String docUrlPrefix, IDocResources docResources,String actionHtml)
	throws IOException
	{
		String productsCurrLink="Any Product";
		String solutionsCurrLink="Any Solution";
		String brandCurrLink="Any Brand";
		String  hierarchy="";
		String bookName="";
		String nodeID="";
		int flag=0;
 
		engine.setIDocResources(docResources);
	
		// A positive flag marks a request sent from the form written below, whose hidden flag
		// field is 1; that branch takes the filters from the Product, Solution and Brand fields,
		// which must then all be present.
		int lQAflag=( (args.get("flag") == null)?0:Integer.parseInt((String)args.get("flag")));
		// SearchText1 wins over search. With neither, nor the applet's auto-test criteria, only the
		// form is written.
		String orgStr=(( args.get("SearchText1") == null)?(String)args.get("search"):(String)args.get("SearchText1"));
		// searchApplet is set through getSearchApplet by the applet only; the server has none.
		if(searchApplet != null && searchApplet.getAutoTestCriteria() != null)
				orgStr= searchApplet.getAutoTestCriteria();
		String orgStr1=orgStr;
			
		// Splits on spaces. Example: "widget prd:Foo_Bar" gives xfv "widget " and productsCurrLink
		// "Foo Bar", since underscores in a filter token stand for spaces.
		StringTokenizer st=new StringTokenizer(orgStr == null ? "" : orgStr," ");
		String xfv="";
		
		while(st.hasMoreTokens()){
			String xyz=st.nextToken();
			if(xyz.startsWith("prd:")||xyz.startsWith("sol:")||xyz.startsWith("brand:"))
			{
				if(xyz.startsWith("prd:"))
				{
					int i;
					i=xyz.indexOf(":");
					productsCurrLink=xyz.substring(i+1,xyz.length()).replace("_"," ");
					
				}
				if(xyz.startsWith("sol:"))
				{
					int i;
					i=xyz.indexOf(":");
					solutionsCurrLink=xyz.substring(i+1,xyz.length()).replace("_"," ");
				}
				if(xyz.startsWith("brand:"))
				{
					int i;
					i=xyz.indexOf(":");
					brandCurrLink=xyz.substring(i+1,xyz.length()).replace("_"," ");
				}
			}
			else
			{	xfv=xfv+xyz+" ";  
			}
		}
		
		String prdCurr=xfv;

		// Form request: the drop-down values replace the filters parsed from the text, with spaces
		// turned to underscores so each stays one token. Example: xfv "widget ", Product "Foo Bar"
		// and the others "Any ..." give prdCurr "widget  prd:Foo_Bar".
		if(lQAflag>0)
		{	productsCurrLink=((String)args.get("Product")).replace(' ','_');
			solutionsCurrLink=((String)args.get("Solution")).replace(' ','_');
			brandCurrLink=((String)args.get("Brand")).replace(' ','_');
		
		support.trace(0,"LQA...Product..."+productsCurrLink);
		support.trace(0,"LQA...Solution..."+solutionsCurrLink);
		support.trace(0,"HFJ...Brand..."+brandCurrLink);
		// Only this branch turns "Any ..." into null, with or without underscores, so an
		// unfiltered dimension adds no token to the criteria.
		if((productsCurrLink.equalsIgnoreCase("Any Product") ||(productsCurrLink.equalsIgnoreCase("Any_Product"))))
			productsCurrLink=null;
		if((solutionsCurrLink.equalsIgnoreCase("Any Solution") || (solutionsCurrLink.equalsIgnoreCase("Any_Solution"))))
			solutionsCurrLink=null;
		if((brandCurrLink.equalsIgnoreCase("Any Brand") || (brandCurrLink.equalsIgnoreCase("Any_Brand"))))
				brandCurrLink=null;
		if(brandCurrLink!=null)
			prdCurr=prdCurr+" brand:"+brandCurrLink;
		if(productsCurrLink!=null)
			prdCurr=prdCurr+" prd:"+productsCurrLink;
		if(solutionsCurrLink!=null)
			prdCurr=prdCurr+" sol:"+solutionsCurrLink;
		}
		else
		{
			// The links this page builds carry no flag, so paging and filter links land here and
			// use their search text as is; its filter tokens were already added when the link was
			// made.
			prdCurr=(( args.get("SearchText1") == null)?(String)args.get("search"):(String)args.get("SearchText1"));
			
		}
		
		// flag 0 means empty or blank criteria: the form is still written, but no search runs.
		flag=(prdCurr == null || prdCurr.trim().length() <= 0) ? 0:1;
		// Excerpts need the HTML parser; when it is available, blank criteria turns scanning on,
		// and otherwise only scan=on does.
		boolean bScan = false;

		// -- Scan document is enabled
		if(HTMLUtils.isHTMLParserAvailable())
			bScan = (flag == 0) ? true : ((args.get("scan") == null) ? false : "on".equals(args.get("scan")));

		// Values selected in the combo boxes ("_" back to spaces, defaults when no filter)
		String solutionsSelLink = (solutionsCurrLink == null) ? "Any Solution" : solutionsCurrLink.replace("_"," ");
		String productsSelLink = (productsCurrLink == null) ? "Any Product" : productsCurrLink.replace("_"," ");
		String brandSelLink = (brandCurrLink == null) ? "Any Brand" : brandCurrLink.replace("_"," ");

				writer.writeln("<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><link rel='stylesheet' type='text/css' href='DSDocSearch.css'></head>");
				writer.writeln("<body  class=''>");
				if(actionHtml == null)
					actionHtml="DSDocSearch.htm";
		writer.writeln("<form  name='productSolcombo' method='get' action='"+ actionHtml +"' >");
		writer.writeln("<center>");
		// marks the request as submitted from this form
		int flag1 = 1;
		writer.writeln("<table class='' border='0' >");
		// The hidden fields send the combined criteria with flag=1 and scan=on, while the text box
		// shows only the free words, so resubmitting the form does not duplicate filter tokens.
		writer.writeln("<td><input type='hidden' name='flag' value="+flag1+"></td>");
		writer.writeln("<td><input type='hidden' name='scan' value='on'></td>");
		
		writer.writeln("<td><input type='hidden' name='search' value="+"'"+HTMLUtils.encodeAsHTMLValue(String.valueOf(prdCurr))+"'"+"></td>");
		
		writer.writeln("</table>");
		
		writer.writeln("<table class='' width='' border='0' >");
		writer.writeln("<td VALIGN='TOP'><table class='SearchForm' width=''><td width='' align='left'>Search</td><td colspan='2'align='right' ><input type='text' name='SearchText1' style='width:250px' value='"+HTMLUtils.encodeAsHTMLValue(xfv)+"'></td>");
		writer.writeln("<div class='SearchSubmit' id='SearchSubmit'><td ><input type='submit' id ='searchsubmit' value='' title='Search'></td></div>");
		writer.writeln("</table>");
		
		writer.writeln("<table  class=SearchForm1 ><tr><td align=left >Sort&nbsp;results&nbsp;by&nbsp;:</td><td></td><td></td></tr>");
		writer.writeln("</table><table class=SearchForm2>");
		writer.writeln("<tr><td>");
		writer.writeln("<select name='Brand' style='width:89px'>");		
		String	brandCurrFlag="";
			// Options are matched case-insensitively, so a lowercased filter coming from a result
			// link still selects its entry; the "Any" option is selected when there is no filter.
			if(brandSelLink.equalsIgnoreCase("Any Brand"))
				brandCurrFlag="selected" ;
			writer.writeln("<option "+brandCurrFlag+">"+"Any Brand"+"</option>");
			for(int j=0;j<engine.brandlist.size();j++)
			{
				brandCurrFlag="";
				if(brandSelLink.equalsIgnoreCase((String)engine.brandlist.get(j)))
				{	brandCurrFlag="selected" ;	}

				writer.writeln("<option "+brandCurrFlag+">"+(String)engine.brandlist.get(j)+"</option>");
				support.trace(1,"Brand..." + (String)engine.brandlist.get(j) + " brand cl.. " + brandSelLink + " bFlag " + brandCurrFlag);
			}		
			writer.writeln("</select></td>");
			
			writer.writeln("<td align='center'><select name='Solution' style='width:188px'>");
			String  SolutionCurrFlag="";
			if(solutionsSelLink.equalsIgnoreCase("Any Solution"))
				{
				SolutionCurrFlag="selected" ;
				}
				writer.writeln("<option "+SolutionCurrFlag+">"+"Any Solution"+"</option>");
				for(int i=0;i<engine.solutionslist.size();i++)
				{
					SolutionCurrFlag="";
					if(solutionsSelLink.equalsIgnoreCase((String)engine.solutionslist.get(i)))
					{
					SolutionCurrFlag="selected" ;
					}
					writer.writeln("<option "+SolutionCurrFlag+">"+(String)engine.solutionslist.get(i)+"</option>");
				}

			writer.writeln("</select></td>");
			
			writer.writeln("<td align='center'>");
			writer.writeln("<select name='Product' style='width:189px'>");
			String  productCurrFlag="";

			if(productsSelLink.equalsIgnoreCase("Any Product"))

			{
			productCurrFlag="selected";
			}
			writer.writeln("<option "+productCurrFlag+">"+"Any Product"+"</option>");
			for(int k=0;k<engine.productslist.size();k++)
			{
			productCurrFlag="";
			if(productsSelLink.equalsIgnoreCase((String)engine.productslist.get(k)))
			{
				productCurrFlag="selected" ;
			}
			writer.writeln("<option "+productCurrFlag+">"+(String)engine.productslist.get(k)+"</option>");
			}
			writer.writeln("</select></td>");
			
			writer.writeln("</tr></table></td></table></form><br></body>");
		

		if(flag == 0) {
			return;
		}
		support.trace(0,"Display Results for criteria ["+prdCurr+"]"+" New "+orgStr1);

		// The filters travel as tokens inside the criteria string.
		SearchDef searchDef = new SearchDef();
		searchDef._criteria = prdCurr;
		ISearchResults results = null;

		// True here means the query must run again and start is reset to 0. It is set when the
		// previous request had a different search value and a flag other than "1".
		boolean foundTheSameSearch = false;
		String criteARG = (String)argsPrevious.get("search");
		String criteALL = (String)args.get("search");
		String flagPRE = (String)argsPrevious.get("flag");
		if(criteARG != null)
		{
			if(!criteARG.equals(criteALL))
			{
				if(!"1".equals(flagPRE))
				{
					foundTheSameSearch = true; 
					args.put("start", "0");
				}
			}
			// Set before putAll, so a current request without a flag leaves "0" behind rather than
			// an older flag.
			argsPrevious.put("flag", "0");	
		}	
		argsPrevious.putAll(args); 
		// A request without start always searches. With start, the engine's stored result is
		// reused when it was made for this criteria, so paging doesn't run the query again.
		if (args.get("start") == null){
			showSearchProcessMessage();
			results = engine.search(searchDef);
		}else{
			// Stored results of another criteria, such as another user's last search, send the
			// request back to page one, as a changed criteria does above.
			if(!foundTheSameSearch && !prdCurr.equals(engine.getStoreCriteria()))
			{
				foundTheSameSearch = true;
				args.put("start", "0");
			}
			if(foundTheSameSearch)
			{
				showSearchProcessMessage();
				results = engine.search(searchDef);
			}
			else
			{
				// The criteria matches the stored one, so the page is cut from the engine's stored
				// result without a new query.
				results = engine.getStoreResult();}		
		}
		
		if(results == null) {
			writer.writeln("<p class=ResultWarning>Invalid Criteria: <b>");
			writer.writeln(HTMLUtils.encodeAsHTML(prdCurr,false));
			writer.writeln("</p>");
			writer.writeln("<p class=ResultAdvise>Your criteria must be made of at least one word with three or more characters.</p>");
		} else if(results.getNbResults() == 0)	{
			writer.writeln("<p class=ResultWarning>No result found for criteria: <b>");
			writer.writeln(HTMLUtils.encodeAsHTML(prdCurr.replace("_"," "),false));
			writer.writeln("</p>");
			writer.writeln("<p class=ResultAdvise>Enter a new criteria value.</p>");
		} else {

			// start comes from the request, or is 0 when it was reset above, and endIndex is
			// exclusive. Example: start 20, pageSize 10 and 25 results show rows 21 to 25.
			int startIndex = args.get("start") == null ? 0 : Integer.parseInt((String)args.get("start"));
			int endIndex = Math.min(startIndex + pageSize, results.getNbResults());

			writer.writeln("<table class=ResultsTitle  border=0 width='100%'><tr><td align=left class=ResultsTitle>Search&nbsp;Results");
			writer.write("</td><td align=right class=ResultsDetails>Results&nbsp;<b>");
			writer.write(String.valueOf(startIndex+1));
			writer.write("&ndash;");
			writer.write(String.valueOf(endIndex));
			
			writer.write("</b>&nbsp;of&nbsp;<b>");
			writer.write(String.valueOf(results.getNbResults()));
			writer.write("</b>");
			
			writer.write("&nbsp;(<b>");
			// Elapsed time is in milliseconds and is printed as seconds with three decimals: 1005
			// gives seconds 1 and milli 5, written "1.005".
			int seconds = results.getElapsedTime()/1000;
			int milli = results.getElapsedTime() - seconds*1000;
			writer.write(String.valueOf(seconds));
			writer.write(".");
			// -- Add '0' if needed
			if(milli < 10)
				writer.write("00");
			else if(milli < 100)
				writer.write("0");
			writer.write(String.valueOf(milli));
			writer.write("</b>&nbsp;seconds)");

			writer.writeln("</td></tr></table>");
			writer.writeln("<table class=Results border=0 width=''>");
			for(int i = startIndex; i < endIndex; i++) {
				writer.writeln("<tr><td class=ResIndex valign=top>");
				writer.writeln(String.valueOf(i+1));
				writer.writeln(".</td><td class=Result valign=top width='100%'>");

				// The document link carries the request's original text, filter tokens included,
				// not the combined criteria.
				String param1 = "?search=" + HTMLUtils.encodeUrlUTF8(orgStr1);
				writer.write("<a class=ResTitle href=\""); 
				writer.write(docUrlPrefix + results.getDocURL(i) + param1);
				writer.write("\">");
				// Each match is {start, length} in the lowercased title and is applied to the
				// original title, so both must share indices. Text between matches is written
				// plain, and each match is written in bold.
				int matches[][] = HTMLUtils.getMatches(results.getDocTitleLC(i), results.getFormattedWords());
				String t = results.getDocTitle(i);
				int last = 0;
				for(int k = 0; k < matches.length; k++) {
					int mstart = matches[k][0];
					int mstop = matches[k][1];

					if(mstart > last)
						writer.write(t.substring(last, mstart));
					writer.write("<b>");
					writer.write(t.substring(mstart, mstart+mstop));
					writer.write("</b>");
					last = mstart+mstop;
				}

				if(last < t.length()) {
					writer.write(t.substring(last));
				}
				writer.writeln("</a>");

				// Excerpt errors are caught per result, so a missing or unreadable file changes
				// only its own row.
				if(bScan) {
					writer.writeln("<p class=ResScan>");
					try {
						support.trace(0,"Inner iEngine:"+engine.getQuotedString()+".");
						String excerpts="";
						// When setQuotedString returns true, excerpts are highlighted for the
						// engine's quoted string; otherwise they are built from the formatted
						// words. Both calls pass 150.
						if(engine.setQuotedString()){
							excerpts = HTMLUtils.highlightResultFetchExcerpts(results.getDocURL(i), docResources, engine.getQuotedString(), 150);
							support.trace(0,"excerptsH "+excerpts);
						}else{
							excerpts = HTMLUtils.fetchExcerpts(results.getDocURL(i), docResources, results.getFormattedWords(), 150);
							support.trace(0,"excerpts "+excerpts);
						}
						support.trace(0,"Inner: "+results.getDocURL(i)+"\n"+docResources+"\n"+results.getFormattedWords()[0]+"\n"+excerpts);
						if(excerpts == null)
							writer.write("<i>"+"No matching found.</i>");
						else
							writer.write(excerpts);
					} catch(IOException e) {
						support.error("IO Exception for file ["+results.getDocURL(i)+"].",e);
						writer.write("<i>"+"File not installed.</i>");
					} catch(Throwable e) {
						support.error("Error while scanning file ["+results.getDocURL(i)+"].",e);
						writer.write("<i>"+"File not scanned (error).</i>");
					}
					writer.writeln("</p>");
				}
				String param="";
				int fl_prd=0,fl_sol=0,fl_brand=0;

				try {
					// Each filter link appends to the current criteria a token for this result's
					// title, lowercased with spaces as underscores. If building it throws, for
					// instance on a missing title, a "not installed" note replaces the link.
					param = "?search=" + HTMLUtils.encodeUrlUTF8(prdCurr + " prd:" + results.getProductTitle(i).toLowerCase().replace(' ', '_'));
				} catch(Exception e) {
					param="Product not found";
					fl_prd=1;
				}
				
				if(bScan) { param += "&scan=on";	}
				// start is carried only past the first page, and scan=on only when excerpts are
				// shown.
				if(startIndex>0 ) { param += "&start=" + startIndex; }


				if(fl_prd==1)
				{
					writer.write("<p class=ResInfo1><i> Product not installed</i>");
				}
				else
				{
					writer.write("<p class=ResInfo>Product: <a class=ResInfo href=\"");
					writer.write(param);
					writer.write("\">");
					writer.write(results.getProductTitle(i));
					writer.write("</a>");
				}

				// The solution part is written only when the engine reports solutions, and the
				// brand part below only when the result has a brand title.
				if(engine.hasSolutions()) {
					//sol
					try {
						param = "?search=" + HTMLUtils.encodeUrlUTF8(prdCurr + " sol:" + results.getSolutionTitle(i).toLowerCase().replace(' ', '_'));
					} catch(Exception e) {

						param="Solution not found";
						fl_sol=1;
					}

					if(bScan) { param += "&scan=on"; }
					if(startIndex>0){ param += "&start=" + startIndex; }

					if(fl_sol==1)
					{
						writer.write("|<i>Solution not installed</i>");
					}
					else
					{
					writer.write(" | Solution: <a class=ResInfo href=\"");
					writer.write(param);
					writer.write("\">");
					writer.write(results.getSolutionTitle(i));
					writer.write("</a>");
					}
				}
				if(results.getBrandTitle(i)!=null){
					// brand
					try {
						param = "?search=" + HTMLUtils.encodeUrlUTF8(prdCurr + " brand:" + results.getBrandTitle(i).toLowerCase().replace(' ', '_'));
						
					} catch(Exception e) {
						param="Brand not found";
						fl_brand=1;
					}

					if(bScan){
						param += "&scan=on";
					}
					if(startIndex>0){
						param += "&start=" + startIndex;
					}


					if(fl_brand==1)
					{
						writer.write("|<i>Brand not installed</i>");
					}
					else
					{
					writer.write(" | Brand: <a class=ResInfo href=\"");
					writer.write(param);
					writer.write("\">");
					writer.write(results.getBrandTitle(i));
					writer.write("</a>");
					}
				}	
				writer.writeln("</p>");
				writer.writeln("</td></tr>");
			}
			writer.writeln("</table>");

			//<!-- BEGIN Navigation -->
			int n = results.getNbResults();
			// Ceiling division: 25 results at 10 per page give 3 pages.
			int nbPages = (n - 1) / pageSize + 1;
			if(nbPages > 1) {
				String param1 = "?search=" + HTMLUtils.encodeUrlUTF8(prdCurr);
				if(bScan)
					param1 += "&scan=on";
				String param = param1 + "&start=";
				// currentPage rounds start up, so start 20 with 10 per page is page 2, counting
				// from 0. The window shows at most ten pages, starting five before the current
				// one; page 7 of 20 shows indices 2 to 11, labelled 3 to 12, with "..." on both
				// sides.
				int currentPage = (startIndex + pageSize - 1) / pageSize;
				int minPage = Math.max(currentPage - 5, 0);
				int maxPage = Math.min(minPage + 9, nbPages - 1);
				writer.writeln("<div class=ResultsNav>");
				if(currentPage == 0) {
					writer.write("<span class=ResNavOff>");
					writer.write("Previous");
					writer.writeln("</span>");
				} else {
				   // startIndex is reused for link offsets, since the rows that needed it are
				   // already written.
				   startIndex = (currentPage - 1) * pageSize;
				   writer.write("<a class=ResNav href=\"");
				   writer.write(param + startIndex);
				   writer.write("\">");
				   writer.write("Previous");
				   writer.writeln("</a>");
				}

				
				writer.write("&nbsp;&nbsp;");
				if(minPage > 0) {
				   writer.write("...&nbsp;");
				}
				for(int i = minPage; i <= maxPage; i++) {
					if(i > minPage) {
				       writer.write("&nbsp;|&nbsp;");
					}
					if(i == currentPage) {
						writer.write("<span class=ResNavPageCur>");
						writer.write(String.valueOf(i+1));
						writer.writeln("</span>");
					} else {
					   startIndex = i * pageSize;
					   writer.write("<a class=ResNavPage href=\"");
					   writer.write(param + startIndex);
					   writer.write("\">");
				       writer.write(String.valueOf(i+1));
				       writer.writeln("</a>");
					}
				}

				
				if(maxPage < nbPages-1) {
					writer.write("&nbsp;...");
				}
				writer.write("&nbsp;&nbsp;");
				if(currentPage >= nbPages -1 ) {
					writer.write("<span class=ResNavOff>");
					writer.write("Next");
					writer.writeln("</span>");
				} else {
				   startIndex = (currentPage + 1) * pageSize;
				   writer.write("<a class=ResNav href=\"");
				   writer.write(param + startIndex);
				   writer.write("\">");
				   writer.write("Next");
				   writer.writeln("</a>");
				}
				
				writer.writeln("</div>");
				//<!-- END Navigation -->
			}
			try {
				String all = "";
				for(int i = 0; i < results.getNbResults(); i++) {
					all += results.getDocURL(i)+"\n";
				}
			} catch(Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Carries only the criteria string to the engine; the filters are already tokens within it,
	 * and both arrays are null.
	 */
	private static class SearchDef implements ISearchDef
	{
		public String _criteria;
		
		public String getCriteria() { return _criteria; }
		
		public int[] getSearchProducts() { return null; }
		public int[] getSearchSolutions() { return null; }
	}
	/**
	 * Despite the name, this stores the applet for doSearch and showSearchProcessMessage.
	 */
	public static void getSearchApplet(SearchApplet searchApplet) {

		HTMLSearch.searchApplet=searchApplet;
		
	}	
	/**
	 * Builds the progress panel as HTML and passes it to the registered applet; with no applet,
	 * the panel is built and then dropped.
	 */
	public static void showSearchProcessMessage() {
	
		
		String progText = "Search in progress... ";
		int maxW = 0;

		StringBuffer buffer = new StringBuffer();
	 
		buffer.append("<table class='ProgContainer' border=0><tr><td align='center' valign='middle'>");
		buffer.append("<table class='ProgPanel' border=0><tr><td class='ProgTitle1' align='center' >");
		buffer.append(HTMLUtils.encodeAsHTML(progText,true));
		buffer.append("</td></tr></table>");
		buffer.append("</td></tr></table>");
		if(searchApplet != null)
			searchApplet.pushHTMLSearch(buffer.toString());
		 
	}


}
