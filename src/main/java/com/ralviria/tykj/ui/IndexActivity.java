/*
 * Hosts a four-tab bottom bar that swaps fragments in the main frame, hiding the current one and
 * showing or adding the chosen one with a tag equal to its index, "0" to "3". Only the selected
 * index is saved in the bundle; after recreation the fragments are found again by those tags and
 * restoreFragment shows the saved one. The static Windows.changeFragment mirrors the selection,
 * and onResume reapplies it, so a value set elsewhere decides the tab shown on return. On create
 * it may open NoticeActivity once, driven by a preference flag, and asks the web service for the
 * first page of alarms to decide whether the safe tab's red dot is shown. onResume also starts a
 * background GIF list query, run once while Windows.gifFlag stays 1.
 */
package com.ralviria.tykj.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SimpleArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.R;
import com.ralviria.tykj.constant.AppKey;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.model.AlarmInfoBean;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.fragment.AlbumFragment;
import com.ralviria.tykj.ui.fragment.IndexFragment;
import com.ralviria.tykj.ui.fragment.MyFragment;
import com.ralviria.tykj.ui.fragment.SafeFragment;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.webservice.WebServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only on a fresh start; after a restore these stay null and only fragmentArrayList is
     * used.
     */
    private IndexFragment indexFragment;
    private AlbumFragment albumFragment;
    private SafeFragment safeFragment;
    private MyFragment myFragment;
    private FrameLayout mainFrame;
    private RelativeLayout rl_index, rl_album, rl_safe, rl_my;
    private TextView txt_index, txt_album, txt_safe, txt_my;
    private ImageView img_index, img_album, img_safe, img_my;
    private LinearLayout rl_foot;
    private FragmentManager manager;
    /**
     * Bundle key under which onSaveInstanceState stores currentIndex and onCreate reads it back.
     */
    private final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";
    /**
     * Index of the shown tab; showFragment and restoreFragment use it to index fragmentArrayList,
     * so it must stay within 0 to 3.
     */
    private int currentIndex;
    /**
     * Position i holds the fragment for tab i, matching the tag "i" it gets when showFragment adds
     * it.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>(4);
    /**
     * Starts as a placeholder that was never added, so the first showFragment has something to
     * hide before the real tab is shown.
     */
    private Fragment mCurrentFrgment = new Fragment();// 当前fragment

    /**
     * Red dot on the safe tab; getAlarmMessage sets it from the KEY_SHOW_LITTLE_RED preference and
     * a click on the safe tab hides it.
     */
    private View redDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
        initFragment();
        // A non-null bundle means the activity was recreated and the fragment manager has already
        // put back every fragment added earlier, so they are looked up by tag instead of created.
        if (savedInstanceState != null) {// “内存重启”时调用
            currentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT, 0);
            // Emptied before refilling so each index lines up with tag "0" to "3".
            fragmentArrayList.removeAll(fragmentArrayList);
            fragmentArrayList.add(manager.findFragmentByTag("0"));
            fragmentArrayList.add(manager.findFragmentByTag("1"));
            fragmentArrayList.add(manager.findFragmentByTag("2"));
            fragmentArrayList.add(manager.findFragmentByTag("3"));
            // A tab never opened before the restart was never added: it gets a new fragment.
            Fragment[] newFragments = { new IndexFragment(), new AlbumFragment(), new SafeFragment(), new MyFragment() };
            for (int i = 0; i < 4; i++) {
                if (fragmentArrayList.get(i) == null) {
                    fragmentArrayList.set(i, newFragments[i]);
                }
            }
            // Shows the saved tab and hides the others without adding anything; tabs that got a
            // new fragment above are added later by showFragment.
            restoreFragment();// 恢复fragment页面
        } else {
            indexFragment = new IndexFragment();
            albumFragment = new AlbumFragment();
            safeFragment = new SafeFragment();
            myFragment = new MyFragment();
            fragmentArrayList.add(indexFragment);
            fragmentArrayList.add(albumFragment);
            fragmentArrayList.add(safeFragment);
            fragmentArrayList.add(myFragment);
            showFragment(0);
        }
        // The show_notice flag is cleared with a synchronous commit before NoticeActivity starts,
        // so the notice opens only once per time the flag is set.
        SharedPreferences sharedPrefs = getSharedPreferences("189tykj", MODE_PRIVATE);
        boolean showLittleRed = sharedPrefs.getBoolean("show_notice", false);
        if (showLittleRed) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("show_notice", false);
            editor.commit();
            Intent intentNotice = new Intent(getApplicationContext(), NoticeActivity.class);
            startActivity(intentNotice);
        }
        // Runs on every create, so each new instance requests the alarms again.
        getAlarmMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tempStr = intent.getStringExtra("push");// 接收推送回传的intent
        // Only the value "1" is stored and clears the notifications; any other value or a missing
        // extra is ignored.
        if (null != tempStr && tempStr.equals("1")) {
            LocalStorageUtil.setItem(IndexActivity.this, "push", tempStr);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();// 推送点击后移除通知栏提醒
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the fragments themselves are saved and restored by the fragment
        // manager.
        outState.putInt(CURRENT_FRAGMENT, currentIndex);// 保存当前fragment索引
    }

    private void initView() {
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        rl_index = (RelativeLayout) findViewById(R.id.rl_index);
        rl_album = (RelativeLayout) findViewById(R.id.rl_album);
        rl_safe = (RelativeLayout) findViewById(R.id.rl_safe);
        rl_my = (RelativeLayout) findViewById(R.id.rl_my);
        txt_index = (TextView) findViewById(R.id.txt_index);
        txt_album = (TextView) findViewById(R.id.txt_album);
        txt_safe = (TextView) findViewById(R.id.txt_safe);
        txt_my = (TextView) findViewById(R.id.txt_my);
        img_index = (ImageView) findViewById(R.id.img_index);
        img_album = (ImageView) findViewById(R.id.img_album);
        img_safe = (ImageView) findViewById(R.id.img_safe);
        img_my = (ImageView) findViewById(R.id.img_my);
        rl_foot = (LinearLayout) findViewById(R.id.rl_foot);
        redDot = findViewById(R.id.view_dot);

        // All four tabs route to onClick, which switches on the view id.
        rl_index.setOnClickListener(this);
        rl_album.setOnClickListener(this);
        rl_safe.setOnClickListener(this);
        rl_my.setOnClickListener(this);
    }

    /**
     * Must run before either branch in onCreate, since both the tag lookup and the transactions
     * use manager.
     */
    private void initFragment() {
        manager = getSupportFragmentManager();
    }

    /**
     * Updates the tab colours, records the index, hides the previous fragment, then shows the
     * target if already added or adds it with its index as tag. Example: on tab 0, first click on
     * album finds it not added, so index is hidden and album is added with tag "1". onResume calls
     * this with the index already shown, so the same fragment is hidden and shown in one
     * transaction. commitAllowingStateLoss keeps a switch after state was saved from throwing, at
     * the cost of that change being lost on recreation.
     */
    private void showFragment(int position) {
        changeTextColor(position);// 字体图标颜色变化
        currentIndex = position;
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragmentArrayList.get(currentIndex).isAdded() || mCurrentFrgment == null) {// 已添加则直接显示
            transaction.hide(mCurrentFrgment).show(fragmentArrayList.get(currentIndex));
        } else {
            transaction.hide(mCurrentFrgment).add(R.id.main_frame, fragmentArrayList.get(currentIndex), "" + currentIndex);
        }
        mCurrentFrgment = fragmentArrayList.get(currentIndex);
        transaction.commitAllowingStateLoss();// 允许状态丢失的提交
    }

    /**
     * Restored fragments that were not current are hidden so only the saved tab is visible;
     * mCurrentFrgment is set afterwards so the next showFragment hides the right one.
     */
    private void restoreFragment() {
        changeTextColor(currentIndex);
        FragmentTransaction mBeginTreansaction = manager.beginTransaction();
        for (int i = 0; i < fragmentArrayList.size(); i++) {
            if (i == currentIndex) {
                mBeginTreansaction.show(fragmentArrayList.get(i));
            } else if (fragmentArrayList.get(i).isAdded()) {
                mBeginTreansaction.hide(fragmentArrayList.get(i));
            }
        }
        mBeginTreansaction.commitAllowingStateLoss();// 允许状态丢失的提交
        mCurrentFrgment = fragmentArrayList.get(currentIndex);
    }

    /**
     * Gives the selected tab blue text and its "down" icon, the rest grey text and "up" icons, and
     * stores the position in the static Windows.changeFragment read by onResume. Any position
     * other than 0, 1 or 2 falls to the last branch and selects tab 3.
     */
    private void changeTextColor(int position) {
        if (position == 0) {
            txt_index.setTextColor(Color.parseColor("#5fa6eb"));
            txt_album.setTextColor(Color.parseColor("#555555"));
            txt_safe.setTextColor(Color.parseColor("#555555"));
            txt_my.setTextColor(Color.parseColor("#555555"));
            img_index.setImageResource(R.drawable.icon_index_down);
            img_album.setImageResource(R.drawable.icon_album_up);
            img_safe.setImageResource(R.drawable.icon_safe_up);
            img_my.setImageResource(R.drawable.icon_my_up);
            Windows.changeFragment = 0;
        } else if (position == 1) {
            txt_index.setTextColor(Color.parseColor("#555555"));
            txt_album.setTextColor(Color.parseColor("#5fa6eb"));
            txt_safe.setTextColor(Color.parseColor("#555555"));
            txt_my.setTextColor(Color.parseColor("#555555"));
            img_index.setImageResource(R.drawable.icon_index_up);
            img_album.setImageResource(R.drawable.icon_album_down);
            img_safe.setImageResource(R.drawable.icon_safe_up);
            img_my.setImageResource(R.drawable.icon_my_up);
            Windows.changeFragment = 1;
        } else if (position == 2) {
            txt_index.setTextColor(Color.parseColor("#555555"));
            txt_album.setTextColor(Color.parseColor("#555555"));
            txt_safe.setTextColor(Color.parseColor("#5fa6eb"));
            txt_my.setTextColor(Color.parseColor("#555555"));
            img_index.setImageResource(R.drawable.icon_index_up);
            img_album.setImageResource(R.drawable.icon_album_up);
            img_safe.setImageResource(R.drawable.icon_safe_down);
            img_my.setImageResource(R.drawable.icon_my_up);
            Windows.changeFragment = 2;
        } else {
            txt_index.setTextColor(Color.parseColor("#555555"));
            txt_album.setTextColor(Color.parseColor("#555555"));
            txt_safe.setTextColor(Color.parseColor("#555555"));
            txt_my.setTextColor(Color.parseColor("#5fa6eb"));
            img_index.setImageResource(R.drawable.icon_index_up);
            img_album.setImageResource(R.drawable.icon_album_up);
            img_safe.setImageResource(R.drawable.icon_safe_up);
            img_my.setImageResource(R.drawable.icon_my_down);
            Windows.changeFragment = 3;
        }
    }

    /**
     * Sets the bottom bar to GONE; showFoot makes it visible again.
     */
    public void hideFoot() {
        rl_foot.setVisibility(View.GONE);
    }

    public void showFoot() {
        rl_foot.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because Windows.changeFragment is static, a value written before returning here decides
        // which tab is shown.
        showFragment(Windows.changeFragment);// 静态值
        // The flag is static and set right after the thread starts, so the query runs once until
        // something resets it to 0.
        if (Windows.gifFlag == 0) {//执行一次GIF列表查询方法
            initGifList();
            Windows.gifFlag = 1;
        }
    }

    /**
     * Clicks on the tab already shown do nothing, except for the safe tab, which always clears the
     * dot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_index:
            if (currentIndex != 0) {
                showFragment(0);
            }
            break;
        case R.id.rl_album:
            if (currentIndex != 1) {
                showFragment(1);
            }
            break;
        case R.id.rl_safe:
            if (currentIndex != 2) {
                showFragment(2);
            }
            // Cleared even when the safe tab is already current, so opening it marks the alarms as
            // seen.
            SharedPreferenceUtils.saveData(IndexActivity.this, AppKey.KEY_SHOW_LITTLE_RED, false);
            redDot.setVisibility(View.INVISIBLE);
            break;
        case R.id.rl_my:
            if (currentIndex != 3) {
                showFragment(3);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // On confirm the activity finishes, is removed from ClientApplication and exit is called;
        // cancel does nothing, so the activity stays.
        ConfirmUtil.shortAlert(this, false, null, "确定要退出吗？", new AlertCallback() {

            @Override
            public void confirmCallback() {
                finish();
                ClientApplication.getInstance().removeActivity(IndexActivity.this);
                ClientApplication.getInstance().exit();
            }

            @Override
            public void cancelCallback() {

            }

        });
    }

    private void initGifList() {
        // Runs the query on a new thread so it is off the UI thread; its result is not read here.
        new Thread() {
            public void run() {
                super.run();
                WsUtil.initGifList(Windows.account, Windows.loginSession);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_index, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Requests page 1 of alarms with Windows.pageSize entries, AlarmType 0 and empty Devid,
     * StartTime and EndTime.
     */
    private void getAlarmMessage() {
        final SimpleArrayMap<String, Object> params = new SimpleArrayMap<String, Object>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("Devid", "");
        params.put("CurrPage", 1);
        params.put("PageSize", Windows.pageSize);
        params.put("StartTime", "");
        params.put("EndTime", "");
        params.put("AlarmType", 0);
        WebServiceUtil.callWebService("alarmMessageReq", params, new WebServiceUtil.Response() {

            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.e("alarmMessageReq", String.valueOf(result));
                // Result "0" in Body.alarmMessageRes is the only case handled; on any other code
                // the dot is left as it was.
                JSONObject body = result.optJSONObject("Body");
                JSONObject alarmMessageRes = body.optJSONObject("alarmMessageRes");
                String resultCode = alarmMessageRes.optString("Result");
                if ("0".equals(resultCode)) {
                    try {
                        // getJSONArray throws JSONException when AlarmMessage is a single object;
                        // the catch then reads it as an object. Entries are appended to
                        // alarmInfoBeanList, which is not cleared here.
                        JSONArray AlarmMessageList = alarmMessageRes.getJSONObject("List").getJSONArray("AlarmMessage");
                        for (int i = 0; i < AlarmMessageList.length(); i++) {
                            JSONObject obj = AlarmMessageList.optJSONObject(i);
                            String reportTime = obj.optString("ReportTime");
                            AlarmInfoBean alarmInfoBean = new AlarmInfoBean();
                            alarmInfoBean.setReportTime(reportTime);
                            alarmInfoBeanList.add(alarmInfoBean);
                        }
                        LogUtils.d("alarmInfoBeanList", String.valueOf(alarmInfoBeanList));
                    } catch (JSONException e) {
                        // 只有一条告警时AlarmMessage为对象而非数组
                        e.printStackTrace();
                        try {
                            JSONObject obj = alarmMessageRes.getJSONObject("List").getJSONObject("AlarmMessage");
                            String reportTime = obj.optString("ReportTime");
                            AlarmInfoBean alarmInfoBean = new AlarmInfoBean();
                            alarmInfoBean.setReportTime(reportTime);
                            alarmInfoBeanList.add(alarmInfoBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (alarmInfoBeanList.size() > 0) {
                        // The last seen time is stored per account, with the account as key and 0
                        // as default. Example: stored 1000, first entry parses to 5000, so 4000 >
                        // 0 sets the flag and stores 5000; the same entry next time gives 0 and
                        // changes nothing.
                        long lastAlarmMessageTime = (long) SharedPreferenceUtils.getData(IndexActivity.this, Windows.account, (long)0);
                        // Only the first entry is compared; an unparseable time gives 0, so it
                        // never counts as newer.
                        long currAlarmMessageTime = getTimeStamp(alarmInfoBeanList.get(0).getReportTime());
                        if (currAlarmMessageTime - lastAlarmMessageTime > 0) {
                            SharedPreferenceUtils.saveData(IndexActivity.this, AppKey.KEY_SHOW_LITTLE_RED, true);
                            SharedPreferenceUtils.saveData(IndexActivity.this, Windows.account, currAlarmMessageTime);
                        }
                    }
                    // The dot follows the stored flag, so a flag set earlier and not yet cleared
                    // by the safe tab keeps it visible even without newer alarms.
                    boolean showLittleRed = (boolean) SharedPreferenceUtils.getData(IndexActivity.this, AppKey.KEY_SHOW_LITTLE_RED, false);
                    if (showLittleRed) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Errors are dropped, leaving the dot unchanged.
            @Override
            public void onError(Exception e) {
            }

        });
    }
    
    /**
     * Filled by getAlarmMessage; only element 0 feeds the new-alarm check.
     */
    private List<AlarmInfoBean> alarmInfoBeanList = new ArrayList<>();
    
    /**
     * Parses ReportTime in the default time zone; getTimeStamp is its only user.
     */
    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Returns epoch milliseconds, or 0 when the text does not match the pattern.
     */
    private long getTimeStamp(String stringTime) {
        long time = 0;
        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(stringTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
