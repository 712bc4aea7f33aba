/*
 * Backs a popup ListView with a list of PopupListItem entries and builds one row view per entry.
 * Rename entries are pushed to the front and cancel entries appended to the end, each only if an
 * equal entry is not already there. Removal by index redraws the list. getView picks a row layout
 * from the item's type. Rename rows show a fixed title plus the item's name, while every other
 * handled type reuses one single-label layout with a different string resource. Recycled rows keep
 * their TextView lookups in a holder stored as the view's tag.
 */
package com.daldenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldenex.R;
import com.daldenex.list.popupwindow.CancelPair;
import com.daldenex.list.popupwindow.PopupListItem;
import com.daldenex.list.popupwindow.RenameItem;

import java.util.ArrayList;
import java.util.Iterator;

public class PopupWindowAdapter extends BaseAdapter
{
    /**
     * Rows in display order; positions handed in by the ListView index straight into this list.
     */
    private ArrayList<PopupListItem> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public PopupWindowAdapter(Context context)
    {
        this.mList = new ArrayList<PopupListItem>();
        this.mContext = context;
        // The inflater is looked up once here and reused by every getView call.
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inserts at index 0, so the most recently added rename entry shows first. Duplicates are
     * found through equals via contains and skipped without notice. Unlike removeItem, this does
     * not call notifyDataSetChanged, so a list already showing the adapter is not told of the
     * change by this call.
     */
    public void addRenameItem(RenameItem item)
    {
        if (!mList.contains(item))
        {
            mList.add(0, item);
        }
    }

    /**
     * Appends to the end and skips an entry equal to one already present. Like addRenameItem, it
     * does not notify the list.
     */
    public void addCancelItem(CancelPair item)
    {
        if (!mList.contains(item))
        {
            mList.add(item);
        }
    }

    /**
     * Position of the first entry equal to item, or -1 when there is none.
     */
    public int getItemIndex(PopupListItem item)
    {
        return mList.indexOf(item);
    }

    /**
     * Linear scan for the first rename-type entry whose name equals name exactly, case included.
     * Entries of other types are passed over even if their name matches. Returns -1 when nothing
     * matches, including on an empty list.
     */
    public int getItemIndexByName(String name)
    {
        Iterator<PopupListItem> iter = mList.iterator();
        while (iter.hasNext())
        {
            PopupListItem item = iter.next();
            if ((item.getType() == PopupListItem.POPUPLISTITEM_TYPE_RENAME) && (item.getName().equals(name)))
            {
                // The position is recovered with indexOf, which walks the list again from the
                // start and returns the first equal entry.
                return getItemIndex(item);
            }
        }

        return -1;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size-1, and later entries shift
     * down by one. For example, removing 0 from [rename, cancel] leaves cancel at position 0.
     */
    public void removeItem(int index)
    {
        this.mList.remove(index);
        // The ListView redraws, so the removed row disappears at once.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so after a removal the same entry reports a different id.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        PopupListItem item = (PopupListItem) getItem(position);
        // The item's type doubles as the view type, so ListView hands a recycled row back only to
        // a position of the same type. That is what lets getView cast convertView's tag to the
        // matching holder class.
        return item.getType();
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView sizes its recycler by this count, so every value getItemViewType returns must
        // lie in 0 to 13.
        return 14;
    }

    @Override
    public boolean isEnabled(int position)
    {
        PopupListItem item = (PopupListItem) getItem(position);
        int type = item.getType();
        // Tag-type rows cannot be clicked; every other type falls back to BaseAdapter, which
        // enables it.
        return (type == PopupListItem.POPUPLISTITEM_TYPE_TAG) ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PopupListItem item = (PopupListItem) this.getItem(position);
        int type = getItemViewType(position);

        switch (type)
        {
            case PopupListItem.POPUPLISTITEM_TYPE_RENAME:
            {
                ViewHolderRename holder;
                if (null == convertView)
                {
                    // Inflated with no parent, so layout params on the XML root are not applied.
                    // Both TextViews are found once and cached in the holder.
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_rename, null);
                    holder = new ViewHolderRename();

                    holder.title = (TextView) convertView.findViewById(R.id.retitle);
                    holder.alias = (TextView) convertView.findViewById(R.id.alias);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderRename) convertView.getTag();
                }

                RenameItem renameItem = (RenameItem) item;

                String alias = renameItem.getName();

                // The title is always the localized rename string; only the alias line varies per
                // entry.
                holder.title.setText(mContext.getResources().getString(R.string.rename));
                holder.alias.setText(alias);
                break;
            }

            case PopupListItem.POPUPLISTITEM_TYPE_CANCELPAIR:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                // Cancel-pair rows share the single-label layout and ViewHolderCancel with the
                // refresh, headset, A2DP, help, disconnect and voice cases below; only the string
                // resource differs.
                holder.cancel.setText(mContext.getResources().getString(R.string.cancelPair));
                break;
            }

            case PopupListItem.POPUPLISTITEM_TYPE_REFRESH:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.refresh));
            }
            break;

            case PopupListItem.POPUPLISTITEM_TYPE_HEADSET:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.headset));
            }
            break;

            case PopupListItem.POPUPLISTITEM_TYPE_A2DP:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.a2dp));
            }
            break;

            case PopupListItem.POPUPLISTITEM_TYPE_HELP:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.help));
            }
            break;

            case PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_HEADSET:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.disconnect_headset));
            }
            break;

            case PopupListItem.POPUPLISTITEM_TYPE_DISCONNECT_A2DP:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.disconnect_a2dp));
            }

            break;
            case PopupListItem.POPUPLISTITEM_TYPE_VOICE_MIC:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.voice_mic));
            }
            break;
            case PopupListItem.POPUPLISTITEM_TYPE_VOICE_BT:
            {
                ViewHolderCancel holder;
                if (null == convertView)
                {
                    convertView = mInflater.inflate(R.layout.bluetooth_paired_cancelpair, null);
                    holder = new ViewHolderCancel();

                    holder.cancel = (TextView) convertView.findViewById(R.id.cancel);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolderCancel) convertView.getTag();
                }

                holder.cancel.setText(mContext.getResources().getString(R.string.voice_bt));
            }
            break;
        }
        return convertView;
    }

    /**
     * Caches the two label views of a rename row, so rebinding a recycled row skips findViewById.
     */
    static class ViewHolderRename
    {
        TextView title;
        TextView alias;
    }

    /**
     * Caches the single label used by every non-rename row layout.
     */
    static class ViewHolderCancel
    {
        TextView cancel;
    }

}
