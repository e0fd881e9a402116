package app.mobile.ui.chat.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reads the audio of a recorded voice file as raw PCM, for speech recognition: set the file
 * with setOutputPath, prepare, then start; the callback gets the PCM chunks in order (null when
 * the file could not be read). finish releases a prepared decoder that was not started; a
 * started decode releases its decoder itself once it is done.
 */
public class VoiceRecorder {
    private static final long TIMEOUT_US = 10000;
    private static VoiceRecorder instance;

    private String path;
    private RecordCallback callback;
    private MediaExtractor extractor;
    private MediaCodec codec;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setOutputPath(String path) {
        this.path = path;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the file and a decoder for its first audio track; on failure start reports null.
     */
    public void prepare() {
        finish();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Decodes the whole file on a background thread and hands the PCM chunks to the callback.
     */
    public void start() {
        final MediaExtractor source = extractor;
        final MediaCodec decoder = codec;
        extractor = null;
        codec = null;
        final RecordCallback target = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<byte[]> data = decode(source, decoder);
                release(source, decoder);
                if (target != null) {
                    target.onDataReady(data);
                }
            }
        }).start();
    }

    private ArrayList<byte[]> decode(MediaExtractor source, MediaCodec decoder) {
        if (source == null || decoder == null) {
            return null;
        }
        ArrayList<byte[]> data = new ArrayList<>();
        try {
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idleAfterInput = 0;
            while (idleAfterInput < 100) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = decoder.getInputBuffer(inIndex);
                        int size = source.readSampleData(inBuffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, source.getSampleTime(), 0);
                            source.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer outBuffer = decoder.getOutputBuffer(outIndex);
                    if (info.size > 0 && outBuffer != null) {
                        byte[] chunk = new byte[info.size];
                        outBuffer.position(info.offset);
                        outBuffer.get(chunk);
                        data.add(chunk);
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (inputDone && outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // the decoder may hold back its end-of-stream; stop after about a second idle
                    idleAfterInput++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    private static void release(MediaExtractor source, MediaCodec decoder) {
        if (decoder != null) {
            try {
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (source != null) {
            source.release();
        }
    }

    public void finish() {
        release(extractor, codec);
        codec = null;
        extractor = null;
    }

    public interface RecordCallback {
        void onDataReady(ArrayList<byte[]> data);
    }
}
