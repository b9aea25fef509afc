/*
 * Holds a documentation module's id, language code, user profile and run path. The constructor
 * fills in defaults for all but the id, and the setters replace single fields. Equality compares
 * all four fields, and hashCode hashes the same four, so equal modules always hash alike.
 */
package com.lanvebex.doc.index.mapping;

/**
 * <p>The Module class.</p>
 */
public class Module
{
    //Attribute
    protected String id;
    protected String lang;
    protected String uprofile;
    protected String runpath;

    /**
     * <p>Constructor.</p>
     * @param id The id attribute
     */
    public Module(String id)
    {
        this.id = id;
        this.lang = "en";
        this.uprofile = "all";
        // The run path is built from the id only here, so a later setId leaves it unchanged; for
        // example, an id of "abc" gives "English/abc/".
        this.runpath = "English/" + id + "/";
    }

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLang()
    {
        return this.lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getUprofile()
    {
        return this.uprofile;
    }

    public void setUprofile(String uprofile)
    {
        this.uprofile = uprofile;
    }

    public String getRunpath()
    {
        return this.runpath;
    }

    public void setRunpath(String runpath)
    {
        this.runpath = runpath;
    }

    @Override
	public String toString() {
		StringBuffer sb = new StringBuffer("[" + id + "," + lang + ","
				+ uprofile + "," + runpath + "]");
		return sb.toString();
    }

    /**
     * Compares all four fields through the argument's getters; a null argument, or a null field in
     * it, throws NullPointerException.
     */
    public boolean equals(Module module)
    {
        return module.getId().equals(this.id)
            && module.getLang().equals(this.lang)
            && module.getUprofile().equals(this.uprofile)
            && module.getRunpath().equals(this.runpath);
    }

    @Override
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (o instanceof Module)
        {
            return this.equals( (Module) o);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(this.id, this.lang, this.uprofile, this.runpath);
    }
}
