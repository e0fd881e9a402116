/*
 * Collects video player settings through chainable with* and set* methods, then pushes them into a
 * player in one pass. applyTo picks a step by the player's runtime type. The list and attachment
 * steps apply their own options and then run the extend step, which applies danmu options and then
 * the standard step for the common controls. After that, applyTo applies the nullable Boolean
 * options, which change the player only when a caller set them. Sentinel defaults such as -1 leave
 * some player settings untouched, and most listeners and views are passed on only when non-null.
 */
package media.model;

import android.view.View;

import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.player.ListVideoPlayer;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import lib.media.video.api.listener.ClarityChangeListener;
import lib.media.video.api.listener.LockClickListener;
import lib.media.video.api.listener.VideoPlaybackListener;
import lib.media.video.api.listener.VideoProgressListener;
import app.main.player.danmu.DanmuSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PlayerOptionsBuilder {
    /**
     * Resource ids for the shrink and enlarge icons; the default -1, and any value up to 0, leave
     * the player's own icons in place, because only positive ids are applied.
     */
    public int shrinkImageRes = -1;
    public int enlargeImageRes = -1;
    /**
     * Passed to the player on every apply, including this default.
     */
    public int playPositionTag = -22;
    /**
     * Passed to the player on every apply; setDismissControlTime writes the same field.
     */
    public int dismissControlTime = 3500;
    /**
     * Start position to seek to; only values above 0 are passed on, so -1 and 0 both leave the
     * player's seek-on-start setting unchanged.
     */
    public long seekOnStart = -1;
    /**
     * withSeekRatio ignores negative values, so set through it this stays at 5 or at the last
     * non-negative ratio given, and 0 is accepted.
     */
    public float seekRatio = 5;
    /**
     * Sent together with adjustSeekRatio in a single setPlaybackSpeed call.
     */
    public float playbackSpeed = 1;
    /**
     * Most of these flags go to the player's matching setter on every apply, so the defaults here
     * overwrite what the player held. collectionLoop travels only with setUpVideo or
     * setUpPlaylist, and the back, speed and clarity flags are used only when their view exists.
     */
    public boolean hideKey = true;
    public boolean thumbPlay;
    public boolean showFullAnimation = true;
    public boolean autoFullWithSize = false;
    public boolean needWifiTip = true;
    public boolean rotateViewAuto = true;
    public boolean adjustSeekRatio;
    public boolean lockLand = false;
    public boolean looping = false;
    public boolean touchWidget = true;
    public boolean touchWidgetFull = true;
    public boolean showPauseCover = true;
    public boolean rotateWithSystem = true;
    public boolean collectionLoop = false;
    public boolean needLockFull = false;
    public boolean startAfterPrepared = true;
    public boolean releaseWhenLossAudio = true;
    public boolean fullHideActionBar = false;
    public boolean fullHideStatusBar = false;
    public boolean shotscreenEnable = false;
    public boolean tvClarityVisible = true;
    public boolean speedButtonVisible = true;
    public boolean fullscreenButtonVisible = false;
    public boolean backButtonVisible = true;
    public boolean centerPlayButton = false;
    /**
     * Read only by applyToListPlayer, so other player types ignore it.
     */
    public boolean collectionButtonVisible = true;
    /**
     * playUrl is handed to setUpVideo along with videoItem, so it takes effect only when videoItem
     * is set.
     */
    public String playTag = "";
    public String playUrl = null;
    public String defaultClarity = "HD";
    /**
     * Position in the playlist; setUpPlaylist uses it when a playlist is set, otherwise it is
     * passed to setPlayingPosition alone.
     */
    public int playingPosition = 0;
    public boolean shareButtonVisible = false;
    /**
     * danmuVisible and danmuShowAlways go to setDanmuEnabled and danmuButtonVisible goes to
     * setDanmuShown, and only players handled by the extend step receive them.
     */
    public boolean danmuVisible = false;
    public boolean danmuShowAlways = false;
    public boolean danmuButtonVisible = false;
    public boolean topbarVisible = true;
    public boolean bottombarVisible = true;
    /**
     * Read only by applyToAttachmentPlayer.
     */
    public boolean showMoreButton = false;
    public boolean savePlayRecord = false;
    public boolean translateVisible = false;
    public boolean reportButtonVisible = false;

    /**
     * These listeners and views are applied only when non-null, so a null keeps whatever the
     * player already has. shareClickListener is the exception: it is passed on even when null
     * whenever the share button exists.
     */
    public View.OnClickListener backButtonListener;
    public View.OnClickListener fullscreenButtonListener;
    public View.OnClickListener shareClickListener;
    public View.OnClickListener shotScreenButtonListener;
    public View thumbView;
    public VideoPlaybackListener videoCallback;
    public VideoProgressListener progressListener;
    public LockClickListener lockClickListener;
    public ClarityChangeListener clarityChangeListener;

    public Map<String, String> headers;
    /**
     * Passed to setUpVideo only when videoItem is set, and a null file is handed over as it is.
     */
    public File cacheFile;
    public VideoItem videoItem;
    public List<VideoItem> playlist;
    public View upperView;
    public View clarityView;
    public DanmuSettings danmuSetting;

    /**
     * Each with* method stores one value and returns this so calls can be chained; none of them
     * touches a player until an apply method runs.
     */
    public PlayerOptionsBuilder withReportButton(boolean reportButtonVisible) {
        this.reportButtonVisible = reportButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withShareButton(boolean shareButtonVisible) {
        this.shareButtonVisible = shareButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withSpeedButton(boolean speedButtonVisible) {
        this.speedButtonVisible = speedButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withTopbar(boolean topbarVisible) {
        this.topbarVisible = topbarVisible;
        return this;
    }

    public PlayerOptionsBuilder withTranslate(boolean translateVisible) {
        this.translateVisible = translateVisible;
        return this;
    }

    public PlayerOptionsBuilder withAdjustSeekRatio(boolean adjustSeekRatio) {
        this.adjustSeekRatio = adjustSeekRatio;
        return this;
    }

    public PlayerOptionsBuilder withStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }

    public PlayerOptionsBuilder withThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
        return this;
    }

    public PlayerOptionsBuilder withAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
        return this;
    }

    public PlayerOptionsBuilder withPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        return this;
    }

    public PlayerOptionsBuilder withPlayPositionTag(int playPositionTag) {
        this.playPositionTag = playPositionTag;
        return this;
    }

    public PlayerOptionsBuilder withShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        return this;
    }

    public PlayerOptionsBuilder withEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        return this;
    }

    public PlayerOptionsBuilder withCollectionLoop(boolean collectionLoop) {
        this.collectionLoop = collectionLoop;
        return this;
    }

    public PlayerOptionsBuilder withFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
        return this;
    }

    public PlayerOptionsBuilder withFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
        return this;
    }

    public PlayerOptionsBuilder withHideKey(boolean hideKey) {
        this.hideKey = hideKey;
        return this;
    }

    public PlayerOptionsBuilder withLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public PlayerOptionsBuilder withNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    public PlayerOptionsBuilder withNeedWifiTip(boolean needWifiTip) {
        this.needWifiTip = needWifiTip;
        return this;
    }

    public PlayerOptionsBuilder withDanmuButtonVisible(boolean danmuButtonVisible) {
        this.danmuButtonVisible = danmuButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
        return this;
    }

    public PlayerOptionsBuilder withRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public PlayerOptionsBuilder withRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
        return this;
    }

    public PlayerOptionsBuilder withSavePlayRecord(boolean savePlayRecord) {
        this.savePlayRecord = savePlayRecord;
        return this;
    }

    public PlayerOptionsBuilder withShotscreenEnable(boolean shotscreenEnable) {
        this.shotscreenEnable = shotscreenEnable;
        return this;
    }

    public PlayerOptionsBuilder withBackButtonVisible(boolean backButtonVisible) {
        this.backButtonVisible = backButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withBottombar(boolean bottombarVisible) {
        this.bottombarVisible = bottombarVisible;
        return this;
    }

    public PlayerOptionsBuilder withCenterPlayButton(boolean centerPlayButton) {
        this.centerPlayButton = centerPlayButton;
        return this;
    }

    public PlayerOptionsBuilder withTvClarityVisible(boolean tvClarityVisible) {
        this.tvClarityVisible = tvClarityVisible;
        return this;
    }

    public PlayerOptionsBuilder withCollectionButtonVisible(boolean collectionButtonVisible) {
        this.collectionButtonVisible = collectionButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    public PlayerOptionsBuilder withFullscreenButtonVisible(boolean fullscreenButtonVisible) {
        this.fullscreenButtonVisible = fullscreenButtonVisible;
        return this;
    }

    public PlayerOptionsBuilder withShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        return this;
    }

    public PlayerOptionsBuilder withShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
        return this;
    }

    public PlayerOptionsBuilder withVideoCallback(VideoPlaybackListener videoCallback) {
        this.videoCallback = videoCallback;
        return this;
    }

    public PlayerOptionsBuilder withDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public PlayerOptionsBuilder withPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        return this;
    }

    public PlayerOptionsBuilder withTouchWidget(boolean touchWidget) {
        this.touchWidget = touchWidget;
        return this;
    }

    public PlayerOptionsBuilder withTouchWidgetFull(boolean touchWidgetFull) {
        this.touchWidgetFull = touchWidgetFull;
        return this;
    }

    public PlayerOptionsBuilder withLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public PlayerOptionsBuilder withPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    public PlayerOptionsBuilder withPlayUrl(String playUrl) {
        this.playUrl = playUrl;
        return this;
    }

    public PlayerOptionsBuilder withDefaultClarity(String defaultClarity) {
        this.defaultClarity = defaultClarity;
        return this;
    }

    public PlayerOptionsBuilder withBackButtonListener(View.OnClickListener backButtonListener) {
        this.backButtonListener = backButtonListener;
        return this;
    }

    public PlayerOptionsBuilder withFullscreenButtonListener(View.OnClickListener fullscreenButtonListener) {
        this.fullscreenButtonListener = fullscreenButtonListener;
        return this;
    }

    public PlayerOptionsBuilder withShareClickListener(View.OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
        return this;
    }

    public PlayerOptionsBuilder withShotScreenButtonListener(View.OnClickListener shotScreenButtonListener) {
        this.shotScreenButtonListener = shotScreenButtonListener;
        return this;
    }

    public PlayerOptionsBuilder withThumbView(View thumbView) {
        this.thumbView = thumbView;
        return this;
    }

    public PlayerOptionsBuilder withUpperView(View upperView) {
        this.upperView = upperView;
        return this;
    }

    public PlayerOptionsBuilder withCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
        return this;
    }

    public PlayerOptionsBuilder withHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Stored as given; a non-null list makes applyToListPlayer call setUpPlaylist instead of
     * setPlayingPosition.
     */
    public PlayerOptionsBuilder withPlaylist(List<VideoItem> playlist) {
        this.playlist = playlist;
        return this;
    }

    public PlayerOptionsBuilder withVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
        return this;
    }

    public PlayerOptionsBuilder withClarityView(View clarityView) {
        this.clarityView = clarityView;
        return this;
    }

    public PlayerOptionsBuilder withLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
        return this;
    }

    public PlayerOptionsBuilder withProgressListener(VideoProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public PlayerOptionsBuilder withClarityChangeListener(ClarityChangeListener clarityChangeListener) {
        this.clarityChangeListener = clarityChangeListener;
        return this;
    }

    /**
     * Sets all four danmu values at once, so a caller changing one must pass the current values of
     * the others.
     */
    public PlayerOptionsBuilder withDanmuOptions(boolean danmuVisible, boolean danmuShowAlways, boolean danmuButtonVisible, DanmuSettings danmuSetting) {
        this.danmuVisible = danmuVisible;
        this.danmuShowAlways = danmuShowAlways;
        this.danmuButtonVisible = danmuButtonVisible;
        this.danmuSetting = danmuSetting;
        return this;
    }

    /**
     * Negative ratios are dropped and the previous ratio kept; for example withSeekRatio(-1)
     * leaves 5, while withSeekRatio(0) stores 0.
     */
    public PlayerOptionsBuilder withSeekRatio(float ratio) {
        if (ratio < 0) {
            return this;
        }
        this.seekRatio = ratio;
        return this;
    }

    /**
     * Accepts any value; only positive values are passed on when applying.
     */
    public PlayerOptionsBuilder withSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }


    /**
     * Sets up the playlist with collectionLoop and playingPosition when one is given, then the
     * collection button, then the extend and standard steps, so the standard step's setUpVideo
     * runs after setUpPlaylist.
     */
    public void applyToListPlayer(ListVideoPlayer player) {
        if (this.playlist != null) {
            player.setUpPlaylist(playlist, collectionLoop, playingPosition);
        } else {
            // Without a playlist only the position is passed, and collectionLoop then reaches the
            // player only through setUpVideo.
            player.setPlayingPosition(this.playingPosition);
        }
        player.setCollectionButtonVisibility(collectionButtonVisible);
        applyToExtendPlayer(player);
    }

    /**
     * Shows or hides the more button, then runs the extend and standard steps.
     */
    public void applyToAttachmentPlayer(AttachmentVideoPlayer player) {
        player.setShowMoreButton(showMoreButton);
        applyToExtendPlayer(player);
    }

    /**
     * Called by the list and attachment steps and by applyTo for other extended players; danmu
     * state is applied before everything in the standard step.
     */
    public void applyToExtendPlayer(ExtendVideoPlayer player) {
        player.setDanmuEnabled(danmuVisible, danmuShowAlways);
        player.setDanmuShown(danmuButtonVisible);
        applyToStandardPlayer(player);
    }

    /**
     * Last step of every applyTo* chain, so it runs exactly once per apply whatever the player's
     * type.
     */
    public void applyToStandardPlayer(StandardVideoPlayer player) {
        // The video is set up only when one was given, and collectionLoop, cacheFile and playUrl
        // travel with it.
        if (videoItem != null) {
            player.setUpVideo(videoItem, collectionLoop, cacheFile, playUrl);
        }
        // When the getter returns null, both the visibility and the listener are skipped.
        if (player.getBackButton() != null) {
            player.getBackButton().setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
            if (backButtonListener != null) {
                player.getBackButton().setOnClickListener(backButtonListener);
            }
        }
        player.setPlayTag(playTag);
        player.setPlayPositionTag(playPositionTag);
        // thumbPlay is always sent, while the thumbnail view replaces the player's only when one
        // was given.
        player.setThumbPlay(thumbPlay);
        if (thumbView != null) {
            player.setThumbImageView(thumbView);
        }
        player.setNeedLockFull(needLockFull);
        if (lockClickListener != null) {
            player.setLockClickListener(lockClickListener);
        }
        player.setDismissControlTime(dismissControlTime);
        if (seekOnStart > 0) {
            player.setSeekOnStart(seekOnStart);
        }
        player.setShowFullAnimation(showFullAnimation);
        player.setLooping(looping);
        // The playback and progress callbacks are replaced only when given, so applying a second
        // builder without them keeps the callbacks the first builder set.
        if (videoCallback != null) {
            player.setVideoAllCallBack(videoCallback);
        }
        if (progressListener != null) {
            player.setVideoProgressListener(progressListener);
        }
        player.setAutoFullWithSize(autoFullWithSize);
        player.setRotateViewAuto(rotateViewAuto);
        player.setLockLand(lockLand);
        // adjustSeekRatio has no setter call of its own and reaches the player only as the second
        // argument here.
        player.setPlaybackSpeed(playbackSpeed, adjustSeekRatio);
        player.setHideKey(hideKey);
        player.setIsTouchWiget(touchWidget);
        player.setIsTouchWigetFull(touchWidgetFull);
        player.setNeedShowWifiTip(needWifiTip);
        player.setStartAfterPrepared(startAfterPrepared);
        player.setReleaseWhenLossAudio(releaseWhenLossAudio);
        player.setFullHideActionBar(fullHideActionBar);
        player.setFullHideStatusBar(fullHideStatusBar);

        player.setShotscreenEnable(shotscreenEnable);
        if (enlargeImageRes > 0) {
            player.setEnlargeImageRes(enlargeImageRes);
        }
        if (shrinkImageRes > 0) {
            player.setShrinkImageRes(shrinkImageRes);
        }
        player.setShowPauseCover(showPauseCover);
        player.setSeekRatio(seekRatio);
        player.setRotateWithSystem(rotateWithSystem);
        // Speed, clarity, share, translate and report views are each checked for null before their
        // visibility is set; true gives VISIBLE, and false gives GONE, which takes the view out of
        // the layout.
        if (player.getSpeedButton() != null) {
            player.getSpeedButton().setVisibility(speedButtonVisible ? View.VISIBLE : View.GONE);
        }
        if (player.getTvClarity() != null) {
            player.getTvClarity().setVisibility(tvClarityVisible ? View.VISIBLE : View.GONE);
        }
        // Unlike the views around it, the fullscreen button's visibility goes through a player
        // method without a null check, and the default false hides it.
        player.setFullscreenButtonVisibility(fullscreenButtonVisible ? View.VISIBLE : View.GONE);
        if (fullscreenButtonListener != null) {
            player.setFullscreenButtonListener(fullscreenButtonListener);
        }
        player.setShowCenterPlayButton(centerPlayButton);
        player.setTopbarVisibility(topbarVisible);
        player.setBottombarVisibility(bottombarVisible);
        if(shotScreenButtonListener!=null){
            player.setShotScreenButtonListener(shotScreenButtonListener);
        }


        // Passed on each apply, so the "HD" default reaches the player unless withDefaultClarity
        // changed it.
        player.setDefaultClarity(defaultClarity);
        // clarityView and upperView are installed only when set, after the default clarity is
        // passed.
        if (clarityView != null) {
            player.setClarityView(clarityView);
        }
        if (upperView != null) {
            player.setUpperView(upperView);
        }
        if (player.getShareButton() != null) {
            player.getShareButton().setVisibility(shareButtonVisible ? View.VISIBLE : View.GONE);
            player.setShareButtonClickListener(shareClickListener);
        }
        if (clarityChangeListener != null) {
            player.setClarityChangeListener(clarityChangeListener);
        }

        player.setSavePlayRecord(savePlayRecord);

        if (player.getTvTranslate() != null) {
            player.getTvTranslate().setVisibility(translateVisible ? View.VISIBLE : View.GONE);
        }

        if (player.getReportButton() != null) {
            player.getReportButton().setVisibility(reportButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    // ====================== set* 写法（播放器控件和课程播放页使用） ======================
    // null means the caller did not set it, and the player's own state is kept.
    public Boolean showTitle;
    public Boolean showSmallTitle;
    public Boolean showDownload;
    public Boolean showCurrentTime;
    public Boolean showTotalTime;
    public Boolean showLockButton;
    public Boolean showBottomProgress;
    public Boolean seekEnabled;
    public Boolean showWriteNote;
    public Boolean showScreenshot;
    public Boolean muted;
    /**
     * applyTo writes this straight into the player's isCacheEnabled field, not through a setter.
     */
    public Boolean cacheEnabled;

    /**
     * Stores a boxed value, so applyTo can tell an explicit false from a value never set.
     */
    public PlayerOptionsBuilder setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /**
     * 小屏（非全屏）时是否显示标题
     */
    public PlayerOptionsBuilder setShowSmallTitle(boolean showSmallTitle) {
        this.showSmallTitle = showSmallTitle;
        return this;
    }

    public PlayerOptionsBuilder setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
        return this;
    }

    /**
     * setShowFullScreenButton and setFullscreenEnabled both write fullscreenButtonVisible, so the
     * later call of the two wins.
     */
    public PlayerOptionsBuilder setShowFullScreenButton(boolean show) {
        return withFullscreenButtonVisible(show);
    }

    public PlayerOptionsBuilder setFullscreenEnabled(boolean enabled) {
        return withFullscreenButtonVisible(enabled);
    }

    public PlayerOptionsBuilder setShowCurrentTime(boolean showCurrentTime) {
        this.showCurrentTime = showCurrentTime;
        return this;
    }

    public PlayerOptionsBuilder setShowTotalTime(boolean showTotalTime) {
        this.showTotalTime = showTotalTime;
        return this;
    }

    public PlayerOptionsBuilder setShowLockButton(boolean showLockButton) {
        this.showLockButton = showLockButton;
        return this;
    }

    /**
     * setLockScreenEnabled and setNeedLockFull both write needLockFull; the lock button's own
     * visibility is the separate showLockButton.
     */
    public PlayerOptionsBuilder setLockScreenEnabled(boolean enabled) {
        return withNeedLockFull(enabled);
    }

    public PlayerOptionsBuilder setNeedLockFull(boolean needLockFull) {
        return withNeedLockFull(needLockFull);
    }

    public PlayerOptionsBuilder setShowShareButton(boolean show) {
        return withShareButton(show);
    }

    /**
     * setShowSpeed and setShowClarity feed the with* flags, which the standard step uses only when
     * the speed button or clarity view exists.
     */
    public PlayerOptionsBuilder setShowSpeed(boolean show) {
        return withSpeedButton(show);
    }

    public PlayerOptionsBuilder setShowClarity(boolean show) {
        return withTvClarityVisible(show);
    }

    public PlayerOptionsBuilder setShowMoreButton(boolean show) {
        return withShowMoreButton(show);
    }

    public PlayerOptionsBuilder setShowReport(boolean show) {
        return withReportButton(show);
    }

    public PlayerOptionsBuilder setShowBackButton(boolean show) {
        return withBackButtonVisible(show);
    }

    public PlayerOptionsBuilder setBackClickListener(View.OnClickListener listener) {
        return withBackButtonListener(listener);
    }

    /**
     * Inverts its argument: setHideBottomBar(true) stores bottombarVisible false, which the
     * standard step passes to setBottombarVisibility.
     */
    public PlayerOptionsBuilder setHideBottomBar(boolean hide) {
        return withBottombar(!hide);
    }

    /**
     * 弹幕的显示和按钮一起开关
     */
    public PlayerOptionsBuilder setShowDanmu(boolean show) {
        // danmuShowAlways and danmuSetting are left as they were; withDanmuOptions sets them too.
        this.danmuVisible = show;
        this.danmuButtonVisible = show;
        return this;
    }

    public PlayerOptionsBuilder setShowBottomProgress(boolean showBottomProgress) {
        this.showBottomProgress = showBottomProgress;
        return this;
    }

    /**
     * false disables the progress bar in applyTo and leaves its visibility to showBottomProgress.
     */
    public PlayerOptionsBuilder setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
        return this;
    }

    public PlayerOptionsBuilder setShowWriteNote(boolean showWriteNote) {
        this.showWriteNote = showWriteNote;
        return this;
    }

    public PlayerOptionsBuilder setShowScreenshot(boolean showScreenshot) {
        this.showScreenshot = showScreenshot;
        return this;
    }

    public PlayerOptionsBuilder setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    /**
     * Maps to startAfterPrepared, which the standard step passes to setStartAfterPrepared.
     */
    public PlayerOptionsBuilder setAutoPlay(boolean autoPlay) {
        return withStartAfterPrepared(autoPlay);
    }

    public PlayerOptionsBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    /**
     * Like several set* methods above, this forwards to the with* method of the same field, so
     * both styles share one value and the later call wins.
     */
    public PlayerOptionsBuilder setLooping(boolean looping) {
        return withLooping(looping);
    }

    public PlayerOptionsBuilder setAutoRotate(boolean autoRotate) {
        return withRotateViewAuto(autoRotate);
    }

    public PlayerOptionsBuilder setLockLandscape(boolean lockLand) {
        return withLockLand(lockLand);
    }

    /**
     * Only the non-fullscreen touch flag changes, and touchWidgetFull keeps its value.
     */
    public PlayerOptionsBuilder setTouchEnabled(boolean touchEnabled) {
        return withTouchWidget(touchEnabled);
    }

    public PlayerOptionsBuilder setShowFullAnimation(boolean showFullAnimation) {
        return withShowFullAnimation(showFullAnimation);
    }

    public PlayerOptionsBuilder setDismissControlTime(int dismissControlTime) {
        return withDismissControlTime(dismissControlTime);
    }

    public PlayerOptionsBuilder setShowNetworkTip(boolean show) {
        return withNeedWifiTip(show);
    }

    public PlayerOptionsBuilder setPlayerEventListener(VideoPlaybackListener listener) {
        return withVideoCallback(listener);
    }

    public PlayerOptionsBuilder setProgressListener(VideoProgressListener listener) {
        return withProgressListener(listener);
    }

    public PlayerOptionsBuilder setLockClickListener(LockClickListener listener) {
        return withLockClickListener(listener);
    }

    public PlayerOptionsBuilder setClarityChangeListener(ClarityChangeListener listener) {
        return withClarityChangeListener(listener);
    }

    public PlayerOptionsBuilder setScreenshotClickListener(View.OnClickListener listener) {
        return withShotScreenButtonListener(listener);
    }

    public PlayerOptionsBuilder setFullscreenClickListener(View.OnClickListener listener) {
        return withFullscreenButtonListener(listener);
    }

    /**
     * Applies everything through the applyTo* method of the player's own type, then the set*
     * options that only some callers give.
     */
    public void applyTo(StandardVideoPlayer player) {
        // ListVideoPlayer and AttachmentVideoPlayer are checked before ExtendVideoPlayer because
        // both can be passed where an ExtendVideoPlayer is expected, so checking ExtendVideoPlayer
        // first would skip their own steps.
        if (player instanceof ListVideoPlayer) {
            applyToListPlayer((ListVideoPlayer) player);
        } else if (player instanceof AttachmentVideoPlayer) {
            applyToAttachmentPlayer((AttachmentVideoPlayer) player);
        } else if (player instanceof ExtendVideoPlayer) {
            applyToExtendPlayer((ExtendVideoPlayer) player);
        } else {
            applyToStandardPlayer(player);
        }
        // These overrides run after the type step, so they win over anything it set on the same
        // views.
        if (showTitle != null) {
            player.setViewVisibility(player.getTitleTextView(), showTitle ? View.VISIBLE : View.GONE);
        }
        // Runs after showTitle and targets the same title view, so it decides outside fullscreen;
        // for example showTitle false and showSmallTitle true gives a visible title in the small
        // player, while in fullscreen only showTitle applies.
        if (showSmallTitle != null && !player.isFullscreen()) {
            player.setViewVisibility(player.getTitleTextView(), showSmallTitle ? View.VISIBLE : View.GONE);
        }
        if (showCurrentTime != null) {
            player.setViewVisibility(player.currentTimeText, showCurrentTime ? View.VISIBLE : View.GONE);
        }
        if (showTotalTime != null) {
            player.setViewVisibility(player.totalTimeText, showTotalTime ? View.VISIBLE : View.GONE);
        }
        if (showLockButton != null) {
            player.setViewVisibility(player.lockScreenView, showLockButton ? View.VISIBLE : View.GONE);
        }
        // Hidden with INVISIBLE rather than GONE, so the progress bar keeps its space in the
        // layout.
        if (showBottomProgress != null) {
            player.setViewVisibility(player.progressBar, showBottomProgress ? View.VISIBLE : View.INVISIBLE);
        }
        if (seekEnabled != null) {
            player.setViewEnabled(player.progressBar, seekEnabled);
        }
        if (showWriteNote != null) {
            player.setViewVisibility(player.getWriteNoteButton(), showWriteNote ? View.VISIBLE : View.GONE);
        }
        // Overrides the shotscreenEnable value the standard step already set, and also shows or
        // hides the screenshot button.
        if (showScreenshot != null) {
            player.setShotscreenEnable(showScreenshot);
            player.setViewVisibility(player.getShotScreenButton(), showScreenshot ? View.VISIBLE : View.GONE);
        }
        // Applied through the player's video manager rather than the player.
        if (muted != null) {
            player.getVideoManager().setNeedMute(muted);
        }
        if (cacheEnabled != null) {
            player.isCacheEnabled = cacheEnabled;
        }
    }
}
