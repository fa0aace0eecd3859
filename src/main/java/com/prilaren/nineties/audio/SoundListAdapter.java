/*
 * Lists sounds with title, duration, category icon, VIP badge and download state, and lets each
 * row be previewed or handed to the listener. All rows share one MediaPlayer and the playingSound
 * reference. A play button's selected state mirrors whether its sound is playingSound, so every
 * playback change ends with a full redraw. Clicks read the download state from
 * EffectResourceManager to choose between playing, downloading, picking, or opening a rating or
 * upgrade screen. stopPlayback is public; it releases the player and clears playingSound.
 */
package com.prilaren.nineties.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.prilaren.nineties.image.ImageLoader;
import com.prilaren.nineties.model.EnterVipType;
import com.prilaren.nineties.model.SoundConfig;
import com.ryzenrise.mage.R;

import java.io.IOException;
import java.util.List;

public class SoundListAdapter extends RecyclerView.Adapter implements MediaPlayer.OnCompletionListener {
    public interface OnSoundClickListener {
        void onSoundClick(SoundConfig soundConfig);
    }

    private List<SoundConfig> sounds;
    private final Context context;
    private MediaPlayer player;
    private OnSoundClickListener listener;
    /**
     * The sound being previewed, compared by identity in bind and togglePlay; null when nothing
     * plays.
     */
    private SoundConfig playingSound;

    public SoundListAdapter(List<SoundConfig> sounds, Context context) {
        this.sounds = sounds;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return sounds == null ? 0 : sounds.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sound, parent, false);
        return new SoundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SoundViewHolder soundHolder = (SoundViewHolder) holder;
        soundHolder.bindSound(sounds.get(position));
    }

    public void setOnSoundClickListener(OnSoundClickListener listener) {
        this.listener = listener;
    }

    public List<SoundConfig> getSounds() {
        return sounds;
    }

    public void stopPlayback() {
        // Clearing playingSound first means rows bound afterwards show their play button
        // unselected. The method also works when no player exists.
        playingSound = null;
        if (player != null) {
            player.stop();
            player.release();
        }
        this.player = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        notifyDataSetChanged();
    }

    class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SoundConfig sound;
        private ImageView vipBadge;
        private TextView titleView;
        private TextView timeView;
        private TextView progressView;
        private ImageView playButton;
        private ImageView addButton;
        private ImageView categoryIcon;

        public SoundViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_label);
            timeView = itemView.findViewById(R.id.time_label);
            progressView = itemView.findViewById(R.id.progress_label);
            playButton = itemView.findViewById(R.id.play_btn);
            addButton = itemView.findViewById(R.id.add_btn);
            vipBadge = itemView.findViewById(R.id.vipMark);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            playButton.setOnClickListener(this);
            // The play button and the whole row share this holder as listener; onClick tells them
            // apart by which view was clicked.
            itemView.setOnClickListener(this);
        }

        public void bindSound(SoundConfig sound) {
            // A null sound leaves the row showing whatever it last displayed.
            if (sound == null) {
                return;
            }
            this.sound = sound;
            playButton.setSelected(sound == playingSound);
            titleView.setText(sound.title);
            if (sound.owner != null) {
                String iconName = EffectResourceManager.getInstance().getPreviewUrl(sound.owner.category + ".jpg");
                GlideUrl glideUrl = ImageLoader.toGlideUrl(iconName);
                Glide.with(categoryIcon)
                        .load(glideUrl)
                        .listener(ImageLoader.createImageListener(iconName))
                        .into(categoryIcon);
            }
            // For example, a duration of 125 gives 2 minutes and 5 seconds, shown as "02:05".
            int minutes = (int) sound.duration / 60;
            int seconds = (int) sound.duration % 60;
            timeView.setText(String.format("%02d:%02d", new Object[]{minutes, seconds}));
            vipBadge.setVisibility(sound.free || VipManager.vip ? View.INVISIBLE : View.VISIBLE);

            // SUCCESS shows the add button selected, FAIL shows it unselected, and ING swaps it
            // for the percent label. Any other state leaves both views as the recycled row last
            // had them. handleAdd later reads the add button's selected flag.
            DownloadState state = EffectResourceManager.getInstance().ensureSoundDownloaded(sound.filename);
            if (state == DownloadState.SUCCESS) {
                addButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                addButton.setSelected(true);
            } else if (state == DownloadState.FAIL) {
                addButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                addButton.setSelected(false);
            } else if (state == DownloadState.ING) {
                addButton.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(sound.getPercent() + "%");
            }
        }

        @Override
        public void onClick(View v) {
            if (v == playButton) {
                togglePlay();
            } else {
                handleAdd();
            }
        }

        /**
         * Tapping the playing sound stops it. Otherwise a downloaded sound replaces any current
         * preview: prepare runs synchronously on the file path, and an IOException releases the
         * player and clears playingSound. A sound not yet downloaded goes to handleAdd instead.
         */
        private void togglePlay() {
            if (playingSound == sound) {
                playingSound = null;
                playButton.setSelected(false);
                stopPlayback();
            } else {
                DownloadState state = EffectResourceManager.getInstance().ensureSoundDownloaded(sound.filename);
                if (state == DownloadState.SUCCESS) {
                    stopPlayback();
                    playingSound = sound;
                    // The redraw marks this row as playing and clears the previous one.
                    notifyDataSetChanged();
                    String soundFile = EffectResourceManager.getInstance().getAudioFile(sound.filename).getPath();
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(soundFile);
                        player.setOnCompletionListener(SoundListAdapter.this);
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        player.release();
                        player = null;
                        playingSound = null;
                        notifyDataSetChanged();
                    }
                } else {
                    handleAdd();
                }
            }
        }

        /**
         * Does nothing while the sound downloads. A downloaded sound with a selected add button
         * stops playback and goes on to the listener or a gate screen. FAIL with an unselected add
         * button starts a download. In any other combination nothing happens.
         */
        private void handleAdd() {
            if (sound == null) {
                return;
            }
            AnalyticsTracker.logEvent("Add_music");
            DownloadState state = EffectResourceManager.getInstance().ensureSoundDownloaded(sound.filename);
            if (state == DownloadState.ING) {
                return;
            }
            if (state == DownloadState.SUCCESS && addButton.isSelected()) {
                playingSound = sound;
                notifyDataSetChanged();
                stopPlayback();
                if (sound.free || VipManager.vip) {
                    if (listener != null) {
                        listener.onSoundClick(sound);
                    }
                } else if (PrefsManager.getInstance().getLuckyNum() <= PrefsManager.getInstance().getRateUsRate() && PrefsManager.getInstance().getRateUsFlag() <= 0) {
                    context.startActivity(new Intent(context, RateStarGuide.class));
                } else {
                    AnalyticsTracker.logEvent("Audio_enter_pro");
                    Intent intent = new Intent(context, Vip2Activity.class);
                    // The entry point is passed as the enum's ordinal, so the receiving screen has
                    // to map it back by position.
                    intent.putExtra("enterVipType", EnterVipType.SOUNDS_LIST.ordinal());
                    context.startActivity(intent);
                }
            } else if (state == DownloadState.FAIL) {
                if (!addButton.isSelected()) {
                    // The view swap gives immediate feedback; later binds show progress from
                    // sound.getPercent().
                    addButton.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText("0%");
                    EffectResourceManager.getInstance().downloadSound(sound);
                }
            }
        }
    }
}
