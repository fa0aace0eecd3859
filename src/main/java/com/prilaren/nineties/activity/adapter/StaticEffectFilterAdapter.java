/*
 * Lists a leading "None" row followed by one row per StaticEffect, showing each effect's cover,
 * name, pro badge, download progress and select flag. Binding asks EffectResourceManager for the
 * effect's resource state, with the check chosen by effect.type. A row click either reports a pick
 * to the listener or starts a download and redraws that row. The adapter and every holder share
 * selectedIndex, so each selection change ends with notifyDataSetChanged to move the select flag.
 * Download callbacks redraw only their own position, and only once the state leaves ING.
 */
package com.prilaren.nineties.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.image.ImageLoader;
import com.prilaren.nineties.model.StaticEffect;
import com.prilaren.nineties.util.TaskExecutor;
import com.ryzenrise.mage.R;
import com.prilaren.nineties.download.DownloadState;

import java.util.List;

public class StaticEffectFilterAdapter extends RecyclerView.Adapter {
    public interface OnFilterSelectListener {
        void onEffectSelected(StaticEffect effect);
        void onNoneSelected();
    }

    private Context context;
    private List<StaticEffect> effects;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the None row is selected until a
     * click or setSelectedIndex changes it.
     */
    private int selectedIndex = 0;
    private OnFilterSelectListener listener;

    public StaticEffectFilterAdapter(Context context, List<StaticEffect> effects, OnFilterSelectListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        setEffects(effects);
    }

    @Override
    public int getItemCount() {
        // One extra row for None at position 0, so an empty effects list still shows a single row.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so its resource id serves as the one view type.
        return R.layout.item_staticeffect_filter_list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    public void bindViewHolder(FilterViewHolder holder, int position) {
        // position 0 is the "None" entry, effects start at position 1
        StaticEffect effect = null;
        if (position > 0) {
            effect = effects.get(position - 1);
        }
        holder.bindEffect(effect, context, position);
        holder.itemView.setTag(position);
    }

    public void setEffects(List<StaticEffect> effects) {
        // Keeps the caller's list itself and redraws every row; later changes to that list show
        // only after another notify.
        this.effects = effects;
        this.notifyDataSetChanged();
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_staticeffect_filter_list, parent, false);
        return new FilterViewHolder(itemView);
    }

