package geom;

/**
 * Static helpers. The triangle test writes into shared static points and segments, so calls to it
 * must not overlap across threads.
 */
public final class GeometryUtils
{
	private static PointF pointA = new PointF();
	private static PointF pointB = new PointF();
	private static PointF pointC = new PointF();
	private static Segment edge1 = new Segment();
	private static Segment edge2 = new Segment();
	private static Segment edge3 = new Segment();

	private static double atanSeries(double x)
	{
		double x2 = x * x;
		return (((((x2 * 16.15364129822302D) + 268.42548195503974D) * x2 + 1153.029351540485D) * x2 + 1780.406316433197D) * x2 + 896.7859740366387D) / (((((x2 + 58.95697050844462D) * x2 + 536.2653740312153D) * x2 + 1666.7838148816338D) * x2 + 2079.33497444541D) * x2 + 896.7859740366387D) * x;
	};
	/**
	 * Maps any x >= 0 onto a series argument within about ±0.414: 1/x above 2.414, (x-1)/(x+1) in
	 * between.
	 */
	private static double atanReduce(double x)
	{
		if (x < 0.41421356237309503D) return atanSeries(x);
		if (x > 2.414213562373095D) return 1.5707963267948966D - atanSeries(1 / x);
		return 0.7853981633974483D + atanSeries((x - 1) / (x + 1));
	};

	public static double atan(double x)
	{
		// Negative input and zero use the odd symmetry atan(-x) = -atan(x).
		if(x > 0.0D) return atanReduce(x);
		return -atanReduce(-x);
	};

	/**
	 * Squares a, b times (a raised to the power 2^b)
	 */
	public static double powInt(double a, double b)
	{
		// Squares once per loop pass: a=3, b=2 gives 3, 9, 81. A fractional b rounds up the pass
		// count, and b <= 0 returns a unchanged.
		for(int i = 0; i < b; i++) a *= a;
		return a;
	}

	// Get the distance between two points
	public static float distance(float x1, float y1, float x2, float y2)
	{
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static MutablePoint midpoint(float x1, float y1, float x2, float y2)
	{
		return new MutablePoint((x1 + x2) / 2, (y1 + y2) / 2);
	}

	// Get the angle between two points, in degrees
	public static float angleDegrees(float x1, float y1, float x2, float y2)
	{
		float a = 0;
		try
		{
			// Angle is measured from the y axis and lies within -90..90; swapping the points gives
			// the same value. Float division never throws, so y1 == y2 gives ±90, or NaN for
			// identical points.
			a = (float)Math.toDegrees((float)atan((x2 - x1) / (y2 - y1)));
		}
		catch (Exception ex)
		{
		}
		return a;
	}

	public static boolean isFinite(double d)
	{
		// NaN equals neither infinity, so it counts as finite here.
		return (d != Double.NEGATIVE_INFINITY) && (d != Double.POSITIVE_INFINITY);
	}

	// Return boolean value for counterclockwise rotation between three points
	public static boolean isCounterClockwise(MutablePoint a, MutablePoint b, MutablePoint c)
	{
		// Sign of the cross product of (b-a) and (c-a); collinear points give false. a(0,0),
		// b(1,0), c(0,1) gives 1, so true.
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) > 0;
	}

	// Return the intersection point of the lines through two segments
	public static MutablePoint lineIntersection(float A1X, float A1Y, float A2X, float A2Y, float B1X, float B1Y, float B2X, float B2Y)
	{
		// Treats both as infinite lines, so the point may lie outside either segment. Parallel
		// lines make the shared denominator zero. Example: (0,0)-(2,2) and (0,2)-(2,0) give t =
		// -4/-8 = 0.5, so (1,1).
		return new MutablePoint
		(
				A1X + ((B2X - B1X) * (A1Y - B1Y) - (B2Y - B1Y) * (A1X - B1X)) / ((B2Y - B1Y) * (A2X - A1X) - (B2X - B1X) * (A2Y - A1Y)) * (A2X - A1X),
				A1Y + ((B2X - B1X) * (A1Y - B1Y) - (B2Y - B1Y) * (A1X - B1X)) / ((B2Y - B1Y) * (A2X - A1X) - (B2X - B1X) * (A2Y - A1Y)) * (A2Y - A1Y)
		);
	}

