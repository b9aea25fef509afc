package com.lanvebex.doc.index.mapping;

/**
 * <p>The FileRef class.</p>
 */
public class FileRef
{
    //Attribute

    /**
     * %ALL_SEMTOPICS;
     */
    protected String semtopic;

    /**
     * %ALL_SEMSECTIONS;
     */
    protected String semsection;

    /**
     * %ALL_LPROFILES;
     */
    protected String lprofile;
    
    /**
     * %ALL_NDOTS;
     */
    protected String mediatype;

    /**
     * %NDOT;
     */
    protected String file;

    /**
     * the Find Engine support different Topic type.
     */
    protected String topictype;
    
    protected String devlang;
    protected String timestamp; 
    
    /**
     * The title of the file.
     */
    protected String title;

    /**
     * The document rate.
     */
    protected Double rate;

    /**
     * The word set for the file. Each word carries its rate.
     */
    protected WordSet words;
    
    /** 
     * Text Type flag in file reference. 
     */
    protected boolean txtFlag;
    
    /** 
     * Image Type flag in file reference. 
     */
    protected boolean imgFlag;
    
    /** 
     * Video Type flag in file reference. 
     */
    protected boolean vidFlag;    
    
    /** 
     * Sound Type flag in file reference. 
     */
    protected boolean sndFlag;
    
    /** 
     * defines if a file reference refers to a DS document ( ie : not a PDF ) 
     */
    protected boolean caaFlag;
    
	 /**
     * The multimedia words of the file.
     */
    protected WordSet multimediaWords;

    /**
     * <p>Empty constructor.</p>
     */
    public FileRef()
    {
    	// Each filter attribute defaults to "all"; title starts empty so setTitle can append, and
    	// both word sets start empty rather than null.
    	String allString="all";
        this.semtopic = allString;
        this.semsection = allString;
        this.lprofile = allString;
        this.mediatype = allString;
        this.topictype = allString;
        this.devlang = allString;
        this.timestamp ="";
        this.title = "";
        this.rate = 0.0;
        this.words = new WordSet();
        this.txtFlag = false; 
        this.imgFlag = false;
        this.vidFlag = false;
        this.sndFlag = false;
        this.caaFlag = false;
        this.multimediaWords = new WordSet();      
    }

    /**
     * The business application ID : semtopic.
     */
    public String getSemtopic()
    {
        return this.semtopic;
    }

    /**
	 * <p>
	 * Set the business application ID : semtopic.
	 * </p>
	 * 
	 * @param semtopic
	 *            The new semtopic.
	 */
    public void setSemtopic(String semtopic) 
    {
        this.semtopic = semtopic;
    }

    /**
     * The base corresponding to section in the UA : semsection.
     */
    public String getSemsection()
    {
        return this.semsection;
    }

    /**
     * <p>Set the base corresponding to section in the UA : semsection.</p>
     * 
     * @param semsection The new semsection.
     */
    public void setSemsection(String semsection)
    {
        this.semsection = semsection;
    }

    /**
     * The language profile corresponding to the locale.
     */
    public String getLprofile()
    {
        return this.lprofile;
    }

    /**
     * <p>Set the language profile corresponding to the locale.</p>
     * 
     * @param lprofile The new language profile corresponding to the locale.
     */
    public void setLprofile(String lprofile)
    {
        this.lprofile = lprofile;
    }

    /**
     * The html or PDF file path.
     */
    public String getFile()
    {
        return this.file;
    }

    /**
     * <p>Set the html or PDF file path.</p>
     * 
     * @param file The new file path.
     */
    public void setFile(String file)
    {
        this.file = file;
    }

    /**
	 * <p>Return the canonical file reference (the file
	 * reference without extension) </p>
	 * 
	 * @return The file reference.
	 */
	public String getCanonicalFile() {
		// Removes every ".htm" and then every ".xml" wherever they occur in the path, e.g.
		// "doc/a.htm" gives "doc/a". Throws NullPointerException when no file was set, since the
		// constructor leaves it null.
		return file.replace(".htm", "").replace(".xml", "");
	}

	/**
     * The title of the file.
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * <p>Append to the title of the file.</p>
     * 
     * @param title The text to append.
     */
    public void setTitle(String title)
    {
        // Appends instead of replacing; passing null appends the text "null".
        this.title += title;
    }

