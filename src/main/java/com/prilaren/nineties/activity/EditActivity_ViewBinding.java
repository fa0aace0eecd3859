/*
 * Fills EditActivity's annotated view fields from its layout when the activity is bound with
 * ButterKnife, and clears them on unbind. The constructor resolves every field by id and type,
 * failing at once with a message naming the field if a view is absent or of another class. unbind
 * nulls each field the constructor set and drops the target, so the fields read as null afterwards
 * and a second call throws IllegalStateException.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.nineties.widget.ProgressPieView;
import com.prilaren.nineties.widget.ProgressView;
import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private EditActivity target;

  /**
   * Lookups run in declaration order, so the first missing or mistyped view throws and the fields
   * after it stay unset.
   */
  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    // The player container and the static effect and attachment layers must all be RelativeLayouts
    // in the layout.
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'playerContainer'", RelativeLayout.class);
    target.staticEffectLayer = Utils.findRequiredViewAsType(source, R.id.static_effect_layer, "field 'staticEffectLayer'", RelativeLayout.class);
    target.attachmentLayer = Utils.findRequiredViewAsType(source, R.id.attachment_layer, "field 'attachmentLayer'", RelativeLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", ImageView.class);
    target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
    target.progressMask = Utils.findRequiredViewAsType(source, R.id.progress_mask, "field 'progressMask'", RelativeLayout.class);
    // progressView must be the custom ProgressView class, so a layout that declares this id with
    // another view type fails the type check here.
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageView.class);
    target.waterMark = Utils.findRequiredViewAsType(source, R.id.warter_mark_image, "field 'waterMark'", ImageView.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
    // The loading indicator must be an AVLoadingIndicatorView from that library.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.pieView = Utils.findRequiredViewAsType(source, R.id.pie_view, "field 'pieView'", ProgressPieView.class);
    target.exportView = Utils.findRequiredViewAsType(source, R.id.export_view, "field 'exportView'", RelativeLayout.class);
    target.percentText = Utils.findRequiredViewAsType(source, R.id.percent_text, "field 'percentText'", TextView.class);
    // The four effect entry controls are bound as RelativeLayout containers, not ImageViews.
    target.mixEffectBtn = Utils.findRequiredViewAsType(source, R.id.mix_effect_btn, "field 'mixEffectBtn'", RelativeLayout.class);
    target.indieEffectBtn = Utils.findRequiredViewAsType(source, R.id.indie_effect_btn, "field 'indieEffectBtn'", RelativeLayout.class);
    target.audioEffectBtn = Utils.findRequiredViewAsType(source, R.id.audio_effect_btn, "field 'audioEffectBtn'", RelativeLayout.class);
    target.stickerEffectBtn = Utils.findRequiredViewAsType(source, R.id.sticker_effect_btn, "field 'stickerEffectBtn'", RelativeLayout.class);
    // Undo and redo are ImageViews, grouped in the LinearLayout bound as undoRedoLayout.
    target.undoBtn = Utils.findRequiredViewAsType(source, R.id.undo_btn, "field 'undoBtn'", ImageView.class);
    target.redoBtn = Utils.findRequiredViewAsType(source, R.id.redo_btn, "field 'redoBtn'", ImageView.class);
    target.undoRedoLayout = Utils.findRequiredViewAsType(source, R.id.undo_redo_layout, "field 'undoRedoLayout'", LinearLayout.class);
    // The fx sticker edit cancel and start controls are TextViews.
    target.fxStickerEditCancelBtn = Utils.findRequiredViewAsType(source, R.id.fx_sticker_edit_cancel, "field 'fxStickerEditCancelBtn'", TextView.class);
    target.fxStickerEditStartBtn = Utils.findRequiredViewAsType(source, R.id.fx_sticker_edit_start, "field 'fxStickerEditStartBtn'", TextView.class);
    target.tipView1 = Utils.findRequiredViewAsType(source, R.id.tip_view1, "field 'tipView1'", LinearLayout.class);
    target.tipView2 = Utils.findRequiredViewAsType(source, R.id.tip_view2, "field 'tipView2'", LinearLayout.class);
    // handView and handView1 come from different ids, hand_view and tip_icon1.
    target.handView = Utils.findRequiredViewAsType(source, R.id.hand_view, "field 'handView'", ImageView.class);
    target.handView1 = Utils.findRequiredViewAsType(source, R.id.tip_icon1, "field 'handView1'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    // A null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here, in the same order.
    target.playerContainer = null;
    target.staticEffectLayer = null;
    target.attachmentLayer = null;
    target.backBtn = null;
    target.cancelBtn = null;
    target.doneBtn = null;
    target.progressMask = null;
    target.progressView = null;
    target.playBtn = null;
    target.waterMark = null;
    target.loadingGroup = null;
    target.loadingView = null;
    target.pieView = null;
    target.exportView = null;
    target.percentText = null;
    target.mixEffectBtn = null;
    target.indieEffectBtn = null;
    target.audioEffectBtn = null;
    target.stickerEffectBtn = null;
    target.undoBtn = null;
    target.redoBtn = null;
    target.undoRedoLayout = null;
    target.fxStickerEditCancelBtn = null;
    target.fxStickerEditStartBtn = null;
    target.tipView1 = null;
    target.tipView2 = null;
    target.handView = null;
    target.handView1 = null;
  }
}
