/*
 * Screen for turning the daily snapshot feature on or off and setting its rule: start hour, end
 * hour and capture interval. onCreate fills the picker lists, creates the UI-thread handler and
 * binds the views, then asks the server for the current rule. Every server call goes through
 * SoapTask, and its reply comes back to onSuccess or onFailed, which branch on the method name.
 * The shared static flag Windows.dayCaptureFlag holds the switch state; it is read when the screen
 * is drawn and when the switch is tapped, and written only after the server confirms a change.
 * When the server reports the session is no longer valid, reLogin logs in again on a worker thread
 * and reports back through the handler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.freamwork.view.PickerView;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 每日缩影设置
 */

public class GifSetActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener{

    private ImageButton btn_back,btn_gif_set,btn_period_select,btn_startTime,btn_endTime;
    private RelativeLayout rl_time_period,rl_startTime,rl_endTime,rl_picker_select,rl_picker_start
            ,rl_picker_end;
    /**
     * Container for the interval, start and end rows; it is shown only while the switch is on.
     */
    private LinearLayout rl_picker_set;
    private TextView txt_time_period,txt_startTime,txt_endTime;
    private Button btn_preserve;
    private PickerView picker_period,picker_start,picker_end;

    /**
     * Request ids handed to SoapTask; onSuccess branches on the method name, not on these ids.
     */
    private final int REQUEST_SET_GIF = 0;
    private final int QUERY_PICTURECOMPOUNDRULE = 1;
    private final int SET_PICTURECOMPOUNDRULE = 2;

    /**
     * Display lists for the three pickers; the text a picker reports is copied into the matching
     * label.
     */
    private List<String> periods = new ArrayList<String>();
    private List<String> startTimes = new ArrayList<String>();
    private List<String> endTimes = new ArrayList<String>();
    /**
     * Lookup lists where the position equals the hour or interval slot; endTimesTemp keeps "00:00"
     * at index 0, while endTimes shows "次日00" there.
     */
    private List<String> periodsTemp = new ArrayList<String>();
    private List<String> startTimesTemp = new ArrayList<String>();
    private List<String> endTimesTemp = new ArrayList<String>();

    /**
     * Labels used when the interval comes from the query reply; they differ from the picker labels
     * ("15分" in the picker, "15分钟" here), so saving must search both lists.
     */
    private String[] intervals = {"15分钟","30分钟","45分钟","1小时"};

    /**
     * Hour indexes written by checkTime and read by setPictureCompoundRule, so checkTime must run
     * before the rule is built.
     */
    private int index_start = 0;
    private int index_end =0;

    /**
     * Holds the only SOAP call in flight; each request method cancels the previous one before
     * starting its own.
     */
    private SoapTask task;

    private GifSetActivity mActivity;

    private Handler handler;

