/*
 * Lists the names given by setmProvinceDatas. A tap passes the chosen name to the listener and
 * then closes the dialog. onCreate builds the list from the array when the dialog is first shown,
 * so the names must be set before that.
 */
package com.ralviria.tykj.freamwork.view.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选择对话框：列出给定的名称，点选一项后回调所选名称并关闭
 */
public class ChangeAddressDialog extends Dialog {
	/**
	 * The names to list; onCreate and the click handler both read this array, indexed by list
	 * position.
	 */
	private String[] mProvinceDatas;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(getContext());
		// Each list row shows one string of the array in the platform's simple one-line row
		// layout.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mProvinceDatas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is optional; the dialog closes after a tap whether or not one is
				// set.
				if (onAddressCListener != null) {
					onAddressCListener.onClick(mProvinceDatas[position]);
				}
				dismiss();
			}
		});
		setContentView(listView);
	}

	public void setmProvinceDatas(String[] datas) {
		mProvinceDatas = datas;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	public interface OnAddressCListener {
		void onClick(String province);
	}
}
