package com.torvivel;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.torvivel.constants.Attributes;
import com.torvivel.database.MyDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailsService {
	
	
	
	/**
	 * Fills the local-only columns on the same object and returns it; existing keys are
	 * overwritten. mAction must be non-null, and any value other than "update_expense" gives
	 * updateExpense "0". Flags are stored as the strings "0" and "1".
	 */
	public JSONObject appendDataForLocal(JSONObject data,String mReceiptId, String is_synced, String mAction) throws JSONException{

		
		// appending a unique cloud id which will be sent to the 
		// server.
		data.put("receipt_uid",  mReceiptId);
		
		// We do set the following fields as blank for the local 
		// database columns. 
		data.put("integration_partner_name", "");
		data.put("is_integrated", "");
		
		data.put("is_synced", is_synced);
		data.put("isSyncedToServer", String.valueOf(0));
		data.put("softDelete", String.valueOf(0));
		
		if(mAction.equals("update_expense")){
			data.put("updateExpense", String.valueOf(1)); 
		}else{ 
			data.put("updateExpense", String.valueOf(0));
		}
		
		return data;
	}
	
	/**
	 * 
	 * @param act
	 * @param receiptJson
	 * @param action
	 * @param idToUpdate
	 * @return the value returned by the database helper
	 * @throws Exception
	 */
	public long UpdateExpense(Context act, String receiptJson, String action, long idToUpdate) throws Exception {

		MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
		return mdbHelper.insertUserReceipt(act, receiptJson, action, idToUpdate);
	}
	/**
	 * 
	 * @param act
	 * @param expnsJsonIns
	 * @param action
	 * @param idToUpdate
	 * @param bitmapImage
	 * @param imageInByteArray
	 * @return the id of the inserted row
	 * @throws Exception
	 */
	public long InsertExpense(Context act, JSONObject expnsJsonIns, String action, long idToUpdate, Bitmap bitmapImage, byte[] imageInByteArray)
			throws Exception {

		// Fails when the receipt key is missing
		expnsJsonIns.getString("receipt_key");
		
		// Runs after the receipt_key check, so a missing key throws before anything is written to
		// the database.
		MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
		Attributes.BACKGROUND_SYNC_FLAG = false;
		
		
		long myReturn = mdbHelper.insertUserReceipt(act, expnsJsonIns.toString(), action, 0);
		
		// Stopping the sync service is best effort; a failure here still returns the insert
		// result.
		try{
    		act.stopService(new Intent(act, BackgroundSyncIntentService.class));
		}catch(Exception ex){
			
		}
		return myReturn;
	}
	
	
	/**
	 * Writes the 200x250 thumbnail first, then the original bytes. Returns true only if both
	 * writes finish; a failure on the second leaves the thumbnail file in place.
	 */
	public static boolean saveToInternalStorageAndGetFilePath(Context act, Bitmap bitmapImage, String receiptKey, byte[] imageInByteArray){
		
		String expnsImgFileName = "img"+receiptKey+".png";
		String expnsImgFileNameSm = "img"+receiptKey+"_sm" + ".png";
		
		ContextWrapper cw = new ContextWrapper(act);

	     // private app directory for the expense images
	     File directory = cw.getDir("expenseimages", Context.MODE_PRIVATE);
	     
	     // Remembers the image directory path once
	    SharedPreferences prefs = act.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String permanentImagePath = prefs.getString("permanentImagePath", "");
		
		// Written only while no path is stored; the trailing "/" lets a file name be appended.
		if(permanentImagePath.isEmpty()){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("permanentImagePath",directory.getAbsolutePath().toString()+"/");
			editor.commit();
		}
	     
	     // Image file paths
	     File mypathLargeImg=new File(directory,expnsImgFileName);
	     File mypathSmallImg=new File(directory,expnsImgFileNameSm);
	     boolean isFileSaved = false;
	     
	     // To get a resized small image from big bitmap
	     Bitmap bitmapWithRequiredSizeSmallImg = ReceiptDetailsService.getResizedBitmap(bitmapImage, 200, 250);
	     
	     FileOutputStream fos = null;

		try {

			//To save the small image
			fos = new FileOutputStream(mypathSmallImg);
			bitmapWithRequiredSizeSmallImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// Set early, but any later exception resets it to false in the catch.
			isFileSaved = true;
	        fos.close();

			//  To save the original image bytes
			FileOutputStream outputStream;
			outputStream = new FileOutputStream(mypathLargeImg);
			outputStream.write(imageInByteArray);
			outputStream.close();

		} catch (Exception e) {
			isFileSaved = false;
		}

	     
	    return isFileSaved;
	    
	}
	
	static public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    // Scales each axis on its own into a fixed ARGB_8888 bitmap. Example: 1000x500 into
	    // 200x250 gives ratios 0.2 and 0.5 and centre (100,125). The image is drawn at
	    // (-400,-125), and scaling about the centre maps it onto (0,0)..(200,250).
	    Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		    float ratioX = newWidth / (float) bm.getWidth();
		    float ratioY = newHeight / (float) bm.getHeight();
		    float middleX = newWidth / 2.0f;
		    float middleY = newHeight / 2.0f;

		    Matrix scaleMatrix = new Matrix();
		    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		    Canvas canvas = new Canvas(scaledBitmap);
		    canvas.setMatrix(scaleMatrix);
		    // Integer halves, so an odd width or height shifts the image by half a source pixel.
		    canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}  
	
	private static Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
	    Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
	    Canvas canvas = new Canvas(convertedBitmap);
	    Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	    return convertedBitmap;
	}
    

}
