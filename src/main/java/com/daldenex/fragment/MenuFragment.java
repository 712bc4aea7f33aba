/*
 * Builds a side menu list whose rows open help, settings, feedback, skin selection, web pages, a
 * push message list and an about screen, and can check for and download a newer APK. The row icons
 * depend on GuideActivity.version_language, and the click listener maps positions back to one
 * fixed set of cases so both layouts share one switch. The update check runs on an UpdateThread
 * that posts a result code in arg1 to mHandler, which may show a prompt. Accepting that prompt
 * starts a download thread that reports progress and completion through mDownloadHandler. The
 * background threads and the UI share the size counters, the stop flag and the APK path held in
 * fields.
 */
package com.daldenex.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldenex.AboutActivity;
import com.daldenex.FeedBackActivity;
import com.daldenex.FirstActivity;
import com.daldenex.GuideActivity;
import com.daldenex.HelpActivity;
import com.daldenex.MainSetActivity;
import com.daldenex.R;
import com.daldenex.SetSkinActivity;
import com.daldenex.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MenuFragment extends Fragment {

	private ListView mListview;
	private String[] mMenuTitles;
	private int[] mImageId;
	
	/**
	 * Receives update-check results from UpdateThread on the thread that created it: -1 for a
	 * failed request, 1 when the installed version is current, 2 when a newer one exists.
	 */
	private Handler mHandler;
	/**
	 * Message object filled in by UpdateThread before being posted to mHandler.
	 */
	private Message mMsg;
	/**
	 * Indeterminate querying dialog shown while the version check runs.
	 */
	private ProgressDialog mDialog;
	
	/**
	 * Total size from the server's content length, written by the download thread and read in
	 * mDownloadHandler to compute the percent.
	 */
	private int mDownloadFileSize;
	private int mCurrentDownloadFileSize;
	/**
	 * Volatile because the dialog's cancel handlers set it on the UI thread while the download
	 * loop polls it after each chunk.
	 */
	private volatile boolean mFlagStopDownload = false;
	private String mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/DaldeNex/update";
	/**
	 * Empty until a download starts; the cancel handlers delete whatever file this names.
	 */
	private String mDownloadAppPath = "";

	private Button mDlgBtnPositive;
    private Button mDlgBtnNegative;
	private ProgressDialog mDownloadDialog;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mNotifyDialog;
	/**
	 * Receives download codes: 0 for start, 1 for progress, 2 when finished, -1 for an error with
	 * text in the "ERROR" extra, and -2 for an exception.
	 */
	private Handler mDownloadHandler;
	
	private MoreAdapter mAdapter;
	
	/**
	 * Last skin id read from preferences, forwarded to the skin screen.
	 */
	private int id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, null);
		
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getResources().getString(R.string.quering));
		
		mListview = (ListView) view.findViewById(R.id.menu_list);
		mMenuTitles = getResources().getStringArray(R.array.test_array);

		// The "cn" layout has nine rows including the shop entry and any other value gets eight,
		// so getCount and the click mapping differ between the two.
		if (GuideActivity.version_language.equals("cn")) {
			mImageId = new int[] { R.drawable.root_icon_help_normal, R.drawable.rootblock_icon_set,
					R.drawable.rootblock_icon_feedback, R.drawable.change_theme, R.drawable.small_news,
					R.drawable.small_taobao, R.drawable.update, R.drawable.small_push, R.drawable.m_menu_about};
		} else {
			mImageId = new int[] { R.drawable.root_icon_help_normal, R.drawable.rootblock_icon_set,
					R.drawable.rootblock_icon_feedback, R.drawable.change_theme, R.drawable.small_news,
					R.drawable.update, R.drawable.small_push, R.drawable.m_menu_about};
		}
		
		mAdapter = new MoreAdapter();

		mListview.setAdapter(mAdapter);
		
		mDownloadDialog = new ProgressDialog(getActivity());
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setTitle(getString(R.string.download_tip));
		mDownloadDialog.setIcon(R.drawable.dx_action_download);
		mDownloadDialog.setMessage(getString(R.string.for_downloading));
		mDownloadDialog.setIndeterminate(false);
		// Cancelling by the back key or by the negative button fires the cancel listener below,
		// which sets the stop flag.
		mDownloadDialog.setCancelable(true);
		mDownloadDialog.incrementProgressBy(1);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Stops the loop and removes the partly written APK; mDownloadAppPath is already set by
		// the time the download thread opens its file.
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFlagStopDownload = true;
						dialog.cancel();
						File file = new File(mDownloadAppPath);
						if (file.exists())
							file.delete();
					}
				});
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mFlagStopDownload = true;
			}
		});
		mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(getString(R.string.version_tip));
		mBuilder.setIcon(R.drawable.dx_action_info);
		mBuilder.setMessage(getString(R.string.new_version));
		mBuilder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears a stop flag left over from a cancelled download, otherwise the
						// new loop would end after its first read.
						mFlagStopDownload = false;
						showDownloadDialog();
					}
				});
		mBuilder.setNegativeButton(
				getResources().getString(R.string.next_time),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mNotifyDialog = mBuilder.create();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case -1:
					mDialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.commit_failed),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					mDialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.already_new),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// Closes the query dialog if it is still open, then offers the new version.
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mNotifyDialog.show();
					break;
				}
			}
		};
		
		mDownloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.arg1) {
				case 0:
					// Disables the positive button while data arrives, so the dialog stays open
					// until the download ends; the bar uses a percent scale from 0 to 100.
					mDlgBtnPositive = mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    				mDlgBtnPositive.setEnabled(false);
    				mDownloadDialog.setMax(100);
					break;
				case 1:
					// content length is unknown (-1) when the server does not send it
					if (mDownloadFileSize > 0) {
						// Multiplying as a long keeps the product from overflowing int for files
						// above about 21 MB; for example 512000 of 1024000 bytes gives 51200000 /
						// 1024000 = 50.
						int result = (int) (mCurrentDownloadFileSize * 100L / mDownloadFileSize);
						mDownloadDialog.setProgress(result);
					}
					break;
				case 2:
    	        	String strApkName = "DaldeNex.apk";
    	        	mDownloadAppPath = mDownloadPath + "/" + strApkName;
    				// Gives the negative button a View listener, so the earlier DialogInterface
    				// handler no longer runs: the button now launches the installer and then
    				// cancels the dialog, which also sets the stop flag, but the file is already
    				// complete.
    				mDlgBtnNegative = mDownloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    				mDlgBtnPositive.setEnabled(true);
    				mDlgBtnNegative.setText(getResources().getString(R.string.install));
    				mDlgBtnNegative.setOnClickListener(new OnClickListener() {
    					public void onClick(View v) {
    						installApk(mDownloadAppPath);
    						mDownloadDialog.cancel();
    					}
    				});

    				String strMsg = getResources().getString(R.string.file_done) + mDownloadAppPath;
    				mDownloadDialog.setMessage(strMsg);
    				mDownloadDialog.setIcon(R.drawable.dx_action_install);
					break;
				case -1:
    	        	String error = msg.getData().getString("ERROR");
					mDownloadDialog.setMessage(error);
					break;
				case -2:
    				mDownloadDialog.setMessage(getResources().getString(R.string.download_error));
					break;
				}
			}
		};
		
		mListview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long rowId) {
				// the English menu has no shop entry, so later items shift by one
				int count = position;
				// With eight rows, position 5 becomes case 6 (update check) and position 7 becomes
				// case 8 (about); positions below 5 are used as they are.
				if (GuideActivity.version_language.equals("en") && position >= 5) {
					count++;
				}
				switch (count) {
				case 0:
					Intent intent = new Intent(getActivity(), HelpActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(getActivity(), MainSetActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent();
					intent.setClass(getActivity(), FeedBackActivity.class);
					startActivity(intent);
					break;
				case 3:
					// Reads the current skin id, 2 when none is stored, and starts the skin screen
					// through the activity, so the result for request code 100 goes to the
					// activity's onActivityResult, not this fragment's.
					SharedPreferences spf_bg = getActivity().getSharedPreferences("SKIN", Context.MODE_PRIVATE);
					id = spf_bg.getInt("first_bg_id", 2);
					intent = new Intent(getActivity(),SetSkinActivity.class);
					intent.putExtra("first_bg_id", id);
					getActivity().startActivityForResult(intent, 100);
					break;
				case 4:
					String strUrl;
					if (GuideActivity.version_language.equals("cn")) {
						strUrl = "http://www.vendor-site.example/information/index.html";
					} else {
						strUrl = "http://www.product-site.example/index.aspx";
					}
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(strUrl));
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://shop.store.example/"));
					startActivity(intent);
					break;
				case 6:
					
					// Only with a network connection is the query dialog shown and the check
					// started; mHandler closes the dialog when UpdateThread reports back.
					if(Util.isNetworkConnected(getActivity())) {
						mDialog.show();
						UpdateThread thread = new UpdateThread();
						thread.start();
					} else {
						if(mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(getActivity(), 
									   getActivity().getResources().getString(R.string.no_connected), 
									   Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
					Intent sendIntent = new Intent();

					// Opens a push-service media list activity by class name within this app's
					// package.
					sendIntent
							.setClassName(getActivity(),
									"com.baidu.android.pushservice.richmedia.MediaListActivity");
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(sendIntent);
					break;
				case 8:
					intent = new Intent();
					intent.setClass(getActivity(), AboutActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
	
	private void showDownloadDialog() {
		String message = getResources().getString(R.string.for_downloading);
		mDownloadDialog.setMessage(message);
        mDownloadDialog.show();
        // a finished download made the negative button install; it cancels again
        mDlgBtnNegative = mDownloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mDlgBtnNegative.setText(getString(R.string.cancel));
        // Clicking cancels the dialog, which sets the stop flag through the cancel listener, then
        // deletes the partly written file.
        mDlgBtnNegative.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDownloadDialog.cancel();
                new File(mDownloadAppPath).delete();
            }
        });
        // Resets the bar from any earlier run before starting a new download thread.
        mDownloadDialog.setProgress(0);
        downloadApk();
	}
	
    /**
     * Builds a fresh message for each call because the download thread posts many in a row and a
     * Message cannot be queued twice; only code -1 carries a text extra.
     */
    private void sendMessage(int flag) {
    	Message msg = new Message();
    	msg.arg1 = flag;
    	if (flag == -1) {
    		Bundle bundle = new Bundle();
    		bundle.putString("ERROR", getResources().getString(R.string.download_fail));
    		msg.setData(bundle);
    	}
    	mDownloadHandler.sendMessage(msg);
    }
    
    /**
     * Downloads the APK to mDownloadPath/DaldeNex.apk in 1024-byte chunks, creating the folder
     * first and posting a progress message after every chunk. The loop ends at the end of the
     * stream or once mFlagStopDownload is set. Any exception, including a failed connection or a
     * failed file open, posts -2.
     */
    private Runnable mDownloadApkRunnable = new Runnable() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void run() {
			String apkUrl = "http://www.vendor-site.example/download/files/DaldeNex.apk";
			if (apkUrl.isEmpty()) {
				sendMessage(-1);
			} else {
				try {
					URL url = new URL(apkUrl);
					URLConnection urlCon = url.openConnection();
					InputStream in = urlCon.getInputStream();
					mDownloadFileSize = urlCon.getContentLength();
		        	String strApkName = "DaldeNex.apk";
		        	if (!strApkName.isEmpty()) {
			            mDownloadAppPath = mDownloadPath + "/" + strApkName;
			            new File(mDownloadPath).mkdirs();
			            File fileOut = new File(mDownloadAppPath);
		        		FileOutputStream out = new FileOutputStream(fileOut);
		            	
		        		byte[] bytes = new byte[1024];
		        		int c = 0;
		        		mCurrentDownloadFileSize = 0;
		        		sendMessage(0);
		        		while((c=in.read(bytes))!=-1 && !mFlagStopDownload) {
		        			out.write(bytes,0, c);
		        			mCurrentDownloadFileSize += c;
		    				sendMessage(1);
		        		}
		        		in.close();
		        		out.close();
		        		
		        		// A stopped download sends nothing more, leaving the dialog as the cancel
		        		// handlers left it.
		        		if (!mFlagStopDownload) {
			        		sendMessage(2);
		        		}
		        	} else {
		        		sendMessage(-1);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-2);
				}
			}
		}
	};

	private void downloadApk() {
		Thread downloadThread = new Thread(mDownloadApkRunnable);
		downloadThread.start();
	}
	
    /**
     * Asks the system to open the file with the package-archive MIME type, which starts the
     * package installer; an empty path does nothing.
     */
    private void installApk(String filename) {
    	if (!filename.isEmpty()) {
	    	File file = new File(filename);
	    	Intent intent = new Intent();  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);  
	        String type = "application/vnd.android.package-archive";
	        intent.setDataAndType(Uri.fromFile(file), type);  
	        startActivity(intent);
    	}
    }

	/**
	 * Serves one row per icon, so the row count follows mImageId and mMenuTitles must hold at
	 * least that many titles.
	 */
	class MoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImageId.length;
		}

		@Override
		public Object getItem(int position) {
			return mImageId[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A position with no matching title or icon returns null instead of indexing past
			// either array.
			if (position >= mImageId.length || position >= mMenuTitles.length) {
				return null;
			}

			ViewHolder holder;
			View view;
			// New rows are inflated once and keep their child views in a ViewHolder tag, so
			// recycled rows reuse them without calling findViewById again.
			if (convertView == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.drawer_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.set_image);
				holder.text = (TextView) view.findViewById(R.id.title);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.image.setImageResource(mImageId[position]);
			holder.text.setText(mMenuTitles[position]);
			return view;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}
	
	/**
	 * Posts the form field apkid=1 to the version service with a 20 second connect timeout and
	 * compares the plain-text response with FirstActivity.mVersion as floats. For example a local
	 * "1.5" against "1.6" posts code 2, while "1.6" against "1.6" posts 1. A status other than
	 * 200, a body that is not a number, or any other exception posts -1.
	 */
	class UpdateThread extends Thread {
		public void run() {
			HttpClient	 httpclient = new DefaultHttpClient();
			String strUrl  = "http://www.vendor-site.example/client/GetAndroidLastVersion.aspx";

			// Obtained from mHandler so the message targets it; each path below sets arg1 and
			// sends this same message once.
			mMsg = mHandler.obtainMessage(); 
			try {
				HttpPost httppost = new HttpPost(strUrl);
				List <NameValuePair> params = new ArrayList <NameValuePair>();
				params.add(new BasicNameValuePair("apkid", "1"));
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				HttpResponse httpResponse = httpclient.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					String result = EntityUtils.toString(httpResponse.getEntity());
					
					if (Float.valueOf(FirstActivity.mVersion) >= Float.valueOf(result)) {
						mMsg.arg1 = 1;
						mHandler.sendMessage(mMsg);
					} else {
						mMsg.arg1 = 2;
						mHandler.sendMessage(mMsg);
					}
				} else {
					mMsg.arg1 = -1;
					mHandler.sendMessage(mMsg);
				}
			} catch (Exception e) {
				mMsg.arg1 = -1;
				mHandler.sendMessage(mMsg);
			}
		}
    }
}
