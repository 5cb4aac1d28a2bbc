/*
 * Main screen of the notes app. It loads notes from DatabaseHelper into two parallel lists:
 * listItems holds the MyNote objects and newData holds trimmed titles that back the adapter. Both
 * lists are kept in step as notes are quick-saved, archived, unarchived or deleted. onCreate
 * forwards a note id from a notification, or shared plain text, to CreateNoteActivity. It also
 * binds ScheduleClient so reminder alarms can be cancelled, and sets up in-app billing and an ad
 * banner. The flags ShowAds and ShowArchivedMessages are static, so they outlive one activity
 * instance; an ad-free purchase or a failed ad load turns ShowAds off and hides the banner.
 */
package com.nordano.flipnote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nordano.flipnote.billing.util.IabHelper;
import com.nordano.flipnote.billing.util.IabResult;
import com.nordano.flipnote.billing.util.Inventory;
import com.nordano.flipnote.billing.util.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MainActivity extends ActionBarActivity {

    /**
     * Intent extra keys; NotifyService and ServiceStarter use the note id and message keys when
     * they build and read reminder intents.
     */
    public final static String EXTRA_NOTE_ID = "com.nordano.flipnote.NOTE_ID";
    public final static String EXTRA_NOTE_TEXT = "com.nordano.flipnote.NOTE_TEXT";
    public final static String EXTRA_NOTIFICATION_MESSAGE = "com.nordano.flipnote.NOTIFICATION_MESSAGE";

    /**
     * Entry i of newData must correspond to entry i of listItems. The adapter counts rows from
     * newData but getView reads listItems, so every insert or removal is done on both lists at the
     * same index.
     */
    ArrayList<String> newData;
    MySimpleArrayAdapter adapter;
    DatabaseHelper databaseHelper;
    ArrayList<MyNote> listItems;
    ScheduleClient scheduleClient;
    /**
     * Static, so these survive a new instance of this activity in the same process; onCreate and
     * showSettingsView read them to decide what to set up and show.
     */
    public static boolean ShowArchivedMessages = false, ShowAds = true;
    /**
     * Position of the row whose popup was opened last; the popup's click listener reads it after
     * the menu is dismissed.
     */
    public int selectedNotePosition;

    /**
     * SKU that is both checked in the inventory query and bought through the settings dialog.
     */
    public static final String SKU_ADFREE = "adfree";
    public IabHelper mHelper;

    /**
     * Runs after the inventory query started once billing setup succeeds. A failed query leaves
     * ads as they are; owning the ad-free SKU turns ShowAds off and hides the banner, only if ads
     * were still on.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }

            if (inventory.hasPurchase(SKU_ADFREE)) {
                if (ShowAds) {
                    ShowAds = false;
                    hideAd();
                }
            }
        }
    };

    /**
     * Receives the outcome of the purchase launched from the settings dialog; a completed ad-free
     * purchase turns ads off for the rest of the process.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(SKU_ADFREE)) {
                // user purchased ad free
                ShowAds = false;
                hideAd();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Reads 0 when the extra is absent; a positive id comes from a tapped reminder
        // notification built by NotifyService.
        long noteId = intent.getLongExtra(EXTRA_NOTE_ID, 0);

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhHScUau+kFvvbYLgv6kioVsqvcaTbdqaw1tBi+ghRoFEN7Q/4tJGYGUCMP271tiobSSZ1iu9eBD6xioveTA5usqrGV/dPlV4BFVIXh2B+RmTqbe0dCPLlPfXb5Wmm1ykdQVrGN0OYhCdAgueZX6Jk7cAptTxV+PyWisOJh9+q/FYzQuBoNxBQ2BmQYwEk2sYZ563sJqNzh420lRkCZah9QnqT0SmGjAFFAQ1jKmuI8HepVOR4eWrmD61vmAg0BgF/VzkBkE0LRhvodDkH7JGsDUk45e1FM2LivCxo6qZGM7pZ0c3QBctbUUj2Slh3HVkYo9J/386dU5V6nwOFLaPiQIDAQAB";

        // Billing is only set up while ads are on, so mHelper stays null otherwise; in that case
        // the settings dialog also hides the purchase checkbox.
        if (ShowAds) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("error", "Problem setting up In-app Billing: " + result);
                    } else {
                        // onDestroy nulls mHelper, so a setup callback arriving after the activity
                        // is gone skips the query.
                        if (mHelper == null) {
                            return;
                        }

                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
        }

        // Opens the note editor on top of this screen; the list below is still built when the
        // intent has no send action.
        if (noteId > 0) {
            Intent noteIntent = new Intent(this, CreateNoteActivity.class);
            noteIntent.putExtra(EXTRA_NOTE_ID, noteId);
            startActivity(noteIntent);
        }

        // For shared plain text, the editor opens with that text, and the list, adapter, database
        // helper and quick-note box are not set up in this branch.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String noteText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (noteText != null) {
                    Intent noteIntent = new Intent(this, CreateNoteActivity.class);
                    noteIntent.putExtra(EXTRA_NOTE_TEXT, noteText);
                    startActivity(noteIntent);
                }
            }
        } else {
            ListView list = (ListView) findViewById(R.id.list);
            list.setSelector(R.layout.rowlayout_selector);

            databaseHelper = new DatabaseHelper(this);
            // Each title is shortened with a limit of 25 for newData, while rows themselves show
            // the first line of the full title read from listItems.
            listItems = databaseHelper.getAllNotes();
            newData = new ArrayList<String>();
            for (MyNote myNote : listItems) {
                newData.add(Helper.trimString(myNote.Title, 25));
            }

            adapter = new MySimpleArrayAdapter(this, newData);

            list.setAdapter(adapter);
            list.setOnItemClickListener(myClickListener);

            final EditText edittext = (EditText) findViewById(R.id.quick_note);
            edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int actionId,
                                              KeyEvent arg2) {
                    boolean handled = false;
                    // The keyboard's send action saves the same way the save button does;
                    // returning false for other actions leaves them to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        saveQuickNote(findViewById(R.id.action_save_quick_note));
                        handled = true;
                    }
                    return handled;
                }
            });

            // Restores the archived section when the static flag stayed on from an earlier
            // instance.
            if (ShowArchivedMessages) {
                showArchivedMessages();
            }
        }

        // Bound on every path through onCreate and unbound in onStop; delete and archive use it to
        // cancel reminder alarms.
        scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();

        // A failed ad load sets ShowAds to false for the process, so a later onCreate skips both
        // billing setup and the ad request and just hides the banner.
        if (ShowAds) {
            AdView mAdView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("353921056029127")
                    .build();

            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    ShowAds = false;
                    hideAd();
                }
            });
        } else {
            hideAd();
        }
    }

    public void hideAd() {
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases billing; setting mHelper to null lets a still-pending setup callback skip its
        // inventory query.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public AdapterView.OnItemClickListener myClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The position indexes listItems directly, matching the row because getView reads the
            // same list.
            MyNote myNote = listItems.get(position);

            // Header test: the label row built by showArchivedMessages has Id 0, Title "Archived"
            // and DateCreated 0, and such a row opens nothing.
            if (myNote.Id == 0 && myNote.Title == "Archived" && myNote.DateCreated == 0) {
                //do nothing
            } else {
                Intent intent = new Intent(view.getContext(), CreateNoteActivity.class);
                intent.putExtra(EXTRA_NOTE_ID, myNote.Id);
                startActivity(intent);
            }
        }
    };

    /**
     * Saves the quick-note text as a new note and puts it at the top of both lists. An empty field
     * does nothing, not even the analytics event. The note is read back with getNote so the row
     * gets the fields the database fills in. An id of 0 or less leaves the lists and field
     * unchanged but still sends the event.
     */
    public void saveQuickNote(View v) {
        EditText textField = (EditText) findViewById(R.id.quick_note);
        String title = textField.getText().toString();
        if (title.length() != 0) {
            MyNote myNote = new MyNote(title);
            long id = databaseHelper.save(myNote);
            myNote.Id = id;
            if (id > 0) {
                MyNote newNote = databaseHelper.getNote(id);
                textField.setText("");
                collapseQuickNote();
                newData.add(0, Helper.trimString(newNote.Title, 25));
                listItems.add(0, newNote);
                adapter.notifyDataSetChanged();
            }

            //Google Analytics
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            easyTracker.send(MapBuilder
                            .createEvent("ui_action",     // Event category (required)
                                    "button_press",  // Event action (required)
                                    "create_quick_note",   // Event label
                                    null)            // Event value
                            .build()
            );
        }
    }

    /**
     * Returns the quick-note box to one line and hides its save button. The empty tag marks the
     * collapsed state that toggleQuickNote checks.
     */
    private void collapseQuickNote() {
        EditText textBox = (EditText) findViewById(R.id.quick_note);
        ViewGroup.LayoutParams layoutParams = textBox.getLayoutParams();
        ImageView expandImage = (ImageView) findViewById(R.id.toggle_quick_note);
        Button actionButton = (Button) findViewById(R.id.action_save_quick_note);

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textBox.setSingleLine(true);
        textBox.setBackgroundResource(R.layout.rect_text_edit);
        expandImage.setImageResource(R.drawable.ic_action_expand);
        expandImage.setTag("");
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Grows the box to fill its parent, allows several lines, shows the save button and asks for
     * the soft keyboard. The "expanded" tag is what toggleQuickNote reads.
     */
    private void expandQuickNote() {
        EditText textBox = (EditText) findViewById(R.id.quick_note);
        ViewGroup.LayoutParams layoutParams = textBox.getLayoutParams();
        ImageView expandImage = (ImageView) findViewById(R.id.toggle_quick_note);
        Button actionButton = (Button) findViewById(R.id.action_save_quick_note);

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textBox.setSingleLine(false);
        textBox.setBackgroundResource(R.layout.rect_text_edit_top_radius);
        expandImage.setImageResource(R.drawable.ic_action_collapse);
        expandImage.setTag("expanded");
        actionButton.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Picks the branch from the toggle image's tag, which the two methods above set.
     * v.findViewById searches v and its children, so v must be that image or contain it.
     */
    public void toggleQuickNote(View v) {
        ImageView expandImage = (ImageView) v.findViewById(R.id.toggle_quick_note);
        if (expandImage.getTag() == "expanded") {
            collapseQuickNote();
        } else {
            expandQuickNote();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and add are consumed here; every other item is passed to the superclass, whose
        // answer is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettingsView();
                break;
            case R.id.action_add:
                Intent intent = new Intent(this, CreateNoteActivity.class);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The archived checkbox starts from ShowArchivedMessages, and the purchase checkbox is hidden
     * once ads are off. On save, the archived section changes only when the box differs from the
     * current flag, so saving twice with it checked does not append the section twice.
     */
    public void showSettingsView() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.settings_dialog);
        dialog.setTitle("Settings");

        final CheckBox showArchivedCheckbox = (CheckBox) dialog.findViewById(R.id.showArchivedCheck);
        final CheckBox purchaseAdFree = (CheckBox) dialog.findViewById(R.id.removeAds);

        if (!ShowAds) {
            purchaseAdFree.setVisibility(View.GONE);
        }

        if (ShowArchivedMessages) {
            showArchivedCheckbox.setChecked(true);
        }

        Button dialogButton = (Button) dialog.findViewById(R.id.saveSettings);
        final Activity activity = this;

        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showArchivedCheckbox.isChecked()) {
                    if (!ShowArchivedMessages) {
                        showArchivedMessages();
                    }
                } else {
                    if (ShowArchivedMessages) {
                        hideArchivedMessages();
                    }
                }

                // Request code 10001 ties the purchase result to this flow. The result returns
                // through onActivityResult to mHelper, which then calls mPurchaseFinishedListener.
                if (purchaseAdFree.isChecked()) {
                    mHelper.launchPurchaseFlow(activity, SKU_ADFREE, 10001,
                            mPurchaseFinishedListener, "abcGhr45ff44#'][");
                }

                dialog.dismiss();
            }
        });

        //Google Analytics
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder
                        .createEvent("ui_action",     // Event category (required)
                                "button_press",  // Event action (required)
                                "open_settings",   // Event label
                                null)            // Event value
                        .build()
        );

        dialog.show();
    }

    /**
     * Billing results must reach mHelper; results it does not consume fall through to the default
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("flipnote", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("flipnote", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * The adapter's row count comes from the newData list it is given, while each row's content is
     * read from listItems at the same position.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final ArrayList<String> values;

        public MySimpleArrayAdapter(Context context, ArrayList<String> values) {
            super(context, R.layout.rowlayout, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, so each row has its own background drawable
            // before it is mutated and recoloured.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView dateView = (TextView) rowView.findViewById(R.id.date);
            ImageView noteActionImage = (ImageView) rowView.findViewById(R.id.note_action);

            MyNote myNote = listItems.get(position);
            labelView.setText(Helper.getFirstLine(myNote.Title));

            // Header row: no background, date or action image, only the "Archived" label.
            if (myNote.Id == 0 && myNote.Title == "Archived" && myNote.DateCreated == 0) {
                LinearLayout row = (LinearLayout) rowView.findViewById(R.id.rowLayout);
                row.setBackgroundResource(0);
                dateView.setVisibility(View.GONE);
                noteActionImage.setVisibility(View.GONE);
            } else {
                dateView.setText(Helper.getDate(myNote.DateCreated));
                // The tag carries the position, so show_note_action_popup knows which note's
                // action image was tapped.
                noteActionImage.setTag(position);

                // Archived notes get a dimmed label colour.
                if (myNote.Archived) {
                    labelView.setTextColor(getResources().getColor(R.color.black_overlay));
                }

                // Takes the major version from the first character of the release string: "4.4.2"
                // gives 4, which is at least 3, so the action image background is drawn at alpha
                // 128 of 255.
                if (android.os.Build.VERSION.RELEASE != null && android.os.Build.VERSION.RELEASE != "" && Character.getNumericValue(android.os.Build.VERSION.RELEASE.charAt(0)) >= 3)
                {
                    noteActionImage.getBackground().setAlpha(128);
                }

                LinearLayout row = (LinearLayout) rowView.findViewById(R.id.rowLayout);
                // mutate, so the colour stays on this row and is not shared by all rows.
                GradientDrawable drawable = (GradientDrawable) row.getBackground().mutate();
                // Color holds a string for Color.parseColor, such as "#FF0000". A null value falls
                // back to the baesh colour resource, used for both the fill and the 1-pixel
                // stroke.
                if (myNote.Color != null) {
                    drawable.setColor(Color.parseColor(myNote.Color));
                    drawable.setStroke(1, Color.parseColor(myNote.Color));
                } else {
                    drawable.setColor(getResources().getColor(R.color.baesh));
                    drawable.setStroke(1, getResources().getColor(R.color.baesh));
                }
            }

            return rowView;
        }
    }

    /**
     * Removes every row whose Archived is true, the header row included, from both lists. indexOf
     * finds the note's position in listItems before the iterator removes it, so newData loses the
     * entry at the matching index.
     */
    public void hideArchivedMessages() {
        Iterator<MyNote> iterator = listItems.iterator();
        while (iterator.hasNext()) {
            MyNote myNote = iterator.next();
            int position = listItems.indexOf(myNote);

            if (myNote.Archived == true) {
                newData.remove(position);
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        ShowArchivedMessages = false;
    }

    /**
     * Appends a header row and then each archived note from the database to the end of both lists.
     * With no archived notes nothing is added, but the flag is still set.
     */
    public void showArchivedMessages() {
        ArrayList<MyNote> archivedNotes = databaseHelper.getArchivedNotes();
        if (archivedNotes.size() > 0) {
            // Archived is true so hideArchivedMessages removes this header along with the notes.
            // Id 0 and DateCreated 0 mark it for the click listener and getView.
            MyNote archivedLabel = new MyNote();
            archivedLabel.Id = 0;
            archivedLabel.Title = "Archived";
            archivedLabel.DateCreated = 0;
            archivedLabel.Archived = true;
            newData.add(archivedLabel.Title);
            listItems.add(archivedLabel);

            for (MyNote myNote : archivedNotes) {
                newData.add(Helper.trimString(myNote.Title, 25));
                listItems.add(myNote);
            }

            adapter.notifyDataSetChanged();
        }
        ShowArchivedMessages = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking begins here and is closed by activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        //Unbind service
        if (scheduleClient != null) {
            // Releases the ScheduleClient bound in onCreate before the activity stops.
            scheduleClient.doUnbindService();
        }
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Sends the full note title, not the shortened display text, through a system chooser.
     */
    public void share(int position) {
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "open_share_dialog", null).build());

        MyNote myNote = listItems.get(position);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, myNote.Title);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Removes the display string, cancels any pending reminder, then deletes the database row and
     * the listItems entry at the same index. DateReminder is in seconds, and 1000L makes the
     * multiplication a long: 3000000 s becomes 3000000000 ms, which is past the int maximum of
     * 2147483647.
     */
    public void delete(int position) {
        MyNote myNote = listItems.get(position);

        newData.remove(position);

        if (myNote.DateReminder > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(myNote.DateReminder * 1000L);
            scheduleClient.cancelAlarm(cal, myNote);
        }

        databaseHelper.deleteNote(myNote.Id);
        listItems.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels any reminder, flips Archived and saves. Archiving removes the row from where it was,
     * while unarchiving keeps the row in place. While the archived section is shown it is rebuilt:
     * hide drops rows whose Archived is true, including the header, and show appends the header
     * and current archived notes from the database.
     */
    public void archive(int position) {
        MyNote myNote = listItems.get(position);
        boolean unarchived = false;

        if (myNote.DateReminder > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(myNote.DateReminder * 1000L);
            scheduleClient.cancelAlarm(cal, myNote);
        }

        if (myNote.Archived) {
            myNote.Archived = false;
            unarchived = true;
        } else {
            myNote.Archived = true;
        }

        databaseHelper.save(myNote);

        if (unarchived == false) {
            newData.remove(position);
            listItems.remove(position);
        }

        if (ShowArchivedMessages) {
            hideArchivedMessages();
            showArchivedMessages();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the row position from the tag set in getView and keeps it in selectedNotePosition for
     * the menu listener; the middle item's label follows the note's current Archived state.
     */
    public void show_note_action_popup(View v) {
        int position = (Integer) v.getTag();
        selectedNotePosition = position;
        MyNote myNote = listItems.get(position);

        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        menu.add("Share");
        if (myNote.Archived) {
            menu.add("Unarchive");
        } else {
            menu.add("Archive");
        }
        menu.add("Delete");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                boolean result = true;

                // Compares the clicked title with the labels added above; any other title returns
                // false so the click is not treated as handled.
                if (title == "Share") {
                    share(selectedNotePosition);
                } else if (title == "Archive" || title == "Unarchive") {
                    archive(selectedNotePosition);
                } else if (title == "Delete") {
                    delete(selectedNotePosition);
                } else {
                    result = false;
                }
                return result;
            }
        });

        popup.show();
    }
}
