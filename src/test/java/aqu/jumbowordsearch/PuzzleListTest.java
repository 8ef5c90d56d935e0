/*
 * Checks the step from a pack to its puzzle list and from there to the puzzle screen: the extras a
 * tap puts in the intent, how each row shows a puzzle's name, size, word count and best time, the
 * grid and word list built from the puzzle file, and the toast shown when the file can't be read.
 */
package aqu.jumbowordsearch;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {
    @Test
    public void tappingAPackListsItsPuzzles() {
        final ActivityController<PuzzlePackList> packs = AppDriver.startPackList();
        // 125 seconds is 2 minutes and 5 seconds, shown below as "2:05".
        AppDriver.setTimes("Weather", 0, 125);
        final ActivityController<PuzzleList> list = AppDriver.openPack(packs, 1);
        final Intent intent = list.get().getIntent();
        assertEquals(PuzzleList.class.getName(), intent.getComponent().getClassName());
        // The second row maps to pack id 2, stored in the folder "pack2".
        assertEquals(2, intent.getLongExtra(PuzzleList.PACK_ID, 0));
        assertEquals("pack2", intent.getStringExtra(JumboDB.PACK_DIR));
        assertEquals("Nature Pack", intent.getStringExtra(PuzzleList.PACK_NAME));
        assertEquals("Nature Pack", list.get().getSupportActionBar().getTitle().toString());
        View row = AppDriver.row(list.get(), R.id.puzzle_list, 0);
        // Name, then size and word count; a best time of 0 reads "Unsolved".
        assertEquals("Animals (8x8 / 5 words)", AppDriver.text(row, R.id.puzzle_name_dim));
        assertEquals("Unsolved", AppDriver.text(row, R.id.puzzle_solved));
        row = AppDriver.row(list.get(), R.id.puzzle_list, 1);
        assertEquals("Weather (7x7 / 4 words)", AppDriver.text(row, R.id.puzzle_name_dim));
        assertEquals("Best time: 2:05", AppDriver.text(row, R.id.puzzle_solved));
    }

    @Test
    public void tappingAPuzzleShowsItsGridAndWords() {
        final ActivityController<PuzzleList> list = AppDriver.openPack(AppDriver.startPackList(), 1);
        final PuzzleActivity puzzle = AppDriver.openPuzzle(list, 0).get();
        assertEquals("animals.xml", puzzle.getIntent().getStringExtra(PuzzleActivity.PUZZLE_FILE));
        assertEquals("Animals", puzzle.getSupportActionBar().getTitle().toString());

        final GridLayout grid = AppDriver.grid(puzzle);
        // An 8x8 grid gives 64 squares, one letter each, so square(7, col) reads the last row.
        assertEquals(64, grid.getChildCount());
        final StringBuilder lastRow = new StringBuilder();
        for(int col = 0; col < 8; col++) {
            lastRow.append(((TextView) AppDriver.square(puzzle, 7, col)).getText());
        }
        assertEquals("OKZANCHD", lastRow.toString());

        final GridLayout words = (GridLayout) puzzle.findViewById(R.id.word_list_grid);
        assertEquals(5, words.getChildCount());
        // The word list shows the word with its space, though the grid holds only its letters.
        assertEquals("SEA LION", ((TextView) words.getChildAt(1)).getText().toString());
    }

    @Test
    public void aMissingPuzzleFileShowsAnError() {
        final ActivityController<PuzzlePackList> packs = AppDriver.startPackList();
        final ContentValues cv = new ContentValues();
        // Colors now names a file that no pack holds, so opening the puzzle has to fail while
        // loading it.
        cv.put(JumboDB.PUZZLE_FILE, "missing.xml");
        JumboDB.getInstance().getWritableDatabase().update(JumboDB.PUZZLE_TABLE, cv, JumboDB.PUZZLE_NAME + " = ?", new String[]{ "Colors" });

        AppDriver.openPuzzle(AppDriver.openPack(packs, 0), 0);
        assertEquals("Error loading puzzle. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
