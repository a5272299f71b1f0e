/*
 * Renders a string as a PDF417 or QR barcode each time the view draws. The constructor stores the
 * text, a format flag and the context, and onDraw sends the format to one of two renderers. Each
 * renderer builds a new barcode object on every draw, sets its encoding, sizing, margins and
 * colours, then draws it onto the view's canvas. The QR path casts the stored context to Activity
 * to read the screen resolution class, so that path needs an Activity context.
 */
package com.android.cashww.icard.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.android.cashww.icard.helpers.Utils;
import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.PDF417;
import com.onbarcode.barcode.android.QRCode;

public class AndroidBarcodeView  extends View 
{
   /**
    * Format codes for the constructor; onDraw tests only for P417, so QRCODE or any other value
    * draws a QR code.
    */
   public static int P417 = 1;
   public static int QRCODE = 2;
   
   /**
    * The text this view draws.
    */
   private String data; 
   private int format;
   /**
    * Kept for the QR renderer, which casts it to Activity.
    */
   private Context context;
   public AndroidBarcodeView(Context c,String data,int format) 
   {
      super(c);
      
      context=c;
      this.format=format;
      this.data=data;
   }

   @Override
   protected void onDraw(Canvas canvas) 
   {
      super.onDraw(canvas);
      try 
      {
         if(format == P417)
         {
        	 drawPDF417(canvas, context);
         }
         else
         {
        	 drawQRCode(canvas, context);
         } 
      } catch(Exception e) {
         // Any exception from the library or from the Activity cast is printed and swallowed, so
         // the view is left blank for that draw.
         e.printStackTrace();
      }      
   }
   
   private void drawPDF417(Canvas canvas, Context ctx) throws Exception
   {
      PDF417 barcode = new PDF417();
      barcode.setData(data);
      barcode.setEcl(2);
      barcode.setRowCount(30);
      barcode.setColumnCount(5);
      barcode.setDataMode(0);
      barcode.setTruncated(false);
      barcode.setProcessTilde(true);

      barcode.setUom(0);
      barcode.setX(1f);
      barcode.setXtoYRatio(0.3f);
      barcode.setLeftMargin(5f);
      barcode.setRightMargin(5f);
      barcode.setTopMargin(5f);
      barcode.setBottomMargin(5f);
      barcode.setResolution(72);
    
     
      barcode.setForeColor(AndroidColor.black);
      barcode.setBackColor(AndroidColor.white);
	
      // Bounds are left 30, top 30, right 0, bottom 0, passed to the library as given.
      RectF bounds = new RectF(30.0f, 30.0f, 0f, 0f);
      barcode.drawBarcode(canvas, bounds);
   }
   
   private void drawQRCode(Canvas canvas, Context ctx) throws Exception
   {
      QRCode barcode = new QRCode();
      barcode.setData(data);
      barcode.setDataMode(0);
      barcode.setVersion(1);  
      barcode.setEcl(QRCode.ECL_L);
      barcode.setFnc1Mode(0);
      barcode.setProcessTilde(false);
      barcode.setUom(0);
      // Module width stays 0 if the resolution class is none of 1 to 4, and 0 is then passed to
      // setX.
      float size=0;
      
      // module width depends on the screen resolution class
      int screenResolution = Utils.getScreenResolution((Activity)ctx);
      // Classes 2 and 3 both give 7, class 4 gives 8 and class 1 gives 5.
      if(screenResolution == 2){
    	  size=7.0f;
      }else if(screenResolution == 3){
    	  size=7.0f;
      }else if(screenResolution == 4){
    	  size=8.0f;
      }else if(screenResolution == 1){
    	  size=5.0f;
      }
      
	  Log.v("", "Size "+size);
      barcode.setX(size);
      barcode.setApplicationIndicator(1);
      
      barcode.setLeftMargin(5);
      barcode.setRightMargin(5);
      barcode.setTopMargin(5);
      barcode.setBottomMargin(5);
      
      barcode.setResolution(72);
      
      barcode.setForeColor(AndroidColor.black);
      barcode.setBackColor(AndroidColor.white);
	
      RectF bounds = new RectF(30.0f, 30.0f, 0f, 0f);
      barcode.drawBarcode(canvas, bounds);      
   }
   
   
  
}
