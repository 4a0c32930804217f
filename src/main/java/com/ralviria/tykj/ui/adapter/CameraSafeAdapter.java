/*
 * Shows each camera terminal with an on/off switch for its alarm setting and, when the setting is
 * on, a row that opens AlarmPolicyListActivity for that terminal. Tapping the switch of an online
 * terminal builds a setAlarm request from the shared Windows account and session plus the
 * terminal's DevID. The request is sent through a SoapTask with the holder itself as listener. The
 * reply reaches onSuccess or onFailed, which hide the progress dialog shown before sending. When
 * the Result is 0, the terminal's isSafeSetOpen flag is flipped so later binds reflect the new
 * state, and codes 2 and 11 send the user back to LoginActivity and finish the hosting activity.
 */
package com.ralviria.tykj.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.AlarmPolicyListActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.List;

import org.json.JSONObject;

public class CameraSafeAdapter extends BaseAdapter{
    private Activity context;
    private List<Terminal> dataList;

    public CameraSafeAdapter() {

    }

    public CameraSafeAdapter(List<Terminal> dataList, Activity context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList != null?dataList.size():0;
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
        ViewHolder holder;
        if(convertView==null){
            // Each new row gets its own holder, and with it its own click listeners and SoapTask,
            // kept in the view's tag for reuse.
            convertView =LayoutInflater.from(context).inflate(R.layout.item_safe_set, null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.bind(dataList.get(position),position);
        return convertView;
    }


    /**
     * Each holder sends its own setAlarm request and handles the reply for the terminal the
     * request was sent for.
     */
    public class ViewHolder implements SoapTaskListener{

        private TextView txt_camera_name;
        public Terminal terminal;
        public int position;

        private ImageButton btn_safeSet;
        private RelativeLayout rl_time_set;

        private SoapTask task;
        private Terminal requestTerminal;

        private final int SET_ALARM = 0;

        public ViewHolder(View view) {
            txt_camera_name = (TextView)view.findViewById(R.id.txt_camera_name);
            btn_safeSet = (ImageButton)view.findViewById(R.id.btn_safeSet);
            rl_time_set = (RelativeLayout)view.findViewById(R.id.rl_time_set);

            // The listeners are attached once here but read the terminal field at click time, so
            // they act on whichever terminal bind last set.
            btn_safeSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!terminal.getOnlineFlag().equals("Y")){
                        Toast.makeText(context, "摄像机不在线，无法设置！", Toast.LENGTH_SHORT).show();
                    }else{
                        // The flag sent is the opposite of the current state: an open setting
                        // sends "0" to turn it off, and a closed one sends "1".
                        if(terminal.isSafeSetOpen()){//开--->关
                            setAlarmFlag(0,"0");
                        }else{
                            setAlarmFlag(0,"1");
                        }
                    }
                }
            });

