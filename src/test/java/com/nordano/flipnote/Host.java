/*
 * Supplies the device-side pieces Robolectric leaves to its caller, so activities can bind
 * ScheduleService and schedule alarms that tests then read back. It also seeds notes directly and
 * searches popup content.
 */
package com.nordano.flipnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/**
 * The host's part, which the phone does and Robolectric leaves to its caller.
 */
final class Host {
    private Host() {
    }

    /** Lets bindService hand ScheduleService's binder to ScheduleClient. */
    static void registerScheduleService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created through Robolectric so that the binder comes from a live
        // instance; ScheduleClient casts that binder to reach the service.
        ScheduleService service = Robolectric.buildService(ScheduleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScheduleService.class), service.onBind(null));
    }

    /**
     * The note is saved at once, so the returned note already has its Id; reminder is in seconds,
     * with 0 meaning none.
     */
    static MyNote note(String title, boolean archived, int reminder) {
        MyNote note = new MyNote(title);
        note.Archived = archived;
        note.DateReminder = reminder;
        new DatabaseHelper(RuntimeEnvironment.getApplication()).save(note);
        return note;
    }

    static List<ScheduledAlarm> alarms() {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** The list in a popup's content, such as a popup menu's items. */
    static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth-first in child order and returns the first ListView found. A view that is
        // not a ViewGroup ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findListView(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
