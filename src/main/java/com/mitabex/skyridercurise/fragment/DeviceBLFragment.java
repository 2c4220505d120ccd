/*
 * Runs a drone-camera control screen. It shows the live MJPEG feed from StreamClient and turns two
 * on-screen rockers, three trim bars and an optional tilt sensor into control bytes held by
 * FlyController. When the device reports no card, it records video and saves photos to phone
 * storage. onCreateView builds the views and models, onActivityCreated sets the resolution, tab
 * list, FlyController and stream client, and onResume restores screen and fixed-height state
 * before registering the stream listener, which onStop removes before resetting state. currPower
 * and the three trim values are shared between the bar handlers and the rocker callback, so every
 * place that builds a control byte agrees on scaling.
 */
package com.mitabex.skyridercurise.fragment;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitabex.skyridercurise.R;
import com.mitabex.skyridercurise.activity.BrowseFileActivity;
import com.mitabex.skyridercurise.adapter.TopListViewAdapter;
import com.mitabex.skyridercurise.base.BaseFragment;
import com.mitabex.skyridercurise.interfaces.OnStreamListener;
import com.mitabex.skyridercurise.libs.HorizontalListView;
import com.mitabex.skyridercurise.libs.MjpegView;
import com.mitabex.skyridercurise.libs.MyScaleView;
import com.mitabex.skyridercurise.libs.RockerView;
import com.mitabex.skyridercurise.models.GravityModel;
import com.mitabex.skyridercurise.models.VideoModel;
import com.mitabex.skyridercurise.thread.MyTimer;
import com.mitabex.skyridercurise.tools.AnimationsContainer;
import com.mitabex.skyridercurise.tools.BufChangeHex;
import com.mitabex.skyridercurise.tools.FlyController;
import com.mitabex.skyridercurise.tools.PreferencesHelper;
import com.mitabex.skyridercurise.tools.ScanFilesHelper;
import com.mitabex.skyridercurise.tools.TimeFormater;
import com.mitabex.skyridercurise.utils.AppUtils;
import com.mitabex.skyridercurise.utils.Dbug;
import com.mitabex.skyridercurise.utils.SoundUtils;
import com.mitabex.skyridercurise.utils.StorageUtil;
import com.mitabex.skyridercurise.utils.StreamClient;
import com.mitabex.skyridercurise.utils.WifiIdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class DeviceBLFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RockerView.OnShakeListener, GravityModel.OnOperationListener {

    /**
     * Message codes for mHandler. The callback below has a branch only for
     * MSG_UPDATE_RECORDING_UI; onItemClick sends the other two when the device reports an SD card.
     */
    private static final int MSG_TAKE_VIDEO = 0xabc0;
    private static final int MSG_TAKE_PHOTO = 0xabc1;
    private static final int MSG_UPDATE_RECORDING_UI = 0xabc3;
    private static final int OPERATION_DEL = 0;
    private static final int OPERATION_ADD = 1;
    /**
     * Estimated size of one recorded clip (30 MiB), used in startNoCardRecording to work out how
     * many clips still fit in free space.
     */
    private static final long DEFAULT_VIDEO_SIZE = 1024 * 1024 * 30L;

    /**
     * LayoutViewMode is the drop-down menu panel toggled by updateDownMenuUI; LayoutControlMode
     * holds the on-screen sticks and is faded in or out by updateModeUI.
     */
    private LinearLayout LayoutViewMode;
    private RelativeLayout LayoutControlMode;

    private RockerView rvVertical;
    private RockerView rvHorizontal;
    private MyScaleView verticalBar;
    private MyScaleView horizontalBar;
    private MyScaleView horizontalCenterBar;

    /*传入遥杆的数字，全局变量*/
    private int horizontalCurrentValue = 0;
    /**
     * Trim offsets as signed distances from bar value 12, set in updateAdjustBar and added to the
     * stick output in onMove; zero means centred.
     */
    private int horizontalCenterCurrentValue = 0;
    private int verticalCurrentValue = 0;

    private HorizontalListView topListView;

    private ImageView btnTakeoff;
    private ImageView btnLand;
    private ImageView btBack;
    private ImageView btnEmergencyStop;
    private ImageView btnSplitScreen;
    private ImageView ivBg;
    private ImageView ivBg2;

    private ImageView ivTakePhotoBg;
    private AnimationsContainer.FramesSequenceAnimation animation;

    private MjpegView mjpegView;
    private MjpegView mjpegView2;

    private FlyController mFlyController;
    private StreamClient mStreamClient;

    /**
     * True while the split (two-view) screen is shown. It swaps the tab list, feeds frames to
     * mjpegView2 as well, and hides the stick layout.
     */
    private boolean isVarMode = false;
    /**
     * Read once in onCreateView to pick the layout, so changing the preference takes effect only
     * when the view is recreated.
     */
    private boolean isRightHandMode = false;
    private TopListViewAdapter adapter;
    private ScanFilesHelper scanFilesHelper;
    private Timer frameTimer;
    /**
     * Resolution code that initRecordStreamer maps to a fixed recording size; 0 keeps the size
     * reported by mjpegView.
     */
    private int fakeResolutionType = 0;

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the fragment.
     * The stream callbacks post view work here, and MyTimer reports recording time here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped, so no view or
            // adapter is touched without a host.
            if (getActivity() == null || !isAdded() || msg == null) return false;
            switch (msg.what) {
                case MSG_UPDATE_RECORDING_UI:
                    // A tick that arrives after HideRecordingUI nulled or stopped the timer would
                    // otherwise write a stale time into the tab bar.
                    if (myTimer == null || !myTimer.isTimerRunning()) {
                        break;
                    }
                    // msg.obj must be an Integer (the elapsed recording count); any other type
                    // makes this cast throw.
                    String timeStr = TimeFormater.showRecordingTimeFormat((int) msg.obj);
                    adapter.setTimer(timeStr);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Returning false tells Handler that the callback did not consume the message, so the
            // Handler's own handleMessage also runs.
            return false;
        }
    });


    /**
     * Power level, cycled 4 → 9 → 14 → 4 by the power tab. It selects the right-stick reach in
     * getHalfLen and the trim multiplier (2, 3 or 4) in onMove and updateAdjustBar.
     */
    private int currPower = 4;

    /**
     * Tab titles for normal and split screens. The adapter is pointed at one list or the other by
     * the split toggle and initScreen.
     */
    ArrayList<String> topList = new ArrayList<String>();
    ArrayList<String> topListVarMode = new ArrayList<String>();
    private ImageView tabDownMenu;
    /**
     * Non-null from the moment the media browser is launched until onActivityResult gets request
     * 2001. While set, toBrowseFile launches nothing, which blocks duplicate launches.
     */
    private Intent toBrowseFileIntent;//保存启动跳转到查看录音的意图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The stored right-hand flag chooses between two layouts. Both layouts must contain every
        // id looked up below, or the listener calls will hit null.
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(getContext());
        isRightHandMode = sp.getBoolean("right_hand_mode", false);
        View convertView = null;
        if (isRightHandMode) {
            convertView = inflater.inflate(R.layout.fragment_device_right_hand, container, false);
        } else {
            convertView = inflater.inflate(R.layout.fragment_device, container, false);
        }
        LayoutViewMode = convertView.findViewById(R.id.device_view_mode);
        LayoutControlMode = convertView.findViewById(R.id.device_control_mode);

        topListView = convertView.findViewById(R.id.bar_device_top_list_view);

        ivBg = convertView.findViewById(R.id.iv_bg);
        ivBg2 = convertView.findViewById(R.id.iv_bg2);

        ivTakePhotoBg = convertView.findViewById(R.id.device_take_photo_bg_iv);
        mjpegView = convertView.findViewById(R.id.device_video_view);
        mjpegView2 = convertView.findViewById(R.id.device_video_view2);

        btnTakeoff = convertView.findViewById(R.id.view_control_device_take_off);
        btnTakeoff.setOnClickListener(this);
        btnLand = convertView.findViewById(R.id.view_control_device_land);
        btnLand.setOnClickListener(this);
        btBack = convertView.findViewById(R.id.bar_device_top_left_icon);
        btBack.setOnClickListener(this);
        btnSplitScreen = convertView.findViewById(R.id.down_menu_btn_splitscreen);
        ImageView btnHeadMode = convertView.findViewById(R.id.down_menu_btn_headmode);
        ImageView imageView_gyro = convertView.findViewById(R.id.down_menu_btn_gyro);

        btnSplitScreen.setOnClickListener(this);
        btnHeadMode.setOnClickListener(this);
        imageView_gyro.setOnClickListener(this);

        btnEmergencyStop = convertView.findViewById(R.id.view_control_device_emergency_stop);
        btnEmergencyStop.setOnClickListener(this);

        horizontalBar = convertView.findViewById(R.id.view_control_device_horizontal_bar);
        View horizontalDel = convertView.findViewById(R.id.view_control_device_horizontal_del);
        View horizontalAdd = convertView.findViewById(R.id.view_control_device_horizontal_add);

        horizontalCenterBar = convertView.findViewById(R.id.view_control_device_horizontal_center_bar);
        View horizontalCenterLeft = convertView.findViewById(R.id.view_control_device_horizontal_left);
        View horizontalCenterRight = convertView.findViewById(R.id.view_control_device_horizontal_right);

        verticalBar = convertView.findViewById(R.id.view_control_device_vertical_bar);
        View verticalDel = convertView.findViewById(R.id.view_control_device_vertical_del);
        View verticalAdd = convertView.findViewById(R.id.view_control_device_vertical_add);

        rvVertical = convertView.findViewById(R.id.view_control_device_left_rocker);
        rvHorizontal = convertView.findViewById(R.id.view_control_device_right_rocker);

        horizontalDel.setOnClickListener(this);
        horizontalAdd.setOnClickListener(this);
        horizontalCenterLeft.setOnClickListener(this);
        horizontalCenterRight.setOnClickListener(this);
        verticalDel.setOnClickListener(this);
        verticalAdd.setOnClickListener(this);
        topListView.setOnItemClickListener(this);

        // The left rocker starts without fixed height; initFixHeight later sets it from the
        // "fix_height" preference. Both rockers report through onMove whenever their state or
        // distance changes.
        rvVertical.setFixHeight(false);
        rvVertical.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, this);
        rvVertical.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);

        rvHorizontal.setFixHeight(true);
        rvHorizontal.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, this);
        rvHorizontal.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);
        // The right rocker is the one moved by the tilt sensor. onChange pushes sensor positions
        // into it, and gravity mode is switched on it.
        rvHorizontal.setIsJohnCustomMode(true);

        // Both models are built here, before onActivityCreated. cleanStatus and onDetach call into
        // them without null checks.
        model = new GravityModel(this);
        model.setOnOperationListener(this);
        videoModel = new VideoModel(this);

        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getActivity()) {
            // A nonzero number in the application came from an earlier stream report and goes
            // through setResolution. Otherwise the stored type is used directly, and its string
            // form becomes the device UUID that initRecordStreamer requires to be non-empty.
            int fakeResolutionNumber = mApplication.getFakeResolutionNumber();
            if (fakeResolutionNumber == 0) {
                fakeResolutionType = PreferencesHelper.getSharedPreferences(
                        getActivity().getApplicationContext()
                ).getInt("fake_resolution_type", 0);
                mApplication.setDeviceUUID(String.valueOf(fakeResolutionType));
                mjpegView.setFakeResolution(fakeResolutionType);
            } else {
                setResolution(fakeResolutionNumber);
            }

            // Must run after onCreateView has found topListView, and before onResume, whose
            // initStatus calls methods on the adapter created here.
            initListView();

            // Both video views stay hidden until onVideo receives the first frame, and
            // startNoCardRecording and startNoCardTaking treat a hidden mjpegView as "not
            // connected".
            mjpegView.setVisibility(View.GONE);
            mjpegView2.setVisibility(View.GONE);

            mStreamClient = StreamClient.getInstance();
            // FlyController is handed mHandler, so anything it posts is handled by the callback
            // above.
            mFlyController = new FlyController(mHandler, 1);

            if (scanFilesHelper == null) {
                scanFilesHelper = new ScanFilesHelper(getActivity().getApplicationContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /* 开启服务 */
        initStatus();
        // initStatus runs first so that screen orientation and fixed-height state are restored
        // before frames start arriving through the listener.
        startServer();
    }

    private void startServer() {
        mStreamClient.setOnStreamListener(onStreamListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is cleared before cleanStatus so that no frame redraws or re-shows the
        // views while they are being hidden.
        mStreamClient.setOnStreamListener(null);
        /* 清除状态 */
        cleanStatus();
    }

    /**
     * Returns the screen to its idle state: video hidden, no-card recording stopped, any pending
     * photo cancelled, control mode left and the tilt sensor turned off.
     */
    public void cleanStatus() {
        if (mjpegView.getVisibility() == View.VISIBLE)
            mjpegView.setVisibility(View.GONE);
        if (mjpegView2.getVisibility() == View.VISIBLE)
            mjpegView2.setVisibility(View.GONE);

        if (noCardRecording) {
            noCardRecording = false;
            stopNoCardRecording();

            if (adapter != null) adapter.setRecordVideo(false);
        }
        if (noCardTaking) {
            noCardTaking = false;
        }
        // updateModeUI toggles the mode, so calling it while control mode is on switches the
        // sticks off.
        if (mFlyController.isControlMode()) {
            updateModeUI();
        }

        // Gravity mode is cleared on every stop, so the sensor listener is not left registered
        // while the screen is not visible.
        if (mFlyController != null) {
            mFlyController.setGravitySensor(false);
            model.unRegisterListener();
            rvHorizontal.setFixHeight(true);
            rvHorizontal.setIsGravityMode(false);
            adapter.setWeightMode(false);
        }

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the recording counter so that a later showRecordingUI starts its timer from zero.
        deviceVideoTime = 0;
        if (myTimer != null) {
            myTimer.stopTimer();
            myTimer = null;
        }
        if (mHandler != null) {
            // Passing null removes every pending message and runnable, including a queued
            // toBrowseFile launch and the visibility posts from onVideo.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mjpegView != null) {
            mjpegView.release();
        }
        if (mjpegView2 != null) {
            mjpegView2.release();
        }

        if (scanFilesHelper != null) {
            scanFilesHelper.release();
            scanFilesHelper = null;
        }

        if (model != null) {
            model.unRegisterListener();
        }

        // Stops a recorder that is still running when the fragment leaves its activity, for
        // instance if onPause was skipped.
        if (videoModel.isRecording()) {
            videoModel.stopRecorder();
        }

        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || getActivity() == null) return;

        // Flight buttons pass their own ImageView to FlyController, which can update the icon. The
        // six trim buttons step one bar by one unit through updateAdjustBar.
        switch (v.getId()) {
            case R.id.view_control_device_take_off:
                mFlyController.setFastFly((ImageView) v);
                break;
            case R.id.view_control_device_land:
                mFlyController.setFastDrop((ImageView) v);
                break;
            case R.id.view_control_device_emergency_stop:
                mFlyController.setEmergencyStop((ImageView) v);
                break;
            case R.id.bar_device_top_left_icon:
                getActivity().onBackPressed();
                break;
            // Trim buttons do nothing when the "fine_tunE_params" preference is true (see
            // updateAdjustBar).
            case R.id.view_control_device_horizontal_del:
                updateAdjustBar(horizontalBar, OPERATION_DEL);
                break;
            case R.id.view_control_device_horizontal_add:
                updateAdjustBar(horizontalBar, OPERATION_ADD);
                break;
            case R.id.view_control_device_horizontal_left:
                updateAdjustBar(horizontalCenterBar, OPERATION_DEL);
                break;
            case R.id.view_control_device_horizontal_right:
                updateAdjustBar(horizontalCenterBar, OPERATION_ADD);
                break;
            case R.id.view_control_device_vertical_add:
                updateAdjustBar(verticalBar, OPERATION_ADD);
                break;
            case R.id.view_control_device_vertical_del:
                updateAdjustBar(verticalBar, OPERATION_DEL);
                break;
            case R.id.down_menu_btn_splitscreen:
                // Leaving split screen restores the normal tab list and full-width background, and
                // shows the sticks again if control mode is on.
                if (isVarMode) {
                    isVarMode = false;
                    mjpegView2.setVisibility(View.GONE);
                    ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivBg2.setVisibility(View.GONE);
                    adapter.setItemList(topList);
                    adapter.notifyDataSetChanged();
                    if (mFlyController.isControlMode())
                        LayoutControlMode.setVisibility(View.VISIBLE);
                } else {
                    // Entering split screen closes the drop-down menu, hides the sticks, and turns
                    // off tilt control so the sensor cannot steer while the sticks are hidden.
                    ivBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivBg2.setVisibility(View.VISIBLE);
                    adapter.setItemList(topListVarMode);
                    adapter.notifyDataSetChanged();
                    updateDownMenuUI(false);

                    isVarMode = true;
                    if (null != mFlyController) {
                        if (mFlyController.isControlMode()) {
                            LayoutControlMode.setVisibility(View.GONE);
                        }
                        if (mFlyController.isGravitySensor()) {
                            mFlyController.setGravitySensor(false);
                            model.unRegisterListener();
                            rvHorizontal.setIsGravityMode(false);
                            rvHorizontal.setFixHeight(true);
                        }
                    }
                }
                break;
            case R.id.down_menu_btn_headmode:
                mFlyController.setNoHeadMode((ImageView) v);
                break;
            case R.id.down_menu_btn_gyro:
                mFlyController.setGyroCorrection((ImageView) v);
                break;
        }
    }

    private boolean noCardRecording = false;
    private boolean noCardTaking = false;
    private int noCardRecordMax = 30;
    private VideoModel videoModel;
    private MyTimer myTimer;
    private int deviceVideoTime = 0;
    private String savePhotoPath;
    private String savePhotoName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tabs are matched by their localized title text, not by position, so the string arrays
        // and the string resources compared here must use identical text.
        if (adapter == null || null == getActivity()) return;
        String tabTitle = (String) adapter.getItem(position);
        if (TextUtils.isEmpty(tabTitle)) return;

        if (tabTitle.equals(getString(R.string.tab_control_mode))) {
            updateModeUI();
        } else if (tabTitle.equals(getString(R.string.tab_gravity_sensor))) {
            if (mFlyController != null) {
                // Tilt toggle. When it is turned off, byte1 and byte2 are reset to 128, the
                // neutral value, so the drone is not left holding the last tilt input.
                mFlyController.setGravitySensor(!mFlyController.isGravitySensor());
                if (mFlyController.isGravitySensor()) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_gravity_yellow);
                    model.registerSensorListener();
                    rvHorizontal.setIsGravityMode(true);
                    adapter.setWeightMode(true);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.drawable_gravity_icon);
                    model.unRegisterListener();
                    rvHorizontal.setIsGravityMode(false);
                    rvHorizontal.setFixHeight(true);
                    adapter.setWeightMode(false);
                    mFlyController.setControlByte1(128);
                    mFlyController.setControlByte2(128);
                }
            }
        } else if (tabTitle.equals(getString(R.string.tab_take_photo))) {
            // A double tap within 500 ms is ignored. Without a device card, a photo is refused
            // while one is pending or a no-card recording runs. Otherwise storage permission is
            // requested, and permissionSuccess(0) starts the capture.
            if (BufChangeHex.isFastDoubleClick(500)) {
                return;
            }
            if (mApplication.isSdcardExist()) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
            } else {
                if (noCardTaking) {
                    showLongToast(getString(R.string.taking_photo));
                } else if (!noCardRecording) {
                    requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                } else {
                    showShortToast(R.string.no_card_taking_video_error);
                }
            }
        } else if (tabTitle.equals(getString(R.string.tab_record_video))) {
            // Without a device card, a tap stops an active phone recording, or asks for permission
            // so that permissionSuccess(1) can start one. Taps within 1000 ms of the last are
            // ignored.
            if (BufChangeHex.isFastDoubleClick(1000)) {
                return;
            }
            if (mApplication.isSdcardExist()) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_TAKE_VIDEO);
            } else {
                if (noCardRecording) {
                    Dbug.e(TAG, "停止录制视频");
                    stopNoCardRecording();
                } else {
                    requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                }
            }
        } else if (tabTitle.equals(getString(R.string.tab_media_library))) {
            // The media browser is not opened during a phone recording. Removing and reposting
            // toBrowseFile means rapid taps launch at most one browser, 200 ms after the last tap.
            if (noCardRecording)
                return;
            stopNoCardRecording();
            if (mHandler != null) {
                mHandler.removeCallbacks(toBrowseFile);
                mHandler.postDelayed(toBrowseFile, 200);
            }
        } else if (tabTitle.equals(getString(R.string.tab_down_menu))) {
            tabDownMenu = (ImageView) view;
            updateDownMenuUI(null);
        } else if (tabTitle.equals(getString(R.string.tab_power))) {
            // Values other than 4, 9 and 14 leave currPower unchanged, because no case matches.
            switch (currPower) {
                case 4:
                    currPower = 9;
                    break;
                case 9:
                    currPower = 14;
                    break;
                case 14:
                    currPower = 4;
                    break;
            }
            adapter.setCurrPower(currPower);
            adapter.notifyDataSetChanged();
        } else if (tabTitle.equals(getString(R.string.tab_turn_180))) {
            // The flip state is stored under "has_turn_screen" so that initScreen can restore it
            // on the next resume. mjpegView2 receives only the initial flag here.
            if (mjpegView != null) {
                mjpegView.setTurnBitmap(!mjpegView.getTurnBitmap());
                mjpegView.setInitTurnBitmap(mjpegView.getTurnBitmap());
                PreferencesHelper.putBooleanValue(getActivity(), "has_turn_screen", mjpegView.getTurnBitmap());
                if (mjpegView2 != null)
                    mjpegView2.setInitTurnBitmap(mjpegView.getTurnBitmap());
            }
        } else if (tabTitle.equals(getString(R.string.tab_turn_back))) {
            // Runs the split-screen button handler, which toggles isVarMode exactly as a direct
            // tap would.
            btnSplitScreen.callOnClick();
        } else {
            showShortToast(R.string.no_function_tip);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the flight buttons' space in the layout, so the surrounding
     * controls do not shift when fixed height is toggled.
     */
    private void updateFixHeightUI(boolean isShow) {
        if (isShow) {
            btnTakeoff.setVisibility(View.VISIBLE);
            btnEmergencyStop.setVisibility(View.VISIBLE);
            btnLand.setVisibility(View.VISIBLE);
        } else {
            btnTakeoff.setVisibility(View.INVISIBLE);
            btnEmergencyStop.setVisibility(View.INVISIBLE);
            btnLand.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFinish(RockerView rockerView) {
    }

    @Override
    public void onMove(RockerView rockerView, float x, float y, int angle) {
        // Left stick: y goes to the accelerator, and x goes to turn plus four times the turn trim,
        // both centred on 128. With x = angle/2, y = 0 and a trim of 3: turn = 63 + 12 + 128 =
        // 203, and accelerator = 128.
        if (rockerView == rvVertical) {
            /* 变量存储，先存原始值，然后根据需求再处理 */
            int byte4 = (int) (x / angle * 127) + horizontalCurrentValue * 4;
            int byte3 = (int) (y / angle * 127);

            mFlyController.setControlAccelerator(byte3 + 128);
            mFlyController.setControlTurn(byte4 + 128);

        }
        // Right rocker: reach scales with power through getHalfLen, and trim is added at 2, 3 or 4
        // per bar step for power 4, 9 or 14, matching updateAdjustBar. x ends up in byte1 and y in
        // byte2.
        if (rockerView == rvHorizontal) {
            // Example: at power 9 with x = angle and a centre trim of −2, byte1 = 60 − 6 + 128 =
            // 182. At power 14 the same stick gives 127 + (−8) + 128 = 247.
            int halfLen = getHalfLen();
            int byte1 = (int) (x / angle * halfLen);
            int byte2 = (int) (y / angle * halfLen);

            // Add the trim offset scaled by the current power level, centered on 128
            if (currPower == 4) {
                byte1 = byte1 + horizontalCenterCurrentValue * 2;
                byte1 += 128;
                byte2 = byte2 + verticalCurrentValue * 2;
                byte2 += 128;
            } else if (currPower == 9) {
                byte1 = byte1 + horizontalCenterCurrentValue * 3;
                byte1 += 128;
                byte2 = byte2 + verticalCurrentValue * 3;
                byte2 += 128;
            } else if (currPower == 14) {
                byte1 = byte1 + horizontalCenterCurrentValue * 4;
                byte1 += 128;
                byte2 = byte2 + verticalCurrentValue * 4;
                byte2 += 128;
            }

            mFlyController.setControlByte1(byte1);
            mFlyController.setControlByte2(byte2);

        }

    }

    /**
     * Maps the power level to the maximum right-stick offset from centre: 4 → 50, 9 → 60, 14 →
     * 127, with 40 as the fallback for any other value.
     */
    private int getHalfLen() {
        int halfLen = 40;
        switch (currPower) {
            case 4:
                halfLen = 50;
                break;
            case 9:
                halfLen = 60;
                break;
            case 14:
                halfLen = 127;
                break;
        }
        return halfLen;
    }

    @Override
    public void direction(RockerView rocker, RockerView.Direction direction,
                          double angle, int distance, int factor) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2001 is the media-browser launch in toBrowseFile. Clearing the intent lets the
        // next media-library tap open the browser again.
        if (requestCode == 2001) {
            if (toBrowseFileIntent != null) {
                toBrowseFileIntent = null;
            }

        }
    }

    @Override
    public void onChange(int x, int y) {
        // Tilt sensor input moves the right rocker only while control mode is on. The rocker then
        // reports through onMove as if it had been dragged.
        if (rvHorizontal == null) return;
        if (mFlyController.isControlMode()) rvHorizontal.setPosition(x, y);
    }

    private void initListView() {
        // The split-screen list is filled before the activity check, and the normal list and
        // adapter after it. Without an activity the adapter stays null, which later calls on it do
        // not guard against.
        String[] tmpList = getResources().getStringArray(R.array.device_top_list_var_mode);
        topListVarMode.clear();
        Collections.addAll(topListVarMode, tmpList);

        if (getActivity() == null) return;
        String[] topArrayList = getResources().getStringArray(R.array.device_top_list);
        topList.clear();
        Collections.addAll(topList, topArrayList);

        int resId;
        Map<String, Integer> resMap = new HashMap<>();
        // Builds a title-to-icon map. Titles with no matching branch get no entry from this chain,
        // and the control-mode icon reflects FlyController's state at the time this runs.
        for (String str : topList) {
            if (TextUtils.isEmpty(str)) continue;
            resId = -1;
            if (str.equals(getString(R.string.tab_take_photo))) {
                resId = R.drawable.drawable_take_photo;
            } else if (str.equals(getString(R.string.tab_record_video))) {
                resId = R.drawable.drawable_video;
            } else if (str.equals(getString(R.string.tab_power))) {
                resId = R.mipmap.icon_power_30;
            } else if (str.equals(getString(R.string.tab_gravity_sensor))) {
                resId = R.drawable.drawable_gravity_icon;
            } else if (str.equals(getString(R.string.tab_control_mode))) {
                if (mFlyController != null && mFlyController.isControlMode()) {
                    resId = R.mipmap.icon_control_model_on;
                } else {
                    resId = R.mipmap.icon_control_model_off;
                }
            } else if (str.equals(getString(R.string.tab_turn_180))) {
                resId = R.mipmap.icon_turn_screen;
            } else if (str.equals(getString(R.string.tab_media_library))) {
                resId = R.drawable.drawable_icon_media;
            } else if (str.equals(getString(R.string.tab_VR_mode))) {
                resId = R.mipmap.icon_splitscreen_on;
            } else if (str.equals(getString(R.string.tab_down_menu))) {
                resId = R.drawable.drawable_icon_menu;
            } else if (str.equals(getString(R.string.tab_turn_180))) {
                resId = R.drawable.drawable_turn_screen_icon;
            } else if (str.equals(getString(R.string.tab_turn_back))) {
                resId = R.mipmap.icon_splitscreen_off;
            }

            if (resId != -1) {
                resMap.put(str, resId);
            }
            // The turn-back icon is put in the map on every pass, so it is present whenever
            // topList has at least one entry, whether or not the title is in that list.
            resMap.put(getString(R.string.tab_turn_back), R.mipmap.icon_splitscreen_off);

        }

        // The adapter starts on the normal list; initScreen and the split toggle swap its list
        // afterwards.
        adapter = new TopListViewAdapter(getContext(), topList, resMap);
        topListView.setAdapter(adapter);
    }

    /**
     * Moves a trim bar one step, clamped to 0..max. It then recomputes that bar's signed trim
     * around 12 and sends it at once, so trim takes effect even when the stick is not moving.
     */
    private void updateAdjustBar(MyScaleView scaleView, int direction) {
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(getContext());
        // A true preference makes this return before any change, so the trim buttons are inert in
        // that setting.
        boolean canFineTune = sp.getBoolean("fine_tunE_params", false);
        if (scaleView == null || canFineTune) return;
        int currentValue = scaleView.getCurrentValue();
        int maxValue = scaleView.getMaxValue();
        switch (direction) {
            case OPERATION_DEL:
                if (currentValue > 0) {
                    currentValue--;
                }
                break;
            case OPERATION_ADD:
                if (currentValue < maxValue) {
                    currentValue++;
                }
                break;
        }

        // A beep marks the ends and the centre of the scale (0, 12 and 24), where a mark tells the
        // user that trim is at a limit or neutral.
        boolean canDidi = false;
        if (currentValue == 12 || currentValue == 0 || currentValue == 24) {
            canDidi = true;
        }
        SoundUtils.didiSound(canDidi, getActivity());
        scaleView.setCurrentValue(currentValue);

        if (scaleView == horizontalBar) {
            // Example: a horizontal bar value of 15 gives a trim of +3 and a turn byte of 3·4 +
            // 128 = 140. A value of 9 gives −3 and 116.
            if (currentValue < 12) {
                horizontalCurrentValue = -(12 - currentValue);
            } else if (currentValue > 12) {
                horizontalCurrentValue = currentValue - 12;
            } else {
                horizontalCurrentValue = 0;
            }
            mFlyController.setControlTurn(horizontalCurrentValue * 4 + 128);
        } else if (scaleView == horizontalCenterBar) {
            if (currentValue < 12) {
                horizontalCenterCurrentValue = -(12 - currentValue);
            } else if (currentValue > 12) {
                horizontalCenterCurrentValue = currentValue - 12;
            } else {
                horizontalCenterCurrentValue = 0;
            }
            // The multiplier tracks currPower the same way as onMove, so trimming with the stick
            // at rest gives the byte that onMove would give for a centred stick.
            switch (currPower) {
                case 4:
                    mFlyController.setControlByte1(horizontalCenterCurrentValue * 2 + 128);
                    break;
                case 9:
                    mFlyController.setControlByte1(horizontalCenterCurrentValue * 3 + 128);
                    break;
                case 14:
                    mFlyController.setControlByte1(horizontalCenterCurrentValue * 4 + 128);
                    break;
            }
        } else if (scaleView == verticalBar) {
            // The vertical bar is inverted: values below 12 give a positive trim. So bar 10 gives
            // +2, and at power 14 byte2 = 8 + 128 = 136.
            if (currentValue < 12) {
                verticalCurrentValue = 12 - currentValue;
            } else if (currentValue > 12) {
                verticalCurrentValue = -(currentValue - 12);
            } else {
                verticalCurrentValue = 0;
            }

            switch (currPower) {
                case 4:
                    mFlyController.setControlByte2(verticalCurrentValue * 2 + 128);
                    break;
                case 9:
                    mFlyController.setControlByte2(verticalCurrentValue * 3 + 128);
                    break;
                case 14:
                    mFlyController.setControlByte2(verticalCurrentValue * 4 + 128);
                    break;
            }
        }
    }

    /**
     * A null argument toggles the menu panel; true or false forces it open or closed. The menu tab
     * icon is updated only if that tab has been tapped once, since tabDownMenu is set then.
     */
    private void updateDownMenuUI(Boolean isShow) {
        if (isShow == null) {
            if (LayoutViewMode.getVisibility() != View.GONE) {
                LayoutViewMode.setVisibility(View.GONE);
                if (tabDownMenu != null) tabDownMenu.setImageResource(R.drawable.drawable_icon_menu);
            } else {
                LayoutViewMode.setVisibility(View.VISIBLE);
                if (tabDownMenu != null)
                    tabDownMenu.setImageResource(R.drawable.drawable_icon_menu_yellow);
            }
        } else {
            if (isShow) {
                LayoutViewMode.setVisibility(View.VISIBLE);
                if (tabDownMenu != null)
                    tabDownMenu.setImageResource(R.drawable.drawable_icon_menu_yellow);
            } else {
                LayoutViewMode.setVisibility(View.GONE);
                if (tabDownMenu != null) tabDownMenu.setImageResource(R.drawable.drawable_icon_menu);
            }
        }
    }

    /**
     * Reads FlyController's mode first, then flips the adapter flag and the stick layout to the
     * other state. It ends by calling setController with the new state, so the mode and the UI
     * stay in step only if they start in step.
     */
    private void updateModeUI() {
        boolean isControl = mFlyController.isControlMode();
        adapter.setControlMode(!adapter.isControlMode());
        adapter.notifyDataSetChanged();
        Dbug.e(TAG, "isControlMode=" + isControl);
        if (!isControl) {
            if (LayoutControlMode.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                LayoutControlMode.setAnimation(animation);
                LayoutControlMode.setVisibility(View.VISIBLE);
            }

            // On entering control mode, the accelerator starts at 0 without fixed height, or at
            // mid-scale 128 with fixed height.
            if (!mFlyController.isFixedHeightMode()) {
                rvVertical.setFixHeight(false);
                mFlyController.setControlAccelerator(0);
            } else
                mFlyController.setControlAccelerator(128);

            if (null != tabDownMenu)
                tabDownMenu.setImageResource(R.drawable.drawable_icon_menu);

            if (isRightHandMode)
                showCenterToast(getString(R.string.right_hand_mode));

            mFlyController.setController(true);
        } else {
            if (LayoutControlMode.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                LayoutControlMode.setAnimation(animation);
                LayoutControlMode.setVisibility(View.GONE);
            }
            mFlyController.setController(false);
        }

    }

    /**
     * Starts one MyTimer per recording, seeded from deviceVideoTime. Its ticks reach mHandler as
     * MSG_UPDATE_RECORDING_UI, and a second call while a timer exists does nothing.
     */
    private void showRecordingUI() {
        if (getActivity() == null) return;
        if (myTimer == null) {
            myTimer = new MyTimer(mHandler);
            myTimer.setTimer(deviceVideoTime);
            myTimer.start();
        }
    }

    /**
     * Stopping the timer and nulling it makes later ticks fail the check in the handler callback.
     * The counter is reset for the next recording.
     */
    private void HideRecordingUI() {
        if (getActivity() == null) return;
        if (null != myTimer) {
            myTimer.stopTimer();
            deviceVideoTime = 0;
            myTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A phone recording is stopped on pause, so it is finalized before the app goes to the
        // background.
        if (noCardRecording) {
            stopNoCardRecording();
        }
    }

    /**
     * Records the stream to phone storage. It requires a visible (receiving) video view, more than
     * 50 MiB free on external storage, and no recording already running.
     */
    private void startNoCardRecording() {
        if (mjpegView.getVisibility() != View.VISIBLE) {
            showShortToast(R.string.connect_device_tip);
            return;
        }

        // Recorder setup runs before the isRecording check, so a tap during a recording still
        // re-sets the fps and size on the views and the model.
        initRecordStreamer(20, mjpegView.getContrastCompressWidth(),
                mjpegView.getContrastCompressHeight());
        if (null == videoModel || videoModel.isRecording())
            return;
        if ((Environment.MEDIA_MOUNTED)
                .equals(Environment.getExternalStorageState())) {
            long freeBytes = StorageUtil.getSdCardFreeBytes();
            if (freeBytes <= 50 * 1024 * 1024) {
                showLongToast(R.string.phone_space_inefficient);
                return;
            } else {
                // Example: with 600 MiB free, under the 900 MiB that 30 clips would need, the
                // limit becomes 600·4/5 / 30 = 16 clips. Integer division drops the remainder.
                if (freeBytes < noCardRecordMax * DEFAULT_VIDEO_SIZE) {
                    noCardRecordMax = (int) (freeBytes / 5 * 4 / DEFAULT_VIDEO_SIZE);
                }

                showRecordingUI();
                Dbug.e(TAG, "startNoCardRecording startRecording=");
                videoModel.startRecorder();
                // Hands the running recorder to mjpegView, which is the only video view given a
                // model here.
                mjpegView.setModel(videoModel);
                noCardRecording = true;
                adapter.setRecordVideo(true);
                adapter.notifyDataSetChanged();
            }

        } else {
            showLongToast(R.string.not_found_phone_sdcard);
        }
    }

    /**
     * Safe to call when nothing is recording; it still clears the record tab state, the views'
     * resolution flag and the timer.
     */
    private void stopNoCardRecording() {
        if (videoModel != null) {
            if (adapter != null) {
                adapter.setRecordVideo(false);
                adapter.notifyDataSetChanged();
            }
            if (videoModel != null && videoModel.isRecording()) {
                videoModel.stopRecorder();
            }
            noCardRecording = false;
        }
        mjpegView.setSetResolution(false);
        mjpegView2.setSetResolution(false);
        HideRecordingUI();

    }

    /**
     * Prepares a photo but does not save it. It sets the target directory and a timestamped JPG
     * name and raises noCardTaking, and the next frame in onVideo writes the file.
     */
    private void startNoCardTaking() {
        if (mjpegView.getVisibility() != View.VISIBLE) {
            showShortToast(R.string.connect_device_tip);
            return;
        }
        if ((Environment.MEDIA_MOUNTED)
                .equals(Environment.getExternalStorageState())) {
            long freeBytes = StorageUtil.getSdCardFreeBytes();
            if (freeBytes <= 50 * 1024 * 1024) {
                showLongToast(R.string.phone_space_inefficient);
                return;
            }
            String dirPath = AppUtils
                    .getAppStoragePath(mApplication, "record",
                            false);
            if (TextUtils.isEmpty(dirPath)) {
                Dbug.e(TAG, "Record dir is null");
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                boolean isMkdir = dir.mkdir();
                if (!isMkdir) {
                    // A failed directory creation throws an IllegalAccessError, an Error rather
                    // than an Exception, instead of returning.
                    throw new IllegalAccessError("Create " + dirPath + " failure.");
                }
            }
            savePhotoPath = dirPath;
            String timeStr = TimeFormater.formatYMD_HMS(System
                    .currentTimeMillis());
            savePhotoName = "JPG_" + timeStr
                    + ".jpg";
            SoundUtils.shootSound(getActivity());
            // The frame animation is built once and reused. Its stop listener hides the overlay
            // when a run ends.
            if (animation == null) {
                animation = AnimationsContainer.getInstance(R.array.loading_anim, 10).createProgressDialogAnim(ivTakePhotoBg);
                animation.setOnAnimStopListener(new AnimationsContainer.OnAnimationStoppedListener() {
                    @Override
                    public void AnimationStopped() {
                        animation.stop();
                        ivTakePhotoBg.setVisibility(View.GONE);
                    }
                });
            }
            ivTakePhotoBg.setVisibility(View.VISIBLE);
            animation.start();
            noCardTaking = true;
        } else {
            showLongToast(R.string.not_found_phone_sdcard);
            return;
        }

    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 0: // 这个值与上面的requestPermissions的第二个参数requestCode一致。
                startNoCardTaking();
                break;

            case 1:
                startNoCardRecording();
                break;

            default:
                break;
        }
    }

    /**
     * Sets up the recorder. It needs a non-empty device UUID (set by onActivityCreated or
     * setResolution) and a usable "record" directory, and returns early otherwise.
     */
    private void initRecordStreamer(int fps, int videoWidth, int videoHeight) {
        if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
            Dbug.e(TAG, "initRecordStreamer UUID is null");
            return;
        } else {
            String dirPath = AppUtils
                    .getAppStoragePath(mApplication, "record",
                            false);
            if (TextUtils.isEmpty(dirPath)) {
                Dbug.e(TAG, "Record dir is null");
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                boolean isMkdir = dir.mkdir();
                if (!isMkdir) {
                    Dbug.e(TAG, "mkdir Record dir failed!");
                    return;
                }
            }
            Dbug.i(TAG, "initRecordStreamer dirPath = " + dirPath);

        }
        if (videoModel != null) {
            mjpegView.setFps(fps);
            mjpegView2.setFps(fps);
            // Resolution codes override the size from mjpegView, for example code 4 records
            // 1920×1080. Code 0 and codes not listed keep the size that was passed in.
            switch (fakeResolutionType) {
                case 0:
                    break;
                case 1:
                    videoWidth = 640;
                    videoHeight = 480;
                    break;
                case 3:
                    videoWidth = 1280;
                    videoHeight = 720;
                    break;
                case 4:
                    videoWidth = 1920;
                    videoHeight = 1080;
                    break;
                case 5:
                    videoWidth = 2048;
                    videoHeight = 1080;
                    break;
                case 6:
                    videoWidth = 1280;
                    videoHeight = 720;
                    break;
            }
            // The model is initialized on every call, even when the directory checks above are
            // skipped because of the early returns.
            videoModel.init(videoWidth, videoHeight, fps, 0);
            Dbug.i(TAG, "video model init : width = " + videoWidth
                    + ", height = " + videoHeight);
        }
    }

    /**
     * Applies the "fix_height" preference (default true). With fixed height, the left stick holds
     * height, the takeoff, land and stop buttons show, and the accelerator sits at 128; without
     * it, the accelerator starts at 0.
     */
    public void initFixHeight() {
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(getActivity());
        boolean hasFixedHeight = sp.getBoolean("fix_height", true);
        if (mFlyController != null) {
            mFlyController.setFixedHeightMode(hasFixedHeight);
            if (hasFixedHeight) {
                rvVertical.setFixHeight(true);
                updateFixHeightUI(true);
                mFlyController.setControlAccelerator(128);
            } else {
                rvVertical.setFixHeight(false);
                updateFixHeightUI(false);
                mFlyController.setControlAccelerator(0);
            }
            adapter.setFixHeight(hasFixedHeight);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the saved flip state to both views and reapplies the current split or normal layout
     * and tab list, so a resume matches what was left.
     */
    public void initScreen() {

        SharedPreferences sp = PreferencesHelper.getSharedPreferences(getActivity());
        boolean hasTurnScreen = sp.getBoolean("has_turn_screen", false);
        if (mjpegView != null) {
            mjpegView.setInitTurnBitmap(hasTurnScreen);
            mjpegView.setTurnBitmap(hasTurnScreen);
            if (mjpegView2 != null) {
                mjpegView2.setInitTurnBitmap(hasTurnScreen);
                mjpegView2.setTurnBitmap(hasTurnScreen);
            }
        }

        if (isVarMode) {
            ivBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivBg2.setVisibility(View.VISIBLE);
            adapter.setItemList(topListVarMode);
            adapter.notifyDataSetChanged();
            updateDownMenuUI(false);
        } else {
            ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
            mjpegView2.setVisibility(View.GONE);
            ivBg2.setVisibility(View.GONE);
            adapter.setItemList(topList);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Called from onResume. Both steps need the adapter from initListView, so the fragment must
     * have passed onActivityCreated first.
     */
    public void initStatus() {
        initScreen();
        initFixHeight();
    }

    /**
     * Stores the raw number as the device UUID string and maps it to a resolution code through
     * WifiIdUtils. Only mjpegView gets the code, and it also drives the recording size.
     */
    private void setResolution(int resolution) {
        mApplication.setDeviceUUID(String.valueOf(resolution));
        fakeResolutionType = WifiIdUtils.getFakeResolution(resolution);
        if (mjpegView != null)
            mjpegView.setFakeResolution(fakeResolutionType);
    }

    /**
     * Receives stream events from the StreamClient singleton. It is registered in onResume and
     * cleared in onStop, so events stop while the screen is hidden.
     */
    private final OnStreamListener onStreamListener = new OnStreamListener() {

        @Override
        public void onReceiver(int resolutionNumber) {
            // 77 and 88 trigger the first and second top tabs
            if (resolutionNumber == 77) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getChildAt counts visible children, so this passes the view shown first,
                        // and performItemClick routes into onItemClick as a real tap would.
                        topListView.performItemClick(topListView.getChildAt(0), 0, topListView.getItemIdAtPosition(0));
                    }
                });
            } else if (resolutionNumber == 88) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topListView.performItemClick(topListView.getChildAt(1), 1, topListView.getItemIdAtPosition(1));
                    }
                });
            } else {
                // Any other value is kept in the application so that onActivityCreated can reuse
                // it after recreation, and is applied at once.
                mApplication.setFakeResolutionNumber(resolutionNumber);
                setResolution(resolutionNumber);
            }
        }

        @Override
        public void onVideo(byte[] params) {
            // A pending phone photo is taken from the first frame after startNoCardTaking. The
            // flag is cleared before saving, so each request saves at most one picture.
            if (noCardTaking) {
                noCardTaking = false;
                if (!TextUtils.isEmpty(savePhotoPath)
                        && !TextUtils.isEmpty(savePhotoName)) {
                    String path = savePhotoPath + File.separator + savePhotoName;
                    mjpegView.savePicture(path, scanFilesHelper);
                }
            }
            // Visibility changes are posted to mHandler rather than made here. The checks may
            // repeat across frames until the post runs, which only queues redundant visibility
            // posts.
            if (mjpegView.getVisibility() != View.VISIBLE) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (isVarMode) {
                if (mjpegView2.getVisibility() != View.VISIBLE) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mjpegView2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            // Each frame is drawn into mjpegView, and also into mjpegView2 while split screen is
            // on, so both halves show the same image.
            if (mjpegView != null) {
                mjpegView.drawBitmap(params);
            }
            if (isVarMode) {
                if (mjpegView2 != null) {
                    mjpegView2.drawBitmap(params);
                }
            }
        }

    };

    /**
     * Tilt-sensor model created in onCreateView. It reports through onChange and is registered
     * only while gravity mode is on.
     */
    private GravityModel model;
    /**
     * Opens the media browser for request 2001. It does nothing while toBrowseFileIntent is still
     * set from an earlier launch.
     */
    private Runnable toBrowseFile = new Runnable() {
        @Override
        public void run() {
            if (toBrowseFileIntent == null) {
                toBrowseFileIntent = new Intent(getActivity(),
                        BrowseFileActivity.class);
                toBrowseFileIntent.putExtra("key_dir_type", "front_view");
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                startActivityForResult(toBrowseFileIntent, 2001, options.toBundle());

            }
        }
    };

}
