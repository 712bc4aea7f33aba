/*
 * Runs a Bluetooth settings screen that turns the adapter on and off, discovers nearby devices,
 * pairs with them and connects or disconnects their headset and A2DP profiles. The list shows a
 * row for the local adapter, then rows for remote devices whose class is wearable headset, desktop
 * or laptop, each row typed by its pairing and connection state. System broadcasts reach the
 * receiver, which turns each one into a numeric code in msg.arg1 and posts it to mHandler.
 * mHandler swaps the affected row in the list adapter for one of the new type. Profile work goes
 * through getProfileProxy, which reuses the headset and A2DP proxies cached in mHeadset and mA2dp,
 * and through ServiceListener factories that write shared fields such as headsetState, a2dpState
 * and the connected-device lists.
 */
package com.daldenex.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daldenex.R;
import com.daldenex.adapter.BluetoothListAdapter;
import com.daldenex.adapter.PopupWindowAdapter;
import com.daldenex.list.ListItem;
import com.daldenex.list.LocalDeviceItem;
import com.daldenex.list.PairedDeviceItem;
import com.daldenex.list.RemoteDeviceItem;
import com.daldenex.list.popupwindow.CancelPair;
import com.daldenex.list.popupwindow.PopupListItem;
import com.daldenex.list.popupwindow.RenameItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The click listeners, the receiver, the handler and the profile listeners all share the fields
 * below. The receiver is registered without a handler, and mHandler is built during construction,
 * so both run on the main thread.
 */
