/*
 * Lets the user pick one of five share-duration rows and returns the chosen index to the caller.
 * The index arrives in the position extra, defaults to 0, and is shown by a check mark. Tapping a
 * row updates timeIndex and the marks, and both the back button and system back return the index
 * under the same key with RESULT_OK.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;

/**
 * 分享时间选择
 */

public class ShareTimeSelectActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton btn_back;
	private RelativeLayout rl_one;
	private ImageView check_one;
	private RelativeLayout rl_two;
	private ImageView check_two;
	private RelativeLayout rl_three;
	private ImageView check_three;	
	private RelativeLayout rl_four;
	private ImageView check_four;	
	private RelativeLayout rl_five;
	private ImageView check_five;
	
	/**
	 * Index 0 to 4 of the selected row; it is returned unchanged if no row is tapped.
	 */
	private int timeIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_time_select);
		initValue();
		initView();
	}

	private void initValue() {
		// A value outside 0 to 4, for example 7, leaves every check mark hidden but is still
		// passed back as is unless a row is tapped.
		timeIndex=getIntent().getIntExtra("position", 0);
	}
	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		
		rl_one=(RelativeLayout) findViewById(R.id.rl_one);
		check_one=(ImageView) findViewById(R.id.check_one);
		rl_two=(RelativeLayout) findViewById(R.id.rl_two);
		check_two=(ImageView) findViewById(R.id.check_two);		
		rl_three=(RelativeLayout) findViewById(R.id.rl_three);
		check_three=(ImageView) findViewById(R.id.check_three);
		rl_four=(RelativeLayout) findViewById(R.id.rl_four);
		check_four=(ImageView) findViewById(R.id.check_four);
		rl_five=(RelativeLayout) findViewById(R.id.rl_five);
		check_five=(ImageView) findViewById(R.id.check_five);
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		rl_four.setOnClickListener(this);
		rl_five.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		showCheck(timeIndex);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishForResult();
			break;
		case R.id.rl_one:
			refreshCheck(0);
			break;
		case R.id.rl_two:
			refreshCheck(1);
			break;
		case R.id.rl_three:
			refreshCheck(2);
			break;	
		case R.id.rl_four:
			refreshCheck(3);
			break;
		case R.id.rl_five:
			refreshCheck(4);
			break;
		default:
			break;
		}
	}
	/**
	 * For an index from 0 to 4, exactly one mark is visible and the rest are GONE.
	 */
	private void showCheck(int index) {
		check_one.setVisibility(index==0?View.VISIBLE:View.GONE);
		check_two.setVisibility(index==1?View.VISIBLE:View.GONE);
		check_three.setVisibility(index==2?View.VISIBLE:View.GONE);
		check_four.setVisibility(index==3?View.VISIBLE:View.GONE);
		check_five.setVisibility(index==4?View.VISIBLE:View.GONE);
	}
	/**
	 * Stores the index before redrawing so the result sent by finishForResult matches the visible
	 * mark.
	 */
	private void refreshCheck(int index) {
		timeIndex=index;
		showCheck(index);
	}
	
	/**
	 * Reports RESULT_OK on every exit path, including back, with the current index under position.
	 */
	private void finishForResult(){
	
		Intent intent=new Intent();
		intent.putExtra("position",timeIndex);
		setResult(RESULT_OK,intent);
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	@Override
	public void onBackPressed() {
		// Overridden so system back also delivers the result instead of the default cancelled
		// result.
		finishForResult();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share_time_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
