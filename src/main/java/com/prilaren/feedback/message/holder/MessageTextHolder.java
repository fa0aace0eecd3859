/*
 * Binds a text message and, for incoming messages whose text holds an email address, shows a
 * button that copies that address to the clipboard and confirms with a toast.
 */
package com.prilaren.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prilaren.res.R;
import com.prilaren.feedback.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextHolder extends MessageHolder {

    private TextView contentTextView;
    private TextView copyEmailBtn;

    public MessageTextHolder(@NonNull View itemView) {
        super(itemView);

        contentTextView = itemView.findViewById(R.id.chat_item_content_text);
        copyEmailBtn = itemView.findViewById(R.id.tv_copy_email);
    }

    /**
     * 从字符串中找到邮箱地址
     */
    public static String findEmail(String content) {
        if (content == null) {
            return null;
        }

        //1.定义正则
        String regex = "\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)";

        //2.针对正则表达式进行编译
        //3.获取匹配器 Matcher 的对象
        Pattern pattern = Pattern.compile(regex);

        // Matches word characters, an '@', word characters, then '.com.cn', '.com' or '.cn'; a
        // dotted name before the '@' is cut to the part after its last dot, and a domain with an
        // extra dotted level before the suffix gives no match.
        Matcher matcher = pattern.matcher(content);

        // find returns only the first match; text with no match yields null, as does null input.
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);

        contentTextView.setText(data.getContent());

        String email = findEmail(data.getContent());
        // The copy button shows only for messages not sent by this user; email is captured per
        // bind, so a click copies the address found in this row's text.
        if (email != null && !this.message.isFromMe()) {
            copyEmailBtn.setVisibility(View.VISIBLE);
        } else {
            copyEmailBtn.setVisibility(View.GONE);
        }
        copyEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", email);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.copy_tip), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
