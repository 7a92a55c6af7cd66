/*
 * Shows a full-screen translucent dialog from the custom_done_dailog layout with a title, a
 * message and an OK view that dismisses it. Each call builds a new dialog.
 */
package com.torvivel.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltavel.torvivel.R;

/**
 * 
 * @File           : AlertDialogManager.java 
 * @Project        : Torvivel
 * @Description    : To display the alert dialog in specific events
 *  
 */

public class AlertDialogManager {

	/**
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param status
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context activity, String title, String message,
			Boolean status) 
	{
		// The translucent, title-less theme together with the MATCH_PARENT layout lets the custom
		// layout cover the whole screen above the caller.
		final Dialog dialog1 = new Dialog(
				activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_done_dailog);

		Window window1 = dialog1.getWindow();
		WindowManager.LayoutParams wlp1 = window1.getAttributes();

		wlp1.gravity = Gravity.CENTER;
		wlp1.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		window1.setAttributes(wlp1);
		dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// These ids must exist in custom_done_dailog, or findViewById returns null and the setText
		// calls below fail.
		TextView textView_text = (TextView) dialog1.findViewById(R.id.textView_text);
		TextView	textView_desc = (TextView) dialog1.findViewById(R.id.textView_desc);
		TextView textView_ok = (TextView) dialog1.findViewById(R.id.textView_ok);
		
		textView_text.setText(title);
		textView_desc.setText(message);
		

		textView_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog1.dismiss();
			}
		});

		// show returns at once, and the dialog stays until OK or the back key dismisses it.
		dialog1.show();
	}
}
