/*
 * Plain note record with public fields; the no-argument constructor leaves every field at its Java
 * default.
 */
package com.nordano.flipnote;

public class MyNote {

    public long Id;
    public String Title;
    public String Color;
    public int DateCreated;
    public int DateReminder;
    public boolean Archived;

    public MyNote () {
        //do nothing
    }

    public MyNote(String title) {
        this.Title = title;
    }
}
