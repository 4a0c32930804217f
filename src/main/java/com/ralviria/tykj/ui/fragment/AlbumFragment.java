/*
 * Lists camera files stored on the device (photos, recordings and type "2" entries), filtered by
 * camera and file type, and lets the user open them or select several for deletion. Every reload
 * goes through refreshListView, which queries DbUtil and refills the list that CameraFileAdapter
 * also holds, so the adapter sees changes without a new list. Selection mode is kept in
 * isCheckShow, deleSelect and the visibility of the delete bar, and the click handlers reset all
 * three together. A deletion first removes local files through DeleteLocalUtil and then sends the
 * joined file paths to WsUtil.delGif on a background thread.
 */
package com.ralviria.tykj.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.view.image.ImageActivity;
import com.ralviria.tykj.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.tykj.model.CameraFile;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.GifActivity;
import com.ralviria.tykj.ui.GifSetActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.adapter.CameraFileAdapter;
import com.ralviria.tykj.ui.play.LocalPlayActivityNew;
import com.ralviria.tykj.util.DeleteLocalUtil;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册列表界面
 */
public class AlbumFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SoapTaskListener {

    /**
     * Host activity, cast from the attach callbacks; showFoot and hideFoot on it show and hide the
     * bottom bar when selection mode changes.
     */
    private IndexActivity context;
    private ImageButton btnDelete;// 删除
    private ImageButton btn_gif_set;// 相册轮播设置
    private TextView txtCancel;// 取消
    private TextView txtCameraName;
    private TextView txtFileType;
    private ListView lv_cameraFile;
    private LinearLayout rlDel;
    private TextView txtCheckAll;// 全选
    private TextView txtDelCount;// 删除选择项
    private LinearLayout rlNoCameraFile;
    private RelativeLayout rl_listCamera;
    private LinearLayout llCameraName;
    private RelativeLayout rlFileType;
    private View view;
    private ChangeAddressDialog mChangeAddressDialog;
    private final int DEL_GIF = 0;
    private CameraFileAdapter adapter;
    /**
     * Same instance handed to the adapter in initView; refreshListView clears and refills it in
     * place, so assigning a new list here would leave the adapter showing stale rows.
     */
    private List<CameraFile> list = new ArrayList<CameraFile>();
    /**
     * Files currently chosen for deletion, always a subset of list; every add is preceded by a
     * contains check so a file is never counted twice.
     */
    private List<CameraFile> deleSelect = new ArrayList<CameraFile>();
    /**
     * True while checkboxes are shown; onItemClick uses it to choose between opening a file and
     * toggling its selection.
     */
    private boolean isCheckShow;
    private boolean checkAll;
    private Handler handler;
    /**
     * Camera names for the picker dialog, filled by the same loop as ID so a name's index in this
     * array is its device ID's index there.
     */
    private String[] name;
    private String[] ID;
    /**
     * Empty means no type filter; otherwise one of the typeFlags values.
     */
    private String type;
    /**
     * Empty means all cameras; refreshListView then builds the full ID list itself.
     */
    private String deviceId;
    private int count;
    /**
     * True when the stored key_user_type preference is "1"; it shows the gif setting button and
     * lets check-all include type "2" entries.
     */
    private boolean mainUserType;
    /**
     * At most one request is kept; delGifSecond cancels the previous task before starting a new
     * one.
     */
    private SoapTask task;

    public AlbumFragment() {
    }

