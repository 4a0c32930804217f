/*
 * Hosts two playback-storage fragments, a cloud one and an SD-card one, switched by a segment
 * control and starting on the cloud one. initValue reads the terminal, camera, optional
 * cloud-space type and camera list from the intent, and the user type from stored preferences.
 * showFragmentForIndex creates each fragment on first use with those values as arguments, and
 * after that only hides and shows it. The settings button appears only on the cloud tab, and only
 * when the camera reports storage space and the user type is not "0".
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.freamwork.view.SegmentControllerView;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.fragment.CloudStorageFragment;
import com.ralviria.tykj.ui.fragment.SDCardStorageFragment;
import com.ralviria.tykj.util.SharedPreferenceUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <功能描述> 回放的界面
 */
public class HistoryVideoActivity extends BaseActivity {

    private SegmentControllerView segmentControllerView;
    /** RelativeLayout对象*/
    private RelativeLayout rlBack, rlSetting;
    /**
     * Passed to each fragment as a Parcelable and to the settings screen as an extra.
     */
    private Terminal terminal;
    private CameraBean cameraBean;
    // 传递过来的云空间类型
    private YunSpaceType yunSpaceType;
    // 传递过来的camera list
    private List<CameraBean> cameraBeanList;
    /** 当前Fragment*/
    private SDCardStorageFragment sdCardStorageFragment;
    private CloudStorageFragment cloudStorageFragment;

    /** 主页面每个tab的索引*/
    private static final int TAB_SDCARD = 1, TAB_CLOUD = 2;
    private static final String TAG_SDCARD = "tag_sdcard_storage", TAG_CLOUD = "tag_cloud_storage";
    /**
     * Tab constant last shown; it stays -1 until initView selects the cloud tab.
     */
    private int currentIndex = -1;
    /**
     * Defaults to "0" when nothing is stored, and "0" keeps the settings button hidden.
     */
    private String s_userType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video);
        initValue();
        initView();
        initListener();
    }

    protected void initValue() {
        Intent intent = getIntent();
        // The terminal is read as a plain extra, while the others are Serializable extras; the
        // space type and camera list may be null.
        terminal = (Terminal) intent.getExtras().get("key_terminal");
        cameraBean = (CameraBean) intent.getSerializableExtra("key_camera");
        yunSpaceType = (YunSpaceType) intent
                .getSerializableExtra("key_yun_space_type");
        cameraBeanList = (List<CameraBean>) intent
                .getSerializableExtra("key_camera_list");
        s_userType = SharedPreferenceUtils.getData(
                this, "key_user_type", "0").toString();
    }

    protected void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        segmentControllerView = (SegmentControllerView) findViewById(R.id.segment_controller);
        // The cloud tab is shown first, matching segment position 0.
        currentIndex = TAB_CLOUD;
        showFragmentForIndex(currentIndex);
    }

    protected void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });

        segmentControllerView
                .setOnSegmentSelectListener(new SegmentControllerView.OnSegmentSelectListener() {

                    @Override
                    public void setOnSelect(View view, int position) {

                        // Positions map to tabs in reverse order of the constants: position 0 is
                        // cloud (2) and position 1 is SD card (1). Any other position does
                        // nothing.
                        switch (position) {
                            case 0:
                                currentIndex = TAB_CLOUD;
                                showFragmentForIndex(currentIndex);
                                break;
                            case 1:
                                currentIndex = TAB_SDCARD;
                                showFragmentForIndex(currentIndex);
                                break;
                            default:
                                break;
                        }
                    }
                });

        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud storage details screen for this camera and terminal.
                Intent intent = new Intent(HistoryVideoActivity.this, CloudStorageDetailActivity.class);
                intent.putExtra("key_camera", cameraBean);
                intent.putExtra("key_terminal", terminal);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }


    /**
     * Fragments are first looked up by tag, so any the fragment manager kept, for example after
     * the activity is recreated, are reused instead of added twice. Every existing fragment is
     * hidden in the same transaction, then the chosen one is either added on first use or shown.
     */
    private void showFragmentForIndex(int index) {
        FragmentManager fm = getSupportFragmentManager();
        if (sdCardStorageFragment == null) {
            sdCardStorageFragment = (SDCardStorageFragment) fm.findFragmentByTag(TAG_SDCARD);
        }
        if (cloudStorageFragment == null) {
            cloudStorageFragment = (CloudStorageFragment) fm.findFragmentByTag(TAG_CLOUD);
        }

        FragmentTransaction transaction = fm.beginTransaction();

        hideFragments(transaction);
        switch (index) {
            case TAB_SDCARD:
                currentIndex = TAB_SDCARD;
                if (sdCardStorageFragment == null) {
                    sdCardStorageFragment = new SDCardStorageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_camera", cameraBean);
                    bundle.putParcelable("key_terminal", terminal);
                    sdCardStorageFragment.setArguments(bundle);
                    transaction.add(R.id.rl_home_container, sdCardStorageFragment, TAG_SDCARD);
                } else {
                    transaction.show(sdCardStorageFragment);
                }

                rlSetting.setVisibility(View.GONE);
                break;
            case TAB_CLOUD:
                currentIndex = TAB_CLOUD;
                if (cloudStorageFragment == null) {
                    cloudStorageFragment = new CloudStorageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_camera", cameraBean);
                    bundle.putParcelable("key_terminal", terminal);
                    // The space type and camera list are added to the arguments only when both
                    // came with the intent.
                    if (null != yunSpaceType && null != cameraBeanList) {
                        bundle.putSerializable("key_yun_space_type", yunSpaceType);
                        bundle.putSerializable("key_camera_list", (Serializable) cameraBeanList);
                    }
                    cloudStorageFragment.setArguments(bundle);
                    transaction.add(R.id.rl_home_container, cloudStorageFragment, TAG_CLOUD);
                } else {
                    transaction.show(cloudStorageFragment);
                }
                // For example, a camera with storage space and user type "1" shows the settings
                // button. User type "0", or a camera without storage space, hides it.
                if (!cameraBean.isEstorgeSpace()) {
                    rlSetting.setVisibility(View.GONE);
                } else {
                    if ("0".equals(s_userType)) {
                        rlSetting.setVisibility(View.GONE);
                    } else {
                        rlSetting.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
        // The hide, add and show steps are committed together, so only the chosen fragment ends up
        // visible.
        transaction.commit();
    }


    private void setSelection() {

    }

    /**
     * 将未选中的Fragment隐藏
     *
     * @param fragmentTransaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Runs before each switch; fragments not yet created are skipped.
        if (sdCardStorageFragment != null) {
            fragmentTransaction.hide(sdCardStorageFragment);
        }
        if (cloudStorageFragment != null) {
            fragmentTransaction.hide(cloudStorageFragment);
        }
    }
}
