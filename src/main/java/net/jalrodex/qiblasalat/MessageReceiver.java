/*
 * Forwards each received broadcast as a new intent carrying only the action and the "query" extra
 * to MessageService.submitMessageWork.
 */
package net.jalrodex.qiblasalat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action throws a NullPointerException here before anything is
        // logged or submitted.
        Objects.requireNonNull(action);
        Log.d("MessageReceiver", action);
        Intent workIntent = new Intent();
        workIntent.setAction(intent.getAction());
        workIntent.putExtra("query", intent.getStringExtra("query"));
        MessageService.submitMessageWork(context, workIntent);
    }
}
