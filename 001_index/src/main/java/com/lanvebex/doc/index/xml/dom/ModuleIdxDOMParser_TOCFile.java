/*
 * Reads a table-of-contents XML file into a DOM tree and turns each ITEM, DITEM or HITEM element
 * that has a dir attribute into a Module added to the shared ModuleSet. The constructor loads the
 * tree, and parse walks it from the first Root element. recursiveParse handles each node before
 * its children and visits children last-to-first, which sets the order in which modules are added.
 * Missing attributes are inherited from the nearest ITEM or DITEM ancestor through
 * retrieveAttrFromParent, and retrieveAttribute expands @name and @appname placeholders.
 */
package com.lanvebex.doc.index.xml.dom;

import com.lanvebex.doc.index.mapping.techprod.Module;
import com.lanvebex.doc.index.mapping.techprod.ModuleSet;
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

public class ModuleIdxDOMParser_TOCFile 
{
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	protected String filePath;
	protected DocumentBuilderFactory dbFactory;
	protected DocumentBuilder dBuilder;
	protected Document doc;
	
	ModuleSet moduleSet;
	
	/**
	 * Each load failure is traced at error level with a fixed message that does not include the
	 * exception detail.
	 */
	public ModuleIdxDOMParser_TOCFile(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath, ModuleSet moduleSet)
	{
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.filePath = filePath;
		this.moduleSet = moduleSet;
			
		try
		{
			File fXmlFile = new File( filePath );
			
			// The factory is configured before newDocumentBuilder because its features apply only
			// to builders created afterwards.
			dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
			// Load failures are only traced, and parse() does nothing if doc was not set here.
			doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
		}
		catch (IOException e)
		{
			traceHandler.trace(1,"TechprodStaxParser_TOCFile, TechprodDOMParser : FileNotFoundException");
		}
		catch(ParserConfigurationException e)
		{
			traceHandler.trace(1,"TechprodStaxParser_TOCFile, TechprodDOMParser : Parser Configuration Error");
		}
		catch(SAXException e)
		{
			traceHandler.trace(1,"TechprodStaxParser_TOCFile, TechprodDOMParser : SAX Exception");
		}
		
	}

	public void parse()
	{
		if ( doc == null )
		{
			traceHandler.trace(1,"TechprodStaxParser_TOCFile, parse : no document loaded from " + filePath);
			return;
		}
		// getElementsByTagName matches "Root" case-sensitively, and only its first occurrence is
		// walked.
		NodeList n = doc.getElementsByTagName("Root");
		
		recursiveParse( n.item(0) );
	}
	
