/*
 * Reports this device's IMEI to a statistics server until the server acknowledges it. onCreate
 * reads the IMEI and a stored flag, then starts a background thread only if the network is up and
 * the flag is still 0; otherwise it stops the service at once. The thread posts the IMEI as a
 * form, and on an HTTP 200 reply of "success" or "exist" saves the flag as 1 so later starts skip
 * the upload. Whether or not the upload works, the thread stops the service when it ends.
 */
package com.daldenex.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.daldenex.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpService extends Service {
    /**
     * <p>@Description:用作统计在线使用 </p>
     *
     */
        private TelephonyManager mTelephone;   
        private String mImei;
        private String mApkid; 
        private String mUrl;
        private TransThread mThread;
        private int mResponseID = 0;
    @Override
    public IBinder onBind(Intent arg0) {
        
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephone = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);   
        mImei = mTelephone.getDeviceId();  
        mThread = new TransThread();
        SharedPreferences sp = getSharedPreferences("responseID",0);
        // Defaults to 0 when nothing has been saved, meaning the upload has not yet been
        // acknowledged.
        mResponseID = sp.getInt("responseID", 0);
        if(Util.isNetworkConnected(this)){
            if(mResponseID==0){
                mThread.start();
            }else {
                this.stopSelf();
            }
        }else {
            this.stopSelf();
        }
        
    }
    /**
     * Moves the blocking network call off the main thread, where Android does not allow it.
     */
    class TransThread extends Thread{

        @Override
        public void run() {
            super.run();
            mUrl = "http://www.stats-server.example/client/UploadAndroidInstalledVolume.aspx";   
            try {   
                HttpPost httppost = new HttpPost(mUrl);   
    
                List <NameValuePair> params = new ArrayList <NameValuePair>();              
                params.add(new BasicNameValuePair("imei", mImei));                
                params.add(new BasicNameValuePair("apkid", "1"));                
    
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));   
    
                HttpClient client = new DefaultHttpClient();   
                HttpResponse response = client.execute(httppost);   
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){   
                    String strResult = EntityUtils.toString(response.getEntity());   
                    // Any other body, or a non-200 status, leaves the flag at 0, so the next
                    // service start tries again.
                    if(strResult.equals("success")||strResult.equals("exist")){
                        mResponseID = 1;
                        SharedPreferences sp =getSharedPreferences("responseID",0);   
                        Editor editor = sp.edit();   
                        editor.putInt("responseID", mResponseID);   
                        editor.commit(); 
                    }

                }   
                // Reached only when nothing before it throws.
                client.getConnectionManager().shutdown();
            } catch (Exception e) {   
                e.printStackTrace();   

            }   
            stopSelf();
        }
        
    }
}
