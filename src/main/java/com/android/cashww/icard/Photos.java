/*
 * Shows one photo whose address comes from the url extra of the launching intent. Each resume with
 * the service available starts a background task that shows a progress dialog, asks the service
 * for the image, and on finish puts any image received into the view and hides the no-image text.
 * A missing url, one containing "=0", or a null image sets the no-image message instead.
 */
package com.android.cashww.icard;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cashww.imageloader.ImageLoaderRelative;

import org.branoren.cashww.cashicard.R;

public class Photos extends ICardServiceActivity {

	private RelativeLayout bg;
	public ImageLoaderRelative imageLoader;
	private ImageView photoView;
	private Bitmap bmp;
	private TextView noPicText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		

	}
	
	
	
	@Override
	public void startFetchingData() {
		// A new task per call, since an AsyncTask instance can run only once.
		new FetchPhotosTask().execute();
	}



	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.photos);
		
		imageLoader = new ImageLoaderRelative(getApplicationContext());
		bg = (RelativeLayout) findViewById(R.id.rl_bg);
		imageLoader.DisplayImage(bg); 
		
		photoView = (ImageView)findViewById(R.id.image);
		
		noPicText = (TextView)findViewById(R.id.noImageText);
		
	}
	

	@Override
	protected void onResume() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (icardService != null) {
			startFetchingData();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Recycles bmp if set, both here and on back press.
		if (bmp != null) {
			bmp.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (bmp != null) {
			bmp.recycle();
		}
		super.onBackPressed();
	}
	
	private class FetchPhotosTask extends AsyncTask<Void, Void, Void> {
		
		private Drawable photo = null;

		@Override
		protected void onPreExecute() {
			photo = null;
			mApp.getUtils().showProgressDialog(
					"Loading...",
					Photos.this);
		}

		// Views may only be touched on the UI thread
		private void showNoImage() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					noPicText.setText(getString(R.string.no_image));
				}
			});
		}

		@Override
		protected Void doInBackground(Void... arg) {
			// Runs off the UI thread, so the no-image text is set through showNoImage, which posts
			// to the UI thread.
			if(getIntent().getStringExtra("url")!=null)
			{
				if(getIntent().getStringExtra("url").contains("=0"))
				{
					showNoImage();
				}
				else
				{
					icardService.getImage(Photos.this, getIntent().getStringExtra("url"), new App.ImageListener()
					{
						@Override
						public void draw(Drawable file) {
							if(file != null)
							{
								photo = file;
							}
							else
							{
								showNoImage();
							}
							
						}
					});
				}
			}
			else
			{
				showNoImage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			// photo stays null unless the service listener delivered a non-null drawable before
			// this runs; the progress dialog is dismissed either way.
			if(photo != null)
			{
				noPicText.setVisibility(View.GONE);
				photoView.setImageDrawable(photo);	
			}
			
			mApp.getUtils().dismissProgressDialog();
		}
	}
}
