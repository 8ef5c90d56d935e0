package aqu.jumbowordsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app as a user does: starts the pack list, taps rows, drags over the grid, and moves
 * each screen through the lifecycle that Android gives it.
 */
final class AppDriver {
    static ActivityController<PuzzlePackList> startPackList() {
        return Robolectric.buildActivity(PuzzlePackList.class).setup();
    }

    /** The bound row at that position, once the main looper has laid the list out. */
    static View row(Activity activity, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the intent that it started. */
    static Intent tap(Activity activity, int listId, int position) {
        final View row = row(activity, listId, position);
        final ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    static ActivityController<PuzzleList> openPack(ActivityController<PuzzlePackList> packs, int position) {
        final Intent intent = tap(packs.get(), R.id.pack_list, position);
        packs.pause().stop();
        return Robolectric.buildActivity(PuzzleList.class, intent).setup();
    }

    static ActivityController<PuzzleActivity> openPuzzle(ActivityController<PuzzleList> list, int position) {
        final Intent intent = tap(list.get(), R.id.puzzle_list, position);
        list.pause().stop();
        return Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
    }

    /** Leaves the screen on top and brings back the one below it. */
    static void back(ActivityController<?> top, ActivityController<?> below) {
        top.pause().stop().destroy();
        below.restart().resume();
    }

    static void setTimes(String puzzleName, int currentTime, int bestTime) {
        final ContentValues cv = new ContentValues();
        cv.put(JumboDB.PUZZLE_CURRENT_TIME, currentTime);
        cv.put(JumboDB.BEST_SOLVE_TIME, bestTime);
        JumboDB.getInstance().getWritableDatabase().update(JumboDB.PUZZLE_TABLE, cv, JumboDB.PUZZLE_NAME + " = ?", new String[]{ puzzleName });
    }

    /** The stored curr_time and best_solve_time of a puzzle. */
    static int[] times(String puzzleName) {
        final Cursor c = JumboDB.getInstance().getReadableDatabase().rawQuery("SELECT curr_time, best_solve_time FROM puzzle_data WHERE puzzle_name = ?", new String[]{ puzzleName });
        c.moveToFirst();
        final int[] times = { c.getInt(0), c.getInt(1) };
        c.close();
        return times;
    }

    static GridLayout grid(Activity puzzle) {
        return (GridLayout) ((FrameLayout) puzzle.findViewById(R.id.grid_container)).getChildAt(0);
    }

    static View square(Activity puzzle, int row, int col) {
        final GridLayout grid = grid(puzzle);
        return grid.getChildAt(row * grid.getColumnCount() + col);
    }

    static boolean isGreen(Activity puzzle, int row, int col) {
        return isGreen(square(puzzle, row, col));
    }

    static int greenCount(Activity puzzle) {
        int count = 0;
        final GridLayout grid = grid(puzzle);
        for(int x = 0; x < grid.getChildCount(); x++) {
            count += isGreen(grid.getChildAt(x)) ? 1 : 0;
        }
        return count;
    }

    private static boolean isGreen(View square) {
        return square.getBackground() instanceof ColorDrawable && ((ColorDrawable) square.getBackground()).getColor() == Color.GREEN;
    }

    static boolean isStruck(Activity puzzle, String word) {
        final ViewGroup words = (ViewGroup) puzzle.findViewById(R.id.word_list_grid);
        for(int x = 0; x < words.getChildCount(); x++) {
            final TextView entry = (TextView) words.getChildAt(x);
            if(entry.getText().toString().equals(word)) {
                return (entry.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
            }
        }
        throw new AssertionError("no word " + word);
    }

    /** Finds the four words of the "Colors" puzzle, the first of the first pack. */
    static void solveColors(Activity puzzle) {
        drag(puzzle, 0, 0, 0, 2); /* RED */
        drag(puzzle, 1, 0, 1, 4); /* GREEN, written backwards */
        drag(puzzle, 0, 5, 3, 5); /* PINK */
        drag(puzzle, 3, 1, 5, 1); /* TAN, written upwards */
    }

    /** The message of the dialog shown on a finish, after its "Yay!" button has been pressed. */
    static String closeSuccessDialog() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Drags a finger from one square to another along a row or a column, a square at a time. */
    static void drag(Activity puzzle, int fromRow, int fromCol, int toRow, int toCol) {
        final GridLayout grid = grid(puzzle);
        final int rowStep = Integer.signum(toRow - fromRow), colStep = Integer.signum(toCol - fromCol);
        touch(grid, MotionEvent.ACTION_DOWN, fromRow, fromCol);
        for(int r = fromRow, c = fromCol; r != toRow || c != toCol; ) {
            r += rowStep;
            c += colStep;
            touch(grid, MotionEvent.ACTION_MOVE, r, c);
        }
        touch(grid, MotionEvent.ACTION_UP, toRow, toCol);
    }

    private static void touch(GridLayout grid, int action, int row, int col) {
        final int side = grid.getChildAt(0).getLayoutParams().width;
        final long now = SystemClock.uptimeMillis();
        final MotionEvent e = MotionEvent.obtain(now, now, action, col * side + side / 2f, row * side + side / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }
}
