/*
 * Lists FxGroupConfig groups as tappable icons with names and tracks which one is selected.
 * bindItem tags each row view with its adapter position. The click handler installed in
 * createHolder reads that tag, stores it as selectedIndex and passes it to the GroupListener. When
 * refreshOnSelect is true, a tap redraws the whole list so bind shows the selected group with its
 * select cover and black text, and every other group with its default cover and grey text. When it
 * is false, every group is drawn as selected.
 */
package com.prilaren.nineties.activity.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.nineties.model.FxGroupConfig;
import com.ryzenrise.mage.R;

import java.util.List;

public class FxGroupAdapter extends RecyclerView.Adapter<FxGroupAdapter.GroupViewHolder> {

    private Context context;
    private List<FxGroupConfig> groups;
    private GroupListener listener;

    /**
     * Starts at 0, so with refreshOnSelect the first group is highlighted until a tap or
     * setSelectedIndex changes it.
     */
    private int selectedIndex;

    private boolean refreshOnSelect;

    public FxGroupAdapter(Context context, List<FxGroupConfig> groups, boolean refreshOnSelect) {
        this.context = context;
        this.groups = groups;
        this.refreshOnSelect = refreshOnSelect;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The layout id serves as the view type, and createHolder inflates it directly.
        return R.layout.itme_fx_sticker_group_view;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int i) {
        bindItem(groupViewHolder, i);
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public void bindItem(GroupViewHolder holder, int position){
        FxGroupConfig groupConfig = groups.get(position);
        holder.bind(position);
        // Re-tagged on every bind, so a recycled row reports its current position when tapped
        // rather than the one it was created for.
        holder.itemView.setTag(position);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int layoutId){
        final View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The listener is called even when the tapped group was already selected.
                selectedIndex = position;
                if (null != listener){
                    listener.onGroupSelected(position);
                }
                if (refreshOnSelect){
                    notifyDataSetChanged();
                }
            }
        });
        GroupViewHolder viewHolder = new GroupViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Changes the highlight without calling the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.fx_sticker_group_icon);
            nameView = itemView.findViewById(R.id.fx_sticker_group_name);
        }

        public void bind(int position){

            FxGroupConfig config = groups.get(position);
            nameView.setText(config.name);

            String imgUrl;
            if (refreshOnSelect){
                // Example: with selectedIndex 2, the row at position 0 gets defaultCover and
                // 0xff999999, opaque grey. Position 2 gets selectCover and 0xff000000, opaque
                // black.
                if (selectedIndex != position){
                    imgUrl = "file:///android_asset/fxstickergroupimg/" + config.defaultCover;
                    nameView.setTextColor(0xff999999);
                }else {
                    imgUrl = "file:///android_asset/fxstickergroupimg/" + config.selectCover;
                    nameView.setTextColor(0xff000000);
                }
            }else {
                imgUrl = "file:///android_asset/fxstickergroupimg/" + config.selectCover;
                nameView.setTextColor(0xff000000);
            }

            Glide.with(context)
               .load(imgUrl)
               .into(icon);
        }

    }
    public interface GroupListener{
        void onGroupSelected(int position);
    }
}
