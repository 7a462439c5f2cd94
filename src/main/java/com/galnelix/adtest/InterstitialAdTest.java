/*
 * Shows full-screen test images for image, video and rewarded ads in a dialog. Each static entry
 * point stores the activity, creates a new Dialog and starts a LoadImage task for its own 640x1136
 * image path. The task captures that dialog, downloads and decodes the image off the UI thread,
 * then sets it as the dialog window's background and shows it. If the load fails, it dismisses
 * pDialog when one is set and shows a toast.
 */
package com.galnelix.adtest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class InterstitialAdTest
{
	/**
	 * Only read here: dismissed after a failed load when it is non-null.
	 */
	static ProgressDialog pDialog;
	static Dialog dialog;
	static Activity mActivity;

	static public void displayTestImage(Activity activity)
	{
		mActivity = activity;
		// Each call replaces the shared dialog and activity; a load still in progress shows its
		// image in the dialog of its own call.
		dialog = new Dialog(mActivity);
		new LoadImage().execute(new String[] { System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/images/test/image_640x1136.png" });
	}

	static public void displayTestVideo(Activity activity)
	{
		mActivity = activity;
		dialog = new Dialog(mActivity);
		new LoadImage().execute(new String[] { System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/images/test/video_640x1136.png" });
	}

	static public void displayTestRewarded(Activity activity)
	{
		mActivity = activity;
		dialog = new Dialog(mActivity);
		new LoadImage().execute(new String[] { System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/images/test/rewarded_640x1136.png" });
	}

	private static class LoadImage extends AsyncTask<String, String, Bitmap>
	{
		/**
		 * This initializer runs when `new LoadImage()` is evaluated, so each entry point must
		 * assign the static dialog before constructing the task.
		 */
		private final Dialog dialog = InterstitialAdTest.dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * getting Images from URL in Background thread
		 * */
		@Override
		protected Bitmap doInBackground(String... args)
		{
			Bitmap bitmap = null;
			try (InputStream content = (InputStream) new URL(args[0]).getContent())
			{
				bitmap = BitmapFactory.decodeStream(content);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Shows the loaded image as the dialog background, or reports the failure
		 * **/
		@Override
		protected void onPostExecute(Bitmap image)
		{
			if (image != null)
			{
				// mActivity is static and may have been replaced by a later call, so the resources
				// come from the most recent activity, not necessarily this dialog's.
				BitmapDrawable bmd = new BitmapDrawable(mActivity.getResources(), image);

				// The image becomes the window background; no content view is set, so the dialog
				// shows only the image.
				dialog.getWindow().setBackgroundDrawable(bmd);
				dialog.show();
			}
			else
			{
				// pDialog is null-checked because it may never have been set.
				if (pDialog != null)
					pDialog.dismiss();
				Toast.makeText(mActivity, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
