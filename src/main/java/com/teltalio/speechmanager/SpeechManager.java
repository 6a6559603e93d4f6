package com.teltalio.speechmanager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报。语音驱动（插件 "TTS"）装好后可用，用系统 TextToSpeech 朗读。
 */
public class SpeechManager implements TextToSpeech.OnInitListener {

	private static final String TAG = "SpeechManager";

	private static final String PLUGIN_KEY = "TTS";

	private static SpeechManager instance = null;

	private Context mContext;

	private TextToSpeech mTts = null;

	// Result of the engine start, null while waiting for it
	private Integer initStatus = null;

	// Texts asked for before the engine finished starting
	private List<String> pending = new ArrayList<String>();

	private SpeechManager(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	public static synchronized SpeechManager getInstance(Context mContext) {
		if (instance == null)
			instance = new SpeechManager(mContext);
		return instance;
	}

	public boolean isReady() {
		return PluginManager.getInstance(mContext).isInstalled(PLUGIN_KEY);
	}

	/**
	 * 下载语音驱动，进度以 key "TTS" 回调给 listener
	 */
	public void init(UpdateListener listener) {
		PluginManager pm = PluginManager.getInstance(mContext);
		pm.registListener(listener);
		pm.updatePlugin(PLUGIN_KEY);
	}

	/**
	 * Queues text after what is being spoken; nothing is spoken while the driver is missing.
	 */
	public synchronized void speech(String text) {
		if (!isReady())
			return;
		if (mTts == null) {
			initStatus = null;
			pending.add(text);
			mTts = new TextToSpeech(mContext, this);
			// the engine may answer inside its constructor
			flush();
			return;
		}
		if (initStatus == null) {
			pending.add(text);
			return;
		}
		mTts.speak(text, TextToSpeech.QUEUE_ADD, null, TAG + System.nanoTime());
	}

	@Override
	public synchronized void onInit(int status) {
		initStatus = status;
		if (mTts != null)
			flush();
	}

	/**
	 * Speaks what waited for the engine; a failed engine is dropped, so the next text starts a
	 * new one.
	 */
	private void flush() {
		if (initStatus == null)
			return;
		if (initStatus != TextToSpeech.SUCCESS) {
			LogUtil.log(TAG, "TextToSpeech init failed " + initStatus);
			pending.clear();
			mTts.shutdown();
			mTts = null;
			return;
		}
		mTts.setLanguage(Locale.CHINA);
		for (String text : pending)
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null, TAG + System.nanoTime());
		pending.clear();
	}
}
