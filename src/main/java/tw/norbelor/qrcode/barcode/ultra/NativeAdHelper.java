/*
 * Loads one native ad as soon as it is constructed and later shows it inside a dialog that cannot
 * be cancelled. The constructor calls load, which checks the string state, destroys any earlier ad
 * and view, and starts an AdLoader whose callbacks store the ad and report to
 * NativeAdLoadCallback. show inflates and binds a NativeAdView once per ad, places it in a dialog
 * sized to the screen, and reveals the close button after a 1200 ms delay. destroy releases both
 * the ad and its view, and show can also call it when the dialog is dismissed.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdHelper {
    private Context context;
    private String adUnitId;
    private NativeAdLoadCallback listener;

    private NativeAd nativeAd = null;
    private NativeAdView nativeAdView = null;

    /**
     * Holds one of "NULL", "RUNNING", "SUCCESS", "FAIL" or "SHOW"; load returns early only for
     * "RUNNING" and "SUCCESS".
     */
    private String state;

    /**
     * onAdLoaded is called from the native-ad loaded listener once nativeAd is set, and
     * onAdFailedToLoad receives the LoadAdError from the AdListener; both receive this helper's ad
     * unit id.
     */
    public interface NativeAdLoadCallback {
        void onAdLoaded(String adUnitId);

        void onAdFailedToLoad(String adUnitId, AdError adError);
    }

    /**
     * onCloseClicked runs after the close button dismisses the dialog, and onDismissed runs from
     * the dismiss listener, so a close click leads to both; neither runs while the activity is
     * finishing.
     */
    public interface DialogActionListener {
        void onCloseClicked();

        void onDismissed();
    }

    /**
     * The request starts before the constructor returns, so the callback may fire at any point
     * afterwards.
     */
    public NativeAdHelper(Context context, String adUnitId, NativeAdLoadCallback listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.state = "NULL";

        load();
    }

    /**
     * Registers each asset view by its id in my_native_ad and then fills it in its own try block,
     * so a missing or wrongly typed view skips only that asset; setNativeAd comes last, after
     * every asset is registered and filled.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd == null || adView == null) {
            return;
        }

        try {
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            // All registrations share this one try, so if the MediaView cast throws, only the
            // registrations made before it remain.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        } catch (Exception e) {
        }

        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {
        }

        try {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception e) {
        }

        try {
            // Any ImageView the SDK adds to the media view gets adjustViewBounds, so the image
            // keeps its aspect ratio.
            adView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView img = (ImageView) child;
                        img.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        } catch (Exception e) {
        }

        try {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception e) {
        }

        try {
            // A missing icon uses GONE and gives up its space, while a missing price, store or
            // rating below uses INVISIBLE and keeps its space.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Price, store and rating share one try, so an exception on price also leaves store and
        // rating unset.
        try {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        try {
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
        }
    }

    /**
     * Skips when a request is running or an ad is already held; otherwise it marks RUNNING and
     * releases any previous ad and view before requesting a new one.
     */
    private void load() {
        if (this.state != null && this.state.equals("RUNNING")) {
            Log.v("TWMobile", "native load + ing.");
            return;
        }
        if (this.state != null && this.state.equals("SUCCESS")) {
            Log.v("TWMobile", "native already loaded.");
            return;
        }
        this.state = "RUNNING";

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }

        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd loadedAd) {
                    // Storing the ad is what makes hasNativeAd true and lets show proceed.
                    nativeAd = loadedAd;
                    state = "SUCCESS";
                    if (listener != null) {
                        listener.onAdLoaded(adUnitId);
                    }
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // nativeAd stays null on failure, so show returns false.
                    state = "FAIL";
                    if (listener != null) {
                        listener.onAdFailedToLoad(adUnitId, error);
                    }
                }

                @Override
                public void onAdClosed() {
                }
            });

            AdLoader nativeAdLoader = builder.build();
            // If building or requesting throws, the exception is swallowed, state stays "RUNNING"
            // and no callback fires.
            nativeAdLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Leaves state unchanged; afterwards hasNativeAd is false and show returns false.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean hasNativeAd() {
        return (nativeAd != null);
    }

    /**
     * Returns true only after the dialog is shown; returns false when no ad is held or the dialog
     * layout lacks content_layout. When destroyOnDismiss is set, the ad is released on dismiss
     * unless the activity is finishing.
     */
    public boolean show(final Activity activity, final DialogActionListener actionListener, final boolean destroyOnDismiss) {
        if (nativeAd == null) {
            return false;
        }

        // The view is inflated and bound only the first time, and reused on later calls until
        // destroy or load clears it.
        if (nativeAdView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            nativeAdView = (NativeAdView) inf.inflate(R.layout.my_native_ad, null);

            bindAdView(nativeAd, nativeAdView);
        }

        // Reserves 201 dp of screen height; for example, heightPixels 1920 at density 3.0 gives
        // 1920 - 603 = 1317 px of dialog height.
        int height = activity.getResources().getDisplayMetrics().heightPixels
                - (int) (201 * activity.getResources().getDisplayMetrics().density);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_ad_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        // With back and outside touches disabled, the close button is the only dismissal offered
        // to the user.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // When the activity is finishing, neither destroy nor onDismissed runs.
                if (activity.isFinishing()) {
                    return;
                }

                if (destroyOnDismiss) {
                    destroy();
                }

                if (actionListener != null) {
                    actionListener.onDismissed();
                }
            }
        });

        FrameLayout contentLayout = (FrameLayout) dialog.findViewById(R.id.content_layout);
        // Returning here leaves the new dialog unshown.
        if (contentLayout == null || nativeAd == null || nativeAdView == null) {
            return false;
        }

        // A view can have only one parent, so the reused ad view is detached from an earlier
        // dialog before it is added here.
        if (nativeAdView.getParent() != null) {
            ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
        }
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(nativeAdView);
        state = "SHOW";

        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeButton);

        if (closeButton != null) {
            // Hidden at first; the background thread below makes it visible.
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also triggers the dismiss listener, so destroy and onDismissed
                    // run from there as well.
                    dialog.dismiss();

                    if (activity.isFinishing()) {
                        return;
                    }

                    if (actionListener != null) {
                        actionListener.onCloseClicked();
                    }
                }
            });
        }

        // The close button only becomes visible after a short delay.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps 1200 ms off the UI thread, then posts the visibility change back with
                    // runOnUiThread, because views may only be changed on the UI thread.
                    Thread.sleep(1200);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        t.start();

        dialog.show();
        return true;
    }
}
