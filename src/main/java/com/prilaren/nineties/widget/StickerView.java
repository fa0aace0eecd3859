/*
 * Shows a content view inside a frame with a border and three corner icons, and lets the user drag
 * it with one finger or rotate and scale it with two fingers or the bottom-right icon.
 * onTouchEvent maps each pointer through the view's transform matrix and picks a touchMode on the
 * down events. Each move calls applyTouchTransform, which changes position, rotation or size and
 * then calls updateLayout to place the children again. Taps on the delete or flip icon, or on the
 * body, go to the OperationListener. The layout params must exist before setContentView or
 * updateLayout run, because every child size is derived from them.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.prilaren.nineties.util.ScreenUtil;
import com.ryzenrise.mage.R;

public class StickerView extends FrameLayout {
    /**
     * Icon edge in pixels, and also the total margin in the sticker's size: layout width equals
     * content width plus iconSize, with half of it on each side.
     */
    public static final int iconSize = ScreenUtil.dpToPx(30.0F);
    /**
     * Integer half of iconSize, used as the inset of the content and border from the sticker's
     * top-left corner.
     */
    private static final int halfIconSize = iconSize / 2;
    protected View contentView;
    public int extraFlag;
    protected Context context;
    private float aspectRatio;
    /**
     * 0 idle, 1 one-finger drag, 2 two-finger pinch, 3 dragging the rotate icon; 4 is set only
     * during tap handling.
     */
    private int touchMode = 0;
    private boolean showBorder = true;
    private long lastClickTime = 0;
    /**
     * Largest gap in milliseconds between two ACTION_UP events that still counts as a double tap.
     */
    private int doubleTapInterval = 200;
    private ImageView deleteIcon;
    private ImageView flipIcon;
    private ImageView rotateIcon;
    private View borderView;
    /**
     * Sticker midpoint in the same mapped frame as the pointers, so distances and angles between
     * them are comparable.
     */
    public float[] center = new float[2];
    // tmp holders for calculate
    private float[] pointer1 = new float[2];
    private float[] pointer2 = new float[2];
    private float[] lastPoint = new float[2];
    private float[] downPoint = new float[2];
    /**
     * Distance and angle from the previous event; each move scales by the ratio and rotates by the
     * difference, then overwrites them.
     */
    private float lastDistance = 0;
    private float lastAngle = 0;
    /**
     * Accumulated rotation in degrees, seeded from getRotation when the rotate icon is pressed.
     */
    private float rotationAngle;
    private TouchCallback touchCallback;
    private OperationListener operationListener;
    private final int touchSlop;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.context = context;
        initBorder();
        initIcons();
    }

    /**
     * Direction of the vector from one to two in degrees, from atan2, so 0 points along +x and
     * values lie in -180..180.
     */
    private float angleBetween(float[] two, float[] one) {
        float deltaX = two[0] - one[0];
        float deltaY = two[1] - one[1];
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Scales only the content part and keeps the icon margin fixed. If iconSize were 90 and width
     * 390, a scale of 1.5 gives content 300 to 450, width 540, and with aspectRatio 1.5 a height
     * of 450/1.5+90 = 390.
     */
    private void applyScale(float scale) {
        FrameLayout.LayoutParams parms = (LayoutParams) getLayoutParams();

        int newWidth = (int) ((parms.width - iconSize) * scale);
        parms.width = newWidth + iconSize;
        parms.height = (int) (newWidth / aspectRatio + iconSize);

        // Re-centres on the stored center so scaling grows or shrinks around the midpoint rather
        // than the top-left corner.
        setX(center[0] - parms.width / 2);
        setY(center[1] - parms.height / 2);
    }

    /**
     * Delete goes top-left, flip top-right and rotate bottom-right; the children brought to front
     * last are drawn above the content.
     */
    private void layoutIcons(int w, int h) {
        deleteIcon.setX(0);
        deleteIcon.setY(0);
        flipIcon.setX(w - iconSize);
        flipIcon.setY(0);
        rotateIcon.setX(w - iconSize);
        rotateIcon.setY(h - iconSize);

        bringChildToFront(deleteIcon);
        bringChildToFront(rotateIcon);
        bringChildToFront(flipIcon);
    }

    /**
     * Uses the first pointer's raw local coordinates, not mapped ones, against the child's
     * position and layout size, so the test works in the sticker's own unrotated frame.
     */
    private boolean isTouchingView(MotionEvent motionEvent, View view) {
        float minX = view.getX();
        float maxX = view.getX() + view.getLayoutParams().width;
        float minY = view.getY();
        float maxY = view.getY() + view.getLayoutParams().height;
        return motionEvent.getX(0) >= minX
                && motionEvent.getX(0) <= maxX
                && motionEvent.getY(0) >= minY
                && motionEvent.getY(0) <= maxY;
    }

    private float distanceBetween(float[] two, float[] one) {
        double x = two[0] - one[0];
        double y = two[1] - one[1];
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Makes the border 5 px larger than the content rect on every side: it starts 5 px before
     * halfIconSize and is 10 px wider and taller.
     */
    private void layoutBorder(int w, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }
        params.width = w - iconSize + 10;
        params.height = h - iconSize + 10;
        borderView.setLayoutParams(params);
        borderView.setX(halfIconSize - 5);
        borderView.setY(halfIconSize - 5);
    }

    private void initIcons() {
        deleteIcon = new ImageView(context);
        flipIcon = new ImageView(context);
        rotateIcon = new ImageView(context);

        FrameLayout.LayoutParams params = new LayoutParams(iconSize, iconSize);
        deleteIcon.setLayoutParams(params);
        flipIcon.setLayoutParams(params);
        rotateIcon.setLayoutParams(params);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn_delete));
        flipIcon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_flip));
        rotateIcon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_rotate));
        addView(deleteIcon);
        addView(flipIcon);
        addView(rotateIcon);
    }

    /**
     * Content fills the area inside the half-icon margin; with no content view this does nothing.
     */
    private void layoutContent(int width, int height) {
        if (contentView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(0, 0);
            }
            params.width = width - iconSize;
            params.height = height - iconSize;
            contentView.setLayoutParams(params);
            contentView.setX(halfIconSize);
            contentView.setY(halfIconSize);
        }
    }

    private void initBorder() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);
    }

    /**
     * Takes the midpoint of the layout size and maps it through the matrix, so it follows the
     * current rotation and translation.
     */
    private void updateCenter() {
        center[0] = getLayoutParams().width / 2;
        center[1] = getLayoutParams().height / 2;
        getMatrix().mapPoints(center);
    }

    /**
     * Needs to run after every change to the layout params size, as applyScale makes, so that the
     * icons, border and content follow.
     */
    public void updateLayout() {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        layoutIcons(w, h);
        layoutBorder(w, h);
        layoutContent(w, h);
    }

    public void setContentView(View view) {
        // Layout params must already be set. The aspect ratio comes from the current content area:
        // 390x290 with an iconSize of 90 gives 300/200 = 1.5, and applyScale keeps that ratio.
        aspectRatio = (float) (getLayoutParams().width - iconSize) / (getLayoutParams().height - iconSize);

        contentView = view;

        layoutContent(getLayoutParams().width, getLayoutParams().height);

        // Adds the view only when it has no parent, so a view that is already a child is not added
        // twice.
        if (view != null && view.getParent() == null)
            addView(view);
    }

    protected void applyTouchTransform() {
        // Refreshed first so that mode 3 measures from the current midpoint.
        updateCenter();

        float distance;
        float angle;
        switch (touchMode) {
            case 1:
                // Drag: moves by the pointer's change since the previous event, because lastPoint
                // is refreshed at the end of every touch event.
                setX(getX() + pointer1[0] - lastPoint[0]);
                setY(getY() + pointer1[1] - lastPoint[1]);
                updateLayout();
                break;
            case 2:
                // Pinch: the change in the angle between the two fingers rotates the sticker, and
                // the change in their distance scales it.
                distance = distanceBetween(pointer1, pointer2);
                angle = angleBetween(pointer1, pointer2);

                rotationAngle += (angle - lastAngle);
                setRotation(rotationAngle);
                applyScale(distance / lastDistance);
                updateLayout();

                lastAngle = angle;
                lastDistance = distance;
                break;
            case 3:
                // Rotate icon: the finger's distance and angle are taken from the center, so
                // moving from 100 px to 150 px away scales the sticker by 1.5.
                distance = distanceBetween(center, pointer1);
                angle = angleBetween(center, pointer1);

                rotationAngle += (angle - lastAngle);
                setRotation(rotationAngle);
                applyScale(distance / lastDistance);
                updateLayout();

                lastAngle = angle;
                lastDistance = distance;
                break;
        }

        if (touchCallback != null) {
        }
    }

    @Override
    public void bringToFront() {
        super.bringToFront();

        getParent().bringChildToFront(null);
    }

    /**
     * Both content sizes subtract the icon margin from the sticker's layout size.
     */
    public float getContentH() {
        return getLayoutParams().height - iconSize;
    }

    public View getContentView() {
        return contentView;
    }

    public float getContentW() {
        return getLayoutParams().width - iconSize;
    }

    /**
     * Top-left of the content area, from getX/getY plus the half-icon inset, without taking
     * rotation into account.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + halfIconSize, getY() + halfIconSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posted so the first center and layout pass runs on the message queue after attachment
        // has finished.
        post(new Runnable() {
            @Override
            public void run() {
                updateCenter();
                updateLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the controls hidden the event is not consumed, so touches fall through to views
        // below.
        if (!showBorder) {
            return false;
        }

        // Pointers are mapped through the transform matrix so their coordinates keep matching
        // center and lastPoint while the sticker is rotated.
        pointer1[0] = event.getX();
        pointer1[1] = event.getY();
        getMatrix().mapPoints(pointer1);
        if (event.getPointerCount() >= 2) {
            pointer2[0] = event.getX(1);
            pointer2[1] = event.getY(1);
            getMatrix().mapPoints(pointer2);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                downPoint[0] = pointer1[0];
                downPoint[1] = pointer1[1];
                // A press on the rotate icon records the starting distance, angle and rotation, so
                // the first move applies only the change since the press.
                if (isTouchingView(event, rotateIcon)) {
                    touchMode = 3;
                    updateCenter();
                    lastDistance = distanceBetween(center, pointer1);
                    lastAngle = angleBetween(center, pointer1);
                    rotationAngle = getRotation();
                } else {
                    touchMode = 1;
                }
                if (touchCallback != null) {
                }
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                // A tap is a drag that moved less than touch slop from the down position.
                if (touchMode == 1 && Math.abs(pointer1[0] - downPoint[0]) < touchSlop && Math.abs(pointer1[1] - downPoint[1]) < touchSlop) {
                    touchMode = 4;
                    // Delete and flip hits are checked before body taps, so taps on an icon never
                    // count toward a double tap.
                    if (isTouchingView(event, deleteIcon)) {
                        if (operationListener != null) {
                            operationListener.onDeleteClick(this);
                        }
                    } else if (isTouchingView(event, flipIcon)) {
                        if (operationListener != null) {
                            operationListener.onFlipClick(this);
                        }
                    } else {
                        // The first tap of a pair has already reported onSingleTap; the second one
                        // reports onDoubleTap.
                        if (currentTime - lastClickTime < doubleTapInterval) {
                            if (operationListener != null) {
                                operationListener.onDoubleTap(this);
                            }
                        } else {
                            if (operationListener != null) {
                                operationListener.onSingleTap(this);
                            }
                        }
                    }
                }
                touchMode = 0;
                // Stored on every ACTION_UP, including drags, so the double-tap gap runs from the
                // previous release.
                lastClickTime = currentTime;
                if (touchCallback != null) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                applyTouchTransform();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchCallback != null) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch and seeds the distance and angle, so the first
                // move does not jump.
                touchMode = 2;
                lastDistance = distanceBetween(pointer1, pointer2);
                lastAngle = angleBetween(pointer1, pointer2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of the two fingers stops all movement until a new ACTION_DOWN.
                touchMode = 0;
                break;
        }

        lastPoint[0] = pointer1[0];
        lastPoint[1] = pointer1[1];
        return true;
    }

    public void setOperationListener(OperationListener l) {
        this.operationListener = l;
    }

    // 扩大吸附角度
    @Override
    public void setRotation(float rotation) {
        // Snaps to the nearest multiple of 90 within 0.08 of a quarter turn, which is 7.2 degrees.
        // For 93 degrees the ratio is about 1.033, it rounds to 1, and 0.033 < 0.08, so the
        // rotation becomes 90.
        float ratio = rotation / 90f;
        int roundedRatio = Math.round(ratio);
        if (Math.abs(ratio - roundedRatio) < 0.08f) {
            rotation = 90f * roundedRatio;
        }
        super.setRotation(rotation);
    }

    public void setShowBorderAndIcon(boolean show) {
        // Alpha is restored only when showing; hiding leaves the alpha as it is.
        if (show) {
            setAlpha(1f);
        }
        this.showBorder = show;
        int visibility = show ? VISIBLE : INVISIBLE;
        deleteIcon.setVisibility(visibility);
        rotateIcon.setVisibility(visibility);
        flipIcon.setVisibility(visibility);
        borderView.setVisibility(visibility);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    public interface TouchCallback {
    }

    public interface OperationListener {
        void onSingleTap(StickerView stickerView);
        void onDoubleTap(StickerView stickerView);
        void onFlipClick(StickerView stickerView);
        void onDeleteClick(StickerView stickerView);
    }

}
