/*
 * Tests reminders under Robolectric: AlarmTask schedules an alarm whose intent starts
 * NotifyService, which posts a notification that opens the note in MainActivity and clears its
 * stored reminder, and a boot broadcast reschedules every pending unarchived reminder. Notes come
 * from Host.note, alarms are read back through Host.alarms, and the shadows play the system
 * services.
 */
package com.nordano.flipnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    @Test
    public void alarmStartsNotifyServiceWhichPostsTheNoteAndClearsItsReminder() {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR, 1);
        // Reminders are kept in whole seconds, so the millisecond time is divided by 1000 and cast
        // to int.
        MyNote note = Host.note("water the plant", false, (int) (time.getTimeInMillis() / 1000));
        new AlarmTask(app, time, note).run();
        // The title is edited and the reminder set again.
        note.Title = "water the plants\nall of them";
        // The same note is scheduled a second time; the test then reads only the first alarm and
        // expects the edited title from it, so this run must replace what the first one set up.
        new AlarmTask(app, time, note).run();

        // The host's part: the alarm goes off and starts the service with its saved intent.
        Intent fired = shadowOf(Host.alarms().get(0).operation).getSavedIntent();
        // Flags 0 and start id 1, as for a service's first start.
        Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // Only the title's first line becomes the notification text.
        assertEquals("water the plants", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(note.Id, tap.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0));
        // Zero means the note no longer has a reminder.
        assertEquals(0, db.getNote(note.Id).DateReminder);
    }

    @Test
    public void bootSchedulesEachUnarchivedReminderAgainWithItsOwnNote() {
        int now = (int) (System.currentTimeMillis() / 1000);
        MyNote soon = Host.note("soon", false, now + 3600);
        MyNote later = Host.note("later", false, now + 7200);
        // Archived notes and notes with reminder 0 are left out, so these four notes give two
        // alarms.
        Host.note("archived", true, now + 3600);
        Host.note("no reminder", false, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so the looper must be idled before the alarms are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, Host.alarms().size());
        // Robolectric keeps the intent object that the receiver reuses, not a copy of it as a phone
        // does, so each alarm is told apart by its request code, the note id.
        for (ScheduledAlarm alarm : Host.alarms()) {
            MyNote note = shadowOf(alarm.operation).getRequestCode() == soon.Id ? soon : later;
            // Seconds go back to milliseconds in long arithmetic; an int product would overflow,
            // as 1,700,000,000 seconds times 1000 is far beyond 2^31.
            assertEquals(note.DateReminder * 1000L, alarm.triggerAtTime);
            assertEquals(NotifyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
