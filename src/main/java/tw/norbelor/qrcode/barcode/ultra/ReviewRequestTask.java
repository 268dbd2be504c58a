package tw.norbelor.qrcode.barcode.ultra;

import I1.i_2;
import J1.b_2;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Runs on the UI thread after a review request finishes and may start the in-app review flow on
 * the activity.
 */
class ReviewRequestTask implements Runnable
{
	final MainFragmentActivity activity;
	final i_2 task;
	final b_2 reviewManager;

	ReviewRequestTask(MainFragmentActivity activity, i_2 task, b_2 reviewManager)
	{
		this.activity = activity;
		this.task = task;
		this.reviewManager = reviewManager;
	}

	private static void logTaskComplete(i_2 task) 
	{
		Log.v("QRApp", "addOnCompleteListener");
	}

	@Override
	public void run()
	{
		ReviewInfo info = (ReviewInfo)task.j();
		// Nothing happens when the cast gives null. The completion listener only logs, whatever
		// the outcome.
		if(info!=null)
		{
			i_2 flow = reviewManager.a(activity, info);
			flow.b(taskEnd -> logTaskComplete(taskEnd));
		}
	}
}
