package com.lanvebex.doc.search.retrieveInformations;

/**
 * Request codes that choose which text to extract, numbered by family: 1xx glossary, 2xx
 * documentation, 3xx PDF.
 */
public class RetrieveInfoConstants
{
    //GLOSSARY
    /**
    * Used to get the glossary definition (long definition)
    */
    public final static int GLOSSARY_FULL_DEF = 100;
    /**
    * Used to get the glossary definition (short definition)
    */
    public final static int GLOSSARY_SHORT_DEF = 101;
    
    //DOC
    /**
    * Used to get the abstract content
    */
    public final static int DOC_ABSTRACT = 200;
    /**
    * Used to get the shortdesc content
    */
    public final static int DOC_SHORTDESC = 201;
    /**
    * Used to get the rendered body content
    */
    public final static int DOC_CONTENT = 202;
    
    
    //PDF
    /**
     * Used to indicate that no description should be extracted
     */
    public final static int DOC_PdfNoDESC = 301; 
    
}
