package net.jalrodex.qiblasalat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String getAction = intent.getAction();
        // A broadcast without an action throws NullPointerException here, before anything is
        // logged or forwarded.
        Objects.requireNonNull(getAction);
        String str = getAction;
        Log.d("MessageReceiver", str);
        // Only the action and the "query" extra are copied. Other extras are dropped.
        Intent intent2 = new Intent();
        intent2.setAction(intent.getAction());
        intent2.putExtra("query", intent.getStringExtra("query"));
        MessageService.submitMessageWork(context, intent2);
    }
}
