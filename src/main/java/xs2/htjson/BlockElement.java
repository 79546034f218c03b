/*
 * Lays out a block tag's children in its own DisplayableManager, then offers the finished block to
 * the enclosing manager as one item, drawn with its bottom on the baseline.
 */
package xs2.htjson;

import java.util.Vector;

import xs2.fonts.FontManager;

public class BlockElement extends BaseElement implements Displayable
{
  int x;

  DisplayableManager childrenManager;

  public BlockElement(DisplayableManager parentManager, Vector element)
  {
    // The new child manager goes to the base constructor, so nested elements are built against it,
    // not the outer manager.
    this(new DisplayableManager(parentManager), element, null);
  }

  private BlockElement(DisplayableManager parentManager, Vector element, Object x) 
  {
    super(parentManager, element);
	childrenManager = parentManager;
  }

  public void update()
  {
  }

  /**
   * Does not call the base version, so only heading tags change the font here.
   */
  protected RenderState processRenderState(RenderState rs) 
  {
	if (type.startsWith("h")) // heading tags
	{
      rs = new RenderState(rs);

	  if ("h1".equals(type)) 
	  {
        rs = new RenderState(rs);

	    rs.setFont(FontManager.getFont("LB"));
	  } 
	  else if ("h2".equals(type)) 
	  {
	    rs.setFont(FontManager.getFont("L"));
	  } 
	  else if ("h3".equals(type)) 
	  {
	    rs.setFont(FontManager.getFont("MB"));
	  }
	}
	
    return rs;
  }

  protected void process(RenderState rs, DisplayableManager parentManager)
  {
	DisplayableManager childManager = childrenManager;

	// Children must be processed and arranged before the block reaches the parent, since its size
	// comes from the child manager.
	processChildren(processAttributes(processRenderState(rs), childrenManager), childrenManager);
      
    childrenManager.arrangeDisplayables();

    childrenManager.parentManager.processChildBlock(this);		
  }

  protected RenderState processAttributes(RenderState rs, DisplayableManager parentManager) 
  {
	// With no content, children is null and the exception is swallowed, so only the class style
	// applies.
	try
	{
	  // a single image gets its own horizontal alignment
	  if ((children.length == 1) && (children[0] instanceof ImageElement))
	  {
		childrenManager.setHorizontalAlign(DisplayableManager.HCENTER);
	  }
	}
	catch (Throwable e)
	{
	}

    return childrenManager.setClassStyle(attributes, rs);
  }

  public int getAscent()
  {
	// The whole height counts as ascent, matching draw, which puts the top at py minus the height.
	return childrenManager.getHeight();
  }

  public int getDescent()
  {
	return 0;
  }

  public int getWidth()
  {
	return childrenManager.getWidth();
  }

  public int getX()
  {
    return x;
  }

  public void setRect(int x, int width)
  {
	this.x = x;
  }

  public void draw(DisplayableManager parentManager, int px, int py)
  {
    childrenManager.draw(parentManager.graphics, x + px, py - this.childrenManager.getHeight());
  }

}
