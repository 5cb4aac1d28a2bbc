package com.nordano.flipnote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTask implements Runnable{
     // The date selected for the alarm
     private final Calendar date;
     private final Context context;
     private final AlarmManager am;
     private final MyNote note;
     public  AlarmTask(Context context, Calendar date, MyNote note) {
    	 this.context=context;
         this.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         this.date=date;
         this.note=note;
     }
    @Override
     public void run() {
        // Clears any alarm already set for this note before setting the new one, so each note
        // keeps at most one pending reminder.
        cancel();
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        intent.putExtra(MainActivity.EXTRA_NOTIFICATION_MESSAGE,Helper.getFirstLine(note.Title));
        intent.putExtra(MainActivity.EXTRA_NOTE_ID,note.Id);
        // The note id, narrowed to int, is the request code, so each note gets its own
        // PendingIntent; ids above Integer.MAX_VALUE wrap and can share a code.
        // cancel() leaves the PendingIntent in place, so its extras are updated to the current title.
        PendingIntent operation = PendingIntent.getService(context, (int)note.Id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);        
         am.set( AlarmManager.RTC_WAKEUP,date.getTimeInMillis(), operation);         
     }
    public void cancel() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        intent.putExtra(MainActivity.EXTRA_NOTIFICATION_MESSAGE,Helper.getFirstLine(note.Title));
        intent.putExtra(MainActivity.EXTRA_NOTE_ID,note.Id);
        PendingIntent operation = PendingIntent.getService(context, (int)note.Id, intent, PendingIntent.FLAG_ONE_SHOT);
        // Must build the same component and request code as run(), because AlarmManager removes
        // only alarms whose PendingIntent matches this one.
        am.cancel(operation);
    }
 }
