/*
 * Formats with no decimals, rounding half up: 2.5 prints as 3.
 */
package xs2.types;

public class LongFormatter extends DoubleFormatter {

	public String formatSimple(float value){
		return formatHelper(value, 0, null, null);
	}
}
