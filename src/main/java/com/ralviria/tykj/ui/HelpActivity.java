/*
 * Shows a list of help entries fetched from a SOAP web service. onCreate reads the help type from
 * the launching intent, binds an adapter over dataList, then sends one selServiceList request for
 * page 1. The reply reaches onSuccess, which appends each parsed entry to dataList and refreshes
 * the adapter. On failure, an empty result, a non-zero result code or an unreadable reply, the
 * list is hidden and the no-help text is shown instead.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.HelpSelService;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.HelpAdapter;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <功能描述> 帮助中心
 */
public class HelpActivity extends BasicActivity implements SoapTaskListener {

    private BasicActivity mActivity;

    private HelpAdapter adapter;

    private ImageButton btn_back;

    private TextView txt_noHelp;

    private ListView lv_help;

    /**
     * Help category sent as the request's Type field; it is an empty string when the intent has no
     * "helpType" extra.
     */
    private String helpType;

    /**
     * Most recent request, kept so a new request can cancel it first.
     */
    private SoapTask task;

    /**
     * Request id handed to the task; onSuccess ignores it and checks the method name instead.
     */
    private final int SELSERVICELIST_REQUEST = 0;

    /**
     * Handed to HelpAdapter at creation; parseSelServiceMode appends to it, and onSuccess then
     * calls notifyDataSetChanged.
     */
    private List<HelpSelService> dataList = new ArrayList<HelpSelService>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // initValue must run before getSelfInfo because the request reads helpType, and initView
        // must run before it so the views and adapter exist when the reply arrives.
        initValue();
        initView();
        getSelfInfo(SELSERVICELIST_REQUEST);
    }

    /**
     * <功能描述> 初始化数据
     */
    private void initValue() {
        this.mActivity = this;
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle is replaced by an empty one, so the lookup below falls back to
        // its default.
        if (extras == null) {
            extras = new Bundle();
        }
        helpType = extras.getString("helpType", "");
    }

    /**
     * <功能描述> 初始化控件
     */
    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txt_noHelp = (TextView) findViewById(R.id.txt_noHelp);
        lv_help = (ListView) findViewById(R.id.lv_help);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });

        adapter = new HelpAdapter(mActivity, dataList);
        lv_help.setAdapter(adapter);
    }

    /**
     * Each request field is an object holding a value and a type name ("string" or "int"), and all
     * of them are wrapped under "selServiceListReq". Only page 1 is requested, with the page size
     * taken from Windows.pageSize.
     */
    private void getSelfInfo(int requestId) {
        JSONObject params;
        try {
            params = new JSONObject();
            JSONObject account = new JSONObject();
            account.put("value", Windows.account);
            account.put("type", "string");

            JSONObject loginSession = new JSONObject();
            loginSession.put("value", Windows.loginSession);
            loginSession.put("type", "string");

            JSONObject currpage = new JSONObject();
            currpage.put("value", 1);
            currpage.put("type", "int");

            JSONObject pagesize = new JSONObject();
            pagesize.put("value", Windows.pageSize);
            pagesize.put("type", "int");

            JSONObject mtype = new JSONObject();
            mtype.put("value", helpType);
            mtype.put("type", "string");

            JSONObject productType = new JSONObject();
            productType.put("value", Windows.productType);
            productType.put("type", "string");

            JSONObject selServiceListReq = new JSONObject();
            selServiceListReq.put("Account", account);
            selServiceListReq.put("LoginSession", loginSession);
            selServiceListReq.put("CurrPage", currpage);
            selServiceListReq.put("PageSize", pagesize);
            selServiceListReq.put("Type", mtype);
            selServiceListReq.put("ProductType", productType);

            params.put("selServiceListReq", selServiceListReq);

        } catch (Exception e) {
            // If the JSON cannot be built, a timeout message is shown and no request is sent.
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Any earlier request is cancelled, so the field only tracks the latest task.
        if (null != task)
            task.cancel(true);
        // This dialog is closed in onFailed, in onSuccess for selServiceList, or in onSuccess's
        // catch block.
        CustomProgress.show(mActivity, "正在加载", false, null);
        task = new SoapTask("selServiceList", this, requestId);
        task.execute(new String[] {
                "selServiceList", params.toString()
        });
    }

    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        CustomProgress.hideProgressDialog();
        lv_help.setVisibility(View.GONE);
        txt_noHelp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {

        try {
            JSONObject body = json.getJSONObject("Body");
            // Replies for any other method name are ignored, and the progress dialog stays open
            // for them.
            if (methodName.equals("selServiceList")) {
                CustomProgress.hideProgressDialog();
                JSONObject jsonObject = body.getJSONObject("selServiceListRes");
                // Result 0 means success. Results 2 and 11 are both handled as the account being
                // signed in on another device, so LoginActivity is opened. Any other value shows
                // the empty-state text.
                int Result = jsonObject.getInt("Result");
                if (Result == 0) {
                    int TotalCount = jsonObject.getInt("TotalCount");
                    // A TotalCount of 0 skips parsing and shows the empty-state text.
                    if (TotalCount == 0) {
                        lv_help.setVisibility(View.GONE);
                        txt_noHelp.setVisibility(View.VISIBLE);
                    } else {
                        parseSelServiceListJson(jsonObject);
                        adapter.notifyDataSetChanged();
                    }
                } else if (Result == 2 || Result == 11) {
                    showToast("您的账户已在其他手机或平板上登录，请重新登录！",
                            Toast.LENGTH_SHORT);
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    lv_help.setVisibility(View.GONE);
                    txt_noHelp.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Reached when the reply lacks an expected key or has a wrong type.
            CustomProgress.hideProgressDialog();
            lv_help.setVisibility(View.GONE);
            txt_noHelp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getJSONArray throws when SelService is a single object rather than an array. The catch then
     * reads that object as one entry.
     */
    private void parseSelServiceListJson(JSONObject jsonObject) {
        try {
            JSONObject jsonSelServiceAll = jsonObject.getJSONObject("SelServiceAll");
            JSONArray SelServiceAllArray = jsonSelServiceAll.getJSONArray("SelService");
            for (int i = 0; i < SelServiceAllArray.length(); i++) {
                JSONObject json = SelServiceAllArray.getJSONObject(i);
                parseSelServiceMode(json);
            }
        } catch (Exception e1) {
            // A single entry comes as an object instead of an array
            try {
                JSONObject jsonSelServiceAll = jsonObject
                        .getJSONObject("SelServiceAll");
                JSONObject jsonSelService = jsonSelServiceAll.getJSONObject("SelService");
                parseSelServiceMode(jsonSelService);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Missing Title or Content become empty strings through optString. Paragraph tags are removed
     * and "<br />" becomes a newline, so "<p>Step one<br />Step two</p>" becomes "Step one\nStep
     * two".
     */
    private void parseSelServiceMode(JSONObject json) {
        try {
            HelpSelService helpSelService = new HelpSelService();
            helpSelService.setTitle(json.optString("Title"));
            String Content = json.optString("Content");
            Content = Content.replace("</p>", "");
            Content = Content.replace("<p>", "");
            Content = Content.replace("<br />", "\n");
            helpSelService.setContent(Content);
            dataList.add(helpSelService);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Leaves with the same animation as the back button.
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
