package unnamed;

public final class FixedMath {

	private FixedMath() {
		super();
	}

	/**
	 * 16:16 bit fixed-point representation of 1
	 */
	public static final int one = 1 << 16;

	/**
	 * 16:16 bit fixed-point representation of 0.5
	 */
	private static final int half = 1 << 15;

	/**
	 * 16:16 bit fixed-point representation of 2 * pi
	 */
	public static final int tau = (int) (6.2831853 * one);

	/**
	 * 16:16 bit fixed-point representation of pi
	 */
	public static final int pi = (int) (3.1415926 * one);

	/**
	 * 16:16 bit fixed-point representation of pi / 2
	 */
	private static final int halfPi = (int) (1.5707963 * one);

	/**
	 * multiply two fixed-point integers
	 */
	public static int mul(int multiplicant, int multiplier) {
		// The product is widened to long so the 32.32 intermediate cannot overflow before shifting
		// back to 16:16; e.g. 2.0 * 3.0 is 131072 * 196608 >> 16 = 393216 (6.0).
		return (int) ((long) multiplicant * (long) multiplier >> 16L);
	}

	/**
	 * divide two fixed-point integers
	 */
	public static int div(int dividend, int divisor) {
		// The dividend is shifted up in a long so the quotient keeps 16 fraction bits; a zero
		// divisor throws ArithmeticException.
		return (int) ((((long) dividend) << 16L) / (long) divisor);
	}

	/**
	 * evaluates a polynomial in val with Horner's scheme, x being the leading coefficient
	 */
	private static int evalPoly(int val, int x) {
		// Coefficients are 16:16 values applied innermost first, so x is multiplied by val before
		// 5957 is subtracted, and one (1.0) is the constant term.
		return mul(
				mul(
						mul(
								mul(
										mul(
												mul(x, val) - 5957, val) + 7281, val) - 9362, val) + 13107,
						val) - 21845,
				val) + one;
	}

	/**
	 * convert integer to (16:16 bit) fixed-point integer
	 */
	public static int fromInt(int val) {
		// Values outside about -32768..32767 overflow and wrap silently.
		return val << 16;
	}

	/**
	 * return the absolute value of x
	 */
	public static int abs(int x) {
		// y is 0 for non-negative x and -1 for negative x, so (x + y) ^ y negates negative values;
		// Integer.MIN_VALUE stays negative.
		int y = x >> 31;
		return (x + y) ^ y;
	}

	/**
	 * return the square root of x
	 */
	public static int sqrt(int x) {
		// Eight Newton steps from (1 + x) / 2; a zero guess would make div throw, which happens
		// only when x is -1.0.
		int guess = (one + x) >> 1;
		for (int i = 0; i < 8; ++i)
			guess = (guess + div(x, guess)) >> 1;
		return guess;
	}

	/**
	 * approximates arcsin(x) around 0.25, used for 0 <= x <= 48168
	 */
	private static int asinLow(int x) {
		int xm = x - half / 2;
		return 16559 + mul(
				67685 + mul(
						9024 + mul(
								14439, xm), xm), xm);
	}

	/**
	 * approximates arcsin(x) around 0.85, used for 48168 < x <= 62095
	 */
	private static int asinMid(int x) {
		int xm = x - 55705;
		return 66583 + mul(
				124408 + mul(
						190534 + mul(
								658341, xm), xm), xm);
	}

	/**
	 * approximates arcsin(x) around 0.975, used for 62095 < x < 1
	 */
	private static int asinHigh(int x) {
		int xm = x - 63897;
		return 88258 + mul(
				294934 + mul(
						2912020 + mul(
								58498680, xm), xm), xm);
	}

	/**
	 * return the floor of x as an integer
	 */
	public static int floor(int x) {
		// The arithmetic shift already rounds toward minus infinity, e.g. -1.5 (-98304) gives -2.
		return x >> 16;
	}

	/**
	 * return (float) x.x
	 */
	public static float toFloat(int x) {
		return (float) x / (float) one;
	}

	/**
	 * approximates arctan(x)
	 */
	public static int atan(int x) {
		int xx = mul(x, x);
		int a = 5041;
		if (xx == 0 && x != 0)
			return 0;
		// index is |x| - 1.0, so the correction delta applies only when |x| lies within 12466 of
		// 1.0.
		int index = Math.abs(x) - one;
		int delta = 0;
		if (index > -12466 && index < 12466)
			delta = (index >= 1000 && index <= 1024 + 24 ? 2000
					: (-2291 * (index)) / (index + (1 << 10)) + 2525) *
					(((x < 0) ? -1 : 1));
		// For |x| >= 1 the result uses the reciprocal series, 1/(x*x), and offsets by pi/2 toward
		// the sign of x.
		return (x >= one ? div(evalPoly(div(one, xx), a), -x) + halfPi
				: x <= -one ? div(evalPoly(div(one, xx), a), -x) - halfPi
				: mul(x, evalPoly(xx, a))) + delta;
	}

	/**
	 * approximates arcsin(x)
	 */
	public static int asin(int x) {
		// Arguments outside [-1, 1] throw instead of returning an approximation.
		if (x < -one || x > one)
			throw new IllegalArgumentException("asin() invalid argument: " + toFloat(x));
		boolean neg = false;
		int ret;
		if (x < 0) {
			x = -x;
			neg = true;
		}

		// The exact endpoint 1.0 is special-cased because asinHigh is only used below 1.
		if (x == one)
			ret = 102870;
		else if (x <= 48168)
			ret = asinLow(x);
		else if (x <= 62095)
			ret = asinMid(x);
		else
			ret = asinHigh(x);

		return neg ? -ret : ret;
	}

	/**
	 * approximates cos(x), x in radians
	 */
	static public int cos(int x) {
		int sign = 1;

		/* wrap value into [0, tau] */
		while (x < 0)
			x += tau;
		// Loops take one pass per turn, so very large magnitudes cost many iterations.
		while (x >= tau)
			x -= tau;

		/* put value into [0, PI/2] */
		if (x > halfPi && x <= pi) {
			x = pi - x;
			sign = -1;
		} else if (x > halfPi && x <= pi + halfPi) {
			x -= pi;
			sign = -1;
		} else if (x > pi + halfPi) {
			x = tau - x;
		}

		int x2 = mul(x, x);
		// Taylor-style series in x squared: 1 - x²/2 + 2730/65536·x⁴ - 91/65536·x⁶.
		int v = one + mul(
				-half + mul(
						2730 + mul(
								-91, x2), x2), x2);
		return sign * v;
	}

	/**
	 * approximates sin(x), x in radians
	 */
	static public int sin(int x) {
		int sign = 1;

		/* wrap value into [0, tau] */
		while (x < 0)
			x += tau;
		while (x >= tau)
			x -= tau;

		/* put value into [0, PI/2] */
		if (x > halfPi && x <= pi) {
			x = pi - x;
		} else if (x > pi && x <= pi + halfPi) {
			x -= pi;
			sign = -1;
		} else if (x > pi + halfPi) {
			x = tau - x;
			sign = -1;
		}

		int x2 = mul(x, x);
		// Odd series x·(1 - x²/6 + ...), with -10922 being about -1/6 in 16:16.
		int v = mul(
				one + mul(
						-10922 + mul(
								546 + mul(
										-13, x2), x2), x2), x);
		return sign * v;
	}

}
