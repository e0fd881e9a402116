/*
 * Wraps a single KSYMediaPlayer behind a shared instance, reached through getInstance, and relays
 * its prepared, completion, error, info and video-size callbacks to every registered
 * PlayerListener. initPlayer must run before setDataSource, because data-source calls do nothing
 * while the player is null. release drops the player, so the next initPlayer builds a new one. The
 * atomic flags and counters are shared state that the callbacks here never change, so the code
 * driving playback keeps them current through the setters; release resets most of them but leaves
 * source, bufferPercent, position, jobFinished and firstReport unchanged.
 */
package app.live.push;

import android.content.Context;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.util2.HttpUtils2;
import app.lib.base.http.AcceptLanguageUtil;
import app.cache.store.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 直播播放器
 * 对直播播放器做了一个统一的单例的包装
 */
public class LivePlayer implements IMediaPlayer.OnBufferingUpdateListener
        , IMediaPlayer.OnPreparedListener
        , IMediaPlayer.OnCompletionListener
        , IMediaPlayer.OnInfoListener
        ,IMediaPlayer.OnVideoSizeChangedListener
        ,IMediaPlayer.OnErrorListener
        , IMediaPlayer.OnSeekCompleteListener {

    public LivePlayer(){

    }

    /**
     * The JVM initialises this nested holder class on the first call to get, so INSTANCE is
     * created lazily and exactly once, even with concurrent callers.
     */
    public static class PlayerHolder{
        public static final LivePlayer INSTANCE = new LivePlayer();

        public static LivePlayer get(){
            return INSTANCE;
        }
    }

    public static LivePlayer getInstance(){
        return PlayerHolder.get();
    }

    //=============
    public KSYMediaPlayer mediaPlayer;
    /**
     * Atomic types let these flags be read and written from different threads without extra
     * locking; all default to false except autoPlay and visible, which start true.
     */
    public final AtomicBoolean prepared = new AtomicBoolean();
    public final AtomicBoolean seeking = new AtomicBoolean();
    public final AtomicBoolean reloading = new AtomicBoolean();
    public final AtomicBoolean autoPlay = new AtomicBoolean(true);
    public final AtomicBoolean playing = new AtomicBoolean();
    public final AtomicInteger bufferPercent = new AtomicInteger();
    public final AtomicInteger position = new AtomicInteger();
    public final AtomicBoolean visible = new AtomicBoolean(true);  //控制是否可见
    public final AtomicBoolean buffering = new AtomicBoolean(false);  //控制是否显示加载框
    public final AtomicBoolean completed = new AtomicBoolean(false);  //控制是否播放完成
    /**
     * Starts as "1"; setSource replaces the content in place, because the final field itself
     * cannot be reassigned.
     */
    public final StringBuffer source = new StringBuffer("1");
    /**
     * Copy-on-write set: each callback loop iterates over a snapshot, so a listener may remove
     * itself or add another during a callback without breaking the loop, and adding the same
     * listener twice keeps one entry.
     */
    public final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    public void initPlayer(Context context){
        // Only the first call builds the player; later calls do nothing until release sets
        // mediaPlayer back to null. The application context keeps the player from holding an
        // Activity.
        if(mediaPlayer == null){
            mediaPlayer = new KSYMediaPlayer
                    .Builder(context.getApplicationContext()).build();
            // Registering this object for every event is what lets the callbacks below fan out to
            // the listeners.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);    //保持屏幕常亮
            mediaPlayer.setBufferTimeMax(3.0f);
            mediaPlayer.setTimeout(30,50);
        }
    }

    public KSYMediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    public void addListener(PlayerListener listener){
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener){
        listeners.remove(listener);
    }

    /**
     * Sends the app's User-Agent and Accept-Language with the stream request; the map is sized for
     * exactly these two headers.
     */
    public void setDataSource(String url){
        Map<String,String> header = new HashMap<>(2);
        header.put("User-Agent", HttpUtils2.USER_AGENT);
        header.put("Accept-Language", AcceptLanguageUtil.getAcceptLanguage());
        setDataSourceWithHeaders(url,header);
    }

    public void setDataSourceWithHeaders(String url , Map<String,String> headers){
        try{
            // Before initPlayer the URL is silently dropped, and a null headers map selects the
            // overload without headers. Exceptions from setDataSource are printed and swallowed,
            // so callers get no failure signal.
            if(mediaPlayer != null){
                if(headers == null){
                    mediaPlayer.setDataSource(url);
                }else{
                    mediaPlayer.setDataSource(url,headers);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setAutoPlay(boolean isAutoPlay){
        this.autoPlay.set(isAutoPlay);
    }

    public void setPlaying(boolean isPlaying){
        this.playing.set(isPlaying);
    }

    public void setBufferPercent(int bufferPercent){
        this.bufferPercent.set(bufferPercent);
    }

    public void setPosition(int position){
        this.position.set(position);
    }

    public int getPosition(){
        return position.get();
    }

    public void setPrepared(boolean isPrepared){
        this.prepared.set(isPrepared);
    }

    public void setSeeking(boolean isSeeking){
        this.seeking.set(isSeeking);
    }

    public void setReloading(boolean isReloading){
        this.reloading.set(isReloading);
    }

    public void setVisible(boolean isVisible){
        this.visible.set(isVisible);
    }

    public void setBuffering(boolean isBuffering){
        this.buffering.set(isBuffering);
    }

    public void setCompleted(boolean isCompleted){
        this.completed.set(isCompleted);
    }

    /**
     * Clearing and then appending keeps the same buffer; a null argument is appended as the text
     * "null".
     */
    public void setSource(String source){
        this.source.setLength(0);
        this.source.append(source);
    }

    public String getSource(){
        return this.source.toString();
    }

    public boolean isVisible(){
        return visible.get();
    }

    public boolean isInitialized(){
        return mediaPlayer != null;
    }

    public boolean isPrepared(){
        return prepared.get();
    }

    public boolean isSeeking(){
        return seeking.get();
    }

    public boolean isPlaying(){
        return playing.get();
    }

    public boolean isBuffering(){
        return buffering.get();
    }

    public boolean isCompleted(){
        return completed.get();
    }

    public boolean isReloading(){
        return reloading.get();
    }

    public boolean isAutoPlay(){
        return autoPlay.get();
    }

    public int getBufferPercent(){
        return bufferPercent.get();
    }

    public final AtomicBoolean jobFinished = new AtomicBoolean();  //回看任务点是否已完成
    public final AtomicBoolean firstReport = new AtomicBoolean(true);  //是否为首次上报观看状态

    public void setJobFinished(boolean isJobFinished){
        this.jobFinished.set(isJobFinished);
    }

    public boolean isJobFinished(){
        return jobFinished.get();
    }

    public void setFirstReport(boolean isFirstReport){
        this.firstReport.set(isFirstReport);
    }

    public boolean isFirstReport(){
        return firstReport.get();
    }

    /**
     * Sets autoPlay and visible back to true and prepared, seeking, reloading, playing, buffering
     * and completed to false, then frees the player. Listeners stay registered, so they also
     * receive callbacks from the next player that initPlayer builds.
     */
    public void release(){
        this.prepared.set(false);
        this.seeking.set(false);
        this.reloading.set(false);
        this.playing.set(false);
        this.autoPlay.set(true);
        this.visible.set(true);
        this.buffering.set(false);
        this.completed.set(false);
        if(mediaPlayer != null){
            mediaPlayer.release();
            // Nulling the field makes isInitialized false and lets initPlayer build a fresh
            // player.
            mediaPlayer = null;
        }
    }


    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        for(PlayerListener listener:listeners){
            listener.onVideoSizeChanged(iMediaPlayer,width,height,sarNum,sarDen);
        }
    }

    /**
     * Buffer progress is not forwarded, and bufferPercent changes only through setBufferPercent.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger2.getLogger().d("live_tag","onPrepared()");
        for(PlayerListener listener:listeners){
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger2.getLogger().i("live_tag","onCompletion()");
        for(PlayerListener listener:listeners){
            listener.onCompletion();
        }
    }

    /**
     * Logs a message chosen by the error code (-1004 is logged as a network timeout), passes what
     * and extra unchanged to every listener, and then returns false.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case 1:
                Logger2.getLogger().e("live_tag","OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            case -1004:
                Logger2.getLogger().e("live_tag","网络连接超时" + what + ",extra:" + extra);
                break;
            default:
                Logger2.getLogger().e("live_tag","OnErrorListener, Error:" + what + ",extra:" + extra);
                break;
        }
        for(PlayerListener listener:listeners){
            listener.onError(what,extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Only four info codes reach listeners: 50001 as onReloaded, 701 as onBufferingStart, 702
        // as onBufferingEnd and 40020 as onReload, as their log messages show. 10002, 3 and any
        // other code are ignored, and the buffering flag is not touched here.
        switch (what){
            case 50001:
                Logger2.getLogger().d("live_tag","Succeed to reload video.");
                for(PlayerListener listener:listeners){
                    listener.onReloaded();
                }
                break;
            case 701:
                Logger2.getLogger().d("live_tag","Buffering Start.");
                for(PlayerListener listener:listeners){
                    listener.onBufferingStart();
                }
                break;
            case 702:
                Logger2.getLogger().d("live_tag","Buffering End.");
                for(PlayerListener listener:listeners){
                    listener.onBufferingEnd();
                }
                break;
            case 10002:
                break;
            case 3:
                break;
            case 40020:
                Logger2.getLogger().d("live_tag","reload video");
                for(PlayerListener listener:listeners){
                    listener.onReload();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only logs; the seeking flag keeps its value until setSeeking(false) is called.
     */
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger2.getLogger().e("live_tag","onSeekComplete()");
    }
}
