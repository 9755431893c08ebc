/*
 * Two PointF ends held by reference, not copied.
 */
package geom;

public final class Segment
{
	public PointF start;
	public PointF end;
}
