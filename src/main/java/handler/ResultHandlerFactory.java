/*
 * Turns a raw ZXing Result into a ResultHandler through ResultParser.parseResult, which picks the
 * result type.
 */
package handler;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
    private ResultHandlerFactory() {}

    public static ResultHandler create(Activity activity, Result result) {
        return new ResultHandler(ResultParser.parseResult(result));
    }
}
