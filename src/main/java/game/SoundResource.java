package game;

import java.io.ByteArrayOutputStream;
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
        if (!loaded) {
            // Reads the resource to its end, however its stream hands the bytes over.
            InputStream in = "".getClass().getResourceAsStream("/" + resourceName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1)
                out.write(ch);
            data = out.toByteArray();
            in.close();
            loaded = true;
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
