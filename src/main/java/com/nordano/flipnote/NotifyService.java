/*
 * Started service that posts a reminder notification for a note when the start intent carries the
 * INTENT_NOTIFY flag. It clears that note's stored reminder in the database and then stops itself.
 * ServiceStarter schedules these intents through AlarmManager, passing the note's first line as
 * the message and its id. Tapping the notification opens MainActivity with the note id, which
 * forwards it to the note editor. Binding returns ServiceBinder, which hands back this instance.
 */
package com.nordano.flipnote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotifyService extends Service {

    private NotificationManager mNM;

    public static final String INTENT_NOTIFY = "com.nordano.flipnote.INTENT_NOTIFY";

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NotifyService", "Received start id " + startId + ": " + intent);

        // Check if this is the intent we saved before.
        if(intent.getBooleanExtra(INTENT_NOTIFY, false)) {
            String message = intent.getStringExtra(MainActivity.EXTRA_NOTIFICATION_MESSAGE);
            // A missing message falls back to a default text, and a missing id reads as 0.
            if (message == null) message = "FlipNote reminder";

            long id = intent.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0);
            showNotification(message, id);
        }

        // We don't care if this service is stopped as we have already delivered the notification.
        return START_NOT_STICKY;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        NotifyService getService() {
            return NotifyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void showNotification(String message, long id) {
        CharSequence text = message;

        CharSequence title = "Reminder";
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, text, when);

        Intent viewNote = new Intent(this, MainActivity.class);
        viewNote.putExtra(MainActivity.EXTRA_NOTE_ID, id);
        viewNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per note, so each notification keeps its own note id
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) id, viewNote, 0);

        notification.setLatestEventInfo(this, title, text, contentIntent);

        // Auto-cancel removes the notification once tapped; sound and vibration use the system
        // defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        //Remove the alarm date from the note
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        MyNote myNote = dbHelper.getNote(id);

        // The note may have been deleted since the alarm was set; then only the notification is
        // posted.
        if (myNote != null)
        {
            myNote.DateReminder = 0;
            dbHelper.save(myNote);
        }

        // The note id cast to int is also the notification id, so a second reminder for the same
        // note replaces the earlier notification instead of adding another.
        mNM.notify((int) id, notification);
        stopSelf();
    }
}
