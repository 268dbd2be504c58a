/*
 * Runnable that launchReviewFlow posts to the UI thread after the review-info request succeeds. It
 * reads the ReviewInfo result and starts the in-app review flow on the given activity.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

class ReviewRequestTask implements Runnable
{
	final MainFragmentActivity activity;
	final Task<ReviewInfo> task;
	final ReviewManager reviewManager;

	ReviewRequestTask(MainFragmentActivity activity, Task<ReviewInfo> task, ReviewManager reviewManager)
	{
		this.activity = activity;
		this.task = task;
		this.reviewManager = reviewManager;
	}

	private static void logTaskComplete(Task<Void> task) 
	{
		Log.v("QRApp", "addOnCompleteListener");
	}

	@Override
	public void run()
	{
		// getResult is reached only for a successful task, because launchReviewFlow checks
		// isSuccessful before posting this runnable.
		ReviewInfo info = task.getResult();
		// Nothing happens when there is no ReviewInfo. The completion listener only logs, whatever
		// the outcome.
		if(info!=null)
		{
			Task<Void> flow = reviewManager.launchReviewFlow(activity, info);
			flow.addOnCompleteListener(taskEnd -> logTaskComplete(taskEnd));
		}
	}
}
