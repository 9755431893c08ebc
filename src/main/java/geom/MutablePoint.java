/*
 * A float x/y pair; the fields are package-private, so other geom code reads them directly.
 */
package geom;

public final class MutablePoint
{
	float x;
	float y;

	public MutablePoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	public final void setY(float y)
	{
		this.y = y;
	}
	public final void setX(float x)
	{
		this.x = x;
	}
	public final float getX()
	{
		return x;
	}
	public final float getY()
	{
		return y;
	}
}
