/*
 * Full-screen exit page that shows a promo banner, then puts in the application's exit ad when a
 * background poll finds it ready. The exit button is hidden at first, and a second thread reveals
 * it after 1.8 seconds. Tapping it finishes the page and ends the whole process, while Back is
 * swallowed.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

public class NativeAdvanceExitAd extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.native_exit);
        final Button exitButton = (Button) findViewById(R.id.exitBtn);
        if (exitButton != null) {
            // Invisible, the button keeps its layout space but cannot be tapped until it is
            // revealed.
            exitButton.setVisibility(View.INVISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NativeAdvanceExitAd.this.finish();
                    // finish alone would close only this page; System.exit(0) then ends the whole
                    // app process at once.
                    System.exit(0);
                }
            });
        }
        FrameLayout adLayout = (FrameLayout) findViewById(R.id.adLayout);
        QRApplication application = (QRApplication) getApplication();
        // If the ad arrives, AdInsertTask clears every child of this layout before adding the ad.
        new ExitPromoBanner(this).show(adLayout, true);
        new Thread(new AdPollTask(this, application, adLayout)).start();
        // Reveal the exit button after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 1800 ms wait runs off the UI thread. Only the visibility change is
                    // posted back, because views may be changed only on the UI thread.
                    Thread.sleep(1800);
                    NativeAdvanceExitAd.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exitButton != null) {
                                exitButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored, and every other key keeps default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
