/*
 * Shows the sounds of one group chosen in SoundGroupActivity, looked up from the "from" and
 * "categoryIndex" extras. Tapping a sound opens AudioCropActivity with request 100, and a
 * successful crop result is passed back to the caller before this screen finishes. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy; download events redraw one row
 * and VIP state changes redraw all rows. Playback started from the list stops on pause.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.audio.SoundListAdapter;
import com.prilaren.nineties.event.SoundDownloadEvent;
import com.prilaren.nineties.event.VipStateChangeEvent;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.model.SoundConfig;
import com.prilaren.nineties.model.SoundGroupConfig;
import com.prilaren.nineties.widget.LLinearLayoutManager;
import com.ryzenrise.mage.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoundListActivity extends ScreenStateAppCompatActivity implements View.OnClickListener, SoundListAdapter.OnSoundClickListener {

    private RecyclerView recyclerView;
    private int from;
    private List<SoundConfig> sounds;

    private SoundListAdapter adapter;

    private void initRecyclerView() {
        adapter = new SoundListAdapter(sounds,this);
        adapter.setOnSoundClickListener(this);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onSoundClick(SoundConfig config) {
        if (sounds == null)
            return;

        // A sound outside this group's list is logged and ignored instead of being cropped.
        int index = sounds.indexOf(config);
        if (index == -1) {
            Log.e("SoundListActivity", "onSoundItemSelect: " + "所选音频无效");
            return;
        }

        Intent intent = new Intent(this, AudioCropActivity.class);
        intent.putExtra("path", EffectResourceManager.getInstance().getAudioFile(config.filename).
                getPath());
        // When the sound has no owning group, null is stored for "from" instead of a source
        // number.
        intent.putExtra("from", config.owner == null ? null : config.owner.from);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the crop request is relayed; anything else leaves this
        // list open.
        if (resultCode != RESULT_OK || requestCode != 100)
            return;
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_list);

        recyclerView = findViewById(R.id.recycler_view);
        TextView titleLabel = findViewById(R.id.title_label);
        findViewById(R.id.back_btn).setOnClickListener(this);

        // Missing extras fall back to source 3 and the first group; the pair must name an existing
        // group, since get(categoryIndex) reads it directly.
        from = getIntent().getIntExtra("from", 3);
        int categoryIndex = getIntent().getIntExtra("categoryIndex", 0);
        SoundGroupConfig groupConfig = ConfigManager.getInstance().getSoundGroups(from).get(categoryIndex);
        sounds = groupConfig.sounds;
        titleLabel.setText(groupConfig.category);
        initRecyclerView();
        // Registration comes after the adapter is created because both event handlers use it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.stopPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSoundDownloadEvent(SoundDownloadEvent event) {
        // Only the row whose sound matches the event target is redrawn; events for sounds outside
        // this group are ignored.
        int index = adapter.getSounds().indexOf(event.target);
        if (index != -1) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row from current data each time the screen returns to the foreground.
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStateChange(VipStateChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
