/*
 * Holds a module id and a run path as plain mutable fields; toString joins them as id;runpath and
 * prints null for an unset field.
 */
package com.lanvebex.doc.search.mapping.doc;

public class Module {
    protected String id;
    protected String runpath;


    
    public String getId() {
        return id;
    }


    
    public void setId(String id) {
        this.id=id;
    }


    public String getRunpath() {
        return runpath;
    }

    public void setRunpath(String runpath) {
        this.runpath = runpath;
    }


    @Override
    public String toString() {
        return new StringBuffer(id + ";" + runpath).toString();
    }
}
