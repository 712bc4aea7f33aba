/*
 * Runs the app's network jobs against a VendorServer: downloads started from the introduction
 * screen, feedback posts, and the device statistics post made by HttpService. The server is
 * started on a temporary folder before each test and stopped after it. Tests that stop it part way
 * through set the field to null, so the @After hook does not stop it a second time. Work started
 * on the app's threads is joined with App.joinAppThreads before the test reads what the server
 * recorded.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldenex.service.HttpService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder root = new TemporaryFolder();
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		// With "1" the start check finds no newer version, as UpdateTest shows, so no update
		// dialog covers the screens under test.
		server = App.serve("1", root.getRoot());
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped the server itself.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void introductionInstallDownloadsOnceThenInstalls() throws Exception {
		FirstActivity first = App.start();
		// Each pair is a tile id and the file name its download is saved under in
		// DaldeNex_Wireless/update; the health app's name is joined with an underscore, while the
		// others use a space.
		Object[][] apps = { { R.id.first_ble, "DaldeNex SmartDevice.apk" }, { R.id.first_supertooth, "DaldeNex Supertooth.apk" },
				{ R.id.first_voice, "DaldeNex AudioTransfer.apk" }, { R.id.first_spp, "DaldeNex SerialPort.apk" },
				{ R.id.first_cphone, "DaldeNex cPhone.apk" }, { R.id.first_health, "DaldeNex_health.apk" } };
		for (Object[] app : apps) {
			first.findViewById((Integer) app[0]).performClick();
			// Keeping the controller lets each pass destroy its introduction screen at the end,
			// before the next tile is clicked.
			ActivityController<IntroductionActivity> controller = App.open(first, IntroductionActivity.class);
			IntroductionActivity intro = controller.get();
			// Content is published at the URL the introduction screen will fetch. The returned
			// file is later compared byte for byte with the saved copy.
			File served = App.publish(root.getRoot(), intro.mApkUrl, 2500);
			File saved = new File(Environment.getExternalStorageDirectory(), "DaldeNex_Wireless/update/" + app[1]);

			// First press: the app is neither installed nor downloaded, so the dialog's message is
			// no_install + app name + "." + please_download, and its positive button starts the
			// download.
			intro.findViewById(R.id.buttonInstall).performClick();
			AlertDialog notify = ShadowAlertDialog.getLatestAlertDialog();
			String name = ((TextView) intro.findViewById(R.id.textView1)).getText().toString();
			assertEquals(intro.getString(R.string.no_install) + name + "." + intro.getString(R.string.please_download),
					shadowOf(notify).getMessage());
			assertEquals(intro.getString(R.string.download), notify.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			notify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			UpdateTest.downloadAndInstall(intro, served, saved);

			// Second press: the file is already saved, so the positive button reads install and
			// starts the install at once, with no second download.
			intro.findViewById(R.id.buttonInstall).performClick();
			notify = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(intro.getString(R.string.install), notify.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			notify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(Uri.fromFile(saved), shadowOf(intro).getNextStartedActivity().getData());
			controller.destroy();
		}
	}

	/**
	 * Menu position 2 is feedback.
	 */
	private static FeedBackActivity openFeedback() {
		FirstActivity first = App.start();
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
		return App.follow(first, FeedBackActivity.class);
	}

	/**
	 * All three fields are set on every call, so no text from an earlier step carries over into
	 * the next check.
	 */
	private static void fill(FeedBackActivity feedback, String content, String email, String other) {
		((EditText) feedback.findViewById(R.id.feedback_content)).setText(content);
		((EditText) feedback.findViewById(R.id.contact_content_email)).setText(email);
		((EditText) feedback.findViewById(R.id.contact_content)).setText(other);
	}

	private static void send(FeedBackActivity feedback, int toast) {
		feedback.findViewById(R.id.commit).performClick();
		assertEquals(feedback.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each step breaks one rule, in the order the checks fire: content that is only a space, no
	 * email, both blank, an email with no domain suffix, and no network. Each must give its own
	 * toast and send nothing.
	 */
	@Test
	public void feedbackChecksItsFormAndSendsNothingWrong() throws Exception {
		FeedBackActivity feedback = openFeedback();
		fill(feedback, " ", "me@example.com", "");
		send(feedback, R.string.nothing_commit);
		fill(feedback, "Works well", "", "");
		send(feedback, R.string.no_email);
		fill(feedback, "", " ", "");
		send(feedback, R.string.nothing);
		fill(feedback, "Works well", "me@example", "");
		send(feedback, R.string.legal_email);
		fill(feedback, "Works well", "me@example.com", "");
		ConnectivityManager connectivity = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline, so it refuses before
		// posting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		send(feedback, R.string.no_connected);
		// Joining first means a post, had one been started, would already have reached the server
		// before the empty check.
		App.joinAppThreads();
		assertTrue(server.feedback().isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void feedbackPostsItsFieldsOrKeepsTheFormWhenUnreachable() throws Exception {
		FeedBackActivity feedback = openFeedback();
		((Spinner) feedback.findViewById(R.id.spinner1)).setSelection(1);
		((Spinner) feedback.findViewById(R.id.spinner2)).setSelection(2);
		// Spinner selection listeners run on a posted message, so idling is needed before the
		// chosen entries are read on commit.
		App.idle();
		fill(feedback, "Works well", "me@example.com", "555 0100");
		feedback.findViewById(R.id.commit).performClick();
		// The post runs off the main thread; success ends with commit_success and the activity
		// finishing.
		App.await(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.feedback().get(0);
		String[] ways = feedback.getResources().getStringArray(R.array.way_spinner1);
		String[] kinds = feedback.getResources().getStringArray(R.array.class_spinner2);
		assertEquals("Works well", sent.get("content"));
		assertEquals(feedback.getString(R.string.feedback_contact_type, ways[1]), sent.get("contacttype"));
		assertEquals(feedback.getString(R.string.feedback_contact_info, "me@example.com")
				+ feedback.getString(R.string.feedback_contact_other, "555 0100"), sent.get("contactinfo"));
		assertEquals(kinds[2], sent.get("feedbacktype"));
		assertEquals("1", sent.get("apkid"));

		// With the server gone the post fails: a commit_failed toast appears and the activity
		// stays open with its text kept.
		server.stop();
		server = null;
		FeedBackActivity again = openFeedback();
		fill(again, "Second", "me@example.com", "");
		again.findViewById(R.id.commit).performClick();
		App.await(() -> again.getString(R.string.commit_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals("Second", ((EditText) again.findViewById(R.id.feedback_content)).getText().toString());

		// a server that answers with an error fails the same way
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Answers every request with status 500 and no body (-1) and then closes the exchange.
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			// Counting toasts first makes the wait end on a new toast, even though its text equals
			// the commit_failed toast already shown.
			int toasts = ShadowToast.shownToastCount();
			again.findViewById(R.id.commit).performClick();
			App.await(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(again.getString(R.string.commit_failed), ShadowToast.getTextOfLatestToast());
			assertFalse(again.isFinishing());
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			failing.stop(0);
		}
	}

	@Test
	public void statisticsPostDeviceOnceUntilAnswered() throws Exception {
		FirstActivity first = App.start();
		// FirstActivity only asks for HttpService to start. Robolectric records that request but
		// does not run it, so the service is built by hand from the same intent.
		Intent service = shadowOf(first).getNextStartedService();
		assertEquals(HttpService.class.getName(), service.getComponent().getClassName());
		TelephonyManager telephony = (TelephonyManager) first.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is set before the service is created, so the service posts this id.
		shadowOf(telephony).setDeviceId("356938035643809");

		Robolectric.buildService(HttpService.class, service).create();
		App.joinAppThreads();
		assertTrue(server.devices().contains("356938035643809"));
		// Once the server answers, responseID is stored as 1.
		assertEquals(1, first.getSharedPreferences("responseID", 0).getInt("responseID", 0));

		// answered: a new start posts nothing
		server.stop();
		// A fresh server has an empty device log; with responseID still 1, the next start must
		// post nothing.
		server = App.serve("1", root.getRoot());
		Robolectric.buildService(HttpService.class, service).create();
		App.joinAppThreads();
		assertTrue(server.devices().isEmpty());

		// a device the server has seen is answered "exist", which counts as answered too
		first.getSharedPreferences("responseID", 0).edit().clear().commit();
		Robolectric.buildService(HttpService.class, service).create();
		App.joinAppThreads();
		assertTrue(server.devices().contains("356938035643809"));
		first.getSharedPreferences("responseID", 0).edit().clear().commit();
		Robolectric.buildService(HttpService.class, service).create();
		App.joinAppThreads();
		// The second post after clearing is answered "exist" and still stores responseID 1.
		assertEquals(1, first.getSharedPreferences("responseID", 0).getInt("responseID", 0));
	}
}
