/*
 * Lets the user pick a sound from three tabbed panels: two grids of sound groups for sources 1 and
 * 2, and a flat list of all sound configs. Tab child i in tabBar shows panelContainer child i, so
 * both containers must keep the same order and count. Choosing a sound goes to AudioCropActivity
 * (request 100), choosing a group goes to SoundListActivity (request 200), and the import button
 * opens the system audio picker (request 300), whose file is checked and then cropped. Any
 * successful result other than 300 is handed back unchanged to this activity's caller, and this
 * activity finishes.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.util.UriUtil;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.audio.SoundCategoryAdapter;
import com.prilaren.nineties.audio.SoundListAdapter;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.model.SoundConfig;
import com.prilaren.nineties.model.SoundGroupConfig;
import com.prilaren.nineties.widget.OGridLayoutManager;
import com.ryzenrise.mage.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoundGroupActivity extends ScreenStateAppCompatActivity implements View.OnClickListener, SoundCategoryAdapter.OnCategoryClickListener, SoundListAdapter.OnSoundClickListener {

    private LinearLayout tabBar;
    private FrameLayout panelContainer;
    private RecyclerView firstRecycler;
    private RecyclerView secondRecycler;
    private RecyclerView thirdRecycler;



    /**
     * Lower-case extensions accepted from the audio picker; the file's extension is lower-cased
     * before lookup, so entries must stay lower case.
     */
    private static Set<String> supportedExtensions=new HashSet<String>();

    static
    {
        supportedExtensions.add("mp3");
        supportedExtensions.add("m4a");
        supportedExtensions.add("ogg");
        supportedExtensions.add("flac");
        supportedExtensions.add("ape");
        supportedExtensions.add("wma");
        supportedExtensions.add("mid");
        supportedExtensions.add("vqf");
        supportedExtensions.add("aac");

    }


    /**
     * Every tabBar child gets this listener, which is why onClick treats any view not matched by
     * id as a tab.
     */
    private void initViews() {
        tabBar = findViewById(R.id.tab_bar);
        panelContainer = findViewById(R.id.panel_container);
        firstRecycler = findViewById(R.id.recyclerView1);
        secondRecycler = findViewById(R.id.recyclerView2);
        thirdRecycler = findViewById(R.id.recyclerView3);

        findViewById(R.id.recordBtn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.selectSoundBtn).setOnClickListener(this);

        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Groups are fetched per source number, 1 for the first grid and 2 for the second; the third
     * panel lists every sound config in one vertical list.
     */
    private void initLists() {
        List<SoundGroupConfig> configList1 = ConfigManager.getInstance().getSoundGroups(1);
        SoundCategoryAdapter categoryAdapter1 = new SoundCategoryAdapter( configList1,this);
        categoryAdapter1.setOnCategoryClickListener(this);
        firstRecycler.setAdapter(categoryAdapter1);
        firstRecycler.setLayoutManager(new OGridLayoutManager(this, 2));

        List<SoundGroupConfig> configList2 = ConfigManager.getInstance().getSoundGroups(2);
        SoundCategoryAdapter categoryAdapter2 = new SoundCategoryAdapter( configList2,this);
        categoryAdapter2.setOnCategoryClickListener(this);
        secondRecycler.setAdapter(categoryAdapter2);
        secondRecycler.setLayoutManager(new OGridLayoutManager(this, 2));

        SoundListAdapter soundListAdapter = new SoundListAdapter(ConfigManager.getInstance().getSoundConfigs(),this);
        soundListAdapter.setOnSoundClickListener(this);
        thirdRecycler.setAdapter(soundListAdapter);
        thirdRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onSoundClick(SoundConfig config) {
        Intent intent = new Intent(this, AudioCropActivity.class);
        intent.putExtra("path",EffectResourceManager.getInstance().getAudioFile(config.filename).
                getPath());

        // Passes the source of the group that owns this sound, read through config.owner.
        intent.putExtra("from", config.owner.from);
        startActivityForResult(intent, 100);
    }

    /**
     * The group is identified to SoundListActivity by its source and its position in that source's
     * list; SoundListActivity reads the same list back with get(categoryIndex), so both must see
     * it in the same order.
     */
    @Override
    public void onCategoryClick(SoundGroupConfig config) {
        Intent intent = new Intent(this, SoundListActivity.class);
        intent.putExtra("from", config.from);
        intent.putExtra("categoryIndex", ConfigManager.getInstance().getSoundGroups(config.from).indexOf(config));
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any request are ignored and the screen stays open.
        if(resultCode!=RESULT_OK){
            return;
        }
        if(requestCode==300){
            String audioPath;
            try{
                // A URI the path helper cannot resolve, whether it throws or returns null, ends
                // with the same toast.
                audioPath= UriUtil.getPath(this,data.getData());
            }catch (Exception e){
                ToastUtil.showShortToast("Can't parse this file path");
                return;
            }
            if(audioPath==null){
                ToastUtil.showShortToast("Can't parse this file path");
                return;
            }
            // The extension is the text after the last dot, e.g. "/music/Song.MP3" gives "MP3",
            // lower-cased to "mp3" and accepted; with no dot the index is -1, so the whole path,
            // such as "/music/song", is compared and rejected.
            int index = audioPath.lastIndexOf(".");
            String ext=audioPath.substring(index+1);
            if(!supportedExtensions.contains(ext.toLowerCase())){
                ToastUtil.showShortToast("Not supported file");
                return;
            }
            Intent intent = new Intent(this, AudioCropActivity.class);
            intent.putExtra("path",audioPath);
            // Imported files are sent with source 3, the same value SoundListActivity falls back
            // to when no "from" extra is present.
            intent.putExtra("from", 3);
            startActivityForResult(intent, 100);
        }

        else {
            // Results from the crop (100) and the group list (200) land here; passing the data on
            // with RESULT_OK returns the chosen audio straight to this activity's caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recordBtn){
            // Record returns no sound, only the record_sound flag set to true, and closes this
            // screen.
            Intent intent = new Intent();
            intent.putExtra("record_sound",true);
            setResult(RESULT_OK,intent);
            finish();
        }
        else if (view.getId() == R.id.back_btn)
            finish();
        else if(view.getId() == R.id.selectSoundBtn){
            AnalyticsTracker.logEvent("Add_Import_sound");
            try{
                Intent chooseAudio = new Intent(Intent.ACTION_GET_CONTENT);
                chooseAudio.setType("audio/*");
                chooseAudio.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(chooseAudio,300);
            }
            catch (Exception e){
                // no app available to pick audio
            }
        }
        else{
            // Marks only the clicked tab as selected and shows only its panel; the others become
            // INVISIBLE, which keeps their layout space.
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                View child = tabBar.getChildAt(i);
                child.setSelected(view == child);
                panelContainer.getChildAt(i).setVisibility(view == child ? View.VISIBLE : View.INVISIBLE);
                // Opening tab 1 logs an analytics event, and opening tab 2 rebinds the full sound
                // list so its rows show current data.
                if(i==1&&view == child){
                    AnalyticsTracker.logEvent("Add_Sound_effect");
                }
                if (i==2&&view == child)
                    thirdRecycler.getAdapter().notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_select);

        initViews();
        initLists();
        // Simulating a click on the first tab sets the initial selection and makes only panel 0
        // visible; it must follow initViews, which assigns tabBar.
        onClick(tabBar.getChildAt(0));
    }


    @Override
    protected void onPause() {
        // Stops any preview started from the full list when the screen leaves the foreground; the
        // cast relies on initLists having set a SoundListAdapter on thirdRecycler.
        super.onPause();
        ((SoundListAdapter)thirdRecycler.getAdapter()).stopPlayback();
    }
}
