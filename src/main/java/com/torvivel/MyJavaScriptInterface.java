/*
 * Takes HTML passed from WebView JavaScript through showHTML, removes the empty head with the
 * opening body tag and the closing body tag, and stores the rest in the public ACCESS_DETAILS.
 */
package com.torvivel;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

@SuppressLint("JavascriptInterface")
class MyJavaScriptInterface {
               
              public String ACCESS_DETAILS;
	               @JavascriptInterface
	               public void showHTML(String html) {
	            	   String htmlString = html;
		                       		htmlString=	htmlString.replaceAll("<head></head><body>","");
			            		htmlString=	htmlString.replaceAll("</body>","");
			            		ACCESS_DETAILS =  htmlString;
	               }
              
}
