/*
 * Paints a bitmap through a shader into a rounded rectangle whose edges sit a margin inside the
 * bounds. Whenever the bounds change, the part of the bitmap inside the same margin is stretched
 * onto that rectangle, so draw only has to fill the round rect.
 */
package net.sytador.common.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, inset by a margin.
 */
public class RoundedDrawable extends Drawable {
    private final float mCornerRadius;
    private final int mMargin;
    /**
     * Source rectangle: the bitmap minus the margin on each side, which the shader matrix maps
     * onto mRect.
     */
    private final RectF mBitmapRect;
    /**
     * Empty until the first bounds change, so drawing before the bounds are set paints nothing.
     */
    private final RectF mRect = new RectF();
    private final BitmapShader mShader;
    private final Paint mPaint;
    private final int mWidth;
    private final int mHeight;

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
        mCornerRadius = cornerRadius;
        mMargin = margin;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mShader);
        // The intrinsic size is the whole bitmap, margin included.
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);
        Matrix matrix = new Matrix();
        // FILL scales each axis separately, so the aspect ratio is not kept. Example: a 100x80
        // bitmap with margin 4 maps (4,4,96,76) onto (4,4,196,156) for 200x160 bounds.
        matrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public int getOpacity() {
        // The rounded corners and the margin leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
