/*
 * Builds and drives a bottom panel for audio editing. The constructor inflates the panel hidden
 * into the given container and wires its buttons, a volume seek bar and a horizontal scroll
 * timeline; show and dismiss slide it in and out. The track's scroll offset is the playhead:
 * timeToPosition and positionToTime map between microseconds in [0, duration] and pixels in [0,
 * track width], setTime scrolls to a time, and user scrolls are turned back into times and
 * reported through onSeek. A StickerAdapter lists attachments vertically, and its callbacks are
 * forwarded to AudioTrackListener as AdjustData.
 */
package com.prilaren.nineties.activity.panel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.Analytics;
import com.prilaren.nineties.sticker.StickerAdapter;
import com.prilaren.nineties.sticker.TimeScale;
import com.prilaren.nineties.sticker.attachment.AdjustData;
import com.prilaren.nineties.sticker.attachment.Attachment;
import com.prilaren.nineties.util.ScreenUtils;
import com.prilaren.nineties.util.ThreadUtils;
import com.prilaren.nineties.widget.LLinearLayoutManager;
import com.prilaren.nineties.widget.SeekBar;
import com.prilaren.nineties.widget.SlowHorizontalScrollView;

import java.util.List;

import org.litepal.R;

public class AudioTrackView implements View.OnClickListener, StickerAdapter.TimelineListener, TimeScale, SeekBar.TouchSeekValueListener, SlowHorizontalScrollView.OnScrollListener {

    /**
     * Computed once at class load from the screen width; a 1080 px screen gives 37800.
     */
    private static final int unitWidth = ScreenUtils.getScreenWidth() * 35;

    /**
     * Callbacks for the panel's owner; every call site checks listener for null first, so no
     * listener is required.
     */
    public interface AudioTrackListener {
        void onPlayToggled(boolean isPlaying);
        void onAddAudioRequested();
        void onDismissed();
        void onItemRemoved(AdjustData item);
        void onItemChanged(AdjustData item);
        void onItemSelected(AdjustData item);
        void onSeek(long microseconds);
        void onVolumeChanged(float volume);
        void onTouchReleased();
    }

    private Context context;
    private AudioTrackListener listener;

    /**
     * Total length in microseconds; setTime and onScrolled divide times by 1e6 to show seconds.
     */
    private long duration;

    private RelativeLayout rootLayout;
    private TextView timeText;
    private ImageView selectButton;
    private ImageView addButton;
    private LinearLayout trackLayout;
    private SeekBar seekBar;
    private SlowHorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private View confirmButton;
    private TextView titleText;

    private int trackWidth;

    private StickerAdapter timelineAdapter;

