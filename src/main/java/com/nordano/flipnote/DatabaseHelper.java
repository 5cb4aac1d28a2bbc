/*
 * Stores notes in one SQLite table and converts rows to and from MyNote objects. SQLiteOpenHelper
 * runs onCreate for a new database and onUpgrade when the stored schema version is below the
 * declared one. Each query method opens the database, turns every row into a note through
 * retrieveNoteFromCursor, and closes the cursor and database before returning. save and deleteNote
 * also open and close the database on each call. save treats a note whose Id is 0 as not yet
 * stored, and that choice decides between insert and update.
 */
package com.nordano.flipnote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MyNotes";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that hold a lower
     * version.
     */
    private static final int DATABASE_VERSION = 5;
    public static final String DB_MAIN_ID = "noteId";
    public static final String DB_MAIN_TITLE = "title";
    public static final String DB_MAIN_CREATED = "dateCreated";
    public static final String DB_MAIN_REMINDER = "dateReminder";
    public static final String DB_MAIN_COLOR = "color";
    public static final String DB_MAIN_ARCHIVED = "archived";

    private static final String DB_MAIN_TABLE = "todo";

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only for a new database and already has every column, so onUpgrade's ALTER
        // statements are not needed here. save always supplies the creation column as Unix seconds
        // on insert, so the CURRENT_TIMESTAMP default only fills rows inserted some other way.
        db.execSQL("CREATE TABLE " + DB_MAIN_TABLE + " (" +
                DB_MAIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DB_MAIN_TITLE + " TEXT," +
                DB_MAIN_CREATED + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                DB_MAIN_REMINDER + " TIMESTAMP," +
                DB_MAIN_COLOR + "  TEXT," +
                DB_MAIN_ARCHIVED + " INTEGER NOT NULL DEFAULT 0" +
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Columns that already exist make the ALTER fail; those errors are ignored
        try {
            // oldVersion and newVersion are not checked, so all three additions are tried on every
            // upgrade. Each one has its own try block so that one failure does not skip the
            // others.
            db.execSQL("ALTER TABLE " + DB_MAIN_TABLE + " ADD COLUMN " + DB_MAIN_COLOR + " TEXT");
        }catch (Exception e){}
        try {
            db.execSQL("ALTER TABLE " + DB_MAIN_TABLE + " ADD COLUMN " + DB_MAIN_REMINDER + " TIMESTAMP");
        } catch (Exception e){}
        try {
            // SQLite needs a non-null default when adding a NOT NULL column, so existing rows get
            // 0, meaning not archived.
            db.execSQL("ALTER TABLE " + DB_MAIN_TABLE + " ADD COLUMN " + DB_MAIN_ARCHIVED + " INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e){}
    }

    /**
     * Sets and returns note.Id: the new row id after an insert, the same id after a matching
     * update, or -1 when the insert fails or no row matches.
     */
    public long save(MyNote note) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DB_MAIN_TITLE, note.Title);
        cv.put(DB_MAIN_COLOR, note.Color);
        cv.put(DB_MAIN_REMINDER, note.DateReminder);
        // Stored as 0 or 1, and retrieveNoteFromCursor turns any nonzero value back into true.
        cv.put(DB_MAIN_ARCHIVED, note.Archived? 1 : 0);
        if (note.Id == 0) {
            // Milliseconds become seconds, the unit Helper.getDate multiplies back by 1000; for
            // example 5999 ms is stored as 5.
            cv.put(DB_MAIN_CREATED, System.currentTimeMillis() / 1000);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves Id at -1
            // instead of 0.
            note.Id = db.insert(DB_MAIN_TABLE, null, cv);
        } else {
            // The creation time is put into cv only on insert, so an update keeps the stored
            // value.
            int count = db.update(DB_MAIN_TABLE, cv, DB_MAIN_ID + " = " + note.Id, null);
            // No row matched, for example one deleted meanwhile, so nothing was saved.
            if (count == 0) {
                note.Id = -1;
            }
        }
        db.close();
        return note.Id;
    }

    public ArrayList<MyNote> getAllNotes() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MyNote> listItems = new ArrayList<>();
        // Returns only unarchived notes, newest first, because AUTOINCREMENT ids only grow; the
        // result matches getAllNotes(false).
        Cursor cursor = db.rawQuery("SELECT * from "
                + DB_MAIN_TABLE
                + " WHERE " + DB_MAIN_ARCHIVED + " = 0"
                + " ORDER BY "
                + DB_MAIN_ID + " DESC", null);
        // moveToFirst is false for an empty result, so the caller gets an empty list, never null.
        if(cursor.moveToFirst()) {
            do {
                listItems.add(retrieveNoteFromCursor(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listItems;
    }

    public ArrayList<MyNote> getAllNotes(boolean includeArchived) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MyNote> listItems = new ArrayList<>();
        Cursor cursor;
        if(includeArchived) {
            // Sorting archived ASC puts active notes (0) before archived ones (1), and each group
            // is ordered newest first.
            cursor = db.rawQuery("SELECT * from "
                    + DB_MAIN_TABLE
                    + " ORDER BY "
                    + DB_MAIN_ARCHIVED + " ASC, "
                    + DB_MAIN_ID + " DESC", null);
        } else {
            cursor = db.rawQuery("SELECT * from "
                    + DB_MAIN_TABLE
                    + " WHERE " + DB_MAIN_ARCHIVED + " = 0"
                    + " ORDER BY "
                    + DB_MAIN_ID + " DESC", null);
        }
        if(cursor.moveToFirst()) {
            do {
                listItems.add(retrieveNoteFromCursor(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listItems;
    }

    public ArrayList<MyNote> getArchivedNotes() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MyNote> listItems = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * from "
                + DB_MAIN_TABLE
                + " WHERE " + DB_MAIN_ARCHIVED + " = 1"
                + " ORDER BY "
                + DB_MAIN_ID + " DESC", null);
        if(cursor.moveToFirst()) {
            do {
                listItems.add(retrieveNoteFromCursor(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listItems;
    }

    public MyNote getNote(long noteId) {
        SQLiteDatabase db = getReadableDatabase();
        // When no row has this id the cursor is empty and the method returns null.
        Cursor cursor = db.rawQuery("SELECT * from " + DB_MAIN_TABLE + " where " + DB_MAIN_TABLE + "." + DB_MAIN_ID + " = " + noteId, null);
        MyNote note = null;
        if(cursor.moveToFirst()) {
            note = retrieveNoteFromCursor(cursor);
        }
        cursor.close();
        db.close();
        return note;
    }

    public void deleteNote(long id){
        SQLiteDatabase db = getReadableDatabase();
        // Deleting an id that matches no row changes nothing and raises no error.
        db.execSQL("DELETE FROM " + DB_MAIN_TABLE + " WHERE " + DB_MAIN_ID + "=" + id);
        db.close();
    }

    public ArrayList<MyNote> getAllNotesWithReminder() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MyNote> listItems = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * from "
                + DB_MAIN_TABLE
                + " WHERE " + DB_MAIN_REMINDER + " IS NOT NULL AND " + DB_MAIN_REMINDER + " > 0 AND " + DB_MAIN_ARCHIVED + " = 0", null);
        if(cursor.moveToFirst()) {
            do {
                listItems.add(retrieveNoteFromCursor(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listItems;
    }

    /**
     * Columns are looked up by name, so the mapping works with any SELECT * over this table,
     * whatever the column order.
     */
    public MyNote retrieveNoteFromCursor(Cursor cursor) {
        MyNote note = new MyNote();
        note.Id = cursor.getLong(cursor.getColumnIndex(DB_MAIN_ID));
        note.Title = cursor.getString(cursor.getColumnIndex(DB_MAIN_TITLE));
        note.DateCreated = cursor.getInt(cursor.getColumnIndex(DB_MAIN_CREATED));
        note.Color = cursor.getString(cursor.getColumnIndex(DB_MAIN_COLOR));
        // Read as an int, like the creation time, so stored seconds must fit in 32 bits.
        note.DateReminder = cursor.getInt(cursor.getColumnIndex(DB_MAIN_REMINDER));
        note.Archived = cursor.getInt(cursor.getColumnIndex(DB_MAIN_ARCHIVED)) != 0;
        return note;
    }
}
