/*
 * load checks the scan and reads the shown text and the base address on the calling thread. It
 * then starts a new thread that fetches the JSON through get and builds the extra lines. Those
 * lines go to the TextView through runOnUiThread and to the history row keyed by the barcode text.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import handler.ResultHandler;
import tw.norbelor.qrcode.barcode.ultra.R;

/**
 * Looks an ISBN up in the books volumes API off the main thread and adds the title, authors and
 * page count to the shown contents and to the history row. No answer leaves everything as it is.
 * The base address is the APPDATA preference BOOKS_API_BASE, or else R.string.books_api_base.
 */
public final class BookInfoLoader {
    /**
     * Serves as both the connect and the read timeout, so one lookup can wait about 10 s to
     * connect and about 10 s on each blocking read.
     */
    private static final int TIMEOUT_MS = 10000;

    private BookInfoLoader() {
    }

    public static void load(final TextView contents, final Result barcode, ResultHandler handler,
                            final HistoryDatabase history, final Activity activity) {
        // A missing handler or any result that is not an ISBN returns at once, so no thread is
        // started.
        if (handler == null || !(handler.getResult() instanceof ISBNParsedResult)) {
            return;
        }
        final String isbn = ((ISBNParsedResult) handler.getResult()).getISBN();
        // Read here because the view must not be touched from the worker thread; it is also the
        // prefix the details are appended to.
        final String shown = contents.getText().toString();
        final String base = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE)
                .getString("BOOKS_API_BASE", activity.getString(R.string.books_api_base));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With base B and ISBN N the request goes to B/books/v1/volumes?q=isbn:N.
                    JSONObject answer = new JSONObject(get(base + "/books/v1/volumes?q=isbn:" + isbn));
                    // A missing or zero totalItems means no match, so the thread ends without
                    // touching the view or the history.
                    if (answer.optInt("totalItems", 0) <= 0) {
                        return;
                    }
                    // Only the first item is used; a missing items array or volumeInfo throws and
                    // ends in the catch below.
                    JSONObject info = answer.getJSONArray("items").getJSONObject(0).getJSONObject("volumeInfo");

                    StringBuilder text = new StringBuilder(shown);
                    String title = info.optString("title", "");
                    if (!title.isEmpty()) {
                        text.append('\n').append(title);
                    }
                    JSONArray authors = info.optJSONArray("authors");
                    // All authors share one line, joined by commas: ["A", "B"] gives "A, B".
                    if (authors != null && authors.length() > 0) {
                        text.append('\n');
                        for (int i = 0; i < authors.length(); i++) {
                            if (i > 0) {
                                text.append(", ");
                            }
                            text.append(authors.getString(i));
                        }
                    }
                    // A missing or zero pageCount adds nothing.
                    int pages = info.optInt("pageCount", 0);
                    if (pages > 0) {
                        text.append('\n').append(pages).append(" pages");
                    }

                    final String details = text.toString();
                    // Equal text means none of title, authors or page count was present, so
                    // neither the view nor the history changes.
                    if (details.equals(shown)) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contents.setText(details);
                        }
                    });
                    // Runs on this worker thread and is keyed by the raw barcode text.
                    history.updateDisplay(barcode.getText(), details);
                } catch (Exception e) {
                    // No answer: the contents stay as they are
                }
            }
        }).start();
    }

    /**
     * Returns the body decoded as UTF-8. Any status other than 200 throws an IOException carrying
     * the code, and the finally block disconnects in every case.
     */
    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
