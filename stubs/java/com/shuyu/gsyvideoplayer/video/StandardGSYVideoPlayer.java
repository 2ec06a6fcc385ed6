// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a plain player view that decodes nothing. It inflates the
// subclass's getLayoutId(), finds its widgets by the library's id names (start, back, title, fullscreen, lock_screen,
// progress, bottom_progressbar, loading, layout_top, layout_bottom, thumb; missing ones stay null, except thumb, which
// is added as an empty overlay), keeps the playback state, position, speed and fullscreen flag that the calls set, and
// reports them to the VideoAllCallBack: startPlayLogic prepares and plays at once, the start button pauses/resumes.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;

public class StandardGSYVideoPlayer extends GSYVideoView implements SeekBar.OnSeekBarChangeListener {
    protected Context mContext;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected long mCurrentPosition;
    protected boolean mHadPlay;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mCache;
    protected File mCachePath;
    protected String mTitle;
    protected int mEnlargeImageRes = -1;
    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected TextView mTitleTextView;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected View mLoadingProgressBar;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mThumbImageViewLayout;
    /** Nothing is rendered, so there is no texture view. */
    protected View mTextureView;
    private String mUrl;
    private long mSeekOnStart;
    private long mDuration;
    private float mSpeed = 1f;
    private boolean mNeedLockFull;
    private VideoAllCallBack mVideoAllCallBack;
    /** For a fullscreen copy: the player it was opened from. */
    private StandardGSYVideoPlayer mOrigin;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) inflate(context, getLayoutId(), this);
        mStartButton = find("start");
        mBackButton = find("back");
        mTitleTextView = find("title");
        mFullscreenButton = find("fullscreen");
        mLockScreen = find("lock_screen");
        mProgressBar = find("progress");
        mBottomProgressBar = find("bottom_progressbar");
        mLoadingProgressBar = find("loading");
        mTopContainer = find("layout_top");
        mBottomContainer = find("layout_bottom");
        mThumbImageViewLayout = find("thumb");
        if (mThumbImageViewLayout == null) {
            mThumbImageViewLayout = new RelativeLayout(context);
            addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        if (mFullscreenButton != null && getEnlargeImageRes() != -1) mFullscreenButton.setImageResource(getEnlargeImageRes());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    /** 0: the library's own layout is not here; subclasses give theirs. */
    public int getLayoutId() {
        return 0;
    }

    public int getEnlargeImageRes() {
        return mEnlargeImageRes;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mDuration = 0;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** Prepares and starts at once: onStartPrepared, then state playing (from the seek-on-start position), then onPrepared. */
    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mCurrentPosition = Math.max(0, mSeekOnStart);
        mSeekOnStart = 0;
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
    }

    /**
     * What a decoder reports while the media plays: the position reached and the media's length (ms). Nothing
     * decodes here, so the host (a test) drives play time; reaching the end completes the playback (onAutoComplete).
     */
    public void playTo(long position, long duration) {
        mDuration = duration;
        mCurrentPosition = Math.min(position, duration);
        if (mCurrentState != CURRENT_STATE_PLAYING || position < duration) return;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    public void onVideoReset() {
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        onVideoReset();
    }

    private void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_NORMAL) changeUiToNormal();
        else if (state == CURRENT_STATE_PREPAREING) changeUiToPreparingShow();
        else if (state == CURRENT_STATE_PLAYING) changeUiToPlayingShow();
        else if (state == CURRENT_STATE_PAUSE) changeUiToPauseShow();
        else if (state == CURRENT_STATE_AUTO_COMPLETE) changeUiToCompleteShow();
        else changeUiToError();
    }

    protected void changeUiToNormal() {
        showUi(VISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        showUi(-1, -1, VISIBLE);
    }

    protected void changeUiToPlayingShow() {
        showUi(VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseShow() {
        showUi(VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToError() {
        showUi(VISIBLE, -1, INVISIBLE);
    }

    /** Visibility of the top and bottom bars, the thumb overlay and the loading view; -1 leaves one as it is. */
    private void showUi(int bars, int thumb, int loading) {
        if (bars != -1) {
            setViewShowState(mTopContainer, bars);
            setViewShowState(mBottomContainer, bars);
        }
        if (thumb != -1) setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mLoadingProgressBar, loading);
        updateStartImage();
    }

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    /** A tap on the player shows or hides the top and bottom bars. */
    protected void onClickUiToggle(MotionEvent e) {
        int visibility = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        setViewShowState(mTopContainer, visibility);
        setViewShowState(mBottomContainer, visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) onClickUiToggle(e);
        return true;
    }

    // Gesture dialogs and the progress timer: there are no gestures or media time here.
    protected void showWifiDialog() {
    }

    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }

    protected void showVolumeDialog(float deltaY, int volumePercent) {
    }

    protected void showBrightnessDialog(float percent) {
    }

    protected void cancelProgressTimer() {
    }

    protected void changeTextureViewShowType() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Dropping the seek bar seeks to that percent of the duration. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!mHadPlay) return;
        mCurrentPosition = seekBar.getProgress() * getDuration() / 100;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickSeekbar(mUrl, mTitle, this);
    }

    /** Opens a copy of this player (the subclass's (Context, Boolean) constructor) over the activity's content. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        full.mOrigin = this;
        full.mVideoAllCallBack = mVideoAllCallBack;
        copyTo(full);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        return full;
    }

    /** Closes this fullscreen copy and hands its state back to the player it came from. */
    public void onBackFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StandardGSYVideoPlayer origin = mOrigin;
        copyTo(origin);
        if (origin.mVideoAllCallBack != null) origin.mVideoAllCallBack.onQuitFullscreen(origin.mUrl, origin.mTitle, origin);
    }

    private void copyTo(StandardGSYVideoPlayer to) {
        to.mUrl = mUrl;
        to.mTitle = mTitle;
        to.mCache = mCache;
        to.mCachePath = mCachePath;
        to.mCurrentPosition = mCurrentPosition;
        to.mDuration = mDuration;
        to.mHadPlay = mHadPlay;
        to.mSpeed = mSpeed;
        if (to.mTitleTextView != null) to.mTitleTextView.setText(mTitle);
        to.setStateAndUi(mCurrentState);
    }

    /** Turning to landscape opens the fullscreen player, turning back closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        boolean isFull = activity.findViewById(GSYVideoManager.FULLSCREEN_ID) != null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isFull) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (isFull) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public long getCurrentPositionWhenPlaying() {
        return mCurrentPosition;
    }

    /** The length last reported through playTo (0 until then: nothing is decoded). */
    public long getDuration() {
        return mDuration;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /** Named get (not is) so that Kotlin callers can write `needLockFull = ...`. */
    public boolean getNeedLockFull() {
        return mNeedLockFull;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public boolean isRotateWithSystem() {
        return true;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ViewGroup getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }
}
