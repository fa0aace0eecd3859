/*
 * Shows a bottom panel for editing one `SoundAttachment`. `show` loads the duration text, two
 * toggle buttons and the volume and speed seek bars from the attachment. Edits stay on the views
 * until Done, which copies them into the attachment before `onDoneEdit`. The toggles map to
 * `attachment.locked` and `attachment.hidden`. Cancel and crop leave the fields untouched, and
 * Done, Cancel and crop all end with `hide`.
 */
package com.prilaren.nineties.activity.sound;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.widget.SeekBar;
import com.ryzenrise.mage.R;

public class SoundAttachmentEditPanel implements View.OnClickListener {
    private RelativeLayout panel;
    private SoundAttachmentEditListener listener;
    private SoundAttachment attachment;
    private TextView durationText;
    private View maskView;

    private ImageView fadeInBtn;
    private ImageView fadeOutBtn;
    private SeekBar volumeSeekBar;
    private SeekBar speedSeekBar;
    /**
     * Stays false until the first `show`. It decides whether seek-bar values are applied at once
     * or after a delay.
     */
    private boolean initialized = false;

    public SoundAttachmentEditPanel(Context context, RelativeLayout parentView, SoundAttachmentEditListener listener) {

        this.listener = listener;

        panel = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_sound_attachment_edit, parentView, false);
        panel.setVisibility(View.INVISIBLE);
        parentView.addView(panel);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(260);

        panel.findViewById(R.id.cancel_button).setOnClickListener(this);
        panel.findViewById(R.id.done_btn).setOnClickListener(this);
        durationText = panel.findViewById(R.id.crop_btn);
        durationText.setOnClickListener(this);
        fadeInBtn = panel.findViewById(R.id.fadeInBtn);
        fadeInBtn.setOnClickListener(this);
        fadeOutBtn = panel.findViewById(R.id.fadeOutBtn);
        fadeOutBtn.setOnClickListener(this);

        maskView = panel.findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);

        volumeSeekBar = panel.findViewById(R.id.seek_bar);
        volumeSeekBar.setEnableHint(true);
        // Volume runs from 0 to 2 and starts at 1.
        volumeSeekBar.setRange(0,2);
        volumeSeekBar.setShownValue(1);

        speedSeekBar = panel.findViewById(R.id.seek_bar2);
        speedSeekBar.setEnableHint(true);
        // The slider works in log2 units. The converter shows a slider value v as 2^v and maps
        // back with log2, so -2..2 becomes 0.25..4. For example, 1 ↔ 2 and -1 ↔ 0.5.
        speedSeekBar.setRange(-2,2);
        speedSeekBar.setFunc(new SeekBar.ValueConverter() {
            @Override
            public float toDisplay(float value) {
                return (float) Math.pow(2, value);
            }

            @Override
            public float fromDisplay(float value) {
                return (float) (Math.log(value) / Math.log(2));
            }
        });
        speedSeekBar.setShownValue(1);
    }

    /**
     * Notifies the listener first, then slides the panel down by its own height. Visibility is
     * left as it is.
     */
    private void hide() {
        if (listener != null) {
            listener.onPanelHide();
        }

        ObjectAnimator animation = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, 0, panel.getHeight());
        animation.setDuration(300);
        animation.start();
    }

    /**
     * `attachment` must be non-null, because its duration and fields are read at once.
     */
    public void show(SoundAttachment attachment) {
        if (listener != null) {
            listener.onPanelShow();
        }

        ObjectAnimator animation = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, ScreenUtil.dpToPx(250), 0);
        animation.setDuration(300);
        animation.start();
        panel.setVisibility(View.VISIBLE);

        panel.setVisibility(View.VISIBLE);

        this.attachment = attachment;
        // Divides the duration by 1,000,000 and formats it with two decimals, so 2,500,000 shows
        // as "2.50". `String.format` uses the default locale, so the separator may be a comma.
        this.durationText.setText(String.format("%.2f", ((double) attachment.getDuration()) / 1000000.0));
        fadeInBtn.setSelected(attachment.locked);
        fadeOutBtn.setSelected(attachment.hidden);
        // On the first show the seek bars may not be laid out yet, so volume and speed are applied
        // after 50 ms. The runnable reads the field when it runs, so it uses the most recent attachment.
        if (initialized) {
            volumeSeekBar.setShownValue(this.attachment.volume);
            speedSeekBar.setShownValue(this.attachment.speed);
        } else {
            panel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeSeekBar.setShownValue(SoundAttachmentEditPanel.this.attachment.volume);
                    speedSeekBar.setShownValue(SoundAttachmentEditPanel.this.attachment.speed);
                }
            }, 50);
        }

        initialized = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fadeInBtn:
            case R.id.fadeOutBtn:
                // Only flips the view's selected state. The value reaches the attachment on Done.
                view.setSelected(!view.isSelected());
                break;
            case R.id.cancel_button:
                hide();
                break;
            case R.id.done_btn:
                // The attachment is written only when a listener exists, but the panel hides
                // either way.
                if (listener != null) {
                    attachment.locked = fadeInBtn.isSelected();
                    attachment.hidden = fadeOutBtn.isSelected();
                    attachment.volume = volumeSeekBar.getShownValue();
                    attachment.speed = speedSeekBar.getShownValue();
                    listener.onDoneEdit(attachment);
                }

                hide();
                break;
            case R.id.crop_btn:
                // The attachment is passed as it was shown, without the panel's pending edits.
                if (listener != null) {
                    listener.onCropRequested(attachment);
                }
                hide();
                break;
            default:
                break;
        }
    }

    public interface SoundAttachmentEditListener {
        void onPanelShow();
        void onPanelHide();
        void onDoneEdit(SoundAttachment attachment);
        void onCropRequested(SoundAttachment attachment);
    }
}
