/*
 * Holds the sorted sets of quadrants, brands, domains, products and guides for one module and
 * renders them as a single display line, either as an HTML div of clickable links or as plain
 * text. Callers fill the sets through the getters, which hand out the live TreeSets, and then call
 * toXHTML. The four-argument form prints brands, domains and products itself and, when compact
 * display is requested, delegates to the three-argument form, which also adds quadrants and guides
 * in HTML mode. Each section is built in its own buffer, with every item followed by ", ", and
 * that trailing pair is cut off before the sections are joined.
 */
package com.lanvebex.doc.search.mapping.techproduct;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.TreeSet;

/**
 * Manage the list of Techprod for each Doc
 * 
 * 
 */
public class TechProductSet
{
   /**
   * ----------------------------------------------------
   * 
   * Static/Class variables & constants
   * 
   */
   private static final long serialVersionUID = 1084571443325553805L;

   /**
   * ----------------------------------------------------
   * 
   * Dynamic/Instance variables & constants
   * 
   */
   protected String         module;
   /**
    * Each set keeps its items sorted and free of duplicates, and toXHTML prints them in that
    * order.
    */
   protected TreeSet<String> quadrants;
   protected TreeSet<String> brands;
   protected TreeSet<String> domains;
   protected TreeSet<String> products;
   protected TreeSet<String> guides;
   /**
    * Index path read from ProgramHelper when the object is created; isValidFilePath only tests it
    * against the empty string.
    */
   protected String         idxFilePath;

   protected TraceHandler   traceHandler;

   /**
   * ----------------------------------------------------
   * 
   * Constructor
   * 
   */

   public TechProductSet(TraceHandler traceHandler, String module)
   {
      this.traceHandler = traceHandler;
      this.module = module;
      idxFilePath = ProgramHelper.techProdIdxPath;
      quadrants = new TreeSet<String>();
      brands = new TreeSet<String>();
      domains = new TreeSet<String>();
      products = new TreeSet<String>();
      guides = new TreeSet<String>();
   }

   /**
   * ----------------------------------------------------
   * 
   * Getters & Setters
   * 
   */

   public TreeSet<String> getQuadrants()
   {
      // Returns the live set, not a copy, so items a caller adds here appear in the next toXHTML
      // output.
      return quadrants;
   }

   public TreeSet<String> getBrands()
   {
      return brands;
   }

   public TreeSet<String> getDomains()
   {
      return domains;
   }

   public TreeSet<String> getProducts()
   {
      return products;
   }

   public TreeSet<String> getGuides()
   {
      return guides;
   }

