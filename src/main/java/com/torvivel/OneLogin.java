package com.torvivel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zaltavel.torvivel.R;
import com.torvivel.constants.Attributes;

@SuppressLint("JavascriptInterface")
public class OneLogin extends Activity {

	ProgressDialog login_dialog;
	Context context;
	private WebView mWebview;
	final MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onelogin);
		context=this;

		// Creating a webview dynamically rather than schedule one on the layout
		mWebview = new WebView(this);

		// Enable javascript
		mWebview.getSettings().setJavaScriptEnabled(true);
		// sendAuthkeyBack reads jsInterface, not this instance; onPageFinished registers
		// jsInterface under the same name.
		mWebview.addJavascriptInterface(new MyJavaScriptInterface(),"HTMLOUT");

		// Adding a webviewclient which creates a new window in the calling
		// activity only
		final Activity login = this;
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Toast.makeText(login, description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// getting the page url and consume the redirect url
				super.onPageFinished(mWebview, url);
				// Keeps any query string, e.g. ".../sso/consume.cfm?t=1" gives "consume.cfm?t=1",
				// which contains() still matches.
				String fileName = url.substring(url.lastIndexOf('/') + 1);
				view.getSettings().setJavaScriptEnabled(true);

				// reading from the webview page content
				view.addJavascriptInterface(jsInterface, "HTMLOUT");

				// If it matches with redirect url consume the access details
				if (fileName.contains("consume.cfm")) {

					Log.e("fileName", fileName);

					// Creating a progress dialog
					login_dialog =  ProgressDialog.show(context, 
							getString(R.string.label_please_wait),
							getString(R.string.label_onelogin_auth), true);

					// passing the content of the first div to the javascript interface
					mWebview.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('div')[0].innerHTML);");

					// Closing the progress dialog and sending the details to the main activity
					Handler handler = new Handler();
					// Fixed 5 s wait for the JavaScript callback; a later callback is not picked
					// up.
					handler.postDelayed(new Runnable() {
						public void run() {
							sendAuthkeyBack();
						}
					}, 5000);
					
				}

			}
		});

		// get the onelogin URL and loading it on webview
		String oneLoginURL = Attributes.ONELOGIN_URL;
		mWebview.loadUrl(oneLoginURL);

		// replacing the xml layout with the android view
		setContentView(mWebview);
	}

	
	
	public void sendAuthkeyBack(){
		Intent intentMessage = new Intent();
		try {
			// Guarded so a dismissed or missing dialog cannot stop the result from being returned.
			login_dialog.cancel();
		}catch (Exception e) {
		}
		
		// A null value becomes the string "null" through the concatenation.
		intentMessage.putExtra("ACCESS_DETAILS", jsInterface.ACCESS_DETAILS + "");
		setResult(1400, intentMessage);
		finish();	
	}
	

	@Override
	public void onBackPressed() {

		// if onelogin cancelled then return back an empty result
		Intent intentMessage = new Intent();
		intentMessage.putExtra("ACCESS_DETAILS", "");
		// Back always ends the activity this way, even after sign-in has started.
		setResult(RESULT_CANCELED, intentMessage);
		finish();

	}

	

}
