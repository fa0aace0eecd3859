/*
 * Wraps a content view in a frame with a border and three corner icons: delete at top-left, rotate
 * at top-right and scale at bottom-right. The user can drag the frame, pinch with two fingers to
 * scale and rotate it, or drag the scale icon to scale and rotate it around its center. Touch
 * points are mapped through the view's matrix into parent coordinates. onTouchEvent picks a touch
 * state on down, updateTransform applies it on each move, and the up event sorts taps into
 * OperationListener calls. The size lives in this layout's LayoutParams, so they must be set
 * before setContentView, and refreshLayout re-places the children after any change.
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

import com.prilaren.nineties.R;
import com.prilaren.nineties.util.ScreenUtil;

/**
 * 可移动、缩放、旋转的FrameLayout，带边框和图标
 */
public class TransformableLayout extends FrameLayout {

    //常量
    public static final int iconSize = ScreenUtil.dpToPx(30f);//icon的宽和高
    /**
     * Content and border are inset by this amount, so the center of each corner icon sits exactly
     * on a corner of the content.
     */
    private static final int iconRadius = iconSize / 2;             //icon半径
    /**
     * An up event counts as a tap only if it lies within this many pixels of the down point on
     * both axes.
     */
    private final int touchSlop;
    //图标
    private ImageView deleteIcon, scaleIcon, rotateIcon;
    private View borderView;
    //状态
    private int touchState = 0;//0 null; 1 move; 2 zoom&rotate; 3 zoom&rotate; 4 click/touched
    /**
     * Holds content width over content height at the time setContentView runs. scaleContent
     * derives the height from the width with it, so the ratio is kept while scaling.
     */
    private float aspectRatio;              //当前图片的宽高比
    private boolean showBorder = true;//是否显示边框和图标
    private long lastTapTime = 0;//上一次点击的时间
    /**
     * Milliseconds allowed between two consecutive up events, as measured with
     * System.currentTimeMillis.
     */
    private int doubleTapTimeout = 200;//双击间隔
    //图层索引
    public int layerIndex;
    //图片
    protected View contentView;
    /**
     * Holds coordinates in the parent, not in this view; updateCenter refreshes it.
     */
    public float[] centerPoint = new float[2];//图片的中心点，根据此点进行旋转
    //Point
    private float[] currentPoints = new float[2];
    /**
     * Position of the second pointer, mapped to the parent, and read only while two or more
     * pointers are down.
     */
    private float[] secondPoints = new float[2];
    /**
     * Position of the first pointer from the previous event; the drag delta is taken against it.
     */
    private float[] lastPoints = new float[2];
    private float[] downPoints = new float[2];
    //角度&距离
    private float startAngle;//手指初始角度
    private float startRotation;//自身初始角度
    private float startDistance = 0;//手指初始距离
    //其他
    protected Context context;//用于在此容器中创建子view
    private OperationListener operationListener;
    private TouchCallback touchCallback;

    public TransformableLayout(Context context) {
        this(context, null);
    }

