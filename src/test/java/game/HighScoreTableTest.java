/*
 * Checks how a high-score reply is parsed into a top list and a friend list, each shown as "name -
 * score" strings. The reply is a run of key:value pairs, each ended by '#'.
 */
package game;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HighScoreTableTest {

    /**
     * These header pairs come before every reply here. The tests only check the name and score
     * pairs that follow them.
     */
    private static final String HEADER = "status:ok#gameID:2#mobID:123#count:2#";

    private static HighScoreTable parse(String reply) {
        HighScoreTable table = new HighScoreTable();
        table.parse(reply.getBytes());
        return table;
    }

    @Test
    public void splitsTopAndFriendListsAtTheListKey() {
        // Pairs before the fblist key fill the top list, and pairs after it fill the friend list.
        HighScoreTable table = parse(HEADER + "name:Ann#score:120#name:Bob#score:90#"
                + "fblist:local#name:123#score:77#");
        assertArrayEquals(new String[] {"Ann - 120", "Bob - 90"}, table.getTopEntries());
        assertArrayEquals(new String[] {"123 - 77"}, table.getFriendEntries());
    }

    @Test
    public void emptyListsShowAnonymousPlaceholder() {
        // A list with no entries still shows one placeholder row rather than none.
        HighScoreTable table = parse(HEADER + "fblist:local#");
        assertArrayEquals(new String[] {"Anonymous - 0"}, table.getTopEntries());
        assertArrayEquals(new String[] {"Anonymous - 0"}, table.getFriendEntries());

        HighScoreTable noFriends = parse(HEADER + "name:Ann#score:120#");
        assertArrayEquals(new String[] {"Ann - 120"}, noFriends.getTopEntries());
        assertArrayEquals(new String[] {"Anonymous - 0"}, noFriends.getFriendEntries());
    }

    @Test
    public void unfinishedPairAtTheEndIsDropped() {
        // The last score lacks its closing '#', so that pair is dropped and Bob never reaches the
        // friend list. A name with no score after it is dropped too.
        HighScoreTable cutInScore = parse(HEADER + "name:Ann#score:120#fblist:local#name:Bob#score:9");
        assertArrayEquals(new String[] {"Ann - 120"}, cutInScore.getTopEntries());
        assertArrayEquals(new String[] {"Anonymous - 0"}, cutInScore.getFriendEntries());

        HighScoreTable cutAfterName = parse(HEADER + "name:Ann#score:120#name:Bob#");
        assertArrayEquals(new String[] {"Ann - 120"}, cutAfterName.getTopEntries());
    }

    @Test
    public void parsingAgainReplacesBothLists() {
        HighScoreTable table = parse(HEADER + "name:Ann#score:120#fblist:local#name:123#score:77#");
        table.parse((HEADER + "name:Bob#score:90#fblist:local#").getBytes());
        assertArrayEquals(new String[] {"Bob - 90"}, table.getTopEntries());
        assertArrayEquals(new String[] {"Anonymous - 0"}, table.getFriendEntries());
    }
}
