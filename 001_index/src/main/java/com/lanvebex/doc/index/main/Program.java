/*
 * Command-line indexer that reads its options, then runs exactly one mode chosen by flags tested
 * in order: environment init, glossary indexing, techprod or module TOC indexing, doc-module
 * merging, or the default per-module indexing of XML, HTML and PDF files. Each indexing mode fills
 * a set object from either a single --file path or every line of a --fileslist file, then passes
 * that set to a generator that writes XML to the output path. One TraceHandler and one NlsHandler
 * are built first and shared by every parser and generator, so their level and language are set
 * before any of those are constructed.
 */
package com.lanvebex.doc.index.main;

import com.lanvebex.doc.index.cmdline.CmdLineEnv;
import com.lanvebex.doc.index.cmdline.ParseCmdLineArgs;
import com.lanvebex.doc.index.core.ProgramHelper;
import com.lanvebex.doc.index.html.parser.HTMLParser;
import com.lanvebex.doc.index.init.InitEnv;
import com.lanvebex.doc.index.mapping.FileRef;
import com.lanvebex.doc.index.mapping.FileRefPDF;
import com.lanvebex.doc.index.mapping.FileRefPDFSet;
import com.lanvebex.doc.index.mapping.FileRefSet;
import com.lanvebex.doc.index.mapping.Module;
import com.lanvebex.doc.index.mapping.glossary.GlossaryDefineSet;
import com.lanvebex.doc.index.mapping.glossary.GlossaryFile;
import com.lanvebex.doc.index.mapping.techprod.BrandSet;
import com.lanvebex.doc.index.mapping.techprod.DocModuleSet;
import com.lanvebex.doc.index.mapping.techprod.ModuleSet;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.pdf.PDFParser;
import com.lanvebex.doc.index.trace.TraceHandler;
import com.lanvebex.doc.index.xml.dom.ModuleIdxDOMParser_TOCFile;
import com.lanvebex.doc.index.xml.dom.TechProdDOMParser_TOCFile;
import com.lanvebex.doc.index.xml.stax.DocModuleParser;
import com.lanvebex.doc.index.xml.stax.GlossaryStaxParser;
import com.lanvebex.doc.index.xml.stax.StaxParser;
import com.lanvebex.doc.index.xml.stax.TechProdStaxParser_HIDDENFile;
import com.lanvebex.doc.index.xml.writer.GenerateDocModuleIndex;
import com.lanvebex.doc.index.xml.writer.GenerateIndex;
import com.lanvebex.doc.index.xml.writer.GlossaryGenerateIndex;
import com.lanvebex.doc.index.xml.writer.MultimediaGenerateIndex;
import com.lanvebex.doc.index.xml.writer.PDFGenerateIndex;
import com.lanvebex.doc.index.xml.writer.TechProdGenerateIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Program {
	/**
	 * All work happens in this single method; after the mode branch finishes, the elapsed time is
	 * traced unless argument parsing failed earlier.
	 */
	public static void main(String[] args) {

		// Both input options are checked with --file first, so when both are given the files list
		// is ignored.
		final String FileParameter  		 = "--file";
		final String FilesListParameter  = "--fileslist";
		// Start time in milliseconds, used by the final trace to report total run time.
		long   initTime             = System.currentTimeMillis();

		// Starts at level 0 and is raised only after argument parsing, so the parser itself runs
		// with this initial level.
		TraceHandler traceHandler = new TraceHandler(0);
		// English is the default language until --lang overrides it.
		NlsHandler   nlsHandler   = new NlsHandler(traceHandler, "EN");

		// Set true only in the default mode when --caa is "1", and then handed to every
		// HTMLParser.
		boolean caaSpecialParameters = false;

		CmdLineEnv cmdLineEnv = new CmdLineEnv();

		ParseCmdLineArgs parseCmdLineArgs = new ParseCmdLineArgs(traceHandler, cmdLineEnv, args);

		// A failed parse ends the program with no output and without the final timing trace.
		if (!parseCmdLineArgs.parse())
			return;

		String traceMode  = cmdLineEnv.get("--trace");

		if (traceMode != null)
			traceHandler.setLevel(traceMode);

		String lang        = cmdLineEnv.get("--lang");

		if (lang != null)
			nlsHandler.setLanguage(lang);

		// Only the CN, ZH and ZH-CN codes, compared case-insensitively against the language after
		// any --lang override, receive a dictionary path.
		if (nlsHandler.getLanguage().equalsIgnoreCase("CN") || nlsHandler.getLanguage().equalsIgnoreCase("ZH") || nlsHandler.getLanguage().equalsIgnoreCase("ZH-CN"))
			nlsHandler.setDicPath(cmdLineEnv.get("--dicpath"));

		// The multimedia and PDF output paths are used only by the default indexing mode at the
		// end.
		String xmlOutputPath           	= cmdLineEnv.get("--output");
		String xmlMultimediaOutputPath 	= cmdLineEnv.get("--outputmultimedia");
		String xmlPDFOutputPath        	= cmdLineEnv.get("--outputpdf");

		// Because modes are tested in this order, --init set to "1" wins over --glossary,
		// --techprod, --module and --docmodule.
		if(cmdLineEnv.get("--init").equals("1"))
		{
			String initBaseDir    = cmdLineEnv.get("--initbasedir");
			String initLangDir    = cmdLineEnv.get("--initlangdir");
			String initCommandDir = cmdLineEnv.get("--initcommanddir");
			String initOutputDir  = cmdLineEnv.get("--initoutputdir");
			String initOdt        = cmdLineEnv.get("--initodt");

			InitEnv initEnv = new InitEnv(nlsHandler,
					traceHandler,
					initBaseDir,
					initLangDir,
					initCommandDir,
					initOutputDir,
					initOdt);
			initEnv.makeEnv();
		}

		else if (cmdLineEnv.get("--glossary").equals("1")) {

			// If neither --file nor --fileslist is given, this empty set is still handed to the
			// generator below.
			GlossaryDefineSet  glossaryDefineSet = new GlossaryDefineSet();
			if (cmdLineEnv.containsKey (FileParameter)) {

				String filePath = cmdLineEnv.get(FileParameter);

				GlossaryFile intermGlossaryFile = new GlossaryFile();

				// The stored path joins --runpath with the input's base name, not its full path;
				// for example runpath "/out" and file "a/b/gloss.xml" give "/out/gloss.xml".
				intermGlossaryFile.setFullPath(cmdLineEnv.get("--runpath") + "/" + new File(filePath).getName());


				// A single non-XML file is skipped here with no trace, unlike the list branch,
				// which traces "refused".
				if (ProgramHelper.isAllowedType(filePath, "xml")) {

					traceHandler.trace (3, "Main, glossary indexing " + filePath + " begin");

					GlossaryStaxParser gsps = new GlossaryStaxParser(nlsHandler, traceHandler, filePath, intermGlossaryFile);

					gsps.parseXML();

					glossaryDefineSet.add(intermGlossaryFile);

					traceHandler.trace (3, "Main, glossary indexing " + filePath + " done :\n" + intermGlossaryFile);

				}
			}

			else if (cmdLineEnv.containsKey (FilesListParameter)) {

				String xmlFilesListPath = cmdLineEnv.get(FilesListParameter);

				String line = null;

				try {
					// Each line of the list file is taken as one input path, as is.
					BufferedReader buff = new BufferedReader(new FileReader(xmlFilesListPath));
					while ((line = buff.readLine()) != null) {

						String filePath = line;

						GlossaryFile intermGlossaryFile = new GlossaryFile();

						intermGlossaryFile.setFullPath(cmdLineEnv.get("--runpath") + "/" + new File(filePath).getName());


						if (ProgramHelper.isAllowedType(filePath, "xml")) {

							traceHandler.trace (3, "Main, glossary indexing " + filePath + " begin");

							GlossaryStaxParser gsps = new GlossaryStaxParser(nlsHandler, traceHandler, filePath, intermGlossaryFile);

							gsps.parseXML();

							glossaryDefineSet.add(intermGlossaryFile);

							traceHandler.trace (3, "Main, glossary indexing " + filePath + " done :\n" + intermGlossaryFile);
						}
						else
							traceHandler.trace (3, "Main, glossary indexing " + filePath + " refused");		
					}
					buff.close();
				} catch (IOException e) {
					// Any IOException while opening or reading the list is reported as "not
					// found", and execution continues so the generator still writes whatever was
					// collected.
					traceHandler.trace (1, "Main, indexing : IO exception file " + xmlFilesListPath + " not found");
				}
			}

			// The glossary index goes to the --output path.
			GlossaryGenerateIndex genGlossIdx = new GlossaryGenerateIndex (nlsHandler, traceHandler, xmlOutputPath);

			genGlossIdx.glossaryDefineSetToXML (glossaryDefineSet);
		}

		else if (cmdLineEnv.get("--techprod").equals("1") || cmdLineEnv.get("--module").equals("1")) {

			// Exactly one of brands and modSet becomes non-null; when both --techprod and --module
			// are "1", techprod wins.
			BrandSet brands = null;
			ModuleSet modSet = null;

			if (cmdLineEnv.get("--techprod").equals("1")) {
				brands = new BrandSet();
			}
			else {
				modSet = new ModuleSet();
			}

			if (cmdLineEnv.containsKey (FileParameter)) {

				String filePath = cmdLineEnv.get(FileParameter);

				if (ProgramHelper.isAllowedType(filePath, "xml")) {

					traceHandler.trace (3, "Main, techprod indexing " + filePath + " begin");

					if (cmdLineEnv.get("--techprod").equals("1")) {
						// The TOC parser adds its results into the shared brands set, so several
						// files accumulate into one set.
						TechProdDOMParser_TOCFile tpsps = new TechProdDOMParser_TOCFile(nlsHandler,traceHandler, filePath, brands);
						tpsps.parse();
					}
					else {
						// Module mode fills modSet instead of brands.
						ModuleIdxDOMParser_TOCFile mops = new ModuleIdxDOMParser_TOCFile(nlsHandler,traceHandler, filePath, modSet);
						mops.parse();
					}

					traceHandler.trace (3, "Main, techprod indexing " + filePath + " done :\n" + brands);
				}
				else {
					traceHandler.trace (1, "Main, techprod indexing " + filePath + " invalid file type");
				}
			}

			else if (cmdLineEnv.containsKey (FilesListParameter)) {
				String xmlFilesListPath = cmdLineEnv.get(FilesListParameter);

				String line = null;

				try {
					BufferedReader buff = new BufferedReader(new FileReader(xmlFilesListPath));

					while ((line = buff.readLine()) != null) {

						String filePath = line;

						if (ProgramHelper.isAllowedType(filePath, "xml")) {
							// In list mode only paths containing "_TOC" are parsed in this pass;
							// the single-file branch above does not check the name.
							if (filePath.contains("_TOC")) {			
								traceHandler.trace (3, "Main, techprod indexing " + filePath + " begin");

								if (cmdLineEnv.get("--techprod").equals("1")) {
									TechProdDOMParser_TOCFile tpsps = new TechProdDOMParser_TOCFile(nlsHandler,traceHandler, filePath, brands);
									tpsps.parse();
								}
								else {
									ModuleIdxDOMParser_TOCFile mops = new ModuleIdxDOMParser_TOCFile(nlsHandler,traceHandler, filePath, modSet);
									mops.parse();
								}

								traceHandler.trace (3, "Main, techprod indexing " + filePath + " done :\n" + brands);
							}
						}
						else {
							traceHandler.trace (1, "Main, techprod indexing " + filePath + " invalid file type");
						}
					}
					buff.close();


					// The list is read a second time so that every _TOC file has been parsed into
					// brands before any _HIDDEN file is handled; a path containing both markers is
					// parsed in both passes.
					buff = new BufferedReader(new FileReader(xmlFilesListPath));

					while ((line = buff.readLine()) != null) {

						String filePath = line;

						if (ProgramHelper.isAllowedType(filePath, "xml")) {
							// brands is null in module mode, so _HIDDEN files are processed only
							// for techprod.
							if (filePath.contains("_HIDDEN") && brands != null) {
								traceHandler.trace (3, "Main, techprod indexing " + filePath + " begin");
								TechProdStaxParser_HIDDENFile tpspsh = new TechProdStaxParser_HIDDENFile(nlsHandler, traceHandler, filePath, brands);

								tpspsh.parseXML();

								traceHandler.trace (3, "Main, techprod indexing " + filePath + " done :\n" + brands);
							}
						}
						else {
							// A non-XML line is traced as invalid once in each pass, so twice in
							// total.
							traceHandler.trace (1, "Main, techprod indexing " + filePath + " invalid file type");
						}
					}
					buff.close();
				} catch (IOException e) {
					traceHandler.trace (1, "Main, indexing : IO exception file " + xmlFilesListPath + " not found");
				}

			}

			// The same flag test as above picks the writer; TechProdGenerateIndex is built with
			// brands or with modSet to match.
			if (cmdLineEnv.get("--techprod").equals("1")) {
				TechProdGenerateIndex techProdGenIdx = new TechProdGenerateIndex (nlsHandler, traceHandler, xmlOutputPath, brands);

				techProdGenIdx.brandsToXML(true);
			}
			else {
				TechProdGenerateIndex techProdGenIdx = new TechProdGenerateIndex (nlsHandler, traceHandler, xmlOutputPath, modSet);
				techProdGenIdx.moduleSetToXML();
			}
		}
		else if (cmdLineEnv.get("--docmodule").equals("1")) {

			String filePathDoc = cmdLineEnv.get("--inputdocidx");
			String filePathPdf = cmdLineEnv.get("--inputpdfidx");
			String filePathModule = cmdLineEnv.get("--inputmoduleidx");

			xmlOutputPath = cmdLineEnv.get("--output");

			DocModuleSet moduleSet = new DocModuleSet();

			// Reads the three input index paths given by --inputdocidx, --inputpdfidx and
			// --inputmoduleidx and fills moduleSet for the writer.
			DocModuleParser dps = new DocModuleParser(nlsHandler, traceHandler, filePathDoc, filePathPdf,  filePathModule, moduleSet);

			dps.parseXML();

			GenerateDocModuleIndex genIdx = new GenerateDocModuleIndex (nlsHandler, traceHandler, xmlOutputPath) ;

			genIdx.moduleSetToXML (moduleSet);				
		} else {

			// onlyType restricts which kind of file is parsed: xml, htm or pdf; when absent, all
			// three are accepted.
			String onlyType = cmdLineEnv.get("--onlytype");

			if (onlyType == null)
				onlyType = "all";

			// The module id comes from --modulename and is also used to build its run path, for
			// example "/out/MyMod/".
			Module module = new Module(cmdLineEnv.get("--modulename"));
			// The language is lowercased, for example "EN" becomes "en"; it is replaced by "en"
			// further down when --caa is "1".
			module.setLang(cmdLineEnv.get("--lang").toLowerCase());
			module.setRunpath(cmdLineEnv.get("--runpath") + "/" + cmdLineEnv.get("--modulename") + "/");

			// The profile comes from the first test that matches, so an id such as "CAAFooRef"
			// gets "pg", and "FooRefUserMap" gets "us" before the Ref test is reached; the Ref
			// test also catches any id merely containing "Ref", and ids matching nothing get
			// "all".
			if (cmdLineEnv.get("--caa").equals("1")) {				
				module.setUprofile("pg");				
			} else if (module.getId().startsWith("CAA") || module.getId().endsWith("ProgrammingPdf")) {
				module.setUprofile("pg");
			} else if (module.getId().endsWith("UserMap") || module.getId().endsWith("UserPdf")) {
				module.setUprofile("us");
			} else if (module.getId().endsWith("InstallMap") || module.getId().endsWith("InstallPdf")) {
				module.setUprofile("in");
			} else if (module.getId().endsWith("AdminMap") || module.getId().endsWith("AdminPdf")) {
				module.setUprofile("ad");
			} else if (module.getId().endsWith("RefMap") || module.getId().contains("Ref")) {
				module.setUprofile("rf");
			} else if (module.getId().endsWith("CustomMap") || module.getId().endsWith("CustomizingMap")) {
				module.setUprofile("cu");
			} else {
				module.setUprofile("all");
			}

			// CAA mode forces English and turns on the special HTML parameters.
			if (cmdLineEnv.get("--caa").equals("1")) {
				module.setLang("en");
				caaSpecialParameters = true;
			}

			// fileRefs collects XML and HTML results, and pdfRefs collects PDF results; each goes
			// to its own writer.
			FileRefSet  fileRefs = new FileRefSet();
			FileRefPDFSet  pdfRefs = new FileRefPDFSet();

			if (cmdLineEnv.containsKey (FileParameter)) {

				String filePath = cmdLineEnv.get(FileParameter);

				// Both kinds of ref are created, but only the one matching the chosen branch is
				// filled and stored.
				FileRef intermFileRef = new FileRef();
				FileRefPDF intermFileRefPDF = new FileRefPDF();

				// The branches are tried in the order xml, htm, pdf; a file goes to the first
				// whose type is both allowed by onlyType and accepted by isAllowedType.
				if((onlyType.equalsIgnoreCase ("xml")
						||
						onlyType.equalsIgnoreCase ("all"))
						&&
						ProgramHelper.isAllowedType(filePath, "xml")
						)
				{

					traceHandler.trace (3, "Main, indexing " + filePath + " begin");

					StaxParser sps = new StaxParser(nlsHandler, traceHandler, filePath, intermFileRef);
					sps.parseXML();

					fileRefs.add(intermFileRef);

					traceHandler.trace (3, "Main, indexing " + filePath + " done :\n" + intermFileRef);
				}
				else if((onlyType.equalsIgnoreCase ("htm")
						||
						onlyType.equalsIgnoreCase ("all"))
						&&
						ProgramHelper.isAllowedType(filePath, "htm")
						)
				{

					traceHandler.trace (3, "Main, indexing " + filePath + " begin");
					traceHandler.trace (2, "Main, indexing " + filePath + " HTML compatibility mode");

					// In CAA mode, devlang and topictype are copied onto the ref before parsing,
					// each only when that option is present.
					if (cmdLineEnv.get("--caa").equals("1"))
					{
						if (cmdLineEnv.containsKey("--devlang"))
							intermFileRef.setDevLang(cmdLineEnv.get("--devlang"));

						if (cmdLineEnv.containsKey("--topictype"))
							intermFileRef.setTopicType(cmdLineEnv.get("--topictype"));

					}

					HTMLParser hp = new HTMLParser(nlsHandler, traceHandler, filePath, intermFileRef, caaSpecialParameters);
					hp.parse();

					fileRefs.add(intermFileRef);

					traceHandler.trace (3, "Main, indexing " + filePath + " done :\n" + intermFileRef);
				}
				/*
				PDF documents indexing mode
				 */
				else if((onlyType.equalsIgnoreCase ("pdf")
						||
						onlyType.equalsIgnoreCase ("all"))
						&&
						ProgramHelper.isAllowedType(filePath, "pdf")
						)
				{

					traceHandler.trace (3, "Main , PDF indexing " + filePath + " begin");

					if (cmdLineEnv.get("--caa").equals("1")) {

						// Marks the PDF ref as CAA before any optional devlang or topictype is
						// applied.
						intermFileRefPDF.setCAAType(true);

						if (cmdLineEnv.containsKey("--devlang")) {
							intermFileRefPDF.setDevLang(cmdLineEnv.get("--devlang"));
						}

						if (cmdLineEnv.containsKey("--topictype")) {
							intermFileRefPDF.setTopicType(cmdLineEnv.get("--topictype"));
						}
					}

					PDFParser pdfParser = new PDFParser(nlsHandler, traceHandler, filePath, intermFileRefPDF);

					pdfParser.parsePDF();

					pdfRefs.add(intermFileRefPDF);
				}
				else {

					traceHandler.trace (1, "Main, indexing " + filePath + " invalid file type");
				}

			}

			else if (cmdLineEnv.containsKey (FilesListParameter)) {

				String xmlFilesListPath = cmdLineEnv.get(FilesListParameter);

				String line = null;

				try {
					BufferedReader buff = new BufferedReader(new FileReader(xmlFilesListPath));

					// Each line gets fresh FileRef and FileRefPDF objects, so results from
					// different files never share an object.
					while ((line = buff.readLine()) != null) {

						String filePath = line;

						FileRef intermFileRef = new FileRef();	
						FileRefPDF intermFileRefPDF = new FileRefPDF();

						if((onlyType.equalsIgnoreCase ("xml")
								||
								onlyType.equalsIgnoreCase ("all"))
								&&
								ProgramHelper.isAllowedType(filePath, "xml")
								)
						{

							traceHandler.trace (3, "Main, indexing " + filePath + " begin");

							StaxParser sps = new StaxParser(nlsHandler, traceHandler, filePath, intermFileRef);
							sps.parseXML();

							fileRefs.add(intermFileRef);

							traceHandler.trace (3, "Main, indexing " + filePath + " done :\n" + intermFileRef);
						}
						else if((onlyType.equalsIgnoreCase ("htm")
								||
								onlyType.equalsIgnoreCase ("all"))
								&&
								ProgramHelper.isAllowedType(filePath, "htm")
								)
						{

							traceHandler.trace (3, "Main, indexing " + filePath + " begin");
							traceHandler.trace (2, "Main, indexing " + filePath + " HTML compatibility mode");

							if (cmdLineEnv.get("--caa").equals("1"))
							{
								if (cmdLineEnv.containsKey("--devlang"))
									intermFileRef.setDevLang(cmdLineEnv.get("--devlang"));

								if (cmdLineEnv.containsKey("--topictype"))
									intermFileRef.setTopicType(cmdLineEnv.get("--topictype"));

							}

							HTMLParser hp = new HTMLParser(nlsHandler, traceHandler, filePath, intermFileRef, caaSpecialParameters);
							hp.parse();

							fileRefs.add(intermFileRef);

							traceHandler.trace (3, "Main, indexing " + filePath + " done :\n" + intermFileRef);
						}
						/*
						PDF documents indexing mode
						 */
						else if((onlyType.equalsIgnoreCase ("pdf")
								||
								onlyType.equalsIgnoreCase ("all"))
								&&
								ProgramHelper.isAllowedType(filePath, "pdf")
								)
						{

							traceHandler.trace (3, "Main , indexing " + filePath + " begin");

							// Same CAA handling as in the single-file PDF branch.
							if (cmdLineEnv.get("--caa").equals("1")) {

								intermFileRefPDF.setCAAType(true);

								if (cmdLineEnv.containsKey("--devlang")) {
									intermFileRefPDF.setDevLang(cmdLineEnv.get("--devlang"));
								}

								if (cmdLineEnv.containsKey("--topictype")) {
									intermFileRefPDF.setTopicType(cmdLineEnv.get("--topictype"));
								}
							}

							PDFParser pdfParser = new PDFParser(nlsHandler, traceHandler, filePath, intermFileRefPDF);

							pdfParser.parsePDF();

							pdfRefs.add(intermFileRefPDF);
						}

						else {

							traceHandler.trace (1, "Main, indexing " + filePath + " invalid file type");
						}

					}
					buff.close();
				} catch (IOException e) {
					// As in the other modes, list read failures are only traced, and the three
					// writers below still run.
					traceHandler.trace (1, "Main, indexing : IO exception file " + xmlFilesListPath + " not found");
				}

			}

			// --breakwords turns word breaking on only when it is exactly "1"; null or any other
			// value means false.
			String BreakWords = cmdLineEnv.get("--breakwords");

			boolean breakWords;

			if ((BreakWords != null) && BreakWords.equals("1")) {
				breakWords = true;
			}
			else {
				breakWords = false;
			}

			// The main index and the multimedia index are both written from fileRefs, each to its
			// own output path; the PDF index below uses pdfRefs, and all three run even when the
			// sets are empty.
			GenerateIndex genIdx = new GenerateIndex (nlsHandler, traceHandler, xmlOutputPath, module);
			genIdx.moduleToXML(fileRefs, true, breakWords);

			MultimediaGenerateIndex multimediaGenIdx = new MultimediaGenerateIndex (nlsHandler, traceHandler, xmlMultimediaOutputPath, module);
			multimediaGenIdx.moduleToXML(fileRefs, true, breakWords);

			PDFGenerateIndex genIdx2 = new PDFGenerateIndex (nlsHandler, traceHandler, xmlPDFOutputPath, module);
			genIdx2.moduleToXML(pdfRefs, true, breakWords);

		}

		// Elapsed milliseconds divided by 1000.0 give fractional seconds, for example 2350 ms is
		// reported as 2.35.
		traceHandler.trace (2, "Program terminated : " + (System.currentTimeMillis() - initTime)/1000.0 + " second(s)");
	}
}
