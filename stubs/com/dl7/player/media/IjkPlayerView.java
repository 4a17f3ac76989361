/*
 * Stands in for IjkPlayerView of the ijkplayer player library (com.dl7.player, not served), under
 * the one-letter names the app calls. It fetches the clip from its URL (buffering), takes its length
 * from the MP4 movie header (other data: its size at 32 KB a second) and plays it on the main
 * looper's clock. Its info listener gets 701/702 around buffering, 334 when playing starts and 336
 * when the clip completes. A tap plays or pauses.
 */
package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkPlayerView extends FrameLayout implements View.OnClickListener {

    /** The video surface (the library's IjkVideoView). */
    public final VideoView a;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity attachActivity;
    private IMediaPlayer.OnInfoListener infoListener;
    private String title = "";
    private String[] sources = new String[0];
    private String url;
    private String error;
    private int duration = -1, position, normalHeight;
    private long startTime;
    private boolean playing, loading, fullscreen, sized;
    private int replayTimes, suspendTimes;

    private final Runnable clock = new Runnable() {
        @Override public void run() {
            if (currentPosition() >= duration) {
                position = duration;
                playing = false;
                a.show();
                info(336);
            } else {
                a.show();
                handler.postDelayed(this, Math.min(1000, duration - currentPosition()));
            }
        }
    };

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = new VideoView(context);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        a.show();
    }

    public void setmAttachActivity(Activity activity) {
        attachActivity = activity;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    /** init: a fresh player with no clip loaded. */
    public IjkPlayerView f() {
        k();
        position = 0;
        return this;
    }

    /** setTitle. */
    public IjkPlayerView b(String title) {
        this.title = title;
        a.show();
        return this;
    }

    /** setVideoSource: one URL per quality, smooth, medium, high, super and blu-ray. */
    public IjkPlayerView a(String smooth, String medium, String high, String superHigh, String bd) {
        sources = new String[]{smooth, medium, high, superHigh, bd};
        return this;
    }

    /** setMediaQuality: the index of the source to play. */
    public IjkPlayerView b(int quality) {
        url = sources[quality];
        return this;
    }

    /** start: loads the clip first if needed; after completion it replays from the start. */
    public void g() {
        if (playing || loading || url == null) {
            return;
        }
        if (duration < 0) {
            load(url);
            return;
        }
        if (position >= duration) {
            position = 0;
            replayTimes++;
        }
        playing = true;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(clock, Math.min(1000, duration - position));
        a.show();
        info(334);
    }

    /** isPlaying. */
    public boolean i() {
        return playing;
    }

    /** isFullscreen. */
    public boolean d() {
        return fullscreen;
    }

    /** onBackPressed: leaves full screen and returns true, or returns false. */
    public boolean e() {
        if (fullscreen) {
            a(false);
            return true;
        }
        return false;
    }

    /** stop: stops playing and releases the clip (a later start loads it again). */
    public void k() {
        pause();
        handler.removeCallbacks(clock);
        loading = false;
        duration = -1;
        position = 0;
        a.show();
    }

    /** setFullScreen: asks the attached activity for landscape (true) or portrait (false). */
    public void a(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (attachActivity != null) {
            attachActivity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** configurationChanged: full screen in landscape, filling the parent's height. */
    public void a(Configuration newConfig) {
        fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!sized) {
            sized = true;
            normalHeight = params.height;
        }
        params.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight;
        setLayoutParams(params);
    }

    /** onResume: redraws the surface at the kept position. */
    public void a() {
        a.show();
    }

    /** onPause: pauses (a suspension), keeping the position. */
    public void b() {
        if (pause()) {
            suspendTimes++;
        }
    }

    /** onDestroy: stops and returns the position reached. */
    public int c() {
        int reached = currentPosition();
        k();
        return reached;
    }

    /** In milliseconds, -1 until the clip is loaded. */
    public int getDuration() {
        return duration;
    }

    public int getReplayTimes() {
        return replayTimes;
    }

    public int getSuspendTimes() {
        return suspendTimes;
    }

    @Override public void onClick(View v) {
        if (pause()) {
            suspendTimes++;
        } else {
            g();
        }
    }

    private boolean pause() {
        if (playing) {
            position = currentPosition();
            playing = false;
            handler.removeCallbacks(clock);
            a.show();
            return true;
        }
        return false;
    }

    private int currentPosition() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startTime) : position;
    }

    private void info(int what) {
        if (infoListener != null) {
            infoListener.onInfo(a, what, 0);
        }
    }

    private void load(final String clipUrl) {
        loading = true;
        error = null;
        a.show();
        info(IMediaPlayer.MEDIA_INFO_BUFFERING_START);
        new Thread(new Runnable() {
            @Override public void run() {
                int length = -1;
                String failure = null;
                try (InputStream in = new URL(clipUrl).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    length = clipLength(out.toByteArray());
                } catch (Exception e) {
                    failure = e.toString();
                }
                final int loaded = length;
                final String loadError = failure;
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (!loading || !clipUrl.equals(url)) {
                            return;
                        }
                        loading = false;
                        error = loadError;
                        info(IMediaPlayer.MEDIA_INFO_BUFFERING_END);
                        if (loaded > 0) {
                            duration = loaded;
                            g();
                        } else {
                            a.show();
                        }
                    }
                });
            }
        }).start();
    }

    /** The mvhd box's duration in ms, or the size at 32 KB a second when there is none. */
    private static int clipLength(byte[] data) {
        int box = new String(data, StandardCharsets.ISO_8859_1).indexOf("mvhd");
        if (box < 0) {
            return (int) (data.length * 1000L / 32768);
        }
        ByteBuffer header = ByteBuffer.wrap(data);
        header.position(box + 4);
        int version = header.get();
        header.position(header.position() + 3 + (version == 1 ? 16 : 8));
        long timescale = header.getInt() & 0xffffffffL;
        long length = version == 1 ? header.getLong() : header.getInt() & 0xffffffffL;
        return (int) (length * 1000 / timescale);
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** The surface: draws the title, the state and the time. */
    public class VideoView extends TextView implements IMediaPlayer {

        /** 1 surface view, 2 texture view. */
        private int render = 1;

        VideoView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
        }

        public void setRender(int render) {
            this.render = render;
        }

        void show() {
            String state = loading ? "缓冲中…" : error != null ? "加载失败，点击重试" : playing ? "播放中"
                    : duration > 0 && position >= duration ? "播放完成，点击重播" : "点击播放";
            setText(title + "\n" + state + "  " + time(currentPosition()) + " / " + time(Math.max(duration, 0)));
        }
    }
}
