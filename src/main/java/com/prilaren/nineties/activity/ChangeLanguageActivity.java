/*
 * Shows the configured languages in a single-column list with the saved locale preselected.
 * Picking a language that differs from the current one stores it through LocaleUtil, reloads the
 * title string, and posts a ChangeLanguageEvent on the default EventBus. Views are bound by
 * ButterKnife in onCreate and unbound in onDestroy.
 */
package com.prilaren.nineties.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.activity.language.LanguageAdapter;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.event.ChangeLanguageEvent;
import com.prilaren.nineties.model.Language;
import com.prilaren.nineties.util.LocaleUtil;
import com.ryzenrise.mage.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ChangeLanguageActivity extends ScreenStateAppCompatActivity {
    @BindView(R.id.setting_title)
    TextView settingTitle;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    /**
     * Returned by ButterKnife.bind and released in onDestroy.
     */
    private Unbinder unbinder;
    @BindView(R.id.languages_list)
    RecyclerView languageList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        unbinder = ButterKnife.bind(this);
        initLanguageList();
        setImmersiveMode();
    }

    private void setImmersiveMode() {
        // Below API 19 the sticky immersive flag is unavailable, so only the navigation and status
        // bars are hidden.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void initLanguageList() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        int checkIndex = 0;
        Locale locale = LocaleUtil.getSavedLocale(this);

        boolean isChecked = false;
        int i = 0;
        // The match builds a Locale from the language code alone, and Locale.equals also compares
        // country, so a saved locale carrying a country never matches, and the list falls back to
        // index 0.
        for (Language language : ConfigManager.getInstance().getLanguages()) {
            Locale l = new Locale(language.languageCode);
            if (l.equals(locale)) {
                isChecked = true;
                break;
            }
            i++;
        }

        // i is the matched position only when the loop broke early.
        checkIndex = isChecked ? i : 0;

        LanguageAdapter adapter = new LanguageAdapter(this,
                ConfigManager.getInstance().getLanguages(),
                checkIndex,
                new LanguageAdapter.LanguageSelectListener() {
                    @Override
                    public void onLanguageSelected(Language language) {
                        // A null selection is ignored.
                        if (language == null) {
                            return;
                        }

                        AnalyticsTracker.logEvent("settings_language_done");

                        Locale locale = new Locale(language.languageCode);
                        // Only an actual change is stored and broadcast, so reselecting the
                        // current language logs the event but posts nothing.
                        if (LocaleUtil.isLocaleChanged(ChangeLanguageActivity.this, locale)) {
                            LocaleUtil.setLocale(ChangeLanguageActivity.this, locale);
                            settingTitle.setText(getString(R.string.language));
                            EventBus.getDefault().post(new ChangeLanguageEvent());
                        }
                    }
                });

        // A vertical grid with one span behaves as a plain list.
        languageList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        languageList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because unbinder is only set once onCreate reaches ButterKnife.bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
