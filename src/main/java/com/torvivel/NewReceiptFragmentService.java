package com.torvivel;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.torvivel.constants.Attributes;
import com.torvivel.database.MyDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Stores an expense for a managed user and, separately, writes a receipt's full and thumbnail
 * images into the app's private "expenseimages" directory.
 */
public class NewReceiptFragmentService {
	
	/**
	 * Inserts the expense into the local database for a managed user.
	 * 
	 * @param act
	 * @param expnsJsonIns
	 * @param bitmapImage
	 * @param imageInByteArray
	 * @return the value returned by the database helper
	 * @throws Exception
	 */
	public long InsertExpense(Context act, JSONObject expnsJsonIns,Bitmap bitmapImage, byte[] imageInByteArray)
			throws Exception {

		MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
		Attributes.BACKGROUND_SYNC_FLAG = false;
		
		return mdbHelper.insertUserReceiptForManagedUser(act, expnsJsonIns);
		
	}
	
	/**
	 * Returns true only when both files were written and closed; any exception gives false. For
	 * receiptKey "42" the files are img42.png and img42_sm.png.
	 */
	private boolean saveToInternalStorageAndGetFilePath(Context act, Bitmap bitmapImage,String receiptKey, byte[] imageInByteArray) {

		String expnsImgFileName = "img"+receiptKey+".png";
		String expnsImgFileNameSm = "img" + receiptKey + "_sm"+".png";

		ContextWrapper cw = new ContextWrapper(act);

		// private app directory for the expense images
		File directory = cw.getDir("expenseimages", Context.MODE_PRIVATE);

		// Remembers the image directory path once
		SharedPreferences prefs = act.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String permanentImagePath = prefs.getString("permanentImagePath", "");

		// Written only while no path is stored, so the first value is kept; the trailing "/" lets
		// a file name be appended directly.
		if (permanentImagePath.isEmpty()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("permanentImagePath",directory.getAbsolutePath().toString() + "/");
			editor.commit();
		}

		// Image file paths
		File mypathLargeImg = new File(directory, expnsImgFileName);
		File mypathSmallImg = new File(directory, expnsImgFileNameSm);
		boolean isFileSaved = false;

		// To get a resized small image from big bitmap
		Bitmap bitmapWithRequiredSizeSmallImg = getResizedBitmap(bitmapImage, 250, 200);

		FileOutputStream fos = null;

		try {
			// To save the original image bytes
			FileOutputStream outputStream = new FileOutputStream(mypathLargeImg);
			outputStream.write(imageInByteArray);
			outputStream.close();

			// To save the small image
			fos = new FileOutputStream(mypathSmallImg);
			bitmapWithRequiredSizeSmallImg.compress(Bitmap.CompressFormat.PNG,100, fos);
			// After recycle the thumbnail can no longer be drawn or compressed.
			bitmapWithRequiredSizeSmallImg.recycle();
			fos.flush();
			// Set before close, so a failing close still ends in the catch and returns false.
			isFileSaved = true;
			fos.close();

		} catch (Exception e) {
			isFileSaved = false;
		}

		return isFileSaved;

	}

	/**
	 * Stretches to exactly newWidth x newHeight, so the aspect ratio is not kept.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

	}


}
