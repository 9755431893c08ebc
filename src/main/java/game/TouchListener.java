package game;

/**
 * Callback for a choice made on a screen: a dialog button, a pause option or a challenge row.
 */
public interface TouchListener {

    /**
     * Indicates that the button or row at the given index of the given screen type has been
     * chosen.
     * 
     */
    public void onTouch(int screenType, int button);
}
