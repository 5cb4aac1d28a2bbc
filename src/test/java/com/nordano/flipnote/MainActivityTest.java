/*
 * Seeds notes through Host, starts MainActivity and acts through menu items, row clicks, the row
 * popup menu, the settings dialog or an incoming intent. It then checks the rows, the database,
 * the scheduled alarms or the next started activity. The list can hold an Archived header row
 * between active and archived notes, so positions shift whenever archived notes are shown.
 */
package com.nordano.flipnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.flipnote.billing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        Host.registerScheduleService();
        MainActivity.ShowArchivedMessages = false;
        MainActivity.ShowAds = true;
        IabHelper.setPaidForTest(MainActivity.SKU_ADFREE, false);
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View row(MainActivity activity, int position) {
        // The row is built fresh with no convert view, so it reflects the adapter's data even for
        // rows that are not laid out.
        ListView list = (ListView) activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.label)).getText().toString();
    }

    private static int rowColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.rowLayout).getBackground()).getColor().getDefaultColor();
    }

    private static int rows(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount();
    }

    private static void saveSettings(boolean showArchived, boolean removeAds) {
        // Works on whichever dialog opened last, so the settings item must have been clicked just
        // before.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.showArchivedCheck)).setChecked(showArchived);
        ((CheckBox) dialog.findViewById(R.id.removeAds)).setChecked(removeAds);
        dialog.findViewById(R.id.saveSettings).performClick();
    }

    /** Picks an item of the row menu that the note_action image of the given row opens. */
    private static void rowMenu(MainActivity activity, int position, String item) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // getChildAt counts laid-out children, so position matches the list position only while
        // the list is scrolled to its top.
        list.getChildAt(position).findViewById(R.id.note_action).performClick();
        ListView menu = Host.findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Items are matched by their text, and a missing item fails the test instead of passing
        // silently.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(item)) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the row menu");
    }

    /**
     * Of the three notes, the archived one is hidden, and blue was saved last so it is row 0. A
     * row shows only the first line of its note, the creation date, and the stored colour, or
     * baesh when the note has none.
     */
    @Test
    public void listShowsUnarchivedNotesNewestFirstWithDateAndColour() {
        MyNote first = Host.note("first line\nsecond line", false, 0);
        Host.note("archived", true, 0);
        MyNote blue = new MyNote("blue note");
        blue.Color = app.getString(R.color.blue);
        db.save(blue);

        MainActivity activity = start();

        assertEquals(2, rows(activity));
        assertEquals("blue note", label(activity, 0));
        assertEquals("first line", label(activity, 1));
        View blueRow = row(activity, 0);
        View firstRow = row(activity, 1);
        assertEquals(Helper.getDate(db.getNote(first.Id).DateCreated),
                ((TextView) firstRow.findViewById(R.id.date)).getText().toString());
        assertEquals(Color.parseColor(blue.Color), rowColor(blueRow));
        assertEquals(app.getResources().getColor(R.color.baesh), rowColor(firstRow));
    }

    /**
     * Saving a quick note puts it at the top, clears the field and hides the save button. After
     * two toggles the field is still empty, so a click on the hidden button adds nothing. The
     * keyboard's send action saves in the same way as the button.
     */
    @Test
    public void quickNoteTogglesAndSavesToTopButIgnoresEmptyText() {
        Host.note("older", false, 0);
        MainActivity activity = start();
        EditText quickNote = (EditText) activity.findViewById(R.id.quick_note);
        View saveButton = activity.findViewById(R.id.action_save_quick_note);

        activity.findViewById(R.id.toggle_quick_note).performClick();
        assertEquals(View.VISIBLE, saveButton.getVisibility());
        quickNote.setText("buy milk");
        saveButton.performClick();

        assertEquals("buy milk", label(activity, 0));
        assertEquals("", quickNote.getText().toString());
        assertEquals(View.GONE, saveButton.getVisibility());
        assertEquals(2, db.getAllNotes().size());

        activity.findViewById(R.id.toggle_quick_note).performClick();
        activity.findViewById(R.id.toggle_quick_note).performClick();
        assertEquals(View.GONE, saveButton.getVisibility());
        saveButton.performClick();
        assertEquals(2, rows(activity));

        quickNote.setText("sent from the keyboard");
        quickNote.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("sent from the keyboard", label(activity, 0));
        assertEquals(3, db.getAllNotes().size());
    }

    /**
     * With archived notes shown, row 1 is the Archived header and starts nothing, while row 0
     * opens the editor on its note id.
     */
    @Test
    public void rowOpensItsNoteButTheArchivedHeaderOpensNothing() {
        MyNote active = Host.note("active", false, 0);
        Host.note("archived", true, 0);
        MainActivity.ShowArchivedMessages = true;
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list);

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(active.Id, opened.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0));
    }

    /**
     * The new-note intent carries no id, so the default 0 is read back.
     */
    @Test
    public void addMenuItemOpensANewNote() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_add);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0));
    }

    /**
     * Showing archived notes gives three rows: the active note, the header and the archived note.
     * A second start() sees the same three rows, so the choice lasts for the process, and the
     * dialog reopens with the box checked.
     */
    @Test
    public void settingsShowAndHideArchivedNotesForTheProcess() {
        Host.note("active", false, 0);
        Host.note("archived", true, 0);
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        saveSettings(true, false);
        assertEquals(3, rows(activity));
        assertEquals("Archived", label(activity, 1));
        assertEquals("archived", label(activity, 2));
        assertEquals(3, rows(start()));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.showArchivedCheck)).isChecked());
        saveSettings(false, false);
        assertEquals(1, rows(activity));
        assertEquals(1, rows(start()));
    }

    /**
     * Ticking remove ads without a purchase leaves both the banner and ShowAds as they were.
     */
    @Test
    public void unpaidPurchaseLeavesTheAdBanner() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        saveSettings(false, true);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(MainActivity.ShowAds);
    }

    /**
     * The purchase is marked after start, so it takes effect only when settings are saved. Later
     * starts also hide the banner and the remove ads box.
     */
    @Test
    public void boughtAdFreeHidesTheBanner() {
        MainActivity activity = start();
        IabHelper.setPaidForTest(MainActivity.SKU_ADFREE, true);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        saveSettings(false, true);

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        MainActivity later = start();
        assertEquals(View.GONE, later.findViewById(R.id.adView).getVisibility());
        shadowOf(later).clickMenuItem(R.id.action_settings);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.removeAds).getVisibility());
    }

    /**
     * When the purchase is owned before start, the banner is hidden without any settings step and
     * ShowAds is turned off.
     */
    @Test
    public void ownedAdFreeHidesTheBannerAtStart() {
        IabHelper.setPaidForTest(MainActivity.SKU_ADFREE, true);

        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
        assertTrue(!MainActivity.ShowAds);
    }

    @Test
    public void rowMenuSharesTheNote() {
        Host.note("share me", false, 0);
        MainActivity activity = start();

        rowMenu(activity, 0, "Share");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * remind is saved first, so it is the older note at row 1. The activity goes through pause,
     * stop, restart, start and resume before the menu acts. Archiving still cancels the alarm set
     * beforehand, marks the note archived and leaves only other in the list.
     */
    @Test
    public void rowMenuArchivesAfterComingBackAndCancelsTheReminder() {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        MyNote remind = Host.note("remind me", false, (int) (time.getTimeInMillis() / 1000));
        Host.note("other", false, 0);
        new AlarmTask(app, time, remind).run();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        MainActivity activity = controller.get();

        rowMenu(activity, 1, "Archive");

        assertTrue(Host.alarms().isEmpty());
        assertTrue(db.getNote(remind.Id).Archived);
        assertEquals(1, rows(activity));
        assertEquals("other", label(activity, 0));
    }

    /**
     * Deleting the only note through its row menu removes its alarm, its row and its database
     * entry.
     */
    @Test
    public void rowMenuDeletesTheNoteAndCancelsTheReminder() {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        MyNote remind = Host.note("remind me", false, (int) (time.getTimeInMillis() / 1000));
        new AlarmTask(app, time, remind).run();
        MainActivity activity = start();

        rowMenu(activity, 0, "Delete");

        assertTrue(Host.alarms().isEmpty());
        assertNull(db.getNote(remind.Id));
        assertEquals(0, rows(activity));
    }

    /**
     * Newest first, the list starts as second, first, the Archived header, old archived.
     * archive(0) moves second to the head of the archived part. archive(3) on an archived row
     * unarchives old archived, which lands after first. The first note saved, Id 1 in a fresh
     * database, is then no longer archived.
     */
    @Test
    public void archiveAndUnarchiveKeepBothListsAndTheHeaderInStep() {
        Host.note("old archived", true, 0);
        Host.note("first", false, 0);
        Host.note("second", false, 0);
        MainActivity.ShowArchivedMessages = true;
        MainActivity activity = start();

        activity.archive(0);
        assertLabels(activity, "first", "Archived", "second", "old archived");

        activity.archive(3);
        assertLabels(activity, "first", "old archived", "Archived", "second");
        assertTrue(!db.getNote(1).Archived);
    }

    private static void assertLabels(MainActivity activity, String... labels) {
        // Beyond the visible labels, each entry of newData must equal the 25-character trimmed
        // title at the same index of listItems, header included.
        assertEquals(labels.length, rows(activity));
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(activity, i));
            assertEquals(Helper.trimString(activity.listItems.get(i).Title, 25), activity.newData.get(i));
        }
    }

    /**
     * Shared plain text makes MainActivity start the editor. That intent, given to a new
     * CreateNoteActivity, fills its editor with the text.
     */
    @Test
    public void sharedTextOpensANewNoteHoldingIt() {
        MainActivity.ShowArchivedMessages = true;
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shared).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, opened).setup().get();
        assertEquals("shared text", ((EditText) editor.findViewById(R.id.note)).getText().toString());
    }

    /**
     * An intent carrying a note id, as a reminder tap sends, is passed on to CreateNoteActivity
     * with the same id.
     */
    @Test
    public void reminderTapOpensItsNote() {
        MyNote note = Host.note("reminded", false, 0);
        Intent tap = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTE_ID, note.Id);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(note.Id, opened.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0));
    }
}
