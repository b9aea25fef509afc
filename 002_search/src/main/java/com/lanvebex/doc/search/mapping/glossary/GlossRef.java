package com.lanvebex.doc.search.mapping.glossary;

import com.lanvebex.doc.search.trace.TraceHandler;

/**
 * One glossary entry: a term and the file (fullpath) defining it, with its modules and brands.
 */
public class GlossRef
{
    protected TraceHandler traceHandler;
    protected String       id       = "";   // term//fullpath
    protected String       term     = "";
    protected String       fullpath = "";
    protected String[]     modules  = {};
    protected String[]     brands   = {};

    public GlossRef (TraceHandler traceHandler)
    {
        this.traceHandler = traceHandler;
    }

    public String getId () { return id; }

    public void setId (String id) { this.id = id; }

    public String getTerm () { return term; }

    public void setTerm (String term) { this.term = term; }

    public String getFullpath () { return fullpath; }

    public void setFullpath (String fullpath) { this.fullpath = fullpath; }

    public String[] getModules () { return modules; }

    public void setModules (String[] modules) { this.modules = modules; }

    public String[] getBrands () { return brands; }

    public void setBrands (String[] brands) { this.brands = brands; }

    /**
     * The term matches a search term or a quoted query when both are equal, ignoring case.
     */
    public boolean matchesPattern (String pattern)
    {
        return term.equalsIgnoreCase (pattern);
    }

    /**
     * Same rule as Module.matchesBrands: "all" (filter or first brand) matches, otherwise one brand
     * contained in the filter, ignoring case. An entry without brands is not restricted.
     */
    public boolean matchesBrands (String filter)
    {
        if (filter.equals ("all") || brands.length == 0 || brands[0].equals ("all"))
            return true;
        for (String brand : brands)
        {
            traceHandler.trace (TraceHandler.TRACE_DEBUG, "GlossRef, matchesBrands : filter = [" + filter + "] brand = [" + brand + "]");
            if (filter.toLowerCase ().indexOf (brand.toLowerCase ()) >= 0)
                return true;
        }
        return false;
    }
}
