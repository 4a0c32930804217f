/*
 * Lets the user pick a cloud recording plan, with 7- or 30-day rolling storage and a length of 1,
 * 3, 6 or 12 months, then passes a filled CloudInfo to OrderInfoActivity. The intent supplies the
 * terminal, the current space type and the days left on an earlier order. Type 1 disables the
 * 30-day choice, and type 3 switches to 30-day and disables 7-day. Radio changes keep
 * cloud_day_select and cloud_package_select in step and refresh the shown deadline through
 * TimeUtil.getDeadline. enterOrder turns the two choices into a package name and a price.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.CloudInfo;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.util.TimeUtil;

/**
 * 购买云服务
 */

public class CloudBuyActivity extends BasicActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private ImageButton btn_back;
	private RadioGroup raGroup_cloud;
	private LinearLayout rl_package_seven;
	private RadioGroup raGroup_package_seven;
	private TextView txt_cloud_deadline;
	private RadioButton raBtn_package_seven_two;
	private RadioButton raBtn_package_seven_three;
	private RadioButton raBtn_package_seven_four;
	private RadioButton raBtn_package_seven_five;
	private RadioButton raBtn_package_thirty_two;
	private RadioButton raBtn_package_thirty_three;
	private RadioButton raBtn_package_thirty_four;
	private RadioButton raBtn_package_thirty_five;
	private RadioButton raBtn_seven;
	private RadioButton raBtn_thirty;

	private LinearLayout rl_package_thirty;
	private RadioGroup raGroup_package_thirty;
	private Button btn_buy_cloud;
	private Handler handler;

	private Terminal terminal;
	/**
	 * Either 7 or 30. It is changed only by the top-level group or by space type 3.
	 */
	private int cloud_day_select = 7;
	/**
	 * Months in the chosen package: 1, 3, 6 or 12. Any other value leaves the price at 0 and the
	 * package name null in enterOrder.
	 */
	private int cloud_package_select = 1;
	/**
	 * Space type from the intent, 0 when absent. Only 1 and 3 change the starting screen.
	 */
	private int sevenOrThirty;
	/**
	 * Set from "key_cloud_left_day", 0 when absent. It is passed with the month count to TimeUtil
	 * for both the deadline text and the total service days.
	 */
	private int dayOrderBefore;// 之前订单剩余时间
	/**
	 * Read in enterOrder by months: 1 uses [0], 3 uses [1], 6 uses [2] and 12 uses [3].
	 */
	private String[] cloudPackage = { "月卡", "季卡", "半年卡", "年卡" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_buy);
		initValue();
		initView();
	}

	private void initValue() {
		Intent intent = getIntent();
		// Reads "key_terminal"; getExtras() must be non-null for this line to succeed.
		terminal = (Terminal) intent.getExtras().get("key_terminal");
		sevenOrThirty = intent.getIntExtra("key_cloud_space_type", 0);
		dayOrderBefore = intent.getIntExtra("key_cloud_left_day", 0);
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		// 云服务最下第一级大按钮组
		raGroup_cloud = (RadioGroup) findViewById(R.id.raGroup_cloud);
		// 云服务7天第二级套餐按钮组
		rl_package_seven = (LinearLayout) findViewById(R.id.rl_package_seven);
		raGroup_package_seven = (RadioGroup) findViewById(R.id.raGroup_package_seven);
		txt_cloud_deadline = (TextView) findViewById(R.id.txt_cloud_deadline);
		raBtn_package_seven_two = (RadioButton) findViewById(R.id.raBtn_package_seven_two);
		raBtn_package_seven_three = (RadioButton) findViewById(R.id.raBtn_package_seven_three);
		raBtn_package_seven_four = (RadioButton) findViewById(R.id.raBtn_package_seven_four);
		raBtn_package_seven_five = (RadioButton) findViewById(R.id.raBtn_package_seven_five);
		// 云服务30天第二级套餐按钮组
		raBtn_package_thirty_two = (RadioButton) findViewById(R.id.raBtn_package_thirty_two);
		raBtn_package_thirty_three = (RadioButton) findViewById(R.id.raBtn_package_thirty_three);
		raBtn_package_thirty_four = (RadioButton) findViewById(R.id.raBtn_package_thirty_four);
		raBtn_package_thirty_five = (RadioButton) findViewById(R.id.raBtn_package_thirty_five);
		// 第一级云服务按钮
		raBtn_seven = (RadioButton) findViewById(R.id.raBtn_cloud_seven);
		raBtn_thirty = (RadioButton) findViewById(R.id.raBtn_cloud_thirty);

		rl_package_thirty = (LinearLayout) findViewById(R.id.rl_package_thirty);
		raGroup_package_thirty = (RadioGroup) findViewById(R.id.raGroup_package_thirty);
		btn_buy_cloud = (Button) findViewById(R.id.btn_buy_cloud);

		raGroup_cloud.setOnCheckedChangeListener(this);
		raGroup_package_seven.setOnCheckedChangeListener(this);
		raGroup_package_thirty.setOnCheckedChangeListener(this);

		btn_buy_cloud.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// Listeners are already attached here. So with type 3, the setChecked call below may run
		// onCheckedChanged, which sets the same values.
		if (sevenOrThirty == 1) {
			raBtn_thirty.setEnabled(false);
			raBtn_thirty.setBackgroundResource(R.drawable.img_thirty_grey);
		} else if (sevenOrThirty == 3) {
			cloud_day_select = 30;
			rl_package_seven.setVisibility(View.GONE);
			rl_package_thirty.setVisibility(View.VISIBLE);
			// 默认选中第一个，月卡
			raBtn_package_thirty_two.setChecked(true);
			cloud_package_select = 1;
			raBtn_seven.setBackgroundResource(R.drawable.img_seven_grey);
			raBtn_seven.setEnabled(false);
		}
		// Shown once at start for the default one-month package.
		txt_cloud_deadline.setText(TimeUtil.getDeadline(cloud_package_select,
				dayOrderBefore));

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All three groups share this listener, so the switch is on the group id, not the button
		// id.
		switch (group.getId()) {
		// 第一步，点击天数.即每天多少天
		case R.id.raGroup_cloud:
			// Changing the storage days shows the matching package panel and checks its first
			// button, which resets the choice to one month.
			if (checkedId == R.id.raBtn_cloud_seven) {
				cloud_day_select = 7;
				if (rl_package_seven.getVisibility() == View.GONE) {
					rl_package_seven.setVisibility(View.VISIBLE);
					rl_package_thirty.setVisibility(View.GONE);
				}
				// 默认选中第一个，月卡
				raBtn_package_seven_two.setChecked(true);

			} else if (checkedId == R.id.raBtn_cloud_thirty) {
				cloud_day_select = 30;
				if (rl_package_thirty.getVisibility() == View.GONE) {
					rl_package_seven.setVisibility(View.GONE);
					rl_package_thirty.setVisibility(View.VISIBLE);
				}
				// 默认选中第一个，月卡
				raBtn_package_thirty_two.setChecked(true);
			}
			// 默认选中月卡
			cloud_package_select = 1;
			// cloud_package_select is set to 1 above even though the setChecked call may already
			// have set it through the package-group branch.
			txt_cloud_deadline.setText(TimeUtil.getDeadline(
					cloud_package_select, dayOrderBefore));

			break;
		// 第二步,点击几个月,. 几个月、几张卡
		case R.id.raGroup_package_seven:
			// Buttons map to months in order: two to 1, three to 3, four to 6, five to 12.
			if (checkedId == R.id.raBtn_package_seven_two) {
				cloud_package_select = 1;
			} else if (checkedId == R.id.raBtn_package_seven_three) {
				cloud_package_select = 3;
			} else if (checkedId == R.id.raBtn_package_seven_four) {
				cloud_package_select = 6;
			} else if (checkedId == R.id.raBtn_package_seven_five) {
				cloud_package_select = 12;
			}
			txt_cloud_deadline.setText(TimeUtil.getDeadline(
					cloud_package_select, dayOrderBefore));
			break;

		case R.id.raGroup_package_thirty:
			// Same button-to-month mapping as the 7-day group.
			if (checkedId == R.id.raBtn_package_thirty_two) {
				cloud_package_select = 1;
			} else if (checkedId == R.id.raBtn_package_thirty_three) {
				cloud_package_select = 3;
			} else if (checkedId == R.id.raBtn_package_thirty_four) {
				cloud_package_select = 6;
			} else if (checkedId == R.id.raBtn_package_thirty_five) {
				cloud_package_select = 12;
			}
			txt_cloud_deadline.setText(TimeUtil.getDeadline(
					cloud_package_select, dayOrderBefore));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_buy_cloud:

			enterOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * 下一步，进入小订单
	 */
	private void enterOrder() {

		// The price depends on both choices. For example, 3 months of 30-day storage gives
		// cloudPackage[1] and 109, and 12 months of 7-day storage gives cloudPackage[3] and 110.
		CloudInfo cloudInfo = new CloudInfo();
		// 价格
		int tempPay = 0;
		// 月卡，季卡。。
		String tempPackage = null;

		// cloudDay 7天滚动云、30天滚动云
		if (cloud_package_select == 1) {
			tempPackage = cloudPackage[0];
			if (cloud_day_select == 7) {
				// 钱
				tempPay = 10;
			} else {
				// 钱
				tempPay = 40;
			}
		} else if (cloud_package_select == 3) {
			tempPackage = cloudPackage[1];
			if (cloud_day_select == 7) {
				// 钱
				tempPay = 29;
			} else {
				// 钱
				tempPay = 109;
			}
		} else if (cloud_package_select == 6) {
			tempPackage = cloudPackage[2];
			if (cloud_day_select == 7) {
				// 钱
				tempPay = 56;
			} else {
				// 钱
				tempPay = 209;
			}
		} else if (cloud_package_select == 12) {
			tempPackage = cloudPackage[3];
			if (cloud_day_select == 7) {
				// 钱
				tempPay = 110;
			} else {
				// 钱
				tempPay = 399;
			}
		}

		// 七天滚动云 30天滚动云
		cloudInfo.setCloudDay(cloud_day_select + "天滚动云录像 " + tempPackage);

		// 7天滚动云 30天滚动云 标志位
		cloudInfo.setCloudDayNo(cloud_day_select);
		// 套餐，月卡，季卡。。
		cloudInfo.setCloudPackageNo(cloud_package_select);
		// 月卡，季卡。。
		cloudInfo.setCloudPackage(tempPackage);
		// 到期时间，即结束如期日期
		cloudInfo.setCloudDeadline(TimeUtil.getDeadline(cloud_package_select,
				dayOrderBefore));
		// 服务期限
		cloudInfo.setDeadline(dayOrderBefore
				+ TimeUtil.getDeadlineDay(cloud_package_select));
		// 金钱
		cloudInfo.setCloudPay(tempPay);

		// By this point CloudInfo holds: the day count joined to the rolling-recording label and
		// package name, both numeric choices, the deadline text, the total days (dayOrderBefore
		// plus TimeUtil.getDeadlineDay of the months), and the price.
		Intent intent = new Intent(this, OrderInfoActivity.class);
		intent.putExtra("key_terminal", terminal);
		intent.putExtra("cloudInfo", cloudInfo);
		
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		

	}

	// 监听系统的返回键
	@Override
	public void onBackPressed() {
		// Same finish and hcy transition as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cloud_buy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
