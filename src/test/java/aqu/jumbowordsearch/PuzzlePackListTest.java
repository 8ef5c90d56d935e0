/*
 * Checks each pack row's puzzle and solved counts on a first start and again after a puzzle is
 * finished and the user comes back through the list screens.
 */
package aqu.jumbowordsearch;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PuzzlePackListTest {
    @Test
    public void firstStartBuildsTheDatabaseAndListsEachPack() {
        final ActivityController<PuzzlePackList> packs = AppDriver.startPackList();
        // Pack names in the order the list shows them.
        final String[] names = { "Starter Pack", "Nature Pack" };
        for(int x = 0; x < names.length; x++) {
            final View row = AppDriver.row(packs.get(), R.id.pack_list, x);
            assertEquals(names[x], AppDriver.text(row, R.id.pack_name));
            // Each pack holds two puzzles, and a first start has none solved.
            assertEquals("2 puzzles, 0 solved", AppDriver.text(row, R.id.pack_num_puzzles_solved));
        }
    }

    @Test
    public void returningAfterAFinishShowsTheNewSolvedCount() {
        final ActivityController<PuzzlePackList> packs = AppDriver.startPackList();
        // A best of 0 leaves Colors unsolved until the finish below.
        AppDriver.setTimes("Colors", 65, 0);
        final ActivityController<PuzzleList> list = AppDriver.openPack(packs, 0);
        final ActivityController<PuzzleActivity> puzzle = AppDriver.openPuzzle(list, 0);
        AppDriver.solveColors(puzzle.get());
        AppDriver.closeSuccessDialog();
        // Each back restarts and resumes the screen below; the pack list is checked only after
        // both returns, and must then show the new count.
        AppDriver.back(puzzle, list);
        AppDriver.back(list, packs);
        final View row = AppDriver.row(packs.get(), R.id.pack_list, 0);
        assertEquals("2 puzzles, 1 solved", AppDriver.text(row, R.id.pack_num_puzzles_solved));
    }
}
