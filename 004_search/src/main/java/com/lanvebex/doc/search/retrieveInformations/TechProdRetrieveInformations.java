/*
 * Reads a product index XML resource with StAX to answer two kinds of question: which brand,
 * domain and product entries (or, from module attributes, quadrant, brand, domain, application and
 * guide values) belong to a given module, and which module ids pass a set of request filters. Each
 * public method that reads the resource builds its own factory and reader on the path fixed at
 * construction, walks the events once, and releases the reader and stream through closeQuietly.
 * Two layouts are read: modules nested inside brand, domain and techproduct elements, and flat
 * module elements that carry those values as attributes. The value "all" acts as a wildcard both
 * in requests and in the file, and the filtering methods fall back to allowing everything when
 * reading throws.
 */
package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.techproduct.TechProductSet;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Holds only the resource path, the encoding and the trace sink in fields, so each call keeps its
 * parsing position and tracked ids in locals and one call cannot see another's progress.
 */
public class TechProdRetrieveInformations{
    /**
     * Passed to createXMLStreamReader on every read, so the index resource is always decoded as
     * UTF-8 whatever its declaration says.
     */
    protected final String ENCODING = "UTF-8";
    protected String      filePath;
    protected TraceHandler traceHandler;

    public TechProdRetrieveInformations(TraceHandler traceHandler){
        this.traceHandler = traceHandler;
        // The path is copied once here, so an instance keeps reading the resource that
        // ProgramHelper.techProdIdxPath named when it was built, even if that static value changes
        // later.
        this.filePath = ProgramHelper.techProdIdxPath;
    }
    