            rl_time_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AlarmPolicyListActivity.class);
                    intent.putExtra("terminal",terminal);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
        }

        public void bind(final Terminal terminal, int position) {
            this.position = position;
            this.terminal = terminal;
            txt_camera_name.setText(terminal.getDevName());

            // An offline terminal shows the switch off and hides the time row, whatever
            // isSafeSetOpen holds.
            if(terminal.getOnlineFlag().equals("Y")){
                if(terminal.isSafeSetOpen()){
                    rl_time_set.setVisibility(View.VISIBLE);
                    btn_safeSet.setBackgroundResource(R.drawable.switch_on);
                }else{
                    rl_time_set.setVisibility(View.GONE);
                    btn_safeSet.setBackgroundResource(R.drawable.switch_off);
                }
            }else{
                rl_time_set.setVisibility(View.GONE);
                btn_safeSet.setBackgroundResource(R.drawable.switch_off);
            }
        }

        private void setAlarmFlag(int requestId,String flag) {
            // Each parameter is wrapped as an object with a value and a type of "string", and all
            // of them sit under one setAlarmReq key; AlarmType is fixed at "1", ChannelNo and
            // DIDONo at "0", and only DevID and AlarmFlag vary.
            JSONObject paramJson = new JSONObject();
            try{
                JSONObject param = null;

                JSONObject Account = new JSONObject();
                JSONObject LoginSession = new JSONObject();
                JSONObject DevID = new JSONObject();
                JSONObject AlarmType = new JSONObject();
                JSONObject ChannelNo = new JSONObject();
                JSONObject AlarmFlag = new JSONObject();
                JSONObject DIDONo = new JSONObject();

                Account.put("value",Windows.account);
                Account.put("type", "string");
                LoginSession.put("value",Windows.loginSession);
                LoginSession.put("type", "string");
                DevID.put("value", terminal.getDevID());
                DevID.put("type", "string");
                AlarmType.put("value", "1");
                AlarmType.put("type", "string");
                ChannelNo.put("value", "0");
                ChannelNo.put("type", "string");
                AlarmFlag.put("value", flag);
                AlarmFlag.put("type", "string");
                DIDONo.put("value", "0");
                DIDONo.put("type", "string");

                param = new JSONObject();
                param.put("Account", Account);
                param.put("LoginSession", LoginSession);
                param.put("DevID", DevID);
                param.put("AlarmType", AlarmType);
                param.put("ChannelNo", ChannelNo);
                param.put("AlarmFlag", AlarmFlag);
                param.put("DIDONo", DIDONo);
                paramJson.put("setAlarmReq", param);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                CustomProgress.hideProgressDialog();
                return;
            }
            // A still-running earlier request from this holder is cancelled before the new one
            // starts.
            if (task!=null) {
                task.cancel(true);
            }

            CustomProgress.show(context,"正在加载",false,null);
            // requestTerminal is captured just before executing, so the reply is applied to the
            // terminal that was tapped even if this recycled holder has been rebound to another
            // terminal in the meantime.
            requestTerminal = terminal;
            task=new SoapTask("setAlarm", this,requestId);
            task.execute(new String[] { "setAlarm",paramJson.toString()});
        }

        @Override
        public void onFailed(String error, String address, int requestId) {
            // A failed request only hides the progress dialog and shows the generic message; the
            // switch and the terminal's state stay unchanged.
            CustomProgress.hideProgressDialog();
            Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(JSONObject jsonObject, String address, int requestId) {
         try{
             CustomProgress.hideProgressDialog();
             JSONObject jsonBody = jsonObject.getJSONObject("Body");
             if (address.equals("setAlarm")){
                 // The reply is read as Body, then setAlarmRes, then its integer Result; a missing
                 // key throws and falls to the catch below.
                 int resultCode = (int)jsonBody.getJSONObject("setAlarmRes").getInt("Result");
                 switch (resultCode) {
                     case 0:
                         // Code 0 flips requestTerminal's stored state, reading its current value
                         // to decide the direction; e.g. a terminal that was open becomes closed
                         // and gets the closed toast.
                         if(requestTerminal.isSafeSetOpen()){
                             // Views change only when this holder still shows the same terminal
                             // object; otherwise updating the model is enough, since the next bind
                             // of that terminal reads the new flag.
                             if(requestTerminal == terminal){
                                 rl_time_set.setVisibility(View.GONE);
                                 btn_safeSet.setBackgroundResource(R.drawable.switch_off);
                             }
                             requestTerminal.setIsSafeSetOpen(false);
                             Toast.makeText(context, requestTerminal.getDevName() + "的动态已关闭!", Toast.LENGTH_SHORT).show();
                         }else {
                             if(requestTerminal == terminal){
                                 rl_time_set.setVisibility(View.VISIBLE);
                                 btn_safeSet.setBackgroundResource(R.drawable.switch_on);
                             }
                             requestTerminal.setIsSafeSetOpen(true);
                             Toast.makeText(context, requestTerminal.getDevName() + "的动态已打开!", Toast.LENGTH_SHORT).show();
                         }
                         break;
                     case 2:
                     case 11: //账户已在其他设备登录
                         CustomProgress.hideProgressDialog();
                         Toast.makeText(context, "您的账户已在其他手机或平板上登录，请重新登录！", Toast.LENGTH_SHORT).show();
                         // Finishing the current activity after starting LoginActivity returns the
                         // user to login instead of this list.
                         Intent intent = new Intent(context, LoginActivity.class);
                         context.startActivity(intent);
                         context.finish();
                         break;
                     default:
                         Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                         break;
                 }
             }
         }catch(Exception e){
             // Parsing errors and unexpected reply shapes are dropped without a message, apart
             // from hiding the dialog.
             CustomProgress.hideProgressDialog();
         }
        }
    }
}
