/*
 * Shows the puzzles of one pack and opens a chosen puzzle in PuzzleActivity. onCreate takes the
 * pack id, pack directory and pack name from the launching intent, then builds the adapter, which
 * queries puzzle_data rows whose parent_pack equals that id. onResume runs the query again so that
 * times changed while a puzzle was open are shown. bindView stores each row's file and times as a
 * tag on the row view, and onItemClick reads that tag back to fill the extras for PuzzleActivity.
 */
package aqu.jumbowordsearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class PuzzleList extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    public static final String PACK_NAME = "packName";
    public static final String PACK_ID = "packid";
    private static final String PUZZLE_QUERY = "SELECT * FROM puzzle_data WHERE parent_pack = ";
    private PuzzleAdapter adapter;
    private long packId;
    private String dirName;
    private ArrayList<Element> puzzles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_list);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent, so the query then matches rows with
        // parent_pack = 0.
        packId = intent.getLongExtra(PACK_ID, 0);
        dirName = intent.getStringExtra(JumboDB.PACK_DIR);
        String packName = intent.getStringExtra(PACK_NAME);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(packName);
        ListView list = (ListView) findViewById(R.id.puzzle_list);
        // Must come after packId is set, because the adapter's constructor appends packId to the
        // query text.
        adapter = new PuzzleAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Replaces the cursor with a fresh query on each resume, including the first one right
        // after onCreate, so the table is read twice when the screen opens.
        adapter.refreshCursor();
    }

    @Override
    protected void onDestroy()
    {
        // Closes the last cursor the list was given.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        Intent intent = new Intent(this, PuzzleActivity.class);
        // The id handed to onItemClick is the row's _id value from the cursor, which
        // PuzzleActivity receives as the puzzle id.
        intent.putExtra(PuzzleActivity.PUZZLE_ID, id);
        intent.putExtra(JumboDB.PACK_DIR, dirName);
        // The tag is set in bindView, so any row shown on screen, and so any row that can be
        // clicked, already carries one.
        PuzzleExtraData ped = (PuzzleExtraData) view.getTag();
        intent.putExtra(PuzzleActivity.PUZZLE_FILE, ped.file);
        intent.putExtra(JumboDB.PUZZLE_CURRENT_TIME, ped.currTime);
        intent.putExtra(JumboDB.BEST_SOLVE_TIME, ped.bestTime);
        startActivity(intent);
    }

    /**
     * Binds puzzle_data rows to list items, formatting the name, size, word count and best time
     * from each row.
     */
    private class PuzzleAdapter extends CursorAdapter
    {

        private LayoutInflater inflater = getLayoutInflater();

        private void refreshCursor()
        {
            // changeCursor closes the cursor it replaces.
            changeCursor(JumboDB.getInstance().getReadableDatabase().rawQuery(PUZZLE_QUERY + packId, null));
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView nameDimText = (TextView) view.findViewById(R.id.puzzle_name_dim);
            String name = cursor.getString(cursor.getColumnIndex(JumboDB.PUZZLE_NAME));
            int rows = cursor.getInt(cursor.getColumnIndex(JumboDB.PUZZLE_ROWS));
            int cols = cursor.getInt(cursor.getColumnIndex(JumboDB.PUZZLE_COLS));
            int numWords = cursor.getInt(cursor.getColumnIndex(JumboDB.PUZZLE_NUM_WORDS));
            nameDimText.setText(name + " (" + rows + "x" + cols + " / " + numWords + " words)");
            TextView solvedText = (TextView) view.findViewById(R.id.puzzle_solved);
            int bestTime = cursor.getInt(cursor.getColumnIndex(JumboDB.BEST_SOLVE_TIME));
            // A best time of 0 marks a puzzle as unsolved, and the same test is used when the pack
            // list counts solved puzzles.
            if (bestTime == 0)
                solvedText.setText("Unsolved");
            else
            {
                // Splits seconds into minutes and seconds and pads the seconds to two digits; for
                // example, 125 gives 2 and 5, shown as "Best time: 2:05".
                int mins = bestTime / 60;
                int secs = bestTime % 60;
                solvedText.setText("Best time: " + mins + ":" + (secs < 10 ? "0" : "") + secs);
            }
            String file = cursor.getString(cursor.getColumnIndex(JumboDB.PUZZLE_FILE));
            int currentTime = cursor.getInt(cursor.getColumnIndex(JumboDB.PUZZLE_CURRENT_TIME));
            // Keeps the file and times with the view so that a click needs no cursor lookup.
            view.setTag(new PuzzleExtraData(file, currentTime, bestTime));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return inflater.inflate(R.layout.puzzle_list_item, parent, false);
        }

        public PuzzleAdapter()
        {
            super(PuzzleList.this, JumboDB.getInstance().getReadableDatabase().rawQuery(PUZZLE_QUERY + packId, null), 0);
        }
    }

    /**
     * Holds the per-row values that bindView sets as a view tag and onItemClick turns into intent
     * extras.
     */
    private class PuzzleExtraData
    {
        private final String file;
        private final int currTime;
        private final int bestTime;

        private PuzzleExtraData(String f, int c, int b)
        {
            file = f;
            currTime = c;
            bestTime = b;
        }
    }
}
