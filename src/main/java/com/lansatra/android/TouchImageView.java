/*
 * Shows one drawable that can be pinched to zoom between its fitted size and MAX_ZOOM times that
 * size, and dragged once zoomed. All movement goes into one Matrix. fitImage resets it to a
 * centred fit whenever the drawable or view size changes. The pinch and drag handlers then
 * post-scale or post-translate it, and fixTranslation pulls the image back within the view before
 * setImageMatrix applies it.
 */
package com.lansatra.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView con zoom a due dita e trascinamento. L'immagine parte adattata alla view (zoom 1x),
 * lo zoom resta tra 1x e MAX_ZOOM e il trascinamento non scopre oltre i bordi dell'immagine.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted size, equal to the total scale applied since the last fitImage.
     */
    private float mZoom = 1f;
    private int mActivePointer = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new zoom is clamped and the factor recomputed from it, so the matrix never
                // passes the limits. At 3.5, a pinch of 1.5 would give 5.25, which is clamped to
                // 4, so the applied factor becomes 4/3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
                factor = newZoom / mZoom;
                mZoom = newZoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Adatta e centra l'immagine nella view: questo è lo zoom 1x. */
    private void fitImage() {
        // setImageDrawable è chiamato anche dal costruttore della superclasse, prima di init
        if (mMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mZoom = 1f;
        mMatrix.reset();
        // Without a drawable that has a real size, or before layout gives the view a size, the
        // matrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // The smaller ratio keeps the whole image visible. A 400x400 drawable in a 1000x500
            // area scales by 1.25 to 500x500 and is shifted 250 right and 0 down.
            float scale = Math.min(vw / dw, vh / dh);
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    /** Centra l'immagine se è più piccola della view, altrimenti non lascia spazi vuoti ai bordi. */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mMatrix.postTranslate(delta(mRect.left, mRect.right, vw), delta(mRect.top, mRect.bottom, vh));
        setImageMatrix(mMatrix);
    }

    private static float delta(float start, float end, int size) {
        float length = end - start;
        // An image no longer than the view is centred, e.g. length 300 in 500 starting at 40 moves
        // by 60 to start at 100.
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        // When the image is longer than the view, a gap at the start is closed first (start 20
        // gives -20), otherwise a gap at the end (end 450 in 500 gives +50); with no gap the image
        // stays put.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so it can follow the pinch across the
        // whole gesture.
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointer = event.getPointerId(0);
                mLast.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Se si alza il dito che trascinava, si prosegue con un altro
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointer) {
                    // The replacement pointer is index 1 if the lifted one was index 0, and index
                    // 0 otherwise. mLast is reset to it so the next move doesn't jump.
                    int other = index == 0 ? 1 : 0;
                    mActivePointer = event.getPointerId(other);
                    mLast.set(event.getX(other), event.getY(other));
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointer);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // Dragging happens only above 1x zoom and outside a pinch. mLast is updated either
                // way, so a drag that starts after a pinch begins from the finger's current
                // position.
                if (!mScaleDetector.isInProgress() && mZoom > 1f) {
                    mMatrix.postTranslate(x - mLast.x, y - mLast.y);
                    fixTranslation();
                }
                mLast.set(x, y);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointer = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Mentre l'immagine è ingrandita il genitore non deve intercettare il trascinamento
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }
}