	// Return the intersection points between a line segment and a circle
	public static MutablePoint[] circleLineIntersections(float segmentX1, float segmentY1, float segmentX2, float segmentY2, float circleRadius, float circleX, float circleY)
	{
		// The line is unbounded here, so the returned points may lie beyond the segment ends; a
		// zero-length segment divides by zero.
		float distSegment = distance(segmentX2, segmentY2, segmentX1, segmentY1);
		float dX = (segmentX2 - segmentX1) / distSegment;
		float dY = (segmentY2 - segmentY1) / distSegment;
		// t is the distance along the line to the foot of the perpendicular from the centre, e.
		float t = dX * (circleX - segmentX1) + dY * (circleY - segmentY1);
		float eX = t * dX + segmentX1;
		float eY = t * dY + segmentY1;
		float distEC = distance(eX, eY, circleX, circleY);
		if (distEC < circleRadius)
		{
			// Segment (0,0)-(10,0) with radius 5 at (5,3): t=5, distEC=3, dt=4, giving (1,0) then
			// (9,0), the lower t first.
			float dt = (float)Math.sqrt(circleRadius * circleRadius - distEC * distEC);
			float f1X = (t - dt) * dX + segmentX1;
			float f1Y = (t - dt) * dY + segmentY1;
			float f2X = (t + dt) * dX + segmentX1;
			float f2Y = (t + dt) * dY + segmentY1;
			MutablePoint a = new MutablePoint(f1X, f1Y);
			MutablePoint b = new MutablePoint(f2X, f2Y);
			MutablePoint[] out = new MutablePoint[2];
			out[0] = a;
			out[1] = b;
			return out;
		}
		// Exact float equality, so a tangent is rarely reported; when it is, both slots hold the
		// same object.
		if (distEC == circleRadius)
		{
			MutablePoint[] out = new MutablePoint[2];
			out[0] = new MutablePoint(eX, eY);
			out[1] = out[0];
			return out;
		}
		// No intersection gives null, not an empty array.
		return null;
	}

	// Return true if a point lies within a triangle
	public static boolean pointInTriangle(float x1, float y1, float x2, float y2, float x3, float y3, float x, float y)
	{
		// Use PointFs as vertices
		pointA.x = x1;
		pointA.y = y1;
		pointB.x = x2;
		pointB.y = y2;
		pointC.x = x3;
		pointC.y = y3;

		// Create line segments
		edge1.start = pointA;
		edge1.end = pointB;

		edge2.start = pointB;
		edge2.end = pointC;

		edge3.start = pointC;
		edge3.end = pointA;

		// Number of edges crossed by the ray
		int crossings = 0;


		// First edge
		if ((y > Math.min(edge1.start.y, edge1.end.y)) &&  // Test if ray is within y-range of line.
			(y <= Math.max(edge1.start.y, edge1.end.y)) && // Falls within the range
			(x <= Math.max(edge1.start.x, edge1.end.x)) && // Not more than the max x range
			(edge1.start.y   !=   edge1.end.y)) // Edge is not horizontal
		{
			// Calculate the x intersection
			double xinters = (y - edge1.start.y) * (double)((edge1.end.x - edge1.start.x) / (edge1.end.y - edge1.start.y)) + edge1.start.x;
			// Afterwards test whether a horizontal half-ray from the test point p goes through it
			if ((edge1.start.x == edge1.end.x) || (x <= xinters))
			{
				++crossings;
			}
		}

		// Second edge
		if ((y > Math.min(edge2.start.y, edge2.end.y)) &&  // Test if ray is within y-range of line.
			(y <= Math.max(edge2.start.y, edge2.end.y)) && // Falls within the range
			(x <= Math.max(edge2.start.x, edge2.end.x)) && // Not more than the max x range
			(edge2.start.y   !=   edge2.end.y)) // Edge is not horizontal
		{
			// Calculate the x intersection
			double xinters = (y - edge2.start.y) * (double)((edge2.end.x - edge2.start.x) / (edge2.end.y - edge2.start.y)) + edge2.start.x;
			// Afterwards test whether a horizontal half-ray from the test point p goes through it
			if ((edge2.start.x == edge2.end.x) || (x <= xinters))
			{
				++crossings;
			}
		}

		// Third edge
		if ((y > Math.min(edge3.start.y, edge3.end.y)) &&  // Test if ray is within y-range of line.
			(y <= Math.max(edge3.start.y, edge3.end.y)) && // Falls within the range
			(x <= Math.max(edge3.start.x, edge3.end.x)) && // Not more than the max x range
			(edge3.start.y   !=   edge3.end.y)) // Edge is not horizontal
		{
			// Calculate the x intersection
			double xinters = (y - edge3.start.y) * (double)((edge3.end.x - edge3.start.x) / (edge3.end.y - edge3.start.y)) + edge3.start.x;
			// Afterwards test whether a horizontal half-ray from the test point p goes through it
			if ((edge3.start.x == edge3.end.x) || (x <= xinters))
			{
				++crossings;
			}
		}

		// Casts a ray toward +x and counts edge crossings. Each y range is open below and closed
		// above, so a shared vertex counts once. An odd count means inside.
		if (crossings % 2 == 0) return false;
		return true;
	}

	// Square root
	public static double sqrt(double x)
	{
		return Math.sqrt(x);
	}
}
