package com.prilaren.ad.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that show ads.
 */
public class AdBaseActivity extends AppCompatActivity {
}
