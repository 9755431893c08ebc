/*
 * Bare public float pair, starting at the origin.
 */
package geom;

public final class PointF
{
	public float x = 0;
	public float y = 0;
}
