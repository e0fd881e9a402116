/*
 * Sends one-packet commands to a remote screen-cast endpoint over TCP and tracks whether pushing
 * is active. Each send method queues a task on the single worker thread; the task records the
 * command in currentCommand, opens a socket, writes a packet built by PushPacketBuilder and reads
 * an 8-byte reply. The reply's main and sub codes, together with the recorded command, decide the
 * pushing flag and whether to fire a callback or an EventBus ScreenStateEvent. Callbacks, events
 * and I/O failure cleanup are posted to the main handler.
 */
package d.g.w.screencast;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;

import app.core.feature.screencast.event.ScreenStateEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 推流控制器 - 单例模式
 */
public class PushController {
    
    /**
     * A slow connect fails after 3000 ms; a read that waits more than 1700 ms times out inside
     * readResponse, which catches it, so pushing and currentCommand keep their values and no
     * cleanup runs.
     */
    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 1700;
    
    public static final int SUB_CODE_START = 0x101;
    public static final int SUB_CODE_STOP = 0x102;
    
    /**
     * One single-thread executor: commands from sendCommand, payload and raw commands all run in
     * order on it, so they never interleave with each other.
     */
    public static final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created when the class is first initialized, on that thread's looper, which must exist;
     * everything posted from the worker thread runs there.
     */
    public static final Handler mainHandler = new Handler();
    
    public PushCallback callback;
    /**
     * The command awaiting a reply, or -1 when none; each reply case that acts on a command resets
     * it to -1.
     */
    public static final AtomicInteger currentCommand = new AtomicInteger(-1);
    public static final AtomicBoolean pushing = new AtomicBoolean();
    
    public interface PushCallback {
        void onPushStopped();
        void onSuccess();
    }
    
    public static class SingletonHolder {
        public static final PushController INSTANCE = new PushController();
        
        public static PushController get() {
            return INSTANCE;
        }
    }
    
    public static PushController getInstance() {
        return SingletonHolder.get();
    }
    
    public PushController() {}
    
    /**
     * Only commands 22, 11 and 5 produce a packet; any other value still overwrites currentCommand
     * but opens no socket.
     */
    public void sendCommand(final Context context, final int command, final String ip, final int port) {
        commandExecutor.execute(() -> {
            currentCommand.set(command);
            if (command == 22 || command == 11) {
                connectAndSend(context, ip, port, 
                    PushPacketBuilder.buildUserPacket(command));
            } else if (command == 5) {
                connectAndSend(context, ip, port, 
                    PushPacketBuilder.buildUidPacket(command));
            }
        });
    }
    
    public void sendCommandWithPayload(final Context context, final int command, 
                                       final String ip, final int port, final String json) {
        commandExecutor.execute(() -> {
            currentCommand.set(command);
            connectAndSend(context, ip, port, 
                PushPacketBuilder.buildCodePacket(command, json));
        });
    }
    
    public void sendRawCommand(final Context context, final int command, 
                               final String ip, final int port, final String payload) {
        commandExecutor.execute(() -> {
            currentCommand.set(command);
            connectAndSend(context, ip, port, 
                PushPacketBuilder.buildShareRequestPacket(command, payload));
        });
    }
    
    public boolean isPushing() {
        return pushing.get();
    }
    
    private void connectAndSend(final Context context, final String ip, final int port, byte[] packet) {
        Socket socket = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            out = new BufferedOutputStream(socket.getOutputStream());
            
            // A null packet still connects and waits for a reply.
            if (packet != null) {
                out.write(packet);
                out.flush();
            }
            
            in = new BufferedInputStream(socket.getInputStream());
            readResponse(in);
            
        } catch (IOException e) {
            e.printStackTrace();
            // Failure cleanup goes to the main handler because it removes overlay windows; it also
            // drops the pending command.
            mainHandler.post(() -> {
                currentCommand.set(-1);
                FloatWindowManager.getInstance(context).removeFloatView();
                ContentScreenFloatManager.INSTANCE.releaseFloatView();
            });
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing runs the same cleanup, even after a reply was already
                // handled.
                mainHandler.post(() -> {
                    currentCommand.set(-1);
                    FloatWindowManager.getInstance(context).removeFloatView();
                    ContentScreenFloatManager.INSTANCE.releaseFloatView();
                });
            }
        }
    }
    
    private void readResponse(InputStream inputStream) {
        byte[] headerBuf = new byte[8];
        try {
            // A single read fills as many of the 8 bytes as have arrived; bytes not filled stay 0
            // before parsing.
            inputStream.read(headerBuf);
            handleResponse(headerBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void handleResponse(byte[] data) {
        int[] header = PushPacketBuilder.parseHeader(data);
        int mainCode = header[0];
        int subCode = header[1];
        
        // Reply table: main 0x10 with sub 0x101 sets pushing after command 10 or 21, clears it
        // after 11 or 22, and calls onSuccess after 13; main 0x04 with sub 0x101 sets it after 4
        // and clears it after 5; sub 0x102 with either main code always clears it. Any other
        // combination leaves currentCommand as it was.
        if (mainCode == 0x10 && subCode == SUB_CODE_STOP) {
            pushing.set(false);
            if (callback != null) {
                mainHandler.post(() -> callback.onPushStopped());
            }
            currentCommand.set(-1);
            
        } else if (mainCode == 0x10 && subCode == SUB_CODE_START) {
            int cmd = currentCommand.get();
            if (cmd == 10 || cmd == 21) {
                pushing.set(true);
                currentCommand.set(-1);
                
            } else if (cmd == 11 || cmd == 22) {
                pushing.set(false);
                currentCommand.set(-1);
                
            } else if (cmd == 13) {
                currentCommand.set(-1);
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess());
                }
            }
        } else if (mainCode == 0x04 && subCode == SUB_CODE_START) {
            int cmd = currentCommand.get();
            if (cmd == 4) {
                pushing.set(true);
                // The event reads pushing when the posted runnable runs, not when it is posted, so
                // a change in between is what gets reported.
                mainHandler.post(() -> EventBus.getDefault().post(new ScreenStateEvent(pushing.get())));
                currentCommand.set(-1);
                
            } else if (cmd == 5) {
                pushing.set(false);
                mainHandler.post(() -> EventBus.getDefault().post(new ScreenStateEvent(pushing.get())));
                currentCommand.set(-1);
            }
        } else if (mainCode == 0x04 && subCode == SUB_CODE_STOP) {
            pushing.set(false);
            mainHandler.post(() -> EventBus.getDefault().post(new ScreenStateEvent(pushing.get())));
            currentCommand.set(-1);
        }
    }
    
    /**
     * Clears only the local flag; it sends nothing to the endpoint.
     */
    public void stopPushing() {
        pushing.set(false);
    }
    
    public void setCallback(PushCallback callback) {
        // One callback serves every command; setting it replaces the previous one.
        this.callback = callback;
    }
}
