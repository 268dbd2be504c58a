/*
 * Shows one decoded barcode and turns its type into action buttons. After the host calls
 * setBarcode, the first onResume parses the raw Result with ResultParser and fills the views. In
 * capture mode it also stores the scan in HistoryDatabase on a background thread. It then gives up
 * to five buttons labels and Integer tags, chosen from the handler's type string and the barcode
 * format. A single click listener maps each tag to a contact, mail, map, dial, SMS, Wi-Fi, copy,
 * search or share action, most of them through ResultActions. Two ad helpers, created on that
 * first resume, reveal the web link and exit buttons when they load, and two activity-result
 * launchers reset those buttons when the ad screens return.
 */
package tw.norbelor.qrcode.barcode.ultra;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.promo.BookInfoLoader;
import app.promo.GoogleDomains;
import app.promo.HistoryDatabase;
import app.promo.HistoryFragment;
import app.promo.PromoBanner;

import handler.ResultHandler;

import com.google.zxing.client.result.WifiParsedResult;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Shows one decoded result and its action buttons. Every action button carries an Integer tag, and
 * actionClickListener picks the action from that tag. setBarcode has to be called before the
 * override onResume runs, otherwise onResume leaves at once for the capture or history screen.
 */
public class ResultFragment extends Fragment {
    /**
     * Set in onAttach. Most methods use it with no null check, for strings, dialogs, runOnUiThread
     * and navigation.
     */
    protected FragmentActivity activity;

    /**
     * Assigned in onCreateView. If it is null, onResume leaves the screen, because
     * setupResultViews and the click handlers find every view through it.
     */
    private View rootView;
    private Result barcode;
    /**
     * Its getType() must be non-null before onResume proceeds. Its toString() becomes resultType,
     * and getDisplayContents() supplies the text shown.
     */
    private ResultHandler resultHandler;

    private HistoryDatabase history;
    /**
     * The string form of resultHandler.getType(), set in setupResultViews. It picks the button
     * layout, the ADDRESSBOOK dial path for tag 400, and part of the share image file name.
     */
    private String resultType;
    /**
     * ResultParser output for barcode. The GEO and ISBN handlers cast it to a subclass, and the
     * ResultActions calls receive it as the generic ParsedResult.
     */
    private ParsedResult parsedData;
    /**
     * Guards the one-time setup in onResume. Later resumes, for example after an ad screen or the
     * share chooser returns, skip setup, so views, ad helpers and the history insert are not
     * redone.
     */
    private boolean initialized;
    /**
     * Defaults to true, so a fragment that never got setBarcode returns to capture. It also gates
     * the history insert and picks the target of tag 1400.
     */
    private boolean captureMode = true;

    /**
     * Both ad helpers stay null until the first full onResume, which is why isInterstitialReady
     * and isNativeAdReady check for null first.
     */
    private InterstitialAdManager interstitialAd = null;
    private NativeAdHelper nativeAd = null;

