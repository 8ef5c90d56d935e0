/*
 * Shows one word-search puzzle, lets the player select words by dragging across the grid, and
 * keeps progress and timing. onCreate loads the puzzle XML named by the intent, builds the letter
 * grid and word list, and reapplies words saved in a private found-words file. A drag builds a
 * straight horizontal or vertical run that checkWord matches forwards or backwards. Time
 * accumulates between onResume and onPause; onStop saves the running time and found words, while
 * checkCompletion records the solve time, deletes the file and shows a success dialog.
 */
package aqu.jumbowordsearch;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class PuzzleActivity extends AppCompatActivity {
    public static final String PUZZLE_ID = "puzzid";
    public static final String PUZZLE_FILE = "puzzfile";
    private static final String FOUND_TAG = "foundword";
    private static final String FOUND_ROW = "row";
    private static final String FOUND_COL = "col";
    private static final String FOUND_DIRECTION = "dir";
    private static final int FOUND_HORIZ = 0;
    private static final int FOUND_VERT = 1;
    private static final int SQUARE_MODE_UNMARKED = 0;
    private static final int SQUARE_MODE_CURRENT = 1;
    private static final int SQUARE_MODE_FOUND = 2;
    /**
     * Screen size and word-cell layout are static, so they are measured once per process and
     * shared by every instance of this activity.
     */
    private static boolean sizeInited = false;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Width of each word-list cell is the screen width minus 20 px, split three ways; for example
     * 1080 px gives 1060 / 3 = 353 px after integer division.
     */
    private static ViewGroup.LayoutParams wordParams;
    /**
     * Keyed by the word with its spaces removed, because a grid selection never contains spaces;
     * the same key is used by checkWord and by the found-words file.
     */
    private HashMap<String, WordListEntry> wordViews;
    private ViewGroup.LayoutParams letterParams;
    /**
     * Side of one letter square in pixels; onTouchEvent also divides touch coordinates by it to
     * find the touched cell.
     */
    private int letterDim;
    private int letterSize;
    private PuzzleGrid gridview;
    private long puzzleId;
    /**
     * Seconds spent on this puzzle in earlier sessions plus every completed resume-to-pause span
     * of this one.
     */
    private int currentSolveTime;
    private int bestTime;
    /**
     * Wall-clock time in seconds at the latest onResume.
     */
    private long startTime;
    private String foundWordsFile;

    public PuzzleActivity() {
        super();
        this.wordViews = new HashMap<>();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        if(!sizeInited) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            final int hPadding = 5;
            final int vPadding = 5;
            wordParams = new ViewGroup.LayoutParams((screenWidth - ((hPadding * 2) + (vPadding * 2))) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

            sizeInited = true;
        }

        final Toolbar mainToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = this.getIntent();
        // Missing extras fall back to 0, so both timers then start as if the puzzle had never been
        // played.
        this.puzzleId = intent.getLongExtra(PUZZLE_ID, 0);
        final String puzzleFile = intent.getStringExtra(PUZZLE_FILE);
        final String dir = intent.getStringExtra(JumboDB.PACK_DIR);
        this.currentSolveTime = intent.getIntExtra(JumboDB.PUZZLE_CURRENT_TIME, 0);
        this.bestTime = intent.getIntExtra(JumboDB.BEST_SOLVE_TIME, 0);
        Element puzzE = null;

        // Builds the same asset path JumboDB used when indexing, in the form puzzles/dir/file.
        final String puzzlePath = JumboDB.PUZZLE_DIR + File.separatorChar + dir + File.separatorChar + puzzleFile;
        // A failed open leaves puzzE null, which sends control to the error toast below.
        try {
            puzzE = XMLHelper.getXMLFromFile(getAssets().open(puzzlePath));
        }
        catch (IOException exc) {}

        if(puzzE != null) {
            final String name = puzzE.getAttribute("name");
            getSupportActionBar().setTitle(name);

            final int rows = Integer.parseInt(puzzE.getAttribute("rows"));
            final int cols = Integer.parseInt(puzzE.getAttribute("cols"));

            final String grid = XMLHelper.getNodeText(puzzE, "grid");

            // Squares span the full screen width; for example 1080 px over 15 columns gives 72 px
            // squares with 54 px text.
            this.letterDim = screenWidth / cols; /* the length of one side of a square */
            this.letterSize = (int)(this.letterDim * 0.75);
            this.letterParams = new ViewGroup.LayoutParams(letterDim, letterDim);

            // The grid text is read in row-major order with spaces and newlines skipped.
            this.gridview = new PuzzleGrid(rows, cols, grid);
            final FrameLayout frame = (FrameLayout)findViewById(R.id.grid_container);
            frame.addView(gridview);

            final GridLayout wordlistview = (GridLayout)findViewById(R.id.word_list_grid);

            final Element wordlistElem = XMLHelper.getUniqueElement(puzzE, "wordlist");
            ArrayList<Element> wordElems = XMLHelper.getChildrenByName(wordlistElem, "word");
            for (Element e : wordElems) {
                final String word = e.getTextContent();
                final WordListEntry wle = new WordListEntry(word);
                // Spaces are dropped from the lookup key so a two-word entry matches its letters
                // as selected on the grid, while the list still shows the spaced text.
                final String findWord = word.replace(" ", "");
                this.wordViews.put(findWord, wle);
                wordlistview.addView(wle);
            }
            wordlistview.invalidate();
            wordlistview.requestLayout();

            // Set only when the puzzle loaded; both onStop and checkCompletion read it afterwards.
            this.foundWordsFile = name + "_found.xml";
            File infile = new File(this.getFilesDir(), this.foundWordsFile);
            // No file means no words were saved yet; otherwise each saved word marks its list
            // entry and its grid squares.
            if(infile.exists()) {
                final Element foundElem = XMLHelper.getXMLFromFile(infile);
                wordElems = XMLHelper.getChildrenByName(foundElem, FOUND_TAG);
                for(Element fe : wordElems) {
                    final int frow = Integer.parseInt(fe.getAttribute(FOUND_ROW));
                    final int fcol = Integer.parseInt(fe.getAttribute(FOUND_COL));

                    final String word = fe.getTextContent();
                    final int fdir = Integer.parseInt(fe.getAttribute(FOUND_DIRECTION));

                    // Saved words were written with the spaceless map key, so they look up the map
                    // directly.
                    this.wordViews.get(word).setFound(frow, fcol, fdir);

                    int row = frow, col = fcol;
                    // Horizontal words step along columns only and vertical ones along rows only;
                    // for example a 4-letter horizontal word starting at (2,3) marks (2,3) through
                    // (2,6).
                    final int rowStep = (fdir == FOUND_HORIZ) ? 0 : 1;
                    final int colStep = (fdir == FOUND_VERT) ? 0 : 1;
                    for(int x = 0; x < word.length(); x++) {
                        this.gridview.setFound(row, col);
                        row += rowStep;
                        col += colStep;
                    }
                }
            }
        }
        else {
            // The word list then stays empty, so isComplete returns true and onStop saves nothing
            // for this puzzle.
            Toast.makeText(this, "Error loading puzzle. Please try again.", Toast.LENGTH_SHORT).show();
        }

        /* initialize the admob ad view */
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Restarts the session clock in whole seconds, the same unit as the timer columns in the
     * database.
     */
    protected void onResume() {
        super.onResume();
        this.startTime = (System.currentTimeMillis()/1000);
    }

    protected void onPause() {
        super.onPause();
        // Adds the visible span to the running total; for example resuming at 1000 s and pausing
        // at 1090 s adds 90.
        final long timeDelta = (System.currentTimeMillis()/1000) - this.startTime;
        this.currentSolveTime += timeDelta;
    }

    /**
     * Saves the running time and the found words whenever the player leaves a puzzle that is not
     * yet finished.
     */
    protected void onStop() {
        super.onStop();
        // A finished puzzle's time and progress were already reset by checkCompletion.
        if(isComplete()) {
            return;
        }

        final ContentValues cv = new ContentValues();
        cv.put(JumboDB.PUZZLE_CURRENT_TIME, currentSolveTime);
        // Updates only the current time column; the best time is written only by checkCompletion.
        JumboDB.getInstance().getWritableDatabase().update(JumboDB.PUZZLE_TABLE, cv, BaseColumns._ID + " = ?", new String[]{ Long.toString(this.puzzleId) });

        final StringBuilder foundWords = new StringBuilder();
        // Each found entry becomes one element carrying its start cell, direction and spaceless
        // word, in the same format onCreate parses back.
        for(String word : this.wordViews.keySet()) {
            final WordListEntry wordView = this.wordViews.get(word);
            if(wordView.isFound()) {
                foundWords.append("<" + FOUND_TAG + " " + FOUND_ROW + "=\"" + wordView.getRow() + "\" " + FOUND_COL + "=\"" + wordView.getCol() + "\" " + FOUND_DIRECTION + "=\"" + wordView.getDir() + "\">" + word + "</" + FOUND_TAG + ">");
            }
        }
        // With no found words nothing is written, so any earlier file is left as it was.
        if(foundWords.length() > 0) {
            try {
                final String xml = "<foundwords>" + foundWords.toString() + "</foundwords>";
                FileOutputStream out = this.openFileOutput(foundWordsFile, Context.MODE_PRIVATE);
                out.write(xml.getBytes());
                out.close();
            }
            catch(Exception exc) {
                /* no need to do anything here */
            }
        }
    }

    /**
     * Looks up the selected letters as dragged, then reversed, so words dragged right to left or
     * bottom to top also count. reverse changes the caller's StringBuilder in place; the grid
     * empties it again on the next ACTION_DOWN. On a match the entry stores the start cell and
     * direction from the caller, and selecting an already found word matches again and returns
     * true.
     */
    private boolean checkWord(StringBuilder word, int row, int col, int dir) {
        final String wordStr = word.toString();
        boolean found = false;

        if(this.wordViews.containsKey(wordStr)) {
            this.wordViews.get(wordStr).setFound(row, col, dir);
            found = true;
        }
        else {
            final String reverse = word.reverse().toString();
            if(this.wordViews.containsKey(reverse)) {
                this.wordViews.get(reverse).setFound(row, col, dir);
                found = true;
            }
        }

        return found;
    }

    /**
     * Runs after each successful match. The solve time is the stored total plus the span since the
     * last onResume, because onPause has not run for this span yet; for example 300 stored plus 45
     * gives 345.
     */
    private void checkCompletion() {
        if(isComplete()) {
            final long timeDelta = (System.currentTimeMillis()/1000) - this.startTime;
            final int solveTime = this.currentSolveTime + (int)timeDelta;
            final ContentValues cv = new ContentValues();
            // Reset to 0 so the next play starts timing afresh; onStop skips its own update
            // because the puzzle now counts as complete.
            cv.put(JumboDB.PUZZLE_CURRENT_TIME, 0);
            // A best time of 0 means there is no record yet, so the first completion always stores
            // its time.
            if(bestTime == 0 || solveTime < bestTime) {
                cv.put(JumboDB.BEST_SOLVE_TIME, solveTime);
            }
            JumboDB.getInstance().getWritableDatabase().update(JumboDB.PUZZLE_TABLE, cv, BaseColumns._ID + " = ?", new String[]{ Long.toString(this.puzzleId) });

            // Deleting the file makes the next visit start with an empty grid.
            File foundfile = new File(this.getFilesDir(), this.foundWordsFile);
            if(foundfile.exists()) {
                foundfile.delete();
            }

            new SuccessDialog(solveTime).show();
        }
    }

    /**
     * Returns false at the first unfound entry; an empty word list counts as complete.
     */
    private boolean isComplete() {
        boolean complete = true;
        for(WordListEntry wle : this.wordViews.values()) {
            if(!wle.isFound()) {
                complete = false;
                break;
            }
        }
        return complete;
    }

    /**
     * Builds the end-of-puzzle message and closes the activity when its button is pressed. It
     * compares against bestTime as received from the intent, which checkCompletion never changes,
     * so the record message agrees with what was written to the database.
     */
    protected class SuccessDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
        public SuccessDialog(int solveTime) {
            super(PuzzleActivity.this);

            final StringBuilder msg = new StringBuilder("You solved the puzzle!\n" +
                                                        "Solve time: " + solveTime + "\n");
            if(bestTime == 0 || solveTime < bestTime) {
                msg.append("New record!");
            }
            else {
                msg.append("Best time: " + bestTime);
            }
            this.setMessage(msg.toString());
            this.setPositiveButton("Yay!", this);
        }

        public void onClick(DialogInterface dialog, int which) {
            PuzzleActivity.this.finish();
        }
    }

    /**
     * One grid cell. mode tracks its highlight, and oldMode keeps the state from before the
     * current drag so a failed selection can restore it.
     */
    private class LetterSquare extends TextView {
        private int mode = SQUARE_MODE_UNMARKED;
        private int oldMode;

        private LetterSquare(Character c) {
            super(PuzzleActivity.this);

            this.setLayoutParams(letterParams);
            this.setText(String.valueOf(c));
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize);
            this.setGravity(Gravity.CENTER);
        }

        /**
         * Saves the prior mode before highlighting, so reset can bring back a green or white
         * background.
         */
        private void setCurrent() {
            this.oldMode = this.mode;
            this.mode = SQUARE_MODE_CURRENT;

            this.setBackgroundColor(Color.YELLOW);
        }

        /**
         * Later drags through this square save FOUND as oldMode, so a failed selection repaints it
         * green.
         */
        private void setFound() {
            this.mode = SQUARE_MODE_FOUND;

            this.setBackgroundColor(Color.GREEN);
        }

        /**
         * Restores the mode saved by setCurrent; any mode other than FOUND paints the square
         * white.
         */
        private void reset() {
            this.mode = this.oldMode;

            if(this.mode == SQUARE_MODE_FOUND) {
                this.setBackgroundColor(Color.GREEN);
            }
            else {
                this.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Holds the letter squares and turns touches into word selections. currentWord and
     * currentSquares hold the run being dragged, and both are emptied at each ACTION_DOWN.
     */
    private class PuzzleGrid extends GridLayout {
        private int rows;
        private int cols;
        private LetterSquare[][] letters;
        private StringBuilder currentWord;
        private ArrayList<LetterSquare> currentSquares;
        private int oldClickRow;
        private int oldClickCol;
        /**
         * Start cell of the current drag; moves are accepted only along its row or its column.
         */
        private int wordStartRow;
        private int wordStartCol;
        private int wordDir;

        private PuzzleGrid(int rows, int cols, String grid) {
            super(PuzzleActivity.this);
            this.currentWord = new StringBuilder();
            this.currentSquares = new ArrayList<>();
            this.wordDir = -1;

            this.setColumnCount(cols);
            this.setBackgroundColor(Color.WHITE);

            this.rows = rows;
            this.cols = cols;
            this.letters = new LetterSquare[rows][cols];

            // Fills the letters row by row; for example with 4 columns the fifth letter wraps to
            // row 1, column 0. The grid text must hold no more than rows times cols letters or
            // indexing would pass the last row.
            int currRow = 0, currCol = 0;
            for(int x = 0; x < grid.length(); x++) {
                final Character c = grid.charAt(x);
                if(c != ' ' && c != '\n') {
                    final LetterSquare square = new LetterSquare(c);
                    this.addView(square);
                    this.letters[currRow][currCol] = square;
                    currCol = (currCol + 1) % cols;
                    if(currCol == 0) {
                        currRow++;
                    }
                }
            }
        }

        /**
         * Used when restoring saved words; row and col must lie inside the grid.
         */
        private void setFound(int row, int col) {
            this.letters[row][col].setFound();
        }

        public boolean onTouchEvent(MotionEvent e) {
            boolean handled = true;
            final int clickY = (int)e.getY(); /* getting y gives the pixel row in which the click occurred */
            final int clickX = (int)e.getX(); /* getting x gives the pixel column in which the click occurred */
            // For example, with 72 px squares a touch at y = 150 falls in row 2.
            final int clickLetterRow = (clickY / letterDim); /* getting the row in the matrix corresponding to the click location */
            final int clickLetterCol = clickX / letterDim; /* getting the column in the matrix corresponding to the click location */
            if(clickLetterRow >= 0 && clickLetterCol >= 0 && clickLetterRow < rows && clickLetterCol < cols) { /* coordinates are inside the matrix! */
                final LetterSquare clickedLetter = this.letters[clickLetterRow][clickLetterCol];
                switch(e.getAction()) {
                    case MotionEvent.ACTION_DOWN: /* new click - start building a new word */
                        this.currentWord.setLength(0); /* reset word - potentially leftover from earlier events */
                        this.currentSquares.clear(); /* reset selected squares - might be leftover from earlier events */
                        this.currentWord.append(clickedLetter.getText().toString());
                        this.currentSquares.add(clickedLetter); /* add the clicked square */
                        this.oldClickRow = clickLetterRow;
                        this.oldClickCol = clickLetterCol;
                        this.wordStartRow = clickLetterRow;
                        this.wordStartCol = clickLetterCol;
                        clickedLetter.setCurrent(); /* set the square visually as part of the current word */
                        break;
                    case MotionEvent.ACTION_MOVE: /* event is the continuation of a click */
                        // A move counts only when it reaches a new cell while staying in the start
                        // column or the start row. Repeated events in the same cell add nothing,
                        // since both comparisons with the old cell fail.
                        if((clickLetterRow != this.oldClickRow && clickLetterCol == this.wordStartCol) || (clickLetterCol != this.oldClickCol && clickLetterRow == this.wordStartRow)) {
                            /* move is down a new column, or right on a new row. if this extended across both rows and columns it would already be invalid */
                            this.currentWord.append(clickedLetter.getText().toString());
                            this.currentSquares.add(clickedLetter);
                            this.oldClickRow = clickLetterRow;
                            this.oldClickCol = clickLetterCol;
                            clickedLetter.setCurrent();
                            break;
                        }
                        /* otherwise pass the event to super method */
                        handled = super.onTouchEvent(e);
                        break;
                    case MotionEvent.ACTION_UP: /* click up after being down. finish this word */
                        // The direction depends only on whether the release cell shares the start
                        // row, so a single-square tap counts as horizontal.
                        this.wordDir = (clickLetterRow == this.wordStartRow) ? FOUND_HORIZ : FOUND_VERT;
                        // The word is saved from its left or top end, whichever way it was dragged.
                        if(checkWord(this.currentWord, Math.min(this.wordStartRow, this.oldClickRow), Math.min(this.wordStartCol, this.oldClickCol), this.wordDir)) {
                            /* word found, set both found and marked color for each square of current word */
                            for(LetterSquare l : this.currentSquares) {
                                // Squares of a match turn green and stay that way.
                                l.setFound();
                            }
                            checkCompletion(); /* check to see if we just found the last word and the puzzle is done */
                        }
                        else {
                            /* word not found, return each square of current word to former color */
                            for(LetterSquare l : this.currentSquares) {
                                l.reset();
                            }
                        }
                        // Cleared so no direction carries over into the next drag.
                        this.wordDir = -1;
                        break;
                    default: /* a different click event has occured - pass to super method */
                        handled = super.onTouchEvent(e);
                        break;
                }
            }
            else { /* touch occurred outside the matrix - pass to super method */
                // A drag released off the grid finds nothing, so its squares get their former color.
                if(e.getAction() == MotionEvent.ACTION_UP) {
                    for(LetterSquare l : this.currentSquares) {
                        l.reset();
                    }
                }
                handled = super.onTouchEvent(e);
            }
            return handled;
        }
    }

    /**
     * One word in the list. Once found it keeps the start cell and direction that onStop saves,
     * and is shown struck through in grey.
     */
    private class WordListEntry extends TextView {
        private boolean found;
        private int startRow;
        private int startCol;
        private int wordDir;

        private WordListEntry(String word) {
            super(PuzzleActivity.this);
            this.found = false;

            this.setLayoutParams(wordParams);
            this.setTextColor(Color.BLACK);
            this.setText(word);
            this.setGravity(Gravity.CENTER);
        }

        private String getWord() { return this.getText().toString(); }
        private int getRow() { return this.startRow; }
        private int getCol() { return this.startCol; }
        private int getDir() { return this.wordDir; }

        private boolean isFound() { return this.found; }
        /**
         * Calling this again for a word already found overwrites its stored start cell and
         * direction.
         */
        private void setFound(int row, int col, int dir) {
            this.found = true;
            this.startRow = row;
            this.startCol = col;
            this.wordDir = dir;
            /* mark as found */
            this.setPaintFlags(this.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.setTextColor(Color.GRAY);
        }
    }
}