    public TransformableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The border is added before the icons, so the icons come later in child order and draw above
     * it.
     */
    public TransformableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        addBorder();
        addIcons();
    }

    /**
     * 设置显示的内容View，调用前需已设置此layout的LayoutParams。
     *
     * @param view 要在此layout中显示的view
     */
    public void setContentView(View view) {
        // Strips the icon margin from both sides. For example, 230x130 LayoutParams with a 30px
        // icon size give 200/100, a ratio of 2.
        aspectRatio = (float) (getLayoutParams().width - iconSize) / (getLayoutParams().height - iconSize);
        contentView = view;
        layoutContent(getLayoutParams().width, getLayoutParams().height);
        // Adds the view only when it has no parent, because adding a view that already has a
        // parent throws in Android.
        if (view != null && view.getParent() == null) {
            addView(view);
        }
    }

    /**
     * 获得显示的contentView，即调用layout.setContentView(view)设置的view。
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Top-left corner of the content, taken from the unrotated X and Y of this layout.
     */
    public PointF getOriginalPoint() {
        return new PointF(this.getX() + iconRadius, this.getY() + iconRadius);
    }

    public float getContentW() {
        return (float) getLayoutParams().width - iconSize;
    }

    public float getContentH() {
        return (float) getLayoutParams().height - iconSize;
    }

    /**
     * Showing restores full alpha, but hiding leaves alpha unchanged. showBorder also gates touch:
     * while it is false, onTouchEvent returns false and the gesture is not consumed.
     */
    public void setShowBorderAndIcon(boolean show) {
        if (show) {
            setAlpha(1.0f);
        }

        showBorder = show;
        int visibility = show ? VISIBLE : INVISIBLE;

        deleteIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        rotateIcon.setVisibility(visibility);
        borderView.setVisibility(visibility);
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setTouchCallback(TouchCallback callback) {
        this.touchCallback = callback;
    }

    /**
     * 添加icon
     */
    private void addIcons() {
        deleteIcon = new ImageView(context);
        rotateIcon = new ImageView(context);
        scaleIcon = new ImageView(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconSize, iconSize);

        deleteIcon.setLayoutParams(lp);
        rotateIcon.setLayoutParams(lp);
        scaleIcon.setLayoutParams(lp);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn_delete));
        rotateIcon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_rotate));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.scale_icon));

        this.addView(deleteIcon);
        this.addView(rotateIcon);
        this.addView(scaleIcon);
    }

    /**
     * 添加边界线
     */
    private void addBorder() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.border_icon));
        addView(borderView);
    }

    /**
     * Posting defers the work to a later turn of the message queue, so the center and child
     * positions are computed after attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.post(new Runnable() {
            @Override
            public void run() {
                updateCenter();
                refreshLayout();
            }
        });
    }

    /**
     * 通知父容器，参数为null
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        getParent().bringChildToFront(null);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    /**
     * Snaps to the nearest multiple of 90 degrees when within 0.08 of it, which is 7.2 degrees.
     * For 86 degrees, 86/90 is about 0.956, so r is 1, the gap is 0.044 and the result is 90. For
     * 82 degrees the gap is about 0.089, so it stays 82. updateTransform keeps the unsnapped sum
     * in startRotation, so a gesture can move back out of the snap zone.
     */
    @Override
    public void setRotation(float rotation) {
        int r = Math.round(rotation / 90f);
        if (Math.abs(rotation / 90f - r) < 0.08f) {//自动旋转
            rotation = r * 90;
        }

        super.setRotation(rotation);
    }

    /**
     * 此layout的触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Local event coordinates move with the view while it is dragged or rotated. Mapping them
        // into the parent keeps consecutive points comparable.
        if (showBorder) {
            currentPoints[0] = event.getX();
            currentPoints[1] = event.getY();
            getMatrix().mapPoints(currentPoints);
            if (event.getPointerCount() >= 2) {
                secondPoints[0] = event.getX(1);
                secondPoints[1] = event.getY(1);
                getMatrix().mapPoints(secondPoints);
            }

            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    downPoints[0] = currentPoints[0];
                    downPoints[1] = currentPoints[1];
                    // Hit tests use pointer 0 in this view's own coordinates, which is the same
                    // space as the icon X and Y.
                    if (isTouchingView(event, scaleIcon)) {//如果触摸的是缩放图标
                        touchState = 3;//绕中心点缩放旋转
                        updateCenter();
                        // For a scale-icon drag, distance and angle are measured from the mapped
                        // center of the frame instead of from a second finger.
                        startDistance = distanceBetween(centerPoint, currentPoints);//和中心点距离
                        startAngle = angleBetween(centerPoint, currentPoints);
                        startRotation = getRotation();//原旋转
                    } else {
                        touchState = 1;//移动
                    }
                    if (touchCallback != null) {

                    }
                    break;

                // A second finger switches to two-finger mode whatever the first finger started,
                // and the start values come from the two mapped points.
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;//二指操作
                    startDistance = distanceBetween(currentPoints, secondPoints);//二指距离
                    startAngle = angleBetween(currentPoints, secondPoints);// 二指角度
                    startRotation = getRotation();//原旋转
                    break;

                case MotionEvent.ACTION_MOVE:
                    updateTransform();//根据触摸状态更新变换
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    long time = System.currentTimeMillis();
                    // The slop test compares with the point where the finger went down, so the
                    // whole movement counts.
                    if (touchState == 1 && //这次点击没有移动距离
                            Math.abs(currentPoints[0] - downPoints[0]) < touchSlop &&
                            Math.abs(currentPoints[1] - downPoints[1]) < touchSlop) {
                        touchState = 4;//点击状态
                        // Order of checks: delete icon, then rotate icon, then double tap, then
                        // single tap. After a drag or pinch the state is no longer 1, so no tap is
                        // reported.
                        if (!isTouchingView(event, deleteIcon)) {// 无点击删除按钮
                            if (isTouchingView(event, rotateIcon)) {// 点击旋转按钮
                                if (operationListener != null) {
                                    operationListener.onIconClick(TransformableLayout.this);
                                }
                            } else if (time - lastTapTime < doubleTapTimeout) {// 双击
                                if (operationListener != null) {
                                    operationListener.onDoubleTap(TransformableLayout.this);
                                }
                            } else {
                                if (operationListener != null) {
                                    operationListener.onSingleTap(TransformableLayout.this);
                                }
                            }
                        } else if (operationListener != null) {// 点击删除按钮
                            operationListener.onDelete(TransformableLayout.this);
                        }
                    }
                    touchState = 0;
                    // Updated on every up, including ones that end a drag, so a quick tap right
                    // after any gesture ends counts as a double tap.
                    lastTapTime = time;
                    if (touchCallback != null) {

                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (touchCallback != null) {

                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any one finger stops the transform. Moves from the remaining finger
                    // then do nothing until a new down event.
                    touchState = 0;//松手
                    break;
            }
            // The stored point is the reference for the next event's move delta.
            lastPoints[0] = currentPoints[0];
            lastPoints[1] = currentPoints[1];
            // Returning true consumes the whole gesture, so move and up events keep arriving here.
            return true;
        }
        return false;
    }

    /**
     * Recomputes the center first, because the scaling in states 2 and 3 re-centers the frame on
     * it.
     */
    protected void updateTransform() {
        updateCenter();
        switch (touchState) {
            case 1://移动
                // The delta is in parent coordinates, which is the same space as X and Y, so the
                // frame follows the finger at any rotation.
                this.setX(this.getX() + currentPoints[0] - lastPoints[0]);
                this.setY(this.getY() + currentPoints[1] - lastPoints[1]);
                refreshLayout();
                break;
            case 2://双指缩放&旋转
                float distance = distanceBetween(currentPoints, secondPoints);//两根手指之间的距离
                float angle = angleBetween(currentPoints, secondPoints);//两根手指连线的角度
                // Adds only the angle change since the previous event to the rotation.
                startRotation = startRotation + (angle - startAngle);
                this.setRotation(startRotation);//旋转
                // The ratio is relative to the previous event. Fingers moving from 100 to 120
                // pixels apart give a scale of 1.2.
                scaleContent(distance / startDistance);//缩放
                refreshLayout();
                startAngle = angle;
                startDistance = distance;
                break;
            case 3://绕中心点缩放&旋转
                // Same as two-finger mode, except the fixed center stands in for the second
                // finger, so dragging the icon outward enlarges the frame.
                distance = distanceBetween(centerPoint, currentPoints);//与中心点的距离
                angle = angleBetween(centerPoint, currentPoints);//与中心点连线的角度
                startRotation = startRotation + (angle - startAngle);
                this.setRotation(startRotation);
                scaleContent(distance / startDistance);
                refreshLayout();
                startAngle = angle;
                startDistance = distance;
                break;
        }
        if (touchCallback != null) {

        }
    }

    private void updateCenter() {
        // Integer halves of the layout size are mapped by the view matrix, which includes rotation
        // and translation, into parent coordinates.
        centerPoint[0] = getLayoutParams().width / 2;//中心点坐标
        centerPoint[1] = getLayoutParams().height / 2;
        getMatrix().mapPoints(centerPoint);//映射到父容器坐标系
    }

    /**
     * Must run after any change to size or position, because the children are placed from the
     * current LayoutParams.
     */
    public void refreshLayout() {
        int w = this.getLayoutParams().width;//获取layout宽高
        int h = this.getLayoutParams().height;
        layoutIcons(w, h);//放置三个icon，并前置
        layoutBorder(w, h);//放置边框
        layoutContent(w, h);//放置内容view
    }

    private void layoutIcons(int w, int h) {
        deleteIcon.setX(0);
        deleteIcon.setY(0);

        rotateIcon.setX(w - iconSize);
        rotateIcon.setY(0);

        scaleIcon.setX(w - iconSize);
        scaleIcon.setY(h - iconSize);

        // The child brought forward last draws on top, so the rotate icon ends up above the others
        // and all icons stay above the content.
        this.bringChildToFront(deleteIcon);
        this.bringChildToFront(scaleIcon);
        this.bringChildToFront(rotateIcon);
    }

    private void layoutBorder(int w, int h) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0);
        }
        // The border is 5 pixels larger than the content on each side. With a 30px icon and
        // 230x130 layout, the content is 200x100 at 15 and the border is 210x110 at 10.
        lp.width = (w - iconSize + 10);
        lp.height = (h - iconSize + 10);
        borderView.setLayoutParams(lp);
        borderView.setX(iconRadius - 5);
        borderView.setY(iconRadius - 5);
    }

    private void layoutContent(int w, int h) {
        if (contentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(0, 0);
            }
            lp.width = (w - iconSize);
            lp.height = (h - iconSize);
            contentView.setLayoutParams(lp);
            contentView.setX(iconRadius);
            contentView.setY(iconRadius);
        }
    }

    /**
     * Scales the content width, derives the height from aspectRatio and re-centers on centerPoint.
     * For example, with width 230, icon size 30 and scale 1.1, the content becomes 220, the width
     * 250 and the height 220/2+30=140, with X set to the center minus 125. The LayoutParams fields
     * are changed in place.
     */
    private void scaleContent(float scale) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        int contentWidth = (int) ((lp.width - iconSize) * scale);
        lp.width = iconSize + contentWidth;
        lp.height = (int) (contentWidth / aspectRatio + iconSize);
        this.setX(centerPoint[0] - lp.width / 2);
        this.setY(centerPoint[1] - lp.height / 2);
    }

    /**
     * Compares against the unrotated X and Y of the child and its LayoutParams size, with the
     * edges counted as inside.
     */
    private boolean isTouchingView(MotionEvent event, View v) {
        if (event.getX(0) >= v.getX() && event.getX(0) <= v.getX() + v.getLayoutParams().width) {
            if (event.getY(0) >= v.getY() && event.getY(0) <= v.getY() + v.getLayoutParams().height) {
                return true;
            }
        }
        return false;
    }

    private float angleBetween(float[] f1, float[] f2) {
        // Angle in degrees of the vector from f2 to f1, in screen axes where y points down, so
        // positive angles turn clockwise.
        return (float) Math.toDegrees(Math.atan2(f1[1] - f2[1], f1[0] - f2[0]));
    }

    private float distanceBetween(float[] f1, float[] f2) {
        double dx = f1[0] - f2[0];
        double dy = f1[1] - f2[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface TouchCallback {
    }

    /**
     * Called from onTouchEvent on an up event that qualifies as a tap. onIconClick reports a tap
     * on the rotate icon.
     */
    public interface OperationListener {
        void onDelete(TransformableLayout layout);

        void onSingleTap(TransformableLayout layout);

        void onDoubleTap(TransformableLayout layout);

        void onIconClick(TransformableLayout layout);
    }

}
