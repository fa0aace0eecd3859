/*
 * Shows a full-screen pager of ad images with dot indicators and a close button. On resume the
 * activity rebuilds its ad list, creates one indicator and one page view per ad up to the first ad
 * with no image, then attaches AdPagerAdapter and PageChangeListener. With more than three pages
 * the pager loops: the adapter reports a huge count, and both inner classes map positions back to
 * a page by modulo. Tapping a page opens that ad's store listing.
 */
package com.prilaren.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.ad.model.AdItem;
import com.prilaren.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AdActivity extends Activity {

    private ViewPager viewPager;
    /**
     * Holds one inflated page per valid ad, reused for every pager position that maps to it.
     */
    private List<ViewGroup> pageViews;
    private ViewGroup imageTips;
    /**
     * Parallel to pageViews, so indicator i is highlighted while page i shows.
     */
    private List<ImageView> indicators;

    private List<AdItem> ads;

    /**
     * 初始化指示图标
     */
    private void populateIndicators() {
        // Clears the old dots so that repeated resumes do not stack them.
        imageTips.removeAllViews();
        indicators = new ArrayList<>();
        for (int i = 0; i < countValidAds(); i++) {
            ImageView image = new ImageView(this);
            // These sizes are raw pixels, not dp.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(10, 10);
            image.setLayoutParams(layoutParams);
            indicators.add(image);
            if (i == 0) {
                image.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                image.setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            imageTips.addView(image);
        }
    }

    private void openMarket(String url) {
        // The ad's url is used as a package id inside a market details link.
        String marketUrl = "market://details?id=" + url;
        Uri uri = Uri.parse(marketUrl);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The activity is started from the application context rather than this activity, which
        // requires the new-task flag.
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().startActivity(goMarket);
    }

    private void populatePages() {

        pageViews = new ArrayList<>();
        for (int i = 0; i < countValidAds(); i++) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.ad_page_view, null);
            final ImageView imageView = (ImageView) viewGroup.findViewById(R.id.ad_backgroud);
            imageView.setImageDrawable(ads.get(i).getImageDrawable());
            pageViews.add(viewGroup);
        }

        if (isLooping()) {
            // Starting at size * 100 shows the first ad and leaves many pages to swipe back
            // through; for example, 4 pages start at 400, and 400 % 4 = 0.
            viewPager.setCurrentItem(pageViews.size() * 100);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private boolean isLooping() {
        // Reads pageViews, so it is only valid after populatePages has run.
        return pageViews.size() > 3;
    }

    /**
     * Returns the index of the first ad without a drawable, so ads after a gap are dropped:
     * drawables [a, null, c] give 1, and a list with none missing gives its full size.
     */
    private int countValidAds() {
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).getImageDrawable() == null) {
                return i;
            }
        }
        return ads.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity);
        ads = new ArrayList<>();
    }

    class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets a looping pager scroll practically without end.
            return isLooping() ? Integer.MAX_VALUE : pageViews.size();//3张及以下不循环显示
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions share pages by modulo, so this removes the single view for that ad.
            container.removeView(pageViews.get(position % pageViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            System.out.println("instantiateItem");
            // For example, with 5 pages, position 502 maps to page 2.
            final int index = position % pageViews.size();
            View view = pageViews.get(index);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("urlclick", "urlclick");
                    String url = ads.get(index).getUrl();
                    // Ads without a link do nothing when tapped.
                    if (url == null || url.equals(""))
                        return;
                    openMarket(url);
                }
            });
            container.addView(view,0);
            return view;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        private void updateIndicators(int position) {
            for (int i = 0; i < indicators.size(); i++) {
                if (i == position) {
                    indicators.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    indicators.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reduces a looping position to an indicator index.
            updateIndicators(position % pageViews.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        imageTips = (ViewGroup) findViewById(R.id.image_tips);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        List<AdItem> ads = new ArrayList<>();
        // The list is cleared before it is refilled, so a resumed activity does not keep ads from
        // a previous pass.
        this.ads.clear();
        for (AdItem ad : ads) {
            boolean exist = false;
            for (AdItem existed : this.ads) {
                if(existed.equals(ad)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) this.ads.add(ad);
        }

        // Both steps count the same valid ads, so dots and pages stay the same length; both must
        // run after imageTips and viewPager are looked up.
        populateIndicators();
        populatePages();

        // The adapter and listener read the pageViews that were built just above.
        viewPager.setAdapter(new AdPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves the same as the back key.
                onBackPressed();
            }
        });
    }
}
