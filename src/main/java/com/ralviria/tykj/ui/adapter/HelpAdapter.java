/*
 * List adapter over HelpSelService entries that fills each row's title and content from the item
 * at that position.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.model.HelpSelService;

import java.util.List;

/**
 * 帮助中心列表：每行一条帮助的标题和内容。
 */
public class HelpAdapter extends BaseAdapter {

	private Context context;
	private List<HelpSelService> dataList;

	/**
	 * The list is held by reference, so changes to it appear only after the owner calls
	 * notifyDataSetChanged.
	 */
	public HelpAdapter(Context context, List<HelpSelService> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled row is given; inflating with a null
			// parent means the row root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
		}
		// The views are looked up on every call, because recycled rows carry no holder.
		TextView txt_help_title = (TextView) convertView.findViewById(R.id.txt_help_title);
		TextView txt_help_content = (TextView) convertView.findViewById(R.id.txt_help_content);
		txt_help_title.setText(dataList.get(position).getTitle());
		txt_help_content.setText(dataList.get(position).getContent());
		return convertView;
	}
}
