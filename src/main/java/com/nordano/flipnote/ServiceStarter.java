/*
 * Broadcast receiver that registers an alarm again for each note that has a reminder, each alarm
 * starting NotifyService with the note's first line and id.
 */
package com.nordano.flipnote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ServiceStarter extends BroadcastReceiver {
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        RescheduleAlerts();
    }

    /**
     * One Intent is reused, but its extras are set before each PendingIntent is made. The note id
     * as request code gives each note its own PendingIntent. DateReminder in seconds is multiplied
     * by 1000L for the milliseconds that RTC_WAKEUP expects.
     */
    public void RescheduleAlerts()
    {
        DatabaseHelper db = new DatabaseHelper(mContext);
        ArrayList<MyNote> listItems = db.getAllNotesWithReminder();

        Intent notifyIntent = new Intent(mContext, NotifyService.class);
        notifyIntent.putExtra(NotifyService.INTENT_NOTIFY, true);
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if(listItems.size() > 0) {
            for (MyNote myNote : listItems) {
                notifyIntent.putExtra(MainActivity.EXTRA_NOTIFICATION_MESSAGE, Helper.getFirstLine(myNote.Title));
                notifyIntent.putExtra(MainActivity.EXTRA_NOTE_ID, myNote.Id);

                PendingIntent pendingIntent = PendingIntent.getService(mContext, (int)myNote.Id, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
                am.set(AlarmManager.RTC_WAKEUP, myNote.DateReminder*1000L, pendingIntent);
            }
        }
    }
}
