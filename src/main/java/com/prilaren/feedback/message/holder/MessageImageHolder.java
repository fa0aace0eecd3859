/*
 * Holds an image message row made of a preview image inside a bubble mask frame, with fields for
 * the preview and full-size image URLs and the image ratio; binding runs only the base class's
 * work.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prilaren.res.R;
import com.prilaren.feedback.BubbleMaskFrame;
import com.prilaren.feedback.message.Message;

public class MessageImageHolder extends MessageHolder {

    private ImageView contentImageView; //聊天中的预览图
    private BubbleMaskFrame maskFrame;

    private String url; //预览图地址
    private String bigUrl; //大图地址
    private double ratio; //宽高比

    public MessageImageHolder(@NonNull View itemView) {
        super(itemView);

        contentImageView = itemView.findViewById(R.id.chat_item_image);
        maskFrame = itemView.findViewById(R.id.chat_item_bubble_frame);
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Passes ratio to the frame before reading its maskWidth and maskHeight, then applies those as
     * the image's layout width and height, so the image takes the mask's size.
     */
    private void setMaskSize() {
        maskFrame.setRatio(ratio);
        ViewGroup.LayoutParams lp = contentImageView.getLayoutParams();
        lp.width = maskFrame.maskWidth;
        lp.height = maskFrame.maskHeight;
        contentImageView.setLayoutParams(lp);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);
    }
}
