/*
 * Provides a mutable 2D float vector whose constructors, setters and most arithmetic replace NaN
 * with zero; add, subtract, scale and normalize change this vector in place.
 */
package game.geom;

import geom.GeometryUtils;

public final strictfp class Vec2
{
	public Vec2()
	{
	}

	public Vec2(Vec2 v)
	{
		this(v.x, v.y);
	}

	public Vec2(float x, float y)
	{
		this.x = Vec2Ops.nanToZero(x);
		this.y = Vec2Ops.nanToZero(y);
	}

	public final void set(Vec2 v)
	{
		set(v.x, v.y);
	}

	public final float dot(Vec2 v)
	{
		return Vec2Ops.nanToZero(x * v.x + y * v.y);
	}

	public final void set(float x, float y)
	{
		this.x = Vec2Ops.nanToZero(x);
		this.y = Vec2Ops.nanToZero(y);
	}

	public final void add(Vec2 v)
	{
		this.x += Vec2Ops.nanToZero(v.x);
		this.y += Vec2Ops.nanToZero(v.y);
	}

	public final void subtract(Vec2 vec)
	{
		this.x -= Vec2Ops.nanToZero(vec.x);
		this.y -= Vec2Ops.nanToZero(vec.y);
	}

	public final void scale(float a)
	{
		this.x *= Vec2Ops.nanToZero(a);
		this.y *= Vec2Ops.nanToZero(a);
	}

	public final void normalize()
	{
		float len = length();

		// A zero-length vector is left unchanged rather than divided by zero.
		if (len == 0.0f)
		{
			return;
		}

		this.x /= len;
		this.y /= len;
	}

	public final float lengthSquared()
	{
		return Vec2Ops.nanToZero(x * x + y * y);
	}

	public final float length()
	{
		// The length comes from GeometryUtils.sqrt of lengthSquared, which has already turned NaN
		// into 0.
		return (float) GeometryUtils.sqrt(lengthSquared());
	}

	/**
	 * Writes (line·this)·line into result, which equals the projection only when line has unit
	 * length; for line (1,0) and this (3,4) the result is (3,0).
	 */
	public final void projectOnto(Vec2 line, Vec2 result)
	{
		float u = line.dot(this);
		result.x = Vec2Ops.nanToZero(u * line.x);
		result.y = Vec2Ops.nanToZero(u * line.y);
	}

	public float x;
	public float y;

	public final String toString()
	{
		return "[Vec " + x + "," + y + " (" + length() + ")]";
	}
	
	public final float distanceTo(Vec2 target)
	{
		return (float) GeometryUtils.sqrt(distanceSquaredTo(target));
	}
	
	public final float distanceSquaredTo(Vec2 target)
	{
		float dx = target.x - x;
		float dy = target.y - y;
		return dx * dx + dy * dy;
	}
}
