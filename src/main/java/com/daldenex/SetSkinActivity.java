/*
 * A picker for one of four background drawables shown in a grid. The caller passes the index of
 * the current background as the extra first_bg_id, and onCreate builds one ChatBg per drawable in
 * mResIds order with that index marked selected. Tapping a cell moves the selection and returns
 * the chosen resource id and grid position to the caller with result code 20. The activity then
 * finishes.
 */
package com.daldenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenex.entity.ChatBg;

import java.util.ArrayList;
import java.util.List;

public class SetSkinActivity extends Activity{
	//定义变量
	private GridView mGridview;
	private GridViewAdapter mAdapter;
	private ImageView mBack;
	private List<ChatBg> mList;
	/**
	 * Index into mResIds of the background that was selected when the screen opened.
	 */
	private int mId;
	private Intent mIntent;
	/**
	 * The order of this array defines the index used for first_bg_id, both on the way in and on
	 * the way out.
	 */
	private int[] mResIds;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_skin);
		
		//初始化控件
		mGridview = (GridView)findViewById(R.id.skin_gridview);
		mList = new ArrayList<ChatBg>();
		mBack = (ImageView)findViewById(R.id.skinReturn);
		//监听返回键事件
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetSkinActivity.this.finish();
			}
		});

		//获取是哪种皮肤选中
		Intent intent = getIntent();
		// The starting intent must carry extras or b is null. A missing first_bg_id reads as 0,
		// which selects the first background.
		Bundle b = intent.getExtras();
		mId = b.getInt("first_bg_id");
		mResIds = new int[]{R.drawable.main_bg4,R.drawable.main_bg2,
				R.drawable.main_bg11,R.drawable.main_bg14};

		//给皮肤设置资源id和是否被选中
		ChatBg skin;
		for(int i = 0;i < mResIds.length; i ++){
			skin = new ChatBg();
			skin.setResId(mResIds[i]);
			// An mId outside 0 to 3 leaves no cell marked.
			if(mId == i){
				skin.setSelected(true);
			}else{
				skin.setSelected(false);
			}

			mList.add(skin);
		}

		//适配器初始化
		mAdapter = new GridViewAdapter(mList);
		//设置适配器
		mGridview.setAdapter(mAdapter);
		//监听选择图片的动作
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// The old selection is found with getChatBgById(mId), which needs mId inside mResIds.
			// Example: opened with 1, tapping cell 3 clears cell 1, marks cell 3 and returns
			// main_bg14 with first_bg_id 3.
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				//将之前的值设为false
				mAdapter.getChatBgById(mId).setSelected(false);
				ChatBg cb = (ChatBg)mAdapter.getItem(position);
				cb.setSelected(true);
				//刷新界面
				mAdapter.notifyDataSetChanged();
				//返回要换成的皮肤的id和资源的id
				mIntent = new Intent();
				mIntent.putExtra("first_bg_resource",cb.getResId());
				// The grid position is returned as "first_bg_id", the same index scheme read at
				// startup.
				mIntent.putExtra("first_bg_id",position);
				// Result code 20 and both extras go back to the activity that started this one for
				// a result.
				SetSkinActivity.this.setResult(20, mIntent);
				SetSkinActivity.this.finish();
			}
		});

	}

	class GridViewAdapter extends BaseAdapter{
		private List<ChatBg> list;
		private LayoutInflater inflater;

		public GridViewAdapter(List<ChatBg> list){
			this.list = list;
			inflater = (LayoutInflater)SetSkinActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Finds the item by comparing resource ids with mResIds[id] rather than by list position,
		 * and returns null if none matches. Because the list was built in array order, id i yields
		 * item i.
		 */
		public ChatBg getChatBgById(int id){
			ChatBg cb = null;
			for(ChatBg c : list){
				if(c.getResId() == mResIds[id]){cb = c;break;}
			}
			return cb;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled through the ViewHolder stored as the view's tag. Both branches below
		 * set visibility because a reused cell keeps whatever state it had for the item it showed
		 * before.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.set_ski_item, null);
				holder = new ViewHolder();

				holder.background = (ImageView)convertView.findViewById(R.id.photo_item_img);
				holder.isSelected = (ImageView)convertView.findViewById(R.id.bg_isSelected);
				holder.tip = (TextView)convertView.findViewById(R.id.photo_item_title);

				convertView.setTag(holder);

			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			//设置图片和选择状态
			holder.background.setImageResource(list.get(position).getResId());
			if(list.get(position).isSelected()){
				holder.isSelected.setVisibility(View.VISIBLE);
				holder.isSelected.setImageResource(R.drawable.bg_selected);
				// The tip is hidden for the selected cell and shown again for the others.
				holder.tip.setVisibility(View.INVISIBLE);
			}else{
				holder.isSelected.setVisibility(View.INVISIBLE);
				holder.tip.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder{
			ImageView background;  //背景图片
			ImageView isSelected;//是否被选择
			TextView tip;

		}

	}

}
