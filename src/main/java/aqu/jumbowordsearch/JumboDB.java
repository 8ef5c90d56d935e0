/*
 * Builds and fills a SQLite catalogue of puzzle packs and puzzles from the app's bundled assets.
 * One shared helper is created by initInstance and then fetched with getInstance, so initInstance
 * must run before any caller of getInstance touches the database. When the database file is first
 * created, onCreate makes the packs table and the puzzles table and then scans the puzzles asset
 * folder; onUpgrade repeats only the scan. Each pack folder's info XML supplies one pack row, and
 * every other file in that folder becomes one puzzle row with its grid size, word count and zeroed
 * timers.
 */
package aqu.jumbowordsearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;

public class JumboDB extends SQLiteOpenHelper {
    public static final String PUZZLE_TABLE = "puzzle_data";
    public static final String PACKS_TABLE = "installed_packs";
    public static final String PUZZLE_NAME = "puzzle_name";
    public static final String PUZZLE_ROWS = "puzzle_rows";
    public static final String PUZZLE_COLS = "puzzle_cols";
    public static final String PUZZLE_NUM_WORDS = "num_words";
    public static final String PUZZLE_PARENT_PACK = "parent_pack";
    public static final String PUZZLE_FILE = "puzzle_file";
    public static final String PUZZLE_CURRENT_TIME = "curr_time";
    public static final String BEST_SOLVE_TIME = "best_solve_time";
    public static final String PACK_NAME = "pack_name";
    public static final String PACK_NUM_PUZZLES = "num_puzzles";
    public static final String PACK_DIR = "pack_dir";
    private static final String DB_NAME = "jwsdb";
    private static final int DB_VERSION = 1;
    public static final String PUZZLE_DIR = "puzzles";
    private static final String PACK_INFO_FILE = "pack_info.xml";
    /**
     * Shared helper stored by initInstance; it stays null until that call has run.
     */
    private static JumboDB INSTANCE;
    /**
     * Kept so loadPuzzleData can reach the asset manager through the context given to
     * initInstance.
     */
    private Context context;

    private JumboDB(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static JumboDB getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a fresh helper and overwrites the shared reference, so getInstance returns
     * the latest one.
     */
    public static void initInstance(final Context c) {
        INSTANCE = new JumboDB(c);
    }

    /**
     * Runs only when the database file does not exist yet. The packs table takes its _ID from the
     * pack info file rather than from autoincrement, so loadPuzzleData can test whether a pack is
     * already stored by looking up that id.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        /* create the packs table */
        db.execSQL("CREATE TABLE " + PACKS_TABLE +
                   " (" +
                   BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                   PACK_NAME + " TEXT, " +
                   PACK_DIR + " TEXT, " +
                   PACK_NUM_PUZZLES + " INTEGER " +
                   "); ");

        /* create the puzzle entries table */
        db.execSQL("CREATE TABLE " + PUZZLE_TABLE +
                   " (" +
                   BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                   PUZZLE_PARENT_PACK + " INTEGER, " +
                   PUZZLE_FILE + " TEXT, " +
                   PUZZLE_NAME + " TEXT, " +
                   PUZZLE_ROWS + " INTEGER, " +
                   PUZZLE_COLS + " INTEGER, " +
                   PUZZLE_NUM_WORDS + " INTEGER, " +
                   BEST_SOLVE_TIME + " INTEGER, " +
                   PUZZLE_CURRENT_TIME + " INTEGER " +
                   ");");
        // Uses the db handed in, because the helper is still in the middle of opening the database
        // at this point.
        this.loadPuzzleData(db);
    }

