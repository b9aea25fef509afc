package com.lanvebex.doc.index.mapping;

/**
 * <p>The FileRefPDF class.</p>
 */
public class FileRefPDF
{
	// Attribute
    protected String file;

    /**
     * The title of the PDF file.
     */
    protected String title;

    /**
     * The word set for the PDF file.
     */
    protected WordSet words;

    /**
     * the Find Application provides different PDF Topic types.
     */
    protected String topictype;
    
    /**
     * The Development language associated with the PDF.
     */   
	 protected String devlang;	
		
	 /**
     * the Find application require some information to be displayed "Last update"
     */
    protected String timestamp; 

    /**
     * defines if a file PDF refers to a DS document 
     */
    protected boolean caaFlag;
    

    
    /**
     * File and timestamp stay null until set; topic type and language default to "all" as in
     * FileRef, and the title starts empty.
     */
    public FileRefPDF()
    {
        this.words = new WordSet();
        this.title = "";
        this.topictype = "all";
        this.devlang = "all";
        this.caaFlag = false;
    }
    
    /**
     * The PDF file path.
     */
    public String getFile()
    {
        return this.file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    /**
     * The title of the PDF file.
     */
    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        // Replaces the current title.
        this.title = title;
    }

    /**
     * The word set for the PDF file.
     */
    public WordSet getWords()
    {
        return this.words;
    }

    public void setWords(WordSet words)
    {
        this.words = words;
    }

    /**
     * the Find Application provides different PDF Topic types.
     */
    public String getTopicType()
    {
        return this.topictype;
    }

    public void setTopicType(String topTyp)
    {
    	topictype=topTyp;
    }

    /**
     * the Find Application require definition of DevLang of the PDF.
     */
    public String getDevLang()
    {
        return this.devlang;
    }

    public void setDevLang(String Dlang)
    {
        devlang=Dlang;
    }
      

    
    /**
     * the Find application require some information to be displayed "Last update date of the file" 
     */
    public String gettimestamp(){
    	return this.timestamp;	
    	
    }

    /**
     * <p>the Find application require some information to be displayed "Last update date of the file"</p>
     */
    public void Settimestamp(String Dstamp){
    	timestamp=Dstamp;   
    }    

	
    /**
     * defines if a file reference refers to a DS document ( ie : not a PDF ) 
     */
    public boolean isCAAType()
    {
        // Same meaning as the caaFlag of FileRef, reached here through isCAAType and setCAAType.
        return this.caaFlag;
    }

    /**
     * <p>defines if a file reference refers to a DS document ( ie : not a PDF ) </p>
     */
    public void setCAAType(boolean val)
    {
        this.caaFlag=val;
    }
    
}
