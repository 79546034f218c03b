/*
 * Converts stored floats to display text and back, with unit conversion each way.
 */
package xs2.types;

public interface TypeFormatter {
	String format(float value);
	String formatSimple(float value);
	float parse(String valueString);
	
	float convertToUser(float value);
	float convertFromUser(float value);
}
