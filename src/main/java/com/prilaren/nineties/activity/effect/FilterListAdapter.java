/*
 * Shows a list of EffectInfo filters in a RecyclerView and reports press-and-hold gestures on rows
 * to a FilterListener. createHolder inflates each row and attaches one shared touch listener and
 * one shared long-click listener. bindItem fills the row through FilterViewHolder and stores the
 * bound EffectInfo as the row view's tag. Both listeners read that tag to find the item under the
 * finger. A long click starts a hold and reports onFilterLongClick, and lifting the finger reports
 * onFilterRelease.
 */
package com.prilaren.nineties.activity.effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.util.DeviceUtil;
import com.ryzenrise.mage.R;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private Context context;
    private List<EffectInfo> filters;
    private FilterListener listener;

    private boolean pressing = false;

    /**
     * Every row shares this listener. Returning false leaves the event to the view's own handling,
     * which is what still detects the long press that starts a hold.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_UP:
                    if (listener != null){
                        listener.onFilterRelease((EffectInfo) v.getTag());
                        // Lets the RecyclerView intercept touches again, undoing the block set
                        // when the long click began.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // On Meizu devices a cancelled touch also ends the press.
                    if (DeviceUtil.getManufacturer().equals("Meizu")){
                        listener.onFilterRelease((EffectInfo) v.getTag());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // With no listener the long click is not consumed, so neither the hold nor the block
            // on the parent starts.
            if (listener != null){
                pressing = false;
                listener.onFilterLongClick((EffectInfo) v.getTag());
                // Keeps the parent, for example a scrolling RecyclerView, from taking over the
                // gesture while the finger stays down, so the ACTION_UP that ends the hold reaches
                // this row.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (v.getTag() != null){
                    AnalyticsTracker.logEvent("Mage资源","Mixeffect_press",((EffectInfo)v.getTag()).fn);
                }
                return true;
            }
            return false;
        }
    };

    public interface FilterListener{
        void onFilterLongClick(EffectInfo info);
        void onFilterRelease(EffectInfo info);
    }

    public FilterListAdapter(Context context, List<EffectInfo> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * The layout resource id doubles as the view type, and createHolder inflates whatever id it
     * receives, so every row uses item_filter_list.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_filter_list;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void bindItem(FilterViewHolder holder, int position) {
        holder.bind(filters.get(position), position, context);
        // Must come after bind, because the holder records its EffectInfo at the end of bind.
        // Otherwise a recycled row would keep the previous item's tag.
        holder.itemView.setTag(holder.getEffectInfo());
    }

    /**
     * Replaces the list reference rather than its contents, then redraws every row.
     */
    public void setFilters(List<EffectInfo> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnTouchListener(touchListener);
        view.setOnLongClickListener(longClickListener);
        return new FilterViewHolder(view);
    }

    /**
     * Returns the same list instance the adapter reads from, so rows reflect edits made through it
     * only after a notify call.
     */
    public List<EffectInfo> getFilters() {
        return filters;
    }
}
