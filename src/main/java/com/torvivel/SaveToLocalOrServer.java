/*
 * Starts a background task to save an expense. If the action equals the update_expense resource
 * text, an update task runs; any other action runs a create task, which also takes the bitmap and
 * image counts.
 */
package com.torvivel;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltavel.torvivel.R;
import com.torvivel.database.MyDatabaseHelper;

import org.json.JSONObject;

public class SaveToLocalOrServer {
	
	public void saveInDatabase(String mAction,Context mContext,long id,JSONObject json, JSONObject data, MyDatabaseHelper mdbHelper, Bitmap mBitmapImg,int mNumOfImages, int lastImgCount) {
		
		if (mAction.equals(mContext.getString(R.string.update_expense))) {
			new UpdateExpenseAsyncTask(mContext, id, json, data,
					mdbHelper,mAction).execute();
		} else {
			new CreateExpenseAsyncTask(mContext, id, json, data,
					mdbHelper, mBitmapImg, mAction, mNumOfImages, lastImgCount)
					.execute();
		}

	}
}
