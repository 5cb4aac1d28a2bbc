/*
 * Wraps a bound connection to ScheduleService: doBindService starts binding, the connection
 * callback stores the service, and the alarm methods forward to it. The alarm calls need
 * onServiceConnected to have run first, because until then mBoundService is null.
 */
package com.nordano.flipnote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds ScheduleService and hands reminder alarms to it. The service stays known after
 * unbinding, so an activity that unbinds in onStop can still set or cancel alarms on its return.
 */
public class ScheduleClient {
    private final Context mContext;
    private ScheduleService mBoundService;
    private boolean mIsBound;

    public ScheduleClient(Context context) {
        mContext = context;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because ServiceBinder is a local binder, so it hands back the service
            // object itself and calls on it are direct method calls.
            mBoundService = ((ScheduleService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    public void doBindService() {
        mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public void doUnbindService() {
        // Guarded by mIsBound because unbinding a connection that is not bound makes Android throw
        // IllegalArgumentException.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

    public void setAlarmForNotification(Calendar c, MyNote note) {
        mBoundService.setAlarm(c, note);
    }

    public void cancelAlarm(Calendar c, MyNote note) {
        mBoundService.cancelAlarm(c, note);
    }
}
