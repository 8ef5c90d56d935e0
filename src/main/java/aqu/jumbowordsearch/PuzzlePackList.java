/*
 * Lists the installed puzzle packs with their solved counts and opens PuzzleList for the pack that
 * is tapped. onCreate sets up the JumboDB singleton before the adapter queries the installed_packs
 * table through it. For each pack row, bindView runs a second query that counts the pack's puzzles
 * with a nonzero best time, and it stores the pack directory as the row's tag. onItemClick passes
 * the row id, that directory and the displayed name on to PuzzleList.
 */
package aqu.jumbowordsearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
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

public class PuzzlePackList extends AppCompatActivity implements AdapterView.OnItemClickListener
{

    private static String packQuery = "SELECT * FROM installed_packs";
    private PackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_pack_list);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        // Must run before PackAdapter is built, because its constructor and fields call
        // JumboDB.getInstance().
        JumboDB.initInstance(this);
        ListView list = (ListView) findViewById(R.id.pack_list);
        adapter = new PackAdapter();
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
        // Binds the rows again on every return to this screen, so that their solved counts are
        // counted anew.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        // Closes the pack cursor the adapter was built with.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        Intent intent = new Intent(this, PuzzleList.class);
        // The pack row's _id becomes the parent_pack filter in PuzzleList's query.
        intent.putExtra(PuzzleList.PACK_ID, id);
        // The tag is the pack directory string that bindView stored.
        intent.putExtra(JumboDB.PACK_DIR, (String) view.getTag());
        TextView packName = (TextView) view.findViewById(R.id.pack_name);
        // The pack name is read back from the bound TextView rather than from the cursor.
        intent.putExtra(PuzzleList.PACK_NAME, packName.getText().toString());
        startActivity(intent);
    }

    private class PackAdapter extends CursorAdapter
    {
        /**
         * Counts the puzzles with a nonzero best_solve_time, which PuzzleList treats as solved.
         * The pack id is appended at bind time.
         */
        private String numSolvedQuery = "SELECT COUNT(*) AS num FROM puzzle_data WHERE best_solve_time != 0 AND parent_pack = ";
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * Kept so that each bindView call can run the solved-count query.
         */
        private SQLiteDatabase db;

        private PackAdapter()
        {
            super(PuzzlePackList.this, JumboDB.getInstance().getReadableDatabase().rawQuery(packQuery, null), 0);
            db = JumboDB.getInstance().getReadableDatabase();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            long packid = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            String name = cursor.getString(cursor.getColumnIndex(JumboDB.PACK_NAME));
            TextView nameText = (TextView) view.findViewById(R.id.pack_name);
            nameText.setText(name);
            int numPuzzles = cursor.getInt(cursor.getColumnIndex(JumboDB.PACK_NUM_PUZZLES));
            // Runs one query per bound row. COUNT(*) always yields exactly one row, so moveToFirst
            // and column 0 give the count; for example, 20 puzzles with 3 nonzero best times show
            // "20 puzzles, 3 solved".
            Cursor solvedCursor = db.rawQuery(numSolvedQuery + packid, null);
            solvedCursor.moveToFirst();
            int numSolved = solvedCursor.getInt(0);
            solvedCursor.close();
            TextView numText = (TextView) view.findViewById(R.id.pack_num_puzzles_solved);
            numText.setText(numPuzzles + " puzzles, " + numSolved + " solved");
            String dir = cursor.getString(cursor.getColumnIndex(JumboDB.PACK_DIR));
            // onItemClick reads this tag to pass the pack directory to PuzzleList.
            view.setTag(dir);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return inflater.inflate(R.layout.pack_list_item, parent, false);
        }
    }
}