    /**
     * The document rate.
     */
    public Double getRate()
    {
        return this.rate;
    }

    /**
     * <p>Set the document rate.</p>
     * 
     * @param rate The new rate.
     */
    public void setRate(Double rate)
    {
        this.rate = rate;
    }

    /**
     * the Find Application require definition of TopicType name. 
     */
    public String getTopicType()
    {
        return this.topictype;
    }

    /**
     * <p>the Find Application require definition of TopicType name.</p>
     */
    public void setTopicType(String topTyp)
    {
    	topictype=topTyp;
    }    
    
    /**
     * the Find Application require definition of DevLang.
     */
    public String getDevLang(){
    	return this.devlang;
    	
    }

    /**
     * <p>the Find Application require definition DevLang.</p>
     */
    public void setDevLang(String Dlang){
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
     * The word set for the file. Each word carries its rate.
     */
    public WordSet getWords()
    {
        return this.words;
    }

    /**
     * <p>Set the word set for the file. Each word carries its rate.</p>
     * 
     * @param words The new word set.
     */
    public void setWords(WordSet words)
    {
        // The given set is stored as is, so later changes through either reference show here; null
        // is accepted and returned by getWords.
        this.words = words;
    }


	/**
	 * Set text flag to true or false
	 * @param flagValue on/off
	 */
	public void setTxtFlag(boolean flagValue)
    {
        this.txtFlag=flagValue;
    }
    
	/**
	 * Returns text flag
	 * @return text flag value
	 */
    public boolean getTxtFlag() {
        return this.txtFlag;
    }
    
    /**
	 * Set image flag to true or false
	 * @param flagValue on/off
	 */
	public void setImgFlag(boolean flagValue)
    {
        this.imgFlag=flagValue;
    }
    
    /**
	 * Returns image flag
	 * @return image flag value
	 */
    public boolean getImgFlag() {
        return this.imgFlag;
    }

	/**
	 * Set video flag to true or false
	 * @param flagValue on/off
	 */
	public void setVidFlag(boolean flagValue)
    {
        this.vidFlag=flagValue;
    }
    
	/**
	 * Returns video flag
	 * @return video flag value
	 */
    public boolean getVidFlag() {
        return this.vidFlag;
    }
    
    /**
	 * Set sound flag to true or false
	 * @param flagValue on/off
	 */
	public void setSndFlag(boolean flagValue)
    {
        this.sndFlag=flagValue;
    }
    
    /**
	 * Returns sound flag
	 * @return sound flag value
	 */
    public boolean getSndFlag() {
        return this.sndFlag;
    }

    
    /**
     * False unless a caller sets it; nothing in this class derives it from the file path.
     */
    public boolean getCaaFlag() {
        return this.caaFlag;
    }
    
	public void setCaaFlag(boolean caaValue)
    {
        this.caaFlag=caaValue;
    }


	/**
     * The multimedia strings of the file.
     */
    public WordSet getMultimediaWords()
    {
        return this.multimediaWords;
    }

	/**
     * <p>
	 * Set the multimedia word set for the file. Each word carries its rate.
	 * </p>
     * 
     * @param multimediaWords The new word set.
     */
    public void setMultimediaWords(WordSet multimediaWords)
    {
        this.multimediaWords = multimediaWords;
    }
    
    /**
	 * <p>Return true if the file reference has multimedia content.</p>
	 * 
	 * @return true if the file reference has multimedia content
	 */
	public boolean hasMultimediaContent() {
		// The text flag plays no part; one of image, sound or video must be set and the multimedia
		// word set must be non-empty. A null multimedia set gives false rather than an exception.
		return (imgFlag || sndFlag || vidFlag)
				&& (multimediaWords != null && multimediaWords.size() != 0);
	}

	@Override
	public String toString() {
		// Output covers the identity fields, title, rate and both word sets; topic type, language,
		// timestamp and flags are left out.
		StringBuffer sb = new StringBuffer(
				"[" + semtopic + "," + semsection + "," + lprofile + ","
						+ mediatype + "," + file + "," + title + ","
						+ rate
                     + "]\n" + words
                     + "\n" + multimediaWords);
		return sb.toString();
	}
}
