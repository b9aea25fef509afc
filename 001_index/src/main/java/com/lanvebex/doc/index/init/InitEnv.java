/*
 * Generates Windows batch scripts that run an indexing tool once per documentation module, plus a
 * shell script that merges the per-module XML output into five combined index files. The
 * constructor stores the paths and the `odt` switch, then builds the directory and file filters.
 * `makeEnv` uses those filters to walk five module groups in a fixed order: intermediate, CAA,
 * techprod frameworks, glossary and normal docs. For each module it writes a list of source files,
 * appends a command to the matching run script and, for every group except glossary, appends `cat`
 * lines to the concat script. The concat script wraps all fragments between a header and a footer,
 * so each combined index starts with the header and ends with the footer.
 */
package com.lanvebex.doc.index.init;

import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;

public class InitEnv {
	/**
	 * File names for generated output. The `MKIDX_MOD_*` names are placed inside each module
	 * directory. The `MKIDX_RUN_*` and `MKIDX_CONCAT` scripts and the five combined `*_idx.xml`
	 * files go into `outputDir`.
	 */
	protected final String MKIDX_MOD_LIST = "mkidx_mod_list.txt";
	protected final String MKIDX_MOD_XML = "mkidx_mod_idx_doc.xml";
	protected final String MKIDX_MOD_XML_MULTIMEDIA = "mkidx_mod_idx_multimedia.xml";
	protected final String MKIDX_MOD_XML_PDF = "mkidx_mod_idx_pdf.xml";
	protected final String MKIDX_MOD_XML_TECHPROD = "mkidx_mod_idx_techprod.xml";
	protected final String MKIDX_MOD_XML_MODULE = "mkidx_mod_idx_module.xml";
	protected final String MKIDX_RUN_NORMAL = "mkidx_run_normal.bat";
	protected final String MKIDX_RUN_CAA = "mkidx_run_caa.bat";
	protected final String MKIDX_RUN_TECHPROD = "mkidx_run_techprod.bat";
	protected final String MKIDX_RUN_MODULE = "mkidx_run_module.bat";
	protected final String MKIDX_RUN_GLOSSARY = "mkidx_run_glossary.bat";
	protected final String MKIDX_CONCAT = "mkidx_concat.sh";
	protected final String MKIDX_INDEX = "doc_idx.xml";
	protected final String MKIDX_INDEX_GLOSSARY = "gloss_idx.xml";
	protected final String MKIDX_INDEX_MULTIMEDIA = "multimedia_idx.xml";
	protected final String MKIDX_INDEX_PDF = "pdf_idx.xml";
	protected final String MKIDX_INDEX_TECHPROD = "techprod_idx.xml";
	protected final String MKIDX_INDEX_MODULE = "module_idx.xml";
	
	/**
	 * Filters for `File.listFiles`, all created in the constructor. Each one tests only a single
	 * directory entry and never recurses.
	 */
	protected FileFilter dirIntermediateMapFilter;
	protected FileFilter dirFrameworkForTechprodFilter;
	protected FileFilter dirSourceDocFilter;
	protected FileFilter dirDocFilter;
	protected FileFilter dirCAAFilter;
	protected FileFilter dirModuleForTechprodFilter;
	protected FileFilter dirModuleForGlossaryFilter;
	protected FileFilter dirSRCFilter;
	protected FileFilter fileFilter;
	protected FileFilter fileHTMPDFFilter;
	protected FileFilter fileForTechprodFilter;
	
