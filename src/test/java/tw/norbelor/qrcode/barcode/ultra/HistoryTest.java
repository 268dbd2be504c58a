/*
 * Tests the scan history both through the UI and directly on HistoryDatabase. The first test scans
 * two codes and then uses the history menu to list, open, star, filter, export and delete them,
 * checking the list rows against the database through rows. The second builds the activity without
 * setup, as a context only, and exercises insert order, exact matching, display updates,
 * favourites and deletion. The third checks that exporting an empty history only shows an alert.
 * Menu items are chosen by calling onOptionsItemSelected with items from the shadow's options
 * menu.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.promo.HistoryDatabase;
import app.promo.HistoryFragment;
import app.promo.HistoryItem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest {
    private void menu(int id) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
        idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.history_list);
    }

    /**
     * Each call builds a row view from the adapter for position i, passing no view to reuse.
     */
    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    private String text(int i) {
        return ((TextView) row(i).findViewById(R.id.contents)).getText().toString();
    }

    private void waitForRows(int n) {
        // The count check waits for the list to reload after a change, not just for the list to
        // exist.
        waitFor(() -> screen() instanceof HistoryFragment && list() != null && list().getAdapter().getCount() == n);
    }

    private List<HistoryItem> rows(boolean favourites) {
        return new HistoryDatabase(activity).query(favourites);
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void historyListsOpensStarsFiltersExportsAndDeletes() throws Exception {
        start(true);
        scan("first code", BarcodeFormat.QR_CODE);
        // The saved row is polled from the database before going back.
        waitFor(() -> rows(false).size() == 1);
        // Back leaves the result screen for the scanner, so the second scan can run.
        back();
        scan("say \"hi\"", BarcodeFormat.QR_CODE);
        waitFor(() -> rows(false).size() == 2);

        menu(R.id.menu_history);
        waitForRows(2);
        // Rows are newest first, so the second scan is row 0.
        assertEquals("say \"hi\"", text(0));
        assertEquals("first code", text(1));
        // The date column shows today's date as MM/dd/yyyy.
        String today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
        assertEquals(today, ((TextView) row(1).findViewById(R.id.date)).getText().toString());

        // A row opens as a result screen (not saved again); back returns to the list.
        click(row(1), R.id.contents);
        waitFor(() -> screen() instanceof ResultFragment);
        assertEquals("first code", ((TextView) activity.findViewById(R.id.resultConts)).getText().toString());
        back();
        waitForRows(2);
        // Opening a row from the history added no new row.
        assertEquals(2, rows(false).size());

        // Star the older row: database and icon follow; the favourites filter shows only it.
        View starred = row(1);
        ImageView star = starred.findViewById(R.id.favorite);
        click(starred, R.id.favorite);
        waitFor(() -> rows(true).size() == 1);
        // The icon swap is checked through the resource id the drawable was created from.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.favorite_1);
        // menu_history toggles the favourites filter: once to show only starred rows, and again to
        // show all rows.
        menu(R.id.menu_history);
        waitForRows(1);
        assertEquals("first code", text(0));
        menu(R.id.menu_history);
        waitForRows(2);

        // Export: CSV in the external cache, fields quoted, quotes doubled, shared by content URI.
        menu(R.id.menu_info);
        Intent[] started = new Intent[1];
        // The chooser may start later, so nextStarted is polled until it returns non-null.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://" + activity.getPackageName() + ".fileprovider/external_cache/history.csv"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        File csv = new File(activity.getExternalCacheDir(), "history.csv");
        // For example, the contents say "hi" become "say ""hi""" inside their quotes, and rows are
        // written newest first.
        assertEquals("\"" + today + "\",\"TEXT\",\"say \"\"hi\"\"\"\n\"" + today + "\",\"TEXT\",\"first code\"\n",
                new String(Files.readAllBytes(csv.toPath())));

        // Select all, delete with progress: list and database empty.
        menu(R.id.menu_delete_history);
        // The progress maximum equals the row count, 2, and the dialog is closed once the list is
        // empty.
        menu(R.id.menu_share);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        waitForRows(0);
        assertFalse(progress.isShowing());
        assertEquals(0, rows(false).size());
    }

    @Test
    public void databaseOrdersFiltersMatchesUpdatesAndDeletes() throws Exception {
        // The activity is built but not set up, since it only serves as a Context for the
        // database.
        activity = Robolectric.buildActivity(MainFragmentActivity.class).get();
        HistoryDatabase db = new HistoryDatabase(activity);
        String[] texts = {"abc", "abcdef", "abc"};
        for (int i = 0; i < texts.length; i++) {
            db.insert(new Result(texts[i], null, null, BarcodeFormat.QR_CODE), "TEXT", "shown" + i);
            // The short pause keeps the insert times apart, so the newest-first order checked
            // below is fixed.
            Thread.sleep(5);
        }
        List<HistoryItem> all = rows(false);
        assertEquals(3, all.size());
        assertEquals("shown2", all.get(0).getDisplay());
        assertEquals("shown0", all.get(2).getDisplay());

        // exists matches whole contents: abc is found, but its prefix ab is not.
        assertTrue(db.exists("abc"));
        assertFalse(db.exists("ab"));

        // updateDisplay changes every row with the same contents, so both abc rows become memo and
        // abcdef keeps shown1.
        db.updateDisplay("abc", "memo");
        all = rows(false);
        assertEquals("memo", all.get(0).getDisplay());
        assertEquals("shown1", all.get(1).getDisplay());
        assertEquals("memo", all.get(2).getDisplay());

        int id = all.get(1).getId();
        // updateFavorite returns the number of rows changed: 1 for a real id and 0 for an unknown
        // one.
        assertEquals(1, db.updateFavorite(id, 1));
        assertEquals(0, db.updateFavorite(9999, 1));
        List<HistoryItem> favourites = rows(true);
        assertEquals(1, favourites.size());
        assertEquals(id, favourites.get(0).getId());

        db.delete(id);
        all = rows(false);
        assertEquals(2, all.size());
        assertTrue(all.stream().noneMatch(item -> item.getId() == id));
        // Deleting by id removed the only abcdef row.
        assertFalse(db.exists("abcdef"));
    }

    @Test
    public void exportOfEmptyHistoryAlertsAndWritesNothing() {
        start(true);
        menu(R.id.menu_history);
        waitForRows(0);
        menu(R.id.menu_info);
        // With no rows, export shows menu_history_alert6, writes no CSV and starts nothing.
        assertEquals(activity.getString(R.string.menu_history_alert6), alertMessage());
        assertFalse(new File(activity.getExternalCacheDir(), "history.csv").exists());
        assertEquals(null, nextStarted());
    }
}
