/*
 * Help screen that explains the PRO subscription options. onCreate inflates the layout, binds the
 * four annotated views through Butter Knife, wires the back button, then builds the help text in
 * setupSubscriptionText. That text is one SpannableStringBuilder assembled in reading order from
 * bold questions, plain answers, bold prices and a clickable help link, and it is set on tvSubTip
 * with link movement enabled. The navigation bar is hidden again whenever window focus changes.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.nineties.billing.VipManager;
import com.ryzenrise.mage.R;

public class SubscribeInfoActivity extends ScreenStateAppCompatActivity {
    /**
     * These fields are filled by SubscribeInfoActivity_ViewBinding when ButterKnife.bind runs, so
     * they must not be private and each id must exist in activity_subscribe_info.
     */
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.terms_of_use)
    TextView termsBtn;
    @BindView(R.id.privacy_policy)
    TextView privacyBtn;

    @BindView(R.id.tv_sub_tip)
    TextView tvSubTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_info);

        // Binding must follow setContentView, because the views are found in the inflated content,
        // and precede initClickListeners, which dereferences the fields.
        ButterKnife.bind(this);
        initClickListeners();
    }

    private void initClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The text is built only after binding, because it is written into tvSubTip.
        setupSubscriptionText();
    }

    /**
     * Below KitKat only the navigation-hide flag applies; from KitKat on, IMMERSIVE_STICKY is
     * added so a bar revealed by a swipe hides again by itself.
     */
    private void updateSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplying on every focus change, gained or lost, restores the hidden navigation bar
        // after the system has cleared the flags.
        updateSystemUi();
    }

    private void setupSubscriptionText(){
        // getPrice returns null when no price is known for the product id, and a string resource
        // then supplies the price shown.
        String month = VipManager.getPrice("com.ryzenrise.mage.monthly");
        if(month==null){
            month=getString(R.string.monthly_price);
        }
        String year = VipManager.getPrice("com.ryzenrise.mage.yearly");
        if(year==null){
            year=getString(R.string.yearly_price);
        }

        // The one-time price has no string resource and falls back to a literal.
        String ontTime = VipManager.getPrice("com.ryzenrise.mage.onetime");
        if(ontTime==null){
            ontTime="$8.99";
        }

        // Each bold piece is its own SpannableString with a span from 0 to its length, so
        // appending it styles exactly that text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
        // after it from taking the style.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString question1 = new SpannableString("What services can I get after upgrading to PRO?");
        question1.setSpan(new StyleSpan(Typeface.BOLD),0,question1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(question1);



        builder.append("\n\nUnlock the PRO version of MAGE, you can use all the resource: 36+ glitch effects, 76+ layers, 60+ stickers, 200+ hot songs(These numbers are constantly being refreshed). At the same time, there are no ads, and the saved videos do not have the MAGE logo, which means you can share your masterpiece with your social network without the annoying logo.\n\n");

        SpannableString question2 = new SpannableString("What does the different subscription prices mean?");
        question2.setSpan(new StyleSpan(Typeface.BOLD),0,question2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(question2);


        builder.append("\n\nWe offer three subscription options: monthly subscription, yearly subscription and one-time purchase subscription.\n" +
                "The difference between these three  subscription options is the service time you can get. No matter which way, the service content you get is the same, which you can see clearly in the previous question.\n" );

        builder.append("• Monthly： ");

        // Each price is inserted between its label and its description, so the bullet order
        // monthly, yearly, forever follows the order of the appends.
        SpannableString monthsp = new SpannableString(month);
        monthsp.setSpan(new StyleSpan(Typeface.BOLD),0,monthsp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(monthsp);

        builder.append("\n" +
                "With this service, you can get 3 days free trail for the paid service. If you do not cancel your subscription within three days after purchasing, Google play will auto-renew the service monthly.\n" +
                "• Yearly： ");

        SpannableString yearsp = new SpannableString(year);
        yearsp.setSpan(new StyleSpan(Typeface.BOLD),0,yearsp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(yearsp);

        builder.append("\n" +
                "Purchasing this service means that you can enjoy the use of paid services for one year from the time of purchase. When one year expires, Google Play will automatically charge for the next year. If you want to cancel the subscription for the next year, please cancel it within this paid period.\n" +
                "• Forever： ");


        SpannableString forevsp = new SpannableString(ontTime);
        forevsp.setSpan(new StyleSpan(Typeface.BOLD),0,forevsp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(forevsp);

        builder.append("\n" +
                "With this subscription, you only need to purchase once, and you can permanently use all resources and permanently enjoy paid related services (including features and resources updated in later versions). " +
                "\n\nAttention:There are also discounts on subscription price that may be available at certain periods of time, so the price may vary at certain time periords and on certain conditions.\n\n");

        SpannableString question3 = new SpannableString("How to cancel the free trail or subscription renewal?");
        question3.setSpan(new StyleSpan(Typeface.BOLD),0,question3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(question3);

        builder.append("\n" +
                "\n" +
                "You can disable automatic subscription renewal any time through Google play. So please rest assured to buy. You can cancel your subscription at any time (except for forever service).\n" +
                "\n" +
                "Find out how to manage your subscription here:\n");

        String url = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DDesktop&hl=en";
        SpannableString urlss = new SpannableString(url);
        urlss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link opens it with ACTION_VIEW in whichever app handles web URLs.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        },0,urlss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(urlss);


        builder.append("\n" +
                "\n" +
                "For any additional questions, please go back to the setting page and press the [feedback].\n" +
                "We will read your feedback carefully and contact you as soon as possible.");


        tvSubTip.setText(builder);
        // LinkMovementMethod forwards taps on the TextView to the ClickableSpan; without it the
        // link text would not respond.
        tvSubTip.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