    /**
     * Fill the product set with all brand, domain, product owned by the module.
     *
     * @param tps : the techproduct set to fill.
     * @param module : an ID of a module.
     */
    public void fillTechProductSetFromModule(TechProductSet tps, String module){
        //Std var
        XMLInputFactory  f;
        InputStream      is;
        XMLStreamReader  r = null;
        String 			 brand;
        String    		 domain;
        String           product;
        
        // Walks the nested layout and keeps the ids of the currently open brand, domain and
        // techproduct elements in locals, so that when a module start tag with the requested id
        // appears, its enclosing ids can be copied into tps.
        this.traceHandler.trace(2, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : begin");

        // Starting from empty strings means a module that sits outside any brand, domain or
        // techproduct element contributes "" for that level rather than null.
        brand = "";
        domain = "";
        product = "";
        
        // STAX Initialization
        f = XMLInputFactory.newInstance();
        // Turning off external entity support keeps the parser from resolving entities that point
        // outside the index resource.
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        is = ProgramHelper.convertResourceToInputStream(this.traceHandler,this.filePath);
        try {
            // If the reader cannot be created, r stays null; the loop below then throws, the
            // general catch traces the failure, and tps is left as it was.
            r = f.createXMLStreamReader(is, ENCODING);
        } catch (XMLStreamException e1) {
            traceHandler.trace(1, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : unable to load xml");
        }
        
        try {
	        while(r.hasNext()) {
	            switch(r.next()) {
		            case XMLEvent.START_ELEMENT:
		                String eventName = r.getName().toString();
		                // case xml, start each block.
		    			if(eventName.equals("brand")){
			            	String attributValue;
			            	attributValue = r.getAttributeValue(null, "id");
			            	// An id of "all" does not overwrite the tracked value, so for a
			            	// top-level brand id="all" the tracked brand stays "" and that empty
			            	// string is what a matching module adds.
			            	if(!"all".equals(attributValue)){
			            	    brand = attributValue;
			            	}
		    			}
		    			else if(eventName.equals("domain")){
			            	String attributValue;
			            	attributValue = r.getAttributeValue(null, "id");
			            	if(!"all".equals(attributValue)){
			            	    domain = attributValue;
			            	}
		    			}
		    			else if (eventName.equals("techproduct")){
			            	String attributValue;
			            	attributValue = r.getAttributeValue(null, "id");
			            	if(!"all".equals(attributValue)){
			            	    product = attributValue;
			            	}
		    			}
		                // We search for the module with the requested id
		                else if (eventName.equals("module")){
			            	String attributValue;
			            	attributValue = r.getAttributeValue(null, "id");
			            	if(!"all".equals(attributValue)){
				            	// Module ids are compared exactly and case-sensitively here, and
				            	// each matching module element adds its enclosing values again, so
				            	// a module listed under two products adds both products.
				            	if(module.equals(attributValue)){
				                    tps.getBrands().add(brand);
				                    // Only the domain is guarded against being empty; brand and
				                    // product are added even when they are "" because no enclosing
				                    // element set them.
				                    if(domain != null && !domain.equals("")){
				                        tps.getDomains().add(domain);
				                    }
				                    tps.getProducts().add(product);
				                }
			            	}
		    			}
		                break;
		                
		            case XMLEvent.END_ELEMENT:
		                // Clearing the tracked id on each end tag stops a module that follows a
		                // closed block from inheriting that block's brand, domain or product.
		                String Eventname = r.getName().toString();
		                if(Eventname.equals("brand")){
		                    brand = "";
		    			}
			            else if(Eventname.equals("domain")){
		                    domain = "";
			            }
			            else if (Eventname.equals("techproduct")){
			            	product = "";
			            }
		                break;
		            default:
		                break;
	            }
		    }
		} catch (Exception e) {
            traceHandler.trace(1, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : unable to load xml "+this.filePath);
		}
		
        // Runs after the catch, so the reader and stream are released whether the walk finished or
        // threw part way.
        closeQuietly(r, is);
        this.traceHandler.trace(2, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : done "+tps);			
    }

    /**
     * Fill the product set with the quadrant, brand, domain, application and guide of the module.
     *
     * @param tps : the techproduct set to fill.
     * @param module : an ID of a module.
     */
    public void fillTechProductSetFromModule(TechProductSet tps, String module, boolean deprecated){
        //Std var
        XMLInputFactory  f;
        InputStream      is;
        XMLStreamReader  r = null;
               
        // Reads the flat layout, where each module element carries its quadrant, brand, domain,
        // appname and guidename as attributes instead of being nested in elements.
        this.traceHandler.trace(2, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : begin");

        // STAX Initialization
        f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        is = ProgramHelper.convertResourceToInputStream(this.traceHandler,this.filePath);
        try {
            r = f.createXMLStreamReader(is, ENCODING);
        } catch (XMLStreamException e1) {
            traceHandler.trace(1, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : unable to load xml");
        }
        
        try {
	        while(r.hasNext()) {
	            switch(r.next()) {
		            case XMLEvent.START_ELEMENT:
		                // We search for the correct module id
		                if (r.getName().toString().equals("module")){
				            // The id comparison ignores case here, unlike the nested variant;
				            // every module element whose id matches adds one value to each of the
				            // five collections.
				            if(module.equalsIgnoreCase(r.getAttributeValue(null, "id"))){
				              	String attributValue;
				            	attributValue = r.getAttributeValue(null, "quadrant");
			        			// getAttributeValue returns null for a missing attribute, and that
			        			// null is passed to the collection unchanged.
			        			tps.getQuadrants().add(attributValue); 
				              	attributValue = r.getAttributeValue(null, "brand");
			        			tps.getBrands().add(attributValue);
				              	attributValue = r.getAttributeValue(null, "domain");
			        			tps.getDomains().add(attributValue);
		                        attributValue = r.getAttributeValue(null, "appname");
			        			tps.getProducts().add(attributValue);		      			
		                        attributValue = r.getAttributeValue(null, "guidename");
			        			tps.getGuides().add(attributValue);	
				            }
		    			}
		                break;
		            default:
		                break;
	            }
		    }
		} catch (Exception e) {
            traceHandler.trace(1, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : unable to load xml "+this.filePath);
		}
		
        closeQuietly(r, is);
        this.traceHandler.trace(2, "TechProdRetrieveInformations, retrieveBrandsDomainsProductsFromModule : done "+tps);			
    }

    /**
     * Handles the nested layout: brand, domain and techproduct start tags switch ignore flags on
     * or off, and each module start tag under non-ignored elements is checked for language and
     * scopes before its id is added.
     */
    public AllowedModules genAllowedModulesList(String brand, String domain, String techproduct, String desiredLang, String contextscope, String offeringscope,boolean filterLang){
        //Std var
        XMLInputFactory    f;
        InputStream        is;
        XMLStreamReader    r = null;
        AllowedModules     al;
        
        this.traceHandler.trace(2, "TechProdRetrieveInformations, genAllowedModulesList : begin");
        al = new AllowedModules();
        
        // A null brand, domain or product request becomes the wildcard, so leaving a criterion out
        // never filters on it.
        if(brand == null){
            brand = "all";
        }
        if(domain == null){
            domain = "all";
        }
        if(techproduct == null){
            techproduct = "all";
        }
        // desiredLang is defaulted only when language filtering is on; with filterLang false it is
        // never read, so null is acceptable there.
        if(filterLang&&(desiredLang == null)){
            desiredLang = "all";
        }
        // Each allow flag is true when that criterion is a wildcard; contextscope and
        // offeringscope are not defaulted from null, so callers pass "all" to switch those checks
        // off.
        boolean allowBrand = "all".equals(brand);
        boolean allowDomain = "all".equals(domain);
        boolean allowProduct = "all".equals(techproduct);
        boolean allowContextscope = "all".equals(contextscope);
        boolean allowOfferingscope = "all".equals(offeringscope);
        boolean allowLanguage = true;
        if(filterLang){
            allowLanguage = "all".equals(desiredLang);
        }
        
        // When every criterion is a wildcard the resource is not opened at all and the result is
        // marked all-allowed with no module ids.
        if ((allowBrand) && (allowDomain) && (allowProduct) && (allowContextscope) && (allowOfferingscope) && (allowLanguage)){
        	al.setAllAllowed(true);
        }
        else{
            // These flags are set on start tags and never reset on end tags, so a skipped brand
            // keeps ignoreBrand true until the next brand start tag, and ignoreDomain keeps its
            // last value until a domain start tag is evaluated.
            boolean ignoreBrand = false;
            boolean ignoreDomain = false;
            boolean ignoreProduct = false;
            
            // STAX Initialization
            f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            is = ProgramHelper.convertResourceToInputStream(this.traceHandler,this.filePath);
            try {
                r = f.createXMLStreamReader(is, ENCODING);
            } catch (XMLStreamException e1) {
                traceHandler.trace(1, "TechProdRetrieveInformations, genAllowedModulesList : unable to load xml");
            }
            
            
            try {
                while(r.hasNext()) {
                    switch(r.next()) {
                        case XMLEvent.START_ELEMENT:
                            String eventName = r.getName().toString();
                            // case xml, start each block, enable it
                            if(eventName.equals("brand")){
                                String attributValue;
                                try{
                                    attributValue = r.getAttributeValue(null, "id");
                                }catch(Exception e){
                                    attributValue = "all";
                                }                                
                                // A brand with no id is treated like id="all", which matches every
                                // requested brand.
                                if(attributValue==null){attributValue = "all";}
                                this.traceHandler.trace(3, "TechProdRetrieveInformations, genAllowedModulesList : brand id "+attributValue);
                                
                                // A brand is skipped only when the request names a brand, the
                                // element is not a wildcard and the ids differ; for brand "X", an
                                // element with id "Y" is skipped while ids "X" and "all" are
                                // enabled.
                                if ( !allowBrand && !("all".equals(attributValue)) && (!brand.equals(attributValue)) ) {
                                    ignoreBrand = true;
                                    // Inside the switch, continue moves straight to the next loop
                                    // turn of the while, which has the same effect as the break
                                    // below.
                                    continue; // Skip this brand.
                                }
                                else{
                                    ignoreBrand = false;//Enable this brand
                                }
                            }
                            else if(eventName.equals("domain")){
                                // Domains under an ignored brand are not evaluated, so
                                // ignoreDomain keeps whatever value an earlier domain left.
                                if(!ignoreBrand){
                                    String attributValue;
                                    try{
                                        attributValue = r.getAttributeValue(null, "id");
                                    }catch(Exception e){
                                        attributValue = "all";
                                    }                                    
                                    if(attributValue==null){attributValue = "all";}
                                    this.traceHandler.trace(3, "TechProdRetrieveInformations, genAllowedModulesList : domain id "+attributValue);
                                    
                                    if ( !allowDomain && !("all".equals(attributValue)) && (!domain.equals(attributValue)) ) {
                                        ignoreDomain = true;
                                        continue; // Skip this domain.
                                        
                                    }
                                    else{
                                        ignoreDomain = false; // Enable this domain.
                                    }
                                }
                            }
                            else if(eventName.equals("techproduct")){
                                // A product is evaluated only when both its brand and domain are
                                // enabled; otherwise ignoreProduct keeps its previous value.
                                if((!ignoreBrand)&&(!ignoreDomain)){
                                    String attributValue;
                                    try{
                                        attributValue = r.getAttributeValue(null, "id");
                                    }catch(Exception e){
                                        attributValue = "all";
                                    }                                    
                                    if(attributValue==null){attributValue = "all";}
                                    this.traceHandler.trace(3, "TechProdRetrieveInformations, genAllowedModulesList : techproduct id "+attributValue);
                                    
                                    if ( !allowProduct && !("all".equals(attributValue)) && (!techproduct.equals(attributValue)) ) {
                                        ignoreProduct = true;
                                        continue; // Skip this product.
                                    }
                                    else{
                                        ignoreProduct = false; // Enable this product.
                                    }
                                }
                            }
                            // Module entry: check its language and scopes
                            else if (eventName.equals("module")){
                                // A module counts only when all three enclosing flags are clear.
                                if((!ignoreBrand)&&(!ignoreDomain)&&(!ignoreProduct)){
                                    String attributValue;
                                    
                                    try{
                                        attributValue = r.getAttributeValue(null, "id");
                                    }catch(Exception e){
                                        attributValue = "all";
                                    }                                    
                                    if(attributValue==null){attributValue = "all";}
                                    this.traceHandler.trace(3, "TechProdRetrieveInformations, genAllowedModulesList : module id "+attributValue);
    
                                    // We check if language is allowed
                                    String language = "all";
                                    // devlang is read only when filtering by language; a missing
                                    // or unreadable attribute becomes "all", which passes any
                                    // requested language.
                                    if(filterLang){
                                        try{
                                            language = r.getAttributeValue(null, "devlang");
                                        }catch(Exception e){
                                            language = "all";
                                        }                                        
                                        if(language==null){language = "all";}
                                    }
                                    
                                    // We check if contextscope is allowed
                                    String cs = "all";
                                    try{
                                        cs = r.getAttributeValue(null, "contextscope");
                                    }catch(Exception e){
                                        cs = "all";
                                    }                                    
                                    // Missing context and offering scopes become "all", which
                                    // isScopeMatch treats as matching any requested scope.
                                    if(cs==null){cs = "all";}
                                    
                                    // We check if offeringscope is allowed
                                    String os = "all";
                                    try{
                                        os = r.getAttributeValue(null, "offeringscope");
                                    }catch(Exception e){
                                        os = "all";
                                    }                                    
                                    if(os==null){os = "all";}
                                    
                                    // Id to add ?
                                    if (!("all".equals(attributValue))){
                                        // A module whose id is "all" or missing is never added;
                                        // with language filtering a module is rejected when a
                                        // specific language is requested, the module names a
                                        // specific devlang and the two differ ignoring case, so
                                        // request "fr" rejects devlang "EN" but accepts a missing
                                        // devlang.
                                        if(filterLang){
                                            // Language filter
                                            if(!allowLanguage && !("all".equals(language)) && (!desiredLang.equalsIgnoreCase(language))){
                                                // This module is not allowed.
                                            }
                                            else if(allowOfferingscope && allowContextscope){
                                                //This module is allowed.
                                                al.add(attributValue);
                                            }
                                            //Check the offeringscope and contextscope
                                            else{
                                                // Reached only when at least one of the two scope
                                                // requests is not a wildcard.
                                                if( isScopeMatch(contextscope, offeringscope, cs, os)){
                                                    al.add(attributValue);
                                                }                                          
                                            }
                                        }
                                        else{
                                            // Offeringscope and Contextscope filter
                                            if(allowOfferingscope && allowContextscope){
                                                //This module is allowed.
                                                al.add(attributValue);
                                            }
                                            else {
                                                if(isScopeMatch(contextscope, offeringscope, cs, os)){
                                                    al.add(attributValue);
                                                }                                       
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // An exception thrown while walking the events is traced with its message.
                this.traceHandler.trace(1, "TechProdRetrieveInformations, genAllowedModulesList : unable to parse xml "+filePath+" : "+e.getMessage());
                // Marks the result all-allowed; any ids already added before the failure stay in
                // al.
                al.setAllAllowed(true); //we fail gently            
            }
            closeQuietly(r, is);
        }
        
        this.traceHandler.trace(2, "TechProdRetrieveInformations, genAllowedModulesList : done "+al);
        return al;
    }
    
    /**
     * Build the list of allowed modules from the attributes of the module entries.
     * 
     * @param quadrant
     * @param brand
     * @param domain
     * @param appname
     * @param guidename
     * @param desiredLang
     * @param contextscope
     * @param offeringscope
     * @param filterLang
     * @return the allowed modules
     */
    public AllowedModules genAllowedModulesList(String quadrant, String brand, String domain, String appname, String guidename, String desiredLang, String contextscope, String offeringscope,boolean filterLang){
        //Std var
        XMLInputFactory    f;
        // Handles the flat layout: each module element is judged on its own attributes, with no
        // tracked state carried between elements.
        InputStream        is;
        XMLStreamReader    r = null;
        AllowedModules     al;
        
        this.traceHandler.trace(2, "TechProdRetrieveInformations, genAllowedModulesList : begin");
        al = new AllowedModules();
        
        // Null requests for each of the five values become the wildcard, and desiredLang is
        // defaulted only when language filtering is on.
        if(quadrant == null){
        	quadrant = "all";
        }
        if(brand == null){
            brand = "all";
        }
        if(domain == null){
            domain = "all";
        }
        if(appname == null){
        	appname = "all";
        }
        if(guidename == null){
        	guidename = "all";
        }
        if(filterLang&&(desiredLang == null)){
            desiredLang = "all";
        }
        
        boolean allowQuadrant = "all".equals(quadrant);
        boolean allowBrand = "all".equals(brand);
        boolean allowDomain = "all".equals(domain);
        boolean allowProduct = "all".equals(appname);
        boolean allowGuide = "all".equals(guidename);
        boolean allowContextscope = "all".equals(contextscope);
        boolean allowOfferingscope = "all".equals(offeringscope);
        boolean allowLanguage = true;
        if(filterLang){
            allowLanguage = "all".equals(desiredLang);
        }
        
        // With every criterion a wildcard, the method returns before opening the resource.
        if ((allowQuadrant) && (allowBrand) && (allowDomain) && (allowProduct) && (allowGuide) && (allowContextscope) && (allowOfferingscope) && (allowLanguage)){
        	al.setAllAllowed(true);
        	// This early return skips the closing trace that the nested variant writes.
        	return al; // quick win
        }
        else{
            // STAX Initialization
            f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            is = ProgramHelper.convertResourceToInputStream(this.traceHandler,this.filePath);
            try {
                r = f.createXMLStreamReader(is, ENCODING);
            } catch (XMLStreamException e1) {
                traceHandler.trace(1, "TechProdRetrieveInformations, genAllowedModulesList : unable to load xml");
            }
            
            try {
                while(r.hasNext()) {
                    switch(r.next()) {
                    case XMLEvent.START_ELEMENT:
                        // Module entry: check its attributes
                        if (r.getName().toString().equals("module")){
            	            // A missing attribute gives null, which neither equals "all" nor a
            	            // requested value, so a module lacking, say, brand passes that
            	            // criterion only when the brand request is itself a wildcard.
            	            String valQuadrant = r.getAttributeValue(null, "quadrant");
            	            String valBrand = r.getAttributeValue(null, "brand");//It's almost like a startBrand
                    		String valDomain = r.getAttributeValue(null, "domain"); //It's almost like a startDomain
                    		String valProduct = r.getAttributeValue(null, "appname");//It's almost like a startTechProduct
                    		String valGuide = r.getAttributeValue(null, "guidename");
                    		String cs = r.getAttributeValue(null, "contextscope");
                    		String os = r.getAttributeValue(null, "offeringscope");
                    		// Only the scope attributes are defaulted to "all"; the other values
                    		// keep null when absent.
                    		if(cs==null){cs = "all";}
                    		if(os==null){os = "all";}
                            // Unlike the nested variant, the id is not checked for "all" or null
                            // before being added.
                            String attributValue = r.getAttributeValue(null, "id");
                        	String language = "";

                            // Each criterion passes on a wildcard request, a module value of
                            // "all", or an exact match; for brand "B1", module brand "all" or "B1"
                            // passes while "B2" or a missing brand fails.
                            if(((allowQuadrant)||("all".equals(valQuadrant))||(quadrant.equals(valQuadrant)))
                            	&&((allowBrand)||("all".equals(valBrand))||(brand.equals(valBrand)))
                            	&&((allowDomain)||("all".equals(valDomain))||(domain.equals(valDomain)))
                            	&&((allowProduct)||("all".equals(valProduct))||(appname.equals(valProduct)))
                            	&&((allowGuide)||("all".equals(valGuide))||(guidename.equals(valGuide)))
                            	)
                            {
                                // We check if language is allowed
                                language = "all";
                                // devlang is read only for modules that already passed the
                                // attribute criteria.
                                if(filterLang){
                                    try{
                                        language = r.getAttributeValue(null, "devlang");
                                    }catch(Exception e){
                                        language = "all";
                                    }
                                    if(language==null){language = "all";}
                                }
                                
                                // Language passes on a wildcard request, a module devlang of "all"
                                // or missing, or a case-insensitive match such as request "en"
                                // against devlang "EN".
                                if ((allowLanguage)||("all".equals(language))||(desiredLang.equalsIgnoreCase(language))){
                                    //Check the offeringscope and contextscope
                                    if(allowOfferingscope && allowContextscope){
                                        //This module is allowed.
                                        al.add(attributValue);
                                    }
                                    else if( isScopeMatch(contextscope, offeringscope, cs, os)){
                                            al.add(attributValue);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure, including a reader that could not be created, marks the result
                // all-allowed without a trace, keeping ids added so far.
                al.setAllAllowed(true); //we fail gently            
            }
            closeQuietly(r, is);
        }
        
        // Reached on both the normal and the failure path once the reader and stream are closed.
        return al;
    }
 

    /**
     * Check if support scopes match .
     *
     * @param contextscope  the contextscope requested to filter
     * @param offeringscope the offeringscope requested to filter
     * @param moduleContextscope the contextscope of the module
     * @param moduleOfferingscope the offeringscope of the module
     * @return true if the module should be posted otherwise false.
     */
    protected boolean isScopeMatch(String contextscope, String offeringscope, String moduleContextscope, String moduleOfferingscope) {
        // Context and offering scopes must both match; each side is a comma-separated list and
        // "all" on either side matches anything.
        boolean allowed;
        
        // Splitting does not trim, so "a, b" yields the tokens "a" and " b", and " b" does not
        // equal "b".
        String[] contextScopes1 = contextscope.split(",");
        String[] offeringScopes1 = offeringscope.split(",");
        String[] contextScopes2 = moduleContextscope.split(",");
        String[] offeringScopes2 = moduleOfferingscope.split(",");
        
        allowed = false;
        // The context check has one extra case: if either side is exactly "noswx", it matches
        // unless the other side is exactly "swx", so request "noswx" accepts module "a,b" but
        // rejects module "swx".
        boolean cMatchFlag = false;
        boolean oMatchFlag = false;
        //Check the offeringscope and contextscope
        if( contextscope.equals("all") ||  moduleContextscope.equals("all")){
            cMatchFlag = true;
        }else if( contextscope.equals("noswx") || moduleContextscope.equals("noswx")){
            //moduleCs=noswx
            // or userCs==noswx
            if( moduleContextscope.equals("swx") || contextscope.equals("swx")){
                //it's not ok
            }
            else{
                // The noswx test compares whole strings, so a list such as "noswx,x" is not caught
                // by it and falls through to the token comparison.
                cMatchFlag = true;
            }
        }
        else {
            // Matches when the two lists share any token; request "a,b" against module "b,c"
            // matches through "b".
            for( String r1 : contextScopes1) {
                for( String r2: contextScopes2) {
                    if(r1.equals(r2)) {
                        cMatchFlag = true;
                    }
                    // The two break statements stop both loops at the first shared token.
                    if(cMatchFlag) break;
                }
                if(cMatchFlag) break;
            }
        }
        
        // Offering scopes follow the same rules without the noswx case.
        if(offeringscope.equals("all") ||  moduleOfferingscope.equals("all")){
            oMatchFlag = true;            
        }
        else {
            // Request "p1" against module "p2,p3" shares no token, so oMatchFlag stays false and
            // the module is rejected.
            for( String r1 : offeringScopes1) {
                for( String r2: offeringScopes2) {
                    if(r1.equals(r2)) {
                        oMatchFlag = true;
                    }
                    if(oMatchFlag) break;
                }
                if(oMatchFlag) break;
            }
        }
        // For example, contextscope "all" with offeringscope "p1" against module scopes "x" and
        // "p1,p2" gives true for both flags and allows the module.
        if( cMatchFlag && oMatchFlag){
            allowed = true;                                          
        }
    	return allowed;
    }

    /**
     * StAX's close on the reader does not close the underlying input source, so the stream is
     * closed separately.
     */
    private void closeQuietly(XMLStreamReader r, InputStream is) {
        // Each close has its own null check and catch, so a failure closing the reader still lets
        // the stream be closed, and a reader that was never created is skipped.
        try { if (r != null) r.close(); } catch (Exception e) { }
        try { if (is != null) is.close(); } catch (Exception e) { }
    }
 }
