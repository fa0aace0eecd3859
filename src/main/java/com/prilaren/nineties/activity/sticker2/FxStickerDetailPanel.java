/*
 * Shows a bottom panel with a horizontal strip of fx groups from `ConfigManager.getFxGroups()` and
 * a three-column grid of the selected group's items. `selectedGroup` is the state the two lists
 * share. Picking a group swaps the grid contents and scrolls it to the top. Tapping an item
 * reports `selectedGroup` and the item position to `FxStickerDetailListener`. Download events
 * refresh the grid.
 */
package com.prilaren.nineties.activity.sticker2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.activity.fx.FxGroupAdapter;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.download.DownloadCallback;
import com.prilaren.nineties.event.FxDownloadEvent;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.sticker.StickerFxAdapter;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.widget.OGridLayoutManager;
import com.ryzenrise.mage.R;

public class FxStickerDetailPanel {
    private RelativeLayout panelView;
    private View maskView;

    RecyclerView groupList;
    RecyclerView detailList;
    /**
     * Index into `getFxGroups()`. It starts at 0 and is updated only by the group callback.
     */
    private int selectedGroup = 0;

    private FxGroupAdapter groupAdapter;
    private StickerFxAdapter detailAdapter;
    private Context context;
    private FxStickerDetailListener listener;

    public FxStickerDetailPanel(Context context, RelativeLayout root, FxStickerDetailListener listener) {
        this.listener = listener;
        this.context = context;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_fx_sticker_detail, null, false);
        panelView.setVisibility(View.INVISIBLE);

        root.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(245);

        maskView = panelView.findViewById(R.id.mask_view);

        // Registering a listener makes the mask clickable, so it absorbs taps even though the
        // handler is empty.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        groupList = panelView.findViewById(R.id.fx_sticker_deltail_group_list);
        detailList = panelView.findViewById(R.id.detail_list);
        setupGroupList();
        setupDetailList();
    }

    private void setupGroupList() {
        // A horizontal grid with one span lays the groups out as a single row.
        groupList.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));

        groupAdapter = new FxGroupAdapter(context, ConfigManager.getInstance().getFxGroups(), true);

        // This callback reads `detailAdapter`, which `setupDetailList` assigns after this method.
        groupAdapter.setListener(new FxGroupAdapter.GroupListener() {
            @Override
            public void onGroupSelected(int index) {
                selectedGroup = index;
                detailAdapter.setConfigs(ConfigManager.getInstance().getFxGroups().get(index).items);
                detailList.scrollToPosition(0);
            }
        });
        groupList.setAdapter(groupAdapter);
        groupAdapter.setSelectedIndex(selectedGroup);
        groupList.scrollToPosition(selectedGroup);
    }

    private void setupDetailList() {
        detailList.setLayoutManager(new OGridLayoutManager(context, 3));

        detailAdapter = new StickerFxAdapter(context, new StickerFxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onItemSelected(selectedGroup, position);
                }
            }
        });
        detailList.setAdapter(detailAdapter);
        // Assumes that, when groups exist, index `selectedGroup` (0 at first) is present. An empty
        // list would fail on `get`.
        if (ConfigManager.getInstance().getFxGroups() != null) {
            detailAdapter.setConfigs(ConfigManager.getInstance().getFxGroups().get(selectedGroup).items);
        }
    }

    public void clearSelection() {
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    public void onFxDownloaded(FxDownloadEvent event) {
        // `event.target` must implement `DownloadCallback`, or the cast throws.
        DownloadCallback cb = (DownloadCallback) event.target;
        // The whole grid is rebound first. When the target is an `FxConfig`, its own row is also
        // marked changed, found through `indexOf`, which matches by `equals`.
        detailAdapter.notifyDataSetChanged();

        if (cb instanceof FxConfig)
        {
            FxConfig item = (FxConfig) cb;
            int index = detailAdapter.getConfigs().indexOf(item);
            if (index != -1) {
                detailAdapter.notifyItemChanged(index);
            }
        }
    }

    public void hide() {
        if (listener != null) {
            listener.onPanelHidden();
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight());
        animation.setDuration(300);
        animation.start();
    }

    public void show() {
        // 245 dp equals the panel height set in the constructor, so the panel starts fully below
        // its resting place.
        ObjectAnimator animation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(245), 0);
        animation.setDuration(300);
        animation.start();
        panelView.setVisibility(View.VISIBLE);
    }

    public interface FxStickerDetailListener {
        void onItemSelected(int group, int position);
        void onPanelHidden();
    }
}
