/*
 * Counts recording time in whole seconds on a background Timer and hands each tick, with a
 * formatted string, to a listener on the main thread. start schedules the task at a fixed
 * one-second rate, and stop cancels the timer and the task and resets the count to 0.
 */
package app.screenrecord;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

// ==================== 录制计时器 ====================

public class RecordTimer {

  public TimerTask timerTask;
  public Timer timer;

  public long elapsedMillis = 0;
  public SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss");
  public Handler handler = new Handler(Looper.getMainLooper());
  public TickListener tickListener;

  public void start() {
    if (timer == null) {
      timer = new Timer();
    }
    if (timerTask == null) {
      timerTask = new TimerTask() {
        @Override
        public void run() {
          // The count goes up before the listener is told, so the first run, which fires at once,
          // reports 1000 ms.
          elapsedMillis = elapsedMillis + 1000;
          notifyTick(elapsedMillis);
        }
      };
    }
    timer.scheduleAtFixedRate(timerTask, 0, 1000);
  }

  public void stop() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
    elapsedMillis = 0;
  }

  private String formatElapsed(long ms) {
    if (ms < 3600000) {
      dateFormat.applyPattern("mm:ss");
    } else {
      dateFormat.applyPattern("H:mm:ss");
    }
    // GMT keeps the local time zone offset out, so the millisecond count formats as a duration:
    // 65000 gives 01:05 and 3725000 gives 1:02:05.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    return dateFormat.format(ms);
  }

  private void notifyTick(long ms) {
    if (tickListener != null) {
      handler.post(() -> tickListener.onTick(ms, formatElapsed(ms)));
    }
  }

  public interface TickListener {
    void onTick(long elapsedMillis, String formattedTime);
  }

  public void setTickListener(TickListener listener) {
    this.tickListener = listener;
  }
}
