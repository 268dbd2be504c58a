/*
 * Checks what the main activity shows at start and how it navigates: the scanner with its menu and
 * in-app promo, history and create from the menu, the back key on each screen, the guide, review
 * requests, promo links, the ad-free purchase, the About screen and the separate ad activities.
 * Purchases are registered on the billing client before start and cleared by unpaid after each
 * test. visibleMenu, select and back wrap the shadow menu and key events, and the last two idle so
 * assertions see the settled screen.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.promo.AboutFragment;
import app.promo.HistoryFragment;
import app.promo.ShareQrFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, navigation, back key, guide, review, promo, About, ad-free and ad screens. */
public class StartTest extends AppTest {
    /**
     * The guide page opened both by the introduction's negative button and by the info menu item.
     */
    private static final String GUIDE = "http://guide.example/2016/12/quick-guide-of-qr-code-reader.html";

    @After
    public void unpaid() {
        BillingClient.clearOwnedPurchases();
    }

    /**
     * Keeps only visible items, in menu order, so hidden entries do not affect list comparisons.
     */
    private List<String> visibleMenu() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private void select(int itemId) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(itemId));
        idle();
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void startShowsScannerWithMenuAndPromoInAdArea() {
        // At start the window is full screen and exactly four menu items are visible in this
        // order. The ad area holds a single promo view.
        start(true);
        assertTrue(screen() instanceof ScannerFragment);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(List.of("Torch", "Scan a picture", "History", "Create barcode"), visibleMenu());
        LinearLayout adArea = activity.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertEquals(1, adArea.getChildCount());
        TextView title = adArea.findViewById(R.id.promoTitle);
        assertEquals(activity.getString(R.string.flashlight_promo_title), title.getText().toString());
    }

    @Test
    public void menuOpensHistoryAndCreateAndBackReturnsPerMode() throws Exception {
        // Back from history, from create and from a result each returns to the scanner without
        // finishing the activity.
        start(true);
        select(R.id.menu_history);
        assertTrue(screen() instanceof HistoryFragment);
        back();
        assertTrue(screen() instanceof ScannerFragment);
        select(R.id.menu_share);
        assertTrue(screen() instanceof ShareQrFragment);
        assertEquals(List.of("Back", "History"), visibleMenu());
        back();
        assertTrue(screen() instanceof ScannerFragment);
        scan("back to scanner", BarcodeFormat.QR_CODE);
        back();
        assertTrue(screen() instanceof ScannerFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnScannerShowsExitPromoWithDelayedClose() {
        start(true);
        // Back on the scanner opens the exit dialog with the scanner promo. Its close button
        // appears after a delay, and clicking it finishes the activity.
        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        FrameLayout frame = dialog.findViewById(R.id.adFrame);
        assertEquals(activity.getString(R.string.scanner_promo_title),
                ((TextView) frame.findViewById(R.id.promoTitle)).getText().toString());
        Button close = dialog.findViewById(R.id.close_button);
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adFreeHidesAdAreaAndBackLeavesDirectly() {
        // Owning the no-ads product before start makes the activity ad-free: the ad area is gone
        // and back finishes at once. The latest dialog has no ad frame, so it is not the exit
        // promo.
        BillingClient.registerOwnedPurchase(new Purchase(BillingManager.NO_ADS_PRODUCT));
        start(true);
        assertTrue(activity.isAdFree());
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
        assertTrue(screen() instanceof ScannerFragment);
        back();
        assertTrue(activity.isFinishing());
        assertNull("no exit promo", ShadowDialog.getLatestDialog().findViewById(R.id.adFrame));
    }

    @Test
    public void guideFromIntroductionAndHelpMenuInTaiwan() {
        Locale before = Locale.getDefault();
        // The introduction alert is checked under the Taiwan locale, and finally restores the
        // previous default for other tests.
        Locale.setDefault(Locale.TAIWAN);
        try {
            start(true);
            assertEquals(activity.getString(R.string.introduction), alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(Uri.parse(GUIDE), nextStarted().getData());
            select(R.id.menu_info);
            Intent guide = nextStarted();
            assertEquals(Intent.ACTION_VIEW, guide.getAction());
            assertEquals(Uri.parse(GUIDE), guide.getData());
        } finally {
            Locale.setDefault(before);
        }
        // Resetting the recorded alerts first means any alert found afterwards must come from the
        // new start.
        ShadowAlertDialog.reset();
        controller.destroy();
        start(true);
        assertNull("the introduction shows on the first start only", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reviewIsRequestedOnceADayWhileFirstStart() throws Exception {
        start(true);
        // The first result triggers one review request, seen as one addOnCompleteListener log
        // entry. It also stores a count of 1 in APPREVIEWRATING under COUNT_ followed by today's
        // yyyyMMdd date. A second result the same day adds no further request.
        scan("first result", BarcodeFormat.QR_CODE);
        waitFor(() -> countLog("addOnCompleteListener") == 1);
        String key = "COUNT_" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        assertEquals(1, app.getSharedPreferences("APPREVIEWRATING", 0).getInt(key, 0));
        back();
        scan("second result", BarcodeFormat.QR_CODE);
        idle();
        assertEquals(1, countLog("addOnCompleteListener"));
    }

    /**
     * Counts only entries under the QRApp tag whose message equals the given text exactly.
     */
    private long countLog(String message) {
        return ShadowLog.getLogsForTag("QRApp").stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void everyPromoPartOpensStorePageWithWebFallback() {
        start(true);
        LinearLayout adArea = activity.findViewById(R.id.adLayout);
        String id = "com.gogoideal.qrcode.reader.barcode.scanner.flashlight";
        // Each of the six promo parts opens the store page through a market URI.
        for (int part : new int[]{R.id.promoTitle, R.id.promoCaption, R.id.promoDescription,
                R.id.promoImage, R.id.promoImageIcon, R.id.promoActionButton}) {
            click(adArea, part);
            assertEquals(Uri.parse("market://details?id=" + id), nextStarted().getData());
        }
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + id);
        // With activity checking on and only the web store URL resolvable, the same click falls
        // back to the web page.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web),
                new android.content.pm.ResolveInfo());
        click(adArea, R.id.promoTitle);
        assertEquals(web, nextStarted().getData());
    }

    @Test
    public void aboutScreenShowsWhenTheAdIsDismissed() {
        start(true);
        // The ad listener is called directly. Dismissal shows About with its version text, and an
        // error afterwards returns to the scanner.
        activity.adListener.onAdDismissed();
        idle();
        assertTrue(screen() instanceof AboutFragment);
        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        activity.adListener.onAdError("not shown", null);
        idle();
        assertTrue(screen() instanceof ScannerFragment);
    }

    @Test
    public void adScreensOpenShowWhatTheyHaveAndClose() {
        String link = "https://youtube.com/channel/EXAMPLE_CHANNEL_ID";
        // Each ad activity is built on its own. The native ad given DESTORY_AD_TAG finishes at
        // once, and both web link activities open WEB_LINK and finish. The interstitial finishes
        // when it has nothing to show.
        Intent nativeAd = new Intent().putExtra("DESTORY_AD_TAG", true);
        assertTrue(Robolectric.buildActivity(TDNativeActivity.class, nativeAd).setup().get().isFinishing());
        for (Class<? extends Activity> web : List.of(TDWeblinkNativeActivity.class, TDWeblinkInterstitialsActivity.class)) {
            Activity screen = Robolectric.buildActivity(web, new Intent().putExtra("WEB_LINK", link)).setup().get();
            assertEquals(Uri.parse(link), shadowOf(screen).getNextStartedActivity().getData());
            assertTrue(screen.isFinishing());
        }
        Activity interstitial = Robolectric.buildActivity(InterstitialsAdBannerButton.class).setup().get();
        idle();
        assertTrue("no fill closes it", interstitial.isFinishing());

        // The exit ad shows the flashlight promo. Back is consumed, with onKeyDown returning true,
        // without finishing while the exit button is hidden, and the button appears after a delay.
        NativeAdvanceExitAd exit = Robolectric.buildActivity(NativeAdvanceExitAd.class).setup().get();
        FrameLayout adLayout = exit.findViewById(R.id.adLayout);
        assertEquals(exit.getString(R.string.flashlight_promo_title),
                ((TextView) adLayout.findViewById(R.id.promoTitle)).getText().toString());
        Button exitButton = exit.findViewById(R.id.exitBtn);
        assertEquals(View.INVISIBLE, exitButton.getVisibility());
        assertTrue(exit.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(exit.isFinishing());
        waitFor(() -> exitButton.getVisibility() == View.VISIBLE);
    }
}
