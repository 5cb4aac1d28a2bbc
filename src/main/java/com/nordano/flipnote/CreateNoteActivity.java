/*
 * Edits one note: a new note gets a single-page layout, while an existing note is shown among all
 * notes in a FlipViewController whose pages NoteViewAdapter builds. The static currentView records
 * the page on screen, and widget lookups search it, falling back to the activity's own layout when
 * no page is recorded. saveNote copies the editor text and archive checkbox into currentNote and
 * writes it through DatabaseHelper; the accept action, colour choice and reminder buttons all go
 * through it. Reminders are scheduled through ScheduleClient, bound in onCreate and unbound on
 * stop or when navigating up.
 */
package com.nordano.flipnote;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.aphidmobile.utils.AphidLog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateNoteActivity extends ActionBarActivity {
	/**
	 * Only created for existing notes; it stays null on the new-note screen, which is why the
	 * sliding layer's listeners check it.
	 */
	private FlipViewController flipView;
	/**
	 * The note on the visible page; the flip listener replaces it on every flip, so saving,
	 * sharing, colour and reminder actions follow the page on screen.
	 */
	private MyNote currentNote = null;
	/**
	 * Built on the first openColorSelection call and reused afterwards.
	 */
	private PopupWindow colorPopup = null;
	public ScheduleClient scheduleClient;
	public  Dialog mDateTimeDialog;
	/**
	 * Cleared on every flip so the slide's colour swatch is redrawn for the new note the next time
	 * the menu opens.
	 */
	private boolean colorRectangleIsDrawn = false;
	public ArrayList<MyNote> allNotes;
	private DatabaseHelper databaseHelper;
	/**
	 * Static and shared with NoteViewAdapter; it is cleared together with
	 * FlipViewController.currentView at the start of onCreate so a page from an earlier screen is
	 * never searched.
	 */
	private static View currentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		Intent intent = getIntent();
		// An id of 0, also the default when the extra is absent, selects the new-note layout.
		long noteId = intent.getLongExtra(MainActivity.EXTRA_NOTE_ID, 0);
		String noteText = intent.getStringExtra(MainActivity.EXTRA_NOTE_TEXT);		
		currentView = null;
		FlipViewController.currentView = null;
		
		if (noteId == 0) {
			setContentView(R.layout.activity_create_note);
			currentNote = new MyNote();
			EditText note = (EditText) findViewById(R.id.note);
			if (noteText != "" && noteText!= null)
			{
				note.setText(noteText);
			}
		} else {
			databaseHelper = new DatabaseHelper(this);
			// Must run before InitilizeDateTimePicker, which reads currentNote to preload the
			// picker.
			currentNote = databaseHelper.getNote(noteId);
			// A reminder tapped after its note was deleted finds no note, and the list stays.
			if (currentNote == null) {
				finish();
				return;
			}
			
			if(MainActivity.ShowArchivedMessages) {
				allNotes = databaseHelper.getAllNotes(true);
			} else {
				allNotes = databaseHelper.getAllNotes();
			}
			// The passed text replaces the loaded title on the note's page; it reaches the database
			// when saveNote runs.
			if (noteText != "" && noteText != null) {
				currentNote.Title = noteText;
			}
			
			// If the note is not in the list, for example when archived notes are hidden, it is
			// added as the last page and the flip view opens there.
			int index = 0;
			int currentPosition = 0;
			
			// If the loop finds the note, break leaves index at its position; otherwise index ends
			// equal to the list size. With three notes and no match, index is 3, so the note is
			// appended and shown as page 3.
			if(allNotes.size() > 0) {
				for (MyNote item : allNotes) {					
					if (item.Id == currentNote.Id) {
						currentPosition = index;
						// The list slot is replaced so the page shows this instance, including any
						// passed text, and edits land on the same object.
						allNotes.set(index, currentNote);
						break;						
					}
					index++;
				}				
			}			
			if (index == allNotes.size()) {
				allNotes.add(currentNote);
				currentPosition = index;
			}
			
			
			flipView = new FlipViewController(this, 1);
			flipView.setAdapter(new NoteViewAdapter(this,allNotes),
					currentPosition);
			flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
				// currentNote follows the page just flipped to.
				public void onViewFlipped(View view, int position) {
					CreateNoteActivity.currentView = view;
					currentNote = allNotes.get(position);	
					colorRectangleIsDrawn = false;
				}
			});

			setContentView(flipView);
		}		
		// Bound on both paths, since reminders can be set on a new note as well.
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();
		// Must follow the currentNote setup, because the picker is preloaded from its reminder.
		InitilizeDateTimePicker();
		setupActionBar();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_note, menu);
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_accept:
			// An empty title makes saveNote return false, so the user stays on this screen.
			if (saveNote()) {
				NavUtils.navigateUpFromSameTask(this);
				scheduleClient.doUnbindService();
				result = true;
			}			
			break;		
			
		case R.id.action_note_settings:
			toggleSlidingMenu();
			result = true;
			break;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			scheduleClient.doUnbindService();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}		
	
	private void toggleSlidingMenu() {		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",
				"button_press", "open_slide_menu", null).build());
		
		// The listener is set again on each toggle; while the layer is open, touch flipping is
		// turned off so swipes on the layer don't turn the page.
		SlidingLayer mSlidingLayer = (SlidingLayer) getCurrentView(R.id.slidingLayer1);
		mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			
			@Override
			public void onOpen() {
			}
			
			@Override
			public void onClose() {
			}
			
			@Override
			public void onOpened() {
				if (flipView != null)
				{
					flipView.setFlipByTouchEnabled(false);
				}
				
			}
			
			@Override
			public void onClosed() {
				if (flipView != null)
				{
					flipView.setFlipByTouchEnabled(true);
				}
				
			}
		});
		
		if (mSlidingLayer.isOpened()) {
			// Close slide if it is open
			mSlidingLayer.closeLayer(true);			
		} else {
			// A 50×50 swatch is drawn once per page visit: the baesh resource colour when the note
			// has no colour, otherwise its stored colour string parsed by Color.parseColor.
			if(!colorRectangleIsDrawn) {
				ImageView slideColorRectangle = (ImageView)getCurrentView(R.id.slideColorRectangle);			

				Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				slideColorRectangle.setImageBitmap(bitmap);
				Paint paint= new Paint();
				
				if(currentNote.Color == null) {
					paint.setColor(getResources().getColor(R.color.baesh));
				}
				else {
					paint.setColor(Color.parseColor(currentNote.Color));
				}
				canvas.drawRect(0, 0, 50, 50, paint);
				colorRectangleIsDrawn = true;
			}
			
			// Open slide
			// Call openLayer and specify true to animate opening the slide.
			mSlidingLayer.openLayer(true);
						
			// The keyboard is hidden so it doesn't cover the opened layer.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSlidingLayer.getWindowToken(), 0);
		
		}	
		
	}	

	/**
	 * Searches the page recorded in currentView, or the activity layout when none is recorded, as
	 * on the new-note screen.
	 */
	private View getCurrentView(int viewId) {		
		if (currentView == null) {
			return findViewById(viewId);
		}
		return currentView.findViewById(viewId);
	}

	public void openShareDialog(View v) {		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",
				"button_press", "open_share_dialog", null).build());
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Shares currentNote.Title, which picks up edits from the editor only once saveNote has
		// copied them in.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, currentNote.Title);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Copies the trimmed editor text and checkbox state into currentNote. A blank title, for
	 * example "   ", returns false without saving; otherwise the id returned by the save is stored
	 * on the note and a positive id counts as success.
	 */
	public boolean saveNote() {

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		
		EditText note;
		CheckBox archiveCheckbox;
		// Same fallback as getCurrentView: the activity layout when no page is recorded.
		if(currentView == null) {
			note = (EditText)findViewById(R.id.note);
			archiveCheckbox = (CheckBox) findViewById(R.id.archiveCheck);
		} else {
			note = (EditText)currentView.findViewById(R.id.note);				
			archiveCheckbox = (CheckBox) currentView.findViewById(R.id.archiveCheck);
		}
		
		currentNote.Title = note.getText().toString().trim();
		currentNote.Archived = archiveCheckbox.isChecked();
		if (currentNote.Title.length() == 0)
			return false;
		currentNote.Id = dbHelper.save(currentNote);
		if (currentNote.Id > 0) {
			return true;
		}

		return false;
	}
	
	public void deleteNoteDialog(View v) {
		deleteNote();
	}

	public void deleteNote() {
		new AlertDialog.Builder(this)
				.setTitle("Delete note?")				
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DatabaseHelper dbHelper = new DatabaseHelper(
										CreateNoteActivity.this);
								// A set reminder is cancelled before the row is deleted;
								// DateReminder holds seconds, so it is multiplied by 1000 for the
								// Calendar's milliseconds.
								if (currentNote.DateReminder > 0) {
					                   Calendar cal = Calendar.getInstance();
					                   cal.setTimeInMillis(currentNote.DateReminder * 1000L);
									scheduleClient.cancelAlarm(cal, currentNote);
								}	
								
								dbHelper.deleteNote(currentNote.Id);
								dialog.dismiss();

								NavUtils.navigateUpFromSameTask(CreateNoteActivity.this);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * The clicked swatch's tag holds the colour string written by setRectangleCanvasColor. The
	 * colour is kept on currentNote even if saveNote then refuses an empty title.
	 */
	public void saveColorChange(View v) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",
				"button_press", "save_color_selection", null).build());
		
		ImageView colorRectangle =  (ImageView)getCurrentView(R.id.slideColorRectangle);
		
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		colorRectangle.setImageBitmap(bitmap);
		paint.setColor(Color.parseColor((String) v.getTag()));

		canvas.drawRect(0, 0, 80, 80, paint);

		colorPopup.dismiss();
		currentNote.Color = (String) v.getTag();
		
		saveNote();
		

	}	

	/**
	 * Toggles the popup; the first call inflates it and paints the six swatches with their colours
	 * and tags.
	 */
	public void openColorSelection(View v) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",
				"button_press", "open_color_selection", null).build());
		
		if (colorPopup != null) {
			if (colorPopup.isShowing()) {
				colorPopup.dismiss();
			} else {
				colorPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		} else {

			View actualLayout = getLayoutInflater().inflate(
					R.layout.color_selection, null);

			ImageView baesh = (ImageView) actualLayout
					.findViewById(R.id.colorBaesh);
			ImageView green = (ImageView) actualLayout
					.findViewById(R.id.colorGreen);
			ImageView blue = (ImageView) actualLayout
					.findViewById(R.id.colorBlue);
			ImageView red = (ImageView) actualLayout.findViewById(R.id.colorRed);
			ImageView yellow = (ImageView) actualLayout
					.findViewById(R.id.colorYellow);
			ImageView orange = (ImageView) actualLayout
					.findViewById(R.id.colorOrange);

			setRectangleCanvasColor(baesh, R.color.baesh);
			setRectangleCanvasColor(orange, R.color.orange);
			setRectangleCanvasColor(green, R.color.green);
			setRectangleCanvasColor(blue, R.color.blue);
			setRectangleCanvasColor(red, R.color.red);
			setRectangleCanvasColor(yellow, R.color.yellow);

			colorPopup = new PopupWindow(actualLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			colorPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * colorId is a color resource id. Its string form goes into the tag, which saveColorChange
	 * reads back as the chosen color.
	 */
	public void setRectangleCanvasColor(ImageView control, int colorId) {
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		control.setImageBitmap(bitmap);
		control.setTag(getResources().getString(colorId));
		paint.setColor(getResources().getColor(colorId));

		canvas.drawRect(0, 0, 80, 80, paint);
	}

	public void showDatePickerDialog(View v) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",
				"button_press", "open_reminder_dialog", null).build());
		
		// The colour popup is closed so it doesn't stay over the reminder dialog.
		if (colorPopup != null && colorPopup.isShowing()) {
			colorPopup.dismiss();						
		}
		mDateTimeDialog.show();		
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 		
	}

	@Override
	protected void onStop() {
        // The client is unbound whenever the activity stops, in addition to the unbinds made when
        // navigating up.
        if (scheduleClient != null) {
            scheduleClient.doUnbindService();
        }		
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);		
	}
	
	/**
	 * getItem and getItemId both return the position itself; pages are looked up by index into the
	 * shared list.
	 */
	public class NoteViewAdapter extends BaseAdapter {
		private ArrayList<MyNote> allNotes;
		private LayoutInflater inflater;

		public NoteViewAdapter(Context currentContext,
				ArrayList<MyNote> notes) {
			inflater = LayoutInflater.from(currentContext);

			allNotes = notes;
		}

		@Override
		public int getCount() {
			return allNotes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View layout = convertView;
			// As a side effect, currentView is updated: a freshly inflated page takes
			// FlipViewController.currentView, and a reused one is recorded directly, so it tracks
			// the page most recently bound.
			if (convertView == null) {
				layout = inflater.inflate(R.layout.activity_create_note, null);
				AphidLog.d("created new view from adapter: %d", position);
				currentView = FlipViewController.currentView;
			} else {
				currentView = layout;
			}

			MyNote note = allNotes.get(position);

			EditText editor = (EditText) layout.findViewById(R.id.note);
			editor.setText(note.Title);
			
			TextView slideTitle = (TextView) layout.findViewById(R.id.slideTitle);		
			// The slide title is the note text shortened by Helper.trimString with a limit of 25.
			slideTitle.setText(Helper.trimString(note.Title, 25));
			
			// Both are set either way, since a reused page still shows its last note's state.
			TextView slideReminder = (TextView) layout.findViewById(R.id.remindMeText);
			if(note.DateReminder > 0) {
				slideReminder.setText(Helper.getDateTime(note.DateReminder));				
			} else {
				slideReminder.setText("Remind me");
			}

			CheckBox archiveCheckbox = (CheckBox) layout.findViewById(R.id.archiveCheck);
			archiveCheckbox.setChecked(note.Archived);
			
			// Keeps the keyboard hidden each time a page is bound.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			return layout;
		}
	}	

	/**
	 * Builds the reminder dialog once per activity. The system TIME_12_24 setting picks the
	 * picker's mode; a null value or "12" means a 12-hour clock.
	 */
	public void InitilizeDateTimePicker() {		
		mDateTimeDialog = new Dialog(this);
		RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView                
				.findViewById(R.id.DateTimePicker);
		
		boolean is24h;
		String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		if(timeFormat == null || timeFormat.equals("12")) {			
			is24h = false;
		}else {
			is24h = true;
		}
		        

		Button setDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.SetDateTime);        
        setDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDateTimePicker.clearFocus();				
				// A new note is saved first so it has a database id when its alarm is scheduled;
				// with an empty title the save fails and the id stays 0.
				if(currentNote.Id == 0)
				{
					saveNote();
				}
				
				TextView view = (TextView)(getCurrentView(R.id.remindMeText));				
				view.setText(mDateTimePicker.getDisplayDateTime());				
                scheduleClient.setAlarmForNotification(mDateTimePicker.getCalender(), currentNote);	
                // The reminder time is stored as Unix seconds and saved again, which also writes
                // any text edited in the meantime.
                currentNote.DateReminder = mDateTimePicker.getDateUnixTime();                
                saveNote();
				mDateTimeDialog.dismiss();

			}
		});

        Button cancelDialog = (Button) mDateTimeDialogView
				.findViewById(R.id.CancelDialog);
        cancelDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();

			}
		});
        
        Button deleteDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.DeleteDateTime);
        // Only acts when a reminder exists; the alarm is cancelled only after the cleared reminder
        // has been saved.
        deleteDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
				if (currentNote.DateReminder != 0) {
					currentNote.DateReminder = 0;
					if(saveNote()) {
						TextView reminderView = (TextView) getCurrentView(R.id.remindMeText);
						reminderView.setText("Remind me");						
						mDateTimeDialog.cancel();
						scheduleClient.cancelAlarm(mDateTimePicker.getCalender(), currentNote);
					}
				}
			}
		});

		mDateTimePicker.setIs24HourView(is24h);
		// A saved reminder (seconds, converted to milliseconds) preloads the picker's date and
		// time.
		if(currentNote.DateReminder > 0) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(currentNote.DateReminder * 1000L);
			mDateTimePicker.updateDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
			// The picker takes HOUR_OF_DAY (0–23) in either view, so a 12-hour picker keeps AM / PM.
			mDateTimePicker.updateTime(cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE));
		} else {
			if(is24h) {
			    // Without a reminder, a 24-hour picker has its time set again from its own
			    // calendar's hour and minute.
			    mDateTimePicker.updateTime(mDateTimePicker.getCalender().get(Calendar.HOUR_OF_DAY),mDateTimePicker.getCalender().get(Calendar.MINUTE));
			}
		}
		
        // Android requires window features to be requested before the content view is set, so this
        // order is needed.
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
	}
	
	public void toggleArchiveCheckbox(View view) {
		// Searches inside the clicked view for the checkbox and flips its checked state.
		CheckBox archiveCheckbox = (CheckBox) view.findViewById(R.id.archiveCheck);
		if(archiveCheckbox.isChecked()) {
			archiveCheckbox.setChecked(false);	
		} else {
			archiveCheckbox.setChecked(true);
		}		
	}
	
	/**
	 * An EditText that draws a rule under every text line before the text itself is drawn.
	 */
	public static class LinedEditText extends EditText {
	     private Rect mRect;
	     private Paint mPaint;

	     // we need this constructor for LayoutInflater
	     public LinedEditText(Context context, AttributeSet attrs) {
		     super(context, attrs);

		     mRect = new Rect();
		     mPaint = new Paint();
		     mPaint.setStyle(Paint.Style.STROKE);
		     mPaint.setColor(context.getResources().getColor(R.color.black_overlay));
	     }

	     @Override
	     protected void onDraw(Canvas canvas) {
		     int count = getLineCount();
		     Rect r = mRect;
		     Paint paint = mPaint;
		     int baseline = getLineBounds(0, r);

		     for (int i = 0; i < count; i++ ) {
			     canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			     baseline += getLineHeight();
		     }

		     // Called last so the text is painted over the rules.
		     super.onDraw(canvas);
	     }
	}			
}
