/*
 * Holds one ParsedResult and exposes its type, its display text and the result itself;
 * BookInfoLoader checks the last of these for an ISBN.
 */
package handler;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps the ParsedResult that ZXing's ResultParser gives for a scanned code.
 */
public class ResultHandler {
    private final ParsedResult result;

    public ResultHandler(ParsedResult result) {
        this.result = result;
    }

    public ParsedResultType getType() {
        return result.getType();
    }

    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }

    public ParsedResult getResult() {
        return result;
    }
}
