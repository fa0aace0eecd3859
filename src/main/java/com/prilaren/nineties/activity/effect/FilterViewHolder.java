/*
 * Holds the views of one filter row and fills them from an EffectInfo: a thumbnail from the app's
 * assets, the display name, and a pro or limited-free badge for users without VIP status.
 */
package com.prilaren.nineties.activity.effect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.model.EffectInfo;
import com.ryzenrise.mage.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    private EffectInfo effectInfo;

    private ImageView image;
    private TextView nameView;
    private TextView proFlag;
    private TextView limitFreeFlag;


    public FilterViewHolder(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.filter_image);
        nameView = itemView.findViewById(R.id.filter_name);
        proFlag = itemView.findViewById(R.id.pro_flag);
        limitFreeFlag = itemView.findViewById(R.id.limit_free_flag);
    }

    public EffectInfo getEffectInfo() {
        return effectInfo;
    }

    public void bind(EffectInfo effectInfo, int position, Context context){
        String picPrefixPath = "file:///android_asset/filterImg";

        String picPath = picPrefixPath + "/" + effectInfo.fn + ".jpg";
        try {
            Glide.with(context)
                    .load(picPath)
                    .into(image);
        } catch (Exception e) {

        }

        nameView.setText(effectInfo.dn);

        // Both badges are hidden first because holders are reused. Without this step, a badge from
        // a previously bound item would stay on screen.
        proFlag.setVisibility(View.INVISIBLE);
        limitFreeFlag.setVisibility(View.INVISIBLE);

        // fs holds a FilterState ordinal. VIP users see no badge, and any item shows at most one
        // badge.
        if (!VipManager.vip){
            if (effectInfo.fs == EffectInfo.FilterState.PRO.ordinal()){
                proFlag.setVisibility(View.VISIBLE);
            }else if (effectInfo.fs == EffectInfo.FilterState.LIMIT_FREE.ordinal()){
                limitFreeFlag.setVisibility(View.VISIBLE);
            }
        }

        // Stored last, so getEffectInfo returns null until the first bind completes.
        this.effectInfo = effectInfo;
    }
}
