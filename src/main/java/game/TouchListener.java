package game;

/**
 * Callback for a touch at point (x, y).
 */
public interface TouchListener {

    /**
     * Indicates that the devices touch screen has been touched at specified
     * location.
     * 
     */
    public void onTouch(int x, int y);
}
