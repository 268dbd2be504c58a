/*
 * Hosts the app's single screen. It swaps scanner, history, image-decode, barcode-creation and
 * about fragments into main_frame under one tag, "TAG_FRAGMENT", so the menu and back handlers can
 * look up whichever screen is current. The mode field records which screen is meant: a handler
 * changes it, replaces the fragment, then calls updateActionBarForMode to retitle the action bar
 * and reassign the shared menu items for that mode. Billing callbacks choose between ads and no
 * ads through updateAdVisibility, which sets up a banner or promo once and then resets to the
 * scanner. Gallery picks go through a storage permission request before API 33 and decode the
 * chosen image before showing it.
 */
package tw.norbelor.qrcode.barcode.ultra;

import app.promo.AboutFragment;
import app.promo.AdFailure;
import app.promo.HistoryFragment;
import app.promo.ImageDecodeFragment;
import app.promo.PromoBanner;
import app.promo.ShareQrFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainFragmentActivity extends FragmentActivity 
{
	/**
	 * Filled from the APPDATA preferences by loadPreferences; a missing key reads as 0 or false.
	 */
	private int scanCount;
	private int appCount;
	private boolean rateFlag;
	/**
	 * False on first run; onCreate then stores true and queues the introduction dialog, so the
	 * dialog appears once.
	 */
	private boolean showFlag;
	private int mode;		// 0=scan 2=history 50=decoded image 100=create
	private AdView adView;
	/**
	 * Only history mode reads this. A value of 1 lists favorites only and 0 lists everything; it
	 * also picks the history menu icon.
	 */
	private int favoritesOnly;
	private boolean resumed;
	private Menu menu;
	/**
	 * Starts true in onCreate; hideFlashOption clears it, and the scan menu then hides the torch
	 * item.
	 */
	private boolean flashEnabled;
	private BillingManager billingHelper;
	private AdManager adManager;
	/**
	 * Written only by the billing callbacks. It decides whether the ad holder is hidden and
	 * whether back on the scanner exits directly or through the promo dialog.
	 */
	private boolean adFree=false;
	/**
	 * Guards updateAdVisibility so the banner or promo and the AdManager are set up at most once
	 * per activity instance.
	 */
	private boolean adLayoutShown;
	/**
	 * Copied from QRApplication.getCanRequestAds in onCreate; when false, a promo banner is shown
	 * instead of an ad view.
	 */
	private boolean adsEnabled;
	
	/**
	 * Registered as a field initializer because registerForActivityResult must run before the
	 * activity is started. When granted it opens the image picker; when denied it shows a
	 * non-cancelable dialog whose redirect button opens this app's system settings page.
	 */
	private ActivityResultLauncher<String> permissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(),
					new ActivityResultCallback<Boolean>() 
					{
						public void onActivityResult(Boolean isGranted) 
						{
							if (isGranted) 
							{
								Uri uri = Uri.parse("content://media/internal/images/media");
								Intent i = new Intent(Intent.ACTION_PICK, uri );
								galleryLauncher.launch(i);
							} 
							else 
							{
								AlertDialog.Builder ad = new AlertDialog.Builder(MainFragmentActivity.this);
								ad.setMessage(getString(R.string.enable_gallery_permission_prompt));
								ad.setIcon(android.R.drawable.ic_dialog_alert);
								ad.setCancelable(false);
								ad.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								});
								ad.setPositiveButton(R.string.redirect, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int which) 
									{
										dialog.dismiss();
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setData(Uri.parse("package:" + getPackageName()));
										startActivity(intent);
									}
								});
								ad.show();
							}
						}
					});

	/**
	 * Receives the picker result; a cancelled pick or a result without data does nothing. The new
	 * fragment decodes the image before it is attached, and only a successful decode switches to
	 * mode 50 and shows it; a failure shows an error dialog and leaves the current screen.
	 */
	ActivityResultLauncher<Intent> galleryLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					new ActivityResultCallback<ActivityResult>() 
					{
						public void onActivityResult(ActivityResult result) 
						{
							if (result.getResultCode() == RESULT_OK && result.getData() != null) 
							{
								Intent intent = result.getData();
								Uri imageUri = intent.getData();
								ImageDecodeFragment fragment = new ImageDecodeFragment();
								if(fragment.decodeImage(MainFragmentActivity.this, imageUri)==true)
								{
									mode=50;
									FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
									tx.replace(R.id.main_frame, fragment, "TAG_FRAGMENT");
									tx.commit();
								}
								else
								{
									showErrorDialog(getString(R.string.failed_to_decode));
								}
							}
						}
					});
	
	/**
	 * BillingManager callbacks. Each one that acts hops to the UI thread with runOnUiThread before
	 * touching views or adFree; onStatus and onPurchase ignore their input.
	 */
	private BillingManager.BillingListener billingListener = new BillingManager.BillingListener()
	{
		public void onStatus(int statusCode)
		{
		}

		public void onResult(int responseCode)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Only response code 88 turns ad-free on and any other code clears it;
					// updateAdVisibility then applies the result and returns to the scanner.
					adFree = false;
					if (responseCode == 88)
						adFree = true;
					updateAdVisibility(adFree);
				}
			});
		}

		// The text is ignored; any info callback shows the about screen.
		public void onInfo(String text)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showAboutFragment();
				}
			});
		}

		public void onAdFreeChanged(boolean newAdFree)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					adFree = newAdFree;
					updateAdVisibility(adFree);
				}
			});
		}

		public void onBillingReady(boolean ready)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// When billing is not ready, the ad layout follows the current adFree value,
					// which stays false unless an earlier callback set it.
					if (!ready)
						updateAdVisibility(adFree);
				}
			});
		}

		@Override
		public void onPurchase(Purchase purchase)
		{
		}

		@Override
		public void onBillingResult(com.android.billingclient.api.BillingResult result, boolean ready)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Same fallback as onBillingReady: a result that is not ready applies the
					// current adFree value.
					if (!ready)
						updateAdVisibility(adFree);
				}
			});
		}
	};

	/**
	 * AdManager callbacks: dismissing an ad leads to the about screen and an ad error returns to
	 * the scanner; shown and failed events are ignored.
	 */
	AdManager.AdEventListener adListener = new AdManager.AdEventListener()
	{
		public void onAdDismissed()
		{
			showAboutFragment();
		}

		public void onAdShown()
		{
		}

		public void onAdFailed(String message)
		{
		}

		public void onAdError(String message, AdFailure failure)
		{
			showScanFragment();
		}
	};

	public void showPurchaseScreen()
	{
		showPurchaseDialog();
	}

	/**
	 * Full-screen, non-cancelable promo dialog, shown when back is pressed on the scanner without
	 * ad-free. Its close button stays hidden for 2000 ms and then appears; pressing it dismisses
	 * the dialog and finishes the activity.
	 */
	private void showExitDialog()
	{
		final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.ad_page_promo);
    	
    	Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{

			}
		});
		
        FrameLayout adFrame = (FrameLayout) dialog.findViewById(R.id.adFrame);
	    // If the layout has no adFrame, the method returns before show, so the back press has no
	    // visible effect.
	    if(adFrame==null) return;
	    PromoBanner.addPromoFrame(this, adFrame);
		
		final Button button = (Button)dialog.findViewById(R.id.close_button);
		if (button != null)
		{
			button.setVisibility(View.INVISIBLE);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					finish();
				}
			});
		}
		
		// Close button appears after a short delay
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The sleep runs on a plain background thread so the UI thread is not blocked.
					// The visibility change is posted back with runOnUiThread because views may
					// only be touched on that thread.
					Thread.sleep(2000);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(button!=null)
								button.setVisibility(View.VISIBLE);
						}
					});
				}
				catch(Exception e)
				{
				}
			}
		}).start();
		dialog.show();
	}

	private void showErrorDialog(String message)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(message);
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setCancelable(false);
		ad.setPositiveButton(R.string.ok, new Dialog.OnClickListener()
		{	public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Showing a dialog over an activity that is finishing can fail, so the built dialog is
		// dropped in that case.
		if (this.isFinishing()==true) return;
		ad.show();
	}

	/**
	 * History-mode menu. It does nothing unless mode is 2 and the menu has been inflated. Items are
	 * reused: menu_info exports, menu_history toggles favorites, menu_share deletes and
	 * menu_delete_history selects all.
	 */
	private void updateHistoryMenu(int mode)
	{
		if(mode!=2)
			return;
		if(menu==null)
			return;
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			// Every item is hidden first, so only the items matched below appear; menu_switch
			// stays hidden in history mode.
			item.setVisible(false);
			if (item.getItemId() == R.id.menu_switch)
			{
				item.setVisible(false);
				item.setTitle(getResources().getString(R.string.back));
				item.setIcon(R.drawable.ic_action_back);
			}
			else if (item.getItemId() == R.id.menu_info)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.export_history));
				item.setIcon(R.drawable.ic_action_share);
				// Export writes through the external cache directory; without it the export item
				// stays hidden.
				if(getExternalCacheDir()==null)
					item.setVisible(false);
			}
			else if (item.getItemId() == R.id.menu_history)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.all_barcodes));
				// favoritesOnly 0 gives the off icon and 1 gives the on icon, matching the toggle
				// in onOptionsItemSelected.
				if(favoritesOnly==0)
				{
					item.setIcon(R.drawable.ic_action_torch_off);
				}
				else
				{
					item.setIcon(R.drawable.ic_action_torch_on);
				}
			}
			else if (item.getItemId() == R.id.menu_share)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.delete));
				item.setIcon(android.R.drawable.ic_menu_delete);
			}
			else if (item.getItemId() == R.id.menu_delete_history)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.selectall));
				item.setIcon(R.drawable.ic_action_logo);
			}
		}
	}

	/**
	 * Scan-mode menu. It does nothing unless mode is 0 and the menu has been inflated.
	 */
	private void updateScanMenu(int mode)
	{
		if(mode!=0)
			return;
		if(menu==null)
			return;
		// Unlike the history and create menus, items are not all hidden first. Each matched item
		// sets its own visibility, and any item not matched keeps the state it had.
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.menu_switch)
			{
				if(flashEnabled==false)
					item.setVisible(false);
				else
				{
					item.setVisible(true);
					item.setTitle(getResources().getString(R.string.torch));
					item.setIcon(R.drawable.ic_action_flash);
				}
			}
			else if (item.getItemId() == R.id.menu_picture)
			{
				item.setVisible(true);
			}
			else if (item.getItemId() == R.id.menu_info)
			{
				item.setVisible(true);
				item.setTitle(getString(R.string.help));
				item.setIcon(android.R.drawable.ic_menu_info_details);
                // Help is offered only when the default locale's country is TW; elsewhere the item
                // is hidden and untitled.
                if(Locale.getDefault().getCountry().equals("TW")==false) {
                	item.setVisible(false);
                	item.setTitle("");
                }
			}
			else if (item.getItemId() == R.id.menu_history)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.history));
				item.setIcon(android.R.drawable.ic_menu_recent_history);
			}
			else if(item.getItemId() == R.id.menu_purchase)
			{
				item.setVisible(false);
			}
			else if ((item.getItemId() == R.id.menu_delete_history))
			{
				// The item is hidden before any check, so in scan mode it always ends hidden; the
				// locale and screen checks below only hide it again.
				item.setVisible(false);
				item.setTitle("No Ads");
				item.setIcon(null);
                if(Locale.getDefault().getCountry().equals("TW")==true) {
					item.setVisible(false);
					item.setTitle("");
				}
				// xlarge is true for large or bigger screen layouts; the item is also hidden when
				// the screen is smaller and below 360 dpi, e.g. a normal screen at 320 dpi.
				boolean xlarge = ((getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				if(xlarge==false && metrics.densityDpi < 360) {
					item.setVisible(false);
					item.setTitle("");
				}
			}
			else if (item.getItemId() == R.id.menu_share)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.create_barcode));
				item.setIcon(android.R.drawable.ic_menu_share);
				try
				{
					// Creating a barcode needs the external cache directory; if it is missing or
					// the lookup throws, the create item is hidden.
					if(getExternalCacheDir()==null || 
							getExternalCacheDir().getAbsolutePath()==null)
						item.setVisible(false);
				}
				catch(Exception e)
				{
					item.setVisible(false);
				}
			}
		}
	}

	/**
	 * Create-mode menu, applied only when mode is 100 and the menu exists. Every item is hidden,
	 * then menu_switch returns as a back button and menu_history as the history entry.
	 */
	private void updateCreateMenu(int mode)
	{
		if(mode!=100)
			return;
		if(menu==null)
			return;
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			item.setVisible(false);
			if (item.getItemId() == R.id.menu_switch)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.back));
				item.setIcon(R.drawable.ic_action_back);
			}
			else if (item.getItemId() == R.id.menu_history)
			{
				item.setVisible(true);
				item.setTitle(getResources().getString(R.string.history));
				item.setIcon(android.R.drawable.ic_menu_recent_history);
			}
			else if ((item.getItemId() == R.id.menu_delete_history))
			{
				item.setVisible(false);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requests a full-screen window before setContentView inflates the layout.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main_frag);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		flashEnabled=true;
		favoritesOnly = 0;
		adLayoutShown=false;
		adsEnabled=false;
		// adsEnabled stays false if the application object is missing or reports that ads may not
		// be requested.
		QRApplication app = (QRApplication)getApplication();
		if(app!=null)
			adsEnabled = app.getCanRequestAds();
		loadPreferences();
		if(showFlag==false)
		{
			// The flag is saved before the dialog is queued, so the introduction appears on the
			// first launch only. Posting to the decor view runs the dialog after onCreate returns.
			getSharedPreferences("APPDATA", Context.MODE_PRIVATE).edit().putBoolean("SHOWFLAG", true).commit();
			getWindow().getDecorView().post(introDialogTask);
		}
		LinearLayout adHolder = (LinearLayout) findViewById(R.id.adLayout);
		if(adHolder!=null)
		{
			adHolder.setVisibility(View.VISIBLE);

			// The holder is sized to the adaptive banner height plus 8 pixels, reserving space
			// before any ad or promo is added; e.g. a banner height of 100 px gives a holder
			// height of 108 px.
			AdSize adSize = createAdSize();
			ViewGroup.LayoutParams params = adHolder.getLayoutParams();
			int heightInPixels = adSize.getHeightInPixels(this);
			int spacing = 8; // Additional spacing of 8 pixels
			params.height = heightInPixels + spacing;
			adHolder.setLayoutParams(params);
		}
		// Created last. onCreate itself adds no fragment; the scanner is shown by
		// updateAdVisibility when a billing callback arrives.
		billingHelper = new BillingManager(this, billingListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
	    // The first menu object is stored and used by the update methods; later calls do not
	    // replace the stored reference.
	    if(this.menu==null)
	    	this.menu = menu;
	    for (int i = 0; i < this.menu.size(); i++)
		{
			MenuItem item = this.menu.getItem(i);
			// menu_purchase is blanked (no title, no icon), and the loop stops at the first match.
			if (item.getItemId() == R.id.menu_purchase)
			{
				item.setTitle("");
				item.setIcon(null);
				break;
			}
		}
	    // Applies the current mode's title and item visibility to the newly inflated menu.
	    updateActionBarForMode(mode);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the banner and the billing connection before the activity is destroyed.
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		if (billingHelper != null)
		{
			billingHelper.release();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back is always consumed here and routed to handleBackPress, so the default back handling
		// never runs.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	public boolean isAdFree()
	{
		return adFree;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ScannerFragment scanFrag;
		HistoryFragment historyFrag;
		ScannerFragment2 scanFrag2;
		Fragment frag;
		// The same item ids mean different actions per mode, matching the titles set by the mode
		// menu methods; each handled case returns true.
		switch(item.getItemId())
		{
			// The home id returns to the scanner from any other mode.
			case android.R.id.home: if(mode!=0) { mode = 0; showScanFragment(); 
										updateActionBarForMode(mode); } break;
			// In scan mode menu_switch toggles the torch; in history and create modes it acts as
			// the back button. ScannerFragment2 is driven through android.hardware.Camera
			// parameters, while ScannerFragment uses its own torch level, where 0 is treated as
			// off.
			case R.id.menu_switch:	if(mode==0)
									{
										frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
										if (frag != null && frag instanceof ScannerFragment2)
										{
											scanFrag2 = (ScannerFragment2)frag;
											if(scanFrag2.cameraHolder!=null)
											{
												if(scanFrag2.cameraHolder.getCamera()!=null)
												{
													if(scanFrag2.cameraHolder.isOpen()==true)
													{
														try
														{
															Camera.Parameters params = scanFrag2.cameraHolder.getCamera().getParameters();
															// getFlashMode() returns null on cameras without
															// flash support. The resulting exception, or the
															// camera refusing the parameters, is swallowed below
															// and the flash and icon stay as they were. Any mode
															// other than "off" is switched off.
															if(params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF))
															{
																params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
																scanFrag2.cameraHolder.getCamera().setParameters(params);
																item.setIcon(R.drawable.ic_action_torch_on_dark);
															}
															else
															{
																params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
																scanFrag2.cameraHolder.getCamera().setParameters(params);
																item.setIcon(R.drawable.ic_action_flash);
															}
														}
														catch(Exception e)
														{
														
														}
													}
												}
											}
										}
										else
										{
											if (frag != null && frag instanceof ScannerFragment)
											{
												scanFrag = (ScannerFragment)frag;
												if (scanFrag.getTorchLevel() == 0)
												{
													item.setIcon(R.drawable.ic_action_torch_on_dark);
													scanFrag.setTorch(true);
												}
												else
												{
													item.setIcon(R.drawable.ic_action_flash);
													scanFrag.setTorch(false);
												}
											}
										}
									}
									else if(mode==2 || mode==100)
									{
										mode=0;
										showScanFragment();
										updateActionBarForMode(mode);
									}
									break;
			case R.id.menu_picture:	pickImageFromGallery();
									break;
			// Opens the guide in scan mode and exports the history in history mode.
			case R.id.menu_info:	if(mode==0) 
									{
										showGuide();
									}
									else if(mode==2)
									{
										frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
										if (frag != null && frag instanceof HistoryFragment)
										{
											historyFrag = (HistoryFragment)frag;
											historyFrag.exportHistory();
										}
									}
									break;
			// Opens create mode from the scanner and deletes the selected entries in history mode.
			case R.id.menu_share:	if(mode==0)
										switchToCreateMode();
									else if(mode==2)
									{
										frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
										if (frag != null && frag instanceof HistoryFragment)
										{
											historyFrag = (HistoryFragment)frag;
											historyFrag.deleteSelected();
										}
									}
									break;
			// From scan or create mode it opens the history list. Inside history it flips
			// favoritesOnly, reloads the list and swaps the icon; e.g. 0 becomes 1 and only
			// favorites load.
			case R.id.menu_history:	if(mode==0 || mode==100)
									{
										mode = 2;
										showListFragment();
										updateActionBarForMode(mode);
									}
									else if(mode==2)
									{
										frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
										if (frag != null && frag instanceof HistoryFragment)
										{
											historyFrag = (HistoryFragment)frag;
											if(favoritesOnly==0)
											{
												favoritesOnly = 1;
												historyFrag.loadHistory(true);
												item.setIcon(R.drawable.ic_action_torch_on);
											}
											else
											{
												favoritesOnly = 0;
												historyFrag.loadHistory(false);
												item.setIcon(R.drawable.ic_action_torch_off);
											}
										}
									}
									break;
			// Opens the purchase promo dialog in scan mode and toggles select-all in history mode.
			case R.id.menu_delete_history:	if(mode==0)
												showPurchaseDialog();
											else if(mode==2)
											{
												frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
												if (frag != null && frag instanceof HistoryFragment)
												{
													historyFrag = (HistoryFragment)frag;
													historyFrag.toggleSelectAll();
												}
											}
											break;
			case R.id.menu_purchase:	showPurchaseScreen();
                                            break;
			default:	return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Reads the APPDATA preferences; absent keys default to 0 or false.
	 */
	public void loadPreferences()
	{
        SharedPreferences pref = getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        scanCount = pref.getInt("COUNT", 0);
        appCount = pref.getInt("APPCOUNT", 0);
        rateFlag = pref.getBoolean("RATEFLAG",  false);
        showFlag = pref.getBoolean("SHOWFLAG", false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		resumed=false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed=true;
		updateActionBarForMode(mode);
	}
	
	/**
	 * Clears flashEnabled and refreshes the menu so the torch item disappears in scan mode.
	 */
	public void hideFlashOption()
	{
		flashEnabled=false;
		updateActionBarForMode(mode);
	}

	/**
	 * Only stores the mode; the caller must refresh the action bar and swap fragments itself.
	 */
	public void setMode(int mode)
	{
		this.mode=mode;
	}
	
	/**
	 * Introduction dialog queued once by onCreate. The exit button only dismisses it, and the
	 * guide button also opens the online guide.
	 */
	private Runnable introDialogTask	=	new Runnable()
	{
		@Override
		public void run()
		{
			Log.v("QRApp", "Call introduction page");
			AlertDialog.Builder ad = new AlertDialog.Builder(MainFragmentActivity.this);
			ad.setMessage(R.string.introduction);
			ad.setIcon(android.R.drawable.ic_dialog_alert);
			ad.setCancelable(false);
			ad.setPositiveButton(R.string.exit, new Dialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			ad.setNegativeButton(R.string.go_guide, new Dialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					showGuide();
				}
			});
			if (isFinishing() == true) return;
			ad.show();
		}
	};
	
	/**
	 * Sets the title and delegates item visibility to the mode's menu method; modes 50 and 900
	 * change nothing here.
	 */
	public void updateActionBarForMode(int mode)
	{
		Fragment frag;
		HistoryFragment history;
		if(mode==0)
		{
			getActionBar().setTitle(getResources().getString(R.string.app_name));
			updateScanMenu(mode);
		}
		else if(mode==2)
		{
			// count stays 0 unless the tagged fragment is a HistoryFragment. Because commit() runs
			// asynchronously, a lookup right after showListFragment can still find the previous
			// screen. The title is the history string followed by the count, e.g. 12 items appends
			// "(12)".
			int count = 0; 
			frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
			if (frag != null && frag instanceof HistoryFragment)
			{
				history = (HistoryFragment)frag;
				count = history.getItemCount();
			}
			getActionBar().setTitle(getResources().getString(R.string.history) + "(" + count + ")");
			updateHistoryMenu(mode);
		}
		else if(mode==100)
		{
			getActionBar().setTitle(getResources().getString(R.string.app_name));
			updateCreateMenu(mode);
		}
	}
	
	private void showGuide()
	{
		openGuideWebsite();
	}

	/**
	 * Hands the guide page address to BrowserLauncher.
	 */
	public void openGuideWebsite()
	{
        String guideUrl = "http://guide.example/2016/12/quick-guide-of-qr-code-reader.html";
        BrowserLauncher launcher = new BrowserLauncher(this);
        launcher.launch(guideUrl);
	}

	/**
	 * Each show method replaces main_frame's content under the shared tag TAG_FRAGMENT, which the
	 * handlers use to find the current screen; none of these methods changes mode.
	 */
	public void showScanFragment()
	{
		ScannerFragment fragment = new ScannerFragment();
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.main_frame, fragment, "TAG_FRAGMENT");
		tx.commit();
	}
	
	public void showListFragment()
	{
		HistoryFragment fragment = new HistoryFragment();
		// Taken from favoritesOnly so the list matches the icon shown on the history menu item.
		if(favoritesOnly==0)
			fragment.setFavoritesOnly(false);
		else
			fragment.setFavoritesOnly(true);
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.main_frame, fragment, "TAG_FRAGMENT");
		tx.commit();
	}

	public void showShareQrFragment()
	{
		ShareQrFragment fragment = new ShareQrFragment();
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.main_frame, fragment, "TAG_FRAGMENT");
		tx.commit();
	}

	public void showAboutFragment()
	{
		AboutFragment fragment = new AboutFragment();
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.main_frame, fragment, "TAG_FRAGMENT");
		tx.commit();
	}

	/**
	 * Uses the same full-screen promo layout and 2000 ms hidden close button as showExitDialog,
	 * but closing only dismisses the dialog and the activity keeps running.
	 */
	private void showPurchaseDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ad_page_promo);

		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});

		FrameLayout adFrame = (FrameLayout) dialog.findViewById(R.id.adFrame);
		if(adFrame==null) return;
		PromoBanner.addPromoFrame(this, adFrame);
		
		final Button button = (Button)dialog.findViewById(R.id.close_button);
		if (button != null)
		{
			button.setVisibility(View.INVISIBLE);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}

		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(2000);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(button!=null)
								button.setVisibility(View.VISIBLE);
						}
					});
				}
				catch(Exception e)
				{
				}
			}
		}).start();
		dialog.show();
	}
	
	/**
	 * Sets mode 100 before the menu update, so the create menu is the one applied.
	 */
	private void switchToCreateMode()
	{
		mode = 100;
		showShareQrFragment();
		updateActionBarForMode(mode);
	}
	
	private AdSize createAdSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The width in dp is the screen width in pixels divided by density, truncated; e.g. 1080
		// px at density 2.625 gives 411.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private void launchReviewFlow(ReviewManager reviewManager, Task<ReviewInfo> task)
	{
		// Called from the listener registered in requestInAppReview. Nothing further happens
		// unless the task is successful.
		if(task.isSuccessful()==true)
		{
			runOnUiThread(new ReviewRequestTask(this, task, reviewManager));
		}
	}
	
	public void requestInAppReview()
	{
	// Attain the current date //
	String prefKey = "COUNT_" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
	// Because the key includes the current date, the review flow is requested at most once per
	// calendar day. The count is stored as soon as the request starts, whether or not the flow
	// later appears.
	SharedPreferences pref = getSharedPreferences("APPREVIEWRATING", Context.MODE_PRIVATE);
	int count = pref.getInt(prefKey, 0);
	if (count == 0) 
	{
		ReviewManager reviewManager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = reviewManager.requestReviewFlow();	
		// The completion listener passes the finished task to launchReviewFlow.
		request.addOnCompleteListener(task -> launchReviewFlow(reviewManager, task));
		count++;
		pref.edit().putInt(prefKey, count).commit();
	}
}
	
	private void pickImageFromGallery() 
	{
		// Before API 33, reading the gallery needs READ_EXTERNAL_STORAGE, which is requested
		// through permissionLauncher when missing; from API 33 the picker opens directly. Both
		// paths end in galleryLauncher.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
		{
			if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				permissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			else 
			{
				Uri uri = Uri.parse("content://media/internal/images/media");
				Intent i = new Intent(Intent.ACTION_PICK, uri );
				galleryLauncher.launch(i);
			}
		}
		else 
		{
			Uri uri = Uri.parse("content://media/internal/images/media");
			Intent i = new Intent(Intent.ACTION_PICK, uri );
			galleryLauncher.launch(i);
		}
	}

	/**
	 * Every call ends by resetting mode to 0 and showing a new scanner with the scan mode's title
	 * and menu, whatever screen was showing before.
	 */
	private void updateAdVisibility(boolean adFree)
	{
		// When adFree is true, the holder is hidden on every call. Otherwise the first call shows
		// it and either loads a banner and creates an AdManager or, when ads may not be requested,
		// adds a promo.
		if(adFree==true)
		{
			LinearLayout adHolder = (LinearLayout)findViewById(R.id.adLayout);
			if(adHolder!=null)
				adHolder.setVisibility(View.GONE);
		}
		else
		{
			// Because adLayoutShown is set here, later calls without ad-free go straight to the
			// scanner reset; a later ad-free result still hides the holder.
			if(adLayoutShown==false)
			{
				adLayoutShown = true;
				LinearLayout adHolder = (LinearLayout)findViewById(R.id.adLayout);
				if(adHolder!=null)
					adHolder.setVisibility(View.VISIBLE);
				if(adsEnabled==true)
				{
					loadAdView();
					// The AdManager reports to adListener, whose dismiss and error events switch
					// screens.
					adManager = new AdManager(this, 
							"ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002", adListener);
				}
				else
					PromoBanner.addFlashlightPromoLinear(this, adHolder, true);
			}
		}
		mode = 0;
		showScanFragment();
		updateActionBarForMode(mode);
	}

	/**
	 * Back steps out of result, history, decoded-image and create screens toward the scanner. Only
	 * from the plain scanner does it leave: directly when ad-free, and through the exit promo
	 * otherwise.
	 */
	public void handleBackPress()
	{
		Fragment frag;
		if(mode==0)
		{
			frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
			// A result shown over the scanner goes back to a new scanner without changing mode.
			if (frag != null && frag instanceof ResultFragment) 
			{
				showScanFragment();
				return;
			}
		}
		else if(mode==50)
		{
			mode = 0;
			showScanFragment();
			updateActionBarForMode(mode);
			return;
		}
		else if(mode==2)
		{
			frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
			// A result opened from history returns to the list, with mode 2 kept and the title
			// recounted.
			if (frag != null && frag instanceof ResultFragment) 
			{
				mode = 2;
				showListFragment();
				updateActionBarForMode(mode);
				return;
			}
			else
			{
				mode = 0;
				showScanFragment();
				updateActionBarForMode(mode);
				return;
			}
		}
		else if(mode==900)
		{
			// Mode 900 returns to the scanner in the same way as modes 50 and 100.
			mode = 0;
			showScanFragment();
			updateActionBarForMode(mode);
			return;
		}
		else if(mode==100)
		{
			mode = 0;
			showScanFragment();
			updateActionBarForMode(mode);
			return;
		}
		if(adFree==true)
			finish();
		else
			showExitDialog();
	}

	public void loadAdView()
	{
		// Skipped when the activity is finishing or the layout lacks the ad holder.
		if (isFinishing()) return;
		final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adLayout);
		if(adContainer==null) return;
		try
		{
			adView = new AdView(this);
			adView.setDescendantFocusability(AdView.FOCUS_BLOCK_DESCENDANTS);
			AdSize adSize = createAdSize();
			adView.setAdSize(adSize);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
			// Any earlier child, such as a promo, is removed so the container holds only the new
			// banner.
			if(adContainer.getChildCount() > 0)
				adContainer.removeAllViews();
			adContainer.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener()
			{
				// A failed load destroys the banner and falls back to the promo in the same
				// container; adView is set to null so onDestroy does not destroy it again.
				@Override
				public void onAdFailedToLoad(LoadAdError error)
				{
					Log.v("QRApp", "G4 Adaptive1 Fail:" + error.getMessage());
					if (adView != null)
					{
						adView.destroy();
						adView = null;
					}
					PromoBanner.addFlashlightPromoLinear(MainFragmentActivity.this, adContainer, true);
				}

				@Override
				public void onAdLoaded()
				{
					Log.v("QRApp", "G4 Adaptive1 successful:");
				}
			});
			adView.loadAd(adRequest);
			Log.v("QRApp", "G4 Adaptive1 begin load.");
		}
		catch(Exception e)
		{
			// Setup errors take the same promo fallback as a failed load.
			Log.v("QRApp", "Adaptive1 Exception:"+e.getMessage());
			if (adView != null)
			{
				adView.destroy();
				adView = null;
			}
			PromoBanner.addFlashlightPromoLinear(MainFragmentActivity.this, adContainer, true);
		}
	}
}
