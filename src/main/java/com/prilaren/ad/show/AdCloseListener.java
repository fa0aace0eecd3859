package com.prilaren.ad.show;

public interface AdCloseListener {
    void onAdClosed();
}
