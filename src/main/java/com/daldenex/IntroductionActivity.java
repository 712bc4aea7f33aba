/*
 * Shows an introduction screen for one companion app, picked by an app-type extra in the launching
 * intent: a horizontal row of screenshots, several intro texts, and a button that offers to
 * download or install that app's package. getTopGridViewData fills the texts, file name and
 * download address for the type, and initViews lays out the grid and builds the progress dialog
 * and a main-thread Handler. The install button opens the notify dialog, which either installs a
 * file already on external storage or starts a background thread. That thread streams the package
 * to disk and reports progress codes through sendMessage to the Handler. The thread and the
 * dialogs share mFlagStopDownload to stop a transfer, and the static grid data lasts until clear()
 * runs from onDestroy.
 */
package com.daldenex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldenex.common.AppCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Introduction of daldenex app
 */

public class IntroductionActivity extends Activity {

    private HorizontalScrollView mScrollView;
    private GridView mGridView;
    private ViewPager mViewPager;
    private ViewGroup mViewGroup;
    private ImageView[] mImageViews;
    private ArrayList<View> mPageViews;
    /**
     * Static, so the screenshot list outlives one activity instance; initViews builds it only
     * while it is null, and clear() resets it.
     */
    private static GridItem mGridViewData;
    /**
     * Index of the last tapped screenshot, static like mGridViewData and reset to 0 by clear().
     */
    private static int mPosition;
    private GDSimpleAdapter mAdapter;
    private TextView mTitleText;
    private TextView mIntroText1;
    private TextView mIntroText2;
    private TextView mIntroText3;
    private TextView mIntroText4;
    private TextView mIntroText5;
    private ImageView mImageReturn;
    /**
     * Read from the intent extra in initViews, with 0 as the default; it selects the content in
     * getTopGridViewData and is forwarded to ShowImage.
     */
    private int mAppType;
    private Button installButton;
    // dialog
    private ProgressDialog mDownloadDialog;
    private AlertDialog mNotifyDialog;
    private Handler mDownloadHandler;
    private Button mDlgBtnNegative;
    private Button mDlgBtnPositive;
    /**
     * Holds the thread started by the latest downloadApk call; each call creates a new thread.
     */
    private Thread mDownloadThread;
    // download file
    private String mDownloadPath = Environment.getExternalStorageDirectory().getPath()
            +"/" +"DaldeNex_Wireless"
            +"/" +"update";
    /**
     * Full package path, built as mDownloadPath + "/" + mStrApk in showNotifyDialog, in the
     * download thread and in handler case 2; it stays empty before the first of these.
     */
    private String mDownloadAppPath = "";
    private String mAppName = "";
    private String mStrApk = "";
    /**
     * Volatile because the UI thread writes it (cancel paths, onDestroy) while the download thread
     * reads it on every pass of its copy loop; each new download sets it back to false first.
     */
    private volatile boolean mFlagStopDownload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.introduction);
        
        mGridView = (GridView) findViewById(R.id.gridView);
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mTitleText = (TextView)findViewById(R.id.textView1);
        mIntroText1 = (TextView)findViewById(R.id.Introduction1);
        mIntroText2 = (TextView)findViewById(R.id.Introduction2);
        mIntroText3 = (TextView)findViewById(R.id.Introduction3);
        mIntroText4 = (TextView)findViewById(R.id.Introduction4);
        mIntroText5 = (TextView)findViewById(R.id.Introduction5);
        installButton =(Button)findViewById(R.id.buttonInstall);
        installButton.setOnClickListener(new Button.OnClickListener()
        {   
            public void onClick(View v){
                showNotifyDialog(mAppType);
            }
        });
        // Runs after the text views are found because getTopGridViewData writes into them; it also
        // creates mDownloadDialog, which showDownloadDialog needs.
        initViews();
        
        // return button closes the activity
        mImageReturn=(ImageView)findViewById(R.id.imageReturn);
        mImageReturn.setOnClickListener(new ImageView.OnClickListener()
        {   
            public void onClick(View v){
                finish();
            }
        });
        
        // dialog display to user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.soft_tip));
        builder.setIcon(R.drawable.dx_action_info);
        builder.setMessage(getString(R.string.soft_message));
        // showNotifyDialog later puts a View listener on this same button after show(), and that
        // listener takes the place of this handler when the button is pressed.
        builder.setPositiveButton(getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mFlagStopDownload = false;
                        showDownloadDialog(mAppType);
                    }
                });
        // dialog cancel
        builder.setNegativeButton(getResources().getString(R.string.later_after),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Besides closing, removes any whole or partial package left at
                        // mDownloadAppPath.
                        dialog.dismiss();
                        File fileApp=new File(mDownloadAppPath);
                        if(fileApp.exists()) {
                            fileApp.delete();
                        }
                    }
                });
        // Built once here; its message and positive button are reworked on every showNotifyDialog
        // call.
        mNotifyDialog = builder.create();
    }
    
    /**
     * Tells the user the app is not installed, then checks whether the package file already
     * exists. If so, the positive button installs it; otherwise it starts a download. For example,
     * with mStrApk "DaldeNex cPhone.apk" the check looks for mDownloadPath/DaldeNex cPhone.apk.
     */
    private void showNotifyDialog(int type)
    {
        String mess=getResources().getString(R.string.no_install);
        mess+=mAppName+"."+getResources().getString(R.string.please_download);
        mNotifyDialog.setMessage(mess);
        // show() has to run before getButton below, because an AlertDialog creates its buttons
        // only when first shown and getButton returns null before that.
        mNotifyDialog.show();
        mDownloadAppPath =  mDownloadPath+"/"+mStrApk;
        File fileApp=new File(mDownloadAppPath);
        if(fileApp.exists()) {
            Button b = mNotifyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setText(getResources().getString(R.string.install));
            // A View listener set directly on the button does not close the dialog by itself,
            // hence the explicit dismiss.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {        
                    installApk(mDownloadAppPath);
                    mNotifyDialog.dismiss();
                }
            });
        } else {
            Button b = mNotifyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setText(getResources().getString(R.string.download));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotifyDialog.dismiss();
                    mFlagStopDownload = false;
                    showDownloadDialog(mAppType);
                   }
            });
        }
    }
    
    /**
     * Shows the progress dialog with a message naming the app, puts the negative button back to a
     * cancel action, zeroes the progress and starts the download thread.
     */
    private void showDownloadDialog(int type){
        String mess=getString(R.string.for_downloading);
        mess+=mAppName+"."+getResources().getString(R.string.later_then);
        mDownloadDialog.setMessage(mess);
        mDownloadDialog.show();
        // a finished download made the negative button install; it cancels again
        mDlgBtnNegative = mDownloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mDlgBtnNegative.setText(getString(R.string.cancel));
        mDlgBtnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() fires the dialog's OnCancelListener, which sets mFlagStopDownload so
                // the thread stops, and then the file is removed.
                mDownloadDialog.cancel();
                new File(mDownloadAppPath).delete();
            }
        });
        // Resets the bar so that a repeated download starts from 0 rather than from the last run's
        // percentage.
        mDownloadDialog.setProgress(0);
        downloadApk();
    }
    
    private void downloadApk() {
        mDownloadThread = new Thread(mDownloadApkRunnable);
        mDownloadThread.start();
    }
    
    /**
     * Set per app type in getTopGridViewData; it stays empty when the type matches no case, and
     * the download thread then reports code -1.
     */
    String mApkUrl = "";
    /**
     * Content length reported by the server, -1 when unknown; the download thread writes it and
     * the handler reads it.
     */
    int mDownloadFileSize;
    /**
     * Bytes written so far in the current download; the thread adds each chunk and the handler
     * turns it into a percentage.
     */
    int mCurrentDownloadFileSize;
    // download
    private Runnable mDownloadApkRunnable=new Runnable(){
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void run() {
            // With no address there is nothing to fetch, so the thread reports failure code -1,
            // which carries the error text, and ends.
            if (mApkUrl.isEmpty()) {
                sendMessage(-1);
                return;
            }
            try
            {
                // validates the address before requesting it
                new URL(mApkUrl);
                HttpClient client=new DefaultHttpClient();
                HttpGet get=new HttpGet(mApkUrl);
                // A blocking request, which is why it runs on this background thread and not on
                // the main thread.
                HttpResponse response=client.execute(get);
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                    HttpEntity entity=response.getEntity();
                    InputStream in=entity.getContent();
                    mDownloadFileSize=(int)entity.getContentLength();
                    // With no file name there is no target path, so the same -1 failure is
                    // reported.
                    if (mStrApk.isEmpty()) {
                        sendMessage(-1);                       
                     return;
                    }
                    mDownloadAppPath =  mDownloadPath+"/"+mStrApk;
                    File fileOut=new File(mDownloadAppPath);
                    // Throws if the update folder does not exist; the catch then reports -2.
                    FileOutputStream out=new FileOutputStream(fileOut);
                    byte[] bytes=new byte[1024];
                    int c;
                    mCurrentDownloadFileSize = 0;
                    // Code 0 is sent before the first chunk so the handler can disable the OK
                    // button and set the bar's maximum to 100 before any progress arrives.
                    sendMessage(0);                    
                    // The stop flag is checked after each read, so a cancel or onDestroy ends the
                    // copy within one 1024-byte chunk.
                    while((c=in.read(bytes))!=-1 && !mFlagStopDownload)
                    {
                        out.write(bytes, 0, c);
                        mCurrentDownloadFileSize +=c;
                        // One progress message per chunk; a 1,048,576-byte package posts 1024 of
                        // them.
                        sendMessage(1);
                    }
                    in.close();
                    out.close();
                    // A stopped transfer leaves a partial file, so it is deleted here; code 2 is
                    // sent only after a full copy.
                    if(!mFlagStopDownload) {
                        sendMessage(2);
                    } else {
                        fileOut.delete();
                    }
                } else {
                    // Any status other than 200 is reported as the generic download error.
                    sendMessage(-2);
                }
           }
           catch(Exception e)
           {
               e.printStackTrace();
               sendMessage(-2);
           }
        } 
   };       
    
    /**
     * Codes: 0 start, 1 progress, 2 done, -1 failure with the text stored under "ERROR", -2
     * generic error. The Handler was created on the UI thread in initViews, so these messages are
     * handled on the main thread, where the dialog may be changed.
     */
    void sendMessage(int flag) {
        Message msg = new Message();
        msg.arg1 = flag;
        if (flag == -1) {
            Bundle bl = new Bundle();
            bl.putString("ERROR", getResources().getString(R.string.download_fail));
            msg.setData(bl);
        }
        mDownloadHandler.sendMessage(msg);
    }
    
    /**
     * Hands the file to the system package installer through ACTION_VIEW with the package-archive
     * MIME type; an empty path does nothing.
     */
    private void installApk(String filename) {
        if(filename.isEmpty())
            return;
        File file = new File(filename);
        Intent intent = new Intent();
        // Needed so the installer can start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);        
    } 
    // init
    private void initViews() {
        // Reads the app type and builds the content only while the static data is null, that is on
        // first use or after clear().
        if (mGridViewData == null) {
             // get info
            Intent intent = getIntent();
            mAppType = intent.getIntExtra(AppCommon.DATA_APP_TYPE, 0);
            mGridViewData = getTopGridViewData(mAppType);
        }
        // Girdview Lay out
        LinearLayout.LayoutParams params = 
                (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        int image_width = 348;
        int horizontal_spacing = 8;
        // The grid is made 350 pixels wide per image so all images fit in one row inside the
        // horizontal scroll view; for 4 images that is 1400 pixels.
        params.width = 350
                * mGridViewData.images.length;
        mGridView.setLayoutParams(params);
        // One column per image keeps the grid to a single row.
        mGridView.setNumColumns(mGridViewData.images.length);
        mGridView.setColumnWidth(image_width); // width of single item
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setHorizontalSpacing(horizontal_spacing);

        // adapter
        mAdapter = new GDSimpleAdapter(this);
        mGridView.setAdapter(mAdapter);

        // setOnItemClickListener
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Remembers the tapped index in both the static field and the grid data, redraws,
                // and opens the full-size view.
                mPosition = position;
                mGridViewData.setSelection(mPosition);
                mAdapter.notifyDataSetChanged();
                dispatchGridItemClick(mPosition);
            }
        });
        // ProgressDialog-download
        mDownloadDialog = new ProgressDialog(this);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setTitle(getString(R.string.download_tip));
        mDownloadDialog.setIcon(R.drawable.dx_action_download);
        mDownloadDialog.setMessage(getString(R.string.for_downloading));
        mDownloadDialog.setIndeterminate(false);
        // The back key may cancel it, which triggers the OnCancelListener below and stops the
        // download; taps outside do not.
        mDownloadDialog.setCancelable(true);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.incrementProgressBy(1);
        // The OK button is disabled by handler case 0 while the download runs and enabled again by
        // case 2.
        mDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // cancel
        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the transfer and removes the file; showDownloadDialog replaces
                        // this with its own View listener once the dialog is shown.
                        mFlagStopDownload = true;
                        dialog.cancel();
                        File fileApp=new File(mDownloadAppPath);
                        if(fileApp.exists()) 
                            fileApp.delete();
                    }
                });
        // Catches every cancel path, including the back key, so the download thread always sees
        // the stop flag.
        mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFlagStopDownload = true;
            }
        });
        // init handler
        mDownloadHandler = new Handler() {
            // Updates the progress dialog from the codes posted by sendMessage.
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.arg1) {
                    case 0:// start to run download process
                        // The button reference kept here is the one case 2 enables again, which
                        // works because code 0 is always sent before code 2.
                        mDlgBtnPositive = mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        mDlgBtnPositive.setEnabled(false);
                        mDownloadDialog.setMax(100);
                        break;
                    case 1://displays the dowload status
                        // content length is unknown (-1) when the server does not send it
                        if (mDownloadFileSize > 0) {
                            // Uses long arithmetic because bytes × 100 can exceed the int range;
                            // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 =
                            // 50.
                            int result=(int) (mCurrentDownloadFileSize*100L/mDownloadFileSize);
                            mDownloadDialog.setProgress(result);
                        }
                        break;
                    case 2:// displays the dowload done
                        mDownloadAppPath =  mDownloadPath+"/"+mStrApk;
                        // After a full download the negative button installs the package instead
                        // of cancelling; showDownloadDialog turns it back into a cancel button.
                        mDlgBtnNegative = mDownloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        mDlgBtnPositive.setEnabled(true);
                        String strInstall=getResources().getString(R.string.install);
                        mDlgBtnNegative.setText(strInstall);
                        mDlgBtnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {   
                                installApk(mDownloadAppPath);
                                mDownloadDialog.cancel();
                            }
                        });
                        String strMsg=getResources().getString(R.string.file_done)
                                +mDownloadAppPath;
                        mDownloadDialog.setMessage(strMsg);
                        mDownloadDialog.setIcon(R.drawable.dx_action_install);
                        break;
                    case -1:
                        // Only -1 messages carry a Bundle, filled by sendMessage with the
                        // download_fail text.
                        String error = msg.getData().getString("ERROR");
                        mDownloadDialog.setMessage(error);
                        break;
                     case -2:
                        mDownloadDialog.setMessage(getResources().getString(R.string.download_error));
                        break;
                     }
                    }
                }
        };
        
    }

    /**
     * Chooses the screenshots for the app type and, as side effects, fills the intro texts and
     * title and sets mAppName, mStrApk and mApkUrl for the download. Types vary in how many intro
     * texts they fill, from one to five. A type matching no case leaves mApkUrl empty.
     */
    public GridItem getTopGridViewData(int appType) {
        GridItem item = new GridItem();
        switch (appType) {
        case FirstActivity.TYPE_APP_BLE: // DaldeNex smart device
            item.images = new int[]{R.drawable.bluetoothle_0_p,
                    R.drawable.bluetoothle_1_p, R.drawable.bluetoothle_3_p,
                    R.drawable.bluetoothle_4_p};
            mIntroText1.setText(R.string.introduction_ble1);
            mIntroText2.setText(R.string.introduction_ble2);
            mIntroText3.setText(R.string.introduction_ble3);
            mIntroText4.setText(R.string.introduction_ble4);
            mIntroText5.setText(R.string.introduction_ble5);
            mTitleText.setText(R.string.func_name_ble);
            mAppName=getResources().getString(R.string.func_name_ble);
            mStrApk="DaldeNex SmartDevice.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2014031400001/DaldeNex_SmartDevice.apk";
            break;
        case FirstActivity.TYPE_APP_SUPERTOOTH: //BT spp DaldeNex SuperTooth
            item.images = new int[]{R.drawable.supertooth_0_p,
                    R.drawable.supertooth_1_p, R.drawable.supertooth_2_p};
            mIntroText1.setText(R.string.introduction_super1);
            mIntroText2.setText(R.string.introduction_super2);
            mTitleText.setText(R.string.func_name_super);
            mAppName=getResources().getString(R.string.func_name_super);
            mStrApk="DaldeNex Supertooth.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2013103000001/DaldeNex_Supertooth.apk";
            break;
        case FirstActivity.TYPE_APP_AUDIOTRANSFER: //av
            item.images = new int[]{R.drawable.audiotransfer_0_p,
                    R.drawable.audiotransfer_1_p,
                    R.drawable.audiotransfer_2_p};
            mIntroText1.setText(R.string.introduction_voice1);
            mIntroText2.setText(R.string.introduction_voice2);
            mIntroText3.setText(R.string.introduction_voice3);
            mTitleText.setText(R.string.func_name_voice);
            mAppName=getResources().getString(R.string.func_name_voice);
            mStrApk="DaldeNex AudioTransfer.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2015010700001/DaldeNex_AudioTransfer.apk";
            break;
        case FirstActivity.TYPE_APP_SERIALPORT: //spp serial_port
            item.images = new int[]{R.drawable.serialport_0_p,
                    R.drawable.serialport_1_p, R.drawable.serialport_2_p};
            mIntroText1.setText(R.string.introduction_spp1);
            mTitleText.setText(R.string.func_name_spp);
            mAppName=getResources().getString(R.string.func_name_spp);
            mStrApk="DaldeNex SerialPort.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2015010900001/DaldeNex_SerialPort.apk";
            break;
        case FirstActivity.TYPE_APP_CPHONE: // DaldeNex cphone
            item.images = new int[]{R.drawable.cphone_0_p,
                    R.drawable.cphone_1_p, R.drawable.cphone_2_p,
                    R.drawable.cphone_3_p};
            mIntroText1.setText(R.string.introduction_cphone1);
            mIntroText2.setText(R.string.introduction_cphone2);
            mIntroText3.setText(R.string.introduction_cphone3);
            mTitleText.setText(R.string.func_name_cphone);
            mAppName=getResources().getString(R.string.func_name_cphone);
            mStrApk="DaldeNex cPhone.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2015010900002/DaldeNex_cPhone.apk";
            break;
        case FirstActivity.TYPE_APP_HEALTH: // DaldeNex health
            item.images = new int[]{R.drawable.health_0_p,
                    R.drawable.health_1_p, R.drawable.health_2_p,
                    R.drawable.health_3_p};
            mIntroText1.setText(R.string.introduction_health1);
            mIntroText2.setText(R.string.introduction_health2);
            mIntroText3.setText(R.string.introduction_health3);
            mTitleText.setText(R.string.func_name_health);
            mAppName=getResources().getString(R.string.func_name_health);
            mStrApk="DaldeNex_health.apk";
            mApkUrl="http://downloads.example/download/files/third-party/application/software/QS2015051400001/Daldenex_Health.apk";
            break;
        }
        return item;
    }

    /**
     * Opens ShowImage with the tapped index and the app type so it can show the same image set.
     */
    public void dispatchGridItemClick(int position) {
        // data
        Intent intentIntroduction = new Intent(this, ShowImage.class);
        intentIntroduction.putExtra(AppCommon.DATA_IMAGE_POSITION, position);
        intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, mAppType);
        startActivity(intentIntroduction);
    }

    /**
     * Drops the static data so the next activity instance rebuilds it from its own intent.
     */
    public static void clear() {
        mGridViewData = null;
        mPosition = 0;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Makes a running download thread stop after its current chunk and delete its partial
        // file.
        mFlagStopDownload = true;
        clear();
    }

    // Adapter
    private class GDSimpleAdapter extends BaseAdapter {

        public GDSimpleAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Reports 0 when there is no data or no images, otherwise one cell per screenshot.
            return (mGridViewData != null && mGridViewData.images != null && mGridViewData.images.length != 0) ? mGridViewData.images.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, since each cell is identified only by its
            // index.
            return (mGridViewData != null && mGridViewData.images != null && mGridViewData.images.length != 0) ? position : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageview;
            // Reuses the recycled view the GridView passes in, if any, instead of creating a new
            // ImageView.
            if (convertView == null) {
                imageview = new ImageView(IntroductionActivity.this);
            } else {
                imageview = (ImageView) convertView;
            }

            // position is below getCount(), so it indexes within the images array.
            int resId = mGridViewData.images[position];
            imageview.setImageResource(resId);

            return imageview;
        }
    }

    /**
     * Holds the screenshot resource ids for the current app and the index last tapped in the grid.
     */
    class GridItem {
        public int[] images;
        private int selection;

        public void setSelection(int position) {
            selection = position;
        }

        public int getSelection() {
            return selection;
        }

    }
}
