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
        final String[] names = { "Starter Pack", "Nature Pack" };
        for(int x = 0; x < names.length; x++) {
            final View row = AppDriver.row(packs.get(), R.id.pack_list, x);
            assertEquals(names[x], AppDriver.text(row, R.id.pack_name));
            assertEquals("2 puzzles, 0 solved", AppDriver.text(row, R.id.pack_num_puzzles_solved));
        }
    }
}
