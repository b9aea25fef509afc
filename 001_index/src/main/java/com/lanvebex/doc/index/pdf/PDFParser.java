/*
 * Loads a PDF from a path and fills a FileRefPDF with its file name, title and last-modified date,
 * then extracts its text as weighted words. The constructor opens the PDDocument and records the
 * metadata. parsePDF reads the same open document, adds each word to the reference's word list and
 * then closes the document, so it must follow the constructor. Load and parse failures are only
 * traced at error level and never thrown.
 */
package com.lanvebex.doc.index.pdf;

import com.lanvebex.doc.index.mapping.FileRefPDF;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.util.PDFTextStripper;

public class PDFParser  
{
	protected FileRefPDF fileRefPDF;
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	protected PDDocument pd;
	protected final String ENCODING = "UTF-8";
	File fin;
	
	
	public PDFParser(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath, FileRefPDF fileRefPDF )
	{
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.fileRefPDF = fileRefPDF;
		
		fin = new File( filePath );
		try 
		{
			
			pd = PDDocument.load(fin);
			
			String pdfFile = new File( filePath ).getName();
			if ( pdfFile.endsWith(".pdf") || pdfFile.endsWith(".PDF") )
			{
				// A name ending in ".PDF" is rewritten with a lowercase extension, so "Guide.PDF"
				// becomes "Guide.pdf".
				pdfFile = 	pdfFile.substring(0,pdfFile.length()-4);
				pdfFile = pdfFile + ".pdf";
			}
			fileRefPDF.setFile( pdfFile );
			
			// The default title drops the last four characters, so "Guide.pdf" gives "Guide". An
			// embedded document title replaces it below when one is present.
			fileRefPDF.setTitle( pdfFile.substring(0,pdfFile.length()-4)  );
			
			PDDocumentInformation info = pd.getDocumentInformation();
			if ( info.getTitle()!=null && info.getTitle().compareTo("untitled")!=0 )
			{
				fileRefPDF.setTitle("");
				fileRefPDF.setTitle( info.getTitle() );
			}
			
			Date lastModified = new Date( new File( filePath ).lastModified() );
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("ENGLISH") );

			String formattedDateString = formatter.format( lastModified );
			// The timestamp comes from the file system's last-modified time, not from the PDF
			// metadata.
			fileRefPDF.Settimestamp( formattedDateString );
			
		}
		catch (IOException e)
		{
			traceHandler.trace(1, "PDFParser, PDFParser : unable to load PDF "+ e.getMessage() );
			
		}
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, PDFParser : unable to load PDF "+ e.getMessage() );
		}
	}
	

	
	public void parsePDF()
	{
		String pdfText = "";
		try 
		{
			PDFTextStripper pText = new PDFTextStripper();    
			pdfText = pText.getText(pd);
			pdfText = nlsHandler.cleanStringWhiteSpaces(pdfText);
			pdfText = nlsHandler.cleanString(pdfText);
		
			LinkedList<String> lss = nlsHandler.stringSplitIntoWords( pdfText, ENCODING);
			if ( lss != null )
			{
				for (String word : lss )
				{
					traceHandler.trace(3, "parsePDF, characters : computing relevancy for word : " + word );
					// Every word gets the same weight of 10.0, and a repeated word is passed to
					// add once per occurrence.
					fileRefPDF.getWords().add( word, 10.0 );
				}
			}
		}
		catch (IOException e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : unable to parse PDF - " + e.getMessage() );
		}
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : "+ e.getMessage() );
		}
		
		// Closing runs whether or not extraction succeeded. If loading failed, pd is null, and the
		// resulting exception is caught and traced.
		try {
			pd.close();
		} catch (IOException ex) 
		{
			traceHandler.trace(1, "PDFParser, parsePDF : "+ ex.getMessage() );
		}
		catch (Exception e)
		{
			traceHandler.trace(1, "PDFParser, parsePDF : "+ e.getMessage() );
		}
	}
	
}
