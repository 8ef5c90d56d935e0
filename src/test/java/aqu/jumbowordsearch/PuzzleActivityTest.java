/*
 * Exercises the puzzle screen through AppDriver: dragging over words, misses, finishing with or
 * without a record, and saving and restoring progress. Most tests open "Colors" through
 * openColors, which keeps its list screen in colorsList so that leaveAndReopen can go back to that
 * list and tap the same row again.
 */
package aqu.jumbowordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
    /**
     * JUnit makes a fresh instance for each test, so this starts null; the first openColors call
     * fills it, and leaveAndReopen needs it set.
     */
    private ActivityController<PuzzleList> colorsList;

    /** Opens "Colors" from its pack's list, as the app does, with the given stored times. */
    private ActivityController<PuzzleActivity> openColors(int currentTime, int bestTime) {
        // Times are written only on the first call and before the list opens, so the list and
        // puzzle read them; later calls reuse the list and ignore the arguments.
        if(colorsList == null) {
            final ActivityController<PuzzlePackList> packs = AppDriver.startPackList();
            AppDriver.setTimes("Colors", currentTime, bestTime);
            colorsList = AppDriver.openPack(packs, 0);
        }
        return AppDriver.openPuzzle(colorsList, 0);
    }

    private ActivityController<PuzzleActivity> leaveAndReopen(ActivityController<PuzzleActivity> puzzle) {
        // Going back runs the puzzle screen's pause, stop and destroy, so whatever it saves on
        // leaving is written before the new screen reads it.
        AppDriver.back(puzzle, colorsList);
        return AppDriver.openPuzzle(colorsList, 0);
    }

    @Test
    public void draggingOverAWordMarksItFound() {
        // The second pack's first puzzle is Animals, where SEA LION runs along row 2 from column 0
        // to 6.
        final ActivityController<PuzzleList> list = AppDriver.openPack(AppDriver.startPackList(), 1);
        final PuzzleActivity puzzle = AppDriver.openPuzzle(list, 0).get();
        AppDriver.drag(puzzle, 2, 0, 2, 6);
        for(int col = 0; col <= 6; col++) {
            assertTrue(AppDriver.isGreen(puzzle, 2, col));
        }
        // Seven squares for the seven letters of SEA LION; a count of exactly 7 shows nothing else
        // was marked.
        assertEquals(7, AppDriver.greenCount(puzzle));
        assertTrue(AppDriver.isStruck(puzzle, "SEA LION"));
        assertFalse(AppDriver.isStruck(puzzle, "CAT"));
    }

    @Test
    public void aMissPutsTheSquaresBackAsTheyWere() {
        final PuzzleActivity puzzle = openColors(0, 0).get();
        AppDriver.drag(puzzle, 0, 0, 0, 2); /* RED */
        // These two squares spell no listed word, so (0,2) stays green because RED holds it and
        // (1,2) goes back, leaving RED's 3 squares.
        AppDriver.drag(puzzle, 0, 2, 1, 2); /* "DE", over the D of RED */
        assertTrue(AppDriver.isGreen(puzzle, 0, 2));
        assertFalse(AppDriver.isGreen(puzzle, 1, 2));
        assertEquals(3, AppDriver.greenCount(puzzle));
    }

    @Test
    public void findingTheLastWordStoresTheBestTimeAndCloses() {
        // A best of 0 counts as none, so this finish is a record; 65 seconds shows as 1:05, and
        // the pattern allows a few more seconds spent while the test runs.
        final ActivityController<PuzzleActivity> puzzle = openColors(65, 0);
        AppDriver.solveColors(puzzle.get());
        final String message = AppDriver.closeSuccessDialog();
        assertTrue(message, message.startsWith("You solved the puzzle!") && message.endsWith("New record!"));
        assertTrue(puzzle.get().isFinishing());
        AppDriver.back(puzzle, colorsList);
        final String best = AppDriver.text(AppDriver.row(colorsList.get(), R.id.puzzle_list, 0), R.id.puzzle_solved);
        assertTrue(best, best.matches("Best time: 1:0[5-9]"));
    }

    @Test
    public void aSlowerFinishKeepsTheOldBestTime() {
        // 100 is slower than the best of 50, so no record; the message gives the old best in plain
        // seconds, "50".
        final ActivityController<PuzzleActivity> puzzle = openColors(100, 50);
        AppDriver.solveColors(puzzle.get());
        assertTrue(AppDriver.closeSuccessDialog().endsWith("Best time: 50"));
        assertEquals(50, AppDriver.times("Colors")[1]);
    }

    @Test
    public void leavingSavesProgressAndReopeningRestoresIt() {
        final ActivityController<PuzzleActivity> puzzle = openColors(30, 0);
        AppDriver.drag(puzzle.get(), 0, 0, 0, 2); /* RED */
        final PuzzleActivity reopened = leaveAndReopen(puzzle).get();
        // The clock resumes from 30, so the stored time when leaving is at least that.
        assertTrue(AppDriver.times("Colors")[0] >= 30);
        // Found words are saved in a file named after the puzzle in the app's files folder.
        assertTrue(new File(reopened.getFilesDir(), "Colors_found.xml").exists());
        assertTrue(AppDriver.isStruck(reopened, "RED"));
        assertEquals(3, AppDriver.greenCount(reopened));

        AppDriver.solveColors(reopened);
        AppDriver.closeSuccessDialog();
        // The best time comes from the restored clock, so it is at least 30.
        assertTrue(AppDriver.times("Colors")[1] >= 30);
    }

    @Test
    public void wordsDraggedBackwardsAreRestoredOnTheirSquares() {
        final ActivityController<PuzzleActivity> puzzle = openColors(0, 0);
        // Words dragged from their far end must still be restored onto the right squares.
        AppDriver.drag(puzzle.get(), 1, 4, 1, 0); /* GREEN, from its right end */
        AppDriver.drag(puzzle.get(), 5, 1, 3, 1); /* TAN, from its bottom end at the grid's edge */
        final PuzzleActivity reopened = leaveAndReopen(puzzle).get();
        for(int x = 0; x < 5; x++) {
            assertTrue(AppDriver.isGreen(reopened, 1, x));
        }
        for(int row = 3; row <= 5; row++) {
            assertTrue(AppDriver.isGreen(reopened, row, 1));
        }
        // GREEN's 5 squares plus TAN's 3 give 8.
        assertEquals(8, AppDriver.greenCount(reopened));
    }

    @Test
    public void aFinishedPuzzleReopensFreshWithItsBestTime() {
        final ActivityController<PuzzleActivity> puzzle = openColors(65, 0);
        AppDriver.solveColors(puzzle.get());
        AppDriver.closeSuccessDialog();
        final PuzzleActivity reopened = leaveAndReopen(puzzle).get();
        // A finish resets the stored current time to 0 and passes 0 to the reopened screen.
        assertEquals(0, AppDriver.times("Colors")[0]);
        assertTrue(AppDriver.times("Colors")[1] >= 65);
        assertEquals(0, reopened.getIntent().getIntExtra(JumboDB.PUZZLE_CURRENT_TIME, -1));
        assertEquals(0, AppDriver.greenCount(reopened));
        assertFalse(AppDriver.isStruck(reopened, "RED"));
    }
}