@SuppressLint("NewApi")
public class BluetoothActivity extends Activity {
	private final UUID MY_UUID = UUID
			.fromString("00001112-0000-1000-8000-00805F9B34FB");
	/**
	 * Built in onCreate with every action the receiver branches on, and registered there;
	 * onDestroy unregisters the receiver.
	 */
	private IntentFilter filter;
	private BluetoothAdapter btAdapter;
	private BluetoothListAdapter adapter;
	/**
	 * Remote devices known to the screen, with no duplicates, because every add is guarded by
	 * contains or indexOf. Paired devices come first, from initItem or the STATE_ON branch;
	 * devices found by discovery are appended after them. Only the wearable headset, desktop and
	 * laptop classes are ever added.
	 */
	private List<BluetoothDevice> devices;
	/**
	 * Replaced with the headset proxy's connected devices by initHeadset and initHeadsetList;
	 * initConnect reads it together with mA2dpListConnected to classify each row.
	 */
	private List<BluetoothDevice> mHeadsetListConnected;
	/**
	 * Replaced with the A2DP proxy's connected devices by initA2dp and initA2dpList. Until one of
	 * them runs, it stays the empty list made in onCreate.
	 */
	private List<BluetoothDevice> mA2dpListConnected;
	/**
	 * Devices in the headset STATE_CONNECTING state, fetched by initHeadsetConnecting when
	 * initItem finds the headset profile connecting.
	 */
	private List<BluetoothDevice> mHeadsetConnectingList;
	private List<BluetoothDevice> mA2dpConnectingList;
	/**
	 * Cached headset proxy, null until a headset listener's onServiceConnected stores it and null
	 * again after onServiceDisconnected. While it is set, getProfileProxy hands it to new
	 * listeners at once instead of binding again.
	 */
	private BluetoothHeadset mHeadset;
	/**
	 * Cached A2DP proxy, managed the same way as mHeadset by every A2DP listener.
	 */
	private BluetoothA2dp mA2dp;
	private ListView listView;
	private ImageView btIcon, setting;
	private TextView btText, tip;
	private ToggleButton toggle;
	private Button search, stop;
	private ProgressBar progressBar;
	/**
	 * Obtained fresh at the start of each onReceive, and by the toggle click, then filled and
	 * posted by sendMessage. Each receiver path posts it at most once, because a posted Message
	 * must not be sent a second time.
	 */
	private Message msg;
	/**
	 * The row last tapped and its position (index), saved so onActivityResult can rebuild the
	 * local row after the discoverable request returns.
	 */
	private ListItem clickItem;
	private PopupWindowAdapter popAdapter;
	private ListView group;
	/**
	 * Width of the default display in pixels, passed to the list adapter and halved for the
	 * popup's width.
	 */
	private int wmWidth;
	private int index;
	/**
	 * Hold the boolean returned by the reflective connect calls in connectHeadset and connectA2dp.
	 */
	private boolean headsetFlag;
	private boolean a2dpFlag;
	/**
	 * Request code for the discoverable prompt, matched in onActivityResult. The rename screen
	 * uses the literal 100 instead.
	 */
	private static final int REQUEST_DISCOVERABLE = 2;
	/**
	 * Last connection state read by a getHeadsetState or getA2dpState listener. Both start at 0,
	 * the value of BluetoothProfile.STATE_DISCONNECTED, so before any read they test as
	 * disconnected.
	 */
	private int headsetState = 0;
	private int a2dpState = 0;

	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the views, syncs them with the adapter's current state, registers the receiver
		// and binds both profile proxies. The order matters: the list adapter and the device lists
		// must exist before the receiver is registered, because a broadcast may arrive right away
		// and write to them.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth);
		// Display width is read before the list adapter is built, because the adapter's
		// constructor takes it.
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wmWidth = wm.getDefaultDisplay().getWidth();
		adapter = new BluetoothListAdapter(this, wmWidth);
		devices = new ArrayList<BluetoothDevice>();
		mHeadsetListConnected = new ArrayList<BluetoothDevice>();
		mA2dpListConnected = new ArrayList<BluetoothDevice>();
		mHeadsetConnectingList = new ArrayList<BluetoothDevice>();
		mA2dpConnectingList = new ArrayList<BluetoothDevice>();
		listView = (ListView) findViewById(R.id.btlistView);
		btIcon = (ImageView) findViewById(R.id.bticon);
		setting = (ImageView) findViewById(R.id.setting);
		btText = (TextView) findViewById(R.id.bttext);
		tip = (TextView) findViewById(R.id.tip);
		toggle = (ToggleButton) findViewById(R.id.bttoggle);
		search = (Button) findViewById(R.id.search);
		stop = (Button) findViewById(R.id.stop);
		progressBar = (ProgressBar) findViewById(R.id.search_progressBar);
		// The screen's look is chosen from the adapter's state at creation. Only STATE_ON fills
		// the list. Off, turning on and turning off all get the disabled look, and later STATE_ON
		// or STATE_OFF broadcasts correct it.
		if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
			if (!toggle.isChecked()) {
				toggle.setChecked(true);
				tip.setVisibility(View.GONE);
				setting.setEnabled(true);
				setting.setImageResource(R.drawable.setting);
				btIcon.setImageResource(R.drawable.bluetooth_connect);
				btText.setTextColor(getResources().getColor(R.color.txt_green));
				listView.setVisibility(View.VISIBLE);
				// initItem adds the local row and, for the plain paired case, the paired rows at
				// once. Rows built by profile listeners arrive later, when their proxies bind.
				initItem();
				listView.setAdapter(adapter);
				listView.setLayoutAnimation(getListAnim());
				search.setEnabled(true);
			}
		} else {
			// The disabled look: discovery and settings are locked and the tip shows in place of
			// the list.
			if (toggle.isChecked()) {
				toggle.setChecked(false);
			}
			btIcon.setImageResource(R.drawable.bluetooth);
			btText.setTextColor(getResources().getColor(R.color.txt_blue));
			search.setEnabled(false);
			stop.setVisibility(View.INVISIBLE);
			setting.setEnabled(false);
			listView.setVisibility(View.INVISIBLE);
			tip.setVisibility(View.VISIBLE);
			// Both lists are emptied so that no stale rows stay from earlier state.
			devices.clear();
			adapter.clear();
		}
		// All four views share the same listener class, which tells them apart by comparing the
		// view it receives.
		toggle.setOnClickListener(new MyOnclickListener());
		search.setOnClickListener(new MyOnclickListener());
		stop.setOnClickListener(new MyOnclickListener());
		setting.setOnClickListener(new MyOnclickListener());
		listView.setOnItemClickListener(new BtListClickListener());
		// The layout animation is set in both branches, so the first fill of the list after a
		// later turn-on is animated too.
		listView.setLayoutAnimation(getListAnim());
		filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// From here on, the receiver is running for the life of the activity.
		registerReceiver(receiver, filter);
		// Binds both proxies now, so that the connection broadcasts find them held.
		getProfileProxy(initHeadset(), BluetoothProfile.HEADSET);
		// initHeadset and initA2dp only store the proxy and refresh the connected lists. They add
		// no rows, so binding them here only warms the caches.
		getProfileProxy(initA2dp(), BluetoothProfile.A2DP);
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registerReceiver call in onCreate. Discovery is cancelled
		// because it keeps running in the system after the activity is gone.
		super.onDestroy();
		unregisterReceiver(receiver);
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		devices.clear();
		adapter.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The system discoverable prompt returns the granted duration as its result code when the
		// user accepts. 120 is the duration requested in BtListClickListener, so any other result
		// leaves the local row unchanged.
		if (requestCode == REQUEST_DISCOVERABLE) {
			if (resultCode == 120) {
				// The cast relies on REQUEST_DISCOVERABLE being started only from a tap on the
				// local row, so clickItem is a LocalDeviceItem and index is its position.
				LocalDeviceItem local = (LocalDeviceItem) clickItem;
				local.setMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
				adapter.removeItem(index);
				adapter.addLocalDevice(local);
			}
		} else if (requestCode == 100) {
			// Result 20 with a "newname" extra is what this code expects back from the rename
			// screen started with request 100. data is read without a null check on that path.
			if (resultCode == 20) {
				String newName = data.getExtras().getString("newname");
				// Renaming the adapter makes the system broadcast ACTION_LOCAL_NAME_CHANGED, and
				// the receiver then rebuilds the local row through handler code 12.
				btAdapter.setName(newName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// ToggleButton flips its checked state before it calls onClick, so isChecked here is
			// already the state the user asked for.
			if (v == toggle) {
				if (toggle.isChecked()) {
					btAdapter.enable();
					// Posts code 1, as a STATE_TURNING_ON broadcast does, so the opening tip shows
					// at once. The toggle stays disabled until the STATE_ON broadcast's code 2
					// enables it again.
					msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					// Applies inline what handler code 3 does for STATE_TURNING_OFF. The toggle
					// stays disabled until code 4 arrives with STATE_OFF.
					btAdapter.disable();
					toggle.setEnabled(false);
					search.setVisibility(View.VISIBLE);
					search.setEnabled(false);
					setting.setImageResource(R.drawable.help);
					setting.setEnabled(false);
					listView.setVisibility(View.INVISIBLE);
					tip.setVisibility(View.VISIBLE);
					tip.setText(getResources().getString(R.string.tip_close));
					devices.clear();
					adapter.clear();
				}
			} else if (v == search) {
				// The buttons are swapped here right away. The DISCOVERY_STARTED and
				// DISCOVERY_FINISHED broadcasts (codes 17 and 16) set them again and also show or
				// hide the progress bar.
				btAdapter.startDiscovery();
				search.setVisibility(View.INVISIBLE);
				stop.setVisibility(View.VISIBLE);
			} else if (v == stop) {
				btAdapter.cancelDiscovery();
				search.setVisibility(View.VISIBLE);
				stop.setVisibility(View.INVISIBLE);
			} else if (v == setting) {
				// Opens the rename, refresh and help popup anchored under the settings icon.
				initPopupList(v);
			}
		}

	}

	/**
	 * Handles taps on list rows by view type. Each paired type gets a dialog that connects,
	 * disconnects or pairs through profile proxies or reflection, and the outcome comes back later
	 * as broadcasts.
	 */
	private class BtListClickListener implements AdapterView.OnItemClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Discovery is stopped before any pairing or connecting starts, and the buttons are
			// reset here because the finished broadcast arrives only later.
			if (btAdapter.isDiscovering()) {
				btAdapter.cancelDiscovery();
				stop.setVisibility(View.INVISIBLE);
				search.setVisibility(View.VISIBLE);
			}
			// Saved for onActivityResult, which needs to know which row the discoverable result
			// belongs to.
			index = position;
			clickItem = (ListItem) adapter.getItem(position);
			int type = adapter.getItemViewType(position);
			switch (type) {
			// A tap on the local row asks for discoverability only when the adapter is connectable
			// but not discoverable. In any other scan mode the tap does nothing.
			case ListItem.LISTITEM_TYPE_LOCALDEVICE: {
				if (btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// 120 seconds. onActivityResult checks for this same value, because the prompt
					// returns the granted duration as its result code.
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
					startActivityForResult(discoverableIntent,
							REQUEST_DISCOVERABLE);
				}
			}
				break;

			// A paired row that is not connected. A device whose class is null gets nothing. A
			// class other than wearable headset, desktop or laptop, which can reach the list
			// through a bond made elsewhere (code 5), gets an info dialog instead of a connection.
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED: {
				PairedDeviceItem pairedItem = (PairedDeviceItem) clickItem;
				final BluetoothDevice pairedDevice = pairedItem.getDevice();
				BluetoothClass pairedClass = pairedDevice.getBluetoothClass();
				if (pairedClass != null) {
					int deviceClass = pairedClass.getDeviceClass();
					if (deviceClass != BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
							&& deviceClass != BluetoothClass.Device.COMPUTER_DESKTOP
							&& deviceClass != BluetoothClass.Device.COMPUTER_LAPTOP) {
						// Dialog titled with the device alias, or the unknown string when
						// getAliasName returns null. Its single button only dismisses it.
						new AlertDialog.Builder(BluetoothActivity.this)
								.setTitle(
										getAliasName(pairedDevice) != null ? getAliasName(pairedDevice)
												: getResources().getString(
														R.string.unkown))
								.setIcon(
										getResources().getDrawable(
												R.drawable.dx_action_info))
								.setMessage(
										getResources().getString(
												R.string.no_support))
								.setPositiveButton("\u0237\ufffd\ufffd", null).show();
						// This break leaves the switch at once, so the connect calls in the else
						// branch are skipped.
						break;
					} else {
						// Connects headset and A2DP through their proxies, then asks the
						// headset for an audio link.
						getProfileProxy(connectHeadset(pairedDevice), BluetoothProfile.HEADSET);
						getProfileProxy(connectA2dp(pairedDevice), BluetoothProfile.A2DP);
						// When the headset proxy is cached, this listener runs right after
						// connectHeadset's call. Otherwise it waits for its own proxy binding.
						// Either way, nothing checks whether the headset link is up yet.
						getProfileProxy(setAudiostate(pairedDevice), BluetoothProfile.HEADSET);
					}
				}
			}
				break;

			// A scanned, unpaired row asks for confirmation and then starts bonding. Progress
			// comes back as ACTION_BOND_STATE_CHANGED: BOND_BONDING becomes code 18 and
			// BOND_BONDED becomes code 5.
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED: {
				final BluetoothDevice scanDevice = ((RemoteDeviceItem) clickItem)
						.getDevice();
				new AlertDialog.Builder(BluetoothActivity.this)
						.setTitle(getResources().getString(R.string.bond))
						.setMessage(
								getResources().getString(R.string.select)
										+ " "
										+ "<"
										+ (getAliasName(scanDevice) != null ? getAliasName(scanDevice)
												: getResources().getString(
														R.string.unkown)) + "> "
										+ getResources().getString(R.string.pair))
						.setPositiveButton(
								getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// createBond is looked up by name through reflection
											// and its boolean result is ignored. If any reflective
											// step fails, the stack trace is printed and the row
											// stays scanned.
											Method createBondMethod = BluetoothDevice.class
													.getMethod("createBond");
											createBondMethod
													.invoke(scanDevice);
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();
			}
				break;

			// A row connected on both profiles: confirming disconnects the headset and then A2DP.
			// The new row type follows from the connection broadcasts that come back.
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED: {
				final BluetoothDevice connectedDevice = ((PairedDeviceItem) clickItem)
						.getDevice();
				new AlertDialog.Builder(BluetoothActivity.this)
						.setTitle(
								getResources().getString(R.string.disconnect))
						.setMessage(
								getResources().getString(R.string.select)
										+ " "
										+ "<"
										+ (getAliasName(connectedDevice) != null ? getAliasName(connectedDevice)
												: getResources().getString(
														R.string.unkown))
										+ "> "
										+ getResources().getString(
												R.string.disconnect))
						.setPositiveButton(
								getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										BluetoothClass connectedClass = connectedDevice
												.getBluetoothClass();
										// The class test only guards against a null class. Any
										// non-null class goes on to disconnect.
										if (connectedClass != null) {
											getProfileProxy(
															disconnectHeadset(connectedDevice),
															BluetoothProfile.HEADSET);
											getProfileProxy(
															disconnectA2dp(connectedDevice),
															BluetoothProfile.A2DP);

										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();

			}
				break;
			// Only the headset profile is connected, so confirming disconnects the headset alone.
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP: {
				final BluetoothDevice connected_no_a2dp_Device = ((PairedDeviceItem) clickItem)
						.getDevice();
				new AlertDialog.Builder(BluetoothActivity.this)
						.setTitle(
								getResources().getString(
										R.string.disconnect_headset))
						.setMessage(
								getResources().getString(R.string.select)
										+ " "
										+ "<"
										+ (getAliasName(connected_no_a2dp_Device) != null ? getAliasName(connected_no_a2dp_Device)
												: getResources().getString(
														R.string.unkown))
										+ "> "
										+ getResources().getString(
												R.string.disconnect))
						.setPositiveButton(
								getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										BluetoothClass connectedClass = connected_no_a2dp_Device
												.getBluetoothClass();
										if (connectedClass != null) {
											getProfileProxy(
															disconnectHeadset(connected_no_a2dp_Device),
															BluetoothProfile.HEADSET);
										}
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.show();
			}
				break;
			// Only A2DP is connected, so confirming disconnects A2DP alone.
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET: {
				final BluetoothDevice connectedDevice_no_headset = ((PairedDeviceItem) clickItem)
						.getDevice();
				new AlertDialog.Builder(BluetoothActivity.this)
						.setTitle(
								getResources().getString(
										R.string.disconnect_a2dp))
						.setMessage(
								getResources().getString(R.string.select)
										+ " "
										+ "<"
										+ (getAliasName(connectedDevice_no_headset) != null ? getAliasName(connectedDevice_no_headset)
												: getResources().getString(
														R.string.unkown))
										+ "> "
										+ getResources().getString(
												R.string.disconnect))
						.setPositiveButton(
								getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										BluetoothClass connectedClass = connectedDevice_no_headset
												.getBluetoothClass();
										if (connectedClass != null) {
											getProfileProxy(
															disconnectA2dp(connectedDevice_no_headset),
															BluetoothProfile.A2DP);
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();
			}
			}
		}

	}

	/**
	 * Builds the local adapter row with its current scan mode. In SCAN_MODE_NONE, setMode is not
	 * called and the item keeps whatever mode LocalDeviceItem starts with. addLocalDevice decides
	 * where the row goes.
	 */
	public void initLocal() {
		LocalDeviceItem local = new LocalDeviceItem(btAdapter);
		if (btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			local.setMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		} else if (btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
			local.setMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		}
		adapter.addLocalDevice(local);
	}

	public void initPaired() {
		// Adds every device in devices as a plain paired row, in list order, with no connection
		// state. initItem uses it when neither profile is connected or connecting.
		for (int i = 0; i < devices.size(); i++) {
			PairedDeviceItem paired = new PairedDeviceItem(devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
			adapter.addPairedDevice(paired);
		}
	}

	@SuppressLint("NewApi")
	public void initItem() {
		initLocal();
		Set<BluetoothDevice> set = btAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			BluetoothClass pairedClass = device.getBluetoothClass();
			// A bonded device with no class is skipped; the devices after it are still checked.
			if (pairedClass == null) {
				continue;
			} else {
				int deviceClass = pairedClass.getDeviceClass();
				if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
						|| deviceClass == BluetoothClass.Device.COMPUTER_DESKTOP
						|| deviceClass == BluetoothClass.Device.COMPUTER_LAPTOP) {
					// Prevents duplicates when initItem runs after the STATE_ON branch has already
					// filled devices, or on a second refresh.
					if (devices.indexOf(device) == -1) {
						devices.add(device);
					}
				}
			}

		}
		// The HEADSET proxy for initConnect is requested after initHeadset and initA2dp, because its
		// callback reads both connected lists those two fill in; if it fires first it sees the empty
		// lists made in onCreate and every device shows as merely paired.
		if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
				&& btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
			getProfileProxy(initHeadset(),
					BluetoothProfile.HEADSET);
			getProfileProxy(initA2dp(),
					BluetoothProfile.A2DP);
			getProfileProxy(initConnect(),
					BluetoothProfile.HEADSET);
		} else if (btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
				&& btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
			// A2DP connected and headset disconnected: rows become A2DP-only or plain paired.
			getProfileProxy(initA2dpList(),
					BluetoothProfile.A2DP);
		} else if (btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED
				&& btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
			// Headset connected and A2DP disconnected: rows become headset-only or plain paired.
			getProfileProxy(initHeadsetList(),
					BluetoothProfile.HEADSET);
		} else if (btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING) {
			// A2DP connecting is tested before headset connecting, so when both are connecting
			// only the A2DP connecting list marks rows.
			getProfileProxy(initA2dpConnecting(),
					BluetoothProfile.A2DP);
		} else if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTING) {
			getProfileProxy(initHeadsetConnecting(),
					BluetoothProfile.HEADSET);
		} else {
			initPaired();
		}

	}

	// 使用反射原理获取别名,因为方法是隐藏的,所以要使用反射获取方法
	public String getAliasName(BluetoothDevice device) {
		Method alias = null;
		String name = null;
		try {
			alias = BluetoothDevice.class.getMethod("getAliasName");
			name = (String) alias.invoke(device);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return name;
	}

	// 监听广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Turns each registered broadcast into at most one handler code, with the affected device
		// or name in msg.obj. ACTION_FOUND is the exception: it edits the list adapter directly.
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Taken before the action is known, so sendMessage always has a fresh Message to fill,
			// even on paths that send nothing.
			msg = mHandler.obtainMessage();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);/*
																				 * 4种状态
																				 * STATE_OFF关闭
																				 * STATE_TURNING_ON
																				 * 正在打开
																				 * STATE_ON打开
																				 * STATE_TURNING_OFF
																				 * 正在关闭
																				 */
				if (BluetoothAdapter.STATE_TURNING_ON == state) {
					// Adapter states map one to one onto handler codes: turning on 1, on 2,
					// turning off 3, off 4. A missing extra reads as -1, matches none of them and
					// sends nothing.
					sendMessage(1, null);
				} else if (BluetoothAdapter.STATE_ON == state) {
					// devices is filled before code 2 is posted. Case 2 calls initItem only when
					// the list is empty, and initItem's indexOf check keeps these entries from
					// being added twice.
					Set<BluetoothDevice> set = btAdapter.getBondedDevices();
					for (BluetoothDevice device : set) {
						BluetoothClass pairedClass = device
								.getBluetoothClass();
						// As in initItem, a device without a class is skipped.
						if (pairedClass == null) {
							continue;
						} else {
							int deviceClass = pairedClass.getDeviceClass();
							if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
									|| deviceClass == BluetoothClass.Device.COMPUTER_DESKTOP
									|| deviceClass == BluetoothClass.Device.COMPUTER_LAPTOP) {
								if (devices.indexOf(device) == -1) {
									devices.add(device);
								}
							}
						}

					}
					sendMessage(2, null);
				} else if (BluetoothAdapter.STATE_TURNING_OFF == state) {
					sendMessage(3, null);
				} else if (BluetoothAdapter.STATE_OFF == state) {
					sendMessage(4, null);
				}

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// The size is taken before the add, so the loop below covers only what this
				// broadcast appended.
				int size = devices.size();
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothClass bluetoothClass = device.getBluetoothClass();
				// A device with no class is ignored entirely, and so is a found device whose class
				// is not one of the three kept below.
				if (bluetoothClass == null) {
					return;
				}
				int deviceclass = bluetoothClass.getDeviceClass();
				if (deviceclass == BluetoothClass.Device.COMPUTER_DESKTOP
						|| deviceclass == BluetoothClass.Device.COMPUTER_LAPTOP
						|| deviceclass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
					if (!devices.contains(device)) {
						devices.add(device);
					}
				}
				// At most one device is added per broadcast. For example, with size 3 and a new
				// laptop found, devices grows to 4 and the loop runs once for i = 3. A device
				// already listed, including one already paired, adds nothing, so no duplicate
				// scanned row appears.
				for (int i = size; i < devices.size(); i++) {
					RemoteDeviceItem scan = new RemoteDeviceItem(devices.get(i));
					scan.setTag(ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED);
					adapter.addScanDevice(scan);
				}
				adapter.notifyDataSetChanged();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Discovery started and finished become codes 17 and 16, which swap the search and
				// stop buttons and show or hide the progress bar.
				sendMessage(17, null);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				sendMessage(16, null);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The bond state is read from the device object rather than from the intent's
				// EXTRA_BOND_STATE. BOND_NONE becomes 11, BOND_BONDING 18 and BOND_BONDED 5.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					sendMessage(11, device);
					break;

				case BluetoothDevice.BOND_BONDING:
					sendMessage(18, device);
					break;
				case BluetoothDevice.BOND_BONDED:
					// The toast shows straight from the receiver, before the handler moves the
					// row.
					Toast.makeText(BluetoothActivity.this,
							getString(R.string.completed_bond),
							Toast.LENGTH_SHORT).show();
					sendMessage(5, device);
					break;
				}
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_SCAN_MODE, -1);
				int preState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
				// Only moves between connectable and discoverable are handled: discoverable to
				// connectable gives 6, the reverse gives 15. Moves to or from SCAN_MODE_NONE are
				// ignored.
				if (state == BluetoothAdapter.SCAN_MODE_CONNECTABLE
						&& preState == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
					sendMessage(6, null);
				} else if (state == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
						&& preState == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
					sendMessage(15, null);
				}
			} else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
				String updateName = intent
						.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
				// Name changes are passed on only while the adapter is enabled, because code 12
				// rebuilds the local row.
				if (btAdapter.isEnabled()) {
					sendMessage(12, updateName);
				}
			} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				int preState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Connection changes count only for an enabled adapter and a bonded device that
				// already has a row. This guard is what lets handler codes 8, 10, 13 and 14 look
				// up the row without a missing-row check.
				if (btAdapter.isEnabled()
						&& device.getBondState() == BluetoothDevice.BOND_BONDED && adapter.getItemByDevice(device) != null) {
					// Code 7 shows the row as connecting, and only while the adapter is fully on.
					if (state == BluetoothAdapter.STATE_CONNECTING) {
						if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
							sendMessage(7, device);
						}
					} else if (state == BluetoothAdapter.STATE_CONNECTED) {
						// With the proxies held, the listeners update a2dpState and headsetState
						// before the checks below; the first binding still completes later.
						if (getProfileProxy(
								getA2dpState(device),
								BluetoothProfile.A2DP)
								&& getProfileProxy(
												getHeadsetState(device),
												BluetoothProfile.HEADSET)) {
							// State values are BluetoothProfile's, with 2 for connected and 0 for
							// disconnected. For example, headsetState 2 with a2dpState 2 gives 8
							// (both connected), 0 with 2 gives 14 (A2DP only) and 2 with 0 gives
							// 13 (headset only). Any connecting or disconnecting value sends
							// nothing here. The && means the headset request is made only if the
							// A2DP request returned true.
							if (headsetState == BluetoothProfile.STATE_CONNECTED
									&& a2dpState == BluetoothProfile.STATE_CONNECTED) {
								sendMessage(8, device);
							} else if (headsetState == BluetoothProfile.STATE_DISCONNECTED
									&& a2dpState == BluetoothProfile.STATE_CONNECTED) {
								sendMessage(14, device);
							} else if (headsetState == BluetoothProfile.STATE_CONNECTED
									&& a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
								sendMessage(13, device);
							}
						}

					} else if (state == BluetoothAdapter.STATE_DISCONNECTED
							&& preState == BluetoothAdapter.STATE_CONNECTING) {
						sendMessage(10, device);
					} else if (state == BluetoothAdapter.STATE_DISCONNECTING
							&& preState == BluetoothAdapter.STATE_CONNECTING) {
						sendMessage(10, device);
					}
				}
			} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				// Headset profile changes. This device's headset state comes from the extra, and
				// its A2DP state from a2dpState.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int headset = intent.getIntExtra(
						BluetoothProfile.EXTRA_STATE, -1);
				int preState = intent.getIntExtra(
						BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
				// Like the connection-state branch, a2dpState tested below is this device's once
				// the A2DP proxy is held.
				getProfileProxy(getA2dpState(device), BluetoothProfile.A2DP);
				// This proxy request runs before the guard, so it is made even for devices that
				// fail the guard.
				if (btAdapter.isEnabled()
						&& device.getBondState() == BluetoothDevice.BOND_BONDED && adapter.getItemByDevice(device) != null) {
					// The BluetoothHeadset and BluetoothA2dp state constants are the
					// BluetoothProfile states and compare directly. Combined cases are tested
					// first. For example, headset DISCONNECTED with A2DP CONNECTED gives 14, and
					// both DISCONNECTED gives 10.
					if (headset == BluetoothHeadset.STATE_DISCONNECTED
							&& a2dpState == BluetoothA2dp.STATE_CONNECTED) {
						sendMessage(14, device);
					} else if (headset == BluetoothHeadset.STATE_CONNECTED
							&& a2dpState == BluetoothA2dp.STATE_CONNECTED) {
						sendMessage(8, device);
					} else if (headset == BluetoothHeadset.STATE_DISCONNECTED
							&& a2dpState == BluetoothA2dp.STATE_DISCONNECTED) {
						sendMessage(10, device);
					} else if (headset == BluetoothHeadset.STATE_CONNECTED
							&& a2dpState == BluetoothA2dp.STATE_DISCONNECTED) {
						sendMessage(13, device);
					} else if (headset == BluetoothHeadset.STATE_DISCONNECTING
							&& a2dpState == BluetoothA2dp.STATE_DISCONNECTING) {
						sendMessage(10, device);
					} else if (headset == BluetoothHeadset.STATE_CONNECTING) {
						if (btAdapter.isEnabled()) {
							sendMessage(7, device);
						}
					} else if (headset == BluetoothHeadset.STATE_DISCONNECTED
							&& preState == BluetoothHeadset.STATE_CONNECTING) {
						sendMessage(10, device);
					} else if (headset == BluetoothA2dp.STATE_DISCONNECTING
							&& preState == BluetoothA2dp.STATE_CONNECTING) {
						sendMessage(10, device);
					}
				}
			} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int a2dp = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
				int preState = intent.getIntExtra(
						BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
				// Here the proxy request is part of the guard. If binding cannot even start, the
				// whole branch is skipped.
				if (btAdapter.isEnabled()
						&& device.getBondState() == BluetoothDevice.BOND_BONDED && adapter.getItemByDevice(device) != null
						&& getProfileProxy(getHeadsetState(device),
										BluetoothProfile.HEADSET)) {
					// The first and third tests use adapter-wide profile states rather than this
					// device's own. So a headset connected and A2DP disconnected anywhere on the
					// adapter gives 13 before this device's A2DP extra is looked at.
					if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
							&& btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED) {
						sendMessage(13, device);
					} else if (a2dp == BluetoothProfile.STATE_CONNECTED
							&& headsetState == BluetoothProfile.STATE_CONNECTED) {
						sendMessage(8, device);
					} else if (btAdapter
							.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED
							&& btAdapter
									.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED) {
						sendMessage(10, device);
					} else if (a2dp == BluetoothProfile.STATE_CONNECTED
							&& headsetState == BluetoothProfile.STATE_DISCONNECTED) {
						// For example, a2dp CONNECTED with headsetState DISCONNECTED (0) marks the
						// row A2DP only, unless an earlier adapter-wide test matched first.
						sendMessage(14, device);
					} else if (a2dp == BluetoothProfile.STATE_DISCONNECTING
							&& headsetState == BluetoothProfile.STATE_DISCONNECTING) {
						sendMessage(10, device);
					} else if (a2dp == BluetoothProfile.STATE_CONNECTING) {
						if (btAdapter.isEnabled()) {
							sendMessage(7, device);
						}
					} else if (a2dp == BluetoothProfile.STATE_DISCONNECTED
							&& preState == BluetoothProfile.STATE_CONNECTING) {
						sendMessage(10, device);
					} else if (a2dp == BluetoothProfile.STATE_DISCONNECTING
							&& preState == BluetoothProfile.STATE_CONNECTING) {
						sendMessage(10, device);
					}
				}
			}
		}

	};

	// 获取耳机代理后读取该设备的耳机连接状态
	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener getHeadsetState(final BluetoothDevice device) {
		// Writes headsetState instead of returning anything, so the new value exists only after
		// onServiceConnected has run, synchronously when the proxy is cached. It also stores the
		// proxy in mHeadset for reuse, and clears it on disconnect so the next request binds
		// again.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@SuppressLint("NewApi")
			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;

				}
				// Reads mHeadset even when the profile is not HEADSET. It depends on this listener
				// being bound only for HEADSET, as every call here does.
				headsetState = mHeadset.getConnectionState(device);
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener getA2dpState(final BluetoothDevice device) {
		// The A2DP counterpart of getHeadsetState: it writes this device's state into a2dpState
		// and caches the proxy in mA2dp.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				a2dpState = mA2dp.getConnectionState(device);
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener connectHeadset(final BluetoothDevice device) {
		// Calls the headset's connect(BluetoothDevice) through reflection once the proxy is
		// available. The connection's progress comes back as ACTION_CONNECTION_STATE_CHANGED
		// broadcasts, not through this listener.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@SuppressLint("NewApi")
			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				try {
					Method connect = BluetoothHeadset.class.getMethod(
							"connect", BluetoothDevice.class);
					// The reflective result is unboxed from Boolean into headsetFlag. Any
					// reflective failure leaves the flag at its earlier value.
					headsetFlag = (Boolean) connect.invoke(mHeadset, device);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener connectA2dp(final BluetoothDevice device) {
		// The A2DP counterpart of connectHeadset, storing the reflective connect result in
		// a2dpFlag.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				try {
					Method connect = BluetoothA2dp.class.getMethod("connect",
							BluetoothDevice.class);
					a2dpFlag = (Boolean) connect.invoke(mA2dp, device);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener disconnectHeadset(final BluetoothDevice device) {
		// Calls the headset's disconnect(BluetoothDevice) through reflection and logs the returned
		// boolean. The row changes when the resulting broadcasts arrive.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				// Starts false, so a failed lookup or call logs "false".
				boolean flag = false;
				try {
					Method disconnect = BluetoothHeadset.class.getMethod(
							"disconnect", BluetoothDevice.class);
					flag = (Boolean) disconnect.invoke(mHeadset, device);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				Log.e("disconnect_headseet", flag + "");
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener disconnectA2dp(final BluetoothDevice device) {
		// Calls A2DP's disconnect(BluetoothDevice) through reflection. The returned boolean is
		// discarded, and failures only print a stack trace.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@SuppressLint("NewApi")
			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				try {
					Method disconnect = BluetoothA2dp.class.getMethod(
							"disconnect", BluetoothDevice.class);
					disconnect.invoke(mA2dp, device);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener initHeadsetList() {
		// Row builder for the case where only the headset profile is connected. It replaces
		// mHeadsetListConnected with the proxy's list, then adds one row per device, in devices
		// order.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				// Each device in this list gets the headset-only type (CONNECTED_NO_A2DP); every
				// other device gets plain paired.
				mHeadsetListConnected = mHeadset.getConnectedDevices();
				for (BluetoothDevice remotedevice : devices) {
					if (mHeadsetListConnected.contains(remotedevice)) {
						PairedDeviceItem connected = new PairedDeviceItem(
								remotedevice, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP);
						adapter.addPairedDevice(connected);
					} else {
						PairedDeviceItem paired = new PairedDeviceItem(
								remotedevice, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
						adapter.addPairedDevice(paired);
					}
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener initA2dpList() {
		// Row builder for the case where only A2DP is connected. Devices in the proxy's connected
		// list get the A2DP-only type (CONNECTED_NO_HEADSET) and the rest get plain paired.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				mA2dpListConnected = mA2dp.getConnectedDevices();
				for (BluetoothDevice device : devices) {
					if (mA2dpListConnected.contains(device)) {
						PairedDeviceItem connected = new PairedDeviceItem(
								device, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET);
						adapter.addPairedDevice(connected);
					} else {
						PairedDeviceItem paired = new PairedDeviceItem(device,
								ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
						adapter.addPairedDevice(paired);
					}
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener initConnect() {
		// Row builder for both profiles connected. Its callback reads mHeadsetListConnected and
		// mA2dpListConnected without fetching them, and relies on initHeadset and initA2dp to have
		// filled them.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				for (int i = 0; i < devices.size(); i++) {
					// One row per device by membership in the two lists. In both lists: CONNECTED.
					// In A2DP only: CONNECTED_NO_HEADSET. In headset only: CONNECTED_NO_A2DP. In
					// neither: plain PAIRED.
					if (mHeadsetListConnected.contains(devices.get(i))
							&& mA2dpListConnected.contains(devices.get(i))) {
						PairedDeviceItem connected = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED);
						adapter.addPairedDevice(connected);
					} else if (!mHeadsetListConnected.contains(devices.get(i))
							&& mA2dpListConnected.contains(devices.get(i))) {
						PairedDeviceItem connected = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET);
						adapter.addPairedDevice(connected);
					} else if (mHeadsetListConnected.contains(devices.get(i))
							&& !mA2dpListConnected.contains(devices.get(i))) {
						PairedDeviceItem connected = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP);
						adapter.addPairedDevice(connected);
					} else {
						PairedDeviceItem paired = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
						adapter.addPairedDevice(paired);
					}
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener initA2dp() {
		// Only caches the proxy and refreshes mA2dpListConnected. It adds no rows, and exists for
		// initConnect to read later.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				mA2dpListConnected = mA2dp.getConnectedDevices();
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	public BluetoothProfile.ServiceListener initHeadset() {
		// Only caches the proxy and refreshes mHeadsetListConnected, with no rows added.
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				mHeadsetListConnected = mHeadset.getConnectedDevices();
			}
		};
		return serviceListener;
	}

	/**
	 * Row builder for a connecting headset. It asks the proxy which devices are in
	 * STATE_CONNECTING, marks those rows connecting and marks the rest plain paired.
	 */
	public BluetoothProfile.ServiceListener initHeadsetConnecting() {
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				// getDevicesMatchingConnectionStates takes an array of states. Only the connecting
				// state is requested here.
				int state[] = { BluetoothProfile.STATE_CONNECTING };
				mHeadsetConnectingList = mHeadset
						.getDevicesMatchingConnectionStates(state);
				for (int i = 0; i < devices.size(); i++) {
					if (mHeadsetConnectingList.contains(devices.get(i))) {
						PairedDeviceItem connected = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING);
						adapter.addPairedDevice(connected);
					} else {
						PairedDeviceItem paired = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
						adapter.addPairedDevice(paired);
					}
				}
			}
		};
		return serviceListener;
	}

	/**
	 * The A2DP counterpart of initHeadsetConnecting, filling mA2dpConnectingList and marking the
	 * matching rows connecting.
	 */
	public BluetoothProfile.ServiceListener initA2dpConnecting() {
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = null;
				}
			}

			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mA2dp = (BluetoothA2dp) proxy;
				}
				int state[] = { BluetoothProfile.STATE_CONNECTING };
				mA2dpConnectingList = mA2dp
						.getDevicesMatchingConnectionStates(state);
				for (int i = 0; i < devices.size(); i++) {
					if (mA2dpConnectingList.contains(devices.get(i))) {
						PairedDeviceItem connected = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING);
						adapter.addPairedDevice(connected);
					} else {
						PairedDeviceItem paired = new PairedDeviceItem(
								devices.get(i), ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
						adapter.addPairedDevice(paired);
					}
				}
			}
		};
		return serviceListener;
	}

	/**
	 * Calls the headset's setAudioState(BluetoothDevice, int) through reflection, asking for
	 * STATE_AUDIO_CONNECTED once the proxy is available. Its return value is not kept.
	 */
	public BluetoothProfile.ServiceListener setAudiostate(final BluetoothDevice device) {
		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = null;
				}
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mHeadset = (BluetoothHeadset) proxy;
				}
				try {
					Method connectSco = BluetoothHeadset.class.getMethod(
							"setAudioState", BluetoothDevice.class, int.class);
					connectSco.invoke(mHeadset, device,
							BluetoothHeadset.STATE_AUDIO_CONNECTED);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceListener;
	}

	@SuppressLint("NewApi")
	private void initPopupList(View parent) {
		LayoutInflater inflater = (LayoutInflater) BluetoothActivity.this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.bluetooth_paired_setting, null);
		group = (ListView) view.findViewById(R.id.lvGroup);
		final PopupWindow popupWindow = new PopupWindow(view, wmWidth / 2,
				LayoutParams.WRAP_CONTENT);
		// Focusable with a background drawable so that touches outside the popup and the back key
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popAdapter = new PopupWindowAdapter(this);
		popAdapter.addRenameItem(new RenameItem(btAdapter.getName()));
		CancelPair refresh = new CancelPair();
		refresh.setTag(PopupListItem.POPUPLISTITEM_TYPE_REFRESH);
		popAdapter.addCancelItem(refresh);
		CancelPair help = new CancelPair();
		help.setTag(PopupListItem.POPUPLISTITEM_TYPE_HELP);
		popAdapter.addCancelItem(help);
		group.setAdapter(popAdapter);
		int[] pLocation = new int[2];
		parent.getLocationOnScreen(pLocation);
		popupWindow.showAsDropDown(parent);
		group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int type = popAdapter.getItemViewType(position);
				switch (type) {
				// Starts the rename screen with the current adapter name under request 100, which
				// onActivityResult handles.
				case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
					Intent intent = new Intent(BluetoothActivity.this,
							BluetoothSetNameActivity.class);
					intent.putExtra("name", btAdapter.getName());
					startActivityForResult(intent, 100);
					popupWindow.dismiss();
					break;
				case PopupListItem.POPUPLISTITEM_TYPE_REFRESH:
					// Empties both lists and rebuilds them from the adapter's bonded devices and
					// profile states. When discovery is running, it is cancelled first and
					// restarted after the rebuild, so scanned rows come back through ACTION_FOUND
					// below the paired rows.
					devices.clear();
					adapter.clear();
					adapter.notifyDataSetChanged();
					if (btAdapter.isDiscovering()) {
						btAdapter.cancelDiscovery();
						initItem();
						btAdapter.startDiscovery();
					} else {
						initItem();
					}
					popupWindow.dismiss();
					break;
				case PopupListItem.POPUPLISTITEM_TYPE_HELP:
					new AlertDialog.Builder(BluetoothActivity.this)
							.setTitle(
									getResources().getString(R.string.help))
							.setIcon(
									getResources().getDrawable(
											R.drawable.dx_action_info))
							.setMessage(
									getResources().getString(R.string.helpmsg))
							.setPositiveButton(
									getResources().getString(R.string.sure),
									null).show();
					popupWindow.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * Applies the codes in msg.arg1 on the main thread. Codes 1 to 4 follow the adapter's power
	 * states. 6, 12 and 15 rebuild the local row. 16 and 17 follow discovery. 5, 11 and 18 follow
	 * bonding. 7 to 10, 13 and 14 replace a device's row, in place, with one of a new connection
	 * type.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Turning on: the toggle is locked, and code 2 unlocks it.
				tip.setText(getResources().getString(R.string.tip_open));
				toggle.setEnabled(false);
				break;
			case 2:
				btIcon.setImageResource(R.drawable.bluetooth_connect);
				btText.setTextColor(getResources().getColor(R.color.txt_green));
				search.setEnabled(true);
				toggle.setChecked(true);
				toggle.setEnabled(true);
				setting.setImageResource(R.drawable.setting);
				setting.setEnabled(true);
				tip.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Fills the list only when it is empty, so a STATE_ON arriving after onCreate has
				// already filled it adds no duplicate rows.
				if (adapter.getCount() == 0) {
					initItem();
					listView.setAdapter(adapter);
					listView.setLayoutAnimation(getListAnim());
				}
				break;
			case 3:
				toggle.setEnabled(false);
				search.setVisibility(View.VISIBLE);
				search.setEnabled(false);
				setting.setImageResource(R.drawable.help);
				setting.setEnabled(false);
				listView.setVisibility(View.INVISIBLE);
				tip.setVisibility(View.VISIBLE);
				tip.setText(getResources().getString(R.string.tip_close));
				// Turning off: both lists are emptied, and the next STATE_ON rebuilds them from
				// scratch.
				devices.clear();
				adapter.clear();
				break;
			case 4:
				toggle.setChecked(false);
				toggle.setEnabled(true);
				btIcon.setImageResource(R.drawable.bluetooth);
				btText.setTextColor(getResources().getColor(R.color.txt_blue));
				search.setEnabled(false);
				stop.setVisibility(View.INVISIBLE);
				setting.setImageResource(R.drawable.help);
				tip.setText(getResources().getString(R.string.tip));
				break;
			case 5:
				PairedDeviceItem pairedItem = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
				// Only a device already in devices can have a scanned row to remove. A device
				// bonded from elsewhere has no such row, and simply gets the new paired row.
				if (devices.contains(msg.obj)) {
					int scanIndex = adapter
							.getIndexByDevice((BluetoothDevice) msg.obj);
					adapter.removeItem(scanIndex);
				}
				adapter.addPairedNewDevice(pairedItem);
				break;
			case 6:
				LocalDeviceItem local = new LocalDeviceItem(btAdapter);
				local.setMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
				// Replaces the row at position 0. This relies on the local row being first.
				adapter.removeItem(0);
				adapter.addLocalDevice(local);
				break;
			case 7:
				PairedDeviceItem connectingItem = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING);
				ListItem item = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				int connectingIndex = adapter.getItemIndex(item);
				// A device with no row gives -1 and is skipped. The new row is inserted only while
				// the adapter is enabled, so a late message after turning off adds nothing.
				if (connectingIndex != -1) {
					try {
						adapter.removeItem(connectingIndex);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					if (btAdapter.isEnabled()) {
						adapter.addPairedConnect(connectingItem,
								connectingIndex);
					}

				}
				break;
			case 8:
				PairedDeviceItem connect = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED);
				ListItem connectitem = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				int connectIndex = adapter.getItemIndex(connectitem);
				// No -1 check here. The receiver only posts code 8 for a device that
				// getItemByDevice finds.
				adapter.removeItem(connectIndex);
				adapter.addPairedConnect(connect, connectIndex);

				break;
			case 9:
				PairedDeviceItem disconnectingItem = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_DISCONNECTING);
				ListItem disconnecting = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				int disconnectingIndex = adapter.getItemIndex(disconnecting);
				adapter.removeItem(disconnectingIndex);
				adapter.addPairedConnect(disconnectingItem, disconnectingIndex);
				break;
			case 10:
				PairedDeviceItem disconnectedItem = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED);
				ListItem disconnect = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				// Code 10 returns the row to plain paired at the same position, whether the device
				// disconnected or a connection attempt failed.
				int disconnectIndex = adapter.getItemIndex(disconnect);
				adapter.removeItem(disconnectIndex);
				adapter.addPairedConnect(disconnectedItem, disconnectIndex);
				break;
			case 11:
				int type = adapter.getItemTypeByDevice((BluetoothDevice) msg.obj);
				// An unbond removes a paired row of any connection type and drops the device from
				// devices. A row still bonding goes back to a scanned row at the same position.
				// Any other type is left alone.
				if (type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED
						|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED
						|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP
						|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET
						|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING) {
					int paireIndex = adapter
							.getPairedIndexByDevice((BluetoothDevice) msg.obj);
					adapter.removeItem(paireIndex);
					devices.remove(msg.obj);
				} else if (type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING) {
					RemoteDeviceItem scan = new RemoteDeviceItem(
							(BluetoothDevice) msg.obj);
					scan.setTag(ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED);
					int bondingIndex = adapter
							.getIndexByDevice((BluetoothDevice) msg.obj);
					adapter.removeItem(bondingIndex);
					adapter.addScanBonding(scan, bondingIndex);
				}
				break;
			case 12:
				// The local row at position 0 is dropped, the broadcast name is applied again and
				// initLocal builds a new row with the current scan mode.
				adapter.removeItem(0);
				btAdapter.setName((String) msg.obj);
				initLocal();
				break;
			case 13:
				PairedDeviceItem no_a2dpItem = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP);
				ListItem no_a2dp = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				// Code 13 marks the row headset only; code 14 below marks it A2DP only. Both keep
				// the row's position.
				int no_a2dp_index = adapter.getItemIndex(no_a2dp);
				adapter.removeItem(no_a2dp_index);
				adapter.addPairedConnect(no_a2dpItem, no_a2dp_index);
				break;
			case 14:
				PairedDeviceItem no_headset_item = new PairedDeviceItem(
						(BluetoothDevice) msg.obj, ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET);
				ListItem no_headset = adapter
						.getItemByDevice((BluetoothDevice) msg.obj);
				int no_headset_index = adapter.getItemIndex(no_headset);
				adapter.removeItem(no_headset_index);
				adapter.addPairedConnect(no_headset_item, no_headset_index);
				break;
			case 15:
				// The scan mode has changed from connectable to discoverable, so the local row at
				// position 0 is rebuilt with the discoverable mode.
				LocalDeviceItem local_connectable = new LocalDeviceItem(
						btAdapter);
				local_connectable
						.setMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
				adapter.removeItem(0);
				adapter.addLocalDevice(local_connectable);
				break;
			case 16:
				stop.setVisibility(View.INVISIBLE);
				search.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case 17:
				stop.setVisibility(View.VISIBLE);
				search.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 18:
				RemoteDeviceItem bondingItem = new RemoteDeviceItem(
						(BluetoothDevice) msg.obj);
				bondingItem.setTag(ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING);
				// The bonding row replaces the scanned row at the same position, but only for a
				// device this screen already lists.
				if (devices.contains(msg.obj)) {
					int scanIndex = adapter
							.getIndexByDevice((BluetoothDevice) msg.obj);
					adapter.removeItem(scanIndex);
					adapter.addScanBonding(bondingItem, scanIndex);
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Discovery is cancelled whenever the screen leaves the foreground, because it would
		// otherwise keep running in the system. The search and stop buttons are reset when the
		// finished broadcast arrives.
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
	}

	private void sendMessage(int arg1, Object obj) {
		// Fills and posts the msg obtained at the start of the current onReceive. Calling it
		// outside the receiver would reuse the last message, which has already been posted.
		msg.arg1 = arg1;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Hands the proxy already held for the profile to the listener at once, so what it reads is
	 * current; only when none is held is a new one bound.
	 */
	private boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int profile) {
		// Any profile other than HEADSET reads mA2dp. When nothing is cached, the result is
		// BluetoothAdapter.getProfileProxy's, which only says whether binding started. When a
		// proxy is cached, the listener has already run by the time true is returned.
		BluetoothProfile proxy = profile == BluetoothProfile.HEADSET ? mHeadset : mA2dp;
		if (proxy == null) {
			return btAdapter.getProfileProxy(this, listener, profile);
		}
		listener.onServiceConnected(profile, proxy);
		return true;
	}

	private LayoutAnimationController getListAnim() {
		// Fades each list row in over 300 ms while sliding it down from one row height above over
		// 500 ms. With a delay of 0.5, each row starts half the animation's duration after the one
		// before it.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}

}
