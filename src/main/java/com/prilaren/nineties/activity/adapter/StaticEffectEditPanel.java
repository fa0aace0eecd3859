/*
 * Builds a bottom panel with three parts: a horizontal list of static effects, a strip of category
 * names, and a video seek bar. The effect list holds the effects of `ConfigManager.categories`,
 * concatenated in order. Scrolling the effect list adds to a running pixel offset. That offset is
 * turned into an effect position through a fixed layout model and then into a category, which is
 * highlighted in the strip. Picking a category runs the model in reverse and scrolls by the
 * difference. Effect picks and seek-bar moves go to `StaticEffectPanelListener`. The constructor
 * calls `buildCategoryEnds` before `setupLists`, because the adapter and the decoration read
 * `effects` and `categoryEnds`.
 */
package com.prilaren.nineties.activity.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.attachment.EffectKind;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.model.StaticEffect;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.widget.VideoSeekBar;
import com.ryzenrise.mage.R;

import java.util.ArrayList;
import java.util.List;

public class StaticEffectEditPanel implements View.OnClickListener, StaticEffectFilterAdapter.OnFilterSelectListener,
        StyleNameAdapter.OnStyleSelectListener, VideoSeekBar.SeekListener {
    private RecyclerView effectList;
    private RecyclerView styleList;
    private RelativeLayout panelView;
    private View maskView;
    private VideoSeekBar seekBar;

    private StaticEffectPanelListener listener;

    private StaticEffectFilterAdapter effectAdapter;
    private StyleNameAdapter styleAdapter;

    /**
     * Sum of every `dx` reported to `onScrolled`, which is the effect list's horizontal pixel
     * offset from its start. `onStyleSelected` and `resetScroll` subtract it to turn an absolute
     * target into a relative `scrollBy`.
     */
    private int scrollOffset;
    private boolean categoryChanged;
    private StaticEffect selectedEffect;
    private Context context;
    /**
     * Holds one entry per category: the running effect count after that category, filled by
     * `buildCategoryEnds`.
     */
    private int[] categoryEnds = new int[ConfigManager.categories.length];
    private List<StaticEffect> effects = new ArrayList<>();

    public StaticEffectEditPanel(Context context, RelativeLayout root, StaticEffectPanelListener listener) {
        this.listener = listener;
        this.context = context;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_static_effect_edit_view, null, false);

        panelView.setVisibility(View.INVISIBLE);
        root.addView(panelView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(180);
        effectList = panelView.findViewById(R.id.filters_recycler2);
        styleList = panelView.findViewById(R.id.style_list);

        maskView = panelView.findViewById(R.id.fx_mask_view);
        maskView.setOnClickListener(this);

        seekBar = panelView.findViewById(R.id.seek_bar);

        buildCategoryEnds();
        setupLists();
        setupSeekBar();

    }

    // Estimates the index of the effect at the list's visible edge from the accumulated scroll offset.
    private int positionFromScroll(int dx) {
        // Uses a layout model of 70 dp per effect, 24 px before each category and a 15 px + 70 dp
        // lead. When scrolling forward (dx > 0) the anchor is the right edge minus three items;
        // otherwise it is the left edge plus three items plus 24.
        int anchor;
        if (dx > 0) {
            anchor = scrollOffset + panelView.getWidth() - ScreenUtil.dpToPx(70) * 3;
        } else {
            anchor = scrollOffset + ScreenUtil.dpToPx(70) * 3 + 24;
        }
        int offset = 15 + ScreenUtil.dpToPx(70);
        int position = 0;
        for (String cat : ConfigManager.categories) {
            int groupCount = ConfigManager.getInstance().getStaticEffectsByTag(cat).size();
            int newOffset = offset + 24 + groupCount * ScreenUtil.dpToPx(70);
            // Ceiling division inside the matching category. With 70 dp = 210 px, counts {5, 4}
            // and anchor 1000: the category ends at 225 + 24 + 1050 = 1299, so plus = 775 / 210 =
            // 3, and the remainder 145 raises it to 4. An anchor past every category yields the
            // total count.
            if (anchor < newOffset) {
                int plus = (anchor - offset) / ScreenUtil.dpToPx(70);
                if ((anchor - offset) % ScreenUtil.dpToPx(70) > 0) {
                    plus++;
                }
                position += plus;
                break;
            }
            position += groupCount;
            offset = newOffset;
        }

        return position;
    }

    private int categoryForPosition(int position) {
        // Returns the first category whose running count is at least `position`. With counts {5,
        // 4}, position 5 maps to 0 and position 6 maps to 1. Any position beyond the total falls
        // back to 0.
        int sum = 0;
        int i = 0;
        for (String category : ConfigManager.categories) {
            sum += ConfigManager.getInstance().getStaticEffectsByTag(category).size();
            if (position <= sum) {
                return i;
            }
            i++;
        }

        return 0;
    }

    private void buildCategoryEnds() {
        // Appends each category's effects in order, so counts {5, 4} give `categoryEnds` {5, 9}.
        // It is meant to run once, since a second call would append the effects again.
        int i = 0;
        for (String category : ConfigManager.categories) {
            effects.addAll(ConfigManager.getInstance().getStaticEffectsByTag(category));
            categoryEnds[i] = effects.size();
            i++;
        }
    }

    private void setupLists() {
        styleAdapter = new StyleNameAdapter(context, ConfigManager.categories, this);
        styleList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        styleList.setAdapter(styleAdapter);

        effectList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        effectAdapter = new StaticEffectFilterAdapter(context, effects, this);
        // Spacing is 12 px around each value in `categoryEnds`.
        effectList.addItemDecoration(new ItemSpacingDecoration(12, categoryEnds));
        effectList.setAdapter(effectAdapter);
        effectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // `RecyclerView.scrollBy` also reports through `onScrolled`, so the programmatic
                // scrolls below keep `scrollOffset` current.
                scrollOffset += dx;
                int position = positionFromScroll(dx);
                int category = categoryForPosition(position);
                // Keeps the category strip in step with whichever category the anchor falls in.
                styleList.scrollToPosition(category);
                styleAdapter.setSelectedIndex(category);
            }
        });
    }

    private void setupSeekBar() {
        // Width is the screen width less 40 dp, and height is 40 dp.
        seekBar.setSize(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40),
                ScreenUtil.dpToPx(40));
        seekBar.setProgressLine(true);
        seekBar.setProgressBG(false);
        seekBar.setOprationListener(this);
        seekBar.setSeekBarType(EffectKind.EFFECT);
        seekBar.setProgressBarColor(Color.parseColor("#3bb3ff"));
    }

    @Override
    public void onNoneSelected() {
        selectedEffect = null;

        if (listener != null) {
            listener.onEffectChanged(null);
        }
    }

    @Override
    public void onSeekStart(long position) {
        if (listener != null) {
            listener.onSeekTo(position);
        }
    }

    public void showPanel(long currentTime, long videoDuration) {
        // Slides up from 205 dp below over 300 ms, and is made visible in the same call so the
        // slide is seen.
        ObjectAnimator animation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(205), 0);
        animation.setDuration(300);
        animation.start();
        seekBar.setVideoDuration(videoDuration);
        seekBar.setProgress(currentTime);
        panelView.setVisibility(View.VISIBLE);
    }

    public void setThumbnail(Bitmap bitmap) {
        seekBar.addThumbnail(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fx_mask_view:
                break;
        }
    }

    @Override
    public void onEffectSelected(StaticEffect effect) {
        selectedEffect = effect;

        if (listener != null) {
            listener.onEffectChanged(effect);
        }
    }

    @Override
    public void onStyleSelected(String style) {
        categoryChanged = true;
        // Finds where the chosen category starts, using the same layout model as
        // `positionFromScroll`. With counts {5, 4} and 70 dp = 210 px, choosing the second
        // category gives 24 + 1050 + 225 = 1299. A name not in the list runs past every category.
        int position = 0;
        int offset = 0;
        for (String cat : ConfigManager.categories) {
            if (cat.equals(style)) {
                break;
            }
            position += ConfigManager.getInstance().getStaticEffectsByTag(cat).size();
            offset += 24 + ConfigManager.getInstance().getStaticEffectsByTag(cat).size() * ScreenUtil.dpToPx(70);
        }

        if (position > 0) {
            offset += ScreenUtil.dpToPx(70) + 15;
        }

        // Scrolls relative to the current offset, so the list lands on the computed start whatever
        // its current position.
        effectList.scrollBy(offset - scrollOffset, 0);
    }

    public void resetScroll() {
        // Resets the adapter's selection to index 0 and scrolls back by the whole offset, which
        // brings `scrollOffset` back to 0 through `onScrolled`.
        if (effectAdapter != null) {
            effectAdapter.setSelectedIndex(0);
            effectAdapter.notifyDataSetChanged();
        }
        if (effectList != null) {
            effectList.scrollBy(-scrollOffset, 0);
        }
    }

    @Override
    public void onSeekMove(long progress) {
        if (listener != null) {
            listener.onSeekTo(progress);
        }
    }

    /**
     * The listener is notified before the slide starts. The panel moves down by its own height,
     * but visibility is not changed here, so `updateProgress` still applies.
     */
    public void hidePanel() {
        if (listener != null) {
            listener.onPanelHidden();
        }

        ObjectAnimator animation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight());
        animation.setDuration(300);
        animation.start();
    }

    @Override
    public void onSeekEnd(long progress) {
        if (listener != null) {
            listener.onSeekTo(progress);
        }
    }

    public void refreshEffects() {
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    public void updateProgress(long currentPosition) {
        // Progress is ignored until `showPanel` has made the panel visible.
        if (panelView.getVisibility() == View.VISIBLE) {
            seekBar.setProgress(currentPosition);
        }
    }

    public StaticEffect getSelectedEffect() {
        return selectedEffect;
    }

    public interface StaticEffectPanelListener {
        void onSeekTo(long time);
        void onEffectChanged(StaticEffect effect);
        void onPanelHidden();
    }
}
