/*
 * Checks the upgrade path against a store that has lost a pack: after onUpgrade from version 1 to
 * 2, both packs and all four puzzles are present again, and a puzzle's stored times survive.
 */
package aqu.jumbowordsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JumboDBTest {
    @Test
    public void upgradeKeepsStoredPacksAndTimesAndAddsAMissingPack() {
        // Starting the pack list first gives JumboDB.getInstance a built and filled store for the
        // test to change.
        AppDriver.startPackList();
        final SQLiteDatabase db = JumboDB.getInstance().getWritableDatabase();
        // Times set before the upgrade; they must still read 12 and 34 afterwards.
        AppDriver.setTimes("Colors", 12, 34);
        db.delete(JumboDB.PACKS_TABLE, "_id = ?", new String[]{ "2" });
        db.delete(JumboDB.PUZZLE_TABLE, JumboDB.PUZZLE_PARENT_PACK + " = ?", new String[]{ "2" });

        // Called directly on the open database rather than through a version change.
        JumboDB.getInstance().onUpgrade(db, 1, 2);

        assertEquals(2, DatabaseUtils.queryNumEntries(db, JumboDB.PACKS_TABLE));
        // Two puzzles in each of the two packs gives four rows in all.
        assertEquals(4, DatabaseUtils.queryNumEntries(db, JumboDB.PUZZLE_TABLE));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, JumboDB.PUZZLE_TABLE, JumboDB.PUZZLE_PARENT_PACK + " = ?", new String[]{ "2" }));
        assertArrayEquals(new int[]{ 12, 34 }, AppDriver.times("Colors"));
    }
}
