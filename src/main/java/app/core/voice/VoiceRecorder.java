/*
 * Records microphone audio with MediaRecorder into a per-account voice directory and reports a
 * duration on stop. startRecording or startRecordingWith builds the recorder, names the file, and
 * starts both the recording and a thread. While recording is true, that thread sends scaled
 * amplitude levels to the given Handler every 100 ms. stopRecording and stopAndGetDuration stop
 * and release the recorder and check the file, while cancelRecording discards the file. The
 * recording flag is the only link between these calls and the amplitude thread.
 */
package app.core.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;

import app.file.util.StorageDirs;
import com.elnoren.study.account.AccountManager;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制
 * 
 */
public class VoiceRecorder {
	
	
	/**
	 * Read by the amplitude thread without locking; setting it false ends that thread's loop.
	 */
	public boolean recording = false;
	
	public MediaRecorder recorder;

	public long startTime;

	public String fileName = null;

	public File  outputFile;
	public Handler handler;
	public static final String VOICE_DIR_NAME = "voice";
	public static final String VOICE_PATH = "/"+VOICE_DIR_NAME+"/";

	public VoiceRecorder(Handler handler){
		
		this.handler = handler;
	}

        /**
         * Returns whole seconds since startTime, 401 when the file is missing or empty, and 0 when
         * no recorder is active. Example: 2500 ms elapsed gives 2500/1000 = 2.
         */
        public int stopRecording() {
                if (recorder != null) {
                        recording = false;

                            try {
                                    recorder.stop();
                            } catch (RuntimeException e) {
                                    // A failed stop leaves no usable audio, so the file is removed.
                                    if (outputFile != null) outputFile.delete();
                            }

                            recorder.release();
                            recorder = null;
                            // A failed stop has already deleted the file, so this branch then
                            // returns 401.
                            if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
                                    if(outputFile.length() == 0&&outputFile != null){
                                            outputFile.delete();
                                            return 401;
                                    }
                                    return (int) (System.currentTimeMillis() - startTime) / 1000;
                            } else {
                                    return 401;
                            }

                }
                return 0;
        }

        /**
         * Like stopRecording but in milliseconds, with anything under 1000 ms reported as 0. So
         * 800 ms gives 0 and 1500 ms gives 1500, which means a real duration is never 401.
         */
        public long stopAndGetDuration(){
                if (recorder != null) {
                    recording = false;

                        try {
                                recorder.stop();
                        } catch (RuntimeException e) {
                                if (outputFile != null) outputFile.delete();
                        }

                        recorder.release();
                        recorder = null;
                        if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
                                if(outputFile.length() == 0&&outputFile != null){
                                        outputFile.delete();
                                        return 401;
                                }
                                long duration=System.currentTimeMillis() - startTime;
                                return duration<1000?0:duration;
                        } else {
                                return 401;
                        }
                      

                }
                return 0;
        }
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		// Releases a recorder still held when the object is collected.
		if (recorder != null)
                        recorder.release();
	}

	
	/**
	 * for simply
	 * @param strAudioName
	 * @return
	 */
	public String startRecording(String strAudioName, String sign, Context context){
               // Uses AMR-WB format and encoder, 16000 Hz sampling and an encoding bit rate of 64.
               return  startRecordingWith(strAudioName, sign, context, MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.AudioEncoder.AMR_WB, 16000, 64);
	}
	
	public boolean isRecording(){
		
		return recording;
	}

        /**
         * Prefers the external files directory from StorageDirs when it exists and falls back to
         * the app's internal files directory.
         */
        public static File getVoiceDir(Context context)
        {
                File file = StorageDirs.externalFilesDirectory(context).getDirectory();
                if (file.exists()) { //系统给了，直接用系统给的
                        return file;
                } else { //系统没给，自己找
                        return context.getFilesDir();
                }
        }

        public String startRecordingWith(String strAudioName, String sign, Context context, int outputFormat, int audioEncoder, int samplingRate, int encodingBitRate) {
                outputFile = null;
                // A recorder from an earlier call is released first, so each call starts from a
                // new recorder.
                if (recorder != null) {
			recorder.release();
			recorder = null;
                }
                recorder = new MediaRecorder();
                // MediaRecorder requires this order: audio source, then output format, then
                // encoder and its settings, then output file, then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(outputFormat);
                recorder.setAudioEncoder(audioEncoder);
                recorder.setAudioChannels(1);
                recorder.setAudioSamplingRate(samplingRate);
                recorder.setAudioEncodingBitRate(encodingBitRate);
                // fileName must be set before getFilePath, which appends it to the directory.
                fileName = newFileName(sign);

                String file = getFilePath(context);

                outputFile = new File(file);
                recorder.setOutputFile(outputFile.getAbsolutePath());
                try
                {
                        recorder.prepare();
                        // recording is set before start so the amplitude loop below runs; if
                        // prepare throws, the recorder is released and the loop ends at once.
                        recording = true;
                        recorder.start();
                }
                catch (IOException e) {
                        recording = false;
                        recorder.release();
                        recorder = null;
                        outputFile = null;
                }

                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        while (recording) {
                                                Message msg = new Message();
                                                // Scales the amplitude range 0 to 32767 down to 0 to
                                                // 30; for example, 16384 gives 16384*30/32767 = 15.
                                                msg.what = recorder.getMaxAmplitude() * 30 / 32767;
                                                handler.sendMessage(msg);
                                                SystemClock.sleep(100);
                                        }
                                } catch (Exception e) {
                                }

                        }
                }).start();

                // startTime is taken after start and after the thread launch, and both stop
                // methods measure from it.
                startTime = System.currentTimeMillis();
                if (outputFile != null) {
                        return outputFile.getAbsolutePath();
                } else {
                        return null;
                }
        }

        /**
         * Stops and releases without reporting a duration and deletes the output file; stop and
         * release failures are ignored.
         */
        public void cancelRecording()
        {
                if (this.recorder != null) {
                        try {
                                this.recorder.stop();
                        }
                        catch (RuntimeException localRuntimeException) {
                        }
                        try {
                                this.recorder.release();
                                this.recorder = null;
                                if ((this.outputFile != null) && (this.outputFile.exists()) && (!this.outputFile.isDirectory()))
                                        this.outputFile.delete();
                        }
                        catch (RuntimeException localRuntimeException) {
                        }

                        // Cleared after release, so the amplitude thread may make one more pass
                        // with recorder null; its catch then ends the thread.
                        this.recording = false; //dismiss embed to try/cache
                }
       
        }

	/**
	 * The name is the sign prefix, the first 15 characters of Time.toString() for the current
	 * moment, and the .amr extension.
	 */
	public String newFileName(String Sign){

		Time now = new Time();
		now.setToNow();
		
		String _name = now.toString();
		
		StringBuffer strbName = new StringBuffer();
		strbName.append(Sign).append(_name.substring(0, 15)).append(AMR_EXTENSION);
		
		return strbName.toString();
	}

	public String getFilePath(Context context) {
                // Uses the account's puid, or its name when puid is empty, as the per-user
                // directory.
                String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

                if( TextUtils.isEmpty( uid ) ){
                        uid = AccountManager.getInstance().getCurrentAccount().getName();
                }
		File file = VoiceRecorder.getUserVoiceDir(uid, context);

		// Creates missing parent directories so MediaRecorder can write the file.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return file + "/" + fileName;
	}
	/**
	 * Same lookup as getFilePath, but joins a caller-given name instead of fileName.
	 */
	public String getFilePathFor(Context context,String path) {
                String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

                if( TextUtils.isEmpty( uid ) ){
                        uid = AccountManager.getInstance().getCurrentAccount().getName();
                }
			File file = VoiceRecorder.getUserVoiceDir(uid, context);

		if (!file.exists()) {
			file.mkdirs();
		}
		
		return file + "/" + path;
	}
	/**
	 * Builds the voice dir plus /Android/data/package/uid/voice/; with package p and uid u1 that
	 * is base/Android/data/p/u1/voice/.
	 */
	public static File getUserVoiceDir(String uid, Context activity){
		String path = "/Android/data/"+activity.getPackageName()+"/";
		File file = new File(VoiceRecorder.getVoiceDir(activity),path+uid+VOICE_PATH);
		return file;
	}
	
	public static final String AMR_EXTENSION = ".amr";

}
