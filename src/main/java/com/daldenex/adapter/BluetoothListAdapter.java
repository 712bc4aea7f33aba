/*
 * Backs a ListView of Bluetooth devices. The rows are the local adapter, paired devices in several
 * connection states and devices found by a scan, with a heading tag before each remote section.
 * Callers add and remove ListItem rows through the add methods and removeItem, which keep two
 * counters that locate the section headings. getView inflates a per-type layout and fills in icon,
 * name and state. Paired and connected rows get a "more" button that opens a PopupWindow menu for
 * rename, unpair and profile connect or disconnect. Profile actions request a headset or A2DP
 * proxy and call hidden connect or disconnect methods by reflection once the proxy arrives.
 */
package com.daldenex.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldenex.R;
import com.daldenex.bluetooth.DeviceSetNameActivity;
import com.daldenex.list.GroupTagItem;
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

/**
 * Rows are kept in a fixed order that every insert position depends on: the local device at index
 * 0, the paired tag at 1 with paired rows from 2, then the scan tag and scanned rows at the end.
 */
public class BluetoothListAdapter extends BaseAdapter{
	private Context context;
	private BluetoothAdapter mBtAdapter;
	private LayoutInflater mInflater;
	/**
	 * Number of paired rows currently listed. While it is zero no paired tag is present, so the
	 * next paired insert first puts the tag at index 1.
	 */
	private int mDevPairedCount = 0;
	/**
	 * Number of scanned or bonding rows. While it is zero no scan tag is present, so the next
	 * scanned insert first appends the tag.
	 */
	private int mDevScannedCount = 0;
	/**
	 * Scratch holder references that getView overwrites on every call; they carry nothing from one
	 * row to the next.
	 */
	ViewHolderTag vhtag = null;
	ViewHolderLocal local = null;
	ViewHolderPaired paired = null;
	ViewHolderPairedConnect connect = null;
	ViewHolderPairedConnect connecting = null;
	ViewHolderPairedConnect disconnecting = null;
	ViewHolderPairedConnect connect_no_a2dp = null;
	ViewHolderPairedConnect connect_no_headset = null;
	ViewHolderScan scan = null;
	ViewHolderScanBonding bonding =null;
	/**
	 * Holds the rows in display order; ListView positions index straight into this list.
	 */
	private ArrayList<ListItem> mItems = new ArrayList<ListItem>();//建立列表对象
	/**
	 * The popup menus are made half this width.
	 */
	private int wmWidth;//屏幕宽度
	/**
	 * Reassigned each time a popup menu is built, so it refers only to the latest menu.
	 */
	private ListView group;//弹出列表对象
	/**
	 * Replaced by each new popup; the click listeners read this field to learn the clicked entry's
	 * type.
	 */
	private PopupWindowAdapter mPopAdapter;//弹出列表适配器对象
	private BluetoothHeadset mHeadset;//蓝牙耳机对象
	private BluetoothA2dp mA2dp;//蓝牙A2dp对象
	/**
	 * Set from the boolean returned by the reflective headset connect call; stays false until such
	 * a call returns true.
	 */
	private boolean mHeadsetFlag;//蓝牙耳机连接返回状态
	private boolean mA2dpFlag;//蓝牙A2dp连接返回状态
	//定义蓝牙列表适配器，传入上下文
	public BluetoothListAdapter(Context context,int w)
	{
		//默认使用蓝牙适配器
		this.context = context;
		wmWidth = w;
		// Shared inflater used for every row layout and every popup layout.
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDefaultAdapter returns null on hardware without Bluetooth; the profile menu entries
		// call getProfileProxy on this field directly.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	//增加组标签
	public void addGroupTag(GroupTagItem item)
	{
		// Appends at the end and skips a tag already present by equals. It sends no
		// notifyDataSetChanged, so the add method that calls it refreshes the list afterwards.
		if(!mItems.contains(item))
		{
			mItems.add(item);
		}
	}
	//增加组标签
	public void addGroupTag(int position, GroupTagItem item)
	{
		// position must lie in 0..size, or ArrayList.add throws IndexOutOfBoundsException; the
		// paired methods pass 1, which needs the local row already at 0.
		if(!mItems.contains(item))
		{
			mItems.add(position,item);
		}
	}	 
	
	//增加本地设备
	public void addLocalDevice(LocalDeviceItem item)
	{
		if(!mItems.contains(item))
		{
			// Placed at the head so the paired section's fixed offsets (tag at 1, rows from 2)
			// hold once the local row is present.
			mItems.add(0, item);
		}
		// Notifies even when the item was a duplicate and nothing changed.
		notifyDataSetChanged();
	}
	
	//增加已配对设备
	public void addPairedDevice(PairedDeviceItem item)
	{
		if(!mItems.contains(item))
		{
			// First paired row: the heading goes in at index 1, directly after the local device,
			// before the row itself is placed.
			if(mDevPairedCount == 0)
			{
				GroupTagItem tag = new GroupTagItem(context.getResources().getString(R.string.have_paired));
				addGroupTag(1, tag);
			}
			// Appends at the bottom of the paired section. With count 0 the tag lands at 1 and the
			// row at 2; with count 2 the rows occupy 2 and 3, so the new one goes to 4, ahead of
			// the scan tag.
			mItems.add(mDevPairedCount + 2, item);
			
			mDevPairedCount++;
			
		}
		
		notifyDataSetChanged();
	}
	
	//增加已配对设备
	public void addPairedNewDevice(PairedDeviceItem item)//新配对成功的放在列表最前面
	{
		if(!mItems.contains(item))
		{
			if(mDevPairedCount == 0)
			{
				GroupTagItem tag = new GroupTagItem(context.getResources().getString(R.string.have_paired));
				addGroupTag(1, tag);
			}
			// Always index 2, the top of the paired section, so earlier paired rows shift down by
			// one.
			mItems.add(2, item);
			
			mDevPairedCount++;
		}
		
		notifyDataSetChanged();
	}
	
	//增加已配对连接设备
	public void addPairedConnect(PairedDeviceItem item, int position)
	{
		if(!mItems.contains(item))
		{
			if(mDevPairedCount == 0)
			{
				GroupTagItem tag = new GroupTagItem(context.getResources().getString(R.string.have_paired));
				addGroupTag(1, tag);
			}
			// The caller picks the index, for example a slot freed in the paired section; the
			// counter is still raised, so position has to fall inside that section for
			// removeItem's heading logic to hold.
			mItems.add(position, item);
			
			mDevPairedCount++;
		}
		
		notifyDataSetChanged();
	}
	
	//根据ITEM获取位置
	public int getItemIndex(ListItem ltab)
	{
		// Uses equals, as contains does in the add methods; returns -1 when the item is absent.
		return mItems.indexOf(ltab);
	}

    //根据蓝牙设备获取对应的List中的ITEM位置
	public int getIndexByDevice(BluetoothDevice device)
	{
		// Only scanned and bonding rows are searched; a paired row for the same device is ignored.
		// Returns -1 when none matches.
		int pos = -1;
		for(ListItem ltab : mItems)
		{
			if(ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING)
			{
				// device must be non-null because equals is called on it.
				if(device.equals(ltab.getDevice()))
				{
					// Looks up the index with a second pass by equals, which yields the first
					// equal item in the list.
					pos = getItemIndex(ltab);
					break;
				}
			}
		}
		return pos;
	}
	
	//根据蓝牙设备获取对应的List中的ITEM位置
	public int getPairedIndexByDevice(BluetoothDevice device)
	{
		// Covers the paired, connected, connecting and the two partly connected states; a row in
		// the disconnecting state is not matched here, though getItemByDevice does match it.
		int pos = -1;
		for(ListItem ltab : mItems)
		{
			if(ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET)
			{
				if(device.equals(ltab.getDevice()))
				{
					pos = getItemIndex(ltab);
					break;
				}
			}
		}
		return pos;
	}
	
	//根据蓝牙设备获取对应的ListItem
	public ListItem getItemByDevice(BluetoothDevice device)
	{
		// Same search as getPairedIndexByDevice but also accepts the disconnecting state and
		// returns the row instead of its index, or null.
		ListItem item = null;
		for(ListItem ltab : mItems)
		{
			if(ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_DISCONNECTING
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP
					|| ltab.getType() == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET)
			{
				if(device.equals(ltab.getDevice()))
				{
					item = ltab;
					break;
				}
			}
		}
		return item;
	}
	
	//根据蓝牙设备获取对应的ListItem类型
	public int getItemTypeByDevice(BluetoothDevice device)
	{
		// Checks every row whatever its type and returns the first match's type, or -1 when the
		// device is not listed.
		int type = -1;
		for(ListItem ltab : mItems)
		{
			if(device.equals(ltab.getDevice()))
			{
				type = ltab.getType();
				break;
			}
		}
		return type;
	}
	
	//增加搜索到的设备
	public void addScanDevice(RemoteDeviceItem item)
	{
		// length starts as the current row count, the index one past the last row.
		int length = 0;
		length = length + mItems.size();
		
		if(!mItems.contains(item))
		{
			if(mDevScannedCount == 0)
			{
				// First scanned device: the scan heading is appended, so the row must go one slot
				// further. For example, with 4 rows the tag goes to 4 and length becomes 5.
				GroupTagItem tag = new GroupTagItem(context.getResources().getString(R.string.can_find));
				addGroupTag(tag);
				length = length + 1;
			}
			// length always equals the list size here, so scanned rows are appended at the end,
			// below the scan heading.
			mItems.add(length, item);
			mDevScannedCount++;
		}
		
		notifyDataSetChanged();
	}
	
	//清空列表和计数
	public void clear()
	{
		// Resets both counters so the next adds recreate the headings. It does not notify; the
		// list view refreshes on the next add or an explicit notify.
		mItems.clear();
		mDevPairedCount = 0;
		mDevScannedCount = 0;
	}
	
	//移除对应位置的ITEM对象
	public void removeItem(int pos)
	{
		// An empty list does nothing but still notifies; a non-empty list with pos outside
		// 0..size-1 makes remove throw.
		if(mItems.size() > 0)
		{
			ListItem ltab = mItems.remove(pos);
			int type = ltab.getType();
			if(type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING
					|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED)
			{
				// When the last scanned row goes, the heading is assumed to sit just before it.
				// For example, with the tag at 4 and the only scanned row at 5, removing 5 drops
				// the count to 0 and then removes 4.
				mDevScannedCount--;
				if(mDevScannedCount <= 0)
				{
					mItems.remove(pos - 1);
				}
			}
			else if(type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED
					|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED
					|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING
					|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP
					|| type == ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET)
			{
				// Same rule for the paired section: removing the only paired row at 2 takes the
				// heading at 1 with it. Any other type, such as a tag, the local row or a
				// disconnecting row, changes no counter.
				mDevPairedCount--;
				if(mDevPairedCount <= 0)
				{
					mItems.remove(pos - 1);
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	//获取LIST的数量
	@Override
	public int getCount() {
		return mItems.size();
	}
	//获取对应位置的item
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
	//获取item的ID
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever rows are inserted or removed above.
		return position;
	}
	//判斷item是否可選
	@Override
	public boolean isEnabled(int position) {
		ListItem item = (ListItem) getItem(position);
		int type =item.getType();
		// Heading rows cannot be clicked or selected; every other row falls back to the base
		// behaviour, which is enabled.
		if(type == ListItem.LISTITEM_TYPE_TAG)
		{
			return false;
		}
		else
		{
			return super.isEnabled(position);
		}
		
	}
	//获取item的类型
	@Override
	public int getItemViewType(int position) {
		ListItem item = (ListItem) getItem(position);
		// The row's ListItem type doubles as the view type, so ListView recycles views only among
		// rows of the same type.
		return item.getType();
	}
	//获取item类型的数目
	@Override
	public int getViewTypeCount() {
		// ListView requires each getItemViewType result to lie in 0..getViewTypeCount()-1, so
		// every ListItem type constant has to be below 10.
		return 10;
	}
	//判断是否所有列表项都可选
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView consult isEnabled for each row, which is how headings are
		// skipped.
		return false;
	}
	//定义各个类型列表状态
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem)getItem(position);
		// Chooses the layout and holder below; convertView, when given, was built for this same
		// type.
		final int type = getItemViewType(position);
		//对列表进行初始化，设置对应类型布局样式
		switch(type)
		{
			case ListItem.LISTITEM_TYPE_TAG:
			{
				// New rows inflate and cache their child views in a holder stored as the view tag;
				// recycled rows reuse that holder, and the cast matches because recycling is per
				// type.
				if(convertView == null)
				{
					// Inflating with a null parent discards the layout root's XML layout params.
					convertView = mInflater.inflate(R.layout.bluetooth_tag_item, null);
					vhtag = new ViewHolderTag();
					vhtag.tag = (TextView)convertView.findViewById(R.id.itemTitle);
					convertView.setTag(vhtag);
				}
				else
				{
					vhtag = (ViewHolderTag)convertView.getTag();
				}
				
				GroupTagItem gItem = (GroupTagItem)item;
				String title = gItem.getTag();
				vhtag.tag.setText(title);
				
				break;
			}
			case ListItem.LISTITEM_TYPE_LOCALDEVICE:
			{
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.bluetooth_local_item, null);
					local = new ViewHolderLocal();
					local.icon = (ImageView)convertView.findViewById(R.id.localIcon);
					local.name = (TextView)convertView.findViewById(R.id.loaclName);
					local.mode = (TextView)convertView.findViewById(R.id.localMode);
					convertView.setTag(local);
				}
				else
				{
					local = (ViewHolderLocal)convertView.getTag();
				}
				
				LocalDeviceItem lItem = (LocalDeviceItem)item;
				// The displayed name comes from the adapter held by the item, not from mBtAdapter.
				BluetoothAdapter ba = lItem.getAdapter();
				String name = ba.getName();
				// Scan mode is stored in the item, so a mode change shows only after the item is
				// updated and the list refreshed.
				int mode = lItem.getMode();
				
				local.icon.setImageResource(R.drawable.phone);
				local.name.setText(name);
				// Any other mode is shown as connectable only.
				if(mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
				{
					local.mode.setText(context.getResources().getString(R.string.connectable_discoverable));
				}
				else
				{
				    local.mode.setText(context.getResources().getString(R.string.connectable));
				}
				
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_paired_item, null);
			        paired = new ViewHolderPaired();
			        paired.icon = (ImageView)convertView.findViewById(R.id.pairedIcon);
			        paired.name = (TextView)convertView.findViewById(R.id.pairedName);
			        paired.more = (ImageView)convertView.findViewById(R.id.pairedmore);
			        convertView.setTag(paired);
		        }
		        else
		        {
			        paired = (ViewHolderPaired)convertView.getTag();
		        }
				
				PairedDeviceItem pItem = (PairedDeviceItem)item;
				final BluetoothDevice pDevice = pItem.getDevice();
				
				BluetoothClass bc = pDevice.getBluetoothClass();
				// A device that reports no class shows the question mark; its name and menu are
				// filled in all the same.
				{
				    // For example, a laptop class selects the laptop icon and a wearable headset
				    // class the headset icon; any other value falls to the question mark.
				    int devicetype = bc != null ? bc.getDeviceClass() : 0;
				    if(devicetype == BluetoothClass.Device.COMPUTER_DESKTOP)
				    {
					    paired.icon.setImageResource(R.drawable.computer);
				    }
				    else if(devicetype == BluetoothClass.Device.COMPUTER_LAPTOP)
				    {
					   paired.icon.setImageResource(R.drawable.laptop);
				    }
				    else if(devicetype == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
				    {
					   paired.icon.setImageResource(R.drawable.headset);
				    }
				    else
				    {
					   paired.icon.setImageResource(R.drawable.question_mark);
				    }
				
				    // A null alias, from the device or from a failed reflective call, shows the
				    // localized unknown label.
				    if(getAliasName(pDevice) == null)
				    {
					  paired.name.setText(context.getResources().getString(R.string.unkown));
				    }
				    else
				    {
					  paired.name.setText(getAliasName(pDevice));
				    }
				    paired.more.setImageResource(R.drawable.bg_list_more);
				    // The listener is set on every bind so a recycled view opens the menu for the
				    // device it shows now, captured in the final local.
				    paired.more.setOnClickListener(new View.OnClickListener() 
				    {
					  @Override
					  public void onClick(View v) {
						initPopupList(v, pDevice);
					  }
				    });
				}
				
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED:
			{
				if(convertView == null)
		        {
			        // The same layout serves four paired types, each with its own holder field and
			        // its own recycling pool.
			        convertView = mInflater.inflate(R.layout.bluetooth_paired_connect_item, null);
			        connect = new ViewHolderPairedConnect();
			        connect.icon = (ImageView)convertView.findViewById(R.id.connectIcon);
			        connect.name = (TextView)convertView.findViewById(R.id.connectName);
			        connect.state = (TextView)convertView.findViewById(R.id.connectState);
			        connect.more = (ImageView)convertView.findViewById(R.id.connectMore);
			        convertView.setTag(connect);
		        }
		        else
		        {
			        connect = (ViewHolderPairedConnect)convertView.getTag();
		        }
				
				PairedDeviceItem nItem = (PairedDeviceItem)item;
				final BluetoothDevice nDevice = nItem.getDevice();
				BluetoothClass bc = nDevice.getBluetoothClass();
				{
				    int devicetype = bc != null ? bc.getDeviceClass() : 0;
				    if(devicetype == BluetoothClass.Device.COMPUTER_DESKTOP)
				    {
					    connect.icon.setImageResource(R.drawable.computer);
				    }
				    else if(devicetype == BluetoothClass.Device.COMPUTER_LAPTOP)
				    {
					   connect.icon.setImageResource(R.drawable.laptop);
				    }
				    else if(devicetype == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
				    {
					   connect.icon.setImageResource(R.drawable.headset);
				    }
				    else
				    {
					   connect.icon.setImageResource(R.drawable.question_mark);
				    }
				
				    if(getAliasName(nDevice) == null)
				    {
					  connect.name.setText(context.getResources().getString(R.string.unkown));
				    }
				    else
				    {
					  connect.name.setText(getAliasName(nDevice));
				    }
				    // Only this state text, plus the menu chosen by the click listener, tells the
				    // four connected-layout types apart.
				    connect.state.setText(context.getResources().getString(R.string.connected));
				    connect.more.setImageResource(R.drawable.bg_list_more);
				    connect.more.setOnClickListener(new View.OnClickListener() 
				    {
					  @Override
					  public void onClick(View v) {
						// The connected menu also offers the headset and A2DP disconnect entries.
						initConnectPopupList(v, nDevice);
					  }
				    });
				}
				
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_paired_connect_item, null);
			        connecting = new ViewHolderPairedConnect();
			        connecting.icon = (ImageView)convertView.findViewById(R.id.connectIcon);
			        connecting.name = (TextView)convertView.findViewById(R.id.connectName);
			        connecting.state = (TextView)convertView.findViewById(R.id.connectState);
			        connecting.more = (ImageView)convertView.findViewById(R.id.connectMore);
			        convertView.setTag(connecting);
		        }
		        else
		        {
			        connecting = (ViewHolderPairedConnect)convertView.getTag();
		        }
				
				PairedDeviceItem cItem = (PairedDeviceItem)item;
				BluetoothDevice cDevice = cItem.getDevice();
				BluetoothClass bc = cDevice.getBluetoothClass();
				{
				    int devicetype = bc != null ? bc.getDeviceClass() : 0;
				    if(devicetype == BluetoothClass.Device.COMPUTER_DESKTOP)
				    {
					    connecting.icon.setImageResource(R.drawable.computer);
				    }
				    else if(devicetype == BluetoothClass.Device.COMPUTER_LAPTOP)
				    {
					   connecting.icon.setImageResource(R.drawable.laptop);
				    }
				    else if(devicetype == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
				    {
					   connecting.icon.setImageResource(R.drawable.headset);
				    }
				    else
				    {
					   connecting.icon.setImageResource(R.drawable.question_mark);
				    }
				
				    if(getAliasName(cDevice) == null)
				    {
					  connecting.name.setText(context.getResources().getString(R.string.unkown));
				    }
				    else
				    {
					  connecting.name.setText(getAliasName(cDevice));
				    }
				    connecting.state.setText(context.getResources().getString(R.string.connecting));
				    connecting.more.setImageResource(R.drawable.bg_list_more);
				    // INVISIBLE keeps the button's space so the row layout does not shift. Views
				    // of this type are recycled only for connecting rows, so other states never
				    // receive the hidden button.
				    connecting.more.setVisibility(View.INVISIBLE);
				}
				
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_scan_item, null);
			        scan = new ViewHolderScan();
			        scan.icon = (ImageView)convertView.findViewById(R.id.scanIcon);
			        scan.name = (TextView)convertView.findViewById(R.id.scanName);
			        convertView.setTag(scan);
		        }
		        else
		        {
			        scan = (ViewHolderScan)convertView.getTag();
		        }
				RemoteDeviceItem rItem = (RemoteDeviceItem)item;
				BluetoothDevice rDevice = rItem.getDevice();
				BluetoothClass bc = rDevice.getBluetoothClass();
				// Icon and name are set only when the device reports a class.
				if(bc != null)
				{
					int rclass = bc.getDeviceClass();
					// Looked up once here, unlike the paired cases, which call getAliasName twice.
					String rname = getAliasName(rDevice);
					if(rclass == BluetoothClass.Device.COMPUTER_DESKTOP)
					{
						scan.icon.setImageResource(R.drawable.computer);
					}
					else if(rclass == BluetoothClass.Device.COMPUTER_LAPTOP)
					{
						scan.icon.setImageResource(R.drawable.laptop);
					}
					else if(rclass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
					{
						scan.icon.setImageResource(R.drawable.headset);
					}
					else
					{
						scan.icon.setImageResource(R.drawable.question_mark);
					}
				
					if(rname == null)
					{
						scan.name.setText(context.getResources().getString(R.string.unkown));
					}
					else
					{
					    scan.name.setText(rname);
					}
				}
				
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_paired_connect_item, null);
			        connect_no_a2dp = new ViewHolderPairedConnect();
			        connect_no_a2dp.icon = (ImageView)convertView.findViewById(R.id.connectIcon);
			        connect_no_a2dp.name = (TextView)convertView.findViewById(R.id.connectName);
			        connect_no_a2dp.state = (TextView)convertView.findViewById(R.id.connectState);
			        connect_no_a2dp.more = (ImageView)convertView.findViewById(R.id.connectMore);
			        convertView.setTag(connect_no_a2dp);
		        }
		        else
		        {
			        connect_no_a2dp = (ViewHolderPairedConnect)convertView.getTag();
		        }
				
