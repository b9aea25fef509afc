package com.lanvebex.doc.index.mapping.glossary;

/**
 * <p>The GlossaryFile class: what one glossentry file holds for the glossary index.</p>
 */
public class GlossaryFile
{
    /**
     * The xml:lang of the glossentry.
     */
    protected String lang;

    /**
     * The module attribute: module names separated by spaces.
     */
    protected String moduleMulti;

    /**
     * The brand attribute: brands separated by spaces.
     */
    protected String brand;

    /**
     * The glossterm text.
     */
    protected String word;

    /**
     * The path of the file as it is linked from the index.
     */
    protected String fullPath;

    /**
     * <p>Empty constructor.</p>
     */
    public GlossaryFile()
    {
        this.lang = "";
        this.moduleMulti = "";
        this.brand = "";
        this.word = "";
        this.fullPath = "";
    }

    public String getLang()
    {
        return this.lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getModuleMulti()
    {
        return this.moduleMulti;
    }

    public void setModuleMulti(String moduleMulti)
    {
        this.moduleMulti = moduleMulti;
    }

    /**
     * The brands, "" when the glossentry has no brand attribute.
     */
    public String getBrand()
    {
        return this.brand == null ? "" : this.brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public String getWord()
    {
        return this.word;
    }

    /**
     * <p>Append to the glossterm text: it may come in several text events.</p>
     */
    public void setWord(String word)
    {
        this.word += word;
    }

    public String getFullPath()
    {
        return this.fullPath;
    }

    public void setFullPath(String fullPath)
    {
        this.fullPath = fullPath;
    }

    @Override
    public String toString()
    {
        return "[" + word + "," + lang + "," + moduleMulti + "," + brand + "," + fullPath + "]";
    }
}
