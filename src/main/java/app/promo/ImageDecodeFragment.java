package app.promo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import handler.ResultHandlerFactory;
import tw.norbelor.qrcode.barcode.ultra.ResultFragment;

/**
 * The result screen for a picture picked from the gallery: decodeImage finds the code in it.
 */
public class ImageDecodeFragment extends ResultFragment {

    /**
     * Reads the picture and decodes it with ZXing. On success the result is handed to this screen
     * and true is returned; a picture without a code, or one that can't be read, gives false.
     */
    public boolean decodeImage(Activity activity, Uri uri) {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            setBarcode(result, ResultHandlerFactory.create(activity, result), true);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }
}