    /**
     * Parallel to typeFlags: picking "录像" at index 2 gives the flag "1", and "全部文件" at index 0
     * gives "" (no filter).
     */
    private String[] types = {"全部文件", "照片", "录像", "每日缩影"};
    private String[] typeFlags = {"", "0", "1", "2"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initValue and initHandler must run before initView, which passes mainUserType and
        // handler into the adapter constructor.
        initValue();
        initHandler();
        view = inflater.inflate(R.layout.fragment_album, null);
        initView();
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // IndexActivity.
        this.context = (IndexActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Context overload also sets this field; this one assigns it only on platforms below
        // API 23.
        if (Build.VERSION.SDK_INT < 23) {
            this.context = (IndexActivity) activity;
        }
    }

    /**
     * 初始化gif列表
     */
    private void initGifList() {
        // 手机端相册轮播文件初始化
        new Thread() {
            // Runs WsUtil.initGifList off the UI thread with the account and session held in
            // Windows.
            public void run() {
                super.run();

                WsUtil.initGifList(Windows.account, Windows.loginSession);

            }

        }.start();
    }

    private void initValue() {
        // Opening the album counts as having seen new media, so the shared flag is cleared.
        Windows.hasNewImageOrRecord = false;

        // Copies the shared camera lists into arrays; the loop bound is the name count, so ids
        // needs at least as many entries.
        name = new String[Windows.cameraNames.size()];
        ID = new String[Windows.ids.size()];
        for (int i = 0; i < Windows.cameraNames.size(); i++) {
            name[i] = Windows.cameraNames.get(i);
            ID[i] = Windows.ids.get(i);
        }
        type = "";
        deviceId = "";

        // getData returns an Object, and the default "0" makes a user with no stored value a
        // non-main user.
        String mainUserTypeStr = SharedPreferenceUtils.getData(getActivity(), "key_user_type", "0").toString();
        mainUserType = "1".equals(mainUserTypeStr);
    }

    /**
     * 刷新列表
     *
     * @param type
     */
    private void refreshListView(String type, String deviceId) {

        // Only the local parameter is widened, so the field stays empty and the next refresh
        // rebuilds it; IDs {"a","","b"} become ",a,b", skipping empty IDs and keeping a leading
        // comma.
        if (deviceId.equals("")) {
            for (int i = 0; i < ID.length; i++) {
                if (!ID[i].equals("")) {
                    deviceId = deviceId + ",";
                    deviceId = deviceId + ID[i];
                }
            }
        }
        // Clears the selection together with the rows so no stale file stays selected after a
        // requery.
        deleSelect.clear();
        list.clear();
        List<CameraFile> tempList = DbUtil.query(type, deviceId);
        // An empty result hides every toolbar action and shows the empty placeholder instead of
        // the list.
        if (tempList.size() == 0) {
            btnDelete.setVisibility(View.GONE);
            btn_gif_set.setVisibility(View.GONE);
            txtCancel.setVisibility(View.GONE);
            rlDel.setVisibility(View.GONE);
            context.showFoot();
            rlNoCameraFile.setVisibility(View.VISIBLE);


        } else {
            rlNoCameraFile.setVisibility(View.GONE);
            // The delete bar being VISIBLE is the marker for selection mode; onResume and the
            // cancel paths set it INVISIBLE, not GONE, so they fall into the else branch.
            if (rlDel.getVisibility() == View.VISIBLE) {
                btnDelete.setVisibility(View.GONE);
                txtCancel.setVisibility(View.VISIBLE);
            } else {
                if (mainUserType) {
                    btn_gif_set.setVisibility(View.VISIBLE);
                } else {
                    btn_gif_set.setVisibility(View.GONE);
                }
                btnDelete.setVisibility(View.VISIBLE);
                txtCancel.setVisibility(View.GONE);
            }
            list.addAll(tempList);

        }
        // Called in both branches so an empty query also clears the rows on screen.
        adapter.updateList(isCheckShow);


    }

    private void initHandler() {
        // Passed to the adapter; it handles no message codes of its own and defers all to the
        // default.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

    }

    private void initView() {
        btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);
        btn_gif_set = (ImageButton) view.findViewById(R.id.btn_gif_set);
        txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        txtCameraName = (TextView) view.findViewById(R.id.txt_cameraName);
        txtFileType = (TextView) view.findViewById(R.id.txt_fileType);
        lv_cameraFile = (ListView) view
                .findViewById(R.id.lv_cameraFile);
        rlDel = (LinearLayout) view.findViewById(R.id.rl_del);
        txtCheckAll = (TextView) view.findViewById(R.id.txt_checkAll);
        txtDelCount = (TextView) view.findViewById(R.id.txt_delCount);
        rlNoCameraFile = (LinearLayout) view
                .findViewById(R.id.rl_noCameraFile);
        rl_listCamera = (RelativeLayout) view
                .findViewById(R.id.rl_listCamera);
        llCameraName = (LinearLayout) view.findViewById(R.id.ll_camera_name);
        rlFileType = (RelativeLayout) view.findViewById(R.id.rl_file_type);
        // The adapter starts without checkboxes; later calls to updateList(isCheckShow) switch
        // them on or off.
        adapter = new CameraFileAdapter(list, context, false, false, handler, mainUserType);
        lv_cameraFile.setAdapter(adapter);
        txtCancel.setOnClickListener(this);
        btn_gif_set.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        txtCheckAll.setOnClickListener(this);
        txtDelCount.setOnClickListener(this);
        lv_cameraFile.setOnItemClickListener(this);
        llCameraName.setOnClickListener(this);
        rlFileType.setOnClickListener(this);

        // 只有主用户才有gif设置界面
        if (mainUserType) {
            btn_gif_set.setVisibility(View.VISIBLE);
        } else {
            btn_gif_set.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment always leaves selection mode but keeps the current camera and
        // type filters.
        isCheckShow = false;
        rlDel.setVisibility(View.INVISIBLE);
        context.showFoot();
        txtDelCount.setText("删除(0项)");
        refreshListView(type, deviceId);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the camera arrays are reloaded from Windows and
        // both filters are reset to all.
        if (!hidden) {
            Windows.hasNewImageOrRecord = false;
            name = new String[Windows.cameraNames.size()];
            ID = new String[Windows.ids.size()];
            for (int i = 0; i < Windows.cameraNames.size(); i++) {
                name[i] = Windows.cameraNames.get(i);
                ID[i] = Windows.ids.get(i);
            }
            txtCameraName.setText("全部摄像机");
            txtFileType.setText("全部文件");
            type = "";
            deviceId = "";
            isCheckShow = false;
            refreshListView(type, deviceId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Acts only while the button is shown, i.e. outside selection mode.
                if (btnDelete.getVisibility() == View.VISIBLE) {
                    isCheckShow = true;
                    // Unchecks every row so a new selection starts from zero, matching the cleared
                    // deleSelect.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    deleSelect.clear();
                    txtCancel.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.GONE);
                    rlDel.setVisibility(View.VISIBLE);
                    context.hideFoot();

                    txtDelCount.setText("删除(" + deleSelect.size() + "项)");
                    adapter.updateList(isCheckShow);
                }
                break;
            case R.id.btn_gif_set:
                // Leaves selection mode before opening the gif setting screen so the list is in
                // normal mode on return.
                isCheckShow = false;
                deleSelect.clear();
                txtCancel.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                rlDel.setVisibility(View.INVISIBLE);
                context.showFoot();
                adapter.updateList(isCheckShow);
                context.startActivity(new Intent(context, GifSetActivity.class));
                context.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.txt_cancel:
                if (txtCancel.getVisibility() == View.VISIBLE) {
                    isCheckShow = false;
                    deleSelect.clear();
                    txtCancel.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.VISIBLE);
                    rlDel.setVisibility(View.INVISIBLE);
                    context.showFoot();
                    adapter.updateList(isCheckShow);
                }
                break;
            case R.id.ll_camera_name:
                // A new dialog is built on each tap and fed the camera names; its listener runs
                // later, when the user picks an entry.
                mChangeAddressDialog = new ChangeAddressDialog(context);
                mChangeAddressDialog.setmProvinceDatas(name);
                mChangeAddressDialog.show();

                mChangeAddressDialog
                        .setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

                            @Override
                            public void onClick(String name) {
                                // getIndex returns 0 for a name it cannot find, so an unknown name
                                // selects the first camera's ID.
                                deviceId = ID[getIndex(AlbumFragment.this.name, name)];
                                isCheckShow = false;
                                deleSelect.clear();
                                txtCancel.setVisibility(View.GONE);
                                btnDelete.setVisibility(View.VISIBLE);
                                btn_gif_set.setVisibility(View.VISIBLE);
                                rlDel.setVisibility(View.INVISIBLE);
                                context.showFoot();
                                refreshListView(type, deviceId);
                                txtCameraName.setText(name);
                            }
                        });
                break;
            case R.id.rl_file_type:
                mChangeAddressDialog = new ChangeAddressDialog(context);
                mChangeAddressDialog.setmProvinceDatas(types);
                mChangeAddressDialog.show();

