/*
 * Checks FixedMath exactly on the axes, within 4 units at 30 degrees past each axis, and angle as
 * the inverse of sin and cos at every 37th angle within 2 units.
 */
package dalbeto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

	@Test
	public void sinIsTheXPartAndCosTheYPartOnTheAxes() {
		int[] angles = { 0, 1024, 2048, 3072 };
		int[] x = { 4096, 0, -4096, 0 };
		int[] y = { 0, 4096, 0, -4096 };
		for (int i = 0; i < angles.length; i++) {
			assertEquals(x[i], FixedMath.sin(angles[i]));
			assertEquals(y[i], FixedMath.cos(angles[i]));
		}
		// Straight up and down never reach angle: its caller answers x == 0 itself.
		assertEquals(0, FixedMath.angle(0, 4096));
		assertEquals(2048, FixedMath.angle(0, -4096));
	}

	@Test
	public void oneDirectionInEachQuadrant() {
		// 30 degrees past each axis: cos 30 = 0.866, sin 30 = 0.5.
		int[] angles = { 341, 1365, 2389, 3413 };
		int[] x = { 3547, -2048, -3547, 2048 };
		int[] y = { 2048, 3547, -2048, -3547 };
		for (int i = 0; i < angles.length; i++) {
			assertEquals(x[i], FixedMath.sin(angles[i]), 4);
			assertEquals(y[i], FixedMath.cos(angles[i]), 4);
			assertEquals(angles[i], FixedMath.angle(y[i], x[i]), 2);
		}
	}

	@Test
	public void angleInvertsSinAndCos() {
		for (int a = 0; a < 4096; a += 37) {
			int back = FixedMath.angle(FixedMath.cos(a), FixedMath.sin(a));
			// The difference is folded into −2048..2047, so 4095 against 0 counts as 1 apart:
			// (4095 − 0 + 2048) & 4095 = 2047, less 2048 is −1.
			assertEquals(0, ((back - a + 2048) & 4095) - 2048, 2);
		}
	}
}
