/*
 * Fetches an image over HTTP on a background thread and puts it into a TouchImageView on the UI
 * thread, with a placeholder when nothing decodes. The caller builds the task with the view and
 * its progress ring, then calls execute with the URL. doInBackground hands that URL to
 * downloadBitmap, and its result reaches onPostExecute, or null on any failure. The progress view
 * is held strongly and the image view weakly; the task keeps no other state.
 */
package brireria;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.torvivel.imagezooming.TouchImageView;

import java.io.BufferedInputStream;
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

/**
 * Downloads a bitmap from the URL given to execute(). The view is held weakly, so a closed screen
 * can still be collected while the download runs.
 */
public class TouchImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * get() returns null once the view has been collected, so onPostExecute tests the result
	 * before using it.
	 */
	private final WeakReference<TouchImageView> imageViewReference;

	/**
	 * Held strongly and hidden by onPostExecute without a null check, so the constructor must be
	 * given a real view.
	 */
	CircularProgressView progressView;

	public TouchImageDownloadTask(TouchImageView imageView, CircularProgressView progressView) {
		imageViewReference = new WeakReference<TouchImageView>(imageView);
		this.progressView = progressView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL is used; any further ones are ignored.
		Log.e("url===", params[0]);
		// execute must be given at least one URL; with none, params[0] throws before any request
		// is made.
		return downloadBitmap(params[0]);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The progress view is hidden first, including on cancel or a failed download.
		progressView.setVisibility(View.INVISIBLE);
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			TouchImageView imageView = imageViewReference.get();
			if (imageView != null) {
				Log.e("bitmap===",""+bitmap);
				// A failed or cancelled download shows R.drawable.add.
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
				else
					imageView.setImageResource(R.drawable.add);
			}
		}
	}

	private Bitmap downloadBitmap(String url) {
		// initilize the default HTTP client object
		try
		{
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 7000;
			// The connection must open within 7 s, and each read waits at most 10 s. A timeout
			// throws, which the catch below turns into a null result.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// A new client is made for each download, and it takes both timeouts from
			// httpParameters, so they must be set before this line.
			HttpClient client = new DefaultHttpClient(httpParameters);
			// forming a HttpGet request
			final HttpGet getRequest = new HttpGet(url);
			// An error status is not rejected here: its body goes to the decoder, which yields
			// null if it is not an image.
			HttpResponse response = client.execute(getRequest);

			final HttpEntity entity = response.getEntity();
			// getting contents from the stream
			InputStream inputStream = entity.getContent();
			// decodeStream returns null for data that is not a decodable image, so null also
			// covers a bad body.
			if (inputStream != null) {
				// decoding stream data back into image Bitmap that android
				// understands
				return BitmapFactory
						.decodeStream(new BufferedInputStream(inputStream));
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Reached after any exception or a null stream; onPostExecute then shows the placeholder.
		return null;
	}
}
