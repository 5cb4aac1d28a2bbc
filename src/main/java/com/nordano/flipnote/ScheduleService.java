/*
 * Exposes itself to bound clients through a local binder and turns each alarm request into a fresh
 * AlarmTask built from the given time and note.
 */
package com.nordano.flipnote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Bound by ScheduleClient; sets and cancels a note's reminder alarm through AlarmTask.
 */
public class ScheduleService extends Service {

    public class ServiceBinder extends Binder {
        /**
         * Returns the enclosing instance, so callers invoke setAlarm and cancelAlarm on it
         * directly.
         */
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setAlarm(Calendar c, MyNote note) {
        new AlarmTask(this, c, note).run();
    }

    public void cancelAlarm(Calendar c, MyNote note) {
        new AlarmTask(this, c, note).cancel();
    }
}
