package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * This is a full-screen exit screen that shows an ad and, after a delay, an exit button that ends
 * the whole process.
 */
public class NativeAdvanceExitAd extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        // 1024 is FLAG_FULLSCREEN, which hides the status bar.
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.native_exit);
        final Button button = (Button) findViewById(R.id.exitBtn);
        if (button != null) {
            // 4 is INVISIBLE, so the button keeps its layout space but cannot be tapped until it
            // is revealed.
            button.setVisibility(4);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NativeAdvanceExitAd.this.finish();
                    System.exit(0);
                }
            });
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adLayout);
        QRApplication qRApplication = (QRApplication) getApplication();
        new w(this).q(frameLayout, true);
        // Polling runs off the UI thread because AdPollTask sleeps between checks.
        new Thread(new AdPollTask(this, qRApplication, frameLayout)).start();
        // Reveal the exit button after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1800);
                    // View changes must happen on the UI thread.
                    NativeAdvanceExitAd.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Button exitButton = button;
                            if (exitButton != null) {
                                exitButton.setVisibility(0);
                            }
                        }
                    });
                } catch (Exception unused) {
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is consumed and ignored, so the exit button is the only way out.
        return i == 4 ? true : super.onKeyDown(i, keyEvent);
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
