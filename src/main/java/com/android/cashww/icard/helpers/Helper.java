/*
 * Static helpers for screen-unit conversion and for loading, sizing, caching and releasing images.
 * Gallery images are decoded from bundled resources, written once as PNG files to the external
 * cache directory, then read back from those files on later calls. Reads either subsample the file
 * to about a third of the usable screen height (through decodeSampledBitmapFromFile and
 * calculateInSampleSize) or scale it to a fifth of the screen height (resizeCardBitmap). Most file
 * and stream failures are logged and yield null or the input unchanged instead of being thrown.
 */
package com.android.cashww.icard.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Helper {

	public static int convertPixelsToDp(float px, Context context) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Divides by the density ratio against the default 160 dpi; for example, 300 px at 240 dpi
		// is 300 / 1.5 = 200.
		return (int) (px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

	}

    public static boolean hasLogoImage(String url) {
        // Takes the text after the last '='; with no '=' lastIndexOf gives -1, so the whole string
        // is compared. For example, "…logo=0" gives false and "…logo=12" gives true.
        String num = url.substring(url.lastIndexOf('=') + 1, url.length());
        return !num.equals("0");
    }
                                                                    
    static Drawable getDrawableFromAsset(String strName, Context context) throws IOException
    {
    	Resources resources = context.getResources();
    	@SuppressWarnings("unused")
		DisplayMetrics metrics = resources.getDisplayMetrics();
    	AssetManager assetManager = context.getAssets();
        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        
        // create a matrix object
        Matrix matrix = new Matrix();
        // Doubles both sides, so a 50x40 asset becomes 100x80; the stream is already closed
        // because only the decoded bitmap is needed.
        matrix.postScale(2, 2);
         
        // resize the bit map
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(resizedBitmap);
        
    }

	public static Bitmap decodeSampledBitmapFromFile(Context context, String filepath, int reqHeight) { 
	
	    // First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size into options, without allocating pixels.
		options.inJustDecodeBounds = true;
        Uri fileUri=Uri.fromFile(new File(filepath));
        
        try {
	    	InputStream in = context.getContentResolver().openInputStream(fileUri);
	    	BitmapFactory.decodeStream(in,null,options);
	    	in.close();
		} catch (Exception e) {
			Log.e("Helper_CheckSize", e.toString());
		}
	
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqHeight);
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap background=null;
		try {
			// The stream is opened again because the first decode consumed the previous one; any
			// failure leaves the result null.
			InputStream in = context.getContentResolver().openInputStream(fileUri);
			background = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			Log.e("Helper_getSampledImage", e.toString());
		}
	    
	    return background;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) 
	{
	    // Raw height of image
	    final int height = options.outHeight;
	    int inSampleSize = 1;
	
	    if (height > reqHeight) {
	        // Only the height is considered; for example, height 1200 with reqHeight 500 gives
	        // round(2.4) = 2, and an image no taller than reqHeight keeps 1.
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    }
	    return inSampleSize;
	}
	
	/**
	 * imageNames and resources are parallel arrays indexed together, so resources needs at least
	 * as many entries. Each name is looked up in the external cache; a missing file is first
	 * created from the resource.
	 */
	public static ArrayList<Bitmap> setImagesForGallery(Context context, String[] imageNames, int[] resources) {
		ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
		for (int i = 0; i < imageNames.length; i++) {
			String filePath, imageName;
			DisplayMetrics metrics;
			imageName=imageNames[i];
			filePath=context.getExternalCacheDir().toString()+"/"+imageName;
			
			metrics = context.getResources().getDisplayMetrics();
			
			int screenheight=metrics.heightPixels;
			// densityDpi / 160 is integer division, so 240 dpi gives 1, not 1.5. For example, 1920
			// px high at 480 dpi reserves 3 * 200 = 600, leaving (1920 - 600) / 3 = 440 as the
			// target height.
			int additionalElements=(metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT) * 200;
			int screenHeightBy3=(screenheight-additionalElements) / 3;
			File f=new File(filePath);
			Bitmap b;
			if (f.exists()) {
				b=decodeSampledBitmapFromFile(context, filePath, screenHeightBy3);
			}
			else {
				Bitmap temp=BitmapFactory.decodeResource(context.getResources(), resources[i], null);
				String path=saveImageInExternalCacheDir(context, temp, imageName);
				// The resource bitmap is recycled once written, since only the saved file is
				// decoded for the result.
				temp.recycle();
				b=decodeSampledBitmapFromFile(context, path, screenHeightBy3);
			}
			bitmaps.add(b);
		}
		
		return bitmaps;
	}
	
	
	/**
	 * Follows the same cache-or-copy-then-subsample steps as setImagesForGallery.
	 */
	public  static ArrayList<Bitmap> setSampleImagesForGallery(Context context, String[] imageNames, int[] resources) {
		ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
		for (int i = 0; i < imageNames.length; i++) {
			
			String filePath, imageName;
			DisplayMetrics metrics;
			imageName=imageNames[i];
			filePath=context.getExternalCacheDir().toString()+"/"+imageName;
			metrics = context.getResources().getDisplayMetrics();
			int screenheight=metrics.heightPixels;
			int additionalElements=(metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT) * 200;
			int screenHeightBy3=(screenheight-additionalElements) / 3;
			File f=new File(filePath);
			Bitmap b;												
			if (f.exists()) // If the file has already exists
				b=decodeSampledBitmapFromFile(context, filePath, screenHeightBy3);
			else { // Else, copy the files from raw folder
				Bitmap temp=BitmapFactory.decodeResource(context.getResources(), resources[i], null);
				String path=saveImageInExternalCacheDir(context, temp, imageName);
				temp.recycle();
				b=decodeSampledBitmapFromFile(context, path, screenHeightBy3);
			}
			
			bitmaps.add(b);
		}
		
		return bitmaps;
	}
	
	/**
	 * No subsampling here. A cache file already present is decoded in full and then scaled by
	 * resizeCardBitmap, while a freshly copied file is decoded in full without that scaling.
	 * Failing to open a file throws FileNotFoundException to the caller.
	 */
	public  static ArrayList<Bitmap> setSampleImagesForGallery2(Context context, String[] imageNames, int[] resources) throws FileNotFoundException {
		ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
		for (int i = 0; i < imageNames.length; i++) {
			
			String filePath, imageName;
			DisplayMetrics metrics;
			imageName=imageNames[i];
			filePath=context.getExternalCacheDir().toString()+"/"+imageName;
			metrics = context.getResources().getDisplayMetrics();
			Uri fileUri=Uri.fromFile(new File(filePath));
			File f=new File(filePath);
			Bitmap b;												
			InputStream in;
			if (f.exists()) // If the file has already exists
			{
				in=context.getContentResolver().openInputStream(fileUri);
				b=BitmapFactory.decodeStream(in, null, null);
				b=resizeCardBitmap(b,context);
			}
			
			else { // Else, copy the files from raw folder
				Bitmap temp=BitmapFactory.decodeResource(context.getResources(), resources[i], null);
				saveImageInExternalCacheDir(context, temp, imageName);
				temp.recycle();															
				in=context.getContentResolver().openInputStream(fileUri);
				b=BitmapFactory.decodeStream(in, null, null);
				}
			try {
				// A single close after the branches works because both of them assign in.
				in.close();
			} catch (IOException e) {
				Log.e("Helper.gallery", e.toString());
			}
			
			bitmaps.add(b);
		}
		return bitmaps;
	}
	
	public static Bitmap resizeCardBitmap(Bitmap b,Context c) {
	try {
		 DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		 double ratio = (double)b.getWidth()/(double)b.getHeight();
	     // The new height is a fifth of the screen and the width keeps the aspect ratio; for
	     // example, a 1000x600 bitmap on a 1920 px screen becomes 640x384. Any exception returns
	     // the bitmap passed in.
	     int bitmapNewHeight=(metrics.heightPixels/5);
	     int bitmapNewWidth= (int) (bitmapNewHeight * ratio);
	     b = Bitmap.createScaledBitmap(b, bitmapNewWidth, bitmapNewHeight, true);
	} catch (Exception e) {
		
	}
	return b;
	}
	
	public static String saveImageInExternalCacheDir(Context context, Bitmap bitmap, String fileName) {
		FileOutputStream fos;
		// The file is named after fileName inside the external cache directory, so an existing
		// file with that name is overwritten.
		String filePath=context.getExternalCacheDir().toString()+"/"+fileName;
		try {
			fos = new FileOutputStream(new File(filePath));
			// PNG is lossless, so the quality argument of 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			
		} catch (IOException e) {
			Log.e("Helper.SaveImage", e.getMessage());
		}
		// The path is returned even when writing failed, so callers may read a missing or partial
		// file.
		return filePath;
	}
	
	public static Bitmap readImageFromSpecifiedDirectory(Activity activity, String filepath){
		Bitmap background = null;
		BitmapFactory.Options bfo;
        bfo = new BitmapFactory.Options();
        // inPurgeable lets the system free the pixel memory when it runs low.
        bfo.inPurgeable = true;
        Uri fileUri=Uri.fromFile(new File(filepath));
        
        try {
			InputStream in = activity.getContentResolver().openInputStream(fileUri);
			background = BitmapFactory.decodeStream(in, null, bfo);
			in.close();
		} catch (Exception e) {
			Log.e("Helper.readImage", e.getMessage());
		}
        
        
        return background;
	}
	
	public static Drawable drawableFromUrl(String externalPath) throws MalformedURLException, IOException
	{
		URL url = new URL(externalPath);
	    String charset = "UTF-8";
	    URLConnection connection = url.openConnection();
	    // The Accept-Charset header only asks the server for UTF-8; the body is decoded as image
	    // bytes.
	    connection.setRequestProperty("Accept-Charset", charset);
	    InputStream is = connection.getInputStream();
		Bitmap b = BitmapFactory.decodeStream(is);
		is.close();
        return new BitmapDrawable(b); 
        
	}
	public static int convertFromDPtoInt(Activity activity, int valueInDp) throws IOException
	   {
	       float logicalDensity;
		   DisplayMetrics metrics = new DisplayMetrics();
	       activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);		       
	       logicalDensity  = metrics.density;

	       // Adding 0.5 before truncating rounds to the nearest pixel; for example, 7 dp at
	       // density 1.5 gives 10.5 + 0.5 = 11.
	       return (int) (valueInDp * logicalDensity + 0.5);
	   }
	
	public static Bitmap readImageFromAssets(Context mContext, String folderName, String imageName){
		InputStream buffer = null; 
		try {
	    	// The name is built as folderName + imageName + ".png", so folderName must end with a
	    	// path separator. If opening fails, buffer stays null and decoding still runs on it.
	    	buffer = new BufferedInputStream(mContext.getAssets().open(folderName + imageName + ".png")); 
		} catch (IOException e) {			
			e.printStackTrace();
		}
		Bitmap b = BitmapFactory.decodeStream(buffer);
		try {
			if (buffer != null) {
				buffer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return b;
	}
	
    public static String getHelpFileAddress(Context mContext,String fileName) throws Exception{
    	 // fileName is appended right after "helpfiles", so it needs a leading "/"; the context is
    	 // not used.
    	 return "file:///android_asset/helpfiles"+fileName+".html";
    }
    /**
     * Walks the view tree depth-first and detaches each background drawable's callback so the
     * drawable no longer points to its view. It then empties each ViewGroup, skipping AdapterView
     * because it rejects removeAllViews. Any exception is logged and stops the walk.
     */
    public static void unbindDrawables(View view) {
        try {
            if (view != null) {
                String name = view.getContext().getClass().getName();
                if (view.getBackground() != null) {
                    view.getBackground().setCallback(null);
                    // The log tag keeps only the class-name part from the last '.' onward.
                    name = name.substring(name.lastIndexOf("."),
                            name.length());
                    Log.w("undbind->" + name, "View released");
                }
                if (view instanceof ViewGroup
                        && !(view instanceof AdapterView)) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Exception e) {
            Log.e("unbindCrashed", e.getMessage());
        }
    }
}
