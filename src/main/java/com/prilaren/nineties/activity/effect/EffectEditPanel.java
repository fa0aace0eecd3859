/*
 * Drives a bottom panel for painting effects onto spans of a video timeline. Category tabs pick
 * which EffectInfo list ConfigManager hands to the FilterListAdapter; a long press on an effect
 * records the seek bar's current time, and the matching release turns the span up to the new
 * current time into an EffectProgressInfo. Applied effects are kept in order, with a redo stack
 * and a list of this session's additions, and after each change resolveOverlaps rebuilds the
 * shared EffectProgressManager so the newest effect cuts or merges with the older ones it
 * overlaps. cancel drops the session's effects, confirm keeps them, and both hide the panel.
 */
package com.prilaren.nineties.activity.effect;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.activity.EditActivity;
import com.prilaren.nineties.attachment.EffectKind;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.dialog.PressAndHoldFragment;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.model.EffectProgressInfo;
import com.prilaren.nineties.util.DensityUtil;
import com.prilaren.nineties.util.NavigationBarUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.widget.CategoryItemView;
import com.prilaren.nineties.widget.VideoSeekBar;
import com.ryzenrise.mage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectEditPanel implements View.OnClickListener, FilterListAdapter.FilterListener, VideoSeekBar.SeekListener {

    private Context context;

    private RelativeLayout rootView;

    private CategoryItemView hotCategory;

    private CategoryItemView vhsCategory;

    private CategoryItemView beatCategory;

    private CategoryItemView multiCategory;

    private CategoryItemView artCategory;

    private VideoSeekBar seekBar;

    private RecyclerView filterRecycler;

    private FilterListAdapter filterAdapter;

    private View maskView;

    public interface EffectEditListener {
        void onEffectPressed(EffectInfo effectInfo);
        void onSeekTo(long timeUs);
        void onEffectReleased();
        void onCancelled();
        void onDiscarded();
        void onPlayClicked();
        void onPanelHidden();
    }

    private EffectEditListener listener;

    private boolean isHidden = true;

    /**
     * Seek-bar time captured by the long press; becomes the start of the effect created on
     * release.
     */
    private long pendingStartTime;

    /**
     * Index into filterColors for the current effect; advanced before each press, so the first
     * effect uses index 1.
     */
    private int colorIndex;

    /**
     * True between a long press and its release; a release without it shows the press-and-hold
     * hint instead.
     */
    private boolean isAddingEffect;

    /**
     * Effects in the order added; the last entry is the newest for resolveOverlaps and undo.
     */
    private List<EffectProgressInfo> appliedEffects = new ArrayList<>();

    /**
     * Redo stack: undo pushes here, redo pops, and a newly added effect empties it.
     */
    private List<EffectProgressInfo> undoneEffects = new ArrayList<>();

    // 当前session添加的effects
    private List<EffectProgressInfo> sessionEffects = new ArrayList<>();

    /**
     * Key passed to ConfigManager.getEffects; set to one of five tab values in onClick.
     */
    private String category = "HOT";

    /**
     * Six colours cycled by nextColor; each new effect span takes the next one.
     */
    private static final int[] filterColors = new int[] {
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.MAGENTA,
            Color.CYAN,
    };

    public EffectEditPanel(Context context, RelativeLayout container, EffectEditListener listener) {
        this.listener = listener;
        this.context = context;
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_effect_edit_view, null, false);
        // Stays invisible until showPanel.
        rootView.setVisibility(View.INVISIBLE);
        // Added before the size and rule edits, because a view inflated without a parent has no
        // layout params until then.
        container.addView(rootView);
        rootView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.getLayoutParams().height = ScreenUtil.dpToPx(180);
        ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        filterRecycler = (RecyclerView) rootView.findViewById(R.id.filters_recycler);
        // A one-row grid laid out horizontally, so effects scroll sideways.
        filterRecycler.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        // Starts with the HOT list, matching the HOT tab selected below.
        final List<EffectInfo> effectInfos = ConfigManager.getInstance().getEffects(category);
        filterAdapter = new FilterListAdapter(context, effectInfos);
        filterAdapter.setListener(this);
        filterRecycler.setAdapter(filterAdapter);
        hotCategory = (CategoryItemView) rootView.findViewById(R.id.cotegoryHot);
        vhsCategory = (CategoryItemView) rootView.findViewById(R.id.cotegoryVHS);
        beatCategory = (CategoryItemView) rootView.findViewById(R.id.cotegoryBeat);
        multiCategory = (CategoryItemView) rootView.findViewById(R.id.cotegoryMulti);
        artCategory = (CategoryItemView) rootView.findViewById(R.id.cotegoryArt);
        maskView = rootView.findViewById(R.id.fx_mask_view);

        hotCategory.setDisplayName(container.getResources().getString(R.string.cotegory_hot));
        vhsCategory.setDisplayName(container.getResources().getString(R.string.cotegory_vhs));
        beatCategory.setDisplayName(container.getResources().getString(R.string.cotegory_beat));
        multiCategory.setDisplayName(container.getResources().getString(R.string.cotegory_multi));
        artCategory.setDisplayName(container.getResources().getString(R.string.cotegory_art));

        hotCategory.setOnClickListener(this);
        vhsCategory.setOnClickListener(this);
        beatCategory.setOnClickListener(this);
        multiCategory.setOnClickListener(this);
        artCategory.setOnClickListener(this);

        maskView.setVisibility(View.INVISIBLE);
        maskView.setOnClickListener(this);

        seekBar = (VideoSeekBar) rootView.findViewById(R.id.seek_bar);
        // Seek bar is the screen width less 40 dp wide and 40 dp tall.
        seekBar.setSize(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
        seekBar.setProgressLine(true);
        seekBar.setProgressBG(true);
        seekBar.setOprationListener(this);
        seekBar.setSeekBarType(EffectKind.EFFECT);
        seekBar.setProgressBarColor(Color.parseColor("#3bb3ff"));
        hotCategory.setSelected(true);
        refreshUi();
    }

    private static void dismissDialog(PressAndHoldFragment fragment) {
        // Dismisses only while the fragment is still attached; the state-loss variant avoids an
        // exception if the activity has already saved its state.
        if (fragment.getFragmentManager() != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private void hidePanel() {
        if (listener != null) {
            // The listener is told before the slide-down starts.
            listener.onPanelHidden();
        }

        isHidden = true;

        // Moves down by the panel's own height over 300 ms; visibility is unchanged.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0, rootView.getHeight());
        animator.setDuration(300);
        animator.start();
    }

    private void clearCategorySelection() {
        hotCategory.setSelected(false);
        vhsCategory.setSelected(false);
        beatCategory.setSelected(false);
        multiCategory.setSelected(false);
        artCategory.setSelected(false);
    }

    private void refreshFilters() {
        filterAdapter.setFilters(ConfigManager.getInstance().getEffects(category));
    }

    private void nextColor() {
        // Wraps after the last colour, e.g. 5 becomes 0.
        if (colorIndex < filterColors.length - 1) {
            colorIndex++;
        } else {
            colorIndex = 0;
        }
    }

    private void resolveOverlaps() {
        // The manager is rebuilt from scratch each time; with no applied effects it stays empty.
        EffectProgressManager.getInstance().clear();
        if (appliedEffects.isEmpty()) {
            return;
        }

        // Only the newest effect is compared against the others here; older effects are not
        // compared with each other.
        EffectProgressInfo baseInfo = appliedEffects.get(appliedEffects.size() - 1);
        for (int i = 0; i < appliedEffects.size() - 1; i++) {
            EffectProgressInfo info = appliedEffects.get(i);
            EffectProgressInfo newInfo1, newInfo2;
            // Older effect starts before base and ends inside it, e.g. info [1 s, 3 s] against
            // base [2 s, 5 s]: the same filterName widens base to [1 s, 5 s] and drops info, any
            // other name cuts info to [1 s, 2 s].
            if (info.startTime < baseInfo.startTime && info.endTime > baseInfo.startTime && info.endTime <= baseInfo.endTime) {
                // 在重叠段的（以当前effect）之前，重叠前半段，直接修剪pend
                if (info.filterName.equals(baseInfo.filterName)) {
                    // 同类型特效直接合并
                    baseInfo.startTime = info.startTime;
                } else if (info.endTime > baseInfo.startTime) {
                    // 重叠前半段，直接修剪pend
                    info.endTime = baseInfo.startTime;

                    // Trims and merges change the objects held in appliedEffects, not copies, and
                    // a widened base also shifts the comparisons later in this loop.
                    EffectProgressManager.getInstance().add(info);
                }
            } else if (info.startTime < baseInfo.startTime && info.endTime > baseInfo.endTime) {
                // 包含
                if (info.filterName.equals(baseInfo.filterName)) {
                    // 同类型特效直接合并
                    baseInfo.startTime = info.startTime;
                    // Same name inside a wider effect: info [0 s, 10 s] around base [3 s, 5 s]
                    // makes base [0 s, 10 s] and info is not added.
                    baseInfo.endTime = info.endTime;
                } else {
                    // 拆分pend
                    newInfo1 = new EffectProgressInfo(info.startTime, baseInfo.startTime, info.barColor, info.filterState, info.filterName, info.filter);
                    // Different name: info [0 s, 10 s] around base [3 s, 5 s] is replaced by new
                    // pieces [0 s, 3 s] and [5 s, 10 s], while the stored info keeps its range.
                    newInfo2 = new EffectProgressInfo(baseInfo.endTime, info.endTime, info.barColor, info.filterState, info.filterName, info.filter);

                    EffectProgressManager.getInstance().add(newInfo1);
                    EffectProgressManager.getInstance().add(newInfo2);
                }
            } else if (info.startTime >= baseInfo.startTime && info.startTime < baseInfo.endTime && info.endTime > baseInfo.endTime) {
                // 重叠后半段
                if (info.filterName.equals(baseInfo.filterName)) {
                    // 同类型特效直接合并
                    baseInfo.endTime = info.endTime;
                } else {
                    // Starts inside base and ends after it, including an equal start: info [4 s, 8
                    // s] against base [2 s, 5 s] becomes [5 s, 8 s].
                    info.startTime = baseInfo.endTime;

                    EffectProgressManager.getInstance().add(info);
                }
            } else if (info.endTime <= baseInfo.startTime) {
                // 在重叠段之前
                EffectProgressManager.getInstance().add(info);
            } else if (info.startTime >= baseInfo.endTime) {
                // 在重叠段之后
                EffectProgressManager.getInstance().add(info);
            } else if (info.startTime >= baseInfo.startTime && info.endTime <= baseInfo.endTime) {
                // 在重叠段之中
            }
        }

        // Base goes in last, after any merges; an older effect lying wholly inside it, e.g. [3 s,
        // 4 s] under [2 s, 5 s], is not added at all.
        EffectProgressManager.getInstance().add(baseInfo);
    }

    private void refreshUi() {

    }

    public void cancel() {
        if (listener != null) {
            listener.onCancelled();
        }

        // 取消session中的全部effect
        appliedEffects.removeAll(sessionEffects);
        // Session entries leave both the applied list and the redo stack; the manager is then
        // rebuilt from what remains.
        undoneEffects.removeAll(sessionEffects);
        sessionEffects.clear();
        refreshUi();
        resolveOverlaps();

        hidePanel();
    }

    @Override
    public void onSeekStart(long time) {
        if (listener != null) {
            listener.onSeekTo(time);
        }
    }

    public void showPanel(long startTimeUs, long durationUs) {
        // Slides up from 205 dp below its place over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, ScreenUtil.dpToPx(205), 0);
        animator.setDuration(300);
        animator.start();
        isHidden = false;

        seekBar.setVideoDuration(durationUs);
        seekBar.setProgress(startTimeUs);
        rootView.setVisibility(View.VISIBLE);
    }

    public void addThumbnail(final Bitmap bitmap) {
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so a thumbnail may be handed in from another thread.
                seekBar.addThumbnail(bitmap);
            }
        });
    }

    @Override
    public void onFilterLongClick(EffectInfo effectInfo) {
        if(effectInfo.filter == null) {
            // The filter is created on first use from fn and cached on the EffectInfo for later
            // presses.
            effectInfo.filter = FilterFactory.createFilter(effectInfo.fn);
        }
        // Seek-bar touch stays locked while the press lasts and is unlocked at the end of
        // onFilterRelease.
        seekBar.setCanTouch(false);
        pendingStartTime = seekBar.getCurTime();
        isAddingEffect = true;
        seekBar.setTouchDownDrawProgressBG(true);

        nextColor();

        // Marks the start line at the press time in the newly chosen colour.
        seekBar.setLine(filterColors[colorIndex], seekBar.getCurTime());

        if (listener != null) {
            listener.onEffectPressed(effectInfo);
        }
    }

    public void confirm() {
        if (listener != null) {
            // Reported to the listener as onDiscarded.
            listener.onDiscarded();
        }

        // Clearing the session list keeps its effects applied, so a later cancel no longer removes
        // them.
        sessionEffects.clear();
        hidePanel();
    }

    @Override
    public void onSeekMove(long time) {
        if (listener != null) {
            listener.onSeekTo(time);
        }
    }

    @Override
    public void onFilterRelease(EffectInfo effectInfo) {
        if(effectInfo.filter == null) {
            effectInfo.filter = FilterFactory.createFilter(effectInfo.fn);
        }

        // Long-press path: the effect spans from the press time to the current seek-bar time.
        if (isAddingEffect) {
            isAddingEffect = false;
            EffectProgressInfo info = new EffectProgressInfo(pendingStartTime, seekBar.getCurTime(),
                    filterColors[colorIndex], effectInfo.fs, effectInfo.fn, effectInfo.filter);
            // Empty or reversed spans, e.g. press and release at the same time, are dropped and
            // the lists stay untouched.
            if (pendingStartTime < info.endTime) {
                appliedEffects.add(info);
                // 同时保存一份
                sessionEffects.add(info);

                resolveOverlaps();
                // A new effect makes the redo history invalid.
                undoneEffects.clear();
                refreshUi();

                seekBar.setTouchDownDrawProgressBG(false);
            }
        } else {
            // 当前效果只有长按功能
            final PressAndHoldFragment fragment = new PressAndHoldFragment();
            // Short-tap path, shown near the tapped item; the child index is list index minus
            // first visible position, e.g. item 7 with item 5 first is child 2, and an effect
            // missing from the list gives a negative index, for which getChildAt returns null and
            // no hint appears.
            final int column = ((GridLayoutManager) filterRecycler.getLayoutManager()).findFirstVisibleItemPosition();
            final int viewIndex = filterAdapter.getFilters().indexOf(effectInfo);
            int position = viewIndex - column;
            final View targetView = filterRecycler.getChildAt(position);
            if (targetView != null) {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                // Centres a 110 dp popup over the item: a 200 px item at density 3 (330 px) moves
                // left by 65 px.
                left -= (DensityUtil.instance.dpToPx(110) - targetView.getWidth()) / 2;
                top -= targetView.getHeight() / 2;
                EditActivity editActivity = (EditActivity) rootView.getContext();
                // Raised by half the item height plus the navigation bar height and 20 dp; the
                // cast needs the panel to have been built with an EditActivity context.
                top -= (NavigationBarUtil.getNavigationBarHeight(editActivity) + DensityUtil.instance.dpToPx(20));
                fragment.setPosition(left, top);
                fragment.show(editActivity.getFragmentManager(), "");
                int delay = 500;
                // The hint closes itself after 500 ms.
                filterRecycler.postDelayed(() -> dismissDialog(fragment), delay);
            }
        }

        if (listener != null) {
            // Sent on both paths, just before seek-bar touch is unlocked.
            listener.onEffectReleased();
        }

        seekBar.setCanTouch(true);
    }

    public void cancelTouch(){
        if(filterAdapter != null){
            // Rebinds every item from the adapter's current data.
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSeekEnd(long time) {
        if (listener != null) {
            listener.onSeekTo(time);
        }
    }

    public void releaseMemory() {
        seekBar.setClearMemory(true);
    }

    public void updateProgress(long pos) {
        // Playback progress is ignored while the panel is not visible.
        if (rootView.getVisibility() == View.VISIBLE) {
            seekBar.setProgress(pos);
        }
    }

    public void endTouchDraw() {
        if (seekBar != null) {
            seekBar.setTouchDownDrawProgressBG(false);
        }
    }

    public void undo() {
        if (appliedEffects.size() > 0) {
            EffectProgressInfo info = appliedEffects.remove(appliedEffects.size() - 1);
            if (listener != null) {
                // Seeks to the start of the removed effect, then the effect now last in the list
                // becomes the newest.
                listener.onSeekTo(info.startTime);
            }
            undoneEffects.add(info);
            resolveOverlaps();
            refreshUi();
            seekBar.invalidate();
        }
    }

    public void redo() {
        if (undoneEffects.size() > 0) {
            EffectProgressInfo info = undoneEffects.remove(undoneEffects.size() - 1);
            if (listener != null) {
                // Seeks to the end of the restored effect, which is appended as the newest again.
                listener.onSeekTo(info.endTime);
            }
            appliedEffects.add(info);
            resolveOverlaps();
            refreshUi();
            seekBar.invalidate();
        }
    }

    public List<EffectProgressInfo> getAppliedEffects() {
        // Returns the panel's own list, so changes by a caller affect the panel directly.
        return appliedEffects;
    }

    public List<EffectProgressInfo> getUndoneEffects() {
        return undoneEffects;
    }

    public void removeProEffects() {
        // Removing through the iterator avoids ConcurrentModificationException; only
        // appliedEffects is filtered, not the redo or session lists.
        Iterator<EffectProgressInfo> iterator = appliedEffects.iterator();
        while (iterator.hasNext()) {
            EffectProgressInfo info = iterator.next();
            // Stored state is compared with the ordinal of PRO.
            if (info.filterState == EffectInfo.FilterState.PRO.ordinal()) {
                iterator.remove();
            }
        }
        resolveOverlaps();
        refreshUi();
        seekBar.invalidate();
    }

    public List<EffectProgressInfo> getSessionEffects() {
        return sessionEffects;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In this class only the five category tabs and the mask register this handler; a mask
        // click matches no branch.
        if (id == R.id.cancel_button) {
            cancel();
        } else if (id == R.id.done_btn) {
            confirm();
        } else if (id == R.id.play_btn) {
            if (listener != null) {
                listener.onPlayClicked();
            }
        } else if (id == R.id.undo_btn) {
            undo();
        } else if (id == R.id.redo_btn) {
            redo();
        } else if (id == R.id.cotegoryHot) {
            // Each tab clears all five selections, stores its key, reloads the list and then
            // selects itself, so exactly one tab stays selected.
            clearCategorySelection();
            category = "HOT";
            refreshFilters();
            hotCategory.setSelected(true);
        } else if (id == R.id.cotegoryVHS) {
            clearCategorySelection();
            category = "VHS";
            refreshFilters();
            vhsCategory.setSelected(true);
        } else if (id == R.id.cotegoryBeat) {
            clearCategorySelection();
            category = "Beat";
            refreshFilters();
            beatCategory.setSelected(true);
        } else if (id == R.id.cotegoryMulti) {
            clearCategorySelection();
            category = "Multi";
            refreshFilters();
            multiCategory.setSelected(true);
        } else if (id == R.id.cotegoryArt) {
            clearCategorySelection();
            category = "Art";
            refreshFilters();
            artCategory.setSelected(true);
        }
    }
}
