/*
 * Static holder for bitmaps and flags shared between screens. Eraseview reads mGyngalstop and
 * mGyngalViewstop and caches its frame in mGyngalframe, while the three methods all work on the
 * single mGyngalBitmap slot.
 */
package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import android.graphics.Bitmap;

public class AppConstant {
	static public boolean mGyngalrise;
	 public static Bitmap mGyngalbmp1;
	 public static String mGyngalBmp2;
	  public static Bitmap mGyngalbmpview; 
	  public static Bitmap mGyngalBitmap2 ;
	  public static Bitmap mGyngaleraseview;
	   protected static Bitmap mGyngalframe;
	   public static boolean mGyngalstop = true;
	   public static boolean mGyngalViewstop = true;
		public static Bitmap mGyngalBitmap=null;
		 public static  boolean mGyngalpress = false;
		public static void setBitmap(Bitmap bitmap)
		{
			mGyngalBitmap = bitmap;
		}
		public static Bitmap getBitmap()
		{
			return mGyngalBitmap;
		}
		
static public void insertBitmap(Bitmap bitmap)
{
	setBitmap(bitmap);
	
}
		
	  
}
