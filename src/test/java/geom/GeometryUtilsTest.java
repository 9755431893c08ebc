package geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryUtilsTest {

    @Test
    public void linesMeetWhereBothPassEvenWhenTheirParametersDiffer() {
        // A diagonal meets a horizontal line halfway along itself, a quarter along the other.
        MutablePoint p = GeometryUtils.lineIntersection(0, 0, 2, 2, 0, 1, 4, 1);
        assertEquals(1f, p.getX(), 1e-5f);
        assertEquals(1f, p.getY(), 1e-5f);
    }
}
