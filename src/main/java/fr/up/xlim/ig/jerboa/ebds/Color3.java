/*
 * Immutable RGBA color with a shared random generator for making opaque random colors; equality
 * and hashing compare all four channels.
 */
package fr.up.xlim.ig.jerboa.ebds;

import java.util.Random;

/**
 * Color embedding: red, green, blue and alpha between 0 and 1.
 */
public class Color3 {

	private static final Random RANDOM = new Random();

	private final float r;
	private final float g;
	private final float b;
	private final float a;

	public Color3(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public static Color3 randomColor() {
		// Each of r, g and b comes from nextFloat, so lies in [0, 1); alpha is fixed at 1, fully
		// opaque.
		return new Color3(RANDOM.nextFloat(), RANDOM.nextFloat(), RANDOM.nextFloat(), 1.0f);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Color3))
			return false;
		Color3 c = (Color3) obj;
		return r == c.r && g == c.g && b == c.b && a == c.a;
	}

	@Override
	public int hashCode() {
		// The weights are powers of 31 (31^3, 31^2, 31, 1), so the four channels combine like a
		// base-31 polynomial.
		return Float.hashCode(r) * 29791 + Float.hashCode(g) * 961 + Float.hashCode(b) * 31 + Float.hashCode(a);
	}

	@Override
	public String toString() {
		return "Color3(" + r + ", " + g + ", " + b + ", " + a + ")";
	}
}
