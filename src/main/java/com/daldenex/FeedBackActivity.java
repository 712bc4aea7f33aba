/*
 * Collects a feedback message, an email address, an optional other contact and two spinner
 * choices, validates them, and posts them as a UTF-8 form on a worker thread. Spinner selections
 * are kept in fields by onItemSelected and read by the worker, while the text fields are read
 * directly at upload time. The worker reports back through mHandler using msg.arg1, with 1 for
 * success and -1 for failure. The handler then dismisses the progress dialog, shows a toast and,
 * on success, closes the screen.
 */
package com.daldenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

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
import org.apache.http.params.CoreConnectionPNames;

public class FeedBackActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private ImageView mBack;
	private Spinner mContact_spinner, mFeedback_class_spinner;
	private Button mClear, mCommit;
	private EditText mContent_edittext, mContact_way_number_edittext,
			mContent_email_edittext;
	/**
	 * Item texts loaded from array resources; each spinner's adapter is built on one of them.
	 */
	private String[] mWayData, mClassData;
	private String mContent, mContact_way, mContact_number, mFeedback_class, mEmail;
	/**
	 * Indexes of the current spinner choices; both start at 0, so the initial values come from
	 * each spinner's first item.
	 */
	private int mContact_way_position = 0;
	private int mFb_class_position = 0;

	private Handler mHandler;
	private Message mMsg;
	private ProgressDialog mDialog;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		mBack = (ImageView) findViewById(R.id.feedback_back);
		mContact_spinner = (Spinner) findViewById(R.id.spinner1);
		mFeedback_class_spinner = (Spinner) findViewById(R.id.spinner2);
		mClear = (Button) findViewById(R.id.feedback_clear);
		mCommit = (Button) findViewById(R.id.commit);
		mContent_edittext = (EditText) findViewById(R.id.feedback_content);
		mContact_way_number_edittext = (EditText) findViewById(R.id.contact_content);
		mContent_email_edittext = (EditText) findViewById(R.id.contact_content_email);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.sending));

		mWayData = getResources().getStringArray(R.array.way_spinner1);
		mClassData = getResources().getStringArray(R.array.class_spinner2);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mWayData);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mClassData);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mContact_spinner.setAdapter(adapter1);
		mFeedback_class_spinner.setAdapter(adapter2);
		// These starting values are captured before any listener is set; the two spinner-backed
		// fields are later overwritten by onItemSelected.
		mContent = mContent_edittext.getText().toString();
		mContact_way = mContact_spinner.getItemAtPosition(mContact_way_position).toString();
		mContact_number = mContact_way_number_edittext.getText().toString();
		mFeedback_class = (String) mFeedback_class_spinner
				.getItemAtPosition(mFb_class_position);
		mEmail = mContent_email_edittext.getText().toString();
		
		mContact_spinner.setOnItemSelectedListener(this);
		mFeedback_class_spinner.setOnItemSelectedListener(this);
		mBack.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		// Created on the main thread with no explicit Looper, so it is bound to that thread's
		// looper. Its handleMessage therefore runs on the UI thread, where showing toasts and
		// dismissing the dialog are allowed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case -1:
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(FeedBackActivity.this,
							getResources().getString(R.string.commit_failed),
							Toast.LENGTH_LONG).show();
					break;
				// Success closes the activity right after the toast, so the user leaves the form.
				case 1:
					mDialog.dismiss();
					Toast.makeText(FeedBackActivity.this,
							getResources().getString(R.string.commit_success),
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.feedback_clear:
			// Only the three text fields are cleared; the spinner choices stay as they were.
			mContent_edittext.setText("");
			mContact_way_number_edittext.setText("");
			mContent_email_edittext.setText("");
			break;
		case R.id.commit:
			// Without a network connection, the submit is refused with a toast before any field is
			// checked.
			if (Util.isNetworkConnected(this)) {
				boolean ContentisEmpty = "".equals(mContent_edittext.getText()
						.toString().trim());
				boolean EmailEmpty = "".equals(mContent_email_edittext.getText()
						.toString().trim());
				// Both content and email are required, and whitespace-only input counts as empty.
				// For example, content filled with a blank email gives the no_email toast, while
				// both blank gives the nothing toast.
				if(ContentisEmpty||EmailEmpty){
					if (ContentisEmpty && !EmailEmpty) {
						Toast.makeText(this,
								getResources().getString(R.string.nothing_commit),
								Toast.LENGTH_SHORT).show();
					} else if(!ContentisEmpty && EmailEmpty ){
						Toast.makeText(this,
								getResources().getString(R.string.no_email),
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(this,
								getResources().getString(R.string.nothing),
								Toast.LENGTH_SHORT).show();
				}else {
					// The trimmed email must pass Util.isLegalEmail before the progress dialog is
					// shown and the upload starts; otherwise the legal_email toast is shown.
					boolean isEmail = Util.isLegalEmail(mContent_email_edittext.getText().toString().trim());
					if(isEmail){
						mDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// One message is obtained per upload; success and failure both
								// reuse it, and it is sent at most once since the catch is reached
								// only before a send.
								mMsg = mHandler.obtainMessage();
								HttpClient client = new DefaultHttpClient();
								mUrl = "http://www.feedback-server.example/client/UploadFeedback.aspx";
								try {
									HttpPost request = new HttpPost(mUrl);
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("content",
											mContent_edittext.getText().toString()));
									params.add(new BasicNameValuePair("contacttype",
											getString(R.string.feedback_contact_type,
												(mContact_way))));
									// contactinfo joins two formatted strings: the email through
									// feedback_contact_info, followed by the other contact through
									// feedback_contact_other.
									params.add(new BasicNameValuePair("contactinfo",
											getString(R.string.feedback_contact_info,
												(mContent_email_edittext.getText().toString())) +
											getString(R.string.feedback_contact_other, 
													(mContact_way_number_edittext.getText()
															.toString()))));
									params.add(new BasicNameValuePair("feedbacktype",
											mFeedback_class));
									params.add(new BasicNameValuePair("apkid", "1"));
									request.setEntity(new UrlEncodedFormEntity(params,
												"UTF-8"));
									// Only the connection timeout is set, to 20000 ms (20
									// seconds); the wait for the response keeps the client's
									// default.
									client.getParams().setParameter(
												CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
									HttpResponse response = client.execute(request);
									// A status other than 200 is a failure.
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										mMsg.arg1 = 1;
										mHandler.sendMessage(mMsg);
									} else {
										mMsg.arg1 = -1;
										mHandler.sendMessage(mMsg);
									}
								} catch (Exception exception) {
									mMsg.arg1 = -1;
									mHandler.sendMessage(mMsg);
								} finally {
									// Runs after success, non-200 status and exception alike,
									// shutting down the client's connections once the outcome has
									// been posted.
									client.getConnectionManager().shutdown();
								}
							}
						}).start();						
					}else{
						Toast.makeText(this,
								getResources().getString(R.string.legal_email),
								Toast.LENGTH_SHORT).show();
					}
		
				}

			} else {
				Toast.makeText(this,
						getResources().getString(R.string.no_connected),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both spinners, so the parent view's id picks which field to update;
		// the text is stored for the upload and the position is kept alongside it.
		switch (parent.getId()) {
		case R.id.spinner1:
			mContact_way = parent.getItemAtPosition(position).toString();
			mContact_way_position = position;
			break;
		case R.id.spinner2:
			mFeedback_class = parent.getItemAtPosition(position).toString();
			mFb_class_position = position;
			break;
		}
	}

	/**
	 * Nothing is needed here; the previous selection stays in the fields.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