    public AudioTrackView(Context context, long duration, RelativeLayout container,
                          AudioTrackListener listener) {
        this.context = context;
        this.listener = listener;
        this.duration = duration;

        this.rootLayout =
                (RelativeLayout) LayoutInflater.from(context).inflate(2131296387, null, false);
        this.rootLayout.setVisibility(View.INVISIBLE);
        container.addView(this.rootLayout);

        // The layout params exist only after addView, so the view is added first and the params
        // are then edited in place.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.dp2px(300f);

        seekBar = rootLayout.findViewById(2131165761);
        timeText = rootLayout.findViewById(2131165672);
        selectButton = rootLayout.findViewById(2131165507);
        addButton = rootLayout.findViewById(2131165217);
        trackLayout = rootLayout.findViewById(2131165668);
        scrollView = rootLayout.findViewById(R.id.scrollView);
        recyclerView = rootLayout.findViewById(2131165226);
        confirmButton = rootLayout.findViewById(2131165452);
        titleText = rootLayout.findViewById(2131165603);
        selectButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        seekBar.setTouchSeekValueChangeListener(this);
        seekBar.setRange(0f, 2f);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                seekBar.setShownValue(2f);
            }
        }, 600);

        setupTimeline();
    }

    private void setupTimeline() {
        LLinearLayoutManager layoutManager = new LLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        timelineAdapter = new StickerAdapter(context, this, this);
        recyclerView.setAdapter(timelineAdapter);

        int width = ScreenUtils.getScreenWidth();
        // unitWidth pixels per 1.2e9 microseconds of duration
        trackWidth = (int) (duration / 1.2E9f * unitWidth);

        // Example: on a 1080 px screen unitWidth is 37800, so a 60 s clip (6e7 µs) gives 6e7 /
        // 1.2e9 * 37800 = 1890 px.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) trackLayout.getLayoutParams();
        layoutParams.width = trackWidth;
        trackLayout.setLayoutParams(layoutParams);

        View child0 = scrollView.getChildAt(0);
        // Half-screen padding on both ends, with the left side 60 dp shorter, lets the scroll
        // offset run up to the track width minus 60 dp, and at the last offset the track's end
        // sits at the middle of the screen.
        int padding = width / 2;
        child0.setPadding(padding - ScreenUtils.dp2px(60f), scrollView.getPaddingTop(), padding,
                scrollView.getPaddingBottom());

        scrollView.setOnScrollListener(this);
    }

    /**
     * Slides the panel down by its own height over 300 ms, leaving it VISIBLE. onDismissed is sent
     * immediately, before the animation ends, and only when notify is true.
     */
    public void dismiss(boolean notify) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, 0, rootLayout.getHeight());
        animator.setDuration(300);
        animator.start();
        if (listener != null && notify) {
            listener.onDismissed();
        }
    }

    /**
     * Slides the panel up from 250 dp below its place and resets the timeline scroll to the start.
     */
    public void show(boolean showTitleSeekbar) {
        Analytics.sendEvent("Enter_audio_edit");
        // The title and volume seek bar are shown only when requested.
        if (!showTitleSeekbar) {
            seekBar.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, ScreenUtils.dp2px(250f), 0);
        animator.setDuration(300);
        animator.start();
        rootLayout.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Passes index to the adapter's removeById and returns the result.
     */
    public Attachment getItemAt(int index) {
        return timelineAdapter.removeById(index);
    }

    public void addItem(Attachment item) {
        timelineAdapter.insertOrUpdate(item);
        recyclerView.a(0);
    }

    public void setTime(long time) {
        // Shows seconds with two decimals, so 1,234,567 µs gives 1.23; String.format uses the
        // default locale, so the separator may be a comma.
        timeText.setText(String.format("%.2f", time / 1e6));
        int scrollX = timeToPosition(time);
        scrollView.scrollTo(scrollX, 0);
    }

    public void setSelectedState(boolean present) {
        selectButton.setSelected(present);
    }

    /**
     * Linear search by id that returns null when there is no adapter or no match; a match is cast
     * to AdjustData.
     */
    public AdjustData findItemById(int id) {
        if (timelineAdapter != null) {
            for (Attachment item : timelineAdapter.getAttachments()) {
                if (item.id == id) return (AdjustData) item;
            }
        }
        return null;
    }

    public List<Attachment> getItems() {
        if (timelineAdapter != null) return timelineAdapter.getAttachments();
        return null;
    }

    public int getTrackWidth() {
        return trackWidth;
    }

    /**
     * Posting to the UI thread lets callers pass bitmaps from a background thread. Each thumbnail
     * is 120 px wide and 40 dp tall and is appended to trackLayout in call order.
     */
    public void addThumbnail(final Bitmap bitmap) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(120,
                        ScreenUtils.dp2px(40f)));
                imageView.setBackgroundColor(0xFF00FF00);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                trackLayout.addView(imageView);
            }
        });

    }

    @Override
    public void onAttachmentClick(Attachment attachment, View v) {

    }

    @Override
    public void onClick(View view) {
        // The select button acts as a play toggle: its selected state flips and the new state is
        // reported.
        if (view.getId() == 2131165507) {
            if (view.isSelected()) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
            if (listener != null) listener.onPlayToggled(view.isSelected());
        } else if (view.getId() == 2131165217) {
            if (listener != null) {
                Analytics.sendEvent("Add_audio");
                listener.onAddAudioRequested();
            }
        } else if (view.getId() == 2131165452) {
            dismiss(true);
        }
    }

    /**
     * The playhead time comes from the horizontal scroll offset, clamped to [0, duration] by
     * positionToTime.
     */
    public long getCurrentTime() {
        int scrollX = scrollView.getScrollX();
        return positionToTime(scrollX);
    }

    @Override
    public int timeToPosition(long microseconds) {
        // Clamps to [0, duration] first. Example: with duration 6e7 µs and a track width of 1890
        // px, time 3e7 gives progress 0.5 and position 945.
        microseconds = Math.min(duration, microseconds);
        microseconds = Math.max(0, microseconds);
        float progress = (1f * microseconds) / (1f * duration);
        float width = progress * trackLayout.getLayoutParams().width;
        return (int) width;
    }

    @Override
    public long positionToTime(int pixels) {
        int width = trackLayout.getLayoutParams().width;
        pixels = Math.max(0, pixels);
        pixels = Math.min(width, pixels);
        float progress = (pixels * 1f) / (width * 1f);
        float micro = progress * duration;
        return (long) micro;
    }

    @Override
    public int getTimelineWidth() {
        return trackLayout.getLayoutParams().width;
    }

    /**
     * These adapter callbacks cast to AdjustData, so every attachment in this timeline must be an
     * AdjustData or the cast throws ClassCastException.
     */
    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        if (this.listener != null) {
            this.listener.onItemRemoved((AdjustData) attachment);
        }
    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        if (this.listener != null) {
            this.listener.onItemSelected((AdjustData) attachment);
        }
    }

    /*
    ===================================== OnScrollListener
    */

    @Override
    public void onScrolled(boolean byUser) {
        // The time text updates on every scroll, but onSeek goes out only for scrolls marked as
        // user-driven, so programmatic scrolls do not send a seek back.
        long currentTime = getCurrentTime();
        if (currentTime < 0) currentTime = 0;
        timeText.setText(String.format("%.2f", currentTime / 1e6));
        if (byUser && listener != null) listener.onSeek(currentTime);
    }

    @Override
    public void onAttachmentChanged(Attachment attachment) {
        if (this.listener != null) {
            this.listener.onItemChanged((AdjustData) attachment);
        }
    }

    /*
    ===================================== TouchSeekValueListener
    */

    @Override
    public void onValueChanged(SeekBar seekBar, float value) {
        // Passes the seek bar value through unchanged, within the 0 to 2 range set in the
        // constructor.
        if (listener != null) listener.onVolumeChanged(value);
    }

    @Override
    public void onSeekStart() {
        if (listener != null) listener.onTouchReleased();
    }
}
