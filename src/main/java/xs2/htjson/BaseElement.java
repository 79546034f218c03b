/*
 * Builds a tree of markup elements from nested Vectors and walks it to push text and blocks into a
 * DisplayableManager. createElement picks a subclass by the tag in slot 0. The constructor reads
 * key/value attribute pairs and, when present, a trailing content Vector whose entries become
 * strings or child elements. During process, each element derives a RenderState for its tag and
 * attributes, then hands strings to the manager and recurses into child elements in order.
 */
package xs2.htjson;

import java.util.Hashtable;
import java.util.Vector;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;

public class BaseElement 
{
	String type;
	Hashtable attributes;
	Vector content;
	Object[] children;
	
	public static BaseElement createElement(DisplayableManager parentManager, Vector element) 
	{
	  String type = (String)element.firstElement();
	  
	  if (type.equals("a"))
	  	return new LinkElement(parentManager, element);
	  else if (type.equals("img"))
	    return new ImageElement(parentManager, element);
	  else if (type.equals("p") || type.equals("div") || type.equals("h1") || type.equals("h2") || type.equals("h3"))
	    return new BlockElement(parentManager, element);
	  
	  return new BaseElement(parentManager, element);
	}
	
	public BaseElement(DisplayableManager parentManager, Vector element) 
	{
		type = (String)element.elementAt(0);
		// Slots after the tag hold key/value pairs; integer division ignores a trailing content
		// slot, so a size of 4 gives one pair.
		int nattributes = (element.size() - 1) / 2;
		
		attributes = new Hashtable();
		
		if (nattributes > 0) 
		{
		  for (int i=0; i<nattributes; ++i) 
		  {
		    String key = (String)element.elementAt(i*2+1);
		    Object value = element.elementAt(i*2+1+1);
		    
		    attributes.put(key,  value);
		  }
		}
		
		// An even size means one slot is left after the tag and pairs, and that slot is the
		// content Vector; with an odd size there is no content and children stays null.
		if ((element.size() & 1) == 0)
		{
		  content = (Vector)element.lastElement();
		  children = createChildrenArray(parentManager, content);
		}
	}
	
	private Object[] createChildrenArray(DisplayableManager parentManager, Vector array) 
	{
	  Object[] children = new Object[array.size()];
	  
	  for (int i=0; i<array.size(); ++i) 
	  {
	    Object o = array.elementAt(i);
	    
	    // Entries that are neither Vector nor String leave a null slot, which processChildren
	    // skips.
	    if (o instanceof Vector) 
	    {
	      children[i] = createElement(parentManager, (Vector)o);
	    } 
	    else if (o instanceof String) 
	    {
	      children[i] = o;
	    }
	  }
	  
	  return children;
	}
	
	protected RenderState processRenderState(RenderState rs) 
	{
	  FontBase font = rs.getFont();
	  
	  // Style tags copy the state before changing it, so the caller's state is untouched; the font
	  // key is the current size plus a style letter.
	  if ("b".equals(type) || "strong".equals(type)) 
	  {
	    rs = new RenderState(rs);
	    
	    rs.setFont(FontManager.getFont(font.getSize() + "B"));
	  } 
	  else if ("u".equals(type)) 
	  {
	    rs = new RenderState(rs);
	    
	    rs.setFont(FontManager.getFont(font.getSize() + "U"));
	  }
	  else if ("i".equals(type)) 
	  {
	    rs = new RenderState(rs);
	    
	    rs.setFont(FontManager.getFont(font.getSize() + "I"));
	  }
	  else if ("aa".equals(type)) 
	  {
	    rs = new RenderState(rs);
	    
	    rs.setFont(FontManager.getFont("A"));
	  }
	  else if ("span".equals(type) && "asian".equals(attributes.get("class"))) 
	  {
	    rs = new RenderState(rs);
	    
	    rs.setFont(FontManager.getFont("A"));
	  }
	  
	  String color = (String)attributes.get("color");
	  
	  if ((color != null) && color.startsWith("#")) 
	  {
	    try 
	    {
	      // For example "#ff0000" parses to 0xff0000. A parse failure is swallowed after the copy
	      // is made, leaving the inherited color.
	      rs = new RenderState(rs);
	      rs.setFGColor(Integer.parseInt(color.substring(1), 16) & 0xffffff);
	    }
	    
	    catch (Exception ex) {}
	  }
	  
	  return rs;
	}
	
	protected void process(RenderState rs, DisplayableManager parentManager) 
	{
	  rs = processRenderState(rs);

	  processChildren(processAttributes(rs, parentManager), parentManager);
	}
	
	protected RenderState processAttributes(RenderState rs, DisplayableManager parentManager) 
	{
	  return rs;
	}
	
	protected void processChildren(RenderState rs, DisplayableManager parentManager) 
	{
	  if (children != null) 
	  {
	    for (int i = 0; i < children.length;) 
	    {
	      Object child = children[i++];

	      if (child instanceof String) 
	      {
	        parentManager.processText((String)child, rs);
	      }
	      else if (child instanceof BaseElement) 
	      {
	        BaseElement elementBlock = (BaseElement)child;
	        elementBlock.process(rs, parentManager);
	      }
	    }
	    
	    // clean-up: limit to 2 lines or 1 line by style class
	    if ("f2lines".equals(parentManager.styleClass) && (parentManager.linesData.size() > 2)) 
	    {
	    	// Passes the number of lines beyond the limit; for example, five lines under f2lines
	    	// gives 3.
	    	parentManager.removeLines(parentManager.linesData.size() - 2);
	    }
	    else if ("f1lines".equals(parentManager.styleClass) && (parentManager.linesData.size() > 1)) 
	    {
	    	parentManager.removeLines(parentManager.linesData.size() - 1);
	    }
	  }
	}

}
