/*
 * Copies the engine's known settings from the input table, filled from the command line and
 * settings file, into the context table. parse() sets defaults for the optional keys and returns
 * false when any of the five required keys is absent. usage() then names the missing ones by
 * checking the context table, so it only gives a meaningful report after parse().
 * loadZHDicPathParameter copies one further optional key on its own.
 */
package com.lanvebex.doc.search.context;

import com.lanvebex.doc.search.trace.TraceHandler;

public class ParseParameters {
  protected TraceHandler traceHandler;
  protected ContextHashtable contextParametersHashtable;
  protected ParametersHashtable inputParametersHashtable;

  public ParseParameters(TraceHandler traceHandler, ContextHashtable contextParametersHashtable, ParametersHashtable inputParametersHashtable) {
    this.traceHandler = traceHandler;
    this.contextParametersHashtable = contextParametersHashtable;
    this.inputParametersHashtable = inputParametersHashtable;
  }

  /**
   * Always prints the header line, then one error line per required key not yet in the context
   * table.
   */
  public void usage() {

    traceHandler.trace(0, "/!\\ Some parameters are missing:");
    if (contextParametersHashtable.get("VIEW") == null) {
      traceHandler.trace(0, "[ERROR] Missing parameter VIEW\n");
    }
    if (contextParametersHashtable.get("IDX_doc_path") == null) {
      traceHandler.trace(0, "[ERROR] Missing parameter IDX_doc_path\n");
    }
    if (contextParametersHashtable.get("IDX_module_path") == null) {
      traceHandler.trace(0, "[ERROR] Missing parameter IDX_module_path\n");
    }
    if (contextParametersHashtable.get("NLS_file") == null) {
      traceHandler.trace(0, "[ERROR] Missing parameter NLS_file\n");
    }
    if (contextParametersHashtable.get("InstalledList") == null) {
      traceHandler.trace(0, "[ERROR] Missing parameter InstalledList\n");
    }
  }


  /**
   * Uses a non-short-circuit &= so that every required key is still copied after an earlier one is
   * missing. For example, if VIEW is absent, valid becomes false but NLS_file through IDX_doc_path
   * are still stored.
   */
  public boolean parse() {
    boolean valid = true;
    traceHandler.trace(2, "ParseParameters, parse : begin");
    // Set default value if not provided ...
    if (contextParametersHashtable.storeArgVal("TRA_level",
                          inputParametersHashtable.get("TRA_level")) == false) {
      // no value for TRA_level given from InputParameters
      contextParametersHashtable.storeArgVal("TRA_level", "none");
    }
    valid &= contextParametersHashtable.storeArgVal("VIEW",
                                  inputParametersHashtable.get("VIEW"));
    valid &= contextParametersHashtable.storeArgVal("NLS_file",
                                  inputParametersHashtable.get("NLS_file"));
    valid &= contextParametersHashtable.storeArgVal("InstalledList",
                                  inputParametersHashtable.get("InstalledList"));
    valid &= contextParametersHashtable.storeArgVal("IDX_module_path",
                                  inputParametersHashtable.get("IDX_module_path"));
    valid &= contextParametersHashtable.storeArgVal("IDX_doc_path",
                                  inputParametersHashtable.get("IDX_doc_path"));
    // The optional index paths default to the empty string, so later lookups of these keys do not
    // return null.
    if (contextParametersHashtable.storeArgVal("IDX_pdf_path",
                          inputParametersHashtable.get("IDX_pdf_path")) == false) {
      contextParametersHashtable.storeArgVal("IDX_pdf_path", "");
    }
    if (contextParametersHashtable.storeArgVal("IDX_multimedia_path",
                          inputParametersHashtable.get("IDX_multimedia_path")) == false) {
      contextParametersHashtable.storeArgVal("IDX_multimedia_path", "");
    }
    if (contextParametersHashtable.storeArgVal("IDX_gloss_path",
                           inputParametersHashtable.get("IDX_gloss_path")) == false) {
      contextParametersHashtable.storeArgVal("IDX_gloss_path", "");
    }
    
    traceHandler.trace(2, "ParseParameters, parse : end");
    return (valid);
  }

  /**
   * Returns false and stores nothing when NLS_ZHdicpath is absent from the input table. A value
   * stored earlier in the context table is left as it is.
   */
  public boolean loadZHDicPathParameter() {
    return (contextParametersHashtable.storeArgVal("NLS_ZHdicpath",
          inputParametersHashtable.get("NLS_ZHdicpath")));
  }
}