    /**
     * Only rescans the assets and leaves the tables as they are, so packs already stored are
     * skipped by id and only new pack folders are added.
     */
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        this.loadPuzzleData(db);
    }

    /**
     * Walks every folder under the puzzles asset directory. For each folder it reads the pack id
     * from the info file and counts stored packs with that id. Only a count of zero leads to
     * inserting the pack row and then one puzzle row for each other file in the folder, so a pack
     * that is already stored is skipped whole.
     */
    private void loadPuzzleData(final SQLiteDatabase db) {
        try {
            // The pack id is appended to this prefix for each folder, giving for example "...
            // WHERE _id = 7".
            final String packQuery = "SELECT COUNT(*) AS num FROM " + PACKS_TABLE + " WHERE " + BaseColumns._ID + " = ";
            final String[] packDirs = context.getAssets().list(PUZZLE_DIR);
            for (String dir : packDirs) {
                final String infoPath = PUZZLE_DIR + File.separatorChar + dir + File.separatorChar + PACK_INFO_FILE;
                final Element infoE = XMLHelper.getXMLFromFile(context.getAssets().open(infoPath));
                final long id = XMLHelper.getNodeLong(infoE, "id");

                final Cursor pCurs = db.rawQuery(packQuery + id, null);
                // COUNT(*) always returns exactly one row, so moveToFirst lands on it and column 0
                // holds the count.
                pCurs.moveToFirst();
                final int num = pCurs.getInt(0); /* get number of packs with the given id */
                pCurs.close();
                if(num == 0) { /* id is valid (not already in database) */
                    // One ContentValues object serves first the pack row and then each puzzle row
                    // in turn.
                    final ContentValues cv = new ContentValues();

                    final String packName = XMLHelper.getNodeText(infoE, "name");
                    final int numPuzzles = XMLHelper.getNodeInt(infoE, "num_puzzles");
                    cv.put(BaseColumns._ID, id);
                    cv.put(PACK_NAME, packName);
                    cv.put(PACK_NUM_PUZZLES, numPuzzles);
                    cv.put(PACK_DIR, dir);
                    db.insert(PACKS_TABLE, null, cv);

                    // Lists the same folder again to get its puzzle files; the info file is
                    // excluded just below.
                    final String[] puzzleFiles = context.getAssets().list(PUZZLE_DIR + File.separatorChar + dir);
                    for(String file : puzzleFiles) {
                        if(!file.equals(PACK_INFO_FILE)) {
                            // Clearing drops the pack columns and the previous puzzle's values, so
                            // none of them leak into this insert.
                            cv.clear();

                            final String puzzlePath = PUZZLE_DIR + File.separatorChar + dir + File.separatorChar + file;
                            final Element puzzE = XMLHelper.getXMLFromFile(context.getAssets().open(puzzlePath));

                            // Row and column counts come from attributes on the puzzle's root
                            // element and must parse as integers.
                            final int rows = Integer.parseInt(puzzE.getAttribute("rows"));
                            final int cols = Integer.parseInt(puzzE.getAttribute("cols"));
                            // The word count is the number of word children under the single
                            // wordlist element.
                            final int numWords = XMLHelper.getChildrenByName(XMLHelper.getUniqueElement(puzzE, "wordlist"), "word").size();

                            cv.put(PUZZLE_PARENT_PACK, id);
                            cv.put(PUZZLE_FILE, file);
                            cv.put(PUZZLE_NAME, puzzE.getAttribute("name"));
                            cv.put(PUZZLE_ROWS, rows);
                            cv.put(PUZZLE_COLS, cols);
                            cv.put(PUZZLE_NUM_WORDS, numWords);
                            // Both timers start at 0, and PuzzleActivity treats a best time of 0
                            // as meaning no record yet.
                            cv.put(PUZZLE_CURRENT_TIME, 0);
                            cv.put(BEST_SOLVE_TIME, 0);

                            db.insert(PUZZLE_TABLE, null, cv);
                        }
                    }
                }
            }
        }
        catch (IOException exc) {
            // An asset read failure ends the whole scan, while any rows inserted before it stay in
            // the tables.
            exc.printStackTrace();
        }
    }
}
