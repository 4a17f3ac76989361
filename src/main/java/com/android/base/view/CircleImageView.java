/*
 * ImageView that draws its drawable cropped to a circle, with an optional solid border and drop
 * shadow. On each draw the drawable is turned into a bitmap and scaled to a square as wide as the
 * canvas's shorter side. That bitmap becomes a shader for a filled circle painted over a slightly
 * larger border circle. Measuring takes the parent's size when one is given; otherwise it uses the
 * diameter from the last draw. Border width, colour and shadow come from styled attributes read
 * once in the constructor.
 */
package com.android.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.base.R;

/**
 *  圆图片视图
 */
public class CircleImageView extends ImageView {

    private Paint imagePaint = new Paint();
    private Paint borderPaint;
    private int borderWidth;
    /**
     * This is the side of the square the image is scaled to. It is set on each draw and used by
     * measuring when the parent gives no size, so it is 0 until the first draw.
     */
    private int diameter;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circleImageViewStyle);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.imagePaint.setAntiAlias(true);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // The border paint is always created; this attribute only decides whether width and colour
        // are read. Without it the width stays 0.
        if (typedArray.getBoolean(R.styleable.CircleImageView_border, true)) {
            int defaultBorderSize = 0;
            setBorderWidth(typedArray.getDimensionPixelOffset(R.styleable.CircleImageView_border_width, defaultBorderSize));
            setBorderColor(typedArray.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        }
        if (typedArray.getBoolean(R.styleable.CircleImageView_shadow, false)) {
            addShadow();
        }
        typedArray.recycle();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        requestLayout();
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (this.borderPaint != null) {
            this.borderPaint.setColor(borderColor);
        }
        invalidate();
    }

    public void addShadow() {
        // Shadow layers on shapes are drawn by the software renderer, so the layer type is
        // switched before the shadow is set. Only the border circle uses the border paint, so only
        // that circle casts the shadow.
        setLayerType(ImageView.LAYER_TYPE_SOFTWARE, this.borderPaint);
        this.borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap != null) {
            // The diameter is the shorter canvas side; for example, a 120x80 canvas gives 80.
            this.diameter = canvas.getWidth() < canvas.getHeight() ? canvas.getWidth() : canvas.getHeight();
            // The bitmap is scaled to diameter by diameter whatever its aspect ratio, so a 200x100
            // image in an 80 px circle is squashed to 80x80 rather than cropped.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, this.diameter, this.diameter, false);
            BitmapShader bitmapShader = new BitmapShader(scaledBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.imagePaint.setShader(bitmapShader);
            // With diameter 100 and border 3: radius=(100-6)/2=47, and both circles are centred at
            // 50,50. The border circle gets radius 47+3-4=46 and the image circle 47-4=43, leaving
            // a 3 px ring. The 4 px inset leaves room for the shadow at the edge.
            int radius = (this.diameter - this.borderWidth * 2) / 2;
            canvas.drawCircle(radius + this.borderWidth, radius + this.borderWidth, ((this.diameter - this.borderWidth * 2) / 2 + this.borderWidth) - 4.0f, this.borderPaint);
            canvas.drawCircle(radius + this.borderWidth, radius + this.borderWidth, ((this.diameter - this.borderWidth * 2) / 2) - 4.0f, this.imagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the full offered width; only UNSPECIFIED falls back to the
        // diameter.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize;
        }
        return this.diameter;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) ? specSize : this.diameter;
        // Two pixels are added in every mode; for example, EXACTLY 100 measures as 102.
        return result + 2;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned directly, with no copy made here.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // draw any other drawable into a new bitmap
        {
            // Opaque drawables use RGB_565 at 2 bytes per pixel; any transparency needs ARGB_8888
            // to keep alpha.
            Config bitmapConfig = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Config.ARGB_8888 : Config.RGB_565;
            // A drawable without a size of its own, such as a colour, is drawn at 1x1 and scaled.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), bitmapConfig);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the new bitmap, or the drawable would draw at whatever bounds
            // it already had.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
