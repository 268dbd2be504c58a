/*
 * Holds one history entry: the rebuilt Result, its database id, type, display text, favourite flag
 * and an in-memory selection flag. Only selection and favourite can change after construction.
 * getDate formats the Result timestamp as MM/dd/yyyy.
 */
package app.promo;

import android.text.format.DateFormat;

import java.util.Date;

import com.google.zxing.Result;

public final class HistoryItem {

    private int id;
    private String type;
    private String display;
    /**
     * 1 marks a favourite and anything else is plain. HistoryDatabase stores only 0 or 1.
     */
    private int favorite = 0;

    /**
     * UI-only checkbox state. It is never written to the database.
     */
    private boolean selected;
    private final Result result;

    HistoryItem(Result result, int id, int favorite, String type, String display, boolean selected) {
        this.result = result;
        this.type = type;
        this.display = display;
        this.selected = selected;

        this.id = id;
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Formats the Result's millisecond timestamp in the device's local time zone. Without a Result
     * it shows today's date.
     */
    public String getDate() {
        if (result != null)
            return DateFormat.format("MM/dd/yyyy", new Date(this.result.getTimestamp())).toString();
        else
            return DateFormat.format("MM/dd/yyyy", new Date()).toString();
    }

    public String getDisplay() {
        return this.display;
    }

    public int getFavorite() {
        return this.favorite;
    }

    public int getId() {
        return this.id;
    }

    public Result getResult() {
        return this.result;
    }

    public String getType() {
        return this.type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
