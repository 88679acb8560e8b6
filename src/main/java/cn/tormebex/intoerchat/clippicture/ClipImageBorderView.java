/*
 * Draws the dimmed surround and white outline of the square clip area over the picture. The
 * square's side is the view width minus twice the padding set through setHorizontalPadding, and it
 * is vertically centred. It uses the same formula as ClipZoomImageView.getClipRect, so both views
 * need the same padding for the outline to frame what clip() cuts.
 */
package cn.tormebex.intoerchat.clippicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the clip square over the picture: inset by the horizontal padding on both sides, centred
 * vertically, with the outside dimmed and a white border.
 */
public class ClipImageBorderView extends View {
    private int mHorizontalPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageBorderView(Context context) {
        super(context);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, width 720 and padding 40 give size 640, and height 1280 then gives top
        // (1280 - 640) / 2 = 320.
        int size = width - 2 * mHorizontalPadding;
        int top = (height - size) / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        // The four bands cover the top strip, the bottom strip, and the left and right strips
        // beside the square only, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + size, width, height, mPaint);
        canvas.drawRect(0, top, mHorizontalPadding, top + size, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, top + size, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + size, mPaint);
    }
}
