/*
 * Hands the stored URL to the running MIDlet's platformRequest when run, ignoring any exception it
 * throws.
 */
package com.torsato.cricket;

import javax.microedition.midlet.MIDlet;

final class PlatformUrlOpener implements Runnable {

    private final String url;

    PlatformUrlOpener(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            ((MIDlet) CricketMidlet.getInstance()).platformRequest(url);
        } catch (Exception e) {
        }
    }
}
