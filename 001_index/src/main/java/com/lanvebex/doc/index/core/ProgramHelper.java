/*
 * Decides from a path's file name alone whether the file qualifies for an indexing mode, using
 * suffix and name-pattern tests; any unknown mode yields false.
 */
package com.lanvebex.doc.index.core;

import java.io.File;

public class ProgramHelper {

public static boolean  isAllowedType (String filepath, String mode) {
	
	String fileName  = (new File(filepath)).getName() ;
	// Mode must be non-null. All name tests are case-sensitive, so "A.PDF" is rejected in pdf
	// mode.
	if (mode.equals("pdf"))
	 return fileName.endsWith(".pdf");
	else if (mode.equals("xml"))
	return (( (fileName.endsWith(".xml")) && !fileName.contains("-Entities") && !fileName.contains("-rc-")&& !(fileName.startsWith("CAA") && fileName.endsWith("Toc.htm") )) ? true :false );
	else if (mode.equals("htm"))
	 return ((fileName.endsWith(".htm") || fileName.endsWith(".html")) && !(fileName.startsWith("CAA") && fileName.endsWith("Toc.htm")));
	else
		return false ;
}
}
