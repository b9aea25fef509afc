package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The class retrieveInformations contains all methods to retrieve informations
 */
public class CommProdRetrieveInformations {

  //Constants
  protected final String ENCODING = "UTF-8";

  //Attributes
  protected String filePath;
  /**
   * Every message goes through this handler. The number passed to trace is its level: 1 for
   * failures, 2 for start and end, 3 for parsed text.
   */
  protected TraceHandler traceHandler;

  /**
   * Constructor
   */
  public CommProdRetrieveInformations(TraceHandler traceHandler) {

    this.traceHandler = traceHandler;
    // The index path is read once here. A later change to ProgramHelper.commProdIdxPath does not
    // affect this instance.
    this.filePath = ProgramHelper.commProdIdxPath;

  }

  /**
   * Generate a String list of allowed module
   */
  public AllowedModules genAllowedModulesList(String brand, String customer) {

    // A null brand or customer counts as "all". When both are "all" the index is never read and
    // every module is allowed. Otherwise only modules listed under a matching brand and commprod
    // are added.
    traceHandler.trace(2, 
      "CommProdRetrieveInformations, genAllowedModulesList : begin");
    //Generate a new AllowedModules
    AllowedModules list_allowed_mods = new AllowedModules();

    //Set default settings
    if (customer == null) {
      customer = "all";
    }
    if (brand == null) {
      brand = "all";
    }

    //Check if nothing to restrict
    boolean flag_customerAll = "all".equals(customer);
    boolean flag_brandAll = "all".equals(brand);
    if (flag_customerAll && flag_brandAll) {

      list_allowed_mods.setAllAllowed(true);

    } else {

      //Init
      boolean exclude_customer = false;
      boolean exclude_brand = false;

      //Declaring the xml input factory.
      XMLInputFactory xif = XMLInputFactory.newInstance();

      //The xmlsr can't read an input file unless it knows
      //its content encoding.
      InputStream xml = 
        ProgramHelper.convertResourceToInputStream(traceHandler, this.filePath);

      //Get the XML stream reader.
      XMLStreamReader xmlsr = null;
      try {
        xmlsr = xif.createXMLStreamReader(xml, ENCODING);
      } catch (XMLStreamException e) {
        traceHandler.trace(1,
          "CommProdRetrieveInformations, genAllowedModulesList : unable to load xml");
      }

      // If the reader could not be created, xmlsr is null. The first hasNext then throws, and the
      // catch below allows every module.
      try {
        //Read all the events.
        while (xmlsr.hasNext()) {

          //Numeric constants defining the current event can
          //be directly translated into strings for readability
          switch (xmlsr.next()) {

            //START ELEMENT
            case XMLStreamConstants.START_ELEMENT:
              //Get the element's name
              String element = xmlsr.getName().toString();

              //Analyze brand element
              if (element.equals("brand")) {

                //Get the id attribute
                String cur_brand = xmlsr.getAttributeValue(null, "id");
                //Check if a rule is defined for the current brand
                if (flag_brandAll || "all".equals(cur_brand) || brand.equals(cur_brand)) {
                  // The brand and commprod flags last until the next brand or commprod element, so
                  // document order decides which modules they cover. An id of "all" matches any
                  // requested value.
                  exclude_brand = false;
                } else {
                  exclude_brand = true;
                }

                //Analyze commprod element
              } else if (element.equals("commprod")) {

                // Under an excluded brand the commprod is not checked, and exclude_customer keeps
                // its previous value.
                if (!exclude_brand) {

                  //Get the id attribute
                  String cur_comProd = xmlsr.getAttributeValue(null, "id");

                  //Check if a rule is defined for the current comProd
                  if (flag_customerAll || "all".equals(cur_comProd) || customer.equals(cur_comProd)) {
                    exclude_customer = false;
                  } else {
                    exclude_customer = true;
                  }

                }

                //Analyze module element
              } else if (element.equals("module")) {

                if (!exclude_brand && !exclude_customer) {

                  //Get the id and add it to the array
                  String id = xmlsr.getAttributeValue(null, "id");
                  // A module id of "all" is never added to the list.
                  if (!"all".equals(id)) {
                    list_allowed_mods.add(id);
                  }
                }

              }

              break;

            // Any other event we just ignore.
            default:
              break;
          }
        }
      } catch (Exception ex) {
        traceHandler.trace(1, 
          "CommProdRetrieveInformations, genAllowedModulesList : unable to load xml "+this.filePath);
        // Any read or parse failure marks every module as allowed.
        list_allowed_mods.setAllAllowed(true);
      } finally {
        try {
          if (xmlsr != null) {
            xmlsr.close();
          }
        } catch (XMLStreamException e) {
          traceHandler.trace(1,
            "CommProdRetrieveInformations, genAllowedModulesList : unable to close xml reader");
        }
        try {
          if (xml != null) {
            xml.close();
          }
        } catch (IOException e) {
          traceHandler.trace(1,
            "CommProdRetrieveInformations, genAllowedModulesList : unable to close xml stream");
        }
      }
    }
    traceHandler.trace(2, 
      "CommProdRetrieveInformations, genAllowedModulesList : done "+list_allowed_mods);
    return list_allowed_mods;
  }

}
