/*
 * Tests the version check at startup and from the menu, the download dialog, and the install
 * request that follows. The server is started with "2" when a newer version must be offered and
 * with "1" when it must not. downloadAndInstall is shared with ServerJobsTest: it waits for the
 * download to finish, compares the saved file with the published one, and presses install.
 */
package com.daldenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder root = new TemporaryFolder();
	private VendorServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * String.valueOf turns the dialog's CharSequence message into a String, because equals against
	 * a String is false for other CharSequence types even when the text matches.
	 */
	private static AlertDialog awaitDialog(String message) throws InterruptedException {
		App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Downloads through the dialog, installs, and checks the file and the install request. */
	static void downloadAndInstall(android.app.Activity activity, File served, File saved) throws Exception {
		// Idling lets the progress dialog opened by the button click appear before it is read.
		App.idle();
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		String install = activity.getString(R.string.install);
		// The negative button's text changes to install once the download has ended, which is why
		// the wait is on that text.
		App.await(() -> install.equals(download.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		assertEquals(100, download.getProgress());
		// The finished message is file_done directly followed by the saved path.
		assertEquals(activity.getString(R.string.file_done) + saved.getPath(), shadowOf(download).getMessage());
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));

		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(saved), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	/**
	 * The path is appended as text, so it has to begin with "/".
	 */
	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory().getPath() + path);
	}

	@Test
	public void startCheckOffersNewerVersionAndDownloadsIt() throws Exception {
		// The file is published at the URL the startup check fetches from; its download is saved
		// under DaldeNex_Wireless/update.
		File apk = App.publish(root.getRoot(), "http://www.apps.example/download/files/DaldeNex.apk", 5000);
		server = App.serve("2", root.getRoot());
		FirstActivity first = App.start();
		AlertDialog update = awaitDialog(first.getString(R.string.new_version));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		downloadAndInstall(first, apk, external("/DaldeNex_Wireless/update/DaldeNex.apk"));
	}

	@Test
	public void startCheckIsQuietWhenVersionIsNotNewer() throws Exception {
		server = App.serve("1", root.getRoot());
		App.start();
		App.joinAppThreads();
		// A positive query count shows the check did run, so the missing dialog means "not newer"
		// rather than "never asked".
		assertTrue(server.versionQueries() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * In the default language, menu position 5 is the update check.
	 */
	private static void chooseUpdate(FirstActivity first) {
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 5, 5);
	}

	@Test
	public void menuUpdateDownloadsNewerVersion() throws Exception {
		File apk = App.publish(root.getRoot(), "http://www.vendor-site.example/download/files/DaldeNex.apk", 3000);
		server = App.serve("2", root.getRoot());
		FirstActivity first = App.start();
		// The dialog from the startup check is dismissed before the menu check runs. The menu
		// download is saved under DaldeNex/update, not under DaldeNex_Wireless.
		awaitDialog(first.getString(R.string.new_version)).dismiss();
		chooseUpdate(first);
		AlertDialog notify = awaitDialog(first.getString(R.string.new_version));
		notify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		downloadAndInstall(first, apk, external("/DaldeNex/update/DaldeNex.apk"));
	}

	@Test
	public void menuUpdateToastsWhenNotNewerOfflineOrUnreachable() throws Exception {
		server = App.serve("1", root.getRoot());
		FirstActivity first = App.start();
		// Joining the startup check keeps its result from mixing with the menu check that follows.
		App.joinAppThreads();
		chooseUpdate(first);
		App.await(() -> first.getString(R.string.already_new).equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped the menu check fails with commit_failed. The field is set to
		// null so the @After hook skips it.
		server.stop();
		server = null;
		chooseUpdate(first);
		App.await(() -> first.getString(R.string.commit_failed).equals(ShadowToast.getTextOfLatestToast()));

		ConnectivityManager connectivity = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		chooseUpdate(first);
		// Offline, the check toasts no_connected straight away, so no wait is needed.
		assertEquals(first.getString(R.string.no_connected), ShadowToast.getTextOfLatestToast());
	}
}
