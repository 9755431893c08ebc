package metrics;

/**
 * A width and height in whole units.
 */
public final class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
