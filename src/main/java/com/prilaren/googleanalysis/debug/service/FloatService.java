/*
 * Started service that keeps the float window up while it runs: creation attaches the window and
 * listens for the "action_float_service_op" broadcast, and destruction detaches the window and
 * stops listening. A broadcast carrying a "display" string shows that text in the window's info
 * strip; otherwise a "stop" extra of true stops the service.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.prilaren.googleanalysis.debug.activity.FloatWindow;

public class FloatService extends Service {

    private final static String TAG = "a";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: " );
        registerFloatWindow();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: " );
        super.onDestroy();
        FloatWindow.getInstance().detach();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerFloatWindow(){
        FloatWindow.getInstance().attach(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_float_service_op");
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "display" takes precedence when both extras are present.
            if(intent.getStringExtra("display") != null){
                String text = intent.getStringExtra("display");
                FloatWindow.getInstance().setInfoText(text);
            }else if(intent.getBooleanExtra("stop", false)){
                stopSelf();
            }
        }
    };
}
