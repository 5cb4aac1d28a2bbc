/*
 * Seeds notes through Host, starts CreateNoteActivity with or without a note id, works the page
 * through menu items, clicks and a synthetic swipe, and then reads the outcome back from
 * DatabaseHelper, the shadow AlarmManager or the started intents. The helpers locate the page on
 * screen, because an existing note sits in a flip view while a new note has only a plain editor.
 * Static MainActivity state is reset before each test because it decides which notes can be paged
 * through.
 */
package com.nordano.flipnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        Host.registerScheduleService();
        MainActivity.ShowArchivedMessages = false;
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    private static CreateNoteActivity open(long noteId) {
        // An id of 0 or less leaves the extra out, which opens an empty new note; setup runs the
        // activity through create, start and resume so that its views exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoteActivity.class);
        if (noteId > 0) {
            intent.putExtra(MainActivity.EXTRA_NOTE_ID, noteId);
        }
        return Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
    }

    /** The page on screen: the flip view's only child, or the plain editor of a new note. */
    private static View page(CreateNoteActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        // The content's child counts as a flip view only when it has exactly one child and that
        // child contains the note editor. A new note's plain layout fails this test and is
        // returned as it is.
        return child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1
                && ((ViewGroup) child).getChildAt(0).findViewById(R.id.note) != null ? ((ViewGroup) child).getChildAt(0) : child;
    }

    private static EditText editor(CreateNoteActivity activity) {
        return (EditText) page(activity).findViewById(R.id.note);
    }

    private static void swipeLeft(CreateNoteActivity activity) {
        View flipView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down at x 300 and an up at x 10 on the same row, 100 ms apart and with no move events
        // between them, make a 290-pixel leftward fling that the flip view turns into the next,
        // older note.
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    private static Calendar tomorrowAt(int hourOfDay) {
        // Tomorrow keeps the alarm in the future, and minute 30 with zero seconds and milliseconds
        // matches what DateTimePicker reads back; tomorrowAt(15) therefore equals a picker set to
        // 15:30 on that date.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, 30);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /**
     * Accept on an empty editor saves nothing. With text, the saved title is trimmed, so the two
     * spaces on each side of "a new note" are dropped.
     */
    @Test
    public void newNoteIsSavedByAcceptUnlessEmpty() {
        CreateNoteActivity activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        assertTrue(db.getAllNotes().isEmpty());

        editor(activity).setText("  a new note  ");
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        assertEquals("a new note", db.getAllNotes().get(0).Title);
    }

    /**
     * Notes are listed newest first, so middle sits at position 1 and a left swipe shows oldest at
     * position 2. Accept saves the page shown after the swipe and leaves middle untouched.
     */
    @Test
    public void existingNoteOpensAtItsPageAndSavesThePageShownAfterAFlip() {
        MyNote oldest = Host.note("oldest", false, 0);
        MyNote middle = Host.note("middle", false, 0);
        Host.note("newest", false, 0);

        CreateNoteActivity activity = open(middle.Id);
        assertEquals("middle", editor(activity).getText().toString());

        swipeLeft(activity);
        assertEquals("oldest", editor(activity).getText().toString());
        editor(activity).setText("oldest, edited");
        shadowOf(activity).clickMenuItem(R.id.action_accept);

        assertEquals("oldest, edited", db.getNote(oldest.Id).Title);
        assertEquals("middle", db.getNote(middle.Id).Title);
    }

    /**
     * Archived notes join the flip view only while ShowArchivedMessages is true. The box's parent
     * row takes the click, and accept stores the unchecked state.
     */
    @Test
    public void archivedNoteShownWhileArchivedAreListedIsUnarchivedByItsBox() {
        Host.note("active", false, 0);
        MyNote archived = Host.note("archived", true, 0);
        MainActivity.ShowArchivedMessages = true;

        CreateNoteActivity activity = open(archived.Id);
        CheckBox archiveCheck = (CheckBox) page(activity).findViewById(R.id.archiveCheck);
        assertEquals("archived", editor(activity).getText().toString());
        assertTrue(archiveCheck.isChecked());

        ((View) archiveCheck.getParent()).performClick();
        assertFalse(archiveCheck.isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        assertFalse(db.getNote(archived.Id).Archived);
    }

    /**
     * The passed text replaces the opened note's stored text in the editor, and that text is what
     * accept saves. An archived note opened while archived notes are unlisted is still the page
     * shown and saved, and other notes stay unchanged. A deleted note's id makes the activity
     * finish at once.
     */
    @Test
    public void openedNoteIsThePageThatIsSavedWithPassedTextOrWhenUnlisted() {
        MyNote shared = Host.note("old text", false, 0);
        MyNote archived = Host.note("archived", true, 0);
        Intent intent = new Intent(app, CreateNoteActivity.class)
                .putExtra(MainActivity.EXTRA_NOTE_ID, shared.Id).putExtra(MainActivity.EXTRA_NOTE_TEXT, "new text");
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        assertEquals("new text", editor(activity).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        assertEquals("new text", db.getNote(shared.Id).Title);

        activity = open(archived.Id);
        assertEquals("archived", editor(activity).getText().toString());
        editor(activity).setText("archived, edited");
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        assertEquals("archived, edited", db.getNote(archived.Id).Title);
        assertEquals("new text", db.getNote(shared.Id).Title);

        // A reminder tapped after its note was deleted
        db.deleteNote(archived.Id);
        assertTrue(open(archived.Id).isFinishing());
    }

    /**
     * With archived notes listed, active notes come first, so position 0 is the active note and
     * position 1 the archived one with a reminder. Page 1 is built and then handed back as the
     * convert view for page 0, which checks that reuse resets the box to unchecked and the
     * reminder label to its empty text.
     */
    @Test
    public void reusedPageShowsTheArchiveBoxAndReminderOfItsNewNote() {
        Host.note("active", false, 0);
        MyNote archived = Host.note("archived", true, (int) (tomorrowAt(9).getTimeInMillis() / 1000));
        MainActivity.ShowArchivedMessages = true;
        CreateNoteActivity activity = open(archived.Id);

        // A flip view hands a page back for reuse: the archived note's page for the active note.
        CreateNoteActivity.NoteViewAdapter adapter = activity.new NoteViewAdapter(activity, activity.allNotes);
        View reused = adapter.getView(0, adapter.getView(1, null, null), null);
        assertFalse(((CheckBox) reused.findViewById(R.id.archiveCheck)).isChecked());
        assertEquals("Remind me", ((TextView) reused.findViewById(R.id.remindMeText)).getText().toString());
    }

    /**
     * first is saved last, so it is the newest and opens at position 0. The settings item toggles
     * the slide: while the slide is open a swipe leaves the page on first, and once it is closed
     * the same swipe reaches second.
     */
    @Test
    public void noteSettingsSlideOpensAndClosesAndStopsFlippingWhileOpen() {
        Host.note("second", false, 0);
        MyNote first = Host.note("first", false, 0);
        CreateNoteActivity activity = open(first.Id);
        SlidingLayer slide = (SlidingLayer) page(activity).findViewById(R.id.slidingLayer1);
        assertFalse(slide.isOpened());

        shadowOf(activity).clickMenuItem(R.id.action_note_settings);
        assertTrue(slide.isOpened());
        assertNotNull(((ImageView) page(activity).findViewById(R.id.slideColorRectangle)).getDrawable());
        swipeLeft(activity);
        assertEquals("first", editor(activity).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_note_settings);
        assertFalse(slide.isOpened());
        swipeLeft(activity);
        assertEquals("second", editor(activity).getText().toString());
    }

    /**
     * Clicking the colour rectangle opens a popup of six choices. Picking blue stores the colour
     * resource's string on the note straight away, with no accept click.
     */
    @Test
    public void colourPickedInThePopupIsSavedOnTheNote() {
        MyNote note = Host.note("colourful", false, 0);
        CreateNoteActivity activity = open(note.Id);
        shadowOf(activity).clickMenuItem(R.id.action_note_settings);

        page(activity).findViewById(R.id.slideColorRectangle).performClick();
        View colours = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(6, ((ViewGroup) colours).getChildCount());
        colours.findViewById(R.id.colorBlue).performClick();

        assertEquals(app.getString(R.color.blue), db.getNote(note.Id).Color);
    }

    /**
     * The picker is set to tomorrow at 15:30. SetDateTime saves the new note, stores that moment
     * in seconds and shows it as the label. It also schedules one alarm at the same moment in
     * milliseconds, whose intent holds the note id and only the first line of the text.
     * DeleteDateTime removes the alarm, zeroes the reminder and restores the label, while
     * CancelDialog only closes the dialog.
     */
    @Test
    public void reminderOnANewNoteSavesItSchedulesTheAlarmAndIsDeletedAgain() {
        CreateNoteActivity activity = open(0);
        editor(activity).setText("call mum\nat home");
        Calendar time = tomorrowAt(15);
        View remindMe = page(activity).findViewById(R.id.remindMeText);

        remindMe.performClick();
        assertTrue(activity.mDateTimeDialog.isShowing());
        DateTimePicker picker = (DateTimePicker) activity.mDateTimeDialog.findViewById(R.id.DateTimePicker);
        picker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        picker.updateTime(15, 30);
        activity.mDateTimeDialog.findViewById(R.id.SetDateTime).performClick();

        MyNote saved = db.getAllNotes().get(0);
        assertEquals((int) (time.getTimeInMillis() / 1000), saved.DateReminder);
        assertEquals(Helper.getDateTime(saved.DateReminder), ((TextView) remindMe).getText().toString());
        assertEquals(1, Host.alarms().size());
        assertEquals(time.getTimeInMillis(), Host.alarms().get(0).triggerAtTime);
        Intent notify = shadowOf(Host.alarms().get(0).operation).getSavedIntent();
        assertEquals(saved.Id, notify.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0));
        assertEquals("call mum", notify.getStringExtra(MainActivity.EXTRA_NOTIFICATION_MESSAGE));

        remindMe.performClick();
        activity.mDateTimeDialog.findViewById(R.id.DeleteDateTime).performClick();
        assertTrue(Host.alarms().isEmpty());
        assertEquals(0, db.getNote(saved.Id).DateReminder);
        assertEquals("Remind me", ((TextView) remindMe).getText().toString());

        remindMe.performClick();
        activity.mDateTimeDialog.findViewById(R.id.CancelDialog).performClick();
        assertFalse(activity.mDateTimeDialog.isShowing());
    }

    /**
     * The dialog exists as soon as the activity opens, with its picker preset from the stored
     * reminder. Hour 15 checks that the hour is set on the 0-23 scale, because a 12-hour value of
     * 3 would read back twelve hours early.
     */
    @Test
    public void storedReminderPresetsThePickerWithItsHourOfDay() {
        Calendar time = tomorrowAt(15);
        MyNote note = Host.note("afternoon", false, (int) (time.getTimeInMillis() / 1000));

        CreateNoteActivity activity = open(note.Id);

        DateTimePicker picker = (DateTimePicker) activity.mDateTimeDialog.findViewById(R.id.DateTimePicker);
        assertEquals(note.DateReminder, picker.getDateUnixTime());
        assertEquals(Helper.getDateTime(note.DateReminder),
                ((TextView) page(activity).findViewById(R.id.remindMeText)).getText().toString());
    }

    /**
     * The chooser wraps the send intent under EXTRA_INTENT, and that intent's EXTRA_TEXT carries
     * the note text.
     */
    @Test
    public void shareSendsTheNoteText() {
        MyNote note = Host.note("share this", false, 0);
        CreateNoteActivity activity = open(note.Id);

        activity.openShareDialog(null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("share this", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The alarm is scheduled first so that its removal can be seen. The negative button keeps the
     * note, and the positive one deletes the note and cancels the alarm. Idling the main looper
     * runs any work still queued on the main thread before the asserts read the database.
     */
    @Test
    public void deleteAsksFirstThenDeletesTheNoteAndItsReminder() {
        Calendar time = tomorrowAt(9);
        MyNote note = Host.note("delete me", false, (int) (time.getTimeInMillis() / 1000));
        new AlarmTask(app, time, note).run();
        CreateNoteActivity activity = open(note.Id);

        activity.deleteNoteDialog(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(db.getNote(note.Id));

        activity.deleteNoteDialog(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getNote(note.Id));
        assertTrue(Host.alarms().isEmpty());
    }

    /**
     * A true result from clickMenuItem shows that home was handled; the parent intent comes from
     * the activity's declared parent.
     */
    @Test
    public void homeGoesUpToTheList() {
        CreateNoteActivity activity = open(0);

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
