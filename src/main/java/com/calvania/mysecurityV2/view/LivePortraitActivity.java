/*
 * Plays a camera's live stream from a gateway and drives the camera from the phone: video
 * recording on the camera, a snapshot saved to the gallery, a recorded voice clip or typed text
 * sent to it, and double-tap zoom with fling panning. Each resume fetches the device, and initLive
 * then either asks the gateway for an RTSP address or builds an FLV address locally;
 * initVideoPlayer plays it under a countdown. Commands go through the inherited performRequest,
 * and their replies return to onRequestSuccess or onRequestFailure, which branch on the command.
 * Video and audio recording share cdTimer, and forVideo selects which one it serves;
 * performingZoom and inZoomMode link zoom requests to the completion listener and to stopPlayBack.
 */
package com.calvania.mysecurityV2.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.data.storage.StorageUtils;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.datav2.devices.DIRECTION;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceCmdParameters;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.DeviceCMDRequest;
import com.calvania.mysecurityV2.rest.DeviceGETRequest;
import com.calvania.mysecurityV2.rest.DeviceSnapshotRequest;
import com.calvania.mysecurityV2.rest.utils.NetworkUtils;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.utils.StringUtils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class LivePortraitActivity extends
        HomeSysAbstractRequestActivity<DeviceCMDRequest, GenericResponse> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = LivePortraitActivity.class.getSimpleName();
    private static final String AUDIO_FILE_CONTENT_TYPE = "audio/amr";
    /**
     * Extra time added to both countdowns, in milliseconds, on top of the requested length.
     */
    private static final int HANDLE_TICKER_DELAY_TIME = 800;
    private ToggleButton toggle_camera;
    private ToggleButton toggle_mic;
    private Button snapshotBtn;
    private Button sendTTSbtn;
    private Button ttsSendMessageBtn;
    private EditText ttsTextToSend;
    private String rtspURL;
    /**
     * Length of one live session in milliseconds; it comes from the RTSP reply, or is fixed at
     * five minutes for FLV.
     */
    private int maxDuration;
    private VideoView liveVideoView;
    /**
     * Path of the clip that the microphone records; the same file is deleted, recorded, and then
     * read for sending.
     */
    private String tmpAudioFilePath;
    private View liveLoading;
    private ImageView bgImage;
    private ImageButton liveRetryBtn;
    private TextView labelInfo;
    private TextView liveName;
    private String cameraName;
    private RelativeLayout ttsLayout;
    private MediaRecorder greetingRecorder;
    private TextView recordTimeView;
    /**
     * One timer shared by video and audio recording; each start replaces the field, and forVideo
     * tells its callbacks which toggle to release.
     */
    private CountDownTimer cdTimer;
    /**
     * Limits how long the stream plays; onStop, the completion listener and each new start cancel
     * it.
     */
    private CountDownTimer cdLiveTimer;
    /**
     * The value "2" marks the restricted level, for which manageUserLevelDisplay disables the
     * controls and enableActionButtons leaves them alone.
     */
    private String userLevel;
    /**
     * Set while a zoom command is in progress, so the completion listener reopens the stream
     * instead of offering retry.
     */
    private boolean performingZoom = false;
    /**
     * True while the last zoom level sent was above zero; stopPlayBack then zooms out and sends
     * the camera home, and onFling only pans while it is set.
     */
    private boolean inZoomMode = false;
    /**
     * Current zoom step, seeded from the extras and moved one step per double tap between 0 and
     * zoomLevelMax.
     */
    private Integer zoomLevel;
    private Integer zoomLevelMax;
    /**
     * Direction of the next double-tap step; it flips at the two ends of the range.
     */
    private boolean zoomUp = true;
    GestureDetector gestureDetector;
    DIRECTION direction;
    /**
     * Chooses what cdTimer shows and which toggle it releases: elapsed time and the camera toggle
     * for video, remaining time and the mic toggle for audio.
     */
    private boolean forVideo;
    /**
     * Both limits are stored in milliseconds after onCreate reads the extras.
     */
    private int maxAudioRecordingLength = 12;
    private int maxVideoRecordingLength = 30;
    private int deviceId;

    /**
     * Set when the gateway rejects CAMERA_RECORDSTART, so unchecking the camera toggle only resets
     * the screen and sends no stop command.
     */
    private boolean recordStartFailed = false;

    /**
     * True from the start of a video recording until cdTimer finishes, so a manual stop cancels
     * the timer only while it is still running.
     */
    private boolean timerStarted = false;

    public LivePortraitActivity() {
        super(DeviceCMDRequest.class);
    }

    /**
     * Landscape hides the action bar and portrait shows it, as onCreate does; the video layout
     * call is the same for both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Landscape
            getActionBar().hide();
            liveVideoView.setVideoLayout(1, 0);
        } else { // Portrait
            getActionBar().show();
            liveVideoView.setVideoLayout(1, 0);
        }
        // Set background
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    /**
     * The progress dialog is dismissed so it does not stay on screen while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mDialog1.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts requestFeature only before content is added to the window, so this runs
        // before the layout and super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        int orientation = getResources().getConfiguration().orientation;
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_live);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // Landscape
            getActionBar().hide();
        } else {
            getActionBar().show();
        }
        // Set background
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        super.onCreate(savedInstanceState);
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Keep the software
                                                                                                  // keyboard hidden

        if (!LibsChecker.checkVitamioLibs(this))
            return;
        initViews();
        initVideoView();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.live_portrait_layout);
        layout.setOnClickListener(null);

        // initVideoView has already installed the touch listener that forwards to this detector;
        // the field only has to exist before the first touch.
        gestureDetector = new GestureDetector(liveVideoView.getContext(), new GestureListener());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.deviceId = extras.getInt("deviceId");
            // The extras give lengths in seconds, which are stored as milliseconds: an extra of 12
            // becomes 12000, and a missing key falls back to 12 and gives the same result.
            this.maxAudioRecordingLength = extras.getInt("audioRecordMaxLength", maxAudioRecordingLength) * 1000;
            this.maxVideoRecordingLength = extras.getInt("videoRecordMaxLength", maxVideoRecordingLength) * 1000;
            this.zoomLevel = extras.getInt("zoomLevel", 0);
            this.zoomLevelMax = extras.getInt("zoomLevelMax", 0);
        }
        if (extras != null) {
            this.cameraName = extras.getString("cameraName");
            liveName.setText(cameraName);
        }
        manageUserLevelDisplay();
        tmpAudioFilePath = StorageUtils.getFileMessagePath(this,
                "record", "audio_tmp");

        // Action on click on the liveRetryBtn replay button
        liveRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                liveRelaunch();
            }
        });

        // Start or stop the video recording with the camera button
        toggle_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking starts a recording on the camera. The other buttons are disabled, but
                // this toggle stays enabled so it can stop the recording. The countdown stops it
                // after maxVideoRecordingLength if the user does not.
                if (isChecked) {
                    enableActionButtons(false, toggle_camera);
                    labelInfo.setText(R.string.live_portrait_recording_video);
                    labelInfo.setTextColor(getResources().getColor(R.color.red));

                    // getParametersToSend returns null for record start and stop, so these
                    // commands carry no parameters.
                    performRequest(false, HomeSysAbstractActivity.gatewayId, deviceId,
                            DEVICECOMMAND.CAMERA_RECORDSTART, getParametersToSend(DEVICECOMMAND.CAMERA_RECORDSTART));
                    recordTimeView.setVisibility(View.VISIBLE);
                    recordTimeView.setText(StringUtils.getTimeString(0));
                    timerStarted = true;
                    forVideo = true;
                    Utils.debugger.logInfo(TAG, "onCheckedChanged.isChecked maxVideoRecordingLength="
                            + maxVideoRecordingLength);
                    startCountDownTimer(maxVideoRecordingLength);
                } else {
                    // When the countdown itself ended the recording, timerStarted is already false
                    // and there is nothing to cancel.
                    if (timerStarted) {
                        cdTimer.cancel();
                    }
                    // The toggle stays disabled until the stop reply arrives; success re-enables
                    // every button through updateUIsuccessMessage after three seconds.
                    toggle_camera.setEnabled(false);

                    if (recordStartFailed) {
                        // Init Label and hide Timer count
                        initLabelAndHideTimeCount();
                    } else {
                        performRequest(false, HomeSysAbstractActivity.gatewayId, deviceId,
                                DEVICECOMMAND.CAMERA_RECORDSTOP, getParametersToSend(DEVICECOMMAND.CAMERA_RECORDSTOP));

                    }
                }
            }
        });

        // Take a snapshot on click on the snapshotBtn button
        snapshotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enableActionButtons(false, null);
                performBitmapRequest();
            }
        });

        // Start or stop the audio recording with the mic button
        toggle_mic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking prepares a new recorder and starts it, together with a countdown of
                // maxAudioRecordingLength. Unchecking, by hand or from the countdown or a failure,
                // stops it and sends the clip.
                if (isChecked) {
                    enableActionButtons(false, toggle_mic);
                    if (initRecorder()) {
                        onStartRecord();
                    } else {
                        onAudioRecordFailed(R.string.live_portrait_recording_init_failed);
                    }
                } else {
                    // Set before the stop, so a failure that it shows is not overwritten.
                    labelInfo.setText(R.string.live_portrait_sending_audio);
                    labelInfo.setTextColor(getResources().getColor(R.color.red));
                    // toggle_mic is already unchecked at this point, so the setChecked(false)
                    // inside onStopRecord does not call this listener again.
                    onStopRecord();
                    enableActionButtons(true, toggle_mic);
                    // No countdown has run when the recorder failed before the first recording.
                    if (cdTimer != null) {
                        cdTimer.cancel();
                    }
                    recordTimeView.setVisibility(View.GONE);

                }
            }
        });

        // Show or hide the TTS layout on click on the send TTS button
        sendTTSbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles the text panel, and labelInfo swaps places with it; opening
                // the panel also focuses the field and asks for the keyboard.
                if (ttsLayout.getVisibility() != View.VISIBLE) {
                    labelInfo.setVisibility(View.GONE);
                    ttsLayout.setVisibility(View.VISIBLE);
                    ttsTextToSend.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ttsTextToSend, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    ttsLayout.setVisibility(View.GONE);
                    labelInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Send the TTS message on click on the send message icon
        ttsSendMessageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is hidden and the keyboard closed first; only text that is not blank
                // after trimming is sent.
                ttsLayout.setVisibility(View.GONE);
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    labelInfo.setVisibility(View.VISIBLE);
                }

                if ((ttsTextToSend.getText().toString()!=null) && (ttsTextToSend.getText().toString().trim().length() > 0)) {
                    // getParametersToSend reads the field's text here, so the field must be
                    // cleared only after this call.
                    performRequest(false, HomeSysAbstractActivity.gatewayId, deviceId, DEVICECOMMAND.CAMERA_TTS,
                            getParametersToSend(DEVICECOMMAND.CAMERA_TTS));
                    ttsTextToSend.setText("");
                    updateUIsuccessMessage(R.string.live_portrait_sending_tts);
                }
            }
        });

        // Hide the TTS layout on the send editor action
        ttsTextToSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send key only makes the panel invisible; it does not send the text, and
                // returns true only for IME_ACTION_SEND.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ttsLayout.setVisibility(View.INVISIBLE);
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Restarts playback and picks the stream type. For RTSP the address comes back in the
     * CAMERA_RTSP reply, which calls initVideoPlayer. For FLV the address is built here and played
     * at once.
     */
    private void initLive() {

        liveVideoView.stopPlayback();
        liveVideoView.start();
        // Set vitamio buffer size
        liveVideoView.setBufferSize(128 * 1024);

        DEVICECOMMAND cmd = DEVICECOMMAND.CAMERA_FLV;
        if (HomeSysSettings.getStreamingMethod(this).equals(DEVICECOMMAND.CAMERA_RTSP)) {
            cmd = DEVICECOMMAND.CAMERA_RTSP;
            Utils.debugger.logInfo(TAG, "cmd=" + cmd.getValue());
            performRequest(false, HomeSysAbstractActivity.gatewayId, deviceId, cmd, getParametersToSend(cmd));
        } else {
            // FLV sessions run for a fixed 300000 ms, or 5 minutes.
            maxDuration = 5 * 60 * 1000;
            String network = NetworkUtils.getNetwork(getApplicationContext());
            // The address has the form
            // baseUri/gateway/<gatewayId>/device/<deviceId>/flv/<network>?sid=<session cookie>;
            // for gateway 3 and device 7 the path part is /gateway/3/device/7/flv/<network>.
            rtspURL = HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + deviceId
                    + "/flv/" + network + "?sid=" + HomeSysSettings.getSessionCookieLKS(this);
            initVideoPlayer();
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void performRequestFromOutside(boolean cache) {
        performDeviceRequest(cache, gatewayId, deviceId);
    }

    /**
     * Fetches the device, using a cached copy up to one minute old. On success the stream is
     * started through initLive; on failure an error toast shows and no stream starts.
     */
    private void performDeviceRequest(final boolean cache, final int gatewayId, final int deviceId) {
        setProgressBarIndeterminateVisibility(true);
        showDialogSafe();

        final DeviceGETRequest request = new DeviceGETRequest(gatewayId, deviceId);

        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request,
                request.createCacheKey(), DurationInMillis.ONE_MINUTE,
                new RequestListener<Device>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mDialog1.dismiss();
                        displayErrorToaster(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(final Device device) {
                        mDialog1.dismiss();
                        initLive();
                    }
                });

    }

    /**
     * Every resume fetches the device again and restarts the stream, and onStop stops it, so the
     * stream follows the activity's visible lifetime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        performRequestFromOutside(true);
    }

    /**
     * Sends one CAMERA_ZOOM with the level as its only parameter. inZoomMode is set before the
     * reply arrives and cleared again on failure, together with performingZoom. A success leaves
     * performingZoom set until the stream's next completion.
     */
    protected void zoom(Integer level) {
        Utils.debugger.logWarning(TAG, "zoom=" + level);
        DeviceCmdParameters parameters = new DeviceCmdParameters();
        parameters.setParam1(level.toString());
        showDialogSafe();
        performingZoom = true;
        if (level.intValue() > 0) {
            inZoomMode = true;
        } else {
            inZoomMode = false;
        }

        DeviceCMDRequest request = new DeviceCMDRequest(gatewayId, deviceId, DEVICECOMMAND.CAMERA_ZOOM, parameters);

        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                performingZoom = false;
                inZoomMode = false;
                Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
                mDialog1.dismiss();
            }

            @Override
            public void onRequestSuccess(GenericResponse response) {
                mDialog1.dismiss();
            }
        });
    }

    /**
     * Called from the retry button: the button is hidden and the actions stay disabled until
     * initVideoPlayer enables them.
     */
    private void liveRelaunch() {
        liveRetryBtn.setVisibility(View.GONE);
        enableActionButtons(false, null);
        initLive();
    }

    /**
     * Returns the screen to its resting state: the default label in its normal colour, no timer,
     * and every action enabled.
     */
    private void initLabelAndHideTimeCount() {
        recordTimeView.setVisibility(View.GONE);
        labelInfo.setText(R.string.rotate);
        labelInfo.setTextColor(getResources().getColor(R.color.hsTextColor));
        enableActionButtons(true, null);
    }

    /**
     * Wires the player to the buffering indicator, keeps the screen on, routes touches to the
     * gesture detector, and sizes the view.
     */
    private void initVideoView() {
        enableActionButtons(false, null);
        liveVideoView.setMediaBufferingIndicator(liveLoading);
        liveVideoView.setKeepScreenOn(true);
        liveVideoView.setOnErrorListener(this);
        liveVideoView.requestFocus();
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) liveVideoView.getLayoutParams();

        Utils.debugger.logInfo("Nora", "videowidth=" + liveVideoView.getWidth() +
                " videoheight=" + liveVideoView.getHeight() +
                " layoutwidth=" + layoutParams.width +
                " layoutheight=" + layoutParams.height +
                " screenWidth=" + screenWidth +
                " screenHeight=" + screenHeight);

        // The view spans the screen width at a 16:9 ratio: a width of 1080 gives a height of 607,
        // since 607.5 is truncated.
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth * (9f / 16f));

        liveVideoView.setLayoutParams(layoutParams);

        liveVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned so the view consumes the touches it
                // recognises.
                return gestureDetector.onTouchEvent(event);
            }
        });
        liveVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Utils.debugger.logInfo(TAG, "performingZoom=" + performingZoom + " cdLiveTimer="
                        + cdLiveTimer);
                // An end of stream caused by a zoom reopens the same address. Any other end
                // cancels the live countdown and offers retry.
                if (!performingZoom) {
                    if (cdLiveTimer != null) {
                        cdLiveTimer.cancel();
                    }
                    liveRetryBtn.setVisibility(View.VISIBLE);
                    enableActionButtons(false, null);
                    return;
                }
                performingZoom = false;
                initVideoPlayer();
            }
        });

    }

    /**
     * Only portrait changes anything. Buttons are compared by reference, so the button passed in
     * keeps its state; this is how an active toggle stays usable for stopping. Passing null
     * changes all four buttons.
     */
    private void enableActionButtons(boolean enable, Button buttonTocheck) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For user level "2" nothing changes, so the buttons keep the states
            // manageUserLevelDisplay gave them.
            if (userLevel.equals("2")) {
                return;
            }
            if (buttonTocheck != snapshotBtn) {
                snapshotBtn.setEnabled(enable);
            }
            if (buttonTocheck != toggle_mic) {
                toggle_mic.setEnabled(enable);
            }
            if (buttonTocheck != sendTTSbtn) {
                sendTTSbtn.setEnabled(enable);
            }
            if (buttonTocheck != toggle_camera) {
                toggle_camera.setEnabled(enable);
            }
        }
    }

    /**
     * In portrait, level "2" loses the camera, mic and text buttons; the snapshot button keeps its
     * state.
     */
    private void manageUserLevelDisplay() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (userLevel.equals("2")) {
                toggle_camera.setEnabled(false);
                toggle_mic.setEnabled(false);
                sendTTSbtn.setEnabled(false);
            }
        }
    }

    /**
     * Removes any partial clip and shows the message in red. After 3000 ms the mic is unchecked,
     * which runs the mic listener's stop branch if the toggle was still on.
     */
    private void onAudioRecordFailed(int messageRessourceId) {
        deleteAudioRecordingTempFile();
        labelInfo.setText(messageRessourceId);
        labelInfo.setTextColor(getResources().getColor(R.color.red));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                toggle_mic.setChecked(false);
            }
        }, 3000);
    }

    /**
     * forVideo is cleared before the timer starts, so its ticks show the remaining time of the
     * clip.
     */
    private void onStartRecord() {
        recordTimeView.setVisibility(View.VISIBLE);
        labelInfo.setText(R.string.live_portrait_recording_audio);
        labelInfo.setTextColor(getResources().getColor(R.color.red));
        forVideo = false;
        Utils.debugger.logInfo(TAG, "onStartRecord voice maxAudioRecordingLength="
                + maxAudioRecordingLength);
        startCountDownTimer(maxAudioRecordingLength);
        greetingRecorder.start();
    }

    private void onStopRecord() {
        // A released recorder cannot be restarted, so initRecorder builds a new one for each
        // recording. stop() throws when the recorder was never prepared or started, or received
        // no data; the file is then no clip.
        try {
            greetingRecorder.stop();
        } catch (RuntimeException e) {
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
            deleteAudioRecordingTempFile();
        }
        greetingRecorder.release();
        // The temp file decides the outcome: a failed stop has just deleted it, so only a finished
        // clip is sent as CAMERA_PLAYVOICE, whose parameters read the file.
        if (new File(tmpAudioFilePath).exists()) {
            performRequest(false, gatewayId, deviceId, DEVICECOMMAND.CAMERA_PLAYVOICE,
                    getParametersToSend(DEVICECOMMAND.CAMERA_PLAYVOICE));
            toggle_mic.setChecked(false);
        } else {
            onAudioRecordFailed(R.string.live_portrait_recording_init_failed);
        }

    }

    /**
     * Builds a new recorder for each clip, writing AAC audio in a 3GPP container to
     * tmpAudioFilePath with a cap of maxAudioRecordingLength ms. It returns true only if prepare
     * succeeds; on failure it shows a toast and returns false.
     */
    private boolean initRecorder() {
        // A clip left from an earlier attempt is removed first, so it cannot be sent in place of
        // this one.
        deleteAudioRecordingTempFile();

        greetingRecorder = new MediaRecorder();
        greetingRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        greetingRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        greetingRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        greetingRecorder.setOutputFile(tmpAudioFilePath);
        greetingRecorder.setMaxDuration(maxAudioRecordingLength);

        Utils.debugger.logInfo(TAG, "maxAudioRecordingLength=" + maxAudioRecordingLength);
        try {
            greetingRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
            Toast.makeText(this, "Une erreur est survenue", Toast.LENGTH_LONG).show();
            return false;
        } catch (IOException e) {
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
            Toast.makeText(this, "Une erreur est survenue", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void deleteAudioRecordingTempFile() {
        File tmpFile = new File(tmpAudioFilePath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    private void startLiveCountDownTimer(int time) {
        Utils.debugger.logInfo(TAG, "startLiveCountDownTimer");
        // Runs HANDLE_TICKER_DELAY_TIME longer than requested and ticks every 500 ms. With the FLV
        // default of 300000 ms it counts 300800 ms. When it finishes, it stops the stream and
        // offers the retry button. A countdown of an earlier start of the player is cancelled.
        if (cdLiveTimer != null) {
            cdLiveTimer.cancel();
        }
        cdLiveTimer = new CountDownTimer(time + HANDLE_TICKER_DELAY_TIME, 500) {

            // The flag belongs to each timer instance, so every new timer restarts only once.
            boolean isLaunched = false;

            @Override
            public void onFinish() {
                stopPlayBack();
                enableActionButtons(false, null);
                Utils.debugger.logInfo(TAG, "onFinish");

                liveRetryBtn.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Restart the countdown once, when playback has actually begun
                if (liveVideoView.isPlaying()) {
                    if (!isLaunched) {
                        isLaunched = true;

                        this.start();
                    }
                }
            }
        }.start();
    }

    /**
     * Counts time + HANDLE_TICKER_DELAY_TIME with 500 ms ticks. Audio shows the remaining time.
     * Video shows the elapsed time: with 30000 ms and 20800 ms left, 9200 ms shows. After the
     * first full second of video, the label switches to the recording text.
     */
    private void startCountDownTimer(int time) {
        cdTimer = new CountDownTimer(time + HANDLE_TICKER_DELAY_TIME, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                long timeToDisplay = millisUntilFinished;
                if (forVideo) {
                    timeToDisplay = maxVideoRecordingLength - millisUntilFinished;
                    if (timeToDisplay / 1000 == 1) {
                        labelInfo.setText(R.string.live_portrait_recording);
                    }
                }
                recordTimeView.setText(StringUtils.getTimeString(timeToDisplay));
            }

            @Override
            public void onFinish() {
                // Unchecking the toggle hands the stop to its listener: the camera toggle sends
                // CAMERA_RECORDSTOP, and the mic toggle stops the recorder and sends the clip.
                timerStarted = false;
                if (forVideo) {
                    recordTimeView.setText(StringUtils.getTimeString(maxVideoRecordingLength));
                    toggle_camera.setChecked(false);
                } else {
                    recordTimeView.setText(StringUtils.getTimeString(0));
                    toggle_mic.setChecked(false);
                }
            }
        };
        cdTimer.start();
    }

    private void initViews() {
        liveName = (TextView) findViewById(R.id.live_camera_name);
        liveVideoView = (VideoView) this.findViewById(R.id.live_portrait_video_view);
        liveRetryBtn = (ImageButton) findViewById(R.id.live_retry_play);

        liveLoading = this.findViewById(R.id.buffering_indicator);
        labelInfo = (TextView) findViewById(R.id.liveportrait_action_label_info);
        toggle_camera = (ToggleButton) findViewById(R.id.liveportrait_btn_camera);
        snapshotBtn = (Button) findViewById(R.id.liveportrait_btn_photo);
        toggle_mic = (ToggleButton) findViewById(R.id.liveportrait_btn_micro);
        sendTTSbtn = (Button) findViewById(R.id.liveportrait_btn_comment);
        ttsLayout = (RelativeLayout) findViewById(R.id.live_portrait_tts_layout);
        ttsSendMessageBtn = (Button) findViewById(R.id.live_portrait_tts_send_button);
        ttsTextToSend = (EditText) findViewById(R.id.live_portrait_tts_text_to_send);
        recordTimeView = (TextView) findViewById(R.id.time_record);

    }

    /**
     * Sets the address, enables the actions and starts the live countdown with maxDuration, so
     * maxDuration and rtspURL must be set first.
     */
    private void initVideoPlayer() {
        liveVideoView.setVideoURI(Uri.parse(rtspURL));
        liveVideoView.requestFocus();
        enableActionButtons(true, null);
        startLiveCountDownTimer(maxDuration);

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into an app-named folder under the shared Pictures
     * directory, named after the camera plus the date and time. Calendar.MONTH counts from zero,
     * and hour, minute and second are joined without separators or padding.
     */
    private void snapshotToGallery(Bitmap snapshot) {
        File homeSysDir = null;
        File sdCardDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!sdCardDir.exists()) {
            sdCardDir.mkdir();
        }

        Utils.debugger.logDebug("SNAPSHOT", " picture directory: " + sdCardDir.toString());

        homeSysDir = new File(sdCardDir, getString(R.string.app_name));
        if (!homeSysDir.exists()) {
            homeSysDir.mkdir();
        }

        Calendar currentTime = Calendar.getInstance();
        String filePath = cameraName + " " + currentTime.get(Calendar.DAY_OF_MONTH) + "-"
                + currentTime.get(Calendar.MONTH) + "-" + currentTime.get(Calendar.YEAR) + " "
                + currentTime.get(Calendar.HOUR_OF_DAY) + currentTime.get(Calendar.MINUTE)
                + currentTime.get(Calendar.SECOND) + ".jpeg";

        Utils.debugger.logDebug("SNAPSHOT", " filePath: " + filePath + " homeSysDir="
                + homeSysDir.toString());
        File snapshotFile = new File(homeSysDir, filePath);

        OutputStream filOutPutStream = null;
        try {
            filOutPutStream = new FileOutputStream(snapshotFile);
            snapshot.compress(Bitmap.CompressFormat.JPEG, 90, filOutPutStream);
            filOutPutStream.flush();
            filOutPutStream.close();
            // runOnUiThread lets the toasts show whichever thread this method runs on.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(LivePortraitActivity.this, R.string.live_portrait_snapshot_ok,
                            Toast.LENGTH_LONG).show();
                }
            });

        } catch (FileNotFoundException e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(LivePortraitActivity.this, R.string.live_portrait_snapshot_failed,
                            Toast.LENGTH_LONG).show();
                }
            });
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
            Utils.debugger.logDebug(TAG, "File not found exception raised while snapshoting to : "
                    + snapshotFile.toString());
            return;
        } catch (IOException e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(LivePortraitActivity.this, R.string.live_portrait_snapshot_failed,
                            Toast.LENGTH_LONG).show();
                }
            });
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
            Utils.debugger.logDebug(TAG, "IO exception raised while snapshoting to : "
                    + snapshotFile.toString());
            return;
        } finally {
            // closeQuietly closes the stream on the failure paths; after a successful close, the
            // second close has no effect.
            IOUtils.closeQuietly(filOutPutStream);
        }
        // The media scanner is handed the written path so the gallery lists the picture.
        MediaScannerConnection.scanFile(this, new String[]{snapshotFile.getPath()},
                new String[]{"image/jpeg"}, null);

        // The message returns to the default label after three seconds, which also re-enables the
        // buttons disabled when the snapshot started.
        updateUIsuccessMessage(R.string.live_portrait_snapshot_ok);
    }

    /**
     * Builds the parameters for each command. FLV and RTSP send the network type, and TTS sends
     * the field's text. The voice clip sends audio/amr and the file as one-line Base64, since
     * NO_WRAP adds no line breaks. Any other command, including record start and stop, gets null.
     */
    private DeviceCmdParameters getParametersToSend(DEVICECOMMAND cmd) {
        DeviceCmdParameters parameters = new DeviceCmdParameters();
        switch (cmd) {
            case CAMERA_FLV:
                String network = NetworkUtils.getNetwork(getApplicationContext());
                parameters.setParam1(network);
                break;
            case CAMERA_PLAYVOICE:
                parameters.setParam1(AUDIO_FILE_CONTENT_TYPE);
                byte[] bytesFile = null;
                try {
                    bytesFile = FileUtils.readFileToByteArray(new File(tmpAudioFilePath));
                } catch (IOException e) {
                    Utils.debugger.logDebug(TAG, e.getMessage(), e);
                }
                String encoded = Base64.encodeToString(bytesFile, Base64.NO_WRAP);
                Utils.debugger.logInfo(TAG, "encoded" + encoded);
                parameters.setParam2(encoded);
                break;

            case CAMERA_RTSP:
                network = NetworkUtils.getNetwork(getApplicationContext());
                parameters.setParam1(network);
                break;

            case CAMERA_TTS:
                parameters.setParam1(ttsTextToSend.getText().toString());
                break;
            default:
                parameters = null;
                break;
        }

        return parameters;
    }

    /**
     * Shows each command's failure. A voice clip resets through onAudioRecordFailed, and RTSP
     * offers retry. Text shows an error and restores the label after 3000 ms. A record stop shows
     * an error, then resets the screen after 3000 ms. A record start only sets recordStartFailed,
     * and the camera toggle's next uncheck uses it.
     */
    private void updateUIcmdFailed(final DEVICECOMMAND cmd) {
        switch (cmd) {
            case CAMERA_PLAYVOICE:
                onAudioRecordFailed(R.string.live_portrait_audio_sending_failed);
                break;
            case CAMERA_RTSP:
                liveRetryBtn.setVisibility(View.VISIBLE);
                break;
            case CAMERA_TTS:
                labelInfo.setText(R.string.live_portrait_audio_sending_failed);
                labelInfo.setTextColor(getResources().getColor(R.color.red));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        labelInfo.setText(R.string.rotate);
                        labelInfo.setTextColor(getResources().getColor(R.color.hsTextColor));
                    }
                }, 3000);
                break;
            case CAMERA_RECORDSTOP:
                labelInfo.setText(R.string.live_portrait_recording_failed);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (cmd == DEVICECOMMAND.CAMERA_RECORDSTART) {
                            toggle_camera.setChecked(false);
                        } else {
                            initLabelAndHideTimeCount();
                        }
                    }
                }, 3000);
                break;
            case CAMERA_RECORDSTART:
                recordStartFailed = true;
                break;

            default:
                break;
        }
    }

    /**
     * Shows the message now and, after 3000 ms, returns to the resting state, which also
     * re-enables the actions.
     */
    private void updateUIsuccessMessage(int messageRessourceId) {
        labelInfo.setText(messageRessourceId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                initLabelAndHideTimeCount();
            }
        }, 3000);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        liveVideoView.start();

    }

    @Override
    protected boolean doReturn() {
        return false;
    }

    /**
     * The live countdown is cancelled before playback stops, so its onFinish cannot act on a
     * stopped activity.
     */
    @Override
    protected void onStop() {
        Utils.debugger.logInfo(TAG, "cdLiveTimer.cancel()");
        if (cdLiveTimer != null) {
            cdLiveTimer.cancel();
        }
        stopPlayBack();
        super.onStop();
    }

    /**
     * A zoomed camera is sent back to zoom 0 and its home position at speed 5 before the stream
     * stops. zoom(0) clears inZoomMode at once.
     */
    private void stopPlayBack() {
        if (inZoomMode) {
            Utils.debugger.logInfo(TAG, "inZoomMode");
            zoom(0);
            pan(DIRECTION.GO_HOME_POSITION, 5);
        } else {
            Utils.debugger.logInfo(TAG, "not inZoomMode");
        }
        liveVideoView.stopPlayback();
    }

    /**
     * A player error disables the actions and offers retry, as the end of a session does.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        enableActionButtons(false, null);
        liveRetryBtn.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    protected void onRequestFailure(SpiceException spiceException, Object... objects) {
        // The base class passes back the request arguments, and the third is cast to the command.
        // Each performRequest call here passes the command after the gateway and device ids.
        DEVICECOMMAND cmd = (DEVICECOMMAND) objects[2];
        updateUIcmdFailed(cmd);
        super.resetRequest();
        super.onRequestFailure(spiceException, objects);
    }

    @Override
    protected void onRequestSuccess(GenericResponse response, Object... objects) {
        DEVICECOMMAND cmd = (DEVICECOMMAND) objects[2];
        // A null reply and a nonzero error id are both treated as failures; the second also shows
        // the gateway's error text. resetRequest runs on every path.
        if (response == null) {
            updateUIcmdFailed(cmd);
            super.resetRequest();
            return;
        }
        int resultCode = response.getErrorId();
        Utils.debugger.logDebug(TAG, "CMD " + cmd.getValue() + " success:\non device : " + deviceId);
        if (resultCode != 0) {
            updateUIcmdFailed(cmd);
            Toast.makeText(this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
            super.resetRequest();
            return;

        }
        switch (cmd) {
            case CAMERA_RTSP:
                rtspURL = response.getRtspUrl();
                // The gateway gives the session length in seconds: 300 becomes 300000 ms for the
                // live countdown.
                maxDuration = response.getMaxDuration() * 1000;
                initVideoPlayer();
                Utils.debugger.logDebug(TAG, "Camera id : " + deviceId + "\n rtspURL : " + rtspURL
                        + " - maxDuration : " + maxDuration);
                break;
            case CAMERA_PLAYVOICE:
                updateUIsuccessMessage(R.string.live_portrait_audio_sent);
                break;
            case CAMERA_TTS:
                updateUIsuccessMessage(R.string.live_portrait_tts_sent);
                break;
            case CAMERA_RECORDSTART:
                recordStartFailed = false;
                break;
            case CAMERA_RECORDSTOP:
                updateUIsuccessMessage(R.string.live_portrait_video_recorded);

                break;
            default:
                break;
        }
        super.resetRequest();
    }

    /**
     * Sends one CAMERA_PAN with the direction value and the speed as text. The result is only
     * logged, and nothing on screen changes.
     */
    private void pan(final DIRECTION direction, int speed) {
        Utils.debugger.logWarning(TAG, "pan");
        DeviceCmdParameters parameters = new DeviceCmdParameters();
        parameters.setParam1(direction.getValue());
        parameters.setParam2(speed + "");
        DeviceCMDRequest request = new DeviceCMDRequest(gatewayId, deviceId,
                DEVICECOMMAND.CAMERA_PAN, parameters);

        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
            }

            @Override
            public void onRequestSuccess(GenericResponse response) {
                Utils.debugger.logInfo(TAG, "MOVE " + direction.toString());
            }
        });
    }

    /**
     * Dismisses the dialog, then either saves the picture or, on failure or a null bitmap,
     * re-enables the actions at once.
     */
    private class SnapshotRequestListener implements RequestListener<Bitmap> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
            enableActionButtons(true, null);
        }

        @Override
        public void onRequestSuccess(Bitmap result) {
            mDialog1.dismiss();
            if (result == null) {
                enableActionButtons(true, null);
                return;
            }
            snapshotToGallery(result);
        }
    }

    private void performBitmapRequest() {
        setProgressBarIndeterminateVisibility(true);
        showDialogSafe();
        DeviceSnapshotRequest request = new DeviceSnapshotRequest(gatewayId, deviceId);
        // ALWAYS_EXPIRED treats any cached copy as stale, so each tap fetches a new picture.
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(),
                DurationInMillis.ALWAYS_EXPIRED, new SnapshotRequestListener());

    }

    @Override
    protected int getContentViewId() {
        return R.layout.live_portrait;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true consumes the down event, so the touch listener keeps receiving the rest
         * of the gesture that double tap and fling need.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Utils.debugger.logDebug(TAG, "onDown");
            return true;
        }

        /**
         * Raises speed while the distance exceeds speed times the step, stopping at 10. For a
         * 1280x720 view the step is about 146.9 px. A 400 px fling passes 146.9 and 293.7 but not
         * 440.6, which gives speed 3.
         */
        private int speedRec(int speed, double distance, double distanceMax) {
            if (speed == 10) {
                return 10;
            }
            if (distance > (speed * distanceMax)) {
                return speedRec(speed + 1, distance, distanceMax);
            }
            return speed;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Utils.debugger.logDebug(TAG, "onDoubleTap");
            float x = e.getX();
            float y = e.getY();

            Utils.debugger.logDebug("Double Tap", "Tapped at: (" + x + "," + y + ")");

            // Double taps climb one step to zoomLevelMax, then descend to 0, then climb again.
            // With a maximum of 3 starting from 0, the levels sent are 1, 2, 3, 2, 1, 0, 1. Levels
            // outside the range are clamped back first.
            if (zoomLevel > zoomLevelMax) {
                zoomLevel = zoomLevelMax;
                zoomUp = false;
            } else if (zoomLevel == zoomLevelMax) {
                zoomLevel--;
                zoomUp = false;
            } else if (zoomLevel < 0) {
                zoomLevel = 0;
                zoomUp = true;
            } else if (zoomLevel == 0) {
                zoomLevel++;
                zoomUp = true;
            } else if (zoomUp) {
                zoomLevel++;
            } else {
                zoomLevel--;
            }

            zoom(zoomLevel);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1:The first down motion event that started the fling.
            // e2:The move motion event that triggered the current onFling.
            Utils.debugger.logDebug(TAG, "onFling inZoomMode=" + inZoomMode);
            // Flings pan only while zoomed, and only when longer than 300 px in landscape or 150
            // px in portrait.
            if (inZoomMode) {
                double angle = angle(e1.getX(), e2.getX(), e1.getY(), e2.getY());
                double distanceMin = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 300f
                        : 150;
                double distance = hypothenuse(e1.getX(), e2.getX(), e1.getY(), e2.getY());
                if (distance < distanceMin) {
                    return false;
                }

                int speed = 1;
                double distanceMax = hypothenuse(0f, liveVideoView.getWidth(), 0f,
                        liveVideoView.getHeight());
                speed = speedRec(speed, distance, (distanceMax / 10f));
                Utils.debugger.logInfo(TAG, "getWidth=" + liveVideoView.getWidth() + " getHeight="
                        + liveVideoView.getHeight());
                Utils.debugger.logInfo(TAG, "angle=" + angle);
                // Each 45-degree sector pans the opposite way to the finger. Moving right (0
                // degrees) pans LEFT, and moving down the screen (90, since y grows downward) pans
                // UP.
                if (angle > 337 || angle <= 22) {
                    pan(DIRECTION.LEFT, speed);
                } else if (angle > 22 && angle <= 67) {
                    pan(DIRECTION.LEFT_UP, speed);
                } else if (angle > 67 && angle <= 112) {
                    pan(DIRECTION.UP, speed);
                } else if (angle > 112 && angle <= 157) {
                    pan(DIRECTION.RIGHT_UP, speed);
                } else if (angle > 157 && angle <= 202) {
                    pan(DIRECTION.RIGHT, speed);
                } else if (angle > 202 && angle <= 247) {
                    pan(DIRECTION.RIGHT_DOWN, speed);
                } else if (angle > 247 && angle <= 292) {
                    pan(DIRECTION.DOWN, speed);
                } else if (angle > 292 && angle <= 337) {
                    pan(DIRECTION.LEFT_DOWN, speed);
                }

                return true;
            }
            return false;
        }

        /**
         * Straight-line distance between two points; the arguments are both x values, then both y
         * values.
         */
        private double hypothenuse(float x1, float x2, float y1, float y2) {
            return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        }

        // return the angle in degrees
        private double angle(float x1, float x2, float y1, float y2) {
            // Returns the movement direction from 0 up to 360 degrees, counted with screen y
            // growing downward. dx=10, dy=-10 gives 360 - 45 = 315. A zero movement returns 180,
            // but onFling never reaches here with one because of its distance check.
            float dx = x2 - x1;
            float dy = y2 - y1;

            // lines are horizontal
            if (dy == 0f) {
                if (dx > 0f) {
                    return 0f;
                } else {
                    return 180f;
                }
            }
            // lines are vertical
            if (dx == 0f) {
                if (dy > 0f) {
                    return 90f;
                } else {
                    return 270f;
                }
            }
            double atanAbs = Math.toDegrees(Math.atan(Math.abs(dy / dx)));

            if (dx < 0f) {
                if (dy < 0f) {
                    return atanAbs + 180f;
                } else {
                    // (dy > 0)
                    return 180f - atanAbs;
                }
            } else {
                // (dx > 0f)
                if (dy < 0f) {
                    return 360f - atanAbs;
                } else {
                    // (dy > 0)
                    return atanAbs;
                }
            }
        }

        /**
         * Single taps are consumed and do nothing.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Utils.debugger.logDebug(TAG, "onSingleTapConfirmed");
            return true;
        }
    }
}
