/*
 * Stateless MediaPlayer prepared listener shared through INSTANCE; it captures nothing and passes
 * the prepared player straight to a static Vip2Activity method.
 */
package com.prilaren.nineties.activity;

import android.media.MediaPlayer;

public final class _$$Lambda$Vip2Activity$_zHHMQrlZTx9ndMAvApaEGEuTJc implements MediaPlayer.OnPreparedListener {
    public static final _$$Lambda$Vip2Activity$_zHHMQrlZTx9ndMAvApaEGEuTJc INSTANCE = new _$$Lambda$Vip2Activity$_zHHMQrlZTx9ndMAvApaEGEuTJc();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private _$$Lambda$Vip2Activity$_zHHMQrlZTx9ndMAvApaEGEuTJc() {
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        Vip2Activity._lambda$_zHHMQrlZTx9ndMAvApaEGEuTJc(mediaPlayer);
    }
}
