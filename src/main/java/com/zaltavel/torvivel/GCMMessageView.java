/*
 * Displays one push message's text on a plain screen; nothing else is read from the intent.
 */
package com.zaltavel.torvivel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a push message, handed over by GCMIntentService in the "message" extra.
 */
public class GCMMessageView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageview);

		TextView msglbl = (TextView) findViewById(R.id.msglbl);
		// A missing extra gives null, which leaves the label empty.
		msglbl.setText(getIntent().getStringExtra("message"));
	}
}
