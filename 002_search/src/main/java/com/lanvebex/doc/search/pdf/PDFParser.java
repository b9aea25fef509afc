/*
 * Loads a PDF found under ProgramHelper.filePath when the parser is built, then returns either its
 * cleaned body text through parsePDF or its title and subject metadata through getInfo. Both
 * methods close the shared PDDocument before returning, so an instance serves one call of one of
 * them. Errors are traced at level 1 and not thrown, so callers get an empty or partial string
 * instead of an exception.
 */
package com.lanvebex.doc.search.pdf;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.util.PDFTextStripper;

public class PDFParser
{
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	//the PDDocument
	protected PDDocument pd;
	
	protected String filePath;

protected final String ENCODING = "UTF-8";
	File fin;

	public PDFParser(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath)
	{

		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.filePath = filePath;
		

		//Loading an existing document
		fin = new File(ProgramHelper.filePath + "/" + filePath);
		try
		{
			// If loading fails, pd stays null; getInfo then returns an empty string because its
			// null access is caught.
			pd = PDDocument.load(fin);
			//clean title
			String pdfFile = new File(filePath).getName();
			if (pdfFile.endsWith(".pdf")||pdfFile.endsWith(".PDF")){
				pdfFile = pdfFile.substring(0,pdfFile.length()-4);
				pdfFile+=".pdf";
			}
			
			pdfFile.substring(0,pdfFile.length()-4);
		}
		catch (IOException e)
		{
			traceHandler.trace(1, "PDFParser, PDFParser : unable to load PDF " + filePath + " : " + e.getMessage() );
		}
				
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, PDFParser : " + e.getMessage() );
		}

		
	}

	/**
	 * Parse the whole PDF into a string, then close the document
	 * @return the cleaned text of the PDF
	 */
	public String parsePDF()
	{			
		String pdfText = "";
		
		try
		{
			PDFTextStripper pText = new PDFTextStripper();
			
			pdfText = pText.getText(pd);
			// Whitespace runs are collapsed to single spaces and trimmed first. cleanString then
			// blanks punctuation and reads nlsHandler's language, so the language must be set
			// beforehand; otherwise the exception is caught and the collapsed text is returned.
			pdfText = nlsHandler.cleanStringWhiteSpaces(pdfText);
			pdfText = nlsHandler.cleanString(pdfText);
		}
		catch (IOException e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : unable to parse PDF " + filePath + " : " + e.getMessage());
		}
				
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + e.getMessage() );
		}

		try
		{
			// Runs whether or not extraction succeeded, so the document is closed even after an
			// error.
			pd.close();

			
		}
		catch (IOException ex)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + ex.getMessage() );
		}
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + e.getMessage() );
		}
		
		return pdfText;
	}
	
	/**
	 * Build a string from the information of the PDF file,
	 * just the title and subject of the metadata, then close the document
	 * @return the title and subject text
	 */
	public String getInfo()
	{			
		String pdfText = "";
		
		try
		{			
			PDDocumentInformation info = pd.getDocumentInformation();
			
	        // With title Guide and subject Setup the result is "Title:Guide - Subject: Setup";
	        // with only a subject it begins with " - Subject: ", and with neither it stays empty.
	        if (info.getTitle() != null && info.getTitle().length() > 0)
	          pdfText += "Title:"+info.getTitle();
	        if (info.getSubject() != null && info.getSubject().length() > 0)
	          pdfText += " - Subject: " + info.getSubject();
			
					
		}				
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + e.getMessage() );
		}

		try
		{
			pd.close();
		}
		catch (IOException ex)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + ex.getMessage() );
		}
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : " + e.getMessage() );
		}
		
		return pdfText;
	}

}
