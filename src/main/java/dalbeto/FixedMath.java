package dalbeto;

/**
 * Integer trigonometry. Angles have 4096 units to a full turn, counter-clockwise
 * from +x (1024 is straight up), and results are scaled so that 4096 is 1. sin
 * gives the x part and cos the y part of a direction.
 */
public final class FixedMath {

	// 4096 * sine at every 32 units of the first quarter turn, 0 to 1024
	private static final int[] QUARTER = { 0, 201, 401, 601, 799, 995, 1189,
			1380, 1567, 1751, 1931, 2106, 2276, 2440, 2598, 2751, 2896, 3035,
			3166, 3290, 3406, 3513, 3612, 3703, 3784, 3857, 3920, 3973, 4017,
			4052, 4076, 4091, 4096 };

	// Sine of a in 0..1024, interpolated between the table's entries.
	private static int quarterSine(int a) {
		int i = a >> 5;
		if (i == 32) {
			return QUARTER[32];
		}
		return QUARTER[i] + (((QUARTER[i + 1] - QUARTER[i]) * (a & 31)) >> 5);
	}

	// Sine of any angle, folded into the first quarter.
	private static int sine(int a) {
		a &= 4095;
		if (a < 1024) {
			return quarterSine(a);
		} else if (a < 2048) {
			return quarterSine(2048 - a);
		} else if (a < 3072) {
			return -quarterSine(a - 2048);
		}
		return -quarterSine(4096 - a);
	}

	/**
	 * The x part of direction angle: sin(0) is 4096, sin(1024) is 0.
	 */
	public static int sin(int angle) {
		return sine(angle + 1024);
	}

	/**
	 * The y part of direction angle: cos(0) is 0, cos(1024) is 4096.
	 */
	public static int cos(int angle) {
		return sine(angle);
	}

	/**
	 * Angle of the vector (x, y) in 0..4095; x must not be 0.
	 */
	public static int angle(int y, int x) {
		long ax = Math.abs((long) x);
		long ay = Math.abs((long) y);
		// The smallest angle of the first quarter whose tangent reaches ay / ax.
		int lo = 0;
		int hi = 1024;
		while (lo < hi) {
			int mid = (lo + hi) >> 1;
			if (ax * quarterSine(mid) >= ay * quarterSine(1024 - mid)) {
				hi = mid;
			} else {
				lo = mid + 1;
			}
		}
		if (x < 0) {
			return y < 0 ? 2048 + lo : 2048 - lo;
		}
		return y < 0 ? (4096 - lo) & 4095 : lo;
	}
}