	protected void recursiveParse( Node node )
	{
		traceHandler.trace(3, " : current Node : type " + node.getNodeType());
		if ( node.getNodeType() == Node.ELEMENT_NODE )
		{
			Element eNode = (Element) node;
			
			// Only the root and item elements pass recursion on to their children, so the subtree
			// of any other element is skipped entirely.
			if ( eNode.getTagName().equalsIgnoreCase("root") && eNode.hasChildNodes() )
			{
				NodeList n = eNode.getChildNodes();
				// Children are visited from last to first, so modules are added in the reverse of
				// their sibling order in the document.
				for ( int i = n.getLength(); i > 0 ; i-- )
				{
					recursiveParse( n.item(i-1) );
				}
			}
			// HITEM elements are processed here, but retrieveAttrFromParent never consults them as
			// ancestors.
			if ( eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM") || eNode.getTagName().equalsIgnoreCase("HITEM") )
			{
				traceHandler.trace(3, "                      name=" + retrieveAttribute( eNode, "name")   );
				
				// An item without a dir attribute creates no Module, but its children are still
				// walked.
				if ( eNode.hasAttribute("dir") )
				{
					Module mod = new Module();
	
					mod.setId( retrieveAttribute( eNode, "dir" ) );
					
					if (eNode.hasAttribute("appname") )
					{
						mod.setAppName( retrieveAttribute( eNode, "appname" ) );
					}
					else
					{
						mod.setAppName( retrieveAttrFromParent(eNode, "appname") );
					}
					
					// The module name falls back in this order: own guidename, own product,
					// nearest ancestor's guidename, nearest ancestor's product.
					String guidenameAttrValue = retrieveAttribute( eNode, "guidename" );
					if ( guidenameAttrValue == null || guidenameAttrValue.equals("") )
					{
						guidenameAttrValue = retrieveAttribute( eNode, "product" );
					}
					if ( guidenameAttrValue == null || guidenameAttrValue.equals("") )
					{
						guidenameAttrValue = retrieveAttrFromParent(eNode, "guidename");
					}
					if ( guidenameAttrValue == null || guidenameAttrValue.equals("") )
					{
						guidenameAttrValue = retrieveAttrFromParent(eNode, "product");
					}
					
					mod.setName( guidenameAttrValue );
					
					// Spaces become commas, so the ids form comma-separated lists. For example,
					// my_appid "a b" with my_clientappids "c" gives appId "a,b,c", and both empty
					// gives "all".
					String my_appid = retrieveAttribute( eNode, "my_appid" ).replaceAll(" ", "," );
					String my_clientappids = retrieveAttribute( eNode, "my_clientappids" ).replaceAll(" ", "," );
					
					if ( my_appid.equals("") && my_clientappids.equals("") ) mod.setAppId ( "all" );
					else if ( my_appid.equals("") && ! my_clientappids.equals("") ) mod.setAppId ( my_clientappids );
					else if ( ! my_appid.equals("") && my_clientappids.equals("") ) mod.setAppId ( my_appid );
					else if ( ! my_appid.equals("") && ! my_clientappids.equals("") ) mod.setAppId ( my_appid + "," + my_clientappids );
					
					// Each remaining field prefers the item's own attribute. Otherwise it takes
					// the value from the nearest ITEM or DITEM ancestor that has it, or an empty
					// string if none does.
					if (eNode.hasAttribute("brand") )
					{
						mod.setBrand( retrieveAttribute( eNode, "brand" ) );
					}
					else
					{
						mod.setBrand( retrieveAttrFromParent(eNode, "brand") );
					}
					if (eNode.hasAttribute("domain") )
					{
						mod.setDomain( retrieveAttribute( eNode, "domain" ) );
					}
					else
					{
						mod.setDomain( retrieveAttrFromParent(eNode, "domain") );
					}
					if (eNode.hasAttribute("quadrant") )
					{
						mod.setQuadrant( retrieveAttribute( eNode, "quadrant" ) );
					}
					else
					{
						mod.setQuadrant( retrieveAttrFromParent(eNode, "quadrant") );
					}
					if (eNode.hasAttribute("contextscope") )
					{
						mod.setContextScope( retrieveAttribute( eNode, "contextscope" ) );
					}
					else
					{
						mod.setContextScope( retrieveAttrFromParent(eNode, "contextscope") );
					}
					if (eNode.hasAttribute("offeringscope") )
					{
						mod.setOfferingScope( retrieveAttribute( eNode, "offeringscope" ) );
					}
					else
					{
						mod.setOfferingScope( retrieveAttrFromParent(eNode, "offeringscope") );
					}
					
					// One of the branches below always overwrites this initial GA. The default is
					// actually applied by the empty check after them.
					String availabilityAtt = "GA";
					if (eNode.hasAttribute("availability") )
					{
						availabilityAtt = retrieveAttribute( eNode, "availability" );
					}
					else
					{
						availabilityAtt = retrieveAttrFromParent(eNode, "availability");
					}
					
					// An availability missing from the item and from every qualifying ancestor
					// comes back empty and becomes "GA".
					if ( availabilityAtt.equals("") ) availabilityAtt = "GA";
					mod.setAvailability(availabilityAtt);
					
					if (eNode.hasAttribute("release") )
					{
						mod.setRelease( retrieveAttribute( eNode, "release" ) );
					}
					else
					{
						mod.setRelease( retrieveAttrFromParent(eNode, "release") );
					}
					if (eNode.hasAttribute("version") )
					{
						mod.setVersion( retrieveAttribute( eNode, "version" ) );
					}
					else
					{
						mod.setVersion( retrieveAttrFromParent(eNode, "version") );
					}
					if (eNode.hasAttribute("site") )
					{
						mod.setSite( retrieveAttribute( eNode, "site" ) );
					}
					else
					{
						mod.setSite( retrieveAttrFromParent(eNode, "site") );
					}
					
					moduleSet.add(mod);
					
				}				

				// Items nest, so a child item can inherit attributes from this one through
				// retrieveAttrFromParent.
				if ( eNode.hasChildNodes() )
				{
					NodeList n = eNode.getChildNodes();
					for ( int i = n.getLength() ; i > 0 ; i-- )
					{
						recursiveParse( n.item(i-1) );
					}
				}
			}
		}
	}
	
	protected String retrieveAttribute( Element eNode, String attributeName ) {
		
		String attrValue = eNode.getAttribute(attributeName);
		
		traceHandler.trace(3, "    retrieveAttribute " + attributeName + "=" + attrValue);
		
		if ( attrValue.equalsIgnoreCase("@name") ) return eNode.getAttribute("name");
		else if (attrValue.equalsIgnoreCase("@nameUG") ) return eNode.getAttribute("name") + " User's Guide";	
		else if (attrValue.equalsIgnoreCase("@nameIG") ) return eNode.getAttribute("name") + " Installation Guide";
		else if (attrValue.equalsIgnoreCase("@nameAG") ) return eNode.getAttribute("name") + " Administration Guide";
		else if (attrValue.equalsIgnoreCase("@nameRG") ) return eNode.getAttribute("name") + " Reference Guide";
		else if ( attrValue.equalsIgnoreCase("@appname") ) return eNode.getAttribute("appname");
		else if (attrValue.equalsIgnoreCase("@appnameUG") ) return eNode.getAttribute("appname") + " User's Guide";	
		else if (attrValue.equalsIgnoreCase("@appnameIG") ) return eNode.getAttribute("appname") + " Installation Guide";
		else if (attrValue.equalsIgnoreCase("@appnameAG") ) return eNode.getAttribute("appname") + " Administration Guide";
		else if (attrValue.equalsIgnoreCase("@appnameRG") ) return eNode.getAttribute("appname") + " Reference Guide";
		else return attrValue;
	}
	
	/**
	 * Walks upward until getParentNode returns null and returns the value from the first ITEM or
	 * DITEM ancestor that has the attribute. The value goes through retrieveAttribute, so
	 * placeholders use that ancestor's own name or appname. HITEM ancestors are skipped, and no
	 * match yields an empty string.
	 */
	public String retrieveAttrFromParent( Node n, String attr ) {
		String attrValue = "";
		// start from the parent, not the node itself
		n = n.getParentNode();
		while( n != null )
		{
			if ( n.getNodeType() == Element.ELEMENT_NODE )
			{
				Element eNode = (Element) n;
				if ( (eNode.getTagName().equalsIgnoreCase("ITEM") || eNode.getTagName().equalsIgnoreCase("DITEM") ) && eNode.hasAttribute( attr ) )
				{
					attrValue = retrieveAttribute( eNode, attr );
					traceHandler.trace(3, "    retrieveAttrFromParent " + attr + "=" + attrValue);
					return attrValue;					
				}
			}
			n = n.getParentNode();
		}
		return attrValue;
	}
	
}
