/*
 * Downloads an image from a URL off the UI thread, shows it in an ImageView that is held only
 * weakly, and optionally stores it on the device. doInBackground passes the first argument to
 * downloadBitmap, which fetches and decodes the image and returns null on any failure.
 * onPostExecute then runs on the UI thread: it shows a placeholder for a null or cancelled result.
 * When the five-argument constructor supplied a context and a positive id, it also writes
 * full-size and 250x200 PNG copies to app-private storage and records their base name in the
 * database. Both constructors hide the progress view straight away.
 */
package brireria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.torvivel.database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * The weak reference lets the view be collected while the download runs; onPostExecute then
	 * skips the view update.
	 */
	private final WeakReference<ImageView> imageViewReference;

	CircularProgressView progressView;
	Context context;
	/**
	 * Only the five-argument constructor sets this, the context and the key; otherwise the context
	 * stays null and this stays 0, so nothing is saved.
	 */
	int _id;
	String receipt_key;

	public ImageDownloaderTask(ImageView imageView, CircularProgressView progressView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.progressView = progressView;
		progressView.setVisibility(View.INVISIBLE);
	}
	
	
	public ImageDownloaderTask(ImageView imageView, CircularProgressView progressView, Context context, String receipt_key, int _id) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.progressView = progressView;
		progressView.setVisibility(View.INVISIBLE);
		this.context = context;
		this._id = _id;
		this.receipt_key = receipt_key;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Needs at least one argument, and only the first is used as the URL.
		return downloadBitmap(params[0]);
	}
		
	/**
	 * Encodes the bitmap as PNG in memory; PNG ignores the quality argument.
	 */
	byte[] bitmapToByteArray(Bitmap bmp) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    return stream.toByteArray();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task drops its result, so the view gets the placeholder instead of the
		// image.
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					// Storage and the database update happen only when a context exists and the id
					// is positive.
					if(context != null && _id > 0){
						String image_name = saveToInternalStorageAndGetFilePath(bitmap, receipt_key);
						// A null name means a file write failed, so the expense row is left
						// unchanged.
						if(image_name != null && !image_name.isEmpty()){
							DatabaseHelper db = new DatabaseHelper(context);
							db.setImagePathForExpenseById(_id, image_name);
						}
					}
				}
				else {
					// Covers a failed download, undecodable data and cancellation alike.
					Drawable placeholder = imageView.getContext()
							.getResources().getDrawable(R.drawable.add_receipt);
					imageView.setImageDrawable(placeholder);
				}
			}
		}
	}

	private Bitmap downloadBitmap(String url) {
		// initilize the default HTTP client object
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Allows 7000 ms to connect and then at most 10000 ms of silence while reading.
			int timeoutConnection = 7000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			// forming a HttpGet request
			final HttpGet getRequest = new HttpGet(url);
			HttpResponse response = client.execute(getRequest);

			final HttpEntity entity = response.getEntity();
			// getting contents from the stream
			InputStream inputStream = entity.getContent();
			// decodeStream returns null when the body is not a decodable image, and onPostExecute
			// treats that as a failure.
			if (inputStream != null) {
				// decoding stream data back into image Bitmap that android
				// understands
				return BitmapFactory
						.decodeStream(new BufferedInputStream(inputStream));
			}
		} catch (Exception e) {
			// Any exception, such as a timeout, a bad URL or an IO error, ends here and the method
			// returns null.
			e.printStackTrace();
			Log.w("ImageDownloader", "Error downloading image from " + url);
		}
		return null;
	}
	
	
	private String saveToInternalStorageAndGetFilePath(Bitmap bitmapImage, String receiptKey){

		// For example, key "42" gives img42.png and img42_sm.png, and the method returns "img42",
		// leaving the suffix and extension off.
		String expnsImgFileName = "img" + receiptKey + ".png";
		String expnsImgFileNameSm = "img" + receiptKey + "_sm" + ".png";
		ContextWrapper cw = new ContextWrapper(context);	        
    	// getDir creates this private directory if it is missing and returns it.
    	File directory = cw.getDir("expenseimages", Context.MODE_PRIVATE);

		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Saves the directory path with a trailing slash, so that path plus the returned base name
		// plus "_sm.png" or ".png" gives a stored file.
		editor.putString("permanentImagePath", directory.getAbsolutePath().toString() + "/");
		editor.commit();

	    File mypathLargeImg=new File(directory, expnsImgFileName);
	    File mypathSmallImg=new File(directory, expnsImgFileNameSm);

		Bitmap bitmapWithRequiredSizeLargeImg = bitmapImage;
		// The small copy is always exactly 250 wide and 200 high, whatever the source's aspect
		// ratio.
		Bitmap bitmapWithRequiredSizeSmallImg = getResizedBitmap(bitmapImage, 250, 200);
		// Save bitmap to small or large
		bitmapWithRequiredSizeLargeImg.getHeight();
		bitmapWithRequiredSizeLargeImg.getWidth();
		FileOutputStream fos = null;
	    try {           
	        fos = new FileOutputStream(mypathLargeImg);
	        bitmapWithRequiredSizeLargeImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        
	        fos = new FileOutputStream(mypathSmallImg);
	        bitmapWithRequiredSizeSmallImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        // Returning null tells onPostExecute to skip the database update.
	        return null;
	    } finally {
	        try {
	            if (fos != null)
	                fos.close();
	        } catch (IOException e) {
				e.printStackTrace();
				return null;
	        }
	    }
	    return "img" + receiptKey;
	}
	
	/**
	 * Scales to the exact size given, with filtering on, and does not keep the aspect ratio.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {  
	    return Bitmap.createScaledBitmap(image, bitmapWidth,   
	                bitmapHeight, true);  
	}
}
