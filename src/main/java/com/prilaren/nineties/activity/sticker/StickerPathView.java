/*
 * Lets the user drag one sticker across the view while a timeline runs, recording where it sits
 * over time, and later replays those positions. addSticker builds or reloads the sticker on
 * TaskExecutor and finishes on the main thread. With start mode on, a press creates a
 * StickerRecord, each recordPoint call appends the sticker's position to it, and lifting the
 * finger commits it to activeRecords, newRecords and ActivityManager. updateAtTime shows, hides
 * and positions recorded stickers for a given time, undo and redo move records between
 * activeRecords and undoneRecords, and onDraw paints a red trail under the finger during a drag.
 */
package com.prilaren.nineties.activity.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.prilaren.nineties.cache.ActivityManager;
import com.prilaren.nineties.sticker.FxStickerView;
import com.prilaren.nineties.sticker.StickerFxInfo;
import com.prilaren.nineties.util.ColorPalette;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.TaskExecutor;
import com.prilaren.nineties.widget.StickerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerPathView extends FrameLayout {

    /**
     * Host notifications: a refused press after playback ended, the new record's layer colour on
     * press, finger lift or cancel, the undone record's start time and the redone record's end
     * time.
     */
    public interface StrokeCallback {
        void onTouchBlocked();
        void onStickerSelected(int flag);
        void onStrokeEnd();
        void onUndo(long time);
        void onRedo(long time);
    }

    /**
     * Shared by stickerInfo ids, sticker extraFlag values and record ids; getNextStickerId
     * pre-increments it, so the first id handed out is 1.
     */
    private int stickerIdCounter = 0;
    /**
     * Last time given to recordPoint; it becomes the endTime of the record committed on finger
     * lift.
     */
    private long currentTime;
    private StrokeCallback callback;
    /**
     * Null until addSticker creates it and again after discardNew or clearNew; its extraFlag links
     * it to every record made by dragging it.
     */
    private StickerView currentSticker;
    /**
     * Record of the press in progress, created on ACTION_DOWN; recordPoint only stores time while
     * this is null.
     */
    private StickerRecord currentRecord;
    private List<StickerRecord> activeRecords = new ArrayList<>();//当前活跃的贴纸记录
    private List<StickerRecord> undoneRecords = new ArrayList<>();//撤销的记录
    /**
     * Records committed since the last discardNew or clearNew, so discardNew can drop just these.
     */
    private List<StickerRecord> newRecords = new ArrayList<>();
    /**
     * Rebuilt on each updateAtTime call so a view claimed by one record is not handled again by
     * another record sharing it.
     */
    private List<StickerView> visibleStickers = new ArrayList<>();
    private boolean startMode = false;//未开始状态，手指按下不会画线，也不会记录
    /**
     * When true, a new press is refused through onTouchBlocked and move events stop moving the
     * sticker.
     */
    private volatile boolean playToEnd = false;  //播放到结尾时禁止绘制
    private String text;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    /**
     * Set by a move handled before playback reached its end and cleared on lift; lets that lift
     * still commit the record.
     */
    private boolean moved = false;
    private boolean preview = false;
    /**
     * True between press and lift; updateAtTime skips the dragged sticker's records meanwhile so
     * playback does not move it away from the finger.
     */
    private boolean drawing = false;

    public StickerPathView(Context context) {
        super(context);
        initPaint();
        // A FrameLayout does not call onDraw by default; this is needed for the trail path to be
        // painted.
        setWillNotDraw(false);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtil.dpToPx(5.0f));
        paint.setColor(Color.RED);
    }

    private int getNextStickerId(){
        return ++stickerIdCounter;
    }

    /**
     * Returns the earlier point of the first consecutive pair with p1.time < time <= p2.time, so
     * the sticker jumps between samples instead of interpolating. With points at 0, 40 and 80,
     * time 40 gives the point at 0, time 41 gives the point at 40, and times 0 or 90 give null, as
     * does a list with fewer than two points.
     */
    public TimedPoint findKeyPoint(List<TimedPoint> keyPoints, long time){
        for (int i = 0; i< keyPoints.size() -1;i++){
            TimedPoint p1 = keyPoints.get(i);
            TimedPoint p2 = keyPoints.get(i+1);
            if (time > p1.time && time <= p2.time){
                return p1;
            }
        }
        return null;
    }

    /**
     * With no current sticker, builds a square StickerView half this view's width, centred, wraps
     * a new FxStickerView and loads it off the main thread, after which lockSticker disables its
     * content. With one, only an FxStickerView content is reloaded with the new info, keeping the
     * same view and extraFlag. Example: on 1080x1920 the sticker is 540 square at x 270, y
     * (1920-540)/2 = 690. The returned sticker may still be loading.
     */
    public StickerView addSticker(StickerFxInfo stickerInfo, String text, RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView){
        this.text = text;
        if (currentSticker != null) {
            View view = currentSticker.getContentView();
            if (view instanceof FxStickerView) {
                FxStickerView fxStickerView = ((FxStickerView)view);
                showLoading(loadingContainer, loadingView);
                TaskExecutor.execute(() -> prepareSticker(fxStickerView, stickerInfo, loadingContainer, loadingView));
            }
        }
        else{
            // Two ids are drawn here, so stickerInfo.id and extraFlag always differ.
            stickerInfo.id = getNextStickerId();
            currentSticker = new StickerView(getContext());
            addView(currentSticker);
            currentSticker.extraFlag = getNextStickerId();
            // getWidth() is 0 before layout, so calling this too early gives a zero-sized sticker
            // at the origin.
            currentSticker.getLayoutParams().width = getWidth()/2;
            currentSticker.getLayoutParams().height = getWidth()/2;
            currentSticker.setX(getWidth()/4);
            currentSticker.setY((getHeight()-getWidth()/2)/2);
            currentSticker.setShowBorderAndIcon(true);
            FxStickerView stickerView = new FxStickerView(getContext());
            currentSticker.setContentView(stickerView);
            showLoading(loadingContainer, loadingView);
            TaskExecutor.execute(() -> loadSticker(stickerView, stickerInfo, loadingContainer, loadingView));
        }
        return currentSticker;
    }

    /**
     * Each press gets a new record with a fresh id; text is copied only when non-empty, and layer
     * takes the next ColorPalette colour, which is passed on to onStickerSelected.
     */
    private void createRecord(StickerView sticker){
        StickerRecord record = new StickerRecord();
        if (!TextUtils.isEmpty(this.text)){
            record.text = this.text;
        }
        record.id = getNextStickerId();
        record.view = sticker;
        record.layer = ColorPalette.nextColor();
        this.currentRecord = record;
    }

    /**
     * Runs on the executor thread; setSticker happens there and the view changes are posted back
     * to the main thread.
     */
    void loadSticker(FxStickerView sticker, StickerFxInfo info, RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView){
        sticker.setSticker(info);
        TaskExecutor.runOnMainThread(() -> lockSticker(loadingContainer, loadingView, sticker));
    }

    /**
     * Skips loading if currentSticker was cleared in the meantime, but still posts
     * showLoadedSticker so the loading indicator gets hidden.
     */
    void prepareSticker(FxStickerView stickerView, StickerFxInfo info, RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView) {
        if (currentSticker != null){
            stickerView.setSticker(info);
        }
        TaskExecutor.runOnMainThread(() -> showLoadedSticker(loadingContainer, loadingView, stickerView));
    }

    /**
     * Re-adds the current sticker if removeCurrentSticker detached it earlier.
     */
    void showLoadedSticker(RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView, FxStickerView stickerView) {
        hideLoading(loadingContainer, loadingView);
        if (currentSticker == null){
            return;
        }
        stickerView.setStickerAnim(true);
        if (currentSticker.getParent() == null){
            addView(currentSticker);
        }
    }

    /**
     * Always hides the loading indicator; only while a sticker is current does it start the
     * animation and disable the content view.
     */
    void lockSticker(RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView, FxStickerView stickerView) {
        hideLoading(loadingContainer, loadingView);
        if (currentSticker == null){
            return;
        }
        stickerView.setStickerAnim(true);
        currentSticker.getContentView().setEnabled(false);
    }

    private void hideLoading(RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView) {
        if(loadingContainer != null){
            loadingContainer.setVisibility(INVISIBLE);
        }
        if (loadingView != null){
            loadingView.hide();
        }
    }

    private void showLoading(RelativeLayout loadingContainer, AVLoadingIndicatorView loadingView) {
        if(loadingContainer != null){
            loadingContainer.setVisibility(VISIBLE);
        }
        if (loadingView != null){
            loadingView.show();
        }
    }

    /**
     * Stops and detaches the sticker but keeps the currentSticker reference, so a later addSticker
     * reloads it and showLoadedSticker can re-attach it.
     */
    public void removeCurrentSticker(){
        if (currentSticker == null){
            return;
        }
        if (currentSticker.getParent() == null){
            return;
        }
        View contentView = currentSticker.getContentView();
        if (contentView != null){
            if (contentView instanceof FxStickerView){
                FxStickerView stickerView = (FxStickerView) contentView;
                stickerView.stop();
            }
        }
        removeView(currentSticker);
    }

    /**
     * Called per timeline tick; once a record exists it appends the sticker's current x and y, and
     * the first point sets the record's startTime.
     */
    public void recordPoint(long time){
        this.currentTime = time;
        if (currentRecord == null){
            return;
        }

        TimedPoint point = new TimedPoint();
        point.time = time;
        if (currentRecord.view != null){
           point.x = currentRecord.view.getX();
           point.y = currentRecord.view.getY();
        }
        if (currentRecord.points.isEmpty()){
            currentRecord.startTime = time;
        }
        currentRecord.points.add(point);
    }

    /**
     * Walks from the newest record, so when records share a view the newest one covering time
     * positions it first. A record is visible over the closed range startTime to endTime;
     * updateSticker also moves its animation to that time.
     */
    public void updateAtTime(long time, boolean updateSticker) {
        visibleStickers.clear();
        for (int i = activeRecords.size() - 1; i >= 0; i--) {
            StickerRecord record = activeRecords.get(i);
            //拖动中的贴纸不参与更新
            if (currentSticker != null && drawing && record.view.extraFlag == currentSticker.extraFlag){
                continue;
            }
            if (record.startTime <= time && record.endTime >= time && !visibleStickers.contains(record.view)){
                visibleStickers.add(record.view);
                if (!record.visible) {
                    record.visible = true;
                }
                if (record.view.getVisibility() != VISIBLE){
                    record.view.setVisibility(VISIBLE);
                }
                if(updateSticker){
                    ((FxStickerView)record.view.getContentView()).setCurrentTime(time);
                }
                // Null before the second sample or past the last, leaving the view where it is;
                // with samples at 0 and 40, time 20 places it at the first.
                TimedPoint keyPoint = findKeyPoint(record.points, time);
                if (keyPoint != null){
                    record.view.setX(keyPoint.x);
                    record.view.setY(keyPoint.y);
                }

            }else{
                if (record.visible){
                    record.visible = false;
                    record.view.setVisibility(INVISIBLE);
                }
            }
        }
    }


    /**
     * Called once per record, so a view shared by several records is stopped several times;
     * playStickers does the same with start.
     */
    public void pauseStickers(){
        for (StickerRecord record : activeRecords){
            ((FxStickerView)record.view.getContentView()).stop();
        }
    }

    public void playStickers(){
        for (StickerRecord record : activeRecords){
            ((FxStickerView)record.view.getContentView()).start();
        }
    }

    /**
     * Removes only the newest record, hides its view, reports its startTime and pushes it on
     * undoneRecords so redo restores in reverse order.
     */
    public void undo(){
        if (activeRecords.size() > 0 ){
            StickerRecord undoneRecord = activeRecords.remove(activeRecords.size() - 1);
            ActivityManager.getInstance().getActivities().remove(undoneRecord);
            if (this.callback != null){
                callback.onUndo(undoneRecord.startTime);
            }
            undoneRecord.view.setVisibility(INVISIBLE);
            undoneRecords.add(undoneRecord);
        }
    }

    /**
     * Restores the last undone record to the end of activeRecords and ActivityManager, reporting
     * its endTime.
     */
    public void redo(){
        if (undoneRecords.size() > 0 ){
            StickerRecord record = undoneRecords.remove(undoneRecords.size() - 1);
            ActivityManager.getInstance().getActivities().add(record);
            if (this.callback != null){
                callback.onRedo(record.endTime);
            }
            record.view.setVisibility(VISIBLE);
            activeRecords.add(record);
        }
    }

    /**
     * If nothing was committed, removes the bare current sticker; otherwise removes the views of
     * every new record. ActivityManager is cleared entirely, not just of the new records.
     */
    public void discardNew() {
        if (newRecords.isEmpty() && currentSticker != null){
            ((FxStickerView)currentSticker.getContentView()).stop();
            removeView(currentSticker);
        }
        for (StickerRecord record : newRecords){
           ((FxStickerView)record.view.getContentView()).stop();
            removeView(record.view);
        }
        activeRecords.removeAll(newRecords);
        undoneRecords.removeAll(newRecords);
        newRecords.clear();
        ActivityManager.getInstance().clear();
        currentRecord = null;
        currentSticker = null;
    }


    /**
     * Unlike discardNew, committed records stay; the current sticker is removed only when no
     * record was committed with it.
     */
    public void clearNew() {
        if (newRecords.isEmpty() && currentSticker != null){
            ((FxStickerView)currentSticker.getContentView()).stop();
            removeView(currentSticker);
        }
        newRecords.clear();
        currentRecord = null;
        currentSticker = null;
    }

    public List<StickerRecord> getCurrentPath(){
        return activeRecords;
    }

    /**
     * Counts distinct extraFlag values, so several drags of one sticker count once.
     */
    public int getCurrentStickerCount(){
        Set<Integer> ids = new HashSet<>();
        for (StickerRecord record : activeRecords) {
            ids.add(record.view.extraFlag);
        }
        return ids.size();
    }

    public List<StickerRecord> getUndoPath(){
        return undoneRecords;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The trail built in onTouchEvent; reset to empty on each press and lift.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on until start mode is on, preview is off and a
        // sticker exists.
        if (!startMode){
            return false;
        }
        if (preview){
            return false;
        }
        if (currentSticker == null){
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        // Offsets by half the sticker's size so it sits centred under the finger.
        float x = event.getX() - (currentSticker.getWidth() / 2f);
        float y = event.getY() - (currentSticker.getHeight() / 2f);
        if (action == MotionEvent.ACTION_DOWN){
            // The press is refused only when a callback is set; without one the drag starts
            // anyway.
            if (playToEnd && callback != null){
                callback.onTouchBlocked();
                return true;
            }
            drawing = true;
            currentSticker.setVisibility(VISIBLE);
            createRecord(currentSticker);
            if (this.callback != null){
                callback.onStickerSelected(currentRecord.layer);
            }
            currentSticker.setX(x);
            currentSticker.setY(y);
            path.reset();
            lastX = event.getX();
            lastY = event.getY();
            path.moveTo(lastX, lastY);
        }
        else if (action == MotionEvent.ACTION_MOVE){
            if (playToEnd){
                return true;
            }
            moved = true;
            currentSticker.setX(x);
            currentSticker.setY(y);
            float x1 = event.getX();
            float y1 = event.getY();
            float dx = Math.abs(x1 - lastX);
            float dy = Math.abs(y1 - lastY);
            // Moves under 3 px on both axes are ignored. From last (0,0) to (10,4), the curve uses
            // (0,0) as control and ends at (5,2).
            if (dx >= 3 || dy >= 3){
                //取两点的中点作为二次贝塞尔曲线的终点，使路径平滑
                path.quadTo(lastX, lastY,(x1 + lastX) / 2, (y1 + lastY) / 2);
                lastX = x1;
                lastY = y1;
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            drawing = false;
            if (this.callback != null){
                callback.onStrokeEnd();
            }
            // A tap after playback ended commits nothing; currentRecord is replaced on the next
            // press.
            if (playToEnd && !moved){
                return true;
            }
            if (currentRecord != null){
                currentRecord.endTime = currentTime;
                activeRecords.add(currentRecord);
                newRecords.add(currentRecord);
                // A new commit discards redo history.
                undoneRecords.clear();
                ActivityManager.getInstance().add(currentRecord);
            }
            moved = false;
            path.reset();
        }
        invalidate();
        return true;
    }

    public void setCallback(StrokeCallback callback){
        this.callback = callback;
    }

    public void setPlayToEnd(boolean playToEnd){
        this.playToEnd = playToEnd;
    }

    public void setPreview(boolean preview){
        this.preview = preview;
    }

    /**
     * Multiplies the current sticker's position and size, every recorded point in both lists, and
     * each other distinct view's size once, tracked by extraFlag in visited. The current sticker's
     * view is skipped there because it was already scaled. Example: factor 0.5 turns a point at
     * (200,300) into (100,150).
     */
    public void setScale(float scaleFactor) {

        //当前贴纸缩放
        if (currentSticker != null){
            currentSticker.setX(currentSticker.getX() * scaleFactor);
            currentSticker.setY(currentSticker.getY() * scaleFactor);
            scaleView(currentSticker, scaleFactor);
        }

        //历史贴纸缩放
        Set<Integer> visited = new HashSet<>();
        for (StickerRecord record : activeRecords){
            for (TimedPoint point : record.points){
                point.x *= scaleFactor;
                point.y *= scaleFactor;
            }
            if (visited.contains(record.view.extraFlag)){
                continue;
            }
            visited.add(record.view.extraFlag);
            if (currentSticker == null){
                scaleView(record.view, scaleFactor);
            }
            else if (record.view.extraFlag != currentSticker.extraFlag){
                scaleView(record.view, scaleFactor);
            }
        }
        for (StickerRecord record : undoneRecords){
            for (TimedPoint point : record.points){
                point.x *= scaleFactor;
                point.y *= scaleFactor;
            }
            if (visited.contains(record.view.extraFlag)){
                continue;
            }
            visited.add(record.view.extraFlag);
            if (currentSticker == null){
                scaleView(record.view, scaleFactor);
            }
            else if (record.view.extraFlag != currentSticker.extraFlag){
                scaleView(record.view, scaleFactor);
            }
        }
    }

    /**
     * Sizes are truncated to int, so repeated scaling drifts: 541 at 0.5 becomes 270, and at 2.0
     * back to 540.
     */
    private void scaleView(StickerView view, float scaleFactor) {
        FrameLayout.LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
        layoutParam.width = (int)(layoutParam.width*scaleFactor);
        layoutParam.height = (int)(layoutParam.height*scaleFactor);
        view.setLayoutParams(layoutParam);

        //同时缩放内部内容视图
        View innerView = view.getContentView();
        if(innerView != null){
            LayoutParams innerLp = (LayoutParams)innerView.getLayoutParams();
            innerLp.width = (int)(innerLp.width*scaleFactor);
            innerLp.height = (int)(innerLp.height*scaleFactor);
            innerView.setLayoutParams(innerLp);
        }
    }

    /**
     * Entering start mode hides the border and icons; leaving it does not show them again.
     */
    public void setStartMode(boolean startMode){
        this.startMode = startMode;
        if (this.startMode && this.currentSticker != null){
            currentSticker.setShowBorderAndIcon(false);
        }
    }
}
