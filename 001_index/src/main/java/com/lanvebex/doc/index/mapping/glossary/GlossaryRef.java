/*
 * Holds one reference of a glossary word as four strings (language, module, file path and brands),
 * and toString joins them in that order inside brackets.
 */
package com.lanvebex.doc.index.mapping.glossary;

/**
 * <p>The GlossaryRef class: one reference of a glossary word (language, module, file and brands).</p>
 */
public class GlossaryRef
{
    /**
     * No constructor sets these fields, so each stays null until its setter runs, and toString
     * then prints "null" for it.
     */
    protected String lang;
    protected String module;
    protected String fullPath;
    protected String brand;

    public String getLang()
    {
        return this.lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getModule()
    {
        return this.module;
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    public String getFullPath()
    {
        return this.fullPath;
    }

    public void setFullPath(String fullPath)
    {
        this.fullPath = fullPath;
    }

    public String getBrand()
    {
        return this.brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    @Override
    public String toString()
    {
        return "[" + lang + "," + module + "," + fullPath + "," + brand + "]";
    }
}
