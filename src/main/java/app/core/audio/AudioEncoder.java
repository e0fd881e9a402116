package app.core.audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes recorded audio (16 kHz, 16-bit mono PCM) from the recorder's buffer into the output file.
 * No compressing encoder is bundled, so the PCM samples are written as they come; reads block until
 * the buffer is closed and drained, then the output is closed.
 */
public class AudioEncoder {

    public static void encode(InputStream input, OutputStream output, boolean append) {
        byte[] chunk = new byte[3200];
        try {
            int read;
            while ((read = input.read(chunk)) != -1) {
                if (read > 0) {
                    output.write(chunk, 0, read);
                }
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
