package com.lanvebex.doc.index.mapping;

import java.util.LinkedList;

/**
 * <p>The FileRefPDFSet class</p>
 */
public class FileRefPDFSet extends LinkedList<FileRefPDF> {
}
