/*
 * A label confined to the left half, with a value right-aligned at the right edge and vertically
 * centred. The value is either text given directly or a float passed through the formatter.
 */
package xs2.widgets;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.types.TypeFormatter;

public class LabelValueWidget extends LabelWidget
{
	TypeFormatter formatter;
	float value;
	String valueText;
	FontBase valueFont;
	
	public LabelValueWidget(String label)
	{
		super(label);
		valueFont = FontManager.getDefaultFont();
		halfWidth = true;
	}

	public LabelValueWidget(String label, TypeFormatter formatter, float value)
	{
		super(label);
		halfWidth = true;
		valueFont = FontManager.getDefaultFont();
		this.formatter = formatter;
		setValue(value);
	}

	public void setValueFont(FontBase font)
	{
		valueFont = font;
	}

	public void setValue(String str)
	{
		valueText = str;
	}

	public void setValue(float value)
	{
		this.value = value;
		valueText = formatter.format(value);
	}

	public void setFormatter(TypeFormatter formatter)
	{
		this.formatter = formatter;
		valueText = formatter.format(value);
	}
	
	public void paint(XSGraphics g) 
	{
		super.paint(g);
		if (valueText!=null)
		{
	        int d = FontManager.getDefaultFont().getHeight()/2;
			int strw = valueFont.stringWidth(valueText);
			// The right edge is inset by half the default font height.
			valueFont.drawString(g, valueText, x+width-d-strw, y+ (height-valueFont.getHeight()) /2);
		}
	}
}
