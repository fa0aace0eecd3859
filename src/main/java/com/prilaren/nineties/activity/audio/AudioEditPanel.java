/*
 * Builds a bottom timeline panel for sound tracks: a horizontally scrolling strip of video
 * thumbnails whose pixel width is proportional to the video duration, a vertical list of sound
 * attachments, a play toggle, an add button and a volume bar. Time and scroll position are
 * converted both ways by timeToPixel and pixelToTime, which treat the thumbnail strip's layout
 * width as the full duration. User actions from the views, the list adapter and the scroll view
 * are forwarded to one AudioEditListener, and every forward is skipped while that listener is
 * null. The owner drives the panel through show, hide, updateTime, addThumbnail and setPlaying.
 */
package com.prilaren.nineties.activity.audio;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.attachment.AttachmentAdapter;
import com.prilaren.nineties.attachment.TimeScale;
import com.prilaren.nineties.attachment.model.Attachment;
import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.widget.LLinearLayoutManager;
import com.prilaren.nineties.widget.SeekBar;
import com.prilaren.nineties.widget.SlowHorizontalScrollView;
import com.ryzenrise.mage.R;

import java.util.List;

/**
 * Audio Edit 面板相关封装
 *
 */
public class AudioEditPanel implements View.OnClickListener, AttachmentAdapter.OnAttachmentActionListener, TimeScale, SeekBar.TouchSeekListener, SlowHorizontalScrollView.ScrollListener {

    private Context context;

    private RelativeLayout rootView;

    private SeekBar volumeBar;

    private TextView timeLabel;

    private ImageView playButton;

    private ImageView addAudioButton;

    private LinearLayout thumbnailBar;

    private SlowHorizontalScrollView scrollView;

    private View maskView;

    private RecyclerView trackRecycler;

    private AudioEditListener listener;

    private AttachmentAdapter trackAdapter;

    private TextView soundTitleView;

    /**
     * Video length in microseconds, the same unit as every timeUs here; with zero, both time/pixel
     * conversions return 0.
     */
    private long duration;

    // 视频总timeline的像素宽度
    private int trackWidth;

    // 每 1.2e9 微秒对应的像素宽度
    private static final int trackPixelWidth = ScreenUtil.getScreenWidth() * 35;

    /**
     * Callbacks raised by the panel; the track callbacks receive the adapter's Attachment cast to
     * SoundAttachment.
     */
    public interface AudioEditListener {
        void onTrackSelected(SoundAttachment track);
        void onPlayToggled(boolean isPlaying);
        void onTrackMoved(SoundAttachment track);
        void onVolumeChanged(float volume);
        void onSeekTo(long timeUs);
        void onTrackReleased(SoundAttachment track);
        void onPanelHidden();
        void onScrollEnded();
        void onAddAudioClicked();
    }

    public AudioEditPanel(Context context, long duration, RelativeLayout container, AudioEditListener listener) {
        this.context = context;
        this.listener = listener;
        this.duration = duration;
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_audio_edit, null, false);
        // Stays invisible until show makes it visible.
        rootView.setVisibility(View.INVISIBLE);
        // Must come before the layout-param edits below: inflating with a null parent leaves
        // getLayoutParams null until addView, and the RelativeLayout container then supplies
        // RelativeLayout.LayoutParams, which the cast relies on.
        container.addView(rootView);
        ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.getLayoutParams().height = ScreenUtil.dpToPx(300);

        volumeBar = (SeekBar) rootView.findViewById(R.id.video_sound_bar);
        timeLabel = (TextView) rootView.findViewById(R.id.time_label);
        playButton = (ImageView) rootView.findViewById(R.id.play_btn);
        addAudioButton = (ImageView) rootView.findViewById(R.id.add_audio_btn);
        thumbnailBar = (LinearLayout) rootView.findViewById(R.id.thumbnail_bar);
        scrollView = (SlowHorizontalScrollView) rootView.findViewById(R.id.scrollView);
        trackRecycler = (RecyclerView) rootView.findViewById(R.id.attachRecyclerView);
        maskView = rootView.findViewById(R.id.mask_view);
        soundTitleView = (TextView) rootView.findViewById(R.id.sound_title);

        playButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        volumeBar.setTouchSeekValueChangeListener(this);
        // Volume is reported through onSeekProgress as a value from 0 to 2.
        volumeBar.setRange(0.0f, 2.0f);
        // The bar is set to show 2.0, the top of the range, 600 ms later on the main thread rather
        // than at once.
        ThreadUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                volumeBar.setShownValue(2.0f);
            }
        }, 600);
        // initTracks needs the strip, scroll view and recycler found above and the duration
        // already stored.
        initTracks();
    }

    /**
     * 初始化 tracks RecyclerView & scrollView
     */
    private void initTracks() {
        LLinearLayoutManager linearLayoutManager = new LLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        trackRecycler.setLayoutManager(linearLayoutManager);
        // The panel fills both remaining arguments, since it implements OnAttachmentActionListener
        // and TimeScale.
        trackAdapter = new AttachmentAdapter(context, this, this);
        trackRecycler.setAdapter(trackAdapter);

        final int screenWidth = ScreenUtil.getScreenWidth();
        // Duration scaled by trackPixelWidth (35 screen widths, computed once when the class
        // loads) per 1.2e9 µs; on a 1080 px screen that is 37800, so a 60,000,000 µs video gives
        // 60e6 / 1.2e9 × 37800 = 1890 px.
        trackWidth = (int) (duration / 1.2e9f * trackPixelWidth);

        RelativeLayout.LayoutParams thumbnailLP = (RelativeLayout.LayoutParams) thumbnailBar.getLayoutParams();
        // This width is the timeline length that timeToPixel, pixelToTime and getTimelineWidth
        // read back.
        thumbnailLP.width = trackWidth;
        thumbnailBar.setLayoutParams(thumbnailLP);

        // timeline 的左右padding
        View scrollViewChild = scrollView.getChildAt(0);
        // Left padding is half the screen minus 60 dp and right padding half the screen, e.g. 360
        // px and 540 px on a 1080 px screen at density 3; top and bottom are copied from the
        // scroll view's own padding.
        scrollViewChild.setPadding(screenWidth / 2 - ScreenUtil.dpToPx(60), scrollView.getPaddingTop(), screenWidth / 2, scrollView.getPaddingBottom());
        scrollView.setOnScrollListener(this);
    }

    /**
     * Takes the track with this attachId off the timeline; both callers pass an attachId right
     * after the mixer dropped the sound.
     */
    public Attachment getTrackAt(int position) {
        // Removes the attachment at this list position through the adapter and returns it, so its
        // row leaves the track list.
        return trackAdapter.removeAttachment(position);
    }

    public List<Attachment> getTracks() {
        // Null only while no adapter has been created.
        return trackAdapter != null ? trackAdapter.getAttachments() : null;
    }

    /**
     * 更新当前时间，通过录制时间秒位数
     */
    public void updateTime(long timeUs) {
        // Shows seconds with two decimals, e.g. 1,234,567 µs reads 1.23, then scrolls so the
        // scroll offset equals the time's pixel position.
        timeLabel.setText(String.format("%.2f", (double) timeUs / 1e6));
        scrollView.scrollTo(timeToPixel(timeUs), 0);
    }

    public void addThumbnail(final Bitmap bitmap) {
        // Posted to the main thread so a bitmap may be handed in from another thread; the view is
        // appended at the end of the strip.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(context);
                // Each cell is 120 raw pixels wide and 40 dp tall, with a green background.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(120, ScreenUtil.dpToPx(40)));
                imageView.setBackgroundColor(Color.GREEN);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                thumbnailBar.addView(imageView);
            }
        });
    }

    /**
     * Adds the attachment to the adapter, then scrolls the list back to its first row.
     */
    public void selectTrack(Attachment attachment) {
        trackAdapter.addAttachment(attachment);
        trackRecycler.scrollToPosition(0);
    }

    /**
     * Drag start needs no action; only the finished drag is reported.
     */
    @Override
    public void onDrag(Attachment attachment, View sourceView) {

    }

    @Override
    public void onSeekProgress(SeekBar seekBar, float value) {
        if (listener != null) {
            listener.onVolumeChanged(value);
        }
    }

    public void hide(boolean callListener) {
        // Slides down by the panel's own height over 300 ms; visibility is left unchanged.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0, rootView.getHeight());
        animator.setDuration(300);
        animator.start();

        // The listener is told at once, before the animation ends, and only when callListener is
        // true.
        if (listener != null && callListener) {
            listener.onPanelHidden();
        }
    }

    public int getTrackWidth() {
        return trackWidth;
    }

    @Override
    public int timeToPixel(long timeUs) {
        // Time is clamped to [0, duration] and scaled by the strip width: with duration 60,000,000
        // µs and width 1890 px, 30,000,000 µs gives 0.5 × 1890 = 945 px, and times past the end
        // give 1890. Zero duration gives 0/0 = NaN, which casts to 0.
        float percentage = (float) Math.max(0, Math.min(duration, timeUs)) / (float) duration;
        return (int) (percentage * thumbnailBar.getLayoutParams().width); // 求出等比位置即可
    }

    public SoundAttachment findTrackById(int trackId) {
        if (trackAdapter != null) {
            for (Attachment attachment : trackAdapter.getAttachments()) {
                // The first matching attachId wins and no match returns null; the cast assumes
                // every adapter entry is a SoundAttachment.
                if (attachment.attachId == trackId) {
                    return (SoundAttachment) attachment;
                }
            }
        }
        return null;
    }

    @Override
    public void onDragFinished(Attachment attachment) {
        if (listener != null) {
            listener.onTrackMoved((SoundAttachment) attachment);
        }
    }

    public void show(boolean withAnimation) {
        AnalyticsTracker.logEvent("Enter_audio_edit");
        if (!withAnimation) {
            volumeBar.setVisibility(View.GONE);
            soundTitleView.setVisibility(View.GONE);
        }
        // withAnimation only decides whether the volume bar and title are hidden; the 300 ms slide
        // up from 250 dp runs in both cases.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, ScreenUtil.dpToPx(250), 0);
        animator.setDuration(300);
        animator.start();
        rootView.setVisibility(View.VISIBLE);
        // Each opening starts the timeline at scroll offset 0.
        scrollView.scrollTo(0, 0);
    }

    public long getCurrentTime() {
        // Reverse of updateTime: the scroll offset is turned back into microseconds.
        return pixelToTime(scrollView.getScrollX());
    }

    @Override
    public long pixelToTime(int pixel) {
        int timelineWidth = thumbnailBar.getLayoutParams().width;
        // The pixel is clamped to [0, width] and scaled: with width 1890 and duration 60e6, pixel
        // 945 gives 30,000,000 µs and pixel -10 gives 0.
        return (long) (Math.min(timelineWidth, Math.max(0, pixel)) * 1.0f / timelineWidth * duration);
    }

    @Override
    public void onItemClick(Attachment attachment) {
        if (listener != null) {
            listener.onTrackSelected((SoundAttachment) attachment);
        }
    }

    public void setPlaying(boolean isPlaying) {
        // Lets the owner match the button to playback without firing onPlayToggled.
        playButton.setSelected(isPlaying);
    }

    @Override
    public int getTimelineWidth() {
        return thumbnailBar.getLayoutParams().width;
    }

    @Override
    public void onDeleteClick(Attachment attachment) {
        if (listener != null) {
            listener.onTrackReleased((SoundAttachment) attachment);
        }
    }

    @Override
    public void onTouchingChanged(boolean isTouching) {
        // Time under the current scroll offset; the label is refreshed on every call, but a seek
        // is sent only while isTouching is true.
        long timeUs = getCurrentTime();
        if (timeUs < 0) {
            timeUs = 0;
        }

        // 更新时间
        timeLabel.setText(String.format("%.2f", (double) timeUs / 1e6));

        // 滚动时 进行视频seek
        if (isTouching && listener != null) {
            listener.onSeekTo(timeUs);
        }
    }

    @Override
    public void onTouchDown() {
        if (listener != null) {
            // Touch-down on the scroll view is reported as onScrollEnded.
            listener.onScrollEnded();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_btn) {
            // Flips the selected state and reports the new one, so true matches the playing state
            // that setPlaying also sets.
            boolean isSelected = v.isSelected();
            if (isSelected) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }
            if (listener != null) {
                listener.onPlayToggled(v.isSelected());
            }
        } else if (v.getId() == R.id.add_audio_btn) {
            if (listener != null) {
                // The event is logged only when a listener will handle the click; mask clicks
                // match neither id and do nothing.
                AnalyticsTracker.logEvent("Add_audio");
                listener.onAddAudioClicked();
            }
        }
    }
}
