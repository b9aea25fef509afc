/*
 * Loads a table-of-contents XML file into a DOM and fills the caller's BrandSet with Brand, Domain
 * and TechProd objects. The constructor parses the file right away, and parse() then walks the
 * tree recursively from the first Root element. Each ITEM or DITEM with a dir attribute yields one
 * TechProd, filed under a Brand and Domain taken from its own attributes or from the nearest
 * ancestor that has them. Attribute values may be placeholders such as @name, which
 * retrieveAttribute expands. The current* fields are working state for one item and are cleared
 * after it is filed.
 */
package com.lanvebex.doc.index.xml.dom;

import com.lanvebex.doc.index.mapping.techprod.Brand;
import com.lanvebex.doc.index.mapping.techprod.BrandSet;
import com.lanvebex.doc.index.mapping.techprod.Domain;
import com.lanvebex.doc.index.mapping.techprod.TechProd;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TechProdDOMParser_TOCFile
{
	//initialized in the constructor
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	protected String filePath;
	/**
	 * Scratch values for the item being processed; they are overwritten for every item and never
	 * reset between items.
	 */
	protected String contextScope, offeringScope, guidenameAtt, appnameAtt, appidAtt, my_appidAtt, myclient_appidsAtt, availabilityAtt;
	/**
	 * Supplied by the caller and changed in place: new brands are appended whenever a brand id is
	 * not already present.
	 */
	protected BrandSet brands;
	/**
	 * Set while one item is being processed and cleared by flushAll once its TechProd has been
	 * filed.
	 */
	protected Brand currentBrand;
	protected Domain currentDomain;
	protected TechProd currentTechProd;
	protected DocumentBuilderFactory dbFactory;
	protected DocumentBuilder dBuilder;
	protected Document doc;

	
	/**
	 * Parsing happens here, so each failure is only traced at level 1 and leaves doc null, which
	 * parse() then reports.
	 */
	public TechProdDOMParser_TOCFile(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath, BrandSet brands){
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.filePath = filePath;
		this.brands = brands;
        try 
        {
        	File fXmlFile = new File(filePath);
        	dbFactory = DocumentBuilderFactory.newInstance();
        	//do not resolve external entities or external DTDs
        	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		dBuilder = dbFactory.newDocumentBuilder();
    		doc = dBuilder.parse(fXmlFile);
    		// Merges adjacent text nodes so the tree has one text node per run of text.
    		doc.getDocumentElement().normalize();
        }
        catch (IOException e)
        {
			//file not found thrown
			traceHandler.trace(1, "TechprodStaxParser_TOCFile, TechprodDOMParser : FileNotFoundException");
        } 
        catch (ParserConfigurationException e) 
        {
        	traceHandler.trace(1, "TechprodStaxParser_TOCFile, TechprodDOMParser : Parser Configuration Error");
		} 
        catch (SAXException e) 
        {
        	traceHandler.trace(1, "TechprodStaxParser_TOCFile, TechprodDOMParser : SAX Exception");
		} 
	}
	
	/**
	 * Needs a parsed document with a Root element: if the constructor logged an error, doc is
	 * null and nothing is parsed, and without Root the item is null. Only the first Root is walked.
	 */
	public void parse()
	{
		Node n;
		if (doc == null)
		{
			traceHandler.trace(1, "TechprodStaxParser_TOCFile, parse : no document loaded from " + filePath);
			return;
		}
		NodeList nodesList_root = doc.getElementsByTagName("Root");
		n = nodesList_root.item(0);
		recursiveParse(n);
	}
	
	protected void recursiveParse(Node node)
	{
		// Traces the numeric DOM node type at level 3, for example 1 for elements and 3 for text.
		traceHandler.trace(3, " : current Node : "+node.getNodeType());
		
		Node nextNode = node;
		// Text, comment and other non-element nodes fall through and are ignored.
		if (nextNode.getNodeType() == Node.ELEMENT_NODE)
		{
			Element eNode = (Element) nextNode;

			if (eNode.getTagName().equalsIgnoreCase("root"))
			{
				//scan all children
				//until no children
				if (eNode.hasChildNodes())
				{
					NodeList n = eNode.getChildNodes();
					// Children are visited from last to first, so TechProds are added in reverse
					// document order within each parent.
					for (int i = n.getLength(); i > 0; i--)
					{
						Node nodeTemp = n.item(i -1);
						recursiveParse(nodeTemp);
					}
				}
			}
			
			// Only Root, ITEM and DITEM are descended into; the whole subtree of any other element
			// is skipped.
			if(eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM"))
			{
				//create Module and its according Domain and according Brand
				//create TechProd according to attributes guidename (or product) and appname
				if(eNode.hasAttribute("dir"))
				{
					//retrieve brand for this node
					currentBrand = null;
					// Brand ids are matched without regard to case, so "Acme" and "ACME" share one
					// Brand.
					if(eNode.hasAttribute("brand"))
					{
						//create or re-use the Brand corresponding to Brand attribute
						currentBrand = searchBrandInBrandSet(retrieveAttribute(eNode, "brand"));
						if (currentBrand == null)
						{
							currentBrand = new Brand();
							currentBrand.setId(retrieveAttribute(eNode, "brand"));
							brands.add(currentBrand);
						}
					}
					else
					{
						//create the Brand based on parents Brand attribute, or create a Brand with the default name
						currentBrand = null;
						// getBrandFromParent always returns a Brand, creating one if needed, so
						// currentBrand is non-null below.
						currentBrand = getBrandFromParent(eNode);
					}	

					//retrieve domain for this node
					currentDomain = null;
					if(eNode.hasAttribute("domain"))
					{
						//create or re-use the Domain corresponding to Domain attribute
						currentDomain = searchDomainInBrand(currentBrand, retrieveAttribute(eNode, "domain"));
						if (currentDomain == null)
						{
							currentDomain = new Domain();
							currentDomain.setId(retrieveAttribute(eNode, "domain"));
							currentBrand.getDomains().add(currentDomain);
						}
					}
					else
					{
						//Get the Domain from parents domain attribute or create an Domain with the default name
						currentDomain = getDomainFromParent(eNode);
						if (currentDomain == null) {
							// With no domain on the item or any ancestor, the brand's domain with
							// id "all" is reused if present, otherwise an unnamed Domain is added.
							Domain temp = searchDomainInBrand(currentBrand, "all");
							if (temp == null) {
								currentDomain = new Domain();
								currentBrand.getDomains().add(currentDomain);
							} else {
								currentDomain = temp;
							}
						} else {
							Domain temp = searchDomainInBrand(currentBrand, currentDomain.getId());
							if (temp == null) {
								currentBrand.getDomains().add(currentDomain);
							} else {
								currentDomain = temp;
							}
						}
							
					}
					
					//create a TECHPROD item, so there will be possibly multiple TECHPRODS for an Domain
					currentTechProd = new TechProd();
					
					// DOM getAttribute returns "" for an absent attribute, which is why emptiness
					// is tested with equals("").
					appnameAtt = retrieveAttribute(eNode, "appname");
					if (appnameAtt.equals("")) {
						appnameAtt = "all";
					}
					currentTechProd.setAppName(appnameAtt);
					guidenameAtt = retrieveAttribute(eNode, "guidename");
					if (guidenameAtt.equals("")) {
						// A missing guidename falls back to product; if both are absent the id
						// stays "".
						guidenameAtt = retrieveAttribute(eNode, "product");
					}
					currentTechProd.setId(guidenameAtt);
					contextScope=retrieveAttribute(eNode, "contextscope");
					if (contextScope.equals("")) {
						//if we do not have the contextScope attribute default to the nearest ancestor's contextscope
						contextScope = retrieveContextScopeFromParent(eNode);
					}
					currentTechProd.setContextScope(contextScope);
					offeringScope=retrieveAttribute(eNode, "offeringscope");
					if (offeringScope.equals("")) {
						//if we do not have the offeringScope attribute default to the nearest ancestor's offeringscope
						offeringScope = retrieveOfferingScopeFromParent(eNode);
					}
					currentTechProd.setOfferingScope(offeringScope);
					my_appidAtt = retrieveAttribute(eNode, "my_appid");
					myclient_appidsAtt = retrieveAttribute(eNode, "my_clientappids");
					// Combines the two id lists. For example my_appid "a b" with my_clientappids
					// "c" gives "a b,c", and the replace below turns it into "a,b,c".
					if (my_appidAtt.equals("") && myclient_appidsAtt.equals(""))
						appidAtt = "all";
					else if (my_appidAtt.equals("") && !myclient_appidsAtt.equals(""))
						appidAtt = myclient_appidsAtt;
					else if (!my_appidAtt.equals("") && myclient_appidsAtt.equals(""))
						appidAtt = my_appidAtt;
					else
						appidAtt = my_appidAtt + "," + myclient_appidsAtt;
					currentTechProd.setAppId(appidAtt.replaceAll(" ", ","));
					availabilityAtt = retrieveAttribute(eNode, "availability");
					if (availabilityAtt.equals(""))
					{
						// Items with no availability attribute, whether on themselves or an
						// ancestor, default to "GA"; ancestors are not consulted.
						availabilityAtt = "GA";
					}
					currentTechProd.setAvailability(availabilityAtt);
					//now set the module name for the created TECHPROD item, add it into the Domain item
					String moduleName = eNode.getAttribute("dir");
					currentTechProd.getModules().add(moduleName);
					//add current TechProd into CurrentDomain.
					currentDomain.getTechProds().add(currentTechProd);
					// Clearing here means a stale Brand or Domain can never carry over to the next
					// item.
					flushAll();					
				}

				//until no children
				if (eNode.hasChildNodes())
				{
					NodeList n = eNode.getChildNodes();
					for (int i = n.getLength(); i > 0; i--)
					{
						Node nodeTemp = n.item(i -1);
						recursiveParse(nodeTemp);
					}
				}
			}	
		}
	}
	
	protected String retrieveAttribute(Element eNode, String attributeName)
	{
		String attrValue = eNode.getAttribute(attributeName);
		if(attrValue.equalsIgnoreCase("@name"))
			return eNode.getAttribute("name");
		else if (attrValue.equalsIgnoreCase("@nameUG"))
		{
			return (eNode.getAttribute("name") + " User's Guide");
		}
		else if (attrValue.equalsIgnoreCase("@nameIG"))
		{
			return (eNode.getAttribute("name") + " Installation Guide");
		}
		else if (attrValue.equalsIgnoreCase("@nameAG"))
		{
			return (eNode.getAttribute("name") + " Administration Guide");
		}
		else if (attrValue.equalsIgnoreCase("@nameRG"))
		{
			return (eNode.getAttribute("name") + " Reference Guide");
		}
		else if(attrValue.equalsIgnoreCase("@appname"))
			return eNode.getAttribute("appname");
		else if (attrValue.equalsIgnoreCase("@appnameUG"))
		{
			return (eNode.getAttribute("appname") + " User's Guide");
		}
		else if (attrValue.equalsIgnoreCase("@appnameIG"))
		{
			return (eNode.getAttribute("appname") + " Installation Guide");
		}
		else if (attrValue.equalsIgnoreCase("@appnameAG"))
		{
			return (eNode.getAttribute("appname") + " Administration Guide");
		}
		else if (attrValue.equalsIgnoreCase("@appnameRG"))
		{
			return (eNode.getAttribute("appname") + " Reference Guide");
		}
		else
		{
			return attrValue;
		}
	}
	
	
	/**
	 * Walks up through the ancestors to the first ITEM or DITEM with a brand attribute and returns
	 * that brand, creating and registering it if new. With no such ancestor it uses the "all"
	 * brand, or adds an unnamed Brand.
	 */
	protected Brand getBrandFromParent(Node n)
	{
		Node temp = n.getParentNode();
		while (temp != null)
		{
			if (temp.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eNode = (Element) temp;
				if ((eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM")) && eNode.hasAttribute("brand"))
				{
					String brandName = retrieveAttribute(eNode, "brand");
					
					Brand b = searchBrandInBrandSet(brandName);
					if (b == null)
					{
						b = new Brand();
						b.setId(brandName);
	
						brands.add(b);
					}
					return b;
				}
			}
			temp = temp.getParentNode();
		}
		Brand b = searchBrandInBrandSet("all");
		if (b == null)
		{
			b = new Brand();
			brands.add(b);
		}
		
		return b;
	}
	
	/**
	 * Returns the domain of the nearest ITEM or DITEM ancestor as a fresh, unregistered Domain, or
	 * null so the caller can apply its own default.
	 */
	protected Domain getDomainFromParent(Node n) 
	{
		Node temp = n.getParentNode();
		while (temp != null)
		{
			if (temp.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eNode = (Element) temp;
				if ((eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM")) && eNode.hasAttribute("domain"))
				{
					String domainName = retrieveAttribute(eNode,"domain");
					Domain d = new Domain();
					d.setId(domainName);
					return d;
				}
			}
			temp = temp.getParentNode();
		}
		//no ancestor defines a domain
		return null;
	}

	/**
	 * Nearest ITEM or DITEM ancestor's contextscope after placeholder expansion, or "" if no
	 * ancestor has one.
	 */
	public String retrieveContextScopeFromParent(Node n)
	{
		String contextS = "";
		Node temp = n.getParentNode();
		while (temp != null)
		{
			if (temp.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eNode = (Element) temp;
				if ((eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM")) && eNode.hasAttribute("contextscope"))
				{
					contextS=retrieveAttribute(eNode, "contextscope");
					return contextS;
				}
			}
			temp = temp.getParentNode();
		}
		return contextS;
	}
	
	/**
	 * Same ancestor walk as retrieveContextScopeFromParent, but for offeringscope.
	 */
	public String retrieveOfferingScopeFromParent(Node n)
	{
		String offeringS = "";
		Node temp = n.getParentNode();
		while (temp != null)
		{
			if (temp.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eNode = (Element) temp;
				if ((eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM")) && eNode.hasAttribute("offeringscope"))
				{
					offeringS=retrieveAttribute(eNode, "offeringscope");
					return offeringS;
				}
			}
			temp = temp.getParentNode();
		}
		return offeringS;
	}

	/**
	 * Linear, case-insensitive search by id; the first match wins, so duplicate ids after the
	 * first are never returned.
	 */
	protected Domain searchDomainInBrand(Brand brand, String domainName) 
	{
		for(Domain d:brand.getDomains())
		{
			if(d.getId().equalsIgnoreCase(domainName))
				return d;
		}
		//domain not found
		return null;	
	}
	
	/**
	 * Linear, case-insensitive search over the shared BrandSet; returns null when no id matches.
	 */
	protected Brand searchBrandInBrandSet(String brandName)
	{
		for(Brand b:brands)
		{
			if(b.getId().equalsIgnoreCase(brandName))
				return b;				
		}	
		//brand not found
		return null;	
		
	}
	
	/**
	 * Resets only the three current* references; the scratch attribute fields keep their last
	 * values.
	 */
	protected void flushAll()
	{
		currentBrand = null;
		currentDomain = null;
		currentTechProd = null;
	}
}
