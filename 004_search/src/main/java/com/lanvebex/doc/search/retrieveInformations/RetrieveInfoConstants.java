package com.lanvebex.doc.search.retrieveInformations;

/**
 * The class RetrieveInfoConstants contains all constants about the ability
 * of DocRetrieveInformations to handle
 */
public class RetrieveInfoConstants {
  /**
   * Parse type codes passed to HTMLHandler: 1xx for glossary, 2xx for documents.
   */
  public static final int GLOSSARY_FULL_DEF = 100;
  public static final int GLOSSARY_SHORT_DEF = 101;

  public static final int DOC_ABSTRACT = 200;
  public static final int DOC_SHORTDESC = 201;
  public static final int DOC_PdfNoDESC = 202;
}
