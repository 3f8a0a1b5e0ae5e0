/*
 * Mutable 3D point or vector; fields are public and scale changes the object itself, so every
 * reference to a shared instance sees the change.
 */
package fr.up.xlim.ig.jerboa.ebds;

/**
 * Position embedding: a point or vector in 3D. scale changes the point in place.
 */
public class Point3 {

	public double x;
	public double y;
	public double z;

	public Point3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3(Point3 p) {
		this(p.x, p.y, p.z);
	}

	/** Vector going from a to b. */
	public Point3(Point3 a, Point3 b) {
		// Component-wise b minus a: a = (1, 2, 3), b = (4, 6, 3) gives (3, 4, 0).
		this(b.x - a.x, b.y - a.y, b.z - a.z);
	}

	public Point3 cross(Point3 v) {
		// Cross product this × v: (1, 0, 0) × (0, 1, 0) gives (0, 0, 1).
		return new Point3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Point3 scale(double s) {
		x *= s;
		y *= s;
		z *= s;
		return this;
	}

	public double norm() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public static Point3 middle(Point3 a, Point3 b) {
		return barycenter(a, 1, b, 1);
	}

	public static Point3 barycenter(Point3 a, double wa, Point3 b, double wb) {
		// Weights need not sum to 1 because each coordinate is divided by wa + wb; wa = 1, wb = 3
		// lands three quarters of the way from a to b.
		double w = wa + wb;
		return new Point3((wa * a.x + wb * b.x) / w, (wa * a.y + wb * b.y) / w, (wa * a.z + wb * b.z) / w);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point3))
			return false;
		Point3 p = (Point3) obj;
		return x == p.x && y == p.y && z == p.z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