				PairedDeviceItem eItem = (PairedDeviceItem)item;
				final BluetoothDevice connect_no_a2dp_Device = eItem.getDevice();
				BluetoothClass bc = connect_no_a2dp_Device.getBluetoothClass();
				{
				    int devicetype = bc != null ? bc.getDeviceClass() : 0;
				    if(devicetype == BluetoothClass.Device.COMPUTER_DESKTOP)
				    {
					    connect_no_a2dp.icon.setImageResource(R.drawable.computer);
				    }
				    else if(devicetype == BluetoothClass.Device.COMPUTER_LAPTOP)
				    {
					   connect_no_a2dp.icon.setImageResource(R.drawable.laptop);
				    }
				    else if(devicetype == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
				    {
					   connect_no_a2dp.icon.setImageResource(R.drawable.headset);
				    }
				    else
				    {
					   connect_no_a2dp.icon.setImageResource(R.drawable.question_mark);
				    }
				
				    if(getAliasName(connect_no_a2dp_Device) == null)
				    {
					  connect_no_a2dp.name.setText(context.getResources().getString(R.string.unkown));
				    }
				    else
				    {
					  connect_no_a2dp.name.setText(getAliasName(connect_no_a2dp_Device));
				    }
				    // Connected but without A2DP; the menu opened below offers an A2DP connect.
				    connect_no_a2dp.state.setText(context.getResources().getString(R.string.connected_no_a2dp));
				    connect_no_a2dp.more.setImageResource(R.drawable.bg_list_more);
				    connect_no_a2dp.more.setOnClickListener(new View.OnClickListener() 
				    {
					  @Override
					  public void onClick(View v) {
						initPopupListA2dp(v, connect_no_a2dp_Device);
					  }
				    });

				}
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_paired_connect_item, null);
			        connect_no_headset = new ViewHolderPairedConnect();
			        connect_no_headset.icon = (ImageView)convertView.findViewById(R.id.connectIcon);
			        connect_no_headset.name = (TextView)convertView.findViewById(R.id.connectName);
			        connect_no_headset.state = (TextView)convertView.findViewById(R.id.connectState);
			        connect_no_headset.more = (ImageView)convertView.findViewById(R.id.connectMore);
			        convertView.setTag(connect_no_headset);
		        }
		        else
		        {
			        connect_no_headset = (ViewHolderPairedConnect)convertView.getTag();
		        }
				
				PairedDeviceItem eItem = (PairedDeviceItem)item;
				final BluetoothDevice connect_no_headset_Device = eItem.getDevice();
				BluetoothClass bc = connect_no_headset_Device.getBluetoothClass();
				{
				    int devicetype = bc != null ? bc.getDeviceClass() : 0;
				    if(devicetype == BluetoothClass.Device.COMPUTER_DESKTOP)
				    {
					    connect_no_headset.icon.setImageResource(R.drawable.computer);
				    }
				    else if(devicetype == BluetoothClass.Device.COMPUTER_LAPTOP)
				    {
					   connect_no_headset.icon.setImageResource(R.drawable.laptop);
				    }
				    else if(devicetype == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
				    {
					   connect_no_headset.icon.setImageResource(R.drawable.headset);
				    }
				    else
				    {
					   connect_no_headset.icon.setImageResource(R.drawable.question_mark);
				    }
				
				    if(getAliasName(connect_no_headset_Device) == null)
				    {
					  connect_no_headset.name.setText(context.getResources().getString(R.string.unkown));
				    }
				    else
				    {
					  connect_no_headset.name.setText(getAliasName(connect_no_headset_Device));
				    }
				    // Connected but without the headset profile; the menu opened below offers a
				    // headset connect.
				    connect_no_headset.state.setText(context.getResources().getString(R.string.connected_no_headset));
				    connect_no_headset.more.setImageResource(R.drawable.bg_list_more);
				    connect_no_headset.more.setOnClickListener(new View.OnClickListener() 
				    {
					  @Override
					  public void onClick(View v) {
						initPopupListHeadset(v, connect_no_headset_Device);
					  }
				    });

				}
				break;
			}
			case ListItem.LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING:
			{
				if(convertView == null)
		        {
			        convertView = mInflater.inflate(R.layout.bluetooth_scan_bonding, null);
			        bonding = new ViewHolderScanBonding();
			        bonding.icon = (ImageView)convertView.findViewById(R.id.bondingIcon);
			        bonding.name = (TextView)convertView.findViewById(R.id.bondingName);
			        bonding.bond = (TextView)convertView.findViewById(R.id.bonding);
			        convertView.setTag(bonding);
		        }
		        else
		        {
			        bonding = (ViewHolderScanBonding)convertView.getTag();
		        }
				RemoteDeviceItem rItem = (RemoteDeviceItem)item;
				BluetoothDevice rDevice = rItem.getDevice();
				BluetoothClass bc = rDevice.getBluetoothClass();
				if(bc != null)
				{
					int rclass = bc.getDeviceClass();
					String rname = getAliasName(rDevice);
					if(rclass == BluetoothClass.Device.COMPUTER_DESKTOP)
					{
						bonding.icon.setImageResource(R.drawable.computer);
					}
					else if(rclass == BluetoothClass.Device.COMPUTER_LAPTOP)
					{
						bonding.icon.setImageResource(R.drawable.laptop);
					}
					else if(rclass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
					{
						bonding.icon.setImageResource(R.drawable.headset);
					}
					else
					{
						bonding.icon.setImageResource(R.drawable.question_mark);
					}
				
					if(rname == null)
					{
						bonding.name.setText(context.getResources().getString(R.string.unkown));
					}
					else
					{
					    bonding.name.setText(rname);
					}
					// The bonding label is written only inside the class check, like the icon and
					// name.
					bonding.bond.setText(context.getResources().getString(R.string.bonding));
				}
				
				
				break;
			}
		}
			
		// The same view comes back to ListView, which caches it for later rows of this type.
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so later binds skip findViewById.
	 */
	static class ViewHolderTag{
		TextView tag;
	}
	static class ViewHolderLocal{
		ImageView icon;
		TextView name;
		TextView mode;
	}
	static class ViewHolderPaired{
		ImageView icon;
		TextView name;
		ImageView more;
	}
	static class ViewHolderPairedConnect{
		ImageView icon;
		ImageView more;
		TextView name;
		TextView state;
	}
	static class ViewHolderScan{
		ImageView icon;
		TextView name;
	}
	static class ViewHolderScanBonding{
		ImageView icon;
		TextView name;
		TextView bond;
	}
	//通过反射获取蓝牙设备别名
	public String getAliasName(BluetoothDevice device) 
	{         
		// Stays null unless the reflective call below completes.
		String alias = null;       
		try 
		{            
			Method method;            
			// getAliasName is looked up on BluetoothDevice by name at run time, because it is not
			// called through the compiled API here.
			method = BluetoothDevice.class.getMethod( "getAliasName");            
			// The cast accepts null, which is returned as is.
			alias = (String) method.invoke(device);         
		}
		catch (NoSuchMethodException e) 
		{            
			e.printStackTrace();        
		}
		catch (IllegalArgumentException e) 
		{            
			e.printStackTrace();        
		}
		catch (IllegalAccessException e) 
		{            
			e.printStackTrace();         
		}
		catch (InvocationTargetException e) 
		{            
			e.printStackTrace();         
		}        
		// Each failure is caught, printed and turned into a null result, which callers show as the
		// unknown label.
		return alias;   
	} 
	//初始化已配对设备弹出列表适配器
	private void initPopupList(View view , final BluetoothDevice device)
    {        
		// Builds the menu for a plain paired row: a rename entry followed by an unpair entry.
		final View layout = mInflater.inflate(R.layout.bluetooth_paired_setting, null);
		group = (ListView)layout.findViewById(R.id.lvGroup);
		// Half the width given to the constructor, with height wrapping the menu entries.
		final PopupWindow popupWindow = new PopupWindow(layout, wmWidth/2, LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touches and key events; with a background drawable set,
		// touches outside close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
		mPopAdapter = new PopupWindowAdapter(context);
		// The rename entry is given the device's current alias, which may be null.
		mPopAdapter.addRenameItem(new RenameItem(getAliasName(device)));
		CancelPair cp = new CancelPair();
		// The tag is what the click listener later reads back as the entry's type.
		cp.setTag(PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR);
		mPopAdapter.addCancelItem(cp);
		group.setAdapter(mPopAdapter);
		
        int [] location = new int[2];
        view.getLocationOnScreen(location);//获取位置
        // Shown at the button's screen position, moved 60 pixels down from its top-left corner.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],location[1]+60);
        
		group.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The clicked entry's type comes from mPopAdapter, the field the latest menu
				// assigned.
				int type = mPopAdapter.getItemViewType(position);
				switch(type)
				{
				    case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
				    {
					    // DeviceSetNameActivity receives the current alias and the MAC address as
					    // extras. startActivity is called on the adapter's context without
					    // FLAG_ACTIVITY_NEW_TASK, which needs an Activity context.
					    Intent intentName = new Intent(context, DeviceSetNameActivity.class);
					    intentName.putExtra("devicename", getAliasName(device));
					    intentName.putExtra("deviceaddress", device.getAddress());
					    context.startActivity(intentName);
					    popupWindow.dismiss();
					    break;
				    }
				    case PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR:
				    {
					    try 
				        {            
					        Method method;            
					        // removeBond is called by reflection; its result is ignored and errors
					        // are only printed.
					        method = BluetoothDevice.class.getMethod( "removeBond");            
					        method.invoke(device);         
				        }
				        catch (NoSuchMethodException e) 
				        {            
					        e.printStackTrace();        
				        }
				        catch (IllegalArgumentException e) 
				        {            
					        e.printStackTrace();        
				        }
				        catch (IllegalAccessException e) 
				        {            
					        e.printStackTrace();         
				        }
				        catch (InvocationTargetException e) 
				        {            
					        e.printStackTrace();         
				        }
					    // The popup closes whether or not the unpair call worked; the list rows
					    // are not changed here.
					    popupWindow.dismiss();
					    break;
				    }
				}
			}
		});
		
	}	
	//初始化已连接设备弹出列表
	private void initConnectPopupList(View view , final BluetoothDevice device)
    {        
		// Builds the menu for a fully connected row: rename, unpair, and one disconnect entry each
		// for headset and A2DP.
		final View layout = mInflater.inflate(R.layout.bluetooth_paired_setting, null);
		group = (ListView)layout.findViewById(R.id.lvGroup);
		final PopupWindow popupWindow = new PopupWindow(layout, wmWidth/2, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
		mPopAdapter = new PopupWindowAdapter(context);
		mPopAdapter.addRenameItem(new RenameItem(getAliasName(device)));
		CancelPair cp = new CancelPair();
		cp.setTag(PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR);
		// The extra entries are CancelPair objects told apart only by the tag set on each.
		CancelPair unlinkHeadset = new CancelPair();
		unlinkHeadset.setTag(PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_HEADSET);
		CancelPair unlinkA2dp = new CancelPair();
		unlinkA2dp.setTag(PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_A2DP);
		mPopAdapter.addCancelItem(cp);
		mPopAdapter.addCancelItem(unlinkHeadset);
		mPopAdapter.addCancelItem(unlinkA2dp);
		group.setAdapter(mPopAdapter);
		
        int [] location = new int[2];
        view.getLocationOnScreen(location);//获取位置
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],location[1]+60);
        
		group.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				int type = mPopAdapter.getItemViewType(position);
				switch(type)
				{
				    case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
				    {
					    Intent intentName = new Intent(context, DeviceSetNameActivity.class);
					    intentName.putExtra("devicename", getAliasName(device));
					    intentName.putExtra("deviceaddress", device.getAddress());
					    context.startActivity(intentName);
					    popupWindow.dismiss();
					    break;
				    }
				    case PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR:
				    {
					    try 
				        {            
					        Method method;            
					        method = BluetoothDevice.class.getMethod( "removeBond");            
					        method.invoke(device);         
				        }
				        catch (NoSuchMethodException e) 
				        {            
					        e.printStackTrace();        
				        }
				        catch (IllegalArgumentException e) 
				        {            
					        e.printStackTrace();        
				        }
				        catch (IllegalAccessException e) 
				        {            
					        e.printStackTrace();         
				        }
				        catch (InvocationTargetException e) 
				        {            
					        e.printStackTrace();         
				        }
					    popupWindow.dismiss();
					    break;
				    }
				    case PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_HEADSET:
				    {
				    	// The disconnect is asynchronous: getProfileProxy returns at once and the
				    	// listener disconnects the device when the proxy arrives, after the popup
				    	// has already closed.
				    	mBtAdapter.getProfileProxy(context, disconnectHeadset(device), BluetoothProfile.HEADSET);//断开耳机模式
						popupWindow.dismiss();
						break;
				    }
				    case PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_A2DP:
				    {
				    	// Same pattern for A2DP, through the listener from disconnectA2dp.
				    	mBtAdapter.getProfileProxy(context, disconnectA2dp(device), BluetoothProfile.A2DP);//断开A2DP模式
						popupWindow.dismiss();
						break;
				    }
				}
			}
		});
	}	
	//初始化未连接耳机设备弹出列表
	    @SuppressLint("NewApi")
	    private void initPopupListHeadset(View view , final BluetoothDevice device)
        {        
		    // Builds the menu for a row connected without the headset profile: rename, unpair, and
		    // a headset connect entry.
		    final View layout = mInflater.inflate(R.layout.bluetooth_paired_setting, null);
	    	group = (ListView)layout.findViewById(R.id.lvGroup);
		    final PopupWindow popupWindow = new PopupWindow(layout, wmWidth/2, LayoutParams.WRAP_CONTENT);
		    popupWindow.setFocusable(true);
		    popupWindow.setOutsideTouchable(true);
		    popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
		    mPopAdapter = new PopupWindowAdapter(context);
		    mPopAdapter.addRenameItem(new RenameItem(getAliasName(device)));
		    CancelPair cp = new CancelPair();
		    cp.setTag(PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR);
		    CancelPair link = new CancelPair();
		    // Tag for the headset connect entry, read back as the type in the click listener.
		    link.setTag(PopupListItem.POPUPLISTITEM_TYPE_HEADSET);
		    mPopAdapter.addCancelItem(cp);
		    mPopAdapter.addCancelItem(link);
		    group.setAdapter(mPopAdapter);
		
            int [] location = new int[2];
            view.getLocationOnScreen(location);//获取位置
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],location[1]+60);
        
		    group.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    @Override
		    	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	    				long arg3) {
	    			int type = mPopAdapter.getItemViewType(position);
	    			switch(type)
	    			{
	    			    case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
	    			    {
							Intent intentName = new Intent(context, DeviceSetNameActivity.class);
	    				    intentName.putExtra("devicename", getAliasName(device));
	    				    intentName.putExtra("deviceaddress", device.getAddress());
	    				    context.startActivity(intentName);
	    				    popupWindow.dismiss();
	    				    break;
	    			    }
	    			    case PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR:
	    			    {
	    				    try 
	    			        {   
	    					    Method method;            
	    					    method = BluetoothDevice.class.getMethod( "removeBond");            
	    					    method.invoke(device);         
	    				    }
	    			        catch (NoSuchMethodException e)
	    			        {            
	    					    e.printStackTrace();        
	    				    }
	    			        catch (IllegalArgumentException e)
	    			        {            
	    					    e.printStackTrace();        
	    				    }
	    			        catch (IllegalAccessException e)
	    			        {            
	    					    e.printStackTrace();         
	    				    }
	    			        catch (InvocationTargetException e)
	    			        {            
	    					    e.printStackTrace();         
	    				    }
	    				    popupWindow.dismiss();
	    				    break;
	    			    }
	    			    case PopupListItem.POPUPLISTITEM_TYPE_HEADSET:
	    			    {
	    				
	    					// The headset connect runs later in connectHeadset's listener, once
	    					// the proxy is delivered.
	    					mBtAdapter.getProfileProxy(context, connectHeadset(device), BluetoothProfile.HEADSET);//分配耳机模式
	    					popupWindow.dismiss();
	    					break;
	    			    }
	    			}
	    		}
	    	});

	    }	
	  //初始化A2DP设备弹出列表
	    @SuppressLint("NewApi")
	    private void initPopupListA2dp(View view , final BluetoothDevice device)
        {        
		    // Builds the menu for a row connected without A2DP: rename, unpair, and an A2DP
		    // connect entry.
		    final View layout = mInflater.inflate(R.layout.bluetooth_paired_setting, null);
	    	group = (ListView)layout.findViewById(R.id.lvGroup);
		    final PopupWindow popupWindow = new PopupWindow(layout, wmWidth/2, LayoutParams.WRAP_CONTENT);
		    popupWindow.setFocusable(true);
		    popupWindow.setOutsideTouchable(true);
		    popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
		    mPopAdapter = new PopupWindowAdapter(context);
		    mPopAdapter.addRenameItem(new RenameItem(getAliasName(device)));
		    CancelPair cp = new CancelPair();
		    cp.setTag(PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR);
		    CancelPair link = new CancelPair();
		    // Tag for the A2DP connect entry.
		    link.setTag(PopupListItem.POPUPLISTITEM_TYPE_A2DP);
		    mPopAdapter.addCancelItem(cp);
		    mPopAdapter.addCancelItem(link);
		    group.setAdapter(mPopAdapter);
		
            int [] location = new int[2];
            view.getLocationOnScreen(location);//获取位置
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],location[1]+60);
        
		    group.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    @Override
		    	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	    				long arg3) {
	    			int type = mPopAdapter.getItemViewType(position);
	    			switch(type)
	    			{
	    			    case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
	    			    {
							Intent intentName = new Intent(context, DeviceSetNameActivity.class);
	    				    intentName.putExtra("devicename", getAliasName(device));
	    				    intentName.putExtra("deviceaddress", device.getAddress());
	    				    context.startActivity(intentName);
	    				    popupWindow.dismiss();
	    				    break;
	    			    }
	    			    case PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR:
	    			    {
	    				    try 
	    			        {   
	    					    Method method;            
	    					    method = BluetoothDevice.class.getMethod( "removeBond");            
	    					    method.invoke(device);         
	    				    }
	    			        catch (NoSuchMethodException e)
	    			        {            
	    					    e.printStackTrace();        
	    				    }
	    			        catch (IllegalArgumentException e)
	    			        {            
	    					    e.printStackTrace();        
	    				    }
	    			        catch (IllegalAccessException e)
	    			        {            
	    					    e.printStackTrace();         
	    				    }
	    			        catch (InvocationTargetException e)
	    			        {            
	    					    e.printStackTrace();         
	    				    }
	    				    popupWindow.dismiss();
	    				    break;
	    			    }
	    			    case PopupListItem.POPUPLISTITEM_TYPE_A2DP:
	    			    {
	    					// The A2DP connect runs later in connectA2dp's listener, once the
	    					// proxy is delivered.
	    					mBtAdapter.getProfileProxy(context, connectA2dp(device), BluetoothProfile.A2DP);//分配A2DP
	    					popupWindow.dismiss();
	    					break;
	    			    }
	    			}
	    		}
	    	});

	    }	
		//配对耳机连接
		@SuppressLint("NewApi")
		public ServiceListener connectHeadset(final BluetoothDevice device)
		{
			ServiceListener sl = new ServiceListener(){ 
				@SuppressLint("NewApi")
				@Override
				public void onServiceDisconnected(int profile) {
					if(profile == BluetoothProfile.HEADSET)
					{
						mHeadset = null;
					}
				}
				@SuppressLint("NewApi")
				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					if(profile == BluetoothProfile.HEADSET)
					{
						// The proxy is stored only for the headset profile; the reflective call
						// below uses mHeadset in every case.
						mHeadset = (BluetoothHeadset) proxy;
					}
					
					try 
					{  
			            Method method;            
			            // connect(BluetoothDevice) is looked up on BluetoothHeadset by name and
			            // invoked with the device captured when the listener was made.
			            method = BluetoothHeadset.class.getMethod( "connect", BluetoothDevice.class);
			            // The returned Boolean is unboxed into mHeadsetFlag.
			            mHeadsetFlag = (Boolean) method.invoke(mHeadset, device);
					}
					catch (NoSuchMethodException e) 
					{            
			            e.printStackTrace();        
				    }
					catch (IllegalArgumentException e) 
					{            
				        e.printStackTrace();        
				    }
					catch (IllegalAccessException e) 
					{            
			            e.printStackTrace();         
			        }
					catch (InvocationTargetException e) 
					{            
			            e.printStackTrace();         
			        }
					
				}
			};
			return sl;
		}
		//配对A2DP连接
		@SuppressLint("NewApi")
		public ServiceListener connectA2dp(final BluetoothDevice device)
		{
			ServiceListener sl = new ServiceListener(){
				@Override
				public void onServiceDisconnected(int profile) {
					if(profile == BluetoothProfile.A2DP)
					{
						mA2dp = null;
					}
				}

				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					if(profile == BluetoothProfile.A2DP)
					{
						mA2dp = (BluetoothA2dp) proxy;
					}
					
					try 
					{  
			            Method method;            
			            method = BluetoothA2dp.class.getMethod("connect",BluetoothDevice.class);            
			            // Invoked on mA2dp, the proxy stored just above for the A2DP profile.
			            mA2dpFlag = (Boolean) method.invoke(mA2dp, device);
					}
					catch (NoSuchMethodException e) 
					{            
			            e.printStackTrace();        
				    }
					catch (IllegalArgumentException e) 
					{            
				        e.printStackTrace();        
				    }
					catch (IllegalAccessException e) 
					{            
			            e.printStackTrace();         
			        }
					catch (InvocationTargetException e) 
					{            
			            e.printStackTrace();         
			        }
					
				}
			};
			return sl;
		}
		//耳机设备断开
		@SuppressLint("NewApi")
		public ServiceListener disconnectHeadset(final BluetoothDevice device)
		{
			ServiceListener sl = new ServiceListener(){ 
				@Override
				public void onServiceDisconnected(int profile) {
					if(profile == BluetoothProfile.HEADSET)
					{
						mHeadset = null;
					}
				}

				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					if(profile == BluetoothProfile.HEADSET)
					{
						mHeadset = (BluetoothHeadset) proxy;
					}
					
					try 
					{  
			            Method method;            
			            method = BluetoothHeadset.class.getMethod( "disconnect", BluetoothDevice.class);       
			            // The disconnect result is not read; failures only print a stack trace.
			            method.invoke(mHeadset, device);
					}
					catch (NoSuchMethodException e) 
					{            
			            e.printStackTrace();        
				    }
					catch (IllegalArgumentException e) 
					{            
				        e.printStackTrace();        
				    }
					catch (IllegalAccessException e) 
					{            
			            e.printStackTrace();         
			        }
					catch (InvocationTargetException e) 
					{            
			            e.printStackTrace();         
			        }
					
				}
				
			};
			return sl;
		}
		//A2DP设备断开
		@SuppressLint("NewApi")
		public ServiceListener disconnectA2dp(final BluetoothDevice device)
		{
			ServiceListener sl = new ServiceListener(){

				@SuppressLint("NewApi")
				@Override
				public void onServiceDisconnected(int profile) {
					if(profile == BluetoothProfile.A2DP)
					{
						mA2dp = null;
					}
				}

				@SuppressLint("NewApi")
				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					if(profile == BluetoothProfile.A2DP)
					{
						mA2dp = (BluetoothA2dp) proxy;
					}
					
					try 
					{  
			            Method method;            
			            method = BluetoothA2dp.class.getMethod("disconnect",BluetoothDevice.class);            
			            // The result is ignored, as in disconnectHeadset.
			            method.invoke(mA2dp, device);
					}
					catch (NoSuchMethodException e) 
					{            
			            e.printStackTrace();        
				    }
					catch (IllegalArgumentException e) 
					{            
				        e.printStackTrace();        
				    }
					catch (IllegalAccessException e) 
					{            
			            e.printStackTrace();         
			        }
					catch (InvocationTargetException e) 
					{            
			            e.printStackTrace();         
			        }
					
				}
			};
			return sl;
		}
		//更新搜索到配对的设备
		public void addScanBonding(RemoteDeviceItem item,int pos)
		{
			int length = 0;
			length = length + mItems.size();
			
			if(!mItems.contains(item))
			{
				// If no scanned row is left, the scan heading is appended first, so pos must still
				// fall after that heading and within 0..size.
				if(mDevScannedCount == 0)
				{
					GroupTagItem tag = new GroupTagItem(context.getResources().getString(R.string.can_find));
					addGroupTag(tag);
					length = length + 1;
				}
				// Unlike addScanDevice, the row goes to pos; length is not used for the insert.
				mItems.add(pos, item);
				
				// Counted like any scanned row, so removeItem's heading cleanup covers bonding
				// rows too.
				mDevScannedCount++;
			}
			
			notifyDataSetChanged();	
		}
}