    /**
     * barcode and resultHandler are held only in these fields. Nothing here saves them to a Bundle,
     * so an instance that never gets this call leaves in onResume.
     */
    public void setBarcode(Result barcode, ResultHandler resultHandler, boolean captureMode ) {
        this.barcode = barcode;
        this.resultHandler = resultHandler;
        this.captureMode = captureMode;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch (id) {
                case 0:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the clicked view's Integer tag and runs the matching branch. A view without a tag is
     * ignored, and a tag no branch matches does nothing; 9000, set on the share button when there
     * is no cache dir, is such a tag. The tags are assigned in setupResultViews and in the exit
     * and web link button helpers.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if( view != null && view.getTag() != null )
            {
                if( ((Integer)view.getTag()).intValue() == 1400  )
                {
                    // Tag 1400 goes back to where this screen was reached from: the scanner in
                    // capture mode, otherwise the history list.
                    if( captureMode ) {
                        openCapture();
                    } else showHistoryFragment();
                }
                else if( ((Integer)view.getTag()).intValue() == 1700  )
                {
                    // exit button clicked
                    QRApplication app = (QRApplication)activity.getApplication();
                    // If a native ad is loaded, the helper is handed to the application object and
                    // an ad screen is launched. exitAdLauncher restores the buttons when that
                    // screen returns. Without a loaded ad the exit dialog opens directly.
                    if( app != null && nativeAd != null && nativeAd.hasNativeAd() )
                    {
                        app.setNativeAd( nativeAd );
                        Intent adIntent = new Intent( activity, TDNativeActivity.class );
                        adIntent.putExtra( "DESTORY_AD_TAG", true );
                        exitAdLauncher.launch( adIntent );
                    }
                    else showExitAppDialog();
                }
                else if( ((Integer)view.getTag()).intValue() == 1780  )
                {
                    // web link button clicked
                    QRApplication app = (QRApplication)activity.getApplication();
                    // The web link button is shown only by an ad load callback. An interstitial is
                    // tried first and then the native ad; if neither is ready, the click does
                    // nothing.
                    if( app != null && interstitialAd != null && interstitialAd.isLoaded() )
                    {
                        app.setInterstitialAd( interstitialAd );
                        Intent adIntent = new Intent( activity, TDWeblinkInterstitialsActivity.class );
                        adIntent.putExtra( "WEB_LINK", getChannelUrl() );
                        webAdLauncher.launch( adIntent );
                    }
                    else if( app != null && nativeAd != null && nativeAd.hasNativeAd() )
                    {
                        // This branch uses exitAdLauncher, not webAdLauncher. On return, the web
                        // link button is hidden unless an interstitial is ready, and the plain
                        // exit button replaces the icon version.
                        app.setNativeAd( nativeAd );
                        Intent adIntent = new Intent( activity, TDWeblinkNativeActivity.class );
                        adIntent.putExtra( "WEB_LINK", getChannelUrl() );
                        adIntent.putExtra( "DESTORY_AD_TAG", true );
                        exitAdLauncher.launch( adIntent );
                    }
                }
                else if( ((Integer)view.getTag()).intValue() == 200 )
                {
                    // Tag 200 is set only for ADDRESSBOOK results, so parsedData is the parsed
                    // contact that ResultActions adds.
                    ResultActions actions = new ResultActions(getActivity());
                    actions.addContact(parsedData);
                }
                else if( ((Integer)view.getTag()).intValue() == 100 )
                {
                    Log.v("QRScanner", "ACTION_EMAIL");

                    ResultActions actions = new ResultActions(getActivity());
                    actions.sendEmail(parsedData);
                }
                else if( ((Integer)view.getTag()).intValue() == 900 )
                {
                    // Builds a product search URL from the text shown on screen. GoogleDomains
                    // picks the domain suffix, and Uri.encode escapes the query, so "12 34"
                    // becomes q=12%2034.
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    String text = contents.getText().toString();

                    String url = "http://www.google." + GoogleDomains.getGoogleDomain(getActivity()) + "/m/products?q=" + Uri.encode(text) ;

                    ResultActions actions = new ResultActions(getActivity());
                    actions.openUri( url );
                }
                else if( ((Integer)view.getTag()).intValue() == 1800 )
                {
                    // Tag 1800 builds the same URL as tag 900; only the button label differs.
                    // Several result types use it as their generic Search button.
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    String text = contents.getText().toString();

                    String url = "http://www.google." + GoogleDomains.getGoogleDomain(getActivity()) + "/m/products?q=" + Uri.encode(text) ;

                    ResultActions actions = new ResultActions(getActivity());
                    actions.openUri( url );
                }
                else if( ((Integer)view.getTag()).intValue() == 500 )
                {
                    // Tag 500 is set only for URI results. The shown text is passed to openUri as
                    // it is, with no trimming or scheme check.
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    String url = contents.getText().toString();

                    ResultActions actions = new ResultActions(getActivity());
                    actions.openUri( url );
                }
                else if( ((Integer)view.getTag()).intValue() == 501 )
                {
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    String text = contents.getText().toString();

                    // extract the scheme before "://" and the URL characters after it
                    String scheme = "";
                    String url = "";
                    // If "://" were absent, idx is -1 and the loop starts at -2, so it does not
                    // run. The scheme stays empty and the whole text is opened below.
                    int idx = text.indexOf("://");
                    for( int i=idx-1; i>=0; --i )
                    {
                        if( (text.charAt(i) >= 'a' && text.charAt(i) <= 'z') ||
                            (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') ||
                            (text.charAt(i) >= '0' && text.charAt(i) <= '9'))
                            scheme = text.charAt( i ) + scheme;
                        else break;
                    }

                    // An empty scheme also happens when the character just before "://" is not an
                    // ASCII letter or digit. In that case the unmodified text goes to openUri.
                    if( scheme.equals("") ) {
                        ResultActions actions = new ResultActions(getActivity());
                        actions.openUri( text );
                    }
                    else{
                        url = scheme.toLowerCase() + "://";
                        for( int i=idx+3; i <text.length(); ++i )
                        {
                            if( (text.charAt(i) >= 'a' && text.charAt(i) <= 'z') ||
                                (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') ||
                                (text.charAt(i) >= '0' && text.charAt(i) <= '9') || text.charAt(i) == '%' ||
                                text.charAt(i) == '$' || text.charAt(i) == '-' || text.charAt(i) == '_' ||
                                text.charAt(i) == '/' || text.charAt(i) == '\\'|| text.charAt(i) == '.' ||
                                text.charAt(i) == ',' || text.charAt(i) == '+' || text.charAt(i) == '!' ||
                                text.charAt(i) == '*' || text.charAt(i) == '&' || text.charAt(i) == '(' ||
                                text.charAt(i) == ')' || text.charAt(i) == '?' || text.charAt(i) == '=')
                            {
                                url += text.charAt( i );
                            }
                            else break;
                        }

                        ResultActions actions = new ResultActions(getActivity());
                        actions.openUri( url );
                    }
                }
                else if( ((Integer)view.getTag()).intValue() == 600 )
                {
                    // On Android 10 (Q) and later, connectWifi is not used. For a WifiParsedResult a
                    // value is copied to the clipboard, and then the system Wi-Fi settings screen
                    // is opened for every result type.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                	{
                        if( parsedData != null && parsedData instanceof WifiParsedResult )
                        {
                            WifiParsedResult data = (WifiParsedResult)parsedData;

                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
                            // Copies the Wi-Fi code's password to the clipboard, so it is
                            // available to paste on the settings screen opened next.
                            clipboard.setText( data.getPassword() );

                            Toast.makeText(getActivity(),  R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
                        }

                        Intent panelIntent = new Intent( Settings.ACTION_WIFI_SETTINGS );
                        // Opens the general Wi-Fi settings screen rather than joining the network
                        // directly. Because it is outside the instanceof check, it also runs for
                        // non-Wi-Fi data.
                        startActivity(panelIntent);
                	}
                	else
                	{
	                    ResultActions actions = new ResultActions(getActivity());
	                    // Before Android 10, ResultActions.connectWifi receives the whole parsed
	                    // result together with the progress message text.
	                    actions.connectWifi(parsedData, "Connect to WIFI...");
	                }
                }
                else if( ((Integer)view.getTag()).intValue() == 1000 )
                {
                    // Tag 1000 is set only in the GEO branch, so parsedData is expected to be a
                    // GeoParsedResult here. The URI repeats the pair as the query: "geo:A,B?q=A,B".
                    GeoParsedResult data = (GeoParsedResult)parsedData;

                    // The doubles are concatenated in Java's default string form. Latitude 25.03
                    // and longitude 121.56 give "geo:25.03,121.56?q=25.03,121.56".
                    String uri = "geo:" + data.getLatitude() + "," + data.getLongitude() + "?q=" + data.getLatitude() + "," + data.getLongitude();
                    ResultActions actions = new ResultActions(getActivity());
                    actions.openMap(uri);
                }
                else if( ((Integer)view.getTag()).intValue() == 1100 )
                {
                    ResultActions actions = new ResultActions(getActivity());
                    // The address is read again at click time instead of being kept from setup.
                    // Tag 1100 is assigned only when setup found a non-empty address.
                    String address = actions.getAddress(parsedData);

                    if( address != null && !address.equals("")) {
                        // geo:0,0 with a q= query asks the map app to search. Spaces become '+' and
                        // the other reserved characters are encoded: "1 Main St #4" gives
                        // "geo:0,0?q=1+Main+St+%234". Nothing is opened for a null or empty address.
                        String uri = "geo:0,0?q=" + Uri.encode(address.replace(' ', '+'), "+");
                        actions.openUri(uri);
                    }
                }

                else if( ((Integer)view.getTag()).intValue() == 300 )
                {
                    ResultActions actions = new ResultActions(getActivity());
                    // Tag 300 is set only for SMS results, and ResultActions.sendSms takes its
                    // recipient and body from parsedData.
                    actions.sendSms(parsedData);
                }
                else if( ((Integer)view.getTag()).intValue() == 400 )
                {
                    // Tag 400 serves two layouts. For ADDRESSBOOK, the number comes from
                    // parsedData, and nothing is dialled if it is null or empty. For TEL, the
                    // displayed text is dialled verbatim.
                    if( resultType.equals("ADDRESSBOOK") ) {
                        ResultActions actions = new ResultActions(getActivity());
                        String uri = actions.getPhoneNumber(parsedData);
                        if( uri != null && !uri.equals("") ) {
                            actions.dial( uri );
                        }
                    }
                    else
                    {
                        // For TEL results the text view holds the handler's display contents, so
                        // those are handed to dial unchanged.
                        String text = "";
                        TextView contents = rootView.findViewById(R.id.resultConts);
                        text = contents.getText().toString();

                        ResultActions actions = new ResultActions(getActivity());
                        actions.dial( text );
                    }
                }
                else if( ((Integer)view.getTag()).intValue() == 800 )
                {
                    // Tag 800 is set only in the ISBN branch, so parsedData is expected to be a
                    // ISBNParsedResult.
                    ISBNParsedResult data = (ISBNParsedResult)parsedData;

                    // Appends the ISBN directly after "isbn". For example, 9780306406157 gives
                    // ".../books?vid=isbn9780306406157" on the domain suffix from
                    // GoogleDomains.getBooksDomain.
                    String uri = "http://books.google." + GoogleDomains.getBooksDomain(getActivity()) + "/books?vid=isbn" + data.getISBN();

                    ResultActions actions = new ResultActions(getActivity());
                    actions.openUri( uri );
                }
                else if( ((Integer)view.getTag()).intValue() == 700 )
                {
                    //ACTION_COPY
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    // Copies whatever the text view shows. For ADDRESSBOOK that is the
                    // ResultActions display text that setup wrote there, not the raw barcode text.
                    String text = contents.getText().toString();

                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
                    clipboard.setText( text );

                    Toast.makeText( getActivity(), R.string.copy, Toast.LENGTH_LONG).show();
                }
                else if( ((Integer)view.getTag()).intValue() == 1600 )
                {
                    //ACTION_SMS
                    String text = "";
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    text = contents.getText().toString();

                    ResultActions actions = new ResultActions(getActivity());
                    // Opens an SMS composer with an empty recipient and the shown text as the
                    // message body.
                    actions.sendSmsTo( "", text );
                }
                else if( ((Integer)view.getTag()).intValue() == 1500 )
                {
                    // compose an e-mail to the first address found in the text
                    String subject = "";
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    String text = contents.getText().toString();

                    // Only the first '@' is used. idx must be above 0, so text with no '@', or
                    // with '@' as its first character, leaves the first composeEmail argument
                    // empty.
                    int idx = text.indexOf( "@" );
                    if( idx > 0 )
                    {
                        String localPart = "";
                        for( int i=idx-1; i>=0; --i )
                        {
                            if( text.charAt(i) == '\n' || text.charAt(i) == ' ' || text.charAt(i) == '"' || text.charAt(i) == '\''||
                                text.charAt(i) == '{' || text.charAt(i) == '[' ) break;

                            localPart = text.charAt(i) + localPart;
                        }

                        String domainPart = "";
                        for( int i=idx; i<text.length(); ++i )
                        {
                            if( text.charAt(i) == '\n' || text.charAt(i) == ' ' || text.charAt(i) == '"' || text.charAt(i) == '\''||
                                text.charAt(i) == '}' || text.charAt(i) == ']' ) break;

                            domainPart += text.charAt(i);
                        }

                        if( localPart.equals("") || domainPart.equals("") )
                            subject = "";
                        else
                            subject = localPart + domainPart;
                    }

                    ResultActions actions = new ResultActions(getActivity());
                    // The extracted address, or "", goes as the first argument, an empty string as
                    // the second, and the full shown text as the third.
                    actions.composeEmail(subject, "", text );
                }
                else if( ((Integer)view.getTag()).intValue() == 1300 )
                {
                    //ACTION_SHARE
                    if( resultType != null )
                    {
                        resultType.equals("TEXT");
                    }

                    String text = "";
                    TextView contents = rootView.findViewById(R.id.resultConts);
                    text = contents.getText().toString();

                    // getCacheDirPath returns "" when no external cache directory can be read,
                    // which leads to the save error dialog below.
                    String path = getCacheDirPath();

                    if( path != null && !path.equals("") )
                    {
                        // The file name is built from the type string, so a URI result writes
                        // "URIQR.png". Each share of the same type overwrites the previous image.
                        path = path + "/" + resultType + "QR.png";

                        // createQrImage shows its own error dialog on failure, so a null bitmap
                        // only means no share dialog opens.
                        Bitmap qrcode = createQrImage( path );
                        if( qrcode != null )
                        {
                            String subject = "Share";
                            showShareDialog( path, qrcode, subject, text );
                        }
                    }
                    else
                    {
                        showErrorDialog( activity.getString(R.string.save_error) );
                    }
                }
            }
        }
    };

    /**
     * A failed interstitial load changes nothing, so the web link button keeps the hidden state
     * set in onResume.
     */
    private InterstitialAdManager.InterstitialLoadCallback interstitialListener = new InterstitialAdManager.InterstitialLoadCallback()
    {
        @Override
        public void onAdFailedToLoad( String adUnitId, AdError error )
        {
        }

        @Override
        public void onAdLoaded( String adUnitId )
        {
            // runOnUiThread is used because the callback updates views, and it may not arrive on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebLinkButton();
                }
            });
        }
    };

    /**
     * A native ad load both reveals the web link button and swaps in an exit button that shows the
     * ad's icon when one is available.
     */
    private NativeAdHelper.NativeAdLoadCallback nativeAdListener = new NativeAdHelper.NativeAdLoadCallback()
    {
        @Override
        public void onAdFailedToLoad( String adUnitId, AdError error ) {
        }

        @Override
        public void onAdLoaded(String adUnitId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebLinkButton();
                    Drawable drawable = null;
                    // Each link in the chain is checked, so an ad without an icon still gets the
                    // exit button, with no drawable. newDrawable().mutate() produces a separate
                    // instance, so the bounds set in showExitButtonWithIcon do not change the
                    // drawable the ad holds.
                    if (nativeAd!=null && nativeAd.getNativeAd()!=null && nativeAd.getNativeAd().getIcon()!=null &&
                            nativeAd.getNativeAd().getIcon().getDrawable() !=null ) {
                        drawable = nativeAd.getNativeAd().getIcon().getDrawable()
                                .getConstantState().newDrawable().mutate();
                    }
                    showExitButtonWithIcon(drawable);
                }
            });
        }
    };


    /**
     * Checked when the native ad screen returns, to decide whether the web link button stays
     * visible.
     */
    private boolean isInterstitialReady()
    {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    /**
     * Checked when the web link ad screen returns, to decide whether the web link button stays
     * visible.
     */
    private boolean isNativeAdReady()
    {
        return (nativeAd != null && nativeAd.hasNativeAd());
    }

    /**
     * Resets the cancel-slot button as the plain exit button with tag 1700. It is used on the
     * first resume and after the native ad screen returns.
     */
    private void showExitButton()
    {
        Button view = (Button) rootView.findViewById( R.id.ViewCancelButton );
        if (view != null) {
            view.setEnabled( true );
            view.setVisibility( View.VISIBLE );
            view.setEnabled(true );
            view.setTag(Integer.valueOf(1700) );
            view.setOnClickListener( actionClickListener );
            String strText = activity.getString(R.string.exit);
            view.setText( strText );
            // Removes any icon left by showExitButtonWithIcon.
            view.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Same reset as showExitButton, but it also places the ad icon on the left when one is given.
     */
    private void showExitButtonWithIcon( Drawable icon )
    {
        Button view = (Button) rootView.findViewById( R.id.ViewCancelButton );
        if (view != null) {
            view.setEnabled( true );
            view.setVisibility( View.VISIBLE );
            view.setEnabled(true );
            view.setTag(Integer.valueOf(1700) );
            view.setOnClickListener( actionClickListener );
            String strText = activity.getString(R.string.exit);
            view.setText( strText );

            if( icon != null ) {
                // The icon is a 48 dp square; at density 2.0 that is 96 px.
                float p = activity.getResources().getDisplayMetrics().density;
                int pad = (int) (p*48);
                icon.setBounds(0, 0, pad, pad);
                view.setCompoundDrawables(icon, null, null, null);
                // Pads the icon toward the middle of the button's left half. A 400 px wide button
                // gives w = 200 and a left padding of (200 - 96) / 2 = 52. Before layout
                // getWidth() is 0, so the padding is left unchanged.
                int w = view.getWidth()/2;
                if( w >= pad ) {
                    view.setPadding( (w-pad)/2, 0, 0, 0 );
                }
            }
        }
    }

    /**
     * Keeps the tag, label and listener in place and only hides and disables the button. INVISIBLE
     * still reserves its space in the layout, so the other buttons do not shift when it appears.
     */
    private void hideWebLinkButton()
    {
        String strText = "";
        Button view = (Button) rootView.findViewById( R.id.ViewWebLinkButton );
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);
            view.setOnClickListener( actionClickListener);

            strText = activity.getString(R.string.web);
            view.setText( strText);
            view.setTag( Integer.valueOf(1780) );
        }
    }

    /**
     * Sets the same tag, label and listener as hideWebLinkButton, so either call leaves the button
     * ready for a click on tag 1780.
     */
    private void showWebLinkButton()
    {
        String strText = "";
        Button view = (Button) rootView.findViewById( R.id.ViewWebLinkButton );
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.setOnClickListener( actionClickListener);

            strText = activity.getString(R.string.web);
            view.setText( strText);
            view.setTag( Integer.valueOf(1780) );
        }
    }

    /**
     * The fixed URL both ad screens receive in their WEB_LINK extra.
     */
    private String getChannelUrl()
    {
        return "https://youtube.com/channel/EXAMPLE_CHANNEL_ID";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates the layout. The views are filled in setupResultViews on the first
        // onResume, once setBarcode has had its chance to run.
        View view =  inflater.inflate(R.layout.result_fragment, container, false);
        rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Hides the host's platform action bar, which onAttach has already made reachable through
        // getActivity().
        getActivity().getActionBar().hide();

        // Cleared here so the one-time setup in onResume runs again for a newly created instance.
        initialized = false;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Most methods use activity without a null check, so it must be set here. getActivity() is a
        // fallback when the context is not a FragmentActivity.
        if( context instanceof FragmentActivity )
        {
            activity =  (FragmentActivity) context;
        }

        // Runs only when the context check did not set activity.
        if( activity == null && getActivity() instanceof FragmentActivity )
        {
            activity =  getActivity();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Any missing piece sends the user away instead of showing an empty screen. For example,
        // an instance the system recreates never gets setBarcode, so barcode is null.
        if( barcode == null || resultHandler == null || resultHandler.getType() == null || rootView ==  null ) {
            if( captureMode ) {
                openCapture();
            }
            else {
                showHistoryFragment();
            }
            return;
        }

        if( !initialized )
        {
            // Set before the setup steps, so a later resume skips all of them even if this one is
            // interrupted partway.
            initialized = true;

            // Starting state: the web link button is hidden until an ad loads, and the exit button
            // has no icon.
            hideWebLinkButton();
            showExitButton();

            // Both helpers call back into the listeners above, which update views under rootView.
            nativeAd = new NativeAdHelper( activity, "YOUR_NATIVE_AD_UNIT_ID", nativeAdListener );
            interstitialAd = new InterstitialAdManager(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", interstitialListener );

            setupResultViews();

            // The counters are only read here, never written. The review request fires only when
            // APPCOUNT is exactly 1 and the host is MainFragmentActivity.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
            int viewCount = sharedPreferences.getInt("COUNT", 0);
            int cnt = sharedPreferences.getInt("APPCOUNT", 0);
            if( cnt == 1 )
            {
                if( activity instanceof MainFragmentActivity )
                    ((MainFragmentActivity)activity).requestInAppReview();
            }
        }
    }

    private void setupResultViews()
    {
        // The view finds done later in setupResultViews all depend on rootView, which onResume has
        // already checked.
        TextView textView = (TextView)rootView.findViewById( R.id.resultType );
        textView.setText( resultHandler.getType().toString() );
        resultType = resultHandler.getType().toString();
        // Parses the raw Result independently of resultHandler, so parsedData and the handler's
        // type string come from separate parsers.
        parsedData = ResultParser.parseResult(barcode);

        TextView contents = rootView.findViewById(R.id.resultConts);
        CharSequence displayContents = resultHandler.getDisplayContents();

        contents.setText(displayContents);

        // Created on the UI thread before the insert thread starts. ISBN setup also passes it to
        // BookInfoLoader.
        history = new HistoryDatabase( activity );

        // The history insert runs off the UI thread and only in capture mode. A code whose
        // barcode.getText() is already stored is not added again.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Results opened from history have captureMode false and are not stored again. The
                // duplicate check uses the raw barcode text, while the insert stores the display
                // text.
                if( captureMode ) {
                    if (!history.exists(barcode.getText())) {
                        TextView contents = (TextView) rootView.findViewById(R.id.resultConts);
                        history.insert(barcode, resultType, contents.getText().toString());
                    }
                }
            }
        }).start();

        // Five buttons in all. first, second and third depend on the type; ViewActionButton is
        // always Copy (700); ViewCancelButton is the exit button that showExitButton has already
        // tagged.
        Button bt_first = (Button) rootView.findViewById( R.id.ViewFirstButton );
        Button bt_second = (Button) rootView.findViewById( R.id.ViewSecondButton );
        Button bt_third = (Button) rootView.findViewById( R.id.ViewThirdButton );
        Button bt_second_2 = (Button) rootView.findViewById( R.id.ViewActionButton );
        Button bt_third_2 = (Button) rootView.findViewById( R.id.ViewCancelButton );

        // Starts with the three type-specific buttons hidden, so each branch below reveals only
        // the slots it uses.
        bt_second.setVisibility(View.GONE);
        bt_third.setVisibility(View.GONE);
        bt_first.setVisibility(View.GONE);

        bt_second_2.setOnClickListener( actionClickListener );
        bt_first.setOnClickListener( actionClickListener );
        bt_second.setOnClickListener( actionClickListener );
        bt_third.setOnClickListener( actionClickListener );
        bt_third_2.setOnClickListener( actionClickListener );

        // The copy button is set up for every type, before any branch runs.
        bt_second_2.setTag(Integer.valueOf(700) );
        String strText = activity.getString(R.string.copy);
        bt_second_2.setText( strText );

        // Whether the external cache exists decides whether Share appears. Several branches below
        // fill the second slot with another action only when it does not.
        boolean hasCacheDir = true;
        if( getActivity().getExternalCacheDir() == null )
            hasCacheDir = false;

        // bt_third - share the code as an image
        if( hasCacheDir ) {
            bt_third.setVisibility(View.VISIBLE);
            bt_third.setTag(Integer.valueOf(1300) );
            strText = activity.getString(R.string.share);
            bt_third.setText( strText);
        }
        else {
            bt_third.setVisibility(View.GONE);
            // Tag 9000 is matched by no click branch.
            bt_third.setTag(Integer.valueOf(9000) );
            bt_third.setVisibility(View.GONE);
        }

        // Branches are tested in order: ADDRESSBOOK, EMAIL_ADDRESS and ISBN first, then the
        // product and linear-format test, then the remaining types by name, and the final else
        // covers everything else.
        if( resultType.equals("ADDRESSBOOK") ) {

            ResultActions actions = new ResultActions(getActivity());
            textView = (TextView) rootView.findViewById(R.id.resultConts);

            textView.setText( actions.getDisplayText(parsedData).toString() );

            String address = actions.getAddress(parsedData);
            String phone = actions.getPhoneNumber(parsedData);

            if( address != null && !address.equals("") ) ;
            else if( phone != null && !phone.equals("") ) ;

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(200) );
            strText = activity.getString(R.string.add);
            bt_first.setText( strText );

            if( address != null && !address.equals("") ) {

                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1100) );
                strText = activity.getString(R.string.map);
                bt_second.setText( strText );
            }
            else if( phone != null && !phone.equals("") ) {

                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(400) );
                strText = activity.getString(R.string.phone2);
                bt_second.setText( strText );
            }
        }
        else if( resultType.equals("EMAIL_ADDRESS") )
        {
            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(1800) );
            strText = activity.getString(R.string.search);
            bt_first.setText( strText );

            bt_second.setVisibility(View.VISIBLE);
            bt_second.setTag(Integer.valueOf(100) );
            strText = activity.getString(R.string.send_email);
            bt_second.setText( strText );
        }
        else if( resultType.equals("ISBN") )
        {
            // BookInfoLoader gets the contents view, the result and the history database. The
            // Search button here is shown whether or not a cache directory exists.
            BookInfoLoader.load(contents, barcode, resultHandler, history, activity);

            bt_second.setVisibility( View.VISIBLE );
            bt_second.setTag(Integer.valueOf(1800) );
            strText = activity.getString(R.string.search);
            bt_second.setText( strText );

            bt_first.setVisibility( View.VISIBLE );
            bt_first.setTag(Integer.valueOf(800) );
            strText = activity.getString(R.string.buy);
            bt_first.setText( strText );
        }
        else if( resultType.equals("PRODUCT") || barcode.getBarcodeFormat() == BarcodeFormat.CODE_128 ||
                barcode.getBarcodeFormat() == BarcodeFormat.CODE_39 || barcode.getBarcodeFormat() == BarcodeFormat.CODE_93 ||
                barcode.getBarcodeFormat() == BarcodeFormat.EAN_8 || barcode.getBarcodeFormat() == BarcodeFormat.EAN_13 ||
                barcode.getBarcodeFormat() == BarcodeFormat.RSS_14 || barcode.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED ||
                barcode.getBarcodeFormat() == BarcodeFormat.UPC_A || barcode.getBarcodeFormat() == BarcodeFormat.UPC_E ||
                barcode.getBarcodeFormat() == BarcodeFormat.UPC_EAN_EXTENSION || barcode.getBarcodeFormat() == BarcodeFormat.ITF ||
                barcode.getBarcodeFormat() == BarcodeFormat.CODABAR )
        {
            // This branch also catches any non-ISBN, non-contact, non-email result encoded in a
            // linear format. A URI in CODE_128, for example, gets Product rather than Open link.
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility(View.VISIBLE);
            // Tag 900 builds the same search URL as tag 1800, labelled as a product search.
            bt_first.setTag(Integer.valueOf(900) );
            strText = activity.getString(R.string.product);
            bt_first.setText( strText );
        }
        else if( resultType.equals("URI") )
        {
            // URI results always show Search in the second slot, regardless of the cache
            // directory.
            bt_second.setVisibility(View.VISIBLE);
            bt_second.setTag(Integer.valueOf(1800) );
            strText = activity.getString(R.string.search);
            bt_second.setText( strText );

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(500) );
            strText = activity.getString(R.string.open_link);
            bt_first.setText( strText);
        }
        else if( resultType.equals("WIFI") )
        {
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(600) );
            strText = activity.getString(R.string.connect);
            bt_first.setText( strText);
        }
        else if( resultType.equals("GEO") )
        {
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(1000) );
            strText = activity.getString(R.string.map);
            bt_first.setText( strText );
        }
        else if( resultType.equals("TEL") )
        {
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(400) );
            strText = activity.getString(R.string.phone2);
            bt_first.setText( strText);
        }
        else if( resultType.equals("SMS") )
        {
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility(View.VISIBLE);
            bt_first.setTag(Integer.valueOf(300) );
            strText = activity.getString(R.string.sms);
            bt_first.setText( strText );
        }
        else if( resultType.equals("CALENDAR") )
        {
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1800));
                strText = activity.getString(R.string.search);
                bt_second.setText(strText);
            }

            bt_first.setVisibility( View.VISIBLE );
            bt_first.setTag(Integer.valueOf(1500) );
            strText = activity.getString(R.string.send_email);
            bt_first.setText(strText);
        }

        else
        {
            // The fallback for any type not named above, which bases its choice on the shown text.
            String displayText = displayContents.toString();

            if( displayText.indexOf( "://") > 3  )
            {
                bt_first.setVisibility( View.VISIBLE );
                bt_first.setTag(Integer.valueOf(501) );
                strText = activity.getString(R.string.open_link);
                bt_first.setText( strText);
            }
            else
            {
                bt_first.setVisibility( View.VISIBLE );
                bt_first.setTag(Integer.valueOf(1800) );
                strText = activity.getString(R.string.search);
                bt_first.setText( strText );
            }

            // Without a cache directory there is no Share button, so the second slot becomes an
            // e-mail compose action (1500).
            if( !hasCacheDir ) {
                bt_second.setVisibility(View.VISIBLE);
                bt_second.setTag(Integer.valueOf(1500));
                strText = activity.getString(R.string.send_email);
                bt_second.setText(strText);
            }
        }
    }

    /**
     * Opens a full-screen dialog that cannot be cancelled, showing the generated image with a
     * promo banner. Its Share and Cancel buttons stay invisible for two seconds.
     */
    private void showShareDialog(final String filePath, final Bitmap bitmap, final String subject, final String text )
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.share_fragment);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        // The dialog views are looked up from the content view set just above.
        FrameLayout preview = (FrameLayout) dialog.findViewById(R.id.adPlaceholder);
        final Button btnShare = (Button) dialog.findViewById(R.id.btnshare);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btncancel);

        // Without the placeholder view the dialog is never shown, and no share happens.
        if( preview == null )
        {
            return;
        }

        // The dialog is shown before the banner is added and the image is set.
        dialog.show();

        // showBannerAd adds nothing when the host reports ad-free.
        showBannerAd(preview);

        ImageView v = (ImageView)dialog.findViewById( R.id.imageView );
        if( v != null )
        {
            v.setImageBitmap( bitmap );
        }

        // Share closes the dialog first, then passes the saved file path on for sending.
        if(btnShare !=null) {
            btnShare.setVisibility(View.INVISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    shareImageByEmail( filePath, subject, text );
                }
            });
        }

        if(btnCancel !=null) {
            btnCancel.setVisibility(View.INVISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
        }

        // show the buttons after a short delay
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // The delay runs on a plain thread and the reveal is posted to the UI thread.
                    // If the sleep is interrupted, the catch ends the thread without making the
                    // buttons visible.
                    Thread.sleep(2000);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (btnShare != null) {
                                btnShare.setVisibility(View.VISIBLE);
                            }
                            if (btnCancel != null) {
                                btnCancel.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Sends the saved image through the system chooser. It requires the file written by
     * createQrImage to still exist at filePath.
     */
    public void shareImageByEmail( String filePath, String subject, String text )
    {
        Context context = activity;
        if( context == null )
        {
            showErrorDialog( context.getString(R.string.save_error) );
            return;
        }

        // The path is checked again here, so an image removed after the dialog opened gives the
        // save error instead of a share.
        File f = new File( filePath );

        if( !f.exists() )
        {
            showErrorDialog( activity.getString(R.string.save_error) );
            return;
        }

        Uri bmpUri = null;

        File newFile = new File( filePath );
        // The authority "<package>.fileprovider" must match a FileProvider declared in the app
        // manifest; otherwise getUriForFile throws IllegalArgumentException.
        bmpUri = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", newFile);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:" ) );
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text );
        emailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        emailIntent.setType("image/*");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The read-URI grant lets the chosen app open the content URI without access to the cache
        // directory itself.
        Intent resInfo = Intent.createChooser(emailIntent, "Application chooser");

        activity.startActivity( resInfo );
    }

    /**
     * A modal alert with a single OK button. It cannot be dismissed any other way, and it is used
     * for every save or share failure in this class.
     */
    public void showErrorDialog( String text )
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setMessage( text );
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setCancelable( false );
        adb.setPositiveButton( activity.getString( R.string.ok ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Builds a full-screen exit dialog that cannot be cancelled, with a promo frame and a close
     * button revealed after two seconds. Closing only dismisses the dialog; nothing here finishes
     * the activity.
     */
    private void showExitAppDialog()
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.btn_adview_fragment);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( final DialogInterface dialog) {}
        });

        // Without the placeholder view, the method returns before the dialog is shown.
        final FrameLayout preview = dialog.findViewById( R.id.adPlaceholder );
        if( preview == null )
        {
            return;
        }

        String curLang = activity.getResources().getConfiguration().locale.getCountry();

        // Unlike showBannerAd, this call makes no ad-free check.
        PromoBanner.addFlashlightPromoFrame( activity, preview );

        // The close button starts invisible and is revealed after two seconds by the thread below.
        final Button btnimg = (Button) dialog.findViewById(R.id.btncancel);
        if (btnimg != null) {
            btnimg.setVisibility(View.INVISIBLE);
            btnimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("QRScanner", "showExitAppLinkNative close click");
                    dialog.dismiss();
                }
            });
        }

        // show the close button after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btnimg != null) {
                                btnimg.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();

        // The dialog is shown after the reveal thread starts. Since that thread waits two seconds
        // first, the dialog is normally visible before the button appears.
        dialog.show();
    }

    /**
     * Adds the promo frame unless the preview is null or the host is MainFragmentActivity
     * reporting ad-free.
     */
    public void showBannerAd( final FrameLayout preview )
    {
        if( preview == null )
        {
            return;
        }

        if( (activity instanceof MainFragmentActivity) && ((MainFragmentActivity)activity).isAdFree() )
        {
            return;
        }

        PromoBanner.addFlashlightPromoFrame( activity, preview );
    }

    /**
     * Returns "" when no path can be read. The share handler treats an empty path as a save error.
     */
    public String getCacheDirPath() {
        String path = "";
        Context context = activity;
        try {

            // getExternalCacheDir() can return null. The resulting NullPointerException is caught,
            // and path stays "".
            File cacheDir = context.getExternalCacheDir();
            path = cacheDir.getAbsolutePath();
        }
        catch( Exception e ) {
        }
        return path;
    }

    /**
     * With MainFragmentActivity, the host's own mode methods switch to the list. Any other host
     * gets a new HistoryFragment in contentFrameLayout.
     */
    public void showHistoryFragment()
    {
        if( activity == null )
        {
            return;
        }

        if( activity instanceof MainFragmentActivity )
        {
            ((MainFragmentActivity)activity).setMode(2);
            ((MainFragmentActivity)activity).updateActionBarForMode( 2 );

            ((MainFragmentActivity)activity).showListFragment();
        }
        else {
            FragmentManager fm = activity.getSupportFragmentManager();

            HistoryFragment fragment = new HistoryFragment();

            FragmentTransaction fr = fm.beginTransaction();
            // replace is committed without addToBackStack, so Back does not return to this result.
            fr.replace(R.id.contentFrameLayout, fragment, "TAG_FRAGMENT");
            fr.commit();
        }
    }


    /**
     * Other hosts start MainFragmentActivity and finish, so this screen is not left on the back stack.
     */
    public void openCapture()
    {
        if( activity == null )
        {
            return;
        }

        // The host switches to its scan fragment within the same activity, so nothing is finished
        // here.
        if( activity instanceof MainFragmentActivity )
        {
            ((MainFragmentActivity)activity).setMode(0);
            ((MainFragmentActivity)activity).showScanFragment();
            ((MainFragmentActivity)activity).updateActionBarForMode( 0 );
        }
        else {
            Intent intent = new Intent( activity, MainFragmentActivity.class);
            activity.startActivity( intent );

            activity.finish();
        }
    }

    /**
     * Encodes barcode.getText() in the scanned format and writes it as a PNG to savePath. On failure it
     * shows the save error dialog and returns null, so the caller opens no share dialog.
     */
    private Bitmap createQrImage( String savePath )
    {
        // The image is re-encoded from barcode.getText(), not from the text view, so ADDRESSBOOK
        // display text is not what ends up in the image.
        String input = barcode.getText();

        Bitmap qrCodeBitmap = null;
        try
        {
            // EnumMap keyed by EncodeHintType, the map type MultiFormatWriter.encode accepts for
            // hints.
            Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>( EncodeHintType.class );

            BarcodeFormat barcodeFormat = barcode.getBarcodeFormat();
            // The error-correction hint takes a different form per format. Aztec uses the
            // encoder's default percentage, PDF_417 the integer 2, and every other format
            // ErrorCorrectionLevel.M.
            if( barcodeFormat.equals(BarcodeFormat.AZTEC) ) {
                hints.put( EncodeHintType.ERROR_CORRECTION, Encoder.DEFAULT_EC_PERCENT );
            }
            else if( barcodeFormat.equals(BarcodeFormat.PDF_417) )
            {
                hints.put( EncodeHintType.ERROR_CORRECTION, 2 );
            }
            else hints.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M );

            // A character set is set only when some character is above 255. "café" adds no hint,
            // while text with CJK characters gets UTF-8.
            String encoding = getCharacterSet(input);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            // fall back to CODE_128 when a character cannot be encoded in CODE_93
            barcodeFormat = barcode.getBarcodeFormat();
            // CODE_93 is swapped for CODE_128 as soon as one character falls outside the listed
            // set. "ABC-1" stays CODE_93, while "Abe" switches because 'e' is not listed. The loop
            // keeps going, but the result cannot change back.
            if( barcodeFormat.equals( BarcodeFormat.CODE_93 ) )
            {
                for( int i=0; i<input.length(); ++i )
                {
                    if( "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf( input.charAt(i) ) == -1 )
                    {
                        barcodeFormat = BarcodeFormat.CODE_128;
                    }
                }
            }

            // The requested size is 200x50 for linear formats and 200x200 for the 2D formats
            // listed below. The bitmap uses the matrix's own dimensions, not these requests.
            int winwidth = 200;
            int winheight = 50;

            BarcodeFormat barcodeFormat2 = barcodeFormat;

            if( barcodeFormat2 == BarcodeFormat.QR_CODE || barcodeFormat2 == BarcodeFormat.DATA_MATRIX ||
                barcodeFormat2 == BarcodeFormat.AZTEC || barcodeFormat2 == BarcodeFormat.MAXICODE )
            {
                winwidth = 200;
                winheight = 200;
            }

            // MultiFormatWriter passes the call to the writer for the chosen format.
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode( input, barcodeFormat, winwidth, winheight, hints );

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // The pixels are laid out row by row. In a 200-wide matrix, pixel (3, 2) sits at index
            // 2 * 200 + 3 = 403.
            int[] pixels = new int[width * height];
            for( int y = 0; y < height; y++ )
            {
                int offset = y * width;
                for( int x = 0; x < width; x++ )
                {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 matches the packed int colors in the pixel array.
            qrCodeBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            qrCodeBitmap.setPixels( pixels, 0, width, 0, 0, width, height );
        }
        catch( IllegalArgumentException iae )
        {
            // MultiFormatWriter throws IllegalArgumentException for a format it has no writer for,
            // and some writers throw it for content they reject.
            showErrorDialog(activity.getString(R.string.save_error));
            return null;
        }
        catch( WriterException e )
        {
            showErrorDialog(activity.getString(R.string.save_error));
            return null;
        }

        FileOutputStream out = null;
        try
        {
            // The old file is deleted first, so a share always writes a fresh image at this fixed
            // per-type path.
            File qrCodeFile = new File( savePath );
            qrCodeFile.delete();
            out = new FileOutputStream( savePath);
            // PNG is a lossless format, the compression factor (100) is ignored
            qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch( Exception e )
        {
            e.printStackTrace();
            showErrorDialog(activity.getString(R.string.save_error));
            return null;
        }
        finally
        {
            // A failed close is only logged; the bitmap is still returned and shared.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return qrCodeBitmap;
    }

    /**
     * Returns "UTF-8" for the first character above 255, or null when all characters fit in one
     * byte. An empty input returns null.
     */
    private static String getCharacterSet(CharSequence contents)
    {
        for( int i = 0; i < contents.length(); i++ )
        {
            if( contents.charAt( i ) > 255 )
            {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, before it is created, which is when registerForActivityResult must be called.
     * The result code is read but does not affect what happens.
     */
    ActivityResultLauncher exitAdLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object o) {
                ActivityResult result = (ActivityResult) o;
                onActivityResult(result);
            }
            // After the native ad screen closes, the web link button stays only if an interstitial
            // is still loaded. The exit button always returns to its plain, icon-free form.
            public void onActivityResult( ActivityResult result )
            {
                result.getResultCode();
                if (!isInterstitialReady()) hideWebLinkButton();
                showExitButton();
            }
        });

    /**
     * Handles the return from the interstitial web link screen, and likewise ignores the result
     * code.
     */
    ActivityResultLauncher webAdLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object o) {
                    ActivityResult result = (ActivityResult) o;
                    onActivityResult(result);
                }
                public void onActivityResult( ActivityResult result )
                {
                    result.getResultCode();
                    // The web link button stays only if a native ad can still serve the next
                    // click; the exit button is left as it is.
                    if (!isNativeAdReady()) hideWebLinkButton();
                }
            });
}
