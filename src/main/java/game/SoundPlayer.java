/*
 * Plays one WAV sound at a time on a single background thread. play picks the index and wakes the
 * thread under a shared lock; the thread closes the previous Player and starts a new one, and
 * playerUpdate keeps the playing flag in step with the player's events. Sound stays muted until
 * toggleMute is first called.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays short WAV sounds on a background thread.
 * 
 */
public final class SoundPlayer implements Runnable, PlayerListener {

    private static Object lock = new Object();
    private Vector sounds = new Vector();
    private int currentIndex;
    private boolean muted = true;
    private Player player = null;
    private boolean playing = false;
    private static SoundPlayer instance;
    /**
     * Time of the last play call that passed the 50 ms check, even if muted afterwards;
     * getInstance sets -1 so the first call passes.
     */
    private static long lastPlayTime;
    private boolean started = false;

    private SoundPlayer() {
        instance = this;
    }

    public final void toggleMute() {
        muted = !muted;
        if (muted) {
            stopPlayer();
        }
    }

    public final void loadSounds() {
        try {
            // Indexes given to play follow this order. A failed load stops the remaining ones, and
            // unloaded sounds are streamed from their resource when played.
            sounds.addElement(new SoundResource(this, "strock.wav", false));
            sounds.addElement(new SoundResource(this, "crowd02.wav", false));
            sounds.addElement(new SoundResource(this, "crowd01.wav", false));
            sounds.addElement(new SoundResource(this, "ball.wav", false));
            sounds.addElement(new SoundResource(this, "stumps.wav", false));

            for (int i = 0; i < sounds.size(); i++) {
                SoundResource res = (SoundResource) sounds.elementAt(i);
                res.load();
            }
        } catch (Exception le) {
            // Just ignore any exception.
        }
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
            lastPlayTime = -1;
        }
        return instance;
    }

    public final void run() {
        // The thread holds the lock for its whole life; each lock.wait releases it so play can
        // change currentIndex and notify.
        synchronized (lock) {
            for (;;) {
                try {
                    for (;;) {
                        // The first pass runs without waiting, so the sound asked for by the first
                        // play is heard though that notify came before the thread waited.
                        SoundResource res = (SoundResource) sounds.elementAt(currentIndex);
                        InputStream stream = null;
                        if (res.isLoaded()) {
                            stream = new ByteArrayInputStream(res.getData());
                        } else {
                            stream = this.getClass().getResourceAsStream("/" + res.resourceName);
                        }
                        if (player != null) {
                            // Only one Player is kept; the previous one is closed before the next
                            // is made.
                            player.close();
                        }
                        player = Manager.createPlayer(stream, "audio/x-wav");
                        player.addPlayerListener(this);
                        player.start();
                        lock.wait();
                    }
                } catch (Exception ile) {
                    // A sound the device cannot play waits for the next request rather than being
                    // retried at once while the lock is held.
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    public final void stopPlayer() {
        if (!playing) {
            return;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception se) {
            } finally {
                playing = false;
            }
        }
    }

    public final void play(int index) {
        // Calls within 50 ms of the previous one are dropped before taking the lock.
        if ((System.currentTimeMillis() - lastPlayTime) < 50) {
            return;
        }
        lastPlayTime = System.currentTimeMillis();
        synchronized (lock) {
            if (muted) {
                return;
            }
            if (playing) {
                // While sound 1 is playing, no other sound interrupts it.
                if (currentIndex == 1) {
                    return;
                }
            }
            stopPlayer();
            currentIndex = index;
            lock.notifyAll();
            // The thread is created on the first play that gets this far.
            if (!started) {
                started = true;
                new Thread(instance).start();
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.STARTED) {
            playing = true;
        }
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA || event == PlayerListener.ERROR) {
            playing = false;
        }

    }
}
