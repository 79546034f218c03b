/*
 * Formats stored values whose display form is ratio divided by the value, showing N/A for a stored
 * zero; a ratio of exactly 1 passes values through unchanged.
 */
package xs2.types;

public class ConsuptionFormatter extends UnitsFormatter{
	
	protected ConsuptionFormatter(float ratio, int digits, String prefix, String suffix){
		super(ratio, digits, prefix, suffix, true);
	}
	
	public String format(float value) {
		return value==0.0f?"N/A":formatHelper(convertToUser(value), digits, prefix, suffix);
	}
	
	public String formatSimple(float value){
		return value==0.0f?"N/A":formatHelper(convertToUser(value), digits, null, null);
	}
	
	public float parse(String valueString){
		return convertFromUser( parseHelper(valueString));
	}

	public float convertToUser(float value) {
		return ratio != 1.0f? (ratio / value):value;
	}
	
	public float convertFromUser(float value) {
		// Dividing ratio by the value is its own inverse: with ratio 100, 4 becomes 25 and 25
		// becomes 4.
		return ratio != 1.0f ? (ratio / value):value;
	}
}
