// Stand-in for IndicatorSeekBar (com.warkiz.widget), a seek bar that no registry serves. It holds a
// progress between the isb_min and isb_max attributes (default 0 and 100), draws it as a track with
// a thumb, follows drags and tells its OnSeekChangeListener when a drag starts, when the progress
// changes and when the drag stops.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kuxin.puzzle.R;

public class IndicatorSeekBar extends View {
    private final float min;
    private final float max;
    private float progress;
    private OnSeekChangeListener listener;
    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only isb_min and isb_max are read, so the bar always starts at min and keeps fixed
        // colours; the library also reads attributes such as isb_progress and isb_thumb_color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f);
        a.recycle();
        progress = min;
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.rgb(0x93, 0x6A, 0xE7));
        progressPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.rgb(0x93, 0x6A, 0xE7));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public float getProgressFloat() {
        return progress;
    }

    /** Clamps to [min, max]; a change is reported to onSeeking. */
    public void setProgress(float progress) {
        float clamped = Math.max(min, Math.min(max, progress));
        if (clamped == this.progress) {
            return;
        }
        this.progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onSeeking(new SeekParams(clamped));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the track, its filled part and the thumb; the library can also draw an
        // indicator above the thumb and tick marks.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float thumbX = trackStart() + (trackEnd() - trackStart()) * fraction;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        canvas.drawLine(trackStart(), y, thumbX, y, progressPaint);
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                seekTo(event.getX());
                // fall through: both end the drag
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float length = trackEnd() - trackStart();
        float fraction = length > 0 ? Math.max(0f, Math.min(1f, (x - trackStart()) / length)) : 0f;
        setProgress(min + (max - min) * fraction);
    }
}
