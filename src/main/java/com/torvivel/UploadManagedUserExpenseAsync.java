/*
 * Uploads one expense, optionally with its receipt image, through the service's add_expense call
 * while pausing the background sync service. The constructor and onPreExecute clear the shared
 * sync flag and stop the service. doInBackground scales the image, stores full and thumbnail PNGs
 * in app-private storage, embeds the full image as Base64 in root.data.image_original, and posts
 * the request when the network is up. On status 1 it marks the local row as added. onPostExecute
 * restarts the sync service only when the two image numbers given to the constructor are equal.
 */
package com.torvivel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.torvivel.constants.Attributes;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadManagedUserExpenseAsync extends AsyncTask<String, String, String> {
    JSONObject jsonObject;
    ProgressDialog progressDialog;
    String rResponceMessage;
    /**
     * recentImgNo holds the constructor's regNo and lastImgNo its uniqueImgNoInTable; their
     * equality decides whether sync resumes.
     */
    int success,lastImgNo,recentImgNo;
    Context context;
    long idToUpdate;
    Bitmap bitmap;
    String receiptKey;
    byte[] imgInbyteArray;
    public  UploadManagedUserExpenseAsync(JSONObject jsonObject,Context context,long idToUpdate,Bitmap bitmap,String receiptKey,int regNo,int uniqueImgNoInTable){
        this.jsonObject = jsonObject;
        this.context = context;
        this.idToUpdate = idToUpdate;
        this.bitmap = bitmap;
        this.receiptKey = receiptKey;
        recentImgNo = regNo;
        lastImgNo = uniqueImgNoInTable;
        // Cleared at construction so the flag is already off before the task is executed.
        Attributes.BACKGROUND_SYNC_FLAG = false;
    }

    @Override
    protected void onPreExecute() {
        try {
            Attributes.BACKGROUND_SYNC_FLAG = false;
            // Errors while stopping are ignored, so the upload proceeds even if the service could
            // not be stopped.
            context.stopService(new Intent(context, BackgroundSyncIntentService.class));
        }catch (Exception e){}
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // With regNo 3 and uniqueImgNoInTable 3 the service is restarted; with 2 and 3 it
            // stays stopped and the flag stays false.
            if(lastImgNo==recentImgNo){
                Attributes.BACKGROUND_SYNC_FLAG = true;
                context.startService(new Intent(context, BackgroundSyncIntentService.class));
            }
        }catch (Exception e){}
    }

    protected String doInBackground(String... params) {
        String app_url = null;
        // Without a bitmap no files are written and imgInbyteArray stays unset for the encoding
        // step below.
        if(bitmap !=null) {
            Attributes.BACKGROUND_SYNC_FLAG = false;
            // Scales to exactly 550 by 750 without keeping the aspect ratio; a 1000 by 1000 photo
            // comes out stretched to 550 by 750.
            bitmap = getResizedBitmap(bitmap, 550, 750);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bmByteSize = baos.size();
            int imgSizeInKb = bmByteSize / 1024;
            // PNG is lossless, so Android ignores the quality argument of 1 here and the full
            // image is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 1, baos);
            imgInbyteArray = baos.toByteArray();
            // Must run before the recycle below, since it builds the thumbnail from the same
            // bitmap.
            boolean result = saveToInternalStorageAndGetFilePath();
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {}
            }
        // Everything from here needs the network; offline the task only stores the image files and
        // returns null.
        if(CheckNetwork.isOnline(context)){

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            app_url = sharedPrefs.getString("app_url", null);
            ArrayList<NameValuePair> nameValuePairs = null;

                try {

                    // Adds the image into the existing request's root.data, then wraps the same
                    // root in a new top-level object.
                    String img = Base64.encodeToString(imgInbyteArray, Base64.DEFAULT);
                    JSONObject root_object = jsonObject.getJSONObject("root");
                    JSONObject data_obj = root_object.getJSONObject("data");
                    data_obj.put("image_original", img);
                    jsonObject = null;
                    jsonObject = new JSONObject();
                    root_object.remove("data");
                    root_object.put("data",data_obj);
                    jsonObject.put("root",root_object);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            Date date= new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = sdf.format(date.getTime());
            String randomNumber = String.valueOf((int) (Math.random()*1000));
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("method", "add_expense"));
            // The request text is taken after the image was added, so the image travels inside the
            // form field "data".
            nameValuePairs.add(new BasicNameValuePair("data", jsonObject.toString()));

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(app_url);
            HttpEntity entity;
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();

                if (entity != null) {

                    InputStream inputStream = entity.getContent();

                    JsonParser jsonparser = new JsonParser();

                    JSONObject json = jsonparser.jsonParser(inputStream);
                    inputStream.close();

                    JSONObject rootjson = json.getJSONObject("root");
                    Log.e("md server alex", rootjson + "");
                    success = rootjson.getInt("status");
                    rResponceMessage = rootjson.getString("message");

                    if(success == 1) {
                        // On status 1 the local row idToUpdate is marked through the database
                        // helper; any other status leaves it unchanged.
                        new MyDatabaseHelper().updateManageUserExpIfAddSucessful(context, idToUpdate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases connections on every path once a request was attempted.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return app_url;
    }

    /**
     * Writes the encoded full image and a 250 by 200 thumbnail into the private "expenseimages"
     * directory, returning true only when both writes complete. For receiptKey "42" the files are
     * img42.png and img42_sm.png. The directory path with a trailing slash is saved under
     * permanentImagePath only while that preference is still empty.
     */
    private boolean saveToInternalStorageAndGetFilePath() {
        String expnsImgFileName = "img"+receiptKey+".png";
        String expnsImgFileNameSm = "img"+receiptKey+"_sm.png";

        boolean result = false;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("expenseimages", Context.MODE_PRIVATE);

        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String permanentImagePath = prefs.getString("permanentImagePath", "");
        if(permanentImagePath.isEmpty()){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("permanentImagePath", directory.getAbsolutePath().toString()  + "/");
            editor.commit();
        }

        File mypathLargeImg = new File(directory,expnsImgFileName);
        File mypathSmallImg = new File(directory,expnsImgFileNameSm);
        FileOutputStream fos = null;

        Bitmap bitmapSmallImg = null;
        bitmapSmallImg = getResizedBitmap(bitmap,250,200);
        try {
            fos = new FileOutputStream(mypathLargeImg);
            fos.write(imgInbyteArray);
            fos.close();
            fos = new FileOutputStream(mypathSmallImg);
            // The thumbnail is recycled right after compression because it is only needed for this
            // write.
            bitmapSmallImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bitmapSmallImg.recycle();
            fos.flush();
            result = true;
            fos.close();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
    {
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }
}
