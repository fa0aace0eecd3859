/*
 * Builds and controls a bottom panel for placing FX stickers along a video timeline, with an add
 * button, a VideoSeekBar of thumbnails and progress, and a mask view. The constructor inflates the
 * panel into the given parent, hidden, and registers itself as the seek bar's listener. As a
 * result, each seek start, move and end is forwarded to StickerPanelListener.onSeekTo. show and
 * hide slide the panel in and out through its translation. updateProgress follows playback only
 * while the panel is visible, and setThumbnail feeds frames into the seek bar from any thread.
 */
package com.prilaren.nineties.activity.fx;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.nineties.attachment.EffectKind;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.widget.VideoSeekBar;
import com.ryzenrise.mage.R;

public class StickerPanel implements VideoSeekBar.SeekListener {
    private Context context;
    private StickerPanelListener listener;

    private RelativeLayout panel;
    private View maskView;
    private ImageView addButton;
    private VideoSeekBar seekBar;

    public StickerPanel(Context context, RelativeLayout parent, StickerPanelListener listener, long videoStartTime) {

        this.listener = listener;

        this.context = context;

        // Inflated without a root. addView then gives it the parent's default RelativeLayout
        // params, which the next lines cast and edit in place.
        panel = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_sticker_select_view, null, false);
        panel.setVisibility(View.INVISIBLE);
        parent.addView(panel);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(160);

        maskView = panel.findViewById(R.id.mask_view);
        // An empty click listener still makes the mask clickable, so taps on it are consumed and
        // do not reach views below.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        addButton = panel.findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StickerPanel.this.listener != null){
                    StickerPanel.this.listener.onAddClick();
                }
            }
        });

        seekBar = panel.findViewById(R.id.seek_bar);
        // The seek bar spans the screen width minus 40dp and is 40dp high.
        seekBar .setSize(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40),ScreenUtil.dpToPx(40));
        seekBar.setProgressLine(true);
        seekBar.setProgressBG(true);
        seekBar.setOprationListener(this);
        seekBar.setSeekBarType(EffectKind.FX_STICKER);
        seekBar.setProgressBarColor(Color.parseColor("#3bb3ff"));
        seekBar.setVideoStartTime(videoStartTime);

    }

    /**
     * Hides the add button and drops the panel to 85dp. expand restores the button at 150dp, while
     * the constructor starts the panel at 160dp.
     */
    public void shrink(){
		addButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
		params.height = ScreenUtil.dpToPx(85);
		panel.setLayoutParams(params);
    }

    public void expand(){
		addButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
		params.height = ScreenUtil.dpToPx(150);
		panel.setLayoutParams(params);
    }

    /**
     * Pairs with endSeekTouch. This turns on the touch-down progress background and sets a line
     * for the given point index at the seek bar's current time.
     */
    public void onSeekTouchDown(int newPointIndex) {
        seekBar.setTouchDownDrawProgressBG(true);
        seekBar.setLine(newPointIndex, seekBar.getCurTime());
    }

    @Override
    public void onSeekStart(long curTimeStamp) {
        if (listener != null){
            listener .onSeekTo(curTimeStamp);
        }
    }

    @Override
    public void onSeekMove(long curTimeStamp) {
        if (listener != null){
            listener .onSeekTo(curTimeStamp);
        }
    }

    @Override
    public void onSeekEnd(long curTimeStamp) {
        if (listener != null){
            listener .onSeekTo(curTimeStamp);
        }
    }

    public void endSeekTouch() {
        seekBar.setTouchDownDrawProgressBG(false);
    }

    public void hide() {
        if (listener != null){
            listener .onPanelHidden();
        }

        // The listener is told before the slide starts. The panel then slides down by its current
        // height over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, 0, panel.getHeight());
        animator.setDuration(300);
        animator.start();
    }

    public void show(long startTimeMs, long videoDuration){
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, ScreenUtil.dpToPx(205), 0);
        animator.setDuration(300);
        animator.start();

        seekBar.setVideoDuration(videoDuration);
        seekBar.setProgress(startTimeMs);

        panel.setVisibility(View.VISIBLE);
    }

    public void updateProgress(long playProgress){

        // Skips seek bar updates while the panel is not visible. refreshProgress below updates
        // regardless and forces a redraw.
        if (panel.getVisibility() == View.VISIBLE) {
            seekBar.setProgress(playProgress);
        }
    }

    public void refreshProgress(long progress) {

        seekBar.setProgress(progress);
        seekBar.invalidate();
    }

    public void setThumbnail(final Bitmap thumbnail) {
        // Posting to the main thread lets callers supply thumbnails from a background thread,
        // since the seek bar is a view.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                seekBar.addThumbnail(thumbnail);
            }
        });
    }

    public interface StickerPanelListener{
        void onAddClick();
        void onSeekTo(long timeMs);
        void onPanelHidden();
    }
}
