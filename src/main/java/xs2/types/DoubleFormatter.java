/*
 * Rounds floats to a fixed number of decimals as text and parses text back, with no unit
 * conversion; subclasses reuse formatHelper and parseHelper and change the conversion and the
 * digit count.
 */
package xs2.types;

public class DoubleFormatter implements TypeFormatter{
		
		protected String formatHelper(float value, int digits, String prefix, String suffix){
			StringBuffer sb = new StringBuffer();
			sb.setLength(0);
			
			// The extra digit counts the decimal point, so the later cut at pos + digits keeps the
			// point plus the requested decimals.
			if(digits>0){
				digits++;
			}
			if(prefix!=null){
				sb.append(prefix);
			}
			
			if(value != 0.0){
				// Adds half a unit of the last kept decimal, 0.005 for two decimals, so 1.236
				// becomes 1.241 and is cut to 1.24.
				float offset = 0.5f;
				int i = 0;
				for(;i<digits-1;i++){
					offset *= 0.1;
				}

				sb.append(value + offset);
				
				int pos = -1;
				for(i=0;i<sb.length();i++){
					if(sb.charAt(i) == '.' || sb.charAt(i) == ','){
						pos = i;
						break;
					}
				}
				
				// Padding covers short strings: 0.995 rounds up to "1.0", which becomes "1.000"
				// and is cut to "1.00".
				if(pos!=-1){
					sb.append('0');
					sb.append('0');
				}
				
				if(pos>=0 && sb.length()>pos + digits){
					sb.setLength(pos + digits);
				}
			}
			
			if(suffix!=null){
				sb.append(suffix);
			}
			
			return sb.toString();
		}
		
		protected float parseHelper(String valueString){
			float f = 0;
			try{
				// Unparseable text yields 0.
				f = Float.parseFloat(valueString);
			}catch(Throwable e){
			}
			return f;
		}
		
		public String format(float value) {
			return formatSimple(value);
		}
		
		public String formatSimple(float value){
			return formatHelper(value, 2, null, null);
		}
		
		public float parse(String valueString){
			return parseHelper(valueString);
		}

		public float convertToUser(float value) {
			return value;
		}
		
		public float convertFromUser(float value) {
			return value;
		}
}
