/*
 * Checks DatabaseHelper's storage rules on Robolectric's SQLite: save inserts once and then
 * updates, queries filter and order notes in a set way, and an older file keeps its rows when
 * opened.
 */
package com.nordano.flipnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    /**
     * Ends each title with ';', so order and contents compare as one string: two notes give "a;b;"
     * and none gives "".
     */
    private static String titles(ArrayList<MyNote> notes) {
        StringBuilder titles = new StringBuilder();
        for (MyNote note : notes) {
            titles.append(note.Title).append(';');
        }
        return titles.toString();
    }

    /**
     * Host.note has already saved the note and set its Id, so this save updates that row; it
     * returns the same Id and the count stays at 1.
     */
    @Test
    public void saveInsertsANewNoteThenUpdatesIt() {
        MyNote note = Host.note("draft", false, 0);
        note.Title = "final";
        note.Color = "#ff90caf9";

        assertEquals(note.Id, db.save(note));
        assertEquals(1, db.getAllNotes().size());
        MyNote stored = db.getNote(note.Id);
        assertEquals("final", stored.Title);
        assertEquals("#ff90caf9", stored.Color);

        db.deleteNote(note.Id);
        assertNull(db.getNote(note.Id));
    }

    /**
     * Active notes come before archived ones, each group newest first. The reminder query takes
     * only active notes with a non-zero reminder, so archived old is left out even though its
     * reminder is 1000.
     */
    @Test
    public void queriesSelectAndOrderActiveArchivedAndReminderNotes() {
        Host.note("active old", false, 1000);
        Host.note("archived old", true, 1000);
        Host.note("active new", false, 0);
        Host.note("archived new", true, 0);

        assertEquals("active new;active old;", titles(db.getAllNotes()));
        assertEquals("active new;active old;", titles(db.getAllNotes(false)));
        assertEquals("active new;active old;archived new;archived old;", titles(db.getAllNotes(true)));
        assertEquals("archived new;archived old;", titles(db.getArchivedNotes()));
        assertEquals("active old;", titles(db.getAllNotesWithReminder()));
    }

    /**
     * A version 1 file holding only noteId, title and dateCreated is written under the helper's
     * database name before any call on db. The first query then meets that file and keeps its row,
     * and saving a colour and a reminder afterwards shows that the added columns work.
     */
    @Test
    public void upgradeFromAnOlderVersionKeepsNotesAndAddsTheMissingColumns() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("MyNotes"), null);
        old.execSQL("CREATE TABLE todo (noteId INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " dateCreated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
        old.execSQL("INSERT INTO todo (title, dateCreated) VALUES ('kept', 1400000000)");
        old.setVersion(1);
        old.close();

        MyNote kept = db.getAllNotes().get(0);
        assertEquals("kept", kept.Title);
        assertEquals(1400000000, kept.DateCreated);
        assertNull(kept.Color);
        assertFalse(kept.Archived);

        kept.Color = "#ff90caf9";
        kept.DateReminder = 1500000000;
        db.save(kept);
        assertEquals("kept;", titles(db.getAllNotesWithReminder()));
    }
}