   public boolean isValidFilePath()
   {
      if (idxFilePath.equals(""))
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * Renders brands, domains and products. When isCompactDisplayRequired is true, it renders
    * through the three-argument form instead.
    */
   public String toXHTML(NlsHandler nlsHandler, String htmlNewLine, boolean isHtmlOutput, boolean isCompactDisplayRequired)
   {
      if (isCompactDisplayRequired == false)
      {
         StringBuffer s = new StringBuffer();
         StringBuffer b = new StringBuffer();
         StringBuffer d = new StringBuffer();
         StringBuffer p = new StringBuffer();
         
         traceHandler.trace(2, "TechProductSet, toXHTML : begin");
         
         if(isHtmlOutput)
         {
	         // In HTML mode the domain label is written only when there are domains, while the
	         // brand and product labels are always written.
	         s.append("<div class=\"dsdocsearch_txt_item_techprod\">");
	         b.append(nlsHandler.getText("module.brand")+": ");
	         p.append(" | "+nlsHandler.getText("Product")+": ");
	         // tree sets contains items sorted alphabetically.
	         for (String item : brands)
	         {
	            // Each item becomes a link whose JavaScript handler receives the item text inside
	            // the href, followed by ", " for the trim below.
	            b.append("<a href=\"Javascript:brandClick('"+item+"')\" >"+item+"</a>, ");
	         }
	         if( domains.isEmpty() == false )
	         {
		         d.append(" | "+nlsHandler.getText("module.domain")+": ");
		         for (String item : domains)
		         {
		            d.append("<a href=\"Javascript:domainClick('"+item+"')\" >"+item+"</a>, ");
		         }
	         }
	         for (String item : products)
	         {
	            p.append("<a href=\"Javascript:productClick('"+item+"')\" >"+item+"</a>, ");
	         }         
	         try
	         {
	            // Cutting the last two characters removes the ", " after the final item. For
	            // example, "Brand: A, B, " becomes "Brand: A, B". The label is always
	            // present, so with no items the cut takes the ": " off the label instead.
	            s.append(b.substring(0,b.length()-2));
	         }
	         catch (StringIndexOutOfBoundsException e)
	         {
	        	 s.append(b);
	         }
	         try
	         {
	            // With no domains, d is empty, so substring(0, -2) throws and the catch appends
	            // the empty buffer, which leaves the domain section out entirely.
	            s.append(d.substring(0,d.length()-2));
	         }
	         catch (StringIndexOutOfBoundsException e)
	         {
	        	 s.append(d);
	         }
	         try
	         {
	            s.append(p.substring(0,p.length()-2));
	         }
	         catch (StringIndexOutOfBoundsException e)
	         {
	        	 s.append(p);
	         }
	         s.append("</div>");
         }
         else
         {
	         // Plain text always writes all three labels, even for empty sets, and never writes
	         // quadrants or guides.
	         b.append(nlsHandler.getText("module.brand")+": ");
		     d.append(" | "+nlsHandler.getText("module.domain")+": ");
		     p.append(" | "+nlsHandler.getText("Product")+": ");
		     // tree sets contains items sorted alphabetically.
		     for (String item : brands)
		     {
		        b.append(item+", ");
		     }     
		     for (String item : domains)
		     {
		        d.append(item+", ");
		     }
		     for (String item : products)
		     {
		        p.append(item+", ");
		     }  
		     // Each buffer holds at least its label, so this cut cannot fail. Example with labels
		     // Brand, Domain and Product: brands {A, B}, no domains and products {P} give "Brand:
		     // A, B | Domain | Product: P", where the empty domain section loses only the ": " of
		     // its label.
		     s.append(b.substring(0,b.length()-2));
		     s.append(d.substring(0,d.length()-2));
		     s.append(p.substring(0,p.length()-2));
         }
         traceHandler.trace(2,"TechProductSet, toXHTML : done "+s.toString());
         
         return s.toString();
      }
      else
      {
         // Compact display drops the layout above and uses the full form, which in HTML mode also
         // lists quadrants and guides.
         return toXHTML(nlsHandler, htmlNewLine, isHtmlOutput);
      }
   }

   /**
    * Full rendering. In HTML mode it writes quadrants, brands, an optional domain section,
    * products and guides, in that order. In plain text it writes the same three sections as the
    * four-argument form, so quadrants and guides are left out.
    */
   public String toXHTML(NlsHandler nlsHandler, String htmlNewLine, boolean isHtmlOutput)
   {   
      StringBuffer s = new StringBuffer();
      StringBuffer q = new StringBuffer();
      StringBuffer b = new StringBuffer();
      StringBuffer d = new StringBuffer();
      StringBuffer p = new StringBuffer();
      StringBuffer g = new StringBuffer();
      
      traceHandler.trace(2, "TechProductSet, toXHTML : begin");
      
      if(isHtmlOutput)
      {
         s.append("<div class=\"dsdocsearch_txt_item_techprod\">");
         // The quadrant label opens the line, so unlike every later label it carries no " | "
         // separator.
         q.append(nlsHandler.getText("module.quadrant")+": ");
         b.append(" | "+nlsHandler.getText("module.brand")+": ");
         p.append(" | "+nlsHandler.getText("Product")+": ");
         g.append(" | "+nlsHandler.getText("Guide")+": ");
         for (String item : quadrants)
         {
            q.append("<a href=\"Javascript:quadrantClick('"+item+"')\" >"+item+"</a>, ");
         }
         for (String item : brands)
         {
            b.append("<a href=\"Javascript:brandClick('"+item+"')\" >"+item+"</a>, ");
         }
         if( domains.isEmpty() == false )
         {
            d.append(" | "+nlsHandler.getText("module.domain")+": ");
            for (String item : domains)
            {
               d.append("<a href=\"Javascript:domainClick('"+item+"')\" >"+item+"</a>, ");
            }
         }
         for (String item : products)
         {
            p.append("<a href=\"Javascript:productClick('"+item+"')\" >"+item+"</a>, ");
         }      
         for (String item : guides)
         {
            g.append("<a href=\"Javascript:guideClick('"+item+"')\" >"+item+"</a>, ");
         } 
         // Every labelled buffer holds at least its label, so only an empty d can reach a catch;
         // the other buffers just lose their trailing two characters.
         try
         {
            s.append(q.substring(0,q.length()-2));
         }
         catch (StringIndexOutOfBoundsException e)
         {
            s.append(q);
         }
         try
         {
            s.append(b.substring(0,b.length()-2));
         }
         catch (StringIndexOutOfBoundsException e)
         {
            s.append(b);
         }
         try
         {
            s.append(d.substring(0,d.length()-2));
         }
         catch (StringIndexOutOfBoundsException e)
         {
            s.append(d);
         }
         try
         {
            s.append(p.substring(0,p.length()-2));
         }
         catch (StringIndexOutOfBoundsException e)
         {
            s.append(p);
         }
         try
         {
            s.append(g.substring(0,g.length()-2));
         }
         catch (StringIndexOutOfBoundsException e)
         {
            s.append(g);
         }
         s.append("</div>");
      }
      else
      {
         b.append(nlsHandler.getText("module.brand")+": ");
         d.append(" | "+nlsHandler.getText("module.domain")+": ");
         p.append(" | "+nlsHandler.getText("Product")+": ");
         
         // tree sets contains items sorted alphabetically.
         for (String item : brands)
         {
            b.append(item+", ");
         }
         for (String item : domains)
         {
            d.append(item+", ");
         }
         for (String item : products)
         {
            p.append(item+", ");
         }  
         // Same trimming as the four-argument plain-text branch: an empty set leaves its label
         // without the colon.
         s.append(b.substring(0,b.length()-2));
         s.append(d.substring(0,d.length()-2));
         s.append(p.substring(0,p.length()-2));
      }
      
      return s.toString();
   }

}
