/*
 * Contract for laid-out items placed on a shared baseline and drawn at offsets.
 */
package xs2.htjson;

public interface Displayable 
{
	public void setRect(int x, int width);
	
	public int getWidth();
	
	public int getAscent();
	
	public int getDescent();
	
	public int getX();

	public void draw(DisplayableManager dm, int px, int py);
}
