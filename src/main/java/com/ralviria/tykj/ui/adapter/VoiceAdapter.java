/*
 * Shows recorded voice entries, where each entry is a map whose filetime, createtime and filepath
 * values go into three text views of a voice_item row.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.tykj.R;

import java.util.List;
import java.util.Map;

public class VoiceAdapter extends BaseAdapter {

	protected static final String TAG = "VoiceAdapter";

	private Context context;
	private List<Map<String, String>> voices;

	public VoiceAdapter(Context context, List<Map<String, String>> voices) {
		this.context = context;
		this.voices = voices;
	}

	@Override
	public int getCount() {
		return voices.size();
	}

	@Override
	public Object getItem(int position) {
		return voices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = convertView;
		// A recycled row is reused as it is; only new rows are inflated.
		if (_view == null) {
			_view = LayoutInflater.from(context).inflate(R.layout.voice_item, null);
		}
		String filetime = voices.get(position).get("filetime");
		String filepath = voices.get(position).get("filepath");
		String createtime = voices.get(position).get("createtime");
		// Without a holder, the three views are looked up on every bind.
		TextView voice_length_tv = (TextView) _view.findViewById(R.id.voice_length_tv) ;
		TextView voice_ctreatetime_tv = (TextView) _view.findViewById(R.id.voice_ctreatetime_tv) ;
		TextView voice_filepath_tv = (TextView) _view.findViewById(R.id.voice_filepath_tv);

		// A key that is missing from the map gives null, and TextView shows null text as empty.
		voice_length_tv.setText(filetime);
		voice_ctreatetime_tv.setText(createtime);
		voice_filepath_tv.setText(filepath);

		return _view;
	}

}