                mChangeAddressDialog
                        .setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

                            @Override
                            public void onClick(String name) {
                                // Same lookup for types: "照片" at index 1 maps to the flag "0".
                                type = typeFlags[getIndex(types, name)];
                                isCheckShow = false;
                                deleSelect.clear();
                                txtCancel.setVisibility(View.GONE);
                                btnDelete.setVisibility(View.VISIBLE);
                                btn_gif_set.setVisibility(View.VISIBLE);
                                rlDel.setVisibility(View.INVISIBLE);
                                context.showFoot();
                                refreshListView(type, deviceId);
                                txtFileType.setText(name);
                            }
                        });
                break;
            case R.id.txt_checkAll:
                // Rebuilds the selection from scratch; for non-main users type "2" rows are
                // skipped and stay unchecked.
                deleSelect.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (!mainUserType && list.get(i).getType().equals("2")) {
                        continue;
                    }
                    list.get(i).setChecked(true);
                    if (!deleSelect.contains(list.get(i))) {
                        deleSelect.add(list.get(i));
                    }
                }
                txtDelCount.setText("删除(" + deleSelect.size() + "项)");
                adapter.updateList(isCheckShow);
                break;
            case R.id.txt_delCount:
                if (deleSelect.size() != 0) {
                    // checkAll is set only when every listed file is selected. The list is the
                    // filtered view, so the selected files are deleted one by one either way.
                    if (deleSelect.size() == list.size()) {
                        checkAll = true;
                    }
                    // Only when the local delete returns true are the paths sent on; with paths
                    // "/a.jpg" and "/b.mp4" the loop builds "/a.jpg,/b.mp4," and the substring
                    // drops the trailing comma, which is safe because deleSelect is non-empty
                    // here.
                    if (DeleteLocalUtil.deleteLocalFile(false, deleSelect)) {
                        Toast.makeText(context, "删除文件成功", Toast.LENGTH_SHORT)
                                .show();

                        String gifID = "";
                        for (int i = 0; i < deleSelect.size(); i++) {
                            gifID = gifID + deleSelect.get(i).getFilePath() + ",";
                        }
                        delGifFirst(gifID.substring(0, gifID.length() - 1));

                    }

                    // Refreshes whether or not the delete succeeded, which also clears the
                    // selection.
                    txtDelCount.setText("删除(0项)");
                    refreshListView(type, deviceId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a JSON array of {"photo": path} objects for the type "0" files, in list order; this
     * order is the one currPos counts against.
     */
    private JSONArray getPics() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType().equals("0")) {
                    JSONObject param = new JSONObject();
                    param.put("photo", list.get(i).getFilePath());
                    jsonArray.put(param);
                }
            }
        } catch (Exception e) {
        }

        return jsonArray;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes list directly, so the list view is expected to have no header rows.
        CameraFile cameraFile = list.get(position);
        if (!isCheckShow) {
            if (cameraFile.getType().equals("0")) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("url", getPics().toString());
                // url holds only the photos, so the position counts the photos above this row.
                int photoPos = 0;
                // For list types 1,0,2,0 and a tap at position 3, one photo precedes the row, so
                // currPos is "1".
                for (int i = 0; i < position; i++) {
                    if (list.get(i).getType().equals("0")) {
                        photoPos++;
                    }
                }
                intent.putExtra("currPos", "" + photoPos);
                intent.putExtra("downloadPath", "/sdcard/photos");
                context.startActivity(intent);
            } else if (cameraFile.getType().equals("1")) {
                Intent intent = new Intent(context, LocalPlayActivityNew.class);
                intent.putExtra("filepath", cameraFile.getFilePath());
                // The player names its snapshots after the title minus its last two characters.
                intent.putExtra("videoTitle", "" + cameraFile.getDevName() + "录像");
                intent.putExtra("did", cameraFile.getDeviceId());
                intent.putExtra("devName", cameraFile.getDevName());
                context.startActivity(intent);
            } else if (cameraFile.getType().equals("2")) {
                Intent intent = new Intent(context, GifActivity.class);
                // The gif viewer receives the file name, not the file path used by the other
                // viewers.
                intent.putExtra("myurl", cameraFile.getFileName());
                context.startActivity(intent);
            }
        } else {
            CameraFileAdapter.ViewHolder viewHodler = (CameraFileAdapter.ViewHolder) view
                    .getTag(); // 取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的cb实例的步骤
            viewHodler.check_box.toggle(); // 改变CheckBox的状态
            // Copies the checkbox state into the model so recycled rows redraw with the right
            // check after scrolling.
            cameraFile.setChecked(viewHodler.check_box.isChecked());

            parent.getItemAtPosition(position);

            if (viewHodler.check_box.isChecked() == true) {
                if (!deleSelect.contains(cameraFile)) {
                    deleSelect.add(cameraFile);
                }
            } else if (viewHodler.check_box.isChecked() == false) {
                if (deleSelect.contains(cameraFile)) {
                    deleSelect.remove(cameraFile);
                }
            }
            txtDelCount.setText("删除(" + deleSelect.size() + "项)");
            // checkAll is true only while every listed file is selected.
            if (deleSelect.size() == list.size()) {
                checkAll = true;
            } else {
                checkAll = false;
            }
        }

    }

    /**
     * Compares trimmed strings and returns the first match; it returns 0 when nothing matches,
     * including for an empty array.
     */
    private int getIndex(String[] data, String name) {
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i].trim().equals(name.trim())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sends the joined paths on a background thread; nothing is reported back to the UI, and the
     * list has already been refreshed by the caller.
     */
    private void delGifFirst(String gifId) {
        new Thread() {
            public void run() {
                super.run();
                WsUtil.delGif(gifId);
            }
        }.start();
    }

    /**
     * Builds a deleGifReq body whose Account, LoginSession, GifId and PICNAME entries are each a
     * {value, type "string"} pair, with GifId left empty; the reply comes back to onSuccess or
     * onFailed with the same transCode.
     */
    private void delGifSecond(int transCode, String PICNAME) {

        String serviceName = "deleGif";
        JSONObject params;
        try {
            params = new JSONObject();// 设置参数
            JSONObject json1 = new JSONObject();// 设置所有参数入口
            JSONObject json11 = new JSONObject(); // 第一个子参数
            json11.put("value", Windows.account);
            json11.put("type", "string");
            JSONObject json12 = new JSONObject(); // 第二个子参数
            json12.put("value", Windows.loginSession);
            json12.put("type", "string");

            JSONObject json13 = new JSONObject(); // 第三个子参数
            json13.put("value", "");
            json13.put("type", "string");

            JSONObject json14 = new JSONObject(); // 第四个子参数
            json14.put("value", PICNAME);
            json14.put("type", "string");

            json1.put("Account", json11);
            json1.put("LoginSession", json12);
            json1.put("GifId", json13);
            json1.put("PICNAME", json14);
            params.put("deleGifReq", json1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, WebserviceURL.TimeOutMsg,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (task != null) {
            task.cancel(true);
        }
        // The progress dialog stays up until one of the listener callbacks below hides it.
        CustomProgress.show(context, "正在刷新", false, null);
        task = new SoapTask(serviceName, this, transCode);
        task.execute(new String[]{serviceName, params.toString()});

    }

    @Override
    public void onFailed(String msg, String methodName, int transCode) {

        // On failure the progress is dismissed, the same toast as a success is shown, and the
        // counter and list are reset.
        CustomProgress.hideProgressDialog();
        Toast.makeText(context, "删除文件成功",
                Toast.LENGTH_SHORT).show();
        txtDelCount.setText("删除(0项)");
        refreshListView(type, deviceId);

    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int transCode) {
        CustomProgress.hideProgressDialog();
        try {
            // Expects Body, then deleGifRes, then Result; only Result 0 resets the counter and
            // reloads, while any other value just dismisses the progress.
            JSONObject Body = json.getJSONObject("Body");

            if (methodName.equals("deleGif")) {
                int result = Body.getJSONObject("deleGifRes").getInt("Result");
                if (result == 0) {
                    Toast.makeText(context, "删除文件成功",
                            Toast.LENGTH_SHORT).show();
                    txtDelCount.setText("删除(0项)");
                    refreshListView(type, deviceId);


                }
            }

        } catch (Exception e) {
            // A malformed reply only dismisses the progress dialog; the list is not refreshed on
            // this path.
            CustomProgress.hideProgressDialog();
        }
    }

}
