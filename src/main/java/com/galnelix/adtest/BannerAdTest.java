/*
 * A LinearLayout that, once constructed, downloads a 320x50 test banner on a background task and
 * adds it as a child ImageView filling the layout; if the image can't be loaded or decoded, it
 * removes all children and shows a short toast. The server base comes from a system property with
 * a default. The Activity is kept in a static field that the task's UI-thread callback reads.
 */
package com.galnelix.adtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class BannerAdTest extends LinearLayout
{
	/**
	 * Static, so it is shared by every banner, and the last constructed banner's context replaces
	 * it for all pending loads.
	 */
	static Activity mActivity;

	public BannerAdTest(Context context)
	{
		super(context);
		createBanner(context);
	}

	public BannerAdTest(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createBanner(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	private void createBanner(Context context)
	{
		// The context must be an Activity, or this cast throws ClassCastException out of the
		// constructor.
		mActivity = (Activity) context;
		// With no galnelix.server.url property set, the request goes to the default host followed
		// by /app/images/test/banner_320x50.png.
		new LoadImage().execute(new String[] { System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/images/test/banner_320x50.png" });
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args)
		{
			Bitmap bitmap = null;
			// Any exception, including a failed cast when the content is not a stream, is caught
			// and leaves bitmap null.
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

		@Override
		protected void onPostExecute(Bitmap image)
		{
			// A null bitmap means the network fetch failed or BitmapFactory could not decode the
			// data.
			if (image != null)
			{
				BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), image);
				ImageView bannerImage = new ImageView(mActivity);
				bannerImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				bannerImage.setImageDrawable(drawable);
				addView(bannerImage);
			}
			else
			{
				removeAllViews();
				Toast.makeText(mActivity, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
