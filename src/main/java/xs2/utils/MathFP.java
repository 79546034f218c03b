package xs2.utils;

/**
 * Fixed-point arithmetic with ten fraction bits, like FP: 1.5 is stored as 1536.
 */
public class MathFP {
	public static final int ONE = FP.ONE;

	public static int toFP(int i) {
		return i * ONE;
	}

	/**
	 * Floors, as FP.toInt does: -1.5 gives -2.
	 */
	public static int toInt(int fp) {
		return FP.toInt(fp);
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) / ONE);
	}

	public static int abs(int fp) {
		return fp < 0 ? -fp : fp;
	}
}
