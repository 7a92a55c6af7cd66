/*
 * Uploads one expense receipt in the background and writes the server's reply back to the local
 * database. onPreExecute stops the background sync service. doInBackground shrinks the bitmap and
 * saves full and thumbnail PNG copies in private storage. When online, it embeds the image as
 * Base64 in json under root.data.image_original and posts it to the app_url preference. Values
 * from the response's data object are merged into data, which is saved through MyDatabaseHelper
 * when status is 1 and then returned. onPostExecute restarts sync only when imgNumber equals
 * lastImgCount, so a batch of uploads shares a single pause.
 */
package com.torvivel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.constants.Attributes;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.json.JsonParser;
import com.splunk.mint.Mint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateExpenseAsyncTask extends  AsyncTask<String, String, String> 
{

	ProgressDialog pDialog;
	Context context;
	JSONObject json;
	long rowId;
	ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Status and message from the last response; only status 1 updates the database.
	 */
	int success;
	String rResponceMessage;
	String img;
	Bitmap bitmap;
	String receiptKey;
	JSONObject data;
	MyDatabaseHelper mdbHelper;
	byte[] imgInbyteArray;
	String mAction;
	/**
	 * Position of this task's image in a batch, compared with lastImgCount in onPostExecute.
	 */
	int imgNumber;
	int lastImgCount;
	
		/**
		 * json must hold a root object with a data object inside it, and data must contain
		 * receipt_key whenever bitmap is non-null; rowId names the local row to update.
		 */
		public CreateExpenseAsyncTask(Context context,long rowId,JSONObject json,JSONObject data ,MyDatabaseHelper mdbHelper,Bitmap bitmap,String action,int imgNumber,int lastImgCount)
		{
				this.rowId = rowId;
				this.json = json;
				this.context = context;
				this.data = data;
				this.mdbHelper = mdbHelper;
				this.bitmap = bitmap;
				this.imgNumber = imgNumber;
				this.lastImgCount = lastImgCount;
				mAction = action;
		}
		 
	     
	    @Override
	    protected void onPreExecute() {
	    	try{
	    		// Stops the background sync service before the upload begins; a failure to stop it
	    		// is only logged.
	    		context.stopService(new Intent(context, BackgroundSyncIntentService.class));
	    	}catch(Exception e){
	    		Mint.logException(e);
	    	}
	        
	    }
	 
	    protected void onPostExecute(String result) {
	    	// restart background sync only after the last image of the batch
	    	if(imgNumber == lastImgCount)
    		{
	    		Attributes.BACKGROUND_SYNC_FLAG = true;
	    		Utility.startSyncServiceIfNotRunning(context);
    		}
	       
	    }
		
		@Override
		protected String doInBackground(String... params) {
			
			JSONObject root = null;
			JSONObject rootjson = null;
			JSONObject data_obj = null;
			JSONObject json_obj = null;
			
			String mReceiptId = "";
			
			try{
				
				if(bitmap!= null)
				{
					// Scales to exactly 550 by 750 pixels whatever the original aspect ratio; from
					// here the field refers to this new copy, not the caller's bitmap.
					bitmap = getResizedBitmap(bitmap,550,750 );
					bitmap.getWidth();
					bitmap.getHeight();

					receiptKey = data.getString("receipt_key");
					// The local copies are written before the network check, so the image is saved
					// even when offline.
					saveToInternalStorageAndGetFilePath(context, bitmap, receiptKey, imgInbyteArray);

					if( CheckNetwork.isOnline(context))
					{
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG ignores the quality argument, so the Base64 payload is lossless and
						// can be large.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						imgInbyteArray = stream.toByteArray();
						// Base64.DEFAULT inserts line breaks into the output.
						img = Base64.encodeToString(imgInbyteArray,Base64.DEFAULT);

						// The data object is taken out of json, given the new image_original and
						// put back, and json is rebuilt as a new object holding the same root.
						root = json.getJSONObject("root");
						json_obj = root.getJSONObject("data");

						if(json_obj.has("image_original"))
							json_obj.remove("image_original");

						json_obj.put("image_original", img);

						json = null;
						json =  new JSONObject();
						root.remove("data");
						root.put("data", json_obj);
						json.put("root" , root);
					
						// Only the resized copy is recycled, after its bytes have been encoded;
						// the bitmap the caller passed in is left untouched.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			
			} catch (Exception e) {
				// A failure while preparing the image is logged, and the upload below still runs
				// with json as it stands.
				Mint.logException(e);
			}

			// When offline nothing is posted and null is returned; onPostExecute still runs and
			// may restart sync.
			if(CheckNetwork.isOnline(context))
			{
			
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("method", mAction));
			// The whole request JSON travels in one form field named data, next to a method field
			// holding the action given to the constructor.
			nameValuePairs.add(new BasicNameValuePair("data", json.toString()));			
			SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(context);
			String url = spx.getString("app_url", null);
			// The database update always uses the update_expense action string, whatever mAction
			// is.
			String updateAction = context.getString(R.string.update_expense);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			InputStream inputstream = null;
			String result = null;
			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				
				if(entity !=null)
				{	
					inputstream = entity.getContent();
					JsonParser jsonparser = new JsonParser();
					JSONObject responseJson = jsonparser.jsonParser(inputstream);
					inputstream.close();
					rootjson = responseJson.getJSONObject("root");

					Log.e("server isaac","" + rootjson);
					
					// getInt and getString throw when status or message is missing, which sends
					// control to the catch below and returns null.
					success = rootjson.getInt("status");
					rResponceMessage = rootjson.getString("message");					
					if (rootjson.has("data")) 
					{
						data_obj = rootjson.getJSONObject("data");
						Log.e("data_obj====","" + rootjson);
						
						// The server's receipt_uid, integration_partner_name, is_integrated and
						// is_synced replace the values in data, and isSyncedToServer is set to the
						// string 1.
						mReceiptId = data_obj.getString("receipt_uid");
						
						if(data.has("receipt_uid"))
							data.remove("receipt_uid");
						data.put("receipt_uid", mReceiptId);
						if(data.has("integration_partner_name"))
							data.remove("integration_partner_name");
						data.put("integration_partner_name", data_obj.getString("integration_partner_name"));
						
						Log.e("integration_partner_name",data_obj.getString("integration_partner_name"));
						
						if(data.has("is_integrated"))
							data.remove("is_integrated");
						data.put("is_integrated", data_obj.getString("is_integrated"));
						
						Log.e("is_integrated",data_obj.getString("is_integrated"));
						
						if(data.has("is_synced"))
							data.remove("is_synced");
						data.put("is_synced", data_obj.getString("is_synced"));
						
						if(data.has("isSyncedToServer"))
							data.remove("isSyncedToServer");
						data.put("isSyncedToServer", String.valueOf(1));
						Log.e("is_synced",data_obj.getString("is_synced"));
						
						// Only status 1 updates the local row, but data is returned whenever the
						// response contains a data object.
						if(success == 1 )
						{
							try{
							 long noOfRowsAffected = mdbHelper.insertUserReceipt(context, data.toString(), updateAction, rowId);
							Log.e("updated id", "" + noOfRowsAffected );
							}catch(Exception e){
								Mint.logException(e);
							}
						}					
						result = data.toString();
					}
				}
			}catch(Exception e)
			{
				// Network, encoding and parsing errors are logged and the method returns null.
				Mint.logException(e);

			}
			return result;
			}
			
			return null;
		}
		 
		 /**
		  * Writes two PNGs named from receiptKey into the private expenseimages directory: key 42
		  * gives img42.png at the given size and img42_sm.png at 200 by 250. It returns true only
		  * when both writes finish without an exception. On first use it also stores the
		  * directory's absolute path, with a trailing slash, as permanentImagePath in MyPrefsFile.
		  */
		 public  static boolean saveToInternalStorageAndGetFilePath(Context context,Bitmap bitmapImage,String receiptKey,byte[] imageInByteArray){        
		        
			 String expnsImgFileName = "img"+receiptKey+".png";
			 String expnsImgFileNameSm = "img"+receiptKey+"_sm"+".png";
		        ContextWrapper cw = new ContextWrapper(context);
				File directory = cw.getDir("expenseimages", Context.MODE_PRIVATE);
				
				SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				String permanentImagePath = prefs.getString("permanentImagePath", "");
				if(permanentImagePath.isEmpty())
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("permanentImagePath",directory.getAbsolutePath().toString()+"/");
					editor.commit();
				}
					
	            File mypathLargeImg = new File(directory, expnsImgFileName);
	            File mypathSmallImg = new File(directory, expnsImgFileNameSm);
	            
	            Bitmap bitmapWithRequiredSizeSmallImg = getResizedBitmap(bitmapImage, 200,250);
	            
			   FileOutputStream fos = null;
				
				boolean isFileSaved= false;
				
			    try {           
			        fos = new FileOutputStream(mypathSmallImg);
			        // Use the compress method on the BitMap object to write image to the OutputStream
			        bitmapWithRequiredSizeSmallImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
			        // Set after the thumbnail is written but reset in the catch, so an error on
			        // the large file still gives false.
			        isFileSaved= true;
			        fos.close();
			        
			      FileOutputStream outputStream = new FileOutputStream(mypathLargeImg);			      
					bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.close();
			        
			    } catch (Exception e) {
			       	Mint.logException(e);
			        isFileSaved= false;
			    } 
				
	        return isFileSaved;
	    }
		 
			/**
			 * Stretches bm to exactly newWidth by newHeight. It is drawn centred on the target and
			 * scaled about the target's centre, so it fills the target edge to edge. A 1100 by
			 * 1500 source into 550 by 750 gives ratios of 0.5 and is drawn at (-275, -375).
			 * Scaling about (275, 375) then maps its edges to 0 and 550 across and to 0 and 750
			 * down.
			 */
			public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
			    Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

				float ratioX = newWidth / (float) bm.getWidth();
				float ratioY = newHeight/ (float) bm.getHeight();
				float middleX = newWidth / 2.0f;
				float middleY =  newHeight / 2.0f;

				Matrix scaleMatrix = new Matrix();
				scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
				
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				canvas.drawBitmap(bm, middleX - bm.getWidth()/2, middleY - bm.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));
			  
			    return scaledBitmap;
			    
			    }
			
			 /**
			  * Draws bitmap at the origin into a new bitmap of the same size in the given config.
			  */
			 private static Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
			        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
			        Canvas canvas = new Canvas(convertedBitmap);
			        Paint paint = new Paint();
			        paint.setColor(Color.BLACK);
			        canvas.drawBitmap(bitmap, 0, 0, paint);
			        return convertedBitmap;
			  }
	    
}
