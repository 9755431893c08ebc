/*
 * Keeps a device ID and a submitted flag in a record store entry, sends the score once, and on
 * later calls fetches the high score lists into a HighScoreTable. initialize must run first: it
 * restores the ID and flag or generates and saves a new ID.
 */
package game;

import com.torsato.cricket.CricketMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import font.GameUtils;

public final class ScoreSubmitter {

    private String mobId = null;
    private HighScoreTable scoreTable = new HighScoreTable();
    private boolean submitted = false;

    /**
     * Submits the scores to the server. The score is submitted only once; later
     * calls retrieve and parse the list of high scores instead.
     */
    public final boolean submitScore(int runs) {
        if (!submitted) {
            // The flag is set and saved before the request is handed to runTask, so later calls,
            // even after a restart, take the fetch branch.
            submitted = true;

            saveState();

            CricketMidlet.runTask("http://scores.example/scoreboard/facebookservice.php?screenType=1&score=" + runs + "&gameid=" + 2 + "&mobID=" + mobId);

            return true;
        } else {
            // Fetches on the calling thread and blocks until the whole reply has been read.
            byte[] response = httpGet("http://scores.example/scoreboard/facebookservice.php?screenType=1&score=" + runs + "&gameID=" + 2 + "&mobID=" + mobId);

            scoreTable.parse(response);
            return false;
        }
    }

    public final boolean isSubmitted() {
        return submitted;
    }

    public final HighScoreTable getScoreTable() {
        return scoreTable;
    }

    private static byte[] httpGet(String url) {
        InputStream in = null;
        HttpConnection hc = null;
        try {

            // The third argument asks the connection to raise timeout exceptions.
            hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            System.out.println("url: " + url);
            long l = hc.getLength();
            System.out.println("Length1: " + l);
            try {
                in = hc.openInputStream();
                long l2 = in.available();
                System.out.println("Length2: " + l2);
            } catch (IOException iox) {
                // Closes the connection before rethrowing, since only the success path below
                // closes it.
                hc.close();
                throw iox;
            } // Transfer data
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int ch;
            byte[] buf = new byte[256];
            // Reads in 256-byte chunks until end of stream, so the reply length need not be known
            // beforehand.
            while ((ch = in.read(buf, 0, buf.length)) != -1)
                bout.write(buf, 0, ch);
            bout.flush();
            // Write out the response
            byte[] response = bout.toByteArray();
            bout = null;
            buf = null;
            in.close();
            hc.close();

            return response;
        } catch (Exception x) {
            // Any failure is rethrown unchecked; the throw keyword only satisfies the compiler, as
            // sneakyThrow never returns.
            throw ScoreSubmitter.<RuntimeException>sneakyThrow(x);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged without being
        // declared.
        throw (T) thrown;
    }

    private void saveState() {
        try {
            GameUtils.saveRecord("highscorerms123", toBytes());
        } catch (Exception e) {
        }
    }

    public final void initialize() {
        // Check if the local Mob ID exists.
        try {
            restoreState(GameUtils.loadRecord("highscorerms123"));
        } catch (Exception e) {
        }

        // Only when no ID was restored is one built from ten GameUtils.randomInt(0, 10) values and
        // saved at once, keeping it stable across runs.
        if (mobId == null) {
            mobId = "";

            // Generate a random mob Id from 10 random values.
            for (int i = 0; i < 10; i++) {
                mobId += GameUtils.randomInt(0, 10);
            }
            saveState();
        }
    }

    public final byte[] toBytes() {
        try {
            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            // The ID is written before the flag, the order restoreState reads them in; any failure
            // returns null.
            app.serial.ValueSerializer.write(mobId, stream);
            app.serial.ValueSerializer.write(new Boolean(submitted), stream);

            return stream.toByteArray();
        } catch (Exception exception) {
        }
        return null;
    }

    public final void restoreState(byte data[]) throws java.io.IOException {
        java.io.ByteArrayInputStream stream = new java.io.ByteArrayInputStream(data);
        mobId = (String) app.serial.ValueSerializer.read(stream);
        submitted = ((Boolean) app.serial.ValueSerializer.read(stream)).booleanValue();
        stream.close();
    }
}
