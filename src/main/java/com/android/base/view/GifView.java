/*
 * Plays an animated GIF from a raw resource with android.graphics.Movie, drawing the frame for the
 * elapsed time, scaled and centred. Each draw that is not paused advances the clock, counts
 * finished loops and tells the listener. It then schedules the next frame while the loop count is
 * below the maximum. The visibility and screen callbacks set the visible flag, and invalidateView
 * redraws only while that flag is set. Scale comes from an attribute or, if that is zero, is
 * computed once in onMeasure from exact sizes.
 */
package com.android.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.android.base.IoUtils;
import com.android.base.R;

import java.io.InputStream;

/**
 *  GIF Gif视图
 */
public class GifView extends View {

    private Movie movie;
    private int movieWidth;
    private int movieHeight;
    /**
     * This is the uptime in ms at which the current loop began; 0 means not started, so the first
     * updateTime sets it.
     */
    private long movieStart;
    /**
     * This is the position within the movie in ms, passed to Movie.setTime when a frame is drawn.
     */
    private int currentTime;
    private int resourceId;
    private boolean paused;
    private boolean visible;
    /**
     * A value of 0 means the scale is still to be computed in onMeasure; once set, it is never
     * recomputed.
     */
    private float scale;
    private int loopCount;
    private int maxLoopCount;
    private OnLoopListener loopListener;

    /**
     * 循环监听
     */
    public interface OnLoopListener {
        public void onLoop(GifView view);
    }

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public int getLoop() {
        return this.loopCount;
    }

    public int getMaxLoop() {
        return this.maxLoopCount;
    }

    public Movie getMovie() {
        return this.movie;
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The screen, view and window callbacks each overwrite the same flag, so whichever one
        // fired last decides whether frames keep being scheduled.
        this.visible = View.SCREEN_STATE_ON == screenState;
        invalidateView();
    }

    protected void notifyLoopListener() {
        if (this.loopListener != null) {
            this.loopListener.onLoop(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.visible = View.VISIBLE == visibility;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.visible = View.VISIBLE == visibility;
        invalidateView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.movie == null) {
            setMeasuredDimension(this.getSuggestedMinimumWidth(), this.getSuggestedMinimumHeight());
        } else {
            int movieWidth = this.movie.width();
            int movieHeight = this.movie.height();
            if (this.scale == 0.0f) {
                // For example, a 100x50 movie with width EXACTLY 300 and height not exact gives
                // sx=3 and sy=1, so the smaller value, 1, keeps the movie inside both limits.
                float sx = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) ? ((float) MeasureSpec.getSize(widthMeasureSpec) / (float) movieWidth) : 1.0f;
                float sy = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) ? ((float) MeasureSpec.getSize(heightMeasureSpec) / (float) movieHeight) : 1.0f;
                this.scale = Math.min(sx, sy);
            }
            this.movieWidth = (int) (movieWidth * this.scale);
            this.movieHeight = (int) (movieHeight * this.scale);
            // resolveSize lets the parent's spec cap or override the scaled movie size.
            setMeasuredDimension(resolveSize(this.movieWidth, widthMeasureSpec), resolveSize(this.movieHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.visible = (this.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.movie != null) {
            if (this.paused) {
                drawFrame(canvas);
            } else {
                updateTime();
                drawFrame(canvas);
                // Frames stop being scheduled once the loop count reaches the maximum, and the
                // last frame drawn stays on screen.
                if (this.loopCount < this.maxLoopCount) {
                    invalidateView();
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defaultStyle) {
        // Movie drawing is done on a software layer, so hardware acceleration is turned off for
        // this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defaultStyle, 0);
        this.visible = (this.getVisibility() == View.VISIBLE);
        this.loopCount = 0;
        int defaultMaxLoopCount = Integer.MAX_VALUE;
        this.maxLoopCount = typedArray.getInteger(R.styleable.GifView_loop, defaultMaxLoopCount);
        // 0 means no src was given; the movie then stays null, onMeasure uses the minimum size and
        // onDraw draws nothing.
        this.resourceId = typedArray.getResourceId(R.styleable.GifView_src, 0);
        this.paused = typedArray.getBoolean(R.styleable.GifView_paused, false);
        this.scale = typedArray.getFloat(R.styleable.GifView_scale, 0.0f);
        loadMovie();
        typedArray.recycle();
    }

    private void loadMovie() {
        if (this.resourceId > 0) {
            InputStream in = getResources().openRawResource(this.resourceId);
            this.movie = Movie.decodeStream(in);
            IoUtils.closeQuietly(in);
        }
    }

    private void updateTime() {
        long now = this.now();
        if (0 == this.movieStart) {
            this.movieStart = now;
        }
        int duration = this.movie.duration();
        if (duration == 0) {
            // A GIF that reports a duration of 0 is treated as 1000 ms, so the modulo below never
            // divides by zero.
            duration = 1000;
        }
        this.currentTime = (int) ((now - this.movieStart));
        if (this.currentTime >= duration) {
            this.currentTime = duration;
            // With start 0, now 2500 and duration 1000: start moves to 2000, currentTime becomes
            // 1000 and then 0 after the modulo. Only one loop is counted although two passed.
            this.movieStart += (now - this.movieStart) / duration * duration;
            // When the count would reach Integer.MAX_VALUE it wraps to 0, so the default maximum
            // is never reached and playback never stops on its own.
            this.loopCount = ++this.loopCount % Integer.MAX_VALUE;
            this.notifyLoopListener();
        }
        this.currentTime = this.currentTime % duration;
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    private void drawFrame(Canvas canvas) {
        this.movie.setTime(this.currentTime);
        canvas.save();
        canvas.scale(this.scale, this.scale);
        // Offsets are divided by scale because the canvas is already scaled; for example, width
        // 300, movieWidth 200 and scale 2 give 25 units, which is 50 px on screen.
        this.movie.draw(canvas, (this.getWidth() - this.movieWidth) / 2 / this.scale, (this.getHeight() - this.movieHeight) / 2 / this.scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        if (this.visible) {
            // postInvalidateOnAnimation ties the redraw to the next display frame where the API
            // provides it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this.postInvalidateOnAnimation();
            } else {
                this.invalidate();
            }
        }
    }
}