	/**
	 * Every path is joined with a backslash literal, so the generated scripts and file lists use
	 * Windows-style paths. Most source directories sit under `baseDir` in `win_b64.doc` followed
	 * by `langDir`.
	 */
	protected String baseDir;
	protected String commandDir;
	protected String outputDir;
	protected String langDir;
	/**
	 * When true, per-module list files are written to `outputDir` instead of inside each module
	 * directory.
	 */
	protected boolean odt;

	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	public InitEnv(NlsHandler nlsHandler, TraceHandler traceHandler,	String baseDir, String langDir, String commandDir, String outputDir, String strodt) {
		
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.baseDir = baseDir;
		this.langDir = langDir;
		this.commandDir = commandDir;
		this.outputDir = outputDir;
		
		// The match ignores case, so "YES" and "Yes" turn `odt` on. Null, "no" or any other text
		// leave it false.
		odt = false;
		if (strodt != null && strodt.equalsIgnoreCase("yes"))
			odt = true;
		System.out.println("odt "+odt);
		
		// Accepts every directory regardless of its name. It is used both for the intermediate
		// modules and for their sub-directories.
		dirIntermediateMapFilter = new FileFilter() {
			public boolean accept(File file) {
				return (file.isDirectory()) ?
						true :
							false;
			}
		};
		
		// Selects top-level entries of `baseDir` that are directories whose names start with
		// "Frame" or "HPDoc".
		dirFrameworkForTechprodFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && (file.getName().startsWith("Frame") || file.getName().startsWith("HPDoc")) ?
						true:
							false;
			}
		};
		
		// A directory name ending in "Pdf" is accepted before any exclusion is checked, so
		// "CAAPdf" passes even though it starts with "CAA". Other names are rejected by suffix,
		// substring, exact name or prefix. For example, any name containing "Tu", such as
		// "Tutorial", is rejected, and so is any name ending in "id", such as "Grid".
		dirSourceDocFilter = new FileFilter() {
			public boolean accept(File file) {
				return (file.isDirectory() && (file.getName().endsWith("Pdf") || (	!file.getName().endsWith("Map") && 
																					!file.getName().endsWith("Images") && 
																					!file.getName().endsWith("Videos") && !file.getName().endsWith("Video") &&
																					!file.getName().endsWith("GuidedTour") &&
																					!file.getName().endsWith("Touch") &&
																					!file.getName().endsWith("id") &&
																					!file.getName().contains("Glossary") &&
																					!file.getName().contains("Headers") &&
																					!file.getName().contains("Tu") &&
																					!file.getName().equals("index") &&
																					!file.getName().equals("MathJax") &&
																					!file.getName().startsWith("Icons") &&
																					!file.getName().startsWith("CAA")))) ? 
						true :
							false;
			}
		};
		
		// Accepts directories whose names contain ".doc" anywhere in them.
		dirDocFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().contains(".doc") ?
						true :
							false;
			}
		};
		// A CAA directory is taken if its name contains ".doc", or if no sibling named with ".doc"
		// appended exists. When both "CAAFoo" and "CAAFoo.doc" exist, only "CAAFoo.doc" is picked,
		// so the module is not listed twice.
		dirCAAFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().startsWith("CAA") &&
						(file.getName().contains(".doc") || !new File(file.getParentFile(), file.getName()+".doc").isDirectory()) ?
						true :
							false;
			}
		};
		// Takes Frame-prefixed directories inside a framework, minus six shared ones matched by
		// exact, case-sensitive name.
		dirModuleForTechprodFilter = new FileFilter() {
			public boolean accept(File file) {
				return (file.isDirectory() && file.getName().startsWith("Frame") &&
					!file.getName().equals("Framebase.doc") && !file.getName().equals("FrameEntities.doc") &&
					!file.getName().equals("FrameImages.doc") && !file.getName().equals("FrameIndex.doc") &&
					!file.getName().equals("FrameReuse.doc") && !file.getName().equals("FrameVideos.doc")) ?
						true :
							false;
			}
		};
		// Glossary modules are directories whose names end in "Glossary". `dirSourceDocFilter`
		// rejects any name containing "Glossary", so the glossary and normal passes do not
		// overlap.
		dirModuleForGlossaryFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().endsWith("Glossary") ?
						true :
							false;
			}
		};
		// Matches "src" anywhere in the name, so both "src" and "old_src" are accepted.
		dirSRCFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().contains("src") ?
						true :
							false;
			}
		};
		// Regular files ending in ".xml" or ".htm". Files ending in ".html" are not matched,
		// unlike with `fileHTMPDFFilter`.
		fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return (!file.isDirectory() && (file.getName().endsWith(".xml") || file.getName().endsWith(".htm"))) ?  // mis en commun .htm et .xml
						true :
							false;
			}
		};
		// Regular files ending in ".htm", ".html" or ".pdf". Used for the CAA and normal doc
		// modules.
		fileHTMPDFFilter = new FileFilter() {
			public boolean accept(File file) {
				return (!file.isDirectory() && (file.getName().endsWith(".htm") || file.getName().endsWith(".html") || file.getName().endsWith(".pdf"))) ?  
						true :
							false;
			}
		};
		// Only table-of-contents files whose names end exactly in "_TOC.xml" go into the techprod
		// file lists.
		fileForTechprodFilter = new FileFilter() {
			public boolean accept(File file) {
				return !file.isDirectory() && file.getName().endsWith("_TOC.xml") ?
						true :
							false;
			}
		};
	};
		
	/**
	 * Null writers are skipped, and a failed close is traced at level 1 rather than thrown. This
	 * lets the finally block in `makeEnv` try every writer even if one of them fails.
	 */
	private void closeQuietly(BufferedWriter writer) {
		if (writer == null)
			return;
		try {
			writer.close();
		} catch (IOException e) {
			traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
		}
	}
	
	/**
	 * Writes the five run scripts, the concat script and one list file per module. I/O errors are
	 * traced, not thrown. A failure inside one module skips only that module, while a failure on a
	 * script writer ends the whole pass.
	 */
	public void makeEnv() {
		BufferedWriter genProgNormal = null;
		BufferedWriter genProgCAA = null;
		BufferedWriter genProgTechprod = null;
		BufferedWriter genProgModule = null;
		BufferedWriter genProgGlossary = null;
		BufferedWriter genConcat = null;
		BufferedWriter out = null;
		String glossaryFile = "";
		
		traceHandler.trace(3, "InitEnv, makeEnv : begin");
		
		// All five run scripts are opened before any directory is scanned. If any of them cannot
		// be created, control jumps to the outer catch and no list files are produced.
		try {
			genProgNormal = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_RUN_NORMAL));
			genProgCAA = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_RUN_CAA));
			genProgTechprod = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_RUN_TECHPROD));
			genProgModule = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_RUN_MODULE));
			genProgGlossary = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_RUN_GLOSSARY));
			// Each run script begins with a start marker and, after all modules, ends with a done
			// marker, each followed by a "now" line.
			genProgNormal.write("echo 'INDEXING START'\r\n"+"now\r\n");
			genProgCAA.write("echo 'INDEXING START'\r\n"+"now\r\n");
			genProgTechprod.write("echo 'INDEXING START'\r\n"+"now\r\n");
			genProgModule.write("echo 'INDEXING START'\r\n"+"now\r\n");
			genProgGlossary.write("echo 'INDEXING START'\r\n"+"now\r\n");
			genConcat = new BufferedWriter(new FileWriter(outputDir+"\\"+this.MKIDX_CONCAT));
			// The header uses ">" so each combined file is recreated empty on every run. All later
			// lines use ">>" to append. There are five combined files; no glossary index is built
			// here.
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_header_xml.txt\" > \""+this.outputDir+"\\"+this.MKIDX_INDEX+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_header_xml.txt\" > \""+this.outputDir+"\\"+this.MKIDX_INDEX_MULTIMEDIA+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_header_xml.txt\" > \""+this.outputDir+"\\"+this.MKIDX_INDEX_PDF+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_header_xml.txt\" > \""+this.outputDir+"\\"+this.MKIDX_INDEX_TECHPROD+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_header_xml.txt\" > \""+this.outputDir+"\\"+this.MKIDX_INDEX_MODULE+"\"\r\n");
			
			// Intermediate modules live under `win_b64.doc`, in the `intermediate_` folder
			// followed by `langDir`.
			File repertoireintermediate = new File(this.baseDir+"\\win_b64.doc\\intermediate_"+this.langDir+"");
			File[] listIntermediateModules = repertoireintermediate.listFiles(dirIntermediateMapFilter);
			for(File module : listIntermediateModules) {
				try {
					// By default the list goes inside the module directory. With `odt` it goes to
					// `outputDir`, named after the module without ".doc": "Foo.doc" becomes
					// "Foo_mkidx_mod_list.txt".
					String mkidxfile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_LIST;
					if(odt)
						mkidxfile = outputDir + "\\" +module.getName().replace(".doc", "")+"_"+this.MKIDX_MOD_LIST;
					
					System.out.println("creating "+mkidxfile);
					// `out` is shared by every loop and reassigned for each module. The finally
					// block therefore only sees the writer assigned last.
					out = new BufferedWriter(new FileWriter(mkidxfile));
					
					// `--modulename` drops ".doc" from the directory name. The three XML outputs
					// and the `--fileslist` path all point inside the module directory.
					genProgNormal.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar com.lanvebex.doc.index.main.Program --normal --modulename="+module.getName().replace(".doc", "")+" --lang=en --runpath=. --output="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML+" --outputmultimedia="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+" --outputpdf="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_PDF+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none --breakwords\r\n");
					// Fragments are appended in the same order as the run-script lines, so entries
					// in the combined index follow the directory listing order.
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MULTIMEDIA+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_PDF+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_PDF+"\"\r\n");
					// Files are gathered from each child directory of the module's "xml" folder,
					// one level deep.
					File repertoireSubintermediate = new File(this.baseDir+"\\win_b64.doc\\intermediate_"+this.langDir+"\\"+module.getName().replace(".doc", "")+"\\xml\\");
					File[] listSubIntermediateModules = repertoireSubintermediate.listFiles(dirIntermediateMapFilter);
					// When the "xml" folder is absent, the listing is null and is skipped. The
					// module still gets an empty list file plus its run and cat lines.
					if (listSubIntermediateModules != null) for(File submodule : listSubIntermediateModules) {
						try {
							System.out.println("creating list of files from "+submodule.getAbsolutePath());
							File[] listModuleFiles = submodule.listFiles(fileFilter);
							for(File submoduleFile : listModuleFiles) {
								out.write(submoduleFile.getAbsolutePath()+"\r\n");
							}
						} catch (IOException e) {
							traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
						}
					}
					out.close();
				} catch (IOException e) {
					traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
					// Closes this module's list writer after a failure so the file handle is
					// released before the next module.
					closeQuietly(out);
				}
			}
			
			File repertoireenglishforcaa = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir);
			// CAA modules are taken directly from the `langDir` folder, the same folder later
			// scanned for glossary and normal doc modules.
			File[] listCAAModules = repertoireenglishforcaa.listFiles(dirCAAFilter);			
			for(File module : listCAAModules) {
				try {
					String mkidxfile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_LIST;
					if(odt)
						mkidxfile = outputDir + "\\" +module.getName().replace(".doc", "")+"_"+this.MKIDX_MOD_LIST;
					System.out.println("creating "+mkidxfile);
					out = new BufferedWriter(new FileWriter(mkidxfile));
					
					// Same command as the intermediate pass, plus `--caa`, written to the CAA
					// script.
					genProgCAA.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar com.lanvebex.doc.index.main.Program --normal --caa --modulename="+module.getName().replace(".doc", "")+" --lang=en --runpath=. --output="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML+" --outputmultimedia="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+" --outputpdf="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_PDF+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none --breakwords\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MULTIMEDIA+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_PDF+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_PDF+"\"\r\n");
					// Source files come from a sibling named without ".doc": module "CAAFoo.doc"
					// lists files from "CAAFoo". If that sibling is missing, the listing is null
					// and the list file stays empty.
					File subCAAmodule = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\"+module.getName().replace(".doc", ""));
					try {
						System.out.println("creating list of files from "+subCAAmodule.getAbsolutePath());
						File[] listModuleFiles = subCAAmodule.listFiles(fileHTMPDFFilter);
						if (listModuleFiles != null) for(File subCAAmoduleFile : listModuleFiles) {
							out.write(subCAAmoduleFile.getAbsolutePath()+"\r\n");
						}
					} catch (IOException e) {
						traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
					}
					out.close();
				} catch (IOException e) {
					traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
				}
			}
			
			// The techprod pass scans `baseDir` itself, not `win_b64.doc`. Each framework's Frame
			// modules are then examined.
			File repertoiresourcefortechprod = new File(this.baseDir);
			File[] listTechprodFrameworks = repertoiresourcefortechprod.listFiles(dirFrameworkForTechprodFilter);
			for(File framework : listTechprodFrameworks) {
				File[] listModules = null;
				listModules = framework.listFiles(dirModuleForTechprodFilter);
				for(File module : listModules) {
					try {
						String mkidxfile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_LIST;
						if(odt)
							mkidxfile = outputDir + "\\" +module.getName().replace(".doc", "")+"_"+this.MKIDX_MOD_LIST;
						System.out.println("creating "+mkidxfile);
						out = new BufferedWriter(new FileWriter(mkidxfile));
						
						// Each techprod module gets two commands, `--techprod` and `--module`,
						// which read the same list file and write separate XML fragments.
						genProgTechprod.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar com.lanvebex.doc.index.main.Program --techprod --runpath=. --output="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_TECHPROD+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none\r\n");
						genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_TECHPROD+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_TECHPROD+"\"\r\n");
						
						genProgModule.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar com.lanvebex.doc.index.main.Program --module --runpath=. --output="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_MODULE+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none\r\n");
						genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_MODULE+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MODULE+"\"\r\n");
						
						// Only `_TOC.xml` files from sub-directories whose names contain "src" go
						// into the list.
						File[] listModulesSubDirectories = module.listFiles(dirSRCFilter);
						for(File moduleSubDirectory : listModulesSubDirectories) {
							System.out.println("creating list of files from "+moduleSubDirectory.getAbsolutePath());
							File[] moduleSubDirectoryFiles = moduleSubDirectory.listFiles(fileForTechprodFilter);
							for(File moduleSubDirectoryFile : moduleSubDirectoryFiles) {
								out.write(moduleSubDirectoryFile.getAbsolutePath()+"\r\n");
							}
						}
						out.close();
					} catch (IOException e) {
						traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
					}
				}
			}
			
			File repertoiresourceforglossary = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir);
			File[] listGlossaryModules = repertoiresourceforglossary.listFiles(dirModuleForGlossaryFilter);			
			for(File module : listGlossaryModules) {
				try {
					String mkidxfile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_LIST;
					if(odt)
						mkidxfile = outputDir + "\\" +module.getName().replace(".doc", "")+"_"+this.MKIDX_MOD_LIST;
					System.out.println("creating "+mkidxfile);
					out = new BufferedWriter(new FileWriter(mkidxfile));
					// `glossaryFile` is reassigned for each glossary module. No `cat` line is
					// written, so each glossary result stays inside its own module directory.
					glossaryFile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML;
					// Unlike the other passes, `--runpath` is the module directory name rather
					// than ".".
					genProgGlossary.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar com.lanvebex.doc.index.main.Program --glossary --runpath="+ module.getName() +" --output="+ glossaryFile 
								+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none\r\n");
					// No ".doc" is stripped here, so the files are listed from the glossary module
					// directory itself.
					File subGlossarymodule = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\"+module.getName());
					try {
						System.out.println("creating list of files from "+subGlossarymodule.getAbsolutePath());
						File[] listModuleFiles = subGlossarymodule.listFiles(fileFilter);
						for(File subGlossarymoduleFile : listModuleFiles) {
							out.write(subGlossarymoduleFile.getAbsolutePath()+"\r\n");
						}
					} catch (IOException e) {
						traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
					}
					out.close();
				} catch (IOException e) {
					traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
				}
			}
			
			File repertoiresourcefornormaldoc = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir);
			File[] listDocModules = repertoiresourcefornormaldoc.listFiles(dirSourceDocFilter);
			for(File module : listDocModules) {
				try {
					String mkidxfile = module.getAbsolutePath()+"\\"+this.MKIDX_MOD_LIST;
					if(odt)
						mkidxfile = outputDir + "\\" +module.getName().replace(".doc", "")+"_"+this.MKIDX_MOD_LIST;
					System.out.println("creating "+mkidxfile);
					out = new BufferedWriter(new FileWriter(mkidxfile));
					// The classpath adds `PDFBoxDocTool.jar`, joined with ";" as the Windows path
					// separator, because these lists may contain PDF files.
					genProgNormal.write("java -cp "+this.commandDir+"\\mkidxDocTool.jar;"+this.commandDir+"\\PDFBoxDocTool.jar com.lanvebex.doc.index.main.Program --normal --modulename="+module.getName().replace(".doc", "")+" --lang=en --runpath=. --output="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML+" --outputmultimedia="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+" --outputpdf="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_XML_PDF+" --fileslist="+ module.getAbsolutePath() +"\\"+this.MKIDX_MOD_LIST+" --trace=none --breakwords\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_MULTIMEDIA+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MULTIMEDIA+"\"\r\n");
					genConcat.write("cat \""+module.getAbsolutePath()+"\\"+this.MKIDX_MOD_XML_PDF+"\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_PDF+"\"\r\n");
					
					// As in the CAA pass, files come from the name without ".doc". For a name that
					// never contained ".doc", this is the module directory itself.
					File subDocmodule = new File(this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\"+module.getName().replace(".doc", ""));
					try {
						System.out.println("creating list of files from "+subDocmodule.getAbsolutePath());
						File[] listModuleFiles = subDocmodule.listFiles(fileHTMPDFFilter);
						if (listModuleFiles != null) for(File subDocmoduleFile : listModuleFiles) {
							out.write(subDocmoduleFile.getAbsolutePath()+"\r\n");
						}
					} catch (IOException e) {
						traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
					}
					out.close();
				} catch (IOException e) {
					traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e.getMessage()+"]");
				}
			}
			
			// Footers are appended only after every group has added its fragments, so each
			// combined file closes last.
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_footer_xml.txt\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_footer_xml.txt\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MULTIMEDIA+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_footer_xml.txt\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_PDF+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_footer_xml.txt\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_TECHPROD+"\"\r\n");
			genConcat.write("cat \""+this.baseDir+"\\win_b64.doc\\"+this.langDir+"\\idx_footer_xml.txt\" >> \""+this.outputDir+"\\"+this.MKIDX_INDEX_MODULE+"\"\r\n");
			// The concat script is closed before the done markers are written to the run scripts.
			genConcat.close();
			
			genProgNormal.write("echo 'INDEXING DONE'\r\n"+"now\r\n");
			genProgNormal.close();
			genProgCAA.write("echo 'INDEXING DONE'\r\n"+"now\r\n");
			genProgCAA.close();
			genProgTechprod.write("echo 'INDEXING DONE'\r\n"+"now\r\n");
			genProgTechprod.close();
			genProgModule.write("echo 'INDEXING DONE'\r\n"+"now\r\n");
			genProgModule.close();
			genProgGlossary.write("echo 'INDEXING DONE'\r\n"+"now\r\n");
			genProgGlossary.close();
		} catch (IOException e1) {
			traceHandler.trace(1, "InitEnv, makeEnv : IOException ["+e1.getMessage()+"]");
		} finally {
			// Closing a `BufferedWriter` that was already closed has no effect, so writers closed
			// normally above are harmless to close again here.
			closeQuietly(out);
			closeQuietly(genConcat);
			closeQuietly(genProgNormal);
			closeQuietly(genProgCAA);
			closeQuietly(genProgTechprod);
			closeQuietly(genProgModule);
			closeQuietly(genProgGlossary);
		}

		// Begin and done messages are traced at level 3, while every I/O failure in this class is
		// traced at level 1.
		traceHandler.trace(3, "InitEnv, makeEnv : done");	
	}
	
}
