/*
 * Lets the user turn typed text, a URL, Wi-Fi network details or a chosen app's store link into a
 * QR code image, then preview it and share it with another app. Each button opens an input dialog,
 * and its share button builds the QR payload, encodes it with ZXing into a black-and-white bitmap
 * and writes it as a PNG in the external cache directory. A preview dialog shows the bitmap beside
 * a promo banner, and its share button sends that file through a system chooser. The host activity
 * from onAttach and the screen size from onCreate are shared by all these steps, so the fragment
 * must be attached and created before any button is used. When encoding or saving fails, an alert
 * offers to open an email to the support address.
 */
package app.promo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import tw.norbelor.qrcode.barcode.ultra.AppPickerActivity;
import tw.norbelor.qrcode.barcode.ultra.MainFragmentActivity;
import tw.norbelor.qrcode.barcode.ultra.R;

public class ShareQrFragment extends Fragment {

    /**
     * Screen size in pixels, filled once in onCreate, and used to size every input dialog to a
     * fraction of the screen.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Host activity stored by onAttach; each dialog, string lookup, intent and file path below
     * goes through it, so none of them can run before attachment.
     */
    private FragmentActivity activity;
    /**
     * Inflated in onCreateView and read later by notifyMainActivity.
     */
    private View rootView;

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, which the Activity Result API requires. Both the app button and the select
     * button of the app share dialog launch the picker through this one launcher, and every
     * successful pick ends in a fresh showAppShareDialog.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    int resultCode = result.getResultCode();
                    // Only resultCode equal to RESULT_OK with a non-null intent opens the app share
                    // dialog. The picker is expected to return PACKAGENAME and DISPLAYNAME extras.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Log.v("TWMobile",data.getStringExtra("PACKAGENAME"));
                        String packageName = data.getStringExtra("PACKAGENAME");
                        String appName = data.getStringExtra("DISPLAYNAME");
                        showAppShareDialog(packageName, appName);
                    }


                }
            });

    /**
     * Opens a text input dialog. A new Dialog is built on every click, so nothing typed earlier
     * carries over to the next one.
     */
    View.OnClickListener textShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.share_text_dialog);
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    d.dismiss();
                }
            });
            Button button = d.findViewById(R.id.tb_share);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty string is the fallback when the edit box is missing;
                    // createTextQrBitmap rejects it with an error dialog and no image.
                    String text = "";
                    EditText text_edit = d.findViewById(R.id.text_edit);
                    if (text_edit != null)
                        text = text_edit.getText().toString();
                    // The file name is fixed, so each text share overwrites the previous
                    // TEXTQR.png; the other share types use their own names and never overwrite
                    // this one.
                    String filePath = getCacheFilePath("TEXTQR.png");
                    Bitmap bmp = createTextQrBitmap(text, filePath);
                    // A null bitmap means an error dialog has already been shown, so the input
                    // dialog stays open and the user can correct the text.
                    if (bmp == null) {
                        return;
                    }
                    // The input dialog is not dismissed here, so after the preview closes the user
                    // is back at the same text and can edit it and share again.
                    showQrDialog(filePath, bmp, "Share QR code", text);

                }
            });
            Button exit_button = d.findViewById(R.id.bt_exit);
            exit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            // Only the exit button or the back key closes the dialog, so a stray tap outside it
            // does not throw away typed input.
            d.setCanceledOnTouchOutside(false);

            Window window = d.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();

            // FLAG_FULLSCREEN hides the status bar while the dialog is up.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // For example, a 1080 by 2340 screen gives a dialog of 972 by 1872 pixels; the double
            // multiply is cast back to int, so fractions are dropped.
            lp.width = (int) ((double) screenWidth * 0.9);
            lp.height = (int) ((double) screenHeight * 0.8);
            d.getWindow().setAttributes(lp);
            d.show();

        }
    };
    /**
     * Opens the Wi-Fi input dialog with a network name, a password and an encryption spinner. Its
     * share button builds a WIFI: payload through createWifiQrBitmap.
     */
    View.OnClickListener wifiShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.share_wifi_dialog);
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    d.dismiss();
                }
            });

            // The spinner entries come from R.array.encryptions. The selected entry text is
            // compared with the exact strings "No" and "WPA/WPA2" later on, so those two entries
            // must keep their wording.
            String values[] = getResources().getStringArray(R.array.encryptions);
            Spinner spinner = d.findViewById(R.id.spinner);
            if (spinner != null) {
                ArrayAdapter adapter = new ArrayAdapter<String>(activity.getApplicationContext(),
                        R.layout.simple_spinner_item, values);
                spinner.setAdapter(adapter);
            }

            Button button = d.findViewById(R.id.tb_share);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EditText edit_ssid = d.findViewById(R.id.edit_ssid);
                    EditText edit_password = d.findViewById(R.id.edit_password);
                    Spinner spinner = d.findViewById(R.id.spinner);
                    // This default is used only when the spinner view is missing; otherwise the
                    // selected entry replaces it.
                    String encryption = "WPA/WPA2";
                    if (spinner != null)
                        encryption = spinner.getSelectedItem().toString();
                    String ssid = "";
                    if (edit_ssid != null)
                        ssid = edit_ssid.getText().toString();
                    String password = "";
                    if (edit_password != null)
                        password = edit_password.getText().toString();
                    // The title and message become the subject and body text of the share intent.
                    // With SSID "Home", "WPA/WPA2" and password "abc" the message is three lines:
                    // SSID:Home, Encryption:WPA/WPA2, Password:abc.
                    final String title = "Share WIFI : " + ssid;
                    String message = "SSID:" + ssid + "\nEncryption:" + encryption;
                    // The password line is added only when encryption is not "No", matching the
                    // payload rule in createWifiQrBitmap.
                    if (!encryption.equals("No"))
                        message = message + "\nPassword:" + password;
                    String filePath = getCacheFilePath("WIFIQR.png");
                    Bitmap bmp = createWifiQrBitmap(ssid, encryption, password, filePath);
                    if (bmp == null) {
                        return;
                    }
                    showQrDialog(filePath, bmp, title, message);

                }
            });
            Button exit_button = d.findViewById(R.id.bt_exit);
            exit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            d.setCanceledOnTouchOutside(false);

            Window window = d.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            lp.width = (int) ((double) screenWidth * 0.9);
            lp.height = (int) ((double) screenHeight * 0.8);
            d.getWindow().setAttributes(lp);
            d.show();

        }
    };
    /**
     * Starts the app picker as an explicit intent to AppPickerActivity. The chosen app comes back
     * through pickerLauncher.
     */
    View.OnClickListener appPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setClassName(activity, AppPickerActivity.class.getName());
            pickerLauncher.launch(intent);
        }
    };
    /**
     * Works like the text share, but it writes to its own URLQR.png. The text is encoded exactly
     * as typed, with no scheme added and no check that it is a URL.
     */
    View.OnClickListener urlShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.share_url_dialog);
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    d.dismiss();
                }
            });
            Button button = d.findViewById(R.id.tb_share);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = "";
                    EditText text_edit = d.findViewById(R.id.text_edit);
                    if (text_edit != null)
                        text = text_edit.getText().toString();
                    String filePath = getCacheFilePath("URLQR.png");
                    Bitmap bmp = createTextQrBitmap(text, filePath);
                    if (bmp == null) {
                        return;
                    }
                    showQrDialog(filePath, bmp, "Share QR code", text);

                }
            });
            Button exit_button = d.findViewById(R.id.bt_exit);
            exit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            d.setCanceledOnTouchOutside(false);

            Window window = d.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            lp.width = (int) ((double) screenWidth * 0.9);
            lp.height = (int) ((double) screenHeight * 0.8);
            d.getWindow().setAttributes(lp);
            d.show();
        }
    };

    /**
     * Builds a QR code for the store link of packageName and also writes it to filePath as a PNG.
     * It returns null after showing an alert on empty input, on an encoding error or on a write
     * error, so callers only need a null check.
     */
    private Bitmap createAppQrBitmap(String packageName, String filePath) {

        if (packageName == null || packageName.equals("")) {
            showErrorDialog(activity.getString(R.string.qrcode_app_dialog));
            return null;
        }
        String marketUrl = "market://details?id=" + packageName;


        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // Any string other than "L", "Q" or "H" maps to level M, so "M" here gives medium
            // error correction.
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorCorrectionLevel("M"));

            // Set the character encoding if necessary
            String encoding = chooseCharset(marketUrl);
            if (encoding != null) {
                hintsMap.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            // "200x200" is not one of the sizes parseQrSize knows, so it falls through to the
            // 256x256 default.
            int[] qrSize = parseQrSize("200x200");
            // The matrix can come back larger than requested when the content needs more modules,
            // so the bitmap below takes its size from the matrix and not from qrSize.
            BitMatrix result = new MultiFormatWriter().encode(marketUrl, BarcodeFormat.QR_CODE, qrSize[0], qrSize[1], hintsMap);

            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];

            // Fills pixels row by row: the cell at column x and row y goes to index y * width + x.
            // For example, x = 3 and y = 2 with width 256 gives index 515. A set module becomes
            // black and an unset one white.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            // ARGB_8888 takes 4 bytes per pixel, so a 256 by 256 code holds about 256 KB in
            // memory.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "APP QRCODE", marketUrl);
            return null;
        }

        // Any earlier image at this path is removed before the new PNG is written; the result of
        // the delete is not checked.
        File file = new File(filePath);
        file.delete();

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(filePath);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "APP QRCODE", marketUrl);
            return null;
        } finally {
            // The stream is closed on both the success path and the failure path; an error while
            // closing is only logged and does not change the result.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Same pipeline as createAppQrBitmap, but it encodes content directly and uses the text error
     * message. The text and URL shares both call it with their own file paths.
     */
    private Bitmap createTextQrBitmap(String content, String filePath) {

        // A null string fails the first test, and an empty string fails the other two, so either
        // one ends with the qrcodeedit_dialog alert and a null result.
        if (content == null || content.equals("") || content.length() == 0) {
            showErrorDialog(activity.getString(R.string.qrcodeedit_dialog));
            return null;
        }

        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorCorrectionLevel("M"));

            // Set the character encoding if necessary
            String encoding = chooseCharset(content);
            if (encoding != null) {
                hintsMap.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            int[] qrSize = parseQrSize("200x200");
            // Content that is too long for a QR code at level M makes encode throw
            // WriterException, which shows the email option alert with the content in the message.
            BitMatrix result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, qrSize[0], qrSize[1], hintsMap);

            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "TEXT QRCODE", content);
            return null;
        }

        File file = new File(filePath);
        file.delete();

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "TEXT QRCODE", content);
            return null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Checks the Wi-Fi fields in order: SSID first, then encryption, then password. It stops at
     * the first missing field with its own alert and a null result. When all checks pass it
     * builds, encodes and saves the payload the same way as the other builders.
     */
    private Bitmap createWifiQrBitmap(String ssid, String encryption, String password, String filePath) {
        String content = "";
        Bitmap bitmap = null;
        if (ssid == null || ssid.equals("") || ssid.length() == 0) {
            showErrorDialog(activity.getString(R.string.share_wifi_dialog));
            return null;
        }
        if (encryption == null || encryption.equals("") || encryption.length() == 0) {
            showErrorDialog(activity.getString(R.string.encryption_dialog));
            return null;
        }
        // A password is required for every encryption value except "No"; for example, "WEP" with
        // an empty password shows the password_dialog alert.
        if (!encryption.equals("No") && (password == null || password.equals("") || password.length() == 0)) {
            showErrorDialog(activity.getString(R.string.password_dialog));
            return null;
        } else {
            // Only "WPA/WPA2" is renamed; any other spinner text goes into the T field as it is.
            if (encryption.equals("WPA/WPA2"))
                encryption = "WPA2";
            // Payload follows the common WIFI QR form. For SSID "Home", "WPA/WPA2" and password
            // "abc" it becomes "WIFI:S:Home;T:WPA2;P:abc;". With "No" it is only "WIFI:S:Home;",
            // so the T and P fields are left out. A backslash, ';', ',', ':' or '"' in the SSID or
            // password is escaped with a backslash: "a;b" is written "a\;b".
            content = "WIFI:S:" + ssid.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
            if (!encryption.equals("No")) {
                content = content + "T:" + encryption + ";P:" + password.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
            }
            try {

                Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hintsMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorCorrectionLevel("M"));

                // Set the character encoding if necessary
                String encoding = chooseCharset(content);
                if (encoding != null) {
                    hintsMap.put(EncodeHintType.CHARACTER_SET, encoding);
                }

                // As in the other builders, the 200x200 request resolves to 256x256.
                int[] qrSize = parseQrSize("200x200");
                BitMatrix result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, qrSize[0], qrSize[1], hintsMap);
                int width = result.getWidth();
                int height = result.getHeight();
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                // The escaped payload, password included, becomes the body of the support email if
                // the user picks the contact option.
                showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "WIFI QRCODE", content);
                return null;
            }

            File file = new File(filePath);
            file.delete();

            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorWithEmailOption(activity.getString(R.string.saving_file_error), "feedback@mail.example", "TEXT QRCODE", content);
                return null;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }
    }

    /**
     * Maps a size string to its pixel width and height. Only exact matches from "28x28" to
     * "512x512" change the result. Anything else, including "200x200", gives {256, 256}, and no
     * checks against null are made.
     */
    private int[] parseQrSize(String size) {
        int[] r = {256, 256};

        if (size.equals("28x28")) {
            r[0] = 28;
            r[1] = 28;
        }
        if (size.equals("32x32")) {
            r[0] = 32;
            r[1] = 32;
        }
        if (size.equals("36x36")) {
            r[0] = 36;
            r[1] = 36;
        }
        if (size.equals("48x48")) {
            r[0] = 48;
            r[1] = 48;
        }
        if (size.equals("64x64")) {
            r[0] = 64;
            r[1] = 64;
        }
        if (size.equals("72x72")) {
            r[0] = 72;
            r[1] = 72;
        }
        if (size.equals("96x96")) {
            r[0] = 96;
            r[1] = 96;
        }
        if (size.equals("128x128")) {
            r[0] = 128;
            r[1] = 128;
        }
        if (size.equals("144x144")) {
            r[0] = 144;
            r[1] = 144;
        }
        if (size.equals("256x256")) {
            r[0] = 256;
            r[1] = 256;
        }
        if (size.equals("512x512")) {
            r[0] = 512;
            r[1] = 512;
        }

        return r;
    }

    /**
     * Matches are exact and case-sensitive, so "l" or "" also give level M.
     */
    private ErrorCorrectionLevel parseErrorCorrectionLevel(String level) {
        if (level.equals("L"))
            return ErrorCorrectionLevel.L;
        if (level.equals("Q"))
            return ErrorCorrectionLevel.Q;
        if (level.equals("H"))
            return ErrorCorrectionLevel.H;
        return ErrorCorrectionLevel.M;
    }

    /**
     * Returns "UTF-8" if the text contains a character above 0xFF, otherwise null.
     */
    private static String chooseCharset(CharSequence contents) {
        // For example, "café" keeps every char at or below 0xFF (é is 0xE9) and returns null, so
        // ZXing uses its default charset. "東京" has chars above 0xFF and returns "UTF-8".
        for (int i = 0; i < contents.length(); ++i) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }

        return null;
    }

    /**
     * Shows the finished QR image full screen with a banner. The share and exit buttons stay
     * hidden for the first two seconds. Share dismisses the preview and passes filePath, title and
     * message to shareImageFile.
     */
    private void showQrDialog(final String filePath, final Bitmap bmp, final String title, final String message) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.qr_image_dialog);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the back key does nothing and only the two buttons can close the
        // preview once they appear.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);

        FrameLayout rootBannerAd = (FrameLayout) d.findViewById(R.id.banner_container);
        final Button button = (Button) d.findViewById(R.id.tb_share);
        final Button exit_button = (Button) d.findViewById(R.id.bt_exit);

        // If the layout has no banner_container, the method returns here and no preview is shown.
        if (rootBannerAd == null) return;

        d.show();

        // loadBannerAd may leave the frame empty when the host reports ad-free.
        loadBannerAd(rootBannerAd);

        ImageView imageView = d.findViewById(R.id.imageView);

        if (imageView != null) {
            imageView.setImageBitmap(bmp);
        }


        if (button != null) {
            // Both buttons start hidden, and the background thread below makes them visible.
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview closes before the chooser opens, so when the user returns they
                    // see the input dialog again.
                    d.dismiss();
                    shareImageFile(filePath, title, message);


                }
            });
        }
        if (exit_button != null) {
            exit_button.setVisibility(View.INVISIBLE);
            exit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
        }

        // 使用新的執行緒更新畫面
        (new Thread(new Runnable() {
            // Sleeps two seconds off the main thread, then posts the visibility change back to the
            // UI thread, because views may only be changed there. Any exception, including an
            // interrupt, is swallowed.
            public void run() {
                try {
                    Thread.sleep(2000);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (button != null) button.setVisibility(View.VISIBLE);
                            if (exit_button != null) exit_button.setVisibility(View.VISIBLE);

                        }
                    });
                } catch (Exception e) {
                }
            }
        })).start();


    }

    public ShareQrFragment() {
        // Required empty public constructor
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns a path inside the app's external cache directory, for example
     * ".../cache/WIFIQR.png". This directory has to be one the FileProvider exposes for
     * shareImageFile to succeed.
     */
    public String getCacheFilePath(String filename) {
        File cacheDir = activity.getExternalCacheDir();
        return cacheDir.getAbsolutePath() + "/" + filename;
    }

    /**
     * Opens a mail app with the address, subject and body filled in. It returns true once an
     * activity has been started. It returns false, after an alert that shows the address, when no
     * app can handle the intent.
     */
    boolean sendEmail(String addr, String subject, String message) {
        String emailto = addr;
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailto});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException ane) {
            AlertDialog.Builder altBx = new AlertDialog.Builder(activity);
            altBx.setMessage(activity.getString(R.string.nomailclient_dialog) + "\n" + emailto);
            altBx.setIcon(android.R.drawable.ic_dialog_alert);
            altBx.setCancelable(false);
            altBx.setPositiveButton(activity.getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            altBx.show();
        }
        return false;
    }

    /**
     * Shows the dialog for a picked app. It fills in the app name label only when a QR image for
     * packageName can be built and saved. The share button builds the image again before opening
     * the preview. Select launches the picker again so the user can choose a different app.
     */
    public void showAppShareDialog(final String packageName, final String appName) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.share_app_dialog);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                d.dismiss();
            }
        });

        Button select_app_button = (Button) d.findViewById(R.id.tb_select);
        Button button = d.findViewById(R.id.tb_share);

        // The picker is launched before this dialog is dismissed, and the result callback opens a
        // fresh dialog for the newly chosen app.
        select_app_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(activity, AppPickerActivity.class.getName());
                pickerLauncher.launch(intent);
                d.dismiss();
            }
        });

        Button exit_button = d.findViewById(R.id.bt_exit);
        exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        // This call writes APPQR.png, and the returned bitmap is used only to decide whether the
        // label is filled in. With an empty or null package the label stays as laid out and no
        // alert is shown here; the share button then shows the alert through createAppQrBitmap.
        if (packageName != null && packageName.length() > 0) {
            Bitmap bmp = createAppQrBitmap(packageName, getCacheFilePath("APPQR.png"));
            if (bmp != null) {
                TextView text_app_name = d.findViewById(R.id.text_app_name);
                if (text_app_name != null) {
                    text_app_name.setText(activity.getString(R.string.qrcode_app_share_text) + ":" + appName);
                }
            }
        }

        // Rebuilds APPQR.png before previewing, so the shared file always matches packageName even
        // if another share wrote over it in the meantime.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app share sends an empty body; only the subject names the package.
                String title = "Share APP : " + packageName;
                String message =  "";
                String filePath = getCacheFilePath("APPQR.png");
                Bitmap bmp = createAppQrBitmap(packageName, filePath);
                if (bmp == null) {
                    return;
                }
                showQrDialog(filePath, bmp, title, message);
            }
        });

        d.setCanceledOnTouchOutside(false);

        Window window = d.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        lp.width = (int) ((double) screenWidth * 0.9);
        lp.height = (int) ((double) screenHeight * 0.8);
        d.getWindow().setAttributes(lp);
        d.show();
    }

    /**
     * Shares the PNG at filePath through a system chooser, with subject and message as the subject
     * and text extras. If the file does not exist, only an alert is shown.
     */
    public void shareImageFile(String filePath, String subject, String message) {

        File imageFile = new File(filePath);

        if (!imageFile.exists()) {
            AlertDialog.Builder altBx = new AlertDialog.Builder(activity);
            altBx.setMessage(activity.getString(R.string.saving_file_error));
            altBx.setIcon(android.R.drawable.ic_dialog_alert);
            altBx.setCancelable(false);
            altBx.setPositiveButton(activity.getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            altBx.show();
            return;
        }
        File newFile = imageFile;
        // The authority is "<package name>.fileprovider". It must match the provider declared for
        // this app, and the file must lie under one of that provider's configured paths, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(getContext(),
                activity.getPackageName() + ".fileprovider",
                newFile);
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        intent.setType("image/png");
        // Wrapping the intent in a chooser makes the system ask which app gets the image each
        // time, instead of reusing a default.
        intent = Intent.createChooser(intent, "Application chooser");
        activity.startActivity(intent);
    }

    /**
     * Does nothing unless the fragment layout has a banner_container; otherwise, for a
     * MainFragmentActivity host, it calls isAdFree.
     */
    public void notifyMainActivity() {
        FrameLayout rootBannerAd = (FrameLayout) rootView.findViewById(R.id.banner_container);
        if (rootBannerAd == null) return;
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).isAdFree();
        }
    }

    /**
     * Adds the promo frame unless the host is a MainFragmentActivity that reports ad-free. Other
     * host types always get the promo.
     */
    public void loadBannerAd(FrameLayout rootBannerAd) {
        if (rootBannerAd == null) return;
        if (activity instanceof MainFragmentActivity) {
            if (((MainFragmentActivity) activity).isAdFree()) return;
        }
        PromoBanner.addFlashlightPromoFrame(activity, rootBannerAd);
    }

    /**
     * A modal alert with a single OK button; it is not cancelable, so OK is the only way to close
     * it.
     */
    public void showErrorDialog(String message) {

        AlertDialog.Builder altBx = new AlertDialog.Builder(activity);
        altBx.setMessage(message);
        altBx.setIcon(android.R.drawable.ic_dialog_alert);
        altBx.setCancelable(false);
        altBx.setPositiveButton(activity.getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        altBx.show();

    }

    /**
     * Shows the guide_send_email text, not errorMessage. OK just closes the alert. Contact us
     * opens an email with title as the subject and message as the body.
     */
    public void showErrorWithEmailOption(String errorMessage, String to_email, String title, String message) {
        final String strTitle = title;
        final String strMessage = message;
        AlertDialog.Builder altBx = new AlertDialog.Builder(activity);
        altBx.setMessage(activity.getResources().getString(R.string.guide_send_email));
        altBx.setIcon(android.R.drawable.ic_dialog_alert);
        altBx.setCancelable(false);
        altBx.setPositiveButton(activity.getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        altBx.setNegativeButton(activity.getString(R.string.contact_us), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendEmail("feedback@mail.example", strTitle, strMessage);
                dialog.dismiss();
            }
        });
        // The alert is skipped while the activity is finishing, since showing a dialog on a
        // finishing activity can fail with a window token error.
        if (!activity.isFinishing())
            altBx.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is normally the host activity. If it is not a FragmentActivity, the result
        // of getActivity() is used when that is one.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (activity == null) {
            if (getActivity() instanceof FragmentActivity)
                activity = getActivity();
        }
    }

    /**
     * Relies on onAttach having set activity, which the fragment lifecycle guarantees, because
     * onCreate always runs after onAttach. The display size read here is never refreshed, so after
     * a rotation the dialogs keep the original width and height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        screenHeight = size.y;
        screenWidth = size.x;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int actionBarHeight = 0;
        //Inflate the layout for this feagment
        rootView = inflater.inflate(R.layout.fragment_layout_share_qr, container, false);

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // actionBarSize comes from the theme as a dimension; complexToDimensionPixelSize turns it
        // into pixels for this screen. If the theme has no such attribute, the height stays 0 and
        // the container layout is left alone.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        if (actionBarHeight != 0) {
            LinearLayout containerLayout = rootView.findViewById(R.id.container_layout);
            if (containerLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
                // Adds 8 pixels to the action bar height; for example, 56dp at density 3 is 168
                // px, giving 176. The existing params object is edited in place before the first
                // layout.
                lp.height = actionBarHeight + 8;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
        // Each share button is wired only if it exists in the layout, so a layout without one of
        // them still inflates without error.
        Button btn = (Button) rootView.findViewById(R.id.text_share);
        if (btn != null) {
            btn.setOnClickListener(textShareListener);
        }

        btn = (Button) rootView.findViewById(R.id.wifi_share);
        if (btn != null) {
            btn.setOnClickListener(wifiShareListener);
        }

        btn = (Button) rootView.findViewById(R.id.app_share);
        if (btn != null) {
            btn.setOnClickListener(appPickListener);
        }

        btn = (Button) rootView.findViewById(R.id.url_share);
        if (btn != null) {
            btn.setOnClickListener(urlShareListener);
        }

        // 通知廣告欄位顯示
        notifyMainActivity();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