    /**
     * Raw strings from the query reply, with blanks replaced by defaults before they are parsed.
     */
    private String startHour,endHour,interval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_set);

        // initValue must run before the handler and the request methods use mActivity, and
        // initData must run before initView passes the lists to the pickers.
        initValue();
        initData();
        initHandler();
        initView();
    }

    private void initData() {
        periods.add("15分");
        periods.add("30分");
        periods.add("45分");
        periods.add("1小时");

        periodsTemp.add("15分");
        periodsTemp.add("30分");
        periodsTemp.add("45分");
        periodsTemp.add("1小时");

        // Builds zero-padded hour labels, so i=7 gives "07:00" and i=13 gives "13:00"; 24 entries
        // with indexes 0 to 23 equal to the hour.
        for(int i=0;i<24;i++){
            startTimes.add(i<10?("0"+i+":00"):i+":00");
            startTimesTemp.add(i<10?("0"+i+":00"):i+":00");
            // End hour 0 is shown as "次日00" (midnight of the next day), but endTimesTemp stores
            // "00:00". getSelectItem then finds no match for "次日00" and returns 0, which is the
            // same index.
            if(i==0){
                endTimes.add("次日00");
                endTimesTemp.add(i<10?("0"+i+":00"):i+":00");
            }else{
                endTimes.add(i<10?("0"+i+":00"):i+":00");
                endTimesTemp.add(i<10?("0"+i+":00"):i+":00");
            }
        }
    }

    private void initValue() {
        mActivity = this;
    }

    /**
     * 定义回调Handler
     */
    private void initHandler(){
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread and
        // can show toasts and start activities for the reLogin worker.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only reLogin sends this code, with the Integer login result. 0 shows a
                    // success toast; any other value opens LoginActivity and closes this screen.
                    case 16692: //登录
                        CustomProgress.hideProgressDialog();
                        int result = (Integer) msg.obj;
                        if (result == 0) {
                            Toast.makeText(mActivity,"登录成功",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity,"请求失败",Toast.LENGTH_SHORT).show();
                            //登录失败，重新登录
                            Intent intent = new Intent(GifSetActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }


    /**
     * 获取布局
     */
    private void initView() {
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_gif_set = (ImageButton)findViewById(R.id.btn_gif_set);

        rl_time_period = (RelativeLayout)findViewById(R.id.rl_time_period);
        txt_time_period = (TextView)findViewById(R.id.txt_time_period);
        btn_period_select = (ImageButton)findViewById(R.id.btn_period_select);
        picker_period = (PickerView)findViewById(R.id.picker_period);

        rl_startTime = (RelativeLayout)findViewById(R.id.rl_startTime);
        txt_startTime = (TextView)findViewById(R.id.txt_startTime);
        btn_startTime = (ImageButton)findViewById(R.id.btn_startTime);
        picker_start = (PickerView)findViewById(R.id.picker_start);

        rl_endTime = (RelativeLayout)findViewById(R.id.rl_endTime);
        txt_endTime = (TextView)findViewById(R.id.txt_endTime);
        btn_endTime = (ImageButton)findViewById(R.id.btn_endTime);
        picker_end = (PickerView)findViewById(R.id.picker_end);

        btn_preserve = (Button)findViewById(R.id.btn_preserve);

        rl_picker_select = (RelativeLayout)findViewById(R.id.rl_picker_select);
        rl_picker_start = (RelativeLayout)findViewById(R.id.rl_picker_start);
        rl_picker_end = (RelativeLayout)findViewById(R.id.rl_picker_end);
        rl_picker_set = (LinearLayout)findViewById(R.id.rl_picker_set);

        // The text labels, not the pickers, are the source of truth: checkTime and
        // setPictureCompoundRule read the labels that these listeners update.
        picker_period.setData(periods);
        picker_start.setData(startTimes);
        picker_end.setData(endTimes);

        btn_back.setOnClickListener(this);
        btn_gif_set.setOnClickListener(this);
        rl_time_period.setOnClickListener(this);
        rl_startTime.setOnClickListener(this);
        rl_endTime.setOnClickListener(this);
        btn_preserve.setOnClickListener(this);

        picker_period.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                txt_time_period.setText(text);
            }
        });
        picker_start.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                txt_startTime.setText(text);
            }
        });
        picker_end.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                txt_endTime.setText(text);
            }
        });

        // Only the exact string "0" is drawn as off; a null flag is drawn as on and shows the rule
        // rows.
        if(Windows.dayCaptureFlag != null && Windows.dayCaptureFlag.equals("0")){
            btn_gif_set.setBackgroundResource(R.drawable.switch_off);
            rl_picker_set.setVisibility(View.GONE);
        }else{
            btn_gif_set.setBackgroundResource(R.drawable.switch_on);
            rl_picker_set.setVisibility(View.VISIBLE);
        }
        // Runs the query on every open; its reply fills the three labels and positions the
        // pickers.
        queryPictureCompoundRule(QUERY_PICTURECOMPOUNDRULE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.hcy_in,R.anim.hcy_out);
                break;
            case R.id.btn_gif_set:
                // Only "0" counts as off here, matching the drawn switch, so a null or any other flag sends "0" to switch off.
                if(Windows.dayCaptureFlag==null||!Windows.dayCaptureFlag.equals("0")) {
                    setDailyPicFlag(REQUEST_SET_GIF,"0");
                }else{
                    setDailyPicFlag(REQUEST_SET_GIF,"1");
                }
                break;
            case R.id.rl_time_period:
                showPickerView(0);
                break;
            case R.id.rl_startTime:
                showPickerView(1);
                break;
            case R.id.rl_endTime:
                showPickerView(2);
                break;
            // The rule is sent only when the end hour is after the start hour or is next-day
            // midnight; otherwise a toast is shown and nothing is sent.
            case R.id.btn_preserve:
                if(checkTime()){
                    setPictureCompoundRule(SET_PICTURECOMPOUNDRULE);
                }else{
                    showToast("结束时间需大于当前时间",Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Turns the start and end labels back into hour indexes, stores them for the save request, and
     * accepts the pair when the end is index 0 (next-day midnight) or greater than the start.
     * Example: start "08:00" is 8 and end "08:00" is 8, which fails; end "次日00" is 0, which
     * passes.
     */
    private boolean checkTime() {
        boolean flag = false;
        index_start = getSelectItem(txt_startTime.getText().toString(),startTimesTemp);
        index_end = getSelectItem(txt_endTime.getText().toString(),endTimesTemp);
        if(index_end == 0||index_end>index_start){
            flag = true;
        }
        return flag;
    }

    /**
     * Linear search that returns the first matching position. Text that does not match, or an
     * empty list, returns 0, which cannot be told apart from a match on the first entry.
     */
    private int getSelectItem(String select,List<String> list){
        int mIndex = 0;
        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(select)){
                return i;
            }
        }
        return mIndex;
    }

    /**
     * 设置显示PickerView
     * @param flag 0:选择时间间隔view  1:开始时间  2:结束时间
     */
    private void showPickerView(int flag) {
        if(flag == 0) {
            if(rl_picker_select.getVisibility() == View.GONE){
                rl_picker_select.setVisibility(View.VISIBLE);
                btn_period_select.setBackgroundResource(R.drawable.icon_arr_up);
            }else{
                rl_picker_select.setVisibility(View.GONE);
                btn_period_select.setBackgroundResource(R.drawable.icon_arr_down);
            }
            rl_picker_start.setVisibility(View.GONE);
            rl_picker_end.setVisibility(View.GONE);
            btn_startTime.setBackgroundResource(R.drawable.icon_arr_down);
            btn_endTime.setBackgroundResource(R.drawable.icon_arr_down);
        }else if(flag == 1){
            if(rl_picker_start.getVisibility() == View.GONE){
                rl_picker_start.setVisibility(View.VISIBLE);
                btn_startTime.setBackgroundResource(R.drawable.icon_arr_up);
            }else{
                rl_picker_start.setVisibility(View.GONE);
                btn_startTime.setBackgroundResource(R.drawable.icon_arr_down);
            }
            rl_picker_select.setVisibility(View.GONE);
            rl_picker_end.setVisibility(View.GONE);
            btn_period_select.setBackgroundResource(R.drawable.icon_arr_down);
            btn_endTime.setBackgroundResource(R.drawable.icon_arr_down);
        }else{
            if(rl_picker_end.getVisibility() == View.GONE){
                rl_picker_end.setVisibility(View.VISIBLE);
                btn_endTime.setBackgroundResource(R.drawable.icon_arr_up);
            }else{
                rl_picker_end.setVisibility(View.GONE);
                btn_endTime.setBackgroundResource(R.drawable.icon_arr_down);
            }
            rl_picker_select.setVisibility(View.GONE);
            rl_picker_start.setVisibility(View.GONE);
            btn_period_select.setBackgroundResource(R.drawable.icon_arr_down);
            btn_startTime.setBackgroundResource(R.drawable.icon_arr_down);
        }
    }


    /**
     * 设置每日缩影开关参数
     */
    private void setDailyPicFlag(int requestId,String switchStatus) {
        // Each parameter is wrapped as {value, type:"string"} and nested under setDailyPicFlagReq;
        // the same shape is used by the other two request builders.
        JSONObject params = null;
        try {
            params = new JSONObject();

            JSONObject Account = new JSONObject();
            Account.put("value", Windows.account);
            Account.put("type", "string");

            JSONObject LoginSession = new JSONObject();
            LoginSession.put("value", Windows.loginSession);
            LoginSession.put("type", "string");

            JSONObject DayCaptureFlag = new JSONObject();
            DayCaptureFlag.put("value", switchStatus);
            DayCaptureFlag.put("type", "string");

            JSONObject setDailyPicFlagReq= new JSONObject();
            setDailyPicFlagReq.put("Account",Account);
            setDailyPicFlagReq.put("LoginSession",LoginSession);
            setDailyPicFlagReq.put("DayCaptureFlag",DayCaptureFlag);
            // The same object is stored under both keys, so the week flag always carries the same
            // value as the day flag.
            setDailyPicFlagReq.put("WeekCaptureFlag",DayCaptureFlag);

            params.put("setDailyPicFlagReq",setDailyPicFlagReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog opened here is closed in onFailed or in the matching onSuccess
        // branch.
        CustomProgress.show(mActivity, "正在加载",false, null);
        if (task != null) {
            task.cancel(true);
        }
        task = new SoapTask("setDailyPicFlag", this,requestId);
        task.execute("setDailyPicFlag", params.toString());
    }

    /**
     * 查询每日缩影规则参数
     */
    private void queryPictureCompoundRule(int requestId) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            JSONObject Account = new JSONObject();
            Account.put("value", Windows.account);
            Account.put("type", "string");

            JSONObject LoginSession = new JSONObject();
            LoginSession.put("value", Windows.loginSession);
            LoginSession.put("type", "string");

            JSONObject queryPictureCompoundRuleReq= new JSONObject();
            queryPictureCompoundRuleReq.put("Account",Account);
            queryPictureCompoundRuleReq.put("LoginSession",LoginSession);

            params.put("queryPictureCompoundRuleReq",queryPictureCompoundRuleReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            return;
        }
        CustomProgress.show(mActivity, "正在加载",false, null);
        if (task != null) {
            task.cancel(true);
        }
        task = new SoapTask("queryPictureCompoundRule", this,requestId);
        task.execute("queryPictureCompoundRule", params.toString());
    }

    /**
     * 设置每日缩影规则参数
     */
    private void setPictureCompoundRule(int requestId) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            JSONObject Account = new JSONObject();
            Account.put("value", Windows.account);
            Account.put("type", "string");

            JSONObject LoginSession = new JSONObject();
            LoginSession.put("value", Windows.loginSession);
            LoginSession.put("type", "string");

            JSONObject StartHour = new JSONObject();
            // Hours are sent as index strings, which equal the hour: "08:00" becomes "8" and
            // "次日00" becomes "0".
            StartHour.put("value", index_start+"");
            StartHour.put("type", "string");

            JSONObject EndHour = new JSONObject();
            EndHour.put("value", index_end+"");
            EndHour.put("type", "string");

            // 间隔文本可能来自选择器，也可能来自查询结果
            String periodText = txt_time_period.getText().toString();
            // Example: "30分钟" from the query is not in periodsTemp, so it is found at index 1 in
            // intervals and sent as 2. Text that matches neither list gives index 0 and is sent as
            // 1.
            int periodIndex = periodsTemp.contains(periodText)
                    ? getSelectItem(periodText,periodsTemp)
                    : getSelectItem(periodText,Arrays.asList(intervals));

            JSONObject Interval = new JSONObject();
            // The interval is sent as a 1-based slot, from 1 for 15 minutes to 4 for one hour,
            // matching the codes the query reply is decoded with.
            Interval.put("value", periodIndex+1);
            Interval.put("type", "string");

            JSONObject setPictureCompoundRuleReq= new JSONObject();
            setPictureCompoundRuleReq.put("Account",Account);
            setPictureCompoundRuleReq.put("LoginSession",LoginSession);
            setPictureCompoundRuleReq.put("StartHour",StartHour);
            setPictureCompoundRuleReq.put("EndHour",EndHour);
            setPictureCompoundRuleReq.put("Interval",Interval);

            params.put("setPictureCompoundRuleReq",setPictureCompoundRuleReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            return;
        }
        CustomProgress.show(mActivity, "正在加载",false, null);
        if (task != null) {
            task.cancel(true);
        }
        task = new SoapTask("setPictureCompoundRule", this,requestId);
        task.execute("setPictureCompoundRule", params.toString());

    }


    @Override
    public void onFailed(String error, String methodName,int requestId) {
        CustomProgress.hideProgressDialog();
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {

        try {
            JSONObject jsonBody = json.getJSONObject("Body");

            if (methodName.equals("setDailyPicFlag")) {
                CustomProgress.hideProgressDialog();
                JSONObject setDailyPicFlagRes = jsonBody.getJSONObject("setDailyPicFlagRes");
                int result = setDailyPicFlagRes.getInt("Result");
                if (result == 0) { //成功
                    // The new state is taken as the opposite of the current flag, using the same
                    // test onClick used to pick the value it sent, so the flag must not change
                    // between request and reply.
                    if(Windows.dayCaptureFlag==null||!Windows.dayCaptureFlag.equals("0")){
                        //每日缩影开关关闭
                        btn_gif_set.setBackgroundResource(R.drawable.switch_off);
                        Windows.dayCaptureFlag = "0";
                        showToast("每日缩影开关关闭",Toast.LENGTH_SHORT);
                        rl_picker_set.setVisibility(View.GONE);
                    }else{
                        //每日缩影开关打开
                        btn_gif_set.setBackgroundResource(R.drawable.switch_on);
                        Windows.dayCaptureFlag = "1";
                        showToast("每日缩影开关打开", Toast.LENGTH_SHORT);
                        rl_picker_set.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Codes 2 and 11 start the re-login dialog; the query branch below has no such
                    // handling and only shows the generic message.
                    if (result == 2 || result == 11) { //重新登录
                        reLogin();
                    } else {
                        showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
                    }
                }
            }else if (methodName.equals("queryPictureCompoundRule")) {
                CustomProgress.hideProgressDialog();
                JSONObject queryPictureCompoundRuleRes = jsonBody.getJSONObject("queryPictureCompoundRuleRes");
                int result = queryPictureCompoundRuleRes.getInt("Result");
                if (result == 0) { //成功
                    startHour = queryPictureCompoundRuleRes.optString("StartHour");
                    endHour = queryPictureCompoundRuleRes.optString("EndHour");
                    interval = queryPictureCompoundRuleRes.optString("Interval");
                    // Blank fields fall back to start 0, end 0 (next-day midnight) and interval 1
                    // (15 minutes).
                    if(startHour.equals("")){
                        startHour = "0";
                    }
                    if(endHour.equals("")){
                        endHour = "0";
                    }
                    if(interval.equals("")){
                        interval = "1";
                    }
                    // Single-digit hours get a leading zero, so "7" becomes "07:00", matching the
                    // picker and lookup labels.
                    txt_startTime.setText(Integer.parseInt(startHour)<10?"0"+startHour+":00":
                            startHour+":00");
                    // End hour 0 gets the same "次日00" label as picker index 0, so checkTime reads
                    // it back as 0.
                    if(Integer.parseInt(endHour) == 0){
                        txt_endTime.setText("次日00");
                    }else{
                        txt_endTime.setText(Integer.parseInt(endHour)<10?"0"+endHour+":00":
                                endHour+":00");
                    }
                    // Codes "1" to "3" select the first three labels; any other code is shown as
                    // one hour.
                    if(interval.equals("1")){
                        txt_time_period.setText(intervals[0]);
                    }else if(interval.equals("2")){
                        txt_time_period.setText(intervals[1]);
                    }else if(interval.equals("3")){
                        txt_time_period.setText(intervals[2]);
                    }else{
                        txt_time_period.setText(intervals[3]);
                    }

                    // Picker positions follow the same layout as the lists: the interval code
                    // minus one, and the hour as its own index. A non-numeric field makes parseInt
                    // throw, and the catch only closes the dialog.
                    picker_period.setSelected(Integer.parseInt(interval)-1);
                    picker_start.setSelected(Integer.parseInt(startHour));
                    picker_end.setSelected(Integer.parseInt(endHour));
                } else {
                    showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
                }

            }else if (methodName.equals("setPictureCompoundRule")) {
                CustomProgress.hideProgressDialog();
                JSONObject setPictureCompoundRuleRes = jsonBody.getJSONObject("setPictureCompoundRuleRes");
                int result = setPictureCompoundRuleRes.getInt("Result");
                if (result == 0) { //成功
                    showToast("每日缩影策略设置成功",Toast.LENGTH_SHORT);
                } else {
                    if (result == 2 || result == 11) { //重新登录
                        reLogin();
                    } else {
                        showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (Exception e) {
            CustomProgress.hideProgressDialog();
        }
    }

    /**
     * 重新登录
     */
    private void reLogin(){
        // The confirm action shows a progress dialog and runs WsUtil.reLogin on a new thread so
        // the network call stays off the UI thread; the result returns as message 16692. Cancel
        // does nothing.
        ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
            @Override
            public void confirmCallback() {
                CustomProgress.show(mActivity, "正在登录", false, null);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int result = WsUtil.reLogin();
                        Message message = handler.obtainMessage();
                        message.what = 16692;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }.start();
            }

            @Override
            public void cancelCallback() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does the same as the back button: it closes the screen with the same transition
        // animation, without calling the superclass.
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gif_set, menu);
        // Returning true keeps the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
