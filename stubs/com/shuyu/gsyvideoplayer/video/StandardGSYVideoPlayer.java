// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): only the members this app
// calls, playing through the platform VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * A VideoView with a title, a back button and a fullscreen button over it.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private String playUrl;
    private boolean isTouchWiget = true;
    private boolean started;
    private int pausedPosition;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int button = dp(44);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Here isTouchWiget lets a tap on the picture pause or resume playback. In GSYVideoPlayer
        // that flag instead turns on swipe gestures over the picture that seek or change volume
        // and brightness.
        videoView.setOnClickListener(v -> {
            if (!isTouchWiget || !started) return;
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setContentDescription("返回");
        addView(backButton, new LayoutParams(button, button, Gravity.TOP | Gravity.START));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, button, Gravity.TOP);
        titleParams.setMarginStart(button);
        titleParams.setMarginEnd(dp(12));
        addView(titleTextView, titleParams);

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        fullscreenButton.setContentDescription("全屏");
        addView(fullscreenButton, new LayoutParams(button, button, Gravity.BOTTOM | Gravity.END));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * When true, tapping the picture pauses or resumes playback.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }

    /**
     * Kept for callers of the real library; this player never rotates the screen by itself.
     */
    public void setNeedOrientationUtils(boolean needOrientationUtils) {
    }

    /**
     * The app only clears the callbacks; this player reports no playback events.
     */
    public void setVideoAllCallBack(Object videoAllCallBack) {
    }

    /**
     * Sets the next video without starting it; false when there is no url. cacheWithPlay has no
     * effect here.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        playUrl = url;
        pausedPosition = 0;
        titleTextView.setText(title);
        return !TextUtils.isEmpty(url);
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void startPlayLogic() {
        if (TextUtils.isEmpty(playUrl)) {
            release();
            return;
        }
        // The URL goes straight to the platform VideoView. GSYVideoPlayer instead prepares it
        // through its own player manager and decoding core, which is also where cacheWithPlay
        // takes effect.
        videoView.setVideoURI(Uri.parse(playUrl));
        videoView.start();
        started = true;
        GSYVideoManager.trackPlayer(this);
    }

    public void onVideoPause() {
        if (!started) {
            return;
        }
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onVideoResume() {
        if (!started) {
            return;
        }
        if (pausedPosition > 0) {
            videoView.seekTo(pausedPosition);
        }
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
        started = false;
        pausedPosition = 0;
    }
}
