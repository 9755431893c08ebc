package game;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a sound resource and can load its data into memory.
 * 
 */
final class SoundResource {

    private byte[] data;
    private boolean loaded;
    String resourceName;

    public SoundResource(SoundPlayer parent, String name, boolean loadData) {
        resourceName = name;
        loaded = false;
    }

    /**
     * Loads sound data into memory.
     */
    public final void load() throws IOException {
        if (loaded) {
            // Reads the whole resource in one read, with the buffer sized by available().
            InputStream in = "".getClass().getResourceAsStream("/" + resourceName);
            data = new byte[in.available()];
            in.read(data);
            in.close();
            in = null;
        }
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * When false, SoundPlayer streams the resource instead of using getData().
     */
    public final boolean isLoaded() {
        return loaded;
    }
}
