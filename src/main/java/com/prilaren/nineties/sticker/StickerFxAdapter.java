/*
 * Adapter for a grid of FX sticker configs. Each cell is a square a third of the screen width
 * wide, less 30 dp. A holder shows the thumbnail, a VIP badge, and either a download button or a
 * progress percentage based on download state. Pressing the download button on a failed item sends
 * non-VIP users to a rating guide or the VIP screen; otherwise it starts the frame download.
 * Pressing a cell uses its position tag to pass downloaded, unlocked items to the listener, and
 * opens the VIP screen for locked ones.
 */
package com.prilaren.nineties.sticker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.activity.RateStarGuide;
import com.prilaren.nineties.activity.Vip2Activity;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.download.DownloadState;
import com.prilaren.nineties.model.EnterVipType;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.image.ImageLoader;
import com.ryzenrise.mage.R;

import java.util.List;

public class StickerFxAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be null, in which case cell clicks do nothing.
     */
    private OnItemClickListener listener;
    private Context context;
    /**
     * Null until setConfigs is called; getItemCount then reports 0.
     */
    private List<FxConfig> configs;
    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private View downloadButtonView;
        private ImageView downloadButton;
        private TextView progressLabel;
        private ImageView vipMark;
        /**
         * Config from the latest bind; startDownload acts on it.
         */
        private FxConfig config;

        public StickerViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.imageView);
            this.downloadButton = view.findViewById(R.id.download_btn);
            this.progressLabel = view.findViewById(R.id.progress_label);
            this.vipMark = view.findViewById(R.id.vipMark);
            this.downloadButtonView = view.findViewById(R.id.download_btn_view);
            // The button and the view around it both route to this holder's onClick.
            this.downloadButtonView.setOnClickListener(this);
            this.downloadButton.setOnClickListener(this);
        }

        /**
         * Acts only on FAIL; in any other state it just hides the button. For a locked item, a
         * lucky number at or below the rate threshold with no rate flag set opens RateStarGuide;
         * otherwise it logs an event and opens Vip2Activity. Both pass the FX entry ordinal.
         */
        private void startDownload() {
            if (config.downloadState != DownloadState.FAIL) {
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButtonView.setVisibility(View.INVISIBLE);
                return;
            }
            if (config.isVip && !VipManager.vip) {
                if( PrefsManager.getInstance().getLuckyNum() <= PrefsManager.getInstance().getRateUsRate() && PrefsManager.getInstance().getRateUsFlag() <= 0 ){
                    Intent intent = new Intent(context, RateStarGuide.class);
                    intent.putExtra("enterVipType", EnterVipType.FX_STICKERS.ordinal());
                    context.startActivity(intent);
                }else{
                    AnalyticsTracker.logEvent("StickerFX_enter_pro");
                    Intent intent = new Intent(context, Vip2Activity.class);
                    intent.putExtra("enterVipType", EnterVipType.FX_STICKERS.ordinal());
                    context.startActivity(intent);
                }
            } else {
                // Marked ING before the download is requested, so a rebind during the download
                // shows progress.
                config.downloadState = DownloadState.ING;
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButtonView.setVisibility(View.INVISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(config.getPercent() + "%");
                EffectResourceManager.getInstance().downloadFrames(config, false);
            }
        }

        public void bind(FxConfig config) {
            this.config = config;

            // Badge shows only for a VIP item when the user is not VIP.
            vipMark.setVisibility(config.isVip && !VipManager.vip ? View.VISIBLE : View.INVISIBLE);

            // A state other than these three leaves the visibilities from the holder's previous
            // bind.
            if (config.downloadState == DownloadState.SUCCESS) {
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButtonView.setVisibility(View.INVISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
            } else if (config.downloadState == DownloadState.FAIL) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButtonView.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
            } else if (config.downloadState == DownloadState.ING) {
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButtonView.setVisibility(View.INVISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(config.getPercent() + "%");
            }

            String thumbUrl = EffectResourceManager.getInstance().getThumbnailUrl(config.thumbnail);
            GlideUrl glideUrl = ImageLoader.toGlideUrl(thumbUrl);
            // Runs on every bind; Glide replaces any earlier request for the same ImageView.
            Glide.with(context)
                    .load(glideUrl)
                    .listener(ImageLoader.createImageListener(thumbUrl))
                    .into(thumbView);
        }

        @Override
        public void onClick(View view) {
            if (view == downloadButton || view == downloadButtonView) {
                startDownload();
            }
        }
    }

    public StickerFxAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return null == configs ? 0 : configs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_fx_sticker_image, viewGroup, false);
        // Example: a 1080 px screen with 30 dp = 90 px gives (1080 - 90) / 3 = 330 px; the next
        // line makes the height equal.
        view.getLayoutParams().width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30.0F)) / 3;
        view.getLayoutParams().height = view.getLayoutParams().width;

        // The adapter itself handles whole-cell clicks; holders handle only the download controls.
        view.setOnClickListener(this);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FxConfig sticker = configs.get(i);
        StickerViewHolder vh = (StickerViewHolder) holder;
        vh.bind(sticker);

        // The position stored here is what onClick reads back.
        holder.itemView.setTag(i);
    }

    /**
     * Replaces the list reference and rebinds every cell.
     */
    public void setConfigs(List<FxConfig> configs) {
        this.configs = configs;
        notifyDataSetChanged();
    }

    public List<FxConfig> getConfigs() {
        return configs;
    }

    @Override
    public void onClick(View view) {
        if (null == listener) {
            return;
        }

        int pos = (int) view.getTag();
        FxConfig config = configs.get(pos);
        // Items that are not downloaded ignore cell clicks.
        if (config.downloadState != DownloadState.SUCCESS) {
            return;
        }
        if (config.isVip && !VipManager.vip) {
            AnalyticsTracker.logEvent("StickerFX_enter_pro");
            // Unlike the holder's path, this intent carries no enterVipType extra.
            Intent intent = new Intent(context, Vip2Activity.class);
            context.startActivity(intent);
        } else {
            AnalyticsTracker.logEvent("Mage资源", "StickerFX_press", config.key);
            listener.onItemClick(pos);
        }
    }
}
