/*
 * Seek-bar listener tied to one MakeStillVideoActivity. Each value change goes, along with the
 * seek bar and its new float value, to a static MakeStillVideoActivity method.
 */
package com.prilaren.nineties.activity;

import com.prilaren.nineties.widget.SeekBar;

public final class _$$Lambda$MakeStillVideoActivity$hiCaiWPDTIgWyBSqqld443Fa2dI implements SeekBar.SeekValueListener {
    private final MakeStillVideoActivity f$0;

    public _$$Lambda$MakeStillVideoActivity$hiCaiWPDTIgWyBSqqld443Fa2dI(MakeStillVideoActivity makeStillVideoActivity) {
        this.f$0 = makeStillVideoActivity;
    }

    @Override
    public final void onSeekValueChanged(SeekBar seekBar, float f) {
        MakeStillVideoActivity._lambda$hiCaiWPDTIgWyBSqqld443Fa2dI(this.f$0, seekBar, f);
    }
}
