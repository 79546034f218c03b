/*
 * Multiplies stored values by ratio for display and divides by it on parse; format adds prefix and
 * suffix, formatSimple omits them, and with noZero a stored zero formats as an empty string.
 */
package xs2.types;

public class UnitsFormatter extends DoubleFormatter{
	float ratio = 1.0f;
	int digits = 2;
	String prefix = null;
	String suffix = null;
	boolean noZero = false;
	
	protected UnitsFormatter(float ratio, int digits, String prefix, String suffix, boolean noZero){
		this.ratio = ratio;
		this.digits = digits;
		this.prefix = prefix;
		this.suffix = suffix;
		this.noZero = noZero;
	}
	
	public float convertToUser(float value) {
		return ratio * value;
	}
	
	public float convertFromUser(float value) {
		// Inverse of convertToUser: with ratio 1000, 2.5 displays as 2500 and parses back to 2.5.
		return value / ratio;
	}
	
	public String format(float value) {
		return noZero && value==0.0f? "":formatHelper(convertToUser(value), digits, prefix, suffix);
	}
	
	public String formatSimple(float value){
		return noZero && value==0.0f? "":formatHelper(convertToUser(value), digits, null, null);
	}
	
	public float parse(String valueString){
		return convertFromUser( parseHelper(valueString));
	}
}
