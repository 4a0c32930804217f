/*
 * Lists Wi-Fi networks from Wifissid entries. Each row shows the network name, a security label,
 * the signal strength as text and as an icon, and a mark on the network that is in use. Security
 * codes 0 to 5 are turned into labels through a map that the constructor fills once. The icon is
 * chosen from the signal strength and from whether the network has security turned off.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.model.Wifissid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wifi适配器
 *
 */
public class WifiAdapter extends BaseAdapter {

	private List<Wifissid> dataList;
	private Context context;
	/**
	 * Codes outside 0 to 5 have no entry, so get returns null and the label reads as the prefix
	 * followed by "null".
	 */
	private Map<Integer, String> mapSecurity = new HashMap<Integer, String>();

	public WifiAdapter(Context context, List<Wifissid> dataList) {
		this.context = context;
		this.dataList = dataList;
		initMap();
	}

	private void initMap() {
		mapSecurity.put(0, "无");
		mapSecurity.put(1, "WEP");
		mapSecurity.put(2, "WPA-PSK");
		mapSecurity.put(3, "WPA-PSK /WPA2-PSK");
		mapSecurity.put(4, "WPA2-PSK");
		mapSecurity.put(5, "其它");
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no items.
		return dataList != null ? dataList.size() : 0;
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, null);
			holder = new Holder();
			holder.txt_wifi_name = (TextView) convertView.findViewById(R.id.txt_wifi_name);
			holder.txt_security = (TextView) convertView.findViewById(R.id.txt_security);
			holder.txt_signal = (TextView) convertView.findViewById(R.id.txt_signal);
			holder.img_signal = (ImageView) convertView.findViewById(R.id.img_signal);
			holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Wifissid wifissid = dataList.get(position);
		if (wifissid != null) {
			holder.txt_wifi_name.setText(wifissid.getSsid());
			holder.txt_security.setText("安全性：" + mapSecurity.get(wifissid.getSecurity()));
			holder.txt_signal.setText("信号强度：" + wifissid.getSignal());
			holder.img_signal.setImageResource(getSignalImg(wifissid.getSignal(), wifissid.getSecurity()));
			// INVISIBLE rather than GONE keeps the check icon's space, so rows line up whether or
			// not they are in use.
			if (wifissid.getInUse() == 0) {
				holder.img_select.setVisibility(View.INVISIBLE);
			} else {
				holder.img_select.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class Holder {
		private TextView txt_wifi_name;
		private TextView txt_security;
		private TextView txt_signal;
		private ImageView img_signal;
		private ImageView img_select;
	}

	/**
	 * @param strength 信号强度
	 * @param securityType 安全类型
	 * @return int 信号强度对应的图标
	 */
	private int getSignalImg(int strength, int securityType) {
		// This default covers strengths of 0 or below in both cases, and secured networks above
		// 70. For example, secured at 55 gives icon_wifi_2, open at 80 gives icon_wifi3_nosecu,
		// and secured at 80 keeps icon_wifi3.
		int drawableId = R.drawable.icon_wifi3;
		// Only code 0 counts as open; every other code, including unknown ones, uses the secured
		// icons.
		if (securityType == 0) {
			if (strength > 0 && strength <= 40) {
				drawableId = R.drawable.icon_wifi_nosecu_1;
			} else if (strength > 40 && strength <= 70) {
				drawableId = R.drawable.icon_wifi_nosecu_2;
			} else if (strength > 70) {
				drawableId = R.drawable.icon_wifi3_nosecu;
			}
		} else {
			if (strength > 0 && strength <= 40) {
				drawableId = R.drawable.icon_wifi_1;
			} else if (strength > 40 && strength <= 70) {
				drawableId = R.drawable.icon_wifi_2;
			}
		}
		return drawableId;
	}

}