    public void setSelectedIndex(int position) {
        // Only stores the index. Rows show the new highlight the next time they are bound.
        this.selectedIndex = position;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private ProgressBar progressBar;
        private TextView proFlagView;
        private View selectFlagView;
        private View frameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.black_frame);
            imageView = itemView.findViewById(R.id.filter_image);
            nameView = itemView.findViewById(R.id.filter_name);
            proFlagView = itemView.findViewById(R.id.pro_flag);
            selectFlagView = itemView.findViewById(R.id.select_flag);
            progressBar = itemView.findViewById(R.id.pb_download);
        }

        /**
         * For position 0 the effect is null and the None artwork is shown. Otherwise the cover
         * loads through Glide with centerCrop. Any exception in binding is caught and printed, so
         * one failing row leaves the rest of the list bound.
         */
        public void bindEffect(StaticEffect effect, Context context, int position) {
            try{
                if (position == 0) {
                    frameView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.zicon_no_effect2));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    nameView.setText("None");
                    progressBar.setVisibility(View.INVISIBLE);
                    proFlagView.setVisibility(View.INVISIBLE);
                } else {
                    frameView.setVisibility(View.INVISIBLE);
                    String previewUrl = effect.getCoverUrl();
                    GlideUrl glideUrl = ImageLoader.toGlideUrl(previewUrl);
                    Glide.with(context)
                            .load(glideUrl)
                            .centerCrop()
                            .listener(ImageLoader.createImageListener(previewUrl))
                            .into(imageView);
                    nameView.setText(effect.displayName);
                    // The badge is hidden first because holders are recycled, then shown only when
                    // the user is not VIP and the effect is not free.
                    proFlagView.setVisibility(View.INVISIBLE);
                    if (!VipManager.vip && !effect.free) {
                        proFlagView.setVisibility(View.VISIBLE);
                    }

                    // The resource check depends on effect.type: 2 uses the video check, 3 to 6
                    // the layer check, and 1 the static check. Any other type leaves state null,
                    // which hides the progress bar.
                    DownloadState state = null;
                    if (effect.type == 2) {
                        state = EffectResourceManager.getInstance().checkVideoEffectResources(effect);
                    } else if (effect.type == 3 || effect.type == 4
                            || effect.type == 6 || effect.type == 5) {
                        state = EffectResourceManager.getInstance().checkLayerResources(effect.effectLayer);
                    } else if (effect.type == 1) {
                        state = EffectResourceManager.getInstance().checkStaticEffectResources(effect);
                    }

                    updateProgressState(state);
                }

                if (position == selectedIndex) {
                    selectFlagView.setVisibility(View.VISIBLE);
                } else {
                    selectFlagView.setVisibility(View.INVISIBLE);
                }
                // The lambda captures this bind's position and effect, so a click acts on what the
                // row showed when it was last bound.
                itemView.setOnClickListener(v -> onItemClick(position, effect, v));
            }catch (Exception e){e.printStackTrace();}
        }

        /**
         * Clicking the selected row does nothing, and the None row is selected at once. For a free
         * or VIP effect, FAIL starts a download and redraws only that row without selecting it,
         * and ING ignores the click. Any other state, a type outside 1 to 6, or a layer type with
         * no effectLayer reports the pick and moves the highlight.
         */
        private void onItemClick(int position, StaticEffect effect, View view) {
            if (selectedIndex == position) {
                return;
            }
            if (position == 0) {
                selectedIndex = position;
                if (listener != null) {
                    listener.onNoneSelected();
                }
                notifyDataSetChanged();
                return;
            }
            if (effect.free || VipManager.vip) {
                if (effect.type == 2) {
                    DownloadState state = EffectResourceManager.getInstance().checkVideoEffectResources(effect);
                    if (state == DownloadState.ING) {
                        return;
                    } else if (state == DownloadState.FAIL) {
                        startDownload(effect, position);
                        notifyItemChanged(position);
                        return;
                    }
                } else if (effect.type == 3|| effect.type == 4
                        || effect.type == 6|| effect.type == 5) {
                    if (effect.effectLayer != null) {
                        DownloadState state = EffectResourceManager.getInstance().checkLayerResources(effect.effectLayer);
                        if (state == DownloadState.FAIL) {
                            EffectResourceManager.getInstance().downloadLayerResources(effect.effectLayer,
                                    (ident, progress, total, downloadState) -> onEffectLayerDownloadUpdate(position, ident, progress, total, downloadState));
                            notifyItemChanged(position);
                            return;
                        } else if (state == DownloadState.ING) {
                            return;
                        }
                    }
                } else if (effect.type == 1) {
                    DownloadState state = EffectResourceManager.getInstance().checkStaticEffectResources(effect);
                    if (state == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadStaticEffectResources(effect,
                                (ident, progress, total, downloadState) -> onEffectDownloadUpdate(position, ident, progress, total, downloadState));
                        notifyItemChanged(position);
                        return;
                    } else if (state == DownloadState.ING) {
                        return;
                    }
                }
                // Report first, then move the highlight and redraw all rows so the old select flag
                // clears.
                notifyEffectPicked(effect);
                selectedIndex = position;
                notifyDataSetChanged();
                return;
            }

            // Reached only for a paid effect when the user is not VIP. The listener is told, but
            // no download starts and the highlight does not move.
            notifyEffectPicked(effect);
        }

        /**
         * Callbacks arrive for every progress step, and only a non-ING state redraws the row. The
         * redraw is posted through TaskExecutor.runOnMainThread because RecyclerView notifications
         * belong on the main thread.
         */
        private void onLayerDownloadUpdate(int position, String ident, long progress, long total, DownloadState state) {
            if (state != DownloadState.ING) {
                TaskExecutor.runOnMainThread(() -> refreshItem(position));
            }
        }

        /**
         * Same rule as the layer callback: only a final state schedules a redraw of the captured
         * position.
         */
        private void onEffectDownloadUpdate(int position, String ident, long progress, long total, DownloadState state) {
            if (state != DownloadState.ING) {
                scheduleRefresh(position);
            }
        }

        private void onEffectLayerDownloadUpdate(int position, String ident, long progress, long total, DownloadState state) {
            if (state != DownloadState.ING) {
                scheduleRefresh(position);
            }
        }

        private void scheduleRefresh(final int position) {
            TaskExecutor.runOnMainThread(() -> refreshItemNow(position));
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }

        private void refreshItemNow(int position) {
            notifyItemChanged(position);
        }

        /**
         * The callback keeps the position captured at click time, so that index is the one redrawn
         * when the download ends.
         */
        private void startDownload(StaticEffect effect, final int position) {
            EffectResourceManager.getInstance().downloadVideoEffectResources(effect,
                    (ident, progress, total, state) -> onLayerDownloadUpdate(position, ident, progress, total, state));
        }

        /**
         * SUCCESS and any unlisted or null state hide the bar. FAIL and ING both show it, and the
         * selected flag is what tells them apart.
         */
        private void updateProgressState(DownloadState state) {
            if (state == DownloadState.SUCCESS) {
                progressBar.setVisibility(View.GONE);
                progressBar.setSelected(false);
            } else if (state == DownloadState.FAIL) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setSelected(false);
            } else if (state == DownloadState.ING) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setSelected(true);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setSelected(false);
            }
        }

        /**
         * With no listener nothing happens, not even the analytics event. A null effect skips the
         * log but is still passed to the listener.
         */
        private void notifyEffectPicked(StaticEffect effect) {
            if (listener != null) {
                if (effect != null) {
                    AnalyticsTracker.logEvent("Mage资源","Layer_press",effect.displayName);
                }
                listener.onEffectSelected(effect);
            }
        }
    }

}
