/*
 * Records microphone audio into a timestamp-named file under the app's external cache and returns
 * that file's path, name and a seconds count to the calling activity. Recording starts as soon as
 * the screen is created, a long press on the start button restarts it, and lifting the finger
 * stops it and finishes with the result. A speech recognizer's callbacks post messages to a
 * handler on the UI thread, which updates the volume trace, the one-second timer and the
 * recognized text. stopRecording releases the recorder and clears every pending message, which
 * also ends the timer loop.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.file.util.StorageDirs;
import app.cache.store.Logger2;
import app.swipeback.BaseActivity;
import util.time.TimeFormatUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecorderActivity extends BaseActivity {

	/**
	 * Message codes shared by the recognizer callbacks, which send them, and RecognitionHandler,
	 * which switches on them; each code needs a matching case there.
	 */
	public static final String TAG = RecorderActivity.class.getSimpleName();
	public static final int MSG_VOLUME = 0;
	public static final int MSG_TICK = 1;
	public static final int MSG_END = 4;
	public static final int MSG_PARTIAL = 5;
	public static final int MSG_BEGIN = 6;
	public static final int MSG_RESULT = 7;
	
	public Button startButton;
    public Button stopButton;
    public TextView timeView;
    public HeartBeatShapeView1 heartBeatView;
    public TextView contentView;
    public TextView speakHint;

    // 音频录制
    public MediaRecorder recorder;
    // 缓存文件
    public File audioFile;
    // 文件名称
    public String fileName;
    
    
    public SpeechRecognizer recognizer;
    public boolean isListening;
    public SpeechInfo speechInfo;
    public InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Logger2.getLogger().d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};
	
	/**
	 * Set only by a long press, so the touch listener ignores the finger-up of a short tap and
	 * only a long press stops recording and returns a result.
	 */
	public boolean isPressing = false;
	/**
	 * Whole seconds counted by timer ticks rather than measured from the file; this is the
	 * duration returned to the caller.
	 */
	public long audioLength = 0;
    public NBSTraceUnit _nbs_trace;

    private void initViews() {
        startButton = (Button) findViewById(R.id.btnStartSpeech);
        stopButton = (Button) findViewById(R.id.btnEndSpeech);
        timeView = (TextView) findViewById(R.id.time_count);
        heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);
        contentView = (TextView) findViewById(R.id.tvContent);
        speakHint = (TextView) findViewById(R.id.tv_down_speak);
        bindListeners();
    }
    
    /**
     * The caller reads the result through the "args" bundle extra and then the "recorder"
     * serializable inside it. This runs both on finger-up and when recognition ends with no text.
     */
    private void finishWithResult() {
    	UploadRecorderInfo recorderInfo = new UploadRecorderInfo();
    	recorderInfo.setAudioPath(audioFile.getAbsolutePath());
    	recorderInfo.setAudioName(audioFile.getName());
    	recorderInfo.setAudioLegth(audioLength);
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("recorder", recorderInfo);
    	intent.putExtra("args", bundle);
    	setResult(RESULT_OK, intent);
    	finish();
    }

    private void bindListeners() {
    	
        startButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				NBSActionInstrumentation.onLongClickEventEnter(v, this);
				isPressing = true;
				speakHint.setVisibility(View.GONE);
				startRecording();
				scheduleTick();
                heartBeatView.startBeat();
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			}
		});
        // Returning false passes the event on to the button's own touch handling, which is where
        // Android detects the long press; returning true would keep onLongClick from ever firing.
        startButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPressing) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						stopRecording();
						finishWithResult();
						isPressing = false;
					}
				}
				return false;
			}
		});
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                stopRecording();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void startRecording() {
        timeView.setVisibility(View.VISIBLE);
        // The recorder is kept between calls and set to null only in stopRecording, so a second
        // start reuses the same instance.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            // reset() returns the recorder to its idle state, so a call made while a recording is
            // running drops it and starts a new one on the same output file.
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioChannels(2);
            //设置音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioEncodingBitRate(16);
            recorder.setAudioSamplingRate(44100);
            // 设置存储路径
            recorder.setOutputFile(audioFile.getAbsolutePath());
            // 开始录制
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void stopRecording() {
        // Does nothing when no recorder exists, so calling it again, for example from onDestroy
        // after a finger-up, is harmless.
        if (recorder != null) {
            // stop() throws when the recorder was never started (prepare() threw IOException) or
            // is stopped too soon; release() still runs.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            heartBeatView.startWithListener(new HeartBeatShapeView1.HeartBeatListener() {
                @Override
                public void onFinished() {
                }
            });
            // Removing every callback and message cancels the pending MSG_TICK, which breaks the
            // one-second timer chain, and drops any recognizer messages not yet handled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void prepareAudioFile() {
        // The current time in milliseconds makes the file name, so each opening of the screen
        // writes a new file.
        fileName = String.valueOf(System.currentTimeMillis());
        audioFile = new File(StorageDirs.externalCacheSubdirectory(RecorderActivity.this, "audio").getDirectory(), fileName + ".mp3");
		// The cache subdirectory may not exist yet; it is created before MediaRecorder writes to
		// the file.
		if (!audioFile.getParentFile().exists()) {
			audioFile.getParentFile().mkdirs();
		}
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

     @Override
     public void onCreate ( Bundle savedInstanceState )
     {
      // onCreate order matters: the views and their listeners come first, then audioFile, which
      // startRecording and setRecognizerParams both read, and finally the recording, which starts
      // immediately.
      NBSTraceEngine.startTracing(RecorderActivity.class.getName());
      super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        initViews();
        prepareAudioFile();
        if (recognizer == null) {
        	// The speech SDK utility is created before createRecognizer, and both happen only the
        	// first time because of the null check.
        	SpeechUtility.createUtility(RecorderActivity.this, "appid=YOUR_APP_ID");
        	recognizer = SpeechRecognizer.createRecognizer(RecorderActivity.this, initListener);
        }
        startRecording();
      NBSAppInstrumentation.activityCreateEndIns();
    }
    
    @Override
    public void onDestroy() {
    	stopRecording();
    	super.onDestroy();
    }
	
	public void setRecognizerParams() {
		// Passing null for PARAMS clears any earlier settings before the values below are applied.
		recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置语言
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置方言
		recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间
		recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间
		recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置音频保存路径，保存音频格式支持wav
		recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		
		recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
		// The recognizer is pointed at the same path that MediaRecorder writes to.
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioFile.getAbsolutePath());
		
	}
	
	public void scheduleTick() {
		// Each call queues one tick a second later, and the MSG_TICK case queues the next. Each
		// call therefore starts a separate chain, and only stopRecording's
		// removeCallbacksAndMessages ends them.
		handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}
	
	private void beginListening(final View view) {
		
		scheduleTick();
		
		isListening = true;
		Logger2.getLogger().i(TAG, "startListening");
		setRecognizerParams();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The recognizer starts 100 ms after its parameters are set, run on the view's
				// thread.
				recognizer.startListening(recognizerListener);
			}
		}, 100);
	}
    
	
	/**
	 * Never reset in this class, so it keeps counting across restarts within the same activity
	 * instance. After three ticks it is 3, and audioLength becomes 3.
	 */
	public long elapsedSeconds = 0;
	
	// 处理音量、计时和识别结果消息
	public class RecognitionHandler extends Handler {
		public static final int MSG_UNUSED = 2;
		
		/**
		 * Reset only on MSG_BEGIN while the text is empty. Together with partialCount, it decides
		 * whether MSG_END counts as "nothing recognized".
		 */
		public boolean hasResult;
		public int loudCount = 0;
		/**
		 * onResult sends MSG_PARTIAL and then MSG_RESULT for each non-final result, so the count
		 * goes up and back down by one per pair. It is non-zero at MSG_END only if a partial
		 * result's text has not been handled yet.
		 */
		public int partialCount = 0;

		
		@Override
		public void handleMessage(Message msg) {
			String old = contentView.getText().toString();
			switch (msg.what) {
			case MSG_VOLUME:
				// The volume comes boxed as an Integer from onVolumeChanged. More than five
				// readings above 10, so the sixth loud one, switch the empty text box's hint to
				// "recognizing".
				int volume = (Integer) msg.obj;
				if (volume > 10) {
					loudCount++;
				}
				if (loudCount > 5) {
					if (isListening && (old == null || old.equals(""))) {
						contentView.setHint("正在识别...");
					}
				}
				heartBeatView.moveTo(volume);
				break;
			case MSG_TICK:
				++elapsedSeconds;
				audioLength = elapsedSeconds;
				timeView.setText(TimeFormatUtils.
						formatDuration(audioLength));
				scheduleTick();
				break;
			case MSG_BEGIN:
				if (old == null || old.equals("")) {
					hasResult = false;
					loudCount = 0;
					contentView.setHint("请开始讲话");
				}
				heartBeatView.startBeat();
				break;
			case MSG_PARTIAL:
				++partialCount;
				break;
			case MSG_END:
				// With no text seen and no result pending, the screen shows "could not recognize
				// your speech" and finishes with the audio. Otherwise it finishes only once the
				// heartbeat animation ends and the text is not empty.
				if (!hasResult && partialCount == 0) {
					contentView.setHint("未识别出您的语音。");
					finishWithResult();
				}
				heartBeatView.startWithListener(new HeartBeatShapeView1.HeartBeatListener() {
					@Override
					public void onFinished() {
						String old = contentView.getText().toString();
						if (old != null && !old.equals("")) {
							finish();
						}
					}
				});
				break;
			case MSG_RESULT:
				String message = (String) msg.obj;
				if (message != null && !message.equals("")) {
					hasResult = true;
				}
				// Each result's text is appended to what is shown. For example, "ab" followed by
				// the message "cd" shows "abcd". An empty message still decrements partialCount.
				contentView.setText(old + message);
				--partialCount;
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * A Handler built with no Looper attaches to the thread that constructs it, which is the main
	 * thread when the activity is created. This is why messages from the recognizer callbacks
	 * update the views on that thread.
	 */
	public Handler handler = new RecognitionHandler();
	public RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// The int is boxed into msg.obj, and the handler casts it back to Integer.
			handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
		}
		
		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			if(!isLast){
				handler.sendEmptyMessage(MSG_PARTIAL);
				// The result is parsed and kept in speechInfo. Every candidate of every word is
				// joined in order to build the text sent as MSG_RESULT. The final result's content
				// is logged but never shown.
				SpeechInfo currentInfo = parseResult(result.getResultString());
				speechInfo = currentInfo;
				String results = "";
				if (speechInfo != null) {
					for (WordInfo wordInfo : speechInfo.getWords()) {
						for (ChineseWordInfo chineseInfo : wordInfo.getChineseWordInfos()) {
							results += chineseInfo.getWord();
							Logger2.getLogger().d(TAG, "onResult " + 
									chineseInfo.getWord() + ", " + chineseInfo.getScore());
						}
					}
				}
				handler.obtainMessage(MSG_RESULT, results).sendToTarget();
			}else{
				handler.sendEmptyMessage(MSG_END);
			}
			Logger2.getLogger().i(TAG,"onResult "+  result.getResultString() + ", isLast "+isLast);
		}
		
		@Override
		public void onError(SpeechError error) {
			Logger2.getLogger().i(TAG,"onError " + error.getPlainDescription(true));
			// A final result, an error and the end of speech each post MSG_END. Error and end of
			// speech also clear isListening, which stops the MSG_VOLUME hint from changing.
			handler.sendEmptyMessage(MSG_END);
			isListening = false;
		}
		
		@Override
		public void onEndOfSpeech() {
			Logger2.getLogger().i(TAG,"onEndOfSpeech");
			handler.sendEmptyMessage(MSG_END);
			isListening = false;
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
		}
		
		@Override
		public void onBeginOfSpeech() {
			Logger2.getLogger().i(TAG,"onBeginOfSpeech");
			handler.sendEmptyMessage(MSG_BEGIN);
		}

		// The result JSON holds "sn", "ls", "bg" and "end" at the top, a "ws" array of words each
		// with "bg", and a "cw" array of candidates holding "w" and "sc". If the JSON is
		// malformed, the exception is logged and the SpeechInfo created before parsing is returned
		// with whatever fields had been set.
		private SpeechInfo parseResult(String result) {
			SpeechInfo speechInfo = null;
				try {
					speechInfo = new SpeechInfo();
					JSONObject json = new JSONObject(result);
					speechInfo.setNumberOfSententce(json.optInt("sn"));
					speechInfo.setLastSententce(json.optBoolean("ls"));
					speechInfo.setBegin(json.optInt("bg"));
					speechInfo.setEnd(json.optInt("end"));
					
					JSONArray wsArray = json.optJSONArray("ws");
					for(int i = 0; i < wsArray.length(); i++) {
						JSONObject wordObj = (JSONObject) wsArray.opt(i);
						WordInfo wordInfo = new WordInfo();
						wordInfo.setBegin(wordObj.optInt("bg"));
						JSONArray cwArray = wordObj.optJSONArray("cw");
						for(int j = 0; j < cwArray.length(); j++) {
							ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
							JSONObject cwObj = (JSONObject) cwArray.opt(j);
							chineseWordInfo.setWord(cwObj.optString("w"));
							chineseWordInfo.setScore(cwObj.optInt("sc"));
							wordInfo.addChineseWordInfos(chineseWordInfo);
						}
						speechInfo.addWords(wordInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return speechInfo;
		}
	};
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event )
	 {
		return super.onKeyDown(keyCode, event);
	 }


    @Override
    public void onRestart() {
        // Each lifecycle override calls the tracing agent's begin and end hooks around the
        // matching super call and adds no other behavior.
        NBSAppInstrumentation.activityRestartBeginIns(RecorderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecorderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RecorderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecorderActivity.class.getName());
        super.onStop();
    }
}
