/*
 * Holds a 2x2 matrix as two column vectors. The angle constructor builds a rotation with columns
 * (cos, sin) and (-sin, cos), and transposed swaps rows and columns.
 */
package game.geom;

/**
 * A 2D matrix
 */
public final strictfp class Mat2
{
	/**
	 * Creates an empty 2D matrix
	 */
	public Mat2()
	{
	}

	public Mat2(float angle)
	{
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);

		xAxis.x = c;
		yAxis.x = -s;
		xAxis.y = s;
		yAxis.y = c;
	}

	public Mat2(Vec2 x, Vec2 y)
	{
		xAxis.set(x);
		yAxis.set(y);
	}

	public final Mat2 transposed()
	{
		return new Mat2(new Vec2(xAxis.x, yAxis.x), new Vec2(xAxis.y, yAxis.y));
	}

	public Vec2 xAxis = new Vec2();
	public Vec2 yAxis = new Vec2();
}
