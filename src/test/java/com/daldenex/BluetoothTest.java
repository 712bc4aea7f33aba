/*
 * Exercises the Bluetooth screen end to end under Robolectric. The @Before method sets up a
 * shadowed adapter with four bonded devices and two profile proxies, open() launches the app and
 * follows the tile to BluetoothActivity, and tests then post system broadcasts and tap rows,
 * buttons and popups. Results are read back through describe(), which writes the list as row types
 * and address digits, so an expected string fixes both row order and row state. The broadcast
 * helpers idle the main looper after sending, so the activity's receivers have run before any
 * assertion.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldenex.adapter.BluetoothListAdapter;
import com.daldenex.bluetooth.BluetoothActivity;
import com.daldenex.bluetooth.BluetoothSetNameActivity;
import com.daldenex.bluetooth.DeviceSetNameActivity;
import com.daldenex.list.ListItem;
import com.daldenex.list.LocalDeviceItem;
import com.daldenex.list.popupwindow.PopupListItem;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private BluetoothAdapter bt;
	/**
	 * Shadow instances handed out for the HEADSET and A2DP profiles. Tests put devices in their
	 * connected lists, and read those lists back after the app connects or disconnects.
	 */
	private BluetoothHeadset headsetProxy;
	private BluetoothA2dp a2dpProxy;
	/**
	 * Bonded in this order. The phone stays bonded, but the tests expect no row for it.
	 */
	private BluetoothDevice headset, desktop, laptop, phone;

	/**
	 * Looks the device up by address and gives it a BluetoothClass built by reflection from the
	 * raw class int, so the device reports that device class.
	 */
	private BluetoothDevice device(String address, int deviceClass) {
		BluetoothDevice device = bt.getRemoteDevice(address);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		return device;
	}

	@Before
	public void device() {
		bt = BluetoothAdapter.getDefaultAdapter();
		// STATE_ON lets the screen list devices when it opens; openingWithBluetoothOffShowsTip
		// overrides this with STATE_OFF.
		shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
		// Starts connectable but not discoverable, which is the mode that
		// localRowBecomesDiscoverable then changes.
		shadowOf(bt).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		bt.setName("My phone");
		headset = device("00:11:22:33:44:01", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
		desktop = device("00:11:22:33:44:02", BluetoothClass.Device.COMPUTER_DESKTOP);
		laptop = device("00:11:22:33:44:03", BluetoothClass.Device.COMPUTER_LAPTOP);
		phone = device("00:11:22:33:44:04", BluetoothClass.Device.PHONE_SMART);
		for (BluetoothDevice d : Arrays.asList(headset, desktop, laptop, phone)) {
			shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
		}
		// A LinkedHashSet keeps insertion order, matching the order 1, 2, 3 of the paired rows in
		// the expected strings.
		shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(headset, desktop, laptop, phone)));
		headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
		a2dpProxy = Shadow.newInstanceOf(BluetoothA2dp.class);
		// Registered before open(), so the app's profile proxy requests receive these two
		// instances.
		shadowOf(bt).setProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
		shadowOf(bt).setProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
	}

	/**
	 * Each call launches the app afresh from its launcher and taps the Bluetooth tile, so the
	 * screen reads the adapter and proxies as they stand at that moment.
	 * openingMarksHeadsetOnlyAndConnectingRows relies on this to open the screen twice.
	 */
	private static BluetoothActivity open() {
		FirstActivity first = App.start();
		first.findViewById(R.id.layout_btbasic).performClick();
		return App.follow(first, BluetoothActivity.class);
	}

	private static BluetoothListAdapter rows(BluetoothActivity activity) {
		// The list adapter holds the row items in display order; describe and the mode checks read
		// them directly.
		return (BluetoothListAdapter) ((ListView) activity.findViewById(R.id.btlistView)).getAdapter();
	}

	/** Each row as its type, and for device rows the last digit of its address: "1 0 2:1 2:2". */
	private static String describe(BluetoothActivity activity) {
		BluetoothListAdapter rows = rows(activity);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			ListItem item = (ListItem) rows.getItem(i);
			// The first row gets no leading space, so rows of types 1, 0 and 2 read "1 0 2".
			text.append(i == 0 ? "" : " ").append(item.getType());
			// The local row returns an adapter and a tag row returns null, so neither gets an
			// address suffix.
			if (item.getDevice() instanceof BluetoothDevice) {
				String address = ((BluetoothDevice) item.getDevice()).getAddress();
				// The last character of the address is its final hex digit, so 00:11:22:33:44:0A
				// prints as A and the headset at :01 prints as 1.
				text.append(':').append(address.charAt(address.length() - 1));
			}
		}
		return text.toString();
	}

	/** Puts a bonded device that reports no class before the others; it is passed over. */
	private void bondClasslessFirst() {
		// The 0A device never gets setBluetoothClass, so the opening list passes over it and the
		// paired rows still start with 2:1.
		shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(bt.getRemoteDevice("00:11:22:33:44:0A"),
				headset, desktop, laptop, phone)));
	}

	@Test
	public void openingListsLocalAndWantedPairedDevices() {
		bondClasslessFirst();
		BluetoothActivity activity = open();
		// The local row, a tag row, then the headset and both computers; neither the classless
		// device nor the phone gets a row.
		assertEquals("1 0 2:1 2:2 2:3", describe(activity));
		// With Bluetooth on, the tip that openingWithBluetoothOffShowsTip expects stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
	}

	@Test
	public void openingShowsEachRowsProfileConnections() {
		// Both profiles report connected at adapter level, and the proxies then say which device
		// is on which profile.
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		shadowOf(headsetProxy).addConnectedDevice(headset);
		shadowOf(headsetProxy).addConnectedDevice(laptop);
		shadowOf(a2dpProxy).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
		shadowOf(a2dpProxy).addDevice(desktop, BluetoothProfile.STATE_CONNECTED);
		// Expected types: the headset on both profiles is 4, the desktop on A2DP alone is 8, and
		// the laptop on the headset profile alone is 7.
		assertEquals("1 0 4:1 8:2 7:3", describe(open()));
	}

	@Test
	public void openingMarksHeadsetOnlyAndConnectingRows() {
		// Only the headset profile is connected here, and only for the desktop, which the test
		// expects as type 7.
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		shadowOf(headsetProxy).addConnectedDevice(desktop);
		assertEquals("1 0 2:1 7:2 2:3", describe(open()));
		// The second open() builds a new screen. The headset proxy still lists the desktop, yet
		// the expected string shows it back at 2 once the adapter reports the headset profile
		// disconnected. The laptop, connecting on A2DP, becomes 5.
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTING);
		shadowOf(a2dpProxy).addDevice(laptop, BluetoothProfile.STATE_CONNECTING);
		assertEquals("1 0 2:1 2:2 5:3", describe(open()));
	}

	@Test
	public void openingWithBluetoothOffShowsTip() {
		// When Bluetooth is off at opening, the list is made INVISIBLE and the tip is shown
		// instead.
		shadowOf(bt).setState(BluetoothAdapter.STATE_OFF);
		BluetoothActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btlistView).getVisibility());
	}

	/**
	 * Sends through the application context, then idles the main looper so that registered
	 * receivers have run before the caller asserts.
	 */
	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		App.idle();
	}

	private static void stateChanged(int state) {
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	private static void found(BluetoothDevice device) {
		// Also carries the device's class as EXTRA_CLASS, as the system's found broadcast does;
		// found(headset) takes the same path for a device that is already paired.
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass()));
	}

	private static void bondChanged(BluetoothDevice device, int state) {
		// The shadow's bond state is set before the broadcast, so a receiver reading getBondState
		// sees the same state as the extra.
		shadowOf(device).setBondState(state);
		broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
	}

	@Test
	public void toggleTurnsBluetoothOffAndOnWithTheStateBroadcasts() {
		bondClasslessFirst();
		BluetoothActivity activity = open();
		View toggle = activity.findViewById(R.id.bttoggle);
		// Disabling takes effect at once: the list empties and the tip shows before any state
		// broadcast arrives.
		toggle.performClick();
		assertFalse(bt.isEnabled());
		assertEquals(0, rows(activity).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
		stateChanged(BluetoothAdapter.STATE_TURNING_OFF);
		stateChanged(BluetoothAdapter.STATE_OFF);
		// Once STATE_OFF is delivered, the toggle is enabled again and search is disabled.
		assertTrue(toggle.isEnabled());
		assertFalse(activity.findViewById(R.id.search).isEnabled());

		toggle.performClick();
		// Idled so that anything the click posted has run before the checks.
		App.idle();
		assertTrue(bt.isEnabled());
		// While Bluetooth turns on, the toggle stays disabled until STATE_ON arrives.
		assertFalse(toggle.isEnabled());
		stateChanged(BluetoothAdapter.STATE_TURNING_ON);
		stateChanged(BluetoothAdapter.STATE_ON);
		// STATE_ON is delivered twice, yet the expected string lists each paired device once, so a
		// repeated broadcast must not add rows a second time.
		stateChanged(BluetoothAdapter.STATE_ON);
		assertEquals("1 0 2:1 2:2 2:3", describe(activity));
		assertTrue(toggle.isEnabled());
		assertTrue(activity.findViewById(R.id.search).isEnabled());
	}

	@Test
	public void searchListsEachWantedFoundDeviceOnce() {
		BluetoothActivity activity = open();
		// Starting discovery shows the stop button right away, while the progress bar waits for
		// ACTION_DISCOVERY_STARTED.
		activity.findViewById(R.id.search).performClick();
		assertTrue(bt.isDiscovering());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stop).getVisibility());
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_progressBar).getVisibility());

		BluetoothDevice speaker = device("00:11:22:33:44:05", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
		BluetoothDevice pc = device("00:11:22:33:44:06", BluetoothClass.Device.COMPUTER_LAPTOP);
		// Found devices go under a second tag row. The speaker, found twice, appears once; the
		// smart phone and the already paired headset are left out. This gives 3:5 and 3:6.
		found(speaker);
		found(device("00:11:22:33:44:07", BluetoothClass.Device.PHONE_SMART));
		found(speaker);
		found(headset);
		found(pc);
		assertEquals("1 0 2:1 2:2 2:3 0 3:5 3:6", describe(activity));

		// Stop cancels discovery. The progress bar hides and the search button returns after
		// ACTION_DISCOVERY_FINISHED is delivered.
		activity.findViewById(R.id.stop).performClick();
		assertFalse(bt.isDiscovering());
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_progressBar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
	}

	private static void tapRow(BluetoothActivity activity, int position) {
		((ListView) activity.findViewById(R.id.btlistView)).performItemClick(null, position, position);
		App.idle();
	}

	private static void confirm() {
		// Presses the positive button of the most recent dialog, then idles so the effects of its
		// handler can be asserted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void pairingMovesFoundRowsThroughBondingToPaired() {
		BluetoothActivity activity = open();
		BluetoothDevice speaker = device("00:11:22:33:44:05", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
		BluetoothDevice pc = device("00:11:22:33:44:06", BluetoothClass.Device.COMPUTER_DESKTOP);
		found(speaker);
		found(pc);
		// Lets the shadow's createBond report success for the speaker.
		shadowOf(speaker).setCreatedBond(true);
		// Row 6 is the speaker: local row 0, tag 1, paired rows 2 to 4, second tag 5, then the
		// found rows in the order they were found.
		tapRow(activity, 6);
		assertEquals(activity.getString(R.string.bond), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		// The test expects the speaker to be bonded as soon as the dialog is confirmed, before any
		// bond broadcast.
		assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());

		// While bonding, the speaker's row takes type 9 in place.
		bondChanged(speaker, BluetoothDevice.BOND_BONDING);
		assertEquals("1 0 2:1 2:2 2:3 0 9:5 3:6", describe(activity));
		// On BOND_BONDED a toast reports completion and the speaker moves to the head of the
		// paired rows, leaving just the pc under the second tag.
		bondChanged(speaker, BluetoothDevice.BOND_BONDED);
		assertEquals(activity.getString(R.string.completed_bond), ShadowToast.getTextOfLatestToast());
		assertEquals("1 0 2:5 2:1 2:2 2:3 0 3:6", describe(activity));

		// A bond attempt that falls back to BOND_NONE leaves the found pc row as it was.
		bondChanged(pc, BluetoothDevice.BOND_BONDING);
		bondChanged(pc, BluetoothDevice.BOND_NONE);
		assertEquals("1 0 2:5 2:1 2:2 2:3 0 3:6", describe(activity));
		// A paired device that loses its bond drops out of the list.
		bondChanged(desktop, BluetoothDevice.BOND_NONE);
		assertEquals("1 0 2:5 2:1 2:3 0 3:6", describe(activity));

		// one with no class that pairs from its own side: its row's menu acts on it
		BluetoothDevice unknown = bt.getRemoteDevice("00:11:22:33:44:0A");
		bondChanged(unknown, BluetoothDevice.BOND_BONDED);
		// Unlike at opening, a classless device that bonds does get a paired row, placed at the
		// head of the list as 2:A.
		assertEquals("1 0 2:A 2:5 2:1 2:3 0 3:6", describe(activity));
		shadowOf(unknown).setCreatedBond(true);
		// Row 2 is now that device. Entry 1 of its menu unbonds it while the speaker keeps its
		// bond, so the menu acts on its own row's device.
		more(activity, 2, R.id.pairedmore).performItemClick(null, 1, 1);
		assertEquals(BluetoothDevice.BOND_NONE, unknown.getBondState());
		assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
	}

	private static void headsetChanged(BluetoothDevice device, int state) {
		broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
	}

	private static void a2dpChanged(BluetoothDevice device, int state) {
		broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
	}

	/** The device connects the headset profile alone, and the system says so. */
	private void headsetOnly(BluetoothDevice device) {
		shadowOf(headsetProxy).addConnectedDevice(device);
		headsetChanged(device, BluetoothProfile.STATE_CONNECTED);
	}

	/** The device connects A2DP alone, and the system says so. */
	private void a2dpOnly(BluetoothDevice device) {
		// The adapter's A2DP state and the proxy entry are both set before the broadcast is sent.
		shadowOf(bt).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		shadowOf(a2dpProxy).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		a2dpChanged(device, BluetoothProfile.STATE_CONNECTED);
	}

	@Test
	public void connectingAndDisconnectingFollowTheProfiles() {
		BluetoothActivity activity = open();
		// Tapping a paired, unconnected row connects the headset profile with no confirm step. The
		// row becomes 5 when the CONNECTING broadcast arrives.
		tapRow(activity, 2);
		assertTrue(headsetProxy.getConnectedDevices().contains(headset));
		headsetChanged(headset, BluetoothProfile.STATE_CONNECTING);
		assertEquals("1 0 5:1 2:2 2:3", describe(activity));
		// A2DP is recorded as connected before the headset broadcast, so the app sees both
		// profiles up and shows 4.
		shadowOf(a2dpProxy).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
		headsetChanged(headset, BluetoothProfile.STATE_CONNECTED);
		assertEquals("1 0 4:1 2:2 2:3", describe(activity));

		// Tapping a connected row asks first, and the headset profile is dropped after confirming.
		tapRow(activity, 2);
		confirm();
		assertFalse(headsetProxy.getConnectedDevices().contains(headset));
		// The A2DP entry is set to disconnected as well, so the row returns to plain paired, type
		// 2.
		shadowOf(a2dpProxy).addDevice(headset, BluetoothProfile.STATE_DISCONNECTED);
		headsetChanged(headset, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals("1 0 2:1 2:2 2:3", describe(activity));

		headsetOnly(laptop);
		a2dpOnly(desktop);
		// The desktop on A2DP alone is 8 and the laptop on the headset profile alone is 7, the
		// same types as at opening.
		assertEquals("1 0 2:1 8:2 7:3", describe(activity));

		// a class it can't connect gets the "not supported" dialog
		shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
		// The headset now reports a smart phone class, so tapping its row gives the not-supported
		// message instead of connecting.
		tapRow(activity, 2);
		assertEquals(activity.getString(R.string.no_support), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void localRowBecomesDiscoverable() {
		BluetoothActivity activity = open();
		// The local row asks the system for discoverability through a result request with a 120
		// second duration.
		tapRow(activity, 0);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		assertEquals(120, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// The result code carries the granted duration, as the discoverable request returns it;
		// after this the local item's mode is CONNECTABLE_DISCOVERABLE.
		shadowOf(activity).receiveResult(request, 120, null);
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, ((LocalDeviceItem) rows(activity).getItem(0)).getMode());

		// Scan mode broadcasts then move the mode in both directions, and none of them changes the
		// list's rows.
		broadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, ((LocalDeviceItem) rows(activity).getItem(0)).getMode());
		broadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, ((LocalDeviceItem) rows(activity).getItem(0)).getMode());
		assertEquals("1 0 2:1 2:2 2:3", describe(activity));
	}

	private static ListView popup() {
		// Idled so the popup shown by the click is in place before getLatestPopupWindow looks for
		// it.
		App.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// lvGroup is the list inside the popup; tests click its entries by position.
		return (ListView) popup.getContentView().findViewById(R.id.lvGroup);
	}

	@Test
	public void settingsPopupRenamesRefreshesAndHelps() {
		BluetoothActivity activity = open();
		activity.findViewById(R.id.setting).performClick();
		// Entry 0 is rename, which starts BluetoothSetNameActivity for a result.
		popup().performItemClick(null, 0, 0);
		// Peeked rather than taken, so App.follow can still take the started intent, and the
		// request is kept for delivering the rename result back.
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		BluetoothSetNameActivity rename = App.follow(activity, BluetoothSetNameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.rename_name);
		assertEquals("My phone", name.getText().toString());
		name.setText("Car phone");
		rename.findViewById(R.id.rename_rename).performClick();
		// The rename screen's result code and intent are handed to the Bluetooth screen by hand,
		// and the adapter name is checked after that delivery.
		shadowOf(activity).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("Car phone", bt.getName());
		// The local row's text is checked after LOCAL_NAME_CHANGED is delivered.
		broadcast(new Intent(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED).putExtra(BluetoothAdapter.EXTRA_LOCAL_NAME, "Car phone"));
		assertEquals("1 0 2:1 2:2 2:3", describe(activity));
		TextView local = (TextView) ((ListView) activity.findViewById(R.id.btlistView)).getChildAt(0).findViewById(R.id.loaclName);
		assertEquals("Car phone", local.getText().toString());

		BluetoothDevice added = device("00:11:22:33:44:08", BluetoothClass.Device.COMPUTER_DESKTOP);
		// A fifth bonded desktop is added behind the others. Entry 1 of the menu re-reads the
		// bonded set and lists it last, as 2:8.
		shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(headset, desktop, laptop, phone, added)));
		activity.findViewById(R.id.setting).performClick();
		popup().performItemClick(null, 1, 1);
		assertEquals("1 0 2:1 2:2 2:3 2:8", describe(activity));

		activity.findViewById(R.id.setting).performClick();
		// Entry 2 opens a dialog whose message is the help text.
		popup().performItemClick(null, 2, 2);
		assertEquals(activity.getString(R.string.helpmsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static ListView more(BluetoothActivity activity, int row, int moreId) {
		// Idled so the ListView has laid out its child views before getChildAt; row counts visible
		// positions from the top.
		App.idle();
		((ListView) activity.findViewById(R.id.btlistView)).getChildAt(row).findViewById(moreId).performClick();
		return popup();
	}

	@Test
	public void deviceMorePopupRenamesUnpairsAndConnects() {
		BluetoothActivity activity = open();
		// Row 3 is the desktop, and entry 0 of its paired menu opens DeviceSetNameActivity.
		more(activity, 3, R.id.pairedmore).performItemClick(null, 0, 0);
		DeviceSetNameActivity rename = App.follow(activity, DeviceSetNameActivity.class);
		((EditText) rename.findViewById(R.id.rename_name)).setText("Desk");
		rename.findViewById(R.id.rename_rename).performClick();
		// Renaming sets the device's alias, not its name, and the rename screen finishes itself.
		assertEquals("Desk", desktop.getAlias());
		assertTrue(rename.isFinishing());

		shadowOf(desktop).setCreatedBond(true);
		// Entry 1 unbonds the desktop; the row is checked gone after the matching bond broadcast.
		more(activity, 3, R.id.pairedmore).performItemClick(null, 1, 1);
		assertEquals(BluetoothDevice.BOND_NONE, desktop.getBondState());
		bondChanged(desktop, BluetoothDevice.BOND_NONE);
		assertEquals("1 0 2:1 2:3", describe(activity));

		// headset only: its popup offers A2DP; A2DP only: its popup connects the headset profile
		headsetOnly(headset);
		a2dpOnly(laptop);
		// The headset on the headset profile alone is 7 and the laptop on A2DP alone is 8.
		assertEquals("1 0 7:1 8:3", describe(activity));
		// Connected rows use the connectMore button; on the type 7 row, entry 2 is the A2DP entry.
		ListView items = more(activity, 2, R.id.connectMore);
		assertEquals(PopupListItem.POPUPLISTITEM_TYPE_A2DP, items.getAdapter().getItemViewType(2));
		items.performItemClick(null, 2, 2);
		// On the type 8 row, the same position connects the headset profile for the laptop.
		more(activity, 3, R.id.connectMore).performItemClick(null, 2, 2);
		assertTrue(headsetProxy.getConnectedDevices().contains(laptop));

		// both connected: disconnect the headset profile
		shadowOf(a2dpProxy).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
		headsetChanged(headset, BluetoothProfile.STATE_CONNECTED);
		assertEquals("1 0 4:1 8:3", describe(activity));
		// With both profiles up (type 4), entry 2 disconnects the headset profile.
		more(activity, 2, R.id.connectMore).performItemClick(null, 2, 2);
		assertFalse(headsetProxy.getConnectedDevices().contains(headset));
	}

	@Test
	public void adapterConnectionBroadcastsAndUnlistedDevices() {
		BluetoothActivity activity = open();
		// Adapter-level connection broadcasts are handled too: CONNECTING turns the laptop row
		// into type 5.
		Intent connecting = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, laptop)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTING)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
		broadcast(connecting);
		assertEquals("1 0 2:1 2:2 5:3", describe(activity));
		shadowOf(headsetProxy).addConnectedDevice(laptop);
		shadowOf(a2dpProxy).addDevice(laptop, BluetoothProfile.STATE_CONNECTED);
		// A copy of the CONNECTING intent with its state extras replaced. With both proxies
		// holding the laptop, the row becomes 4.
		broadcast(new Intent(connecting).putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTING));
		assertEquals("1 0 2:1 2:2 4:3", describe(activity));

		// the phone is bonded but not listed: its connections change no row
		shadowOf(headsetProxy).addConnectedDevice(phone);
		headsetChanged(phone, BluetoothProfile.STATE_CONNECTED);
		a2dpChanged(phone, BluetoothProfile.STATE_CONNECTED);
		assertEquals("1 0 2:1 2:2 4:3", describe(activity));

		// a laptop that pairs from its own side gets a row, and its connection shows there
		BluetoothDevice other = device("00:11:22:33:44:09", BluetoothClass.Device.COMPUTER_LAPTOP);
		// Bonding from the device's side inserts it at the head of the paired rows, so row 2 is
		// now the new laptop, and tapping it connects the headset profile.
		bondChanged(other, BluetoothDevice.BOND_BONDED);
		tapRow(activity, 2);
		assertTrue(headsetProxy.getConnectedDevices().contains(other));
		headsetChanged(other, BluetoothProfile.STATE_CONNECTED);
		// Connected on the headset profile alone, the new laptop shows as 7:9.
		assertEquals("1 0 7:9 2:1 2:2 4:3", describe(activity));
		// Idled so the ListView rebinds its row views before the row's state text is read.
		App.idle();
		TextView state = (TextView) ((ListView) activity.findViewById(R.id.btlistView)).getChildAt(2).findViewById(R.id.connectState);
		assertEquals(activity.getString(R.string.connected_no_a2dp), state.getText().toString());
	}
}
