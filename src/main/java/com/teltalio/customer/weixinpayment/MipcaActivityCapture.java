/*
 * Scans a barcode with the camera and, depending on the launch mode, either submits the scanned
 * text as a payment or hands it back to the calling activity. The camera is opened only once a
 * preview surface exists: onResume either opens it directly or waits for surfaceCreated, and
 * initCamera then builds the CaptureActivityHandler that reports results through handleDecode. In
 * mode 0, pay() sends the code with PayInterface.micropay on a background task and routes to a
 * result or waiting screen by the order state it gets back. In mode 1 the code is returned as the
 * "ScanCode" extra. onPause stops the handler and closes the camera, so every resume goes through
 * the camera setup again.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.enty.MicropayEntity;
import com.teltalio.customer.enty.order.OrderState;
import com.teltalio.customer.regist.RegistCheckDCodeActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class MipcaActivityCapture extends ProcessBaseActivity implements SurfaceHolder.Callback,CaptureActivityHandler.HandleViewCallback {


    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; onResume uses it to decide between opening the camera
     * at once and registering for the surfaceCreated callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed to the handler as they are.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    /**
     * Written by handleDecode and read by pay()'s background work, so it must be set before pay()
     * runs.
     */
    private String resultString;

    private String mPid;
    private String mMoney;
    private String flowID;

    /**
     * Launch mode: handleDecode pays on 0 and returns the code on 1; any other value does nothing
     * after a decode.
     */
    private int from = 0;
    
    private String phone;


    /**
     * Starts the scanner for a result in an explicit mode, e.g. 1 to have the scanned code
     * returned.
     */
    public static void launch(Activity context,int from) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        intent.putExtra("from",from);
        context.startActivityForResult(intent,0);
    }
    
    /**
     * Sets no "from" extra, so initData reads the default 0 and the scanner runs in payment mode;
     * the payment launchers below do the same.
     */
    public static void launch(Activity context, String pid,String money) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pid",pid);
        intent.putExtra("money",money);
        context.startActivityForResult(intent,0);
    }
    
    public static void launch(Activity context, String pid,String money,String payOrderNumber) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pid",pid);
        intent.putExtra("payOrderNumber",payOrderNumber);
        intent.putExtra("money",money);
        context.startActivityForResult(intent,0);
    }
    
    public static void launch(Activity context, String pid,String money,String payOrderNumber,String phone) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pid",pid);
        intent.putExtra("payOrderNumber",payOrderNumber);
        intent.putExtra("money",money);
        intent.putExtra("phone",phone);
        context.startActivityForResult(intent,0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Must run before initCamera, which reaches the camera through CameraManager.get().
        CameraManager.init(getApplication());
        setCenter("扫码");
        setLeft(R.drawable.icon_arrow_left);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        initData();
        init();
    }

    private void init(){
        switch (from){
            case 0:
                initView();
                break;
        }
    }
    private void initView() {
    }

    private void initData(){
        mPid = getIntent().getStringExtra("pid");
        mMoney = getIntent().getStringExtra("money");
        flowID = getIntent().getStringExtra("payOrderNumber");
        // Defaults to 0 (payment mode) when the caller set no "from" extra.
        from = getIntent().getIntExtra("from", 0);
        phone = getIntent().getStringExtra("phone");
        // A missing phone becomes "" so micropay is never given null for it.
        if(StringUtil.isEmpty(phone)){
        	phone = "";
        }
    }

    @Override
    protected void doLeft() {
        finish();
        super.doLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera can be reopened now; otherwise
        // surfaceCreated opens it once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are the surface type older Android versions need for a camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate ringer mode the beep is turned off, but vibrate is still set to
        // true below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver is closed, and cleared so
        // initCamera builds a fresh one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }


    /**
     * Built on the first pay() call and run again on later calls, so its fields are shared across
     * attempts.
     */
    CustomerAsyncTask task;
    private void pay(){
        if(task==null) {
            task = new CustomerAsyncTask(this){
                Response res;
                @Override
                public void doInBack() {

                    try {
                        // An empty scan is turned into a PayException so it takes the same failure
                        // path as a failed request.
                        if(StringUtil.isEmpty(resultString)){
                            throw new PayException("请重新扫码");
                        }
                        res =PayInterface.micropay( MipcaActivityCapture.this,  BaseApplication.baseUrl,
                                BaseApplication.getLoginUserCustromID(), mPid, mMoney,
                                resultString,phone);
                    } catch(PayException e){
                        e.printStackTrace();
                        // res is still null when micropay threw, so a Response is created here;
                        // flag 0 is what onPosExcute treats as failure.
                        if(res==null){
                            res = new Response();
                        }
                        res.flag= 0;
                        res.errorMsg=e.getMessage();
                    }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // Flag 0 shows the error and opens the result screen with empty data.
                    // Otherwise the JSON body is parsed: Complete opens the result screen with the
                    // raw JSON, Processing opens the waiting screen with the order number, and any
                    // other state opens the result screen with empty data.
                    if (res != null && res.flag == 0) {
                        showMsg(res.errorMsg);
                        MainScanResultActivity.launch(MipcaActivityCapture.this,"");
                        finish();
                    } else {
                        MicropayEntity entity = MicropayEntity.parse((JSONObject) res.data);
                        if(OrderState.getOrderState(entity.getOrderStateType())==OrderState.Complete) {
                            MainScanResultActivity.launch(MipcaActivityCapture.this, res.data.toString());
                        }else if((OrderState.getOrderState(entity.getOrderStateType())==OrderState.Processing)){
                        	WaitResultActivity.launch(MipcaActivityCapture.this,entity.getOrderNum());
                        }else{
                        	 MainScanResultActivity.launch(MipcaActivityCapture.this,"");
                        }
                        finish();

                    }
                }
            };
        }
        task.excute();
    }

    @Override
    public void finish() {
        super.finish();
    }


    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the driver cannot be opened, no handler is created, so nothing is decoded until a
        // later resume succeeds.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is created only once per resume, since onPause is what sets it back to null.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, handler,viewfinderView, decodeFormats,characterSet,this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated callback from opening the camera a second
        // time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening the
        // camera on a dead one.
        hasSurface = false;
    }

    /**
     * Returns null between onPause and the next successful initCamera.
     */
    public Handler getHandler() {
        return handler;
    }
    
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        resultString = result.getText();
        // An empty decode only shows a message; it neither pays nor returns a result.
        if (resultString.equals("")) {
            showMsg("扫描失败!");
        } else {
            switch (from){
                case 0:
                    pay();
                    break;
                case 1:
                    // This intent only carries the scanned text back to the caller through
                    // setResult; it does not start that activity.
                    Intent data= new Intent(this, RegistCheckDCodeActivity.class);
                    data.putExtra("ScanCode",resultString);
                    this.setResult(Activity.RESULT_OK,data);
                    finish();
                    break;
            }

        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * The player is built lazily, once, and only when beeping is enabled. If the sound cannot be
     * loaded, it is released and left null, so playBeepSoundAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys adjust the music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource has
                // returned.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the player after each beep so the next start() plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
