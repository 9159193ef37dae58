/*
 * Adapts a list of account name strings to recycled rows. It binds each row's name and its two
 * click targets to that row's position, and forwards clicks to OnClicked as the index. The adapter
 * never changes the list itself, and setList only swaps the reference without notifying, so
 * changes appear only when the caller refreshes.
 */
package com.calribex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.util.List;

/**
 * Rows of the saved-accounts drop-down: the account name and a delete control. Tapping a row
 * selects the account; tapping its delete control removes it (both through OnClicked).
 */
public class XmwAccountAdapter extends BaseAdapter {

	public interface OnClicked {
		void onItemSelected(int index);

		void onItemDelete(int index);
	}

	private Context context;
	private List<String> list;
	private OnClicked onClicked;

	public XmwAccountAdapter(Context context, List<String> list) {
		this.context = context;
		setList(list);
	}

	public void setOnClicked(OnClicked onClicked) {
		this.onClicked = onClicked;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, or counting throws.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.account_item, parent, false);
			holder = new ViewHolder();
			holder.row = convertView.findViewById(R.id.account_item_layout);
			holder.name = (TextView) convertView.findViewById(R.id.account_item_text);
			holder.delete = convertView.findViewById(R.id.del_account);
			// The holder rides in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// Listeners are replaced on every bind, because a recycled row must report its new
		// position, not the one it was first created for.
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClicked must be called before any tap; with no callback set, a tap throws
				// here.
				onClicked.onItemSelected(position);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClicked.onItemDelete(position);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		View row;
		TextView name;
		View delete;
	}
}
