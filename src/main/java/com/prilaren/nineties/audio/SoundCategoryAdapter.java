/*
 * Lists sound categories, one row per SoundGroupConfig, with title, song count and a cover image,
 * and forwards a row click to an optional listener. Each bind stores the row's SoundGroupConfig in
 * its view tag. The adapter is the click listener for every row and reads that tag back in
 * onClick.
 */
package com.prilaren.nineties.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.image.ImageLoader;
import com.prilaren.nineties.model.SoundGroupConfig;
import com.ryzenrise.mage.R;

import java.io.File;
import java.util.List;

public class SoundCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public interface OnCategoryClickListener {
        void onCategoryClick(SoundGroupConfig category);
    }

    private List<SoundGroupConfig> categories;
    private final Context context;
    private OnCategoryClickListener listener;

    public SoundCategoryAdapter(List<SoundGroupConfig> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return categories == null ? 0 : categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sound_category, parent, false);
        itemView.setOnClickListener(this);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        categoryHolder.bindCategory(categories.get(position));
        // The tag is overwritten on every bind, so a recycled view reports the category it
        // currently shows.
        holder.itemView.setTag(categories.get(position));
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Without a listener the click is dropped.
            listener.onCategoryClick((SoundGroupConfig) v.getTag());
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView countView;
        private ImageView coverView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.category_label);
            subtitleView = itemView.findViewById(R.id.category_label2);
            countView = itemView.findViewById(R.id.count_label);
            coverView = itemView.findViewById(R.id.imageView);
        }

        public void bindCategory(SoundGroupConfig config) {
            titleView.setText(config.category);
            subtitleView.setText(config.category);
            // The count is the size of the sounds list; for example, 12 entries gives "12 songs".
            countView.setText(config.sounds.size() + " songs");
            // Prefers a local file named after the category plus ".jpg". Only when that file is
            // missing does the cover load from the preview URL, with ImageLoader's listener
            // attached.
            File frameFile = EffectResourceManager.getInstance().getFrameFile(config.category + ".jpg");
            if (frameFile.exists()) {
                Glide.with(coverView).load(frameFile).into(coverView);
            } else {
                String previewUrl = EffectResourceManager.getInstance().getPreviewUrl(config.category + ".jpg");
                GlideUrl glideUrl = ImageLoader.toGlideUrl(previewUrl);
                Glide.with(coverView).load(glideUrl).listener(ImageLoader.createImageListener(previewUrl)).into(coverView);
            }
        }
    }
}
