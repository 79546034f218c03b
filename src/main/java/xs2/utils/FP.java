/*
 * Fixed point with 10 fraction bits: ONE is 1024; toInt shifts them off.
 */
package xs2.utils;

public class FP {
	public static final int ONE = 1 << 10;

	public static final int toInt(int fp){
		return fp >> 10;
	}
}
