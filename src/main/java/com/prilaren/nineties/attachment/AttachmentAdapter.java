/*
 * Shows each attachment as a horizontal bar on a timeline row and lets the user drag, resize and
 * tap the bars. Every bar's left margin and width come from the attachment's start and duration,
 * converted through the TimeScale given to the constructor. During a gesture the bar's pixels are
 * written back into the attachment, and the listener hears each step. All bars share the touch
 * listeners, the snapping list attachViews and the static constants. A touch listener keeps its
 * gesture state in its own fields, which are reset on ACTION_DOWN.
 */
package com.prilaren.nineties.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.attachment.model.Attachment;
import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.util.ScreenUtil;
import com.ryzenrise.mage.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class AttachmentAdapter extends RecyclerView.Adapter {
    /**
     * Label background palette with six entries, picked in bindLabel by attachId modulo the array
     * length.
     */
    private static final int[] colors = new int[]{
            0xFF1FC3FF, 0xFF1FC3FF, 0xFF1FC3FF, 0xFF1FC3FF, 0xFF1FC3FF, 0xFF1FC3FF
    };

    /**
     * Shortest bar a resize or updateLayout will produce, in the same time units as attachment
     * start and duration, converted to pixels through timeScale.
     */
    private static long minDuration = 500000;
    /**
     * Pixel distance under which an edge snaps to another bar's edge. It is computed once, when
     * the class loads.
     */
    private static int snapDistance = ScreenUtil.dpToPx(8.0f);

    private final Context context;
    private TimeScale timeScale;
    private List<Attachment> attachments;
    /**
     * Every bar layout created by a view holder. Entries are never removed, so recycled or
     * detached bars stay in the list and the snap loops must skip them.
     */
    private List<View> attachViews = new ArrayList<>();
    private OnAttachmentActionListener listener;

    /**
     * Drags a whole bar along the timeline. The fields hold values captured on ACTION_DOWN and
     * read on the moves and the final event that follow.
     */
    private View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
        private float downX;
        private int startMargin;
        private long downTime;
        private boolean moved;

        // Checks four alignments against each other bar (own left to their left or right, own
        // right to their left or right). Each hit lowers snapDist, so the closest edge found so
        // far wins. Example: left 103 and another bar at 0..100 give a distance of 3, which is
        // below a threshold of 8, so left becomes 100.
        private int snapPosition(View view, int left, int width) {
            int right = left + width;
            int snapDist = snapDistance;
            for (View v : attachViews) {
                // Skips the dragged bar itself, bars with no parent, and bars whose row is
                // detached, so stale margins of off-screen views are not used as targets.
                if (v == view || v.getParent() == null || ((View) v.getParent()).getParent() == null) {
                    continue;
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                int vLeft = lp.leftMargin;
                int vRight = vLeft + lp.width;

                int ld = Math.abs(vLeft - left);
                if (ld < snapDist) {
                    left = vLeft;
                    snapDist = ld;
                }
                int rd = Math.abs(vRight - left);
                if (rd < snapDist) {
                    left = vRight;
                    snapDist = rd;
                }

                ld = Math.abs(vLeft - right);
                if (ld < snapDist) {
                    left = vLeft - width;
                    snapDist = ld;
                }
                rd = Math.abs(vRight - right);
                if (rd < snapDist) {
                    left = vRight - width;
                    snapDist = rd;
                }
            }
            return left;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tag is set in bind. An unbound view returns false so the event is left to other
            // handlers.
            Attachment attachment = (Attachment) v.getTag();
            if (attachment == null) {
                return false;
            }

            // Lifts the dragged bar above any bars it overlaps.
            v.bringToFront();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            float curX = event.getRawX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = curX;
                startMargin = layoutParams.leftMargin;
                moved = false;
                downTime = System.currentTimeMillis();
                // Keeps the RecyclerView and other ancestors from taking over the gesture to
                // scroll.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                listener.onDrag(attachment, v);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(curX - downX) > ScreenUtil.dpToPx(5.0f)) {
                    moved = true;
                }
                // The start margin plus the finger travel, clamped to [0, timelineWidth - width].
                // Example: margin 200, travel +50, timeline 1000, width 300 gives min(700, 250) =
                // 250.
                int newLeft = (int) Math.max(0, Math.min(timeScale.getTimelineWidth() - layoutParams.width, startMargin + curX - downX));
                layoutParams.leftMargin = snapPosition(v, newLeft, layoutParams.width);
                v.setLayoutParams(layoutParams);
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The start is updated on every move, so onDrag sees the snapped position as a
                // time.
                attachment.setStart(timeScale.pixelToTime(layoutParams.leftMargin));
                listener.onDrag(attachment, v);
            } else {
                // An ACTION_UP within 600 ms and without travel beyond 5 dp counts as a tap.
                // performClick then reaches itemClickListener, set in bindLabel, and
                // onDragFinished is not sent.
                if (event.getAction() == MotionEvent.ACTION_UP && !moved && System.currentTimeMillis() - downTime < 600) {
                    v.performClick();
                    return true;
                }
                // Reached on cancel and on any other action, and on an up after a move or a long
                // press. It commits the start and reports the end of the drag.
                attachment.setStart(timeScale.pixelToTime(layoutParams.leftMargin));
                listener.onDragFinished(attachment);
                return false;
            }
            return true;
        }
    };

    /**
     * Resizes a bar from a view inside it. The touched view's parent is the bar, whose width
     * changes while its left margin stays fixed.
     */
    private View.OnTouchListener resizeTouchListener = new View.OnTouchListener() {
        private float downX;
        private int startWidth;
        private long downTime;
        private boolean moved;

        // Snaps only the right edge (left + width) to other bars' left or right edges. It keeps
        // the closest match below snapDistance and returns the adjusted width.
        private int snapWidth(View view, int left, int width) {
            int right = left + width;
            int snapDist = snapDistance;
            for (View v : attachViews) {
                if (v == view || v.getParent() == null) {
                    continue;
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                int vLeft = lp.leftMargin;
                int vRight = vLeft + lp.width;

                int ld = Math.abs(vLeft - right);
                if (ld < snapDist) {
                    width = vLeft - left;
                    snapDist = ld;
                }
                int rd = Math.abs(vRight - right);
                if (rd < snapDist) {
                    width = vRight - left;
                    snapDist = rd;
                }
            }
            return width;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View container = (View) v.getParent();
            // The width belongs to the parent bar, not the touched view, so the parent's params
            // are read and changed.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            container.bringToFront();
            Attachment attachment = (Attachment) v.getTag();
            if (attachment == null) {
                return false;
            }

            float curX = event.getRawX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = curX;
                startWidth = layoutParams.width;
                moved = false;
                downTime = System.currentTimeMillis();
                v.getParent().requestDisallowInterceptTouchEvent(true);
                listener.onDrag(attachment, container);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(curX - downX) > ScreenUtil.dpToPx(5.0f)) {
                    moved = true;
                }
                // The start width plus the travel, clamped between the pixel width of minDuration
                // and the space left to the timeline end. Example: margin 800, timeline 1000,
                // start width 150, travel +100 gives min(200, 250) = 200.
                int newWidth = (int) Math.max(timeScale.timeToPixel(minDuration), Math.min(timeScale.getTimelineWidth() - layoutParams.leftMargin, startWidth + curX - downX));
                layoutParams.width = snapWidth(container, layoutParams.leftMargin, newWidth);
                container.setLayoutParams(layoutParams);
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The duration follows the width live, like the start does in the move listener.
                attachment.setDuration(timeScale.pixelToTime(layoutParams.width));
                listener.onDrag(attachment, container);
            } else {
                // The same tap rule as for dragging: a short press without movement becomes a
                // click instead of a finished resize.
                if (event.getAction() == MotionEvent.ACTION_UP && !moved && System.currentTimeMillis() - downTime < 600) {
                    v.performClick();
                    return true;
                }
                attachment.setDuration(timeScale.pixelToTime(layoutParams.width));
                listener.onDragFinished(attachment);
                return false;
            }
            return true;
        }
    };

    /**
     * Reached through performClick from a tap on a bar. It does nothing without a listener or an
     * attachment tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }

            Attachment attachment = (Attachment) view.getTag();
            if (attachment == null) {
                return;
            }
            listener.onItemClick(attachment);
        }
    };

    /**
     * Set on funcButton only for sound attachments. It finds the attachment through the button's
     * tag.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }

            Attachment attachment = (Attachment) view.getTag();
            if (attachment == null) {
                return;
            }

            listener.onDeleteClick(attachment);
        }
    };

    public AttachmentAdapter(Context context,
                             OnAttachmentActionListener listener,
                             TimeScale timeScale) {
        this.context = context;
        this.listener = listener;
        this.timeScale = timeScale;
        // The list starts empty, and rows appear only through addAttachment.
        attachments = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return attachments == null ? 0 : attachments.size();
    }

    /**
     * Reserves the id first so nextId never hands it out. If an attachment with the same id
     * exists, this one takes its place (or the row is only refreshed if it is the same object),
     * and that index is returned. Otherwise it is inserted at index 0. Example: [id3, id1] plus a
     * new id1 object replaces index 1 and returns 1.
     */
    public int addAttachment(Attachment attachment) {
        Attachment.reserveId(attachment.attachId);

        for (int i = 0; i < attachments.size(); i++) {
            Attachment a = attachments.get(i);
            // intValue compares the numbers. == on two Integer objects would compare references.
            if (a.attachId.intValue() == attachment.attachId.intValue()) {
                if (a != attachment) {
                    attachments.remove(i);
                    attachments.add(i, attachment);
                }
                notifyItemChanged(i);
                return i;
            }
        }

        // New attachments go first, so the newest row is at the top.
        attachments.add(0, attachment);
        notifyItemInserted(0);
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the RecyclerView supplies the layout
        // params that updateLayout casts.
        View view = LayoutInflater.from(context).inflate(R.layout.item_attach_view, viewGroup, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((AttachmentViewHolder) viewHolder).bind(attachments.get(i));
    }

    /**
     * Returns the live list. Changes made through it send no notify calls.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Releases the id even when no row matches. Returns the removed attachment, or null.
     */
    public Attachment removeAttachment(int attachId) {
        Attachment.releaseId(attachId);

        for (int i = 0; i < attachments.size(); i++) {
            Attachment a = attachments.get(i);
            if (a.attachId == attachId) {
                attachments.remove(i);
                notifyItemRemoved(i);
                return a;
            }
        }
        return null;
    }

    /**
     * Holds one row: a full-timeline-width background and a bar whose left margin and width encode
     * start and duration.
     */
    private class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout attachLayout;
        private final View attachBg;
        private final ImageView funcButton;
        private final TextView titleLabel;

        public AttachmentViewHolder(final View v) {
            super(v);
            this.attachBg = v.findViewById(R.id.attach_bg);
            this.attachLayout = (RelativeLayout) v.findViewById(R.id.attach_layout);
            this.funcButton = (ImageView) attachLayout.findViewById(R.id.func_button);
            this.titleLabel = (TextView) attachLayout.findViewById(R.id.title_label);

            // The bar itself is the drag target for moveTouchListener.
            attachLayout.setOnTouchListener(moveTouchListener);

            // Registers the bar once as a snap target for the other bars.
            if (!attachViews.contains(attachLayout)) {
                attachViews.add(attachLayout);
            }
        }

        /**
         * Sizes the row to the timeline, then places the bar. If the bar runs past the end, it is
         * shortened to fit. If less than the minimum width remains, a minimum-width bar is pinned
         * to the end. Either way the attachment is written back. Example: timeline 1000, minimum
         * 50, left 980, width 100 gives width 50 at left 950. With left 900 it gives width 100.
         */
        private void updateLayout(Attachment attachment) {
            RecyclerView.LayoutParams vbLayoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            vbLayoutParams.width = timeScale.getTimelineWidth();
            attachBg.getLayoutParams().width = timeScale.getTimelineWidth();

            // 限制控件的最小宽度
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachLayout.getLayoutParams();
            layoutParams.width = timeScale.timeToPixel(attachment.getDuration());
            layoutParams.leftMargin = timeScale.timeToPixel(attachment.getStart());

            int minPixelWidth = timeScale.timeToPixel(minDuration);
            int pixelMaxWidth = timeScale.getTimelineWidth();
            if (layoutParams.width + layoutParams.leftMargin > pixelMaxWidth) {
                if (pixelMaxWidth - layoutParams.leftMargin < minPixelWidth) {
                    layoutParams.width = minPixelWidth;
                    layoutParams.leftMargin = pixelMaxWidth - minPixelWidth;
                    attachment.setStart(timeScale.pixelToTime(layoutParams.leftMargin));
                    attachment.setDuration(minDuration);
                } else {
                    layoutParams.width = pixelMaxWidth - layoutParams.leftMargin;
                    attachment.setDuration(timeScale.pixelToTime(layoutParams.width));
                }
            }
        }

        /**
         * Only sound attachments get a title, a label color and the delete handler. Every bar gets
         * the item click handler.
         */
        private void bindLabel(Attachment attachment) {
            int colorIndex = attachment.attachId % colors.length;
            if (attachment.type == AttachmentType.ATTACHMENT_SOUND) {
                titleLabel.setText(((SoundAttachment) attachment).title);
                titleLabel.setBackgroundColor(colors[colorIndex]);
                funcButton.setOnClickListener(deleteClickListener);
            }

            attachLayout.setOnClickListener(itemClickListener);
        }

        /**
         * The tags are how the shared listeners find the attachment. updateLayout runs last
         * because it may change the attachment's start and duration.
         */
        public void bind(final Attachment attachment) {
            // store attachment in tag of itemView and children
            itemView.setTag(attachment);
            attachLayout.setTag(attachment);
            funcButton.setTag(attachment);
            funcButton.setBackgroundResource(R.drawable.adjust_btn_delete);
            bindLabel(attachment);
            updateLayout(attachment);

            if (attachment.type == AttachmentType.ATTACHMENT_SOUND) {
                titleLabel.setText(((SoundAttachment) attachment).title);
            }
        }
    }

    /**
     * onDrag fires on down and on each move, together with the bar view. onDragFinished fires when
     * a non-tap gesture ends. onItemClick fires on a tap, and onDeleteClick from the function
     * button.
     */
    public interface OnAttachmentActionListener {
        void onDrag(Attachment attachment, View attachView);

        void onDragFinished(Attachment attachment);

        void onItemClick(Attachment attachment);

        void onDeleteClick(Attachment attachment);
    }
}
