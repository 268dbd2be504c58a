/*
 * Builds promotional banners for three other apps, here called the scanner, flashlight and QR
 * scanner targets after their string resources, and adds them to a caller's LinearLayout or
 * FrameLayout. Each add method inflates a shared banner layout (the full one for linear
 * containers, the short one for frame containers) and fills whichever title, text, image and
 * button views that layout contains. It then wires every filled view to open the target's store
 * page through openStorePage. Before inflating, each method checks the running app's package and
 * hands off to another add method of the same container kind when the running app is the one it
 * would promote, so an app never advertises itself. These hand-offs always end, because each one
 * fires on a different package name; the class keeps no state and touches only the caller's
 * container.
 */
package app.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tw.norbelor.qrcode.barcode.ultra.R;

/**
 * Declared abstract, so it cannot be created with new, and every method is static. Because the
 * methods inflate, fill and attach views, calls belong on the thread that owns the container's
 * view hierarchy, normally the main thread.
 */
public abstract class PromoBanner {
    /**
     * Adds the full-size scanner banner to linearLayout. With removeOld true, the existing
     * children are cleared first and the banner replaces them. With false, it is appended after
     * them, so two calls give two banners. A null linearLayout returns at once, but activity must
     * be non-null because its package name is read before the try.
     */
    public static void addPromoLinear(Activity activity, LinearLayout linearLayout, boolean removeOld) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (linearLayout == null) {
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.scan2pdf")) {
            // Example: running as the scanner target, the call goes to addQrScannerPromoLinear.
            // That method's own self-check matches only the QR scanner package, so it shows the QR
            // scanner banner and the hand-off cannot come back here.
            addQrScannerPromoLinear(activity, linearLayout, removeOld);
            return;
        }
        // Everything from inflating to attaching sits in one try. Any exception there is dropped
        // and the method just returns, so the caller gets no signal about whether a banner was
        // added.
        try {
            // Inflated with attachToRoot false: the container is used only to build matching
            // layout params. The view is attached explicitly at the end, after the optional
            // clearing.
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner, linearLayout, false);
            // Any lookup returns null if the inflated layout lacks that id. Every view below is
            // therefore filled only when present, and a layout with fewer views still produces a
            // banner.
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            imageView = (ImageView) bannerView.findViewById(R.id.promoImage);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                textView.setText(activity.getString(R.string.scanner_promo_title));
                // Every filled view gets its own listener with the same target package, so a tap
                // anywhere on text, image or button opens the same store page.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        // A click can arrive while the activity is already closing; in that case,
                        // starting the store activity is skipped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (textView2 != null) {
                // The text is read from resources at build time, so it follows the activity's
                // current locale and does not change if the locale changes while the banner is
                // shown.
                textView2.setText(activity.getString(R.string.scanner_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.scanner_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (imageView2 != null) {
                // ContextCompat.getDrawable resolves the drawable against the activity's theme on
                // every API level, and the banner keeps that instance.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_icon));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (imageView != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_small));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (button != null) {
                // The button label is the shared promo_try_it_now string in all six banner
                // variants; only the texts and images differ by target.
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            // Clearing happens only after all views are prepared, only when asked, and only when
            // there is something to remove. An exception during preparation therefore leaves the
            // old children in place.
            if (removeOld && linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViews();
            }
            // The banner's root view goes to the end of the child list, so with removeOld false it
            // appears after any content already in the container.
            linearLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the full-size flashlight banner to linearLayout, following the same steps as
     * addPromoLinear with the flashlight strings and drawables. The removeOld rule and the
     * null-container early return are also the same.
     */
    public static void addFlashlightPromoLinear(Activity activity, LinearLayout linearLayout, boolean removeOld) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (linearLayout == null) {
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.qrcode.reader.barcode.scanner.flashlight")) {
            // Example: running as the flashlight target, the call goes to addPromoLinear. That
            // method redirects only for the scanner package, so it shows the scanner banner.
            addPromoLinear(activity, linearLayout, removeOld);
            return;
        }
        try {
            // Uses the same layout_promo_banner and view ids as the other two linear methods, so
            // an id renamed in that layout silently drops the matching part from all three
            // banners.
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner, linearLayout, false);
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            imageView = (ImageView) bannerView.findViewById(R.id.promoImage);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                // Only the strings and drawables differ from addPromoLinear; the lookup ids and
                // the order of the steps stay the same.
                textView.setText(activity.getString(R.string.flashlight_promo_title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The package passed here matches the one in the self-check above. This
                        // keeps the rule that the banner never links to the app that is showing
                        // it.
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.flashlight_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.flashlight_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (imageView2 != null) {
                // The icon drawable here is the same one addFlashlightPromoFrame uses for its
                // promoImageIcon view.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_flashlight_ic_promo_icon));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (imageView != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_flashlight_promo_small));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (button != null) {
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            // Same clearing rule as in addPromoLinear: the container is cleared only when
            // removeOld is true and it has at least one child.
            if (removeOld && linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViews();
            }
            linearLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the full-size QR scanner banner to linearLayout, step by step like addPromoLinear. This
     * is also where addPromoLinear lands when the running app is the scanner target.
     */
    public static void addQrScannerPromoLinear(Activity activity, LinearLayout linearLayout, boolean removeOld) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (linearLayout == null) {
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.qrcodescanner.qrcode.barcode")) {
            // Example: running as the QR scanner target, the call goes to addPromoLinear. That
            // method's check matches a different package, so it shows the scanner banner instead
            // of bouncing back.
            addPromoLinear(activity, linearLayout, removeOld);
            return;
        }
        try {
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner, linearLayout, false);
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            imageView = (ImageView) bannerView.findViewById(R.id.promoImage);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                // The title, description and caption all come from the qr_scanner_promo string
                // set; each view keeps the same click target as the others.
                textView.setText(activity.getString(R.string.qr_scanner_promo_title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.qr_scanner_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.qr_scanner_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (imageView2 != null) {
                // The icon and large image drawables here are the same ones addQrScannerPromoFrame
                // uses, so one pair of files serves both container kinds for this target.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_scanner_icon));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (imageView != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_scanner_small));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            // Like the other views, the button is optional; if the layout has no
            // promoActionButton, the banner is still added without it.
            if (button != null) {
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            // With removeOld false and a banner already present, this adds a second banner rather
            // than replacing the first.
            if (removeOld && linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViews();
            }
            linearLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the scanner banner in frameLayout using the short layout. There is no removeOld flag
     * here: existing children are always removed, so repeated calls replace the banner rather than
     * stacking more.
     */
    public static void addPromoFrame(Activity activity, FrameLayout frameLayout) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (frameLayout == null) {
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.scan2pdf")) {
            // Example: running as the scanner target, the call goes to addFlashlightPromoFrame. On
            // a device whose locale country is BR, that method passes on to
            // addQrScannerPromoFrame. Neither method redirects back here for this package, so the
            // chain shows either the flashlight or the QR scanner banner.
            addFlashlightPromoFrame(activity, frameLayout);
            return;
        }
        try {
            // layout_promo_banner_short is inflated with the same view ids as the full layout, so
            // the filling code matches the linear methods.
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner_short, frameLayout, false);
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            // In the frame methods the local names are swapped compared with the linear ones:
            // imageView holds promoImageIcon and imageView2 holds promoImage.
            imageView = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImage);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                textView.setText(activity.getString(R.string.scanner_promo_title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.scanner_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.scanner_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (imageView != null) {
                // The icon uses the same drawable as addPromoLinear, while the large image below
                // uses a separate drawable from the one the full layout shows.
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_icon));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (imageView2 != null) {
                // The large image drawable differs from the one addPromoLinear uses for the same
                // promoImage id.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_small_short));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            if (button != null) {
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }
            // Always cleared when non-empty. FrameLayout draws its children on top of each other,
            // so leaving old views would place the banner over them.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
            // After a successful call, the banner is the frame's only child.
            frameLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a banner in frameLayout chosen by two checks in order: first the country of the
     * configuration's locale, then the running package. Only when neither check redirects does it
     * build the flashlight banner with the short layout.
     */
    public static void addFlashlightPromoFrame(Activity activity, FrameLayout frameLayout) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (frameLayout == null) {
            return;
        }
        // Users in Brazil get the QR scanner promotion instead
        String country = activity.getResources().getConfiguration().locale.getCountry();
        // The country test comes before the self-check. On a BR device even the flashlight app
        // itself goes straight to the QR scanner banner, and the comparison ignores case.
        if (country != null && country.equalsIgnoreCase("BR")) {
            addQrScannerPromoFrame(activity, frameLayout);
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.qrcode.reader.barcode.scanner.flashlight")) {
            // Example: outside BR and running as the flashlight target, the call goes to
            // addPromoFrame. That method redirects only for the scanner package, so it shows the
            // scanner banner.
            addPromoFrame(activity, frameLayout);
            return;
        }
        try {
            // From here on the steps are the same as in addPromoFrame, but with the flashlight
            // strings, drawables and target package.
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner_short, frameLayout, false);
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            imageView = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImage);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                textView.setText(activity.getString(R.string.flashlight_promo_title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.flashlight_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.flashlight_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (imageView != null) {
                // The icon drawable is the same one addFlashlightPromoLinear uses, so only the
                // large image differs between the two flashlight banners.
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_flashlight_ic_promo_icon));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (imageView2 != null) {
                // The large image uses its own drawable, distinct from the one
                // addFlashlightPromoLinear shows for promoImage.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_flashlight_promo_small_s));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (button != null) {
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            // As in addPromoFrame, the old children are removed only after every view is prepared,
            // so a failure earlier leaves the frame unchanged.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
            frameLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the QR scanner banner in frameLayout with the short layout. It is reached directly, or
     * from addFlashlightPromoFrame on BR devices; in both cases the self-check below still
     * applies.
     */
    public static void addQrScannerPromoFrame(Activity activity, FrameLayout frameLayout) {
        View bannerView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
        if (frameLayout == null) {
            return;
        }
        // Never promote the running app itself; show another promotion instead
        if (activity.getPackageName().equalsIgnoreCase("com.gogoideal.qrcodescanner.qrcode.barcode")) {
            // Example: running as the QR scanner target, the call goes to addPromoFrame, which
            // shows the scanner banner because its own check matches a different package. With a
            // BR country, addPromoFrame could pass to the flashlight frame method only for the
            // scanner package, so no loop arises.
            addPromoFrame(activity, frameLayout);
            return;
        }
        try {
            bannerView = activity.getLayoutInflater().inflate(R.layout.layout_promo_banner_short, frameLayout, false);
            textView = (TextView) bannerView.findViewById(R.id.promoTitle);
            textView2 = (TextView) bannerView.findViewById(R.id.promoCaption);
            textView3 = (TextView) bannerView.findViewById(R.id.promoDescription);
            imageView = (ImageView) bannerView.findViewById(R.id.promoImageIcon);
            imageView2 = (ImageView) bannerView.findViewById(R.id.promoImage);
            Button button = (Button) bannerView.findViewById(R.id.promoActionButton);
            if (textView != null) {
                // The strings are the same qr_scanner_promo set that addQrScannerPromoLinear uses,
                // so both container kinds show the same wording for this target.
                textView.setText(activity.getString(R.string.qr_scanner_promo_title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.qr_scanner_promo_description));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (textView3 != null) {
                textView3.setText(activity.getString(R.string.qr_scanner_promo_caption));
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (imageView != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_scanner_icon));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (imageView2 != null) {
                // Unlike the other two frame methods, this one reuses the full layout's large
                // image drawable rather than a separate short variant.
                imageView2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_scanner_promo_scanner_small));
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            if (button != null) {
                button.setText(activity.getString(R.string.promo_try_it_now));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PromoBanner.openStorePage(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }
            // Clearing is unconditional for frames: repeated calls leave one QR scanner banner,
            // not a stack.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
            frameLayout.addView(bannerView);
        } catch (Exception e) {
        }
    }

    // Opens the app's store page, falling back to the web page when no store app is installed
    private static void openStorePage(Activity activity, String packageName) {
        // The market scheme is handled by an installed store app. The package name is appended
        // without encoding, so it must be a plain package id.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // market URI, and only that exception leads to the web fallback.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The web address carries the same details id, so a browser opens the listing for the
            // same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
