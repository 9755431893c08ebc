package game.geom;

/**
 * Free functions storage
 */
public final strictfp class Vec2Ops
{
	// Vec2Ops is just vec2 helper methods library. Typically
	// it should be never instantiated.
	private Vec2Ops()
	{
	}

	/**
	 * Creates a scaled copy of a Vector
	 * 
	 * @param v
	 *            source vector
	 * @param a
	 *            scaling factor
	 * @return a new scaled vector
	 */
	public static Vec2 scaled(Vec2 v, float a)
	{
		Vec2 cpy = new Vec2(v);
		cpy.scale(a);
		return cpy;
	}

	public static Vec2 difference(Vec2 v1, Vec2 v2)
	{
		Vec2 result = new Vec2(v1);
		result.subtract(v2);
		return result;
	}

	/**
	 * Zero, -0 and NaN all give 1.
	 */
	public static float sign(float v)
	{
		if (v < 0.0f)
		{
			return -1.0f;
		}
		return 1.0f;
	}

	/**
	 * Treats xAxis and yAxis as columns, so the result is v.x*xAxis + v.y*yAxis.
	 */
	public static Vec2 transform(Mat2 mat, Vec2 v2)
	{
		return new Vec2((mat.xAxis.x * v2.x) + (mat.yAxis.x * v2.y), (mat.xAxis.y * v2.x)
				+ (mat.yAxis.y * v2.y));
	}

	public static Vec2 absolute(Vec2 v2)
	{
		return new Vec2(Math.abs(v2.x), Math.abs(v2.y));
	}

	public static float cross(Vec2 a, Vec2 b)
	{
		return (a.x * b.y - a.y * b.x);
	}

	/**
	 * (1,0) with a = 2 gives (0,2). The Opposite variant gives (0,-2).
	 */
	public static Vec2 scaledPerpendicular(float a, Vec2 v)
	{
		return new Vec2(a * -v.y, a * v.x);
	}

	public static Vec2 scaledPerpendicularOpposite(Vec2 v, float a)
	{
		return new Vec2(a * v.y, a * -v.x);
	}

	/**
	 * The unit normal of the edge v1 to v2. (0,0) to (1,0) gives (0,-1), and a zero-length edge
	 * gives (0,0).
	 */
	public static Vec2 edgeNormal(Vec2 v1, Vec2 v2)
	{
		Vec2 normal = new Vec2(v2);
		normal.subtract(v1);
		Vec2 normalToCreate = new Vec2(normal.y, -normal.x);
		normalToCreate.normalize();
		return normalToCreate;
	}

	public static float nanToZero(float a)
	{
		if (Float.isNaN(a))
		{
			return 0.0f;
		}

		return a;
	}
}
