/*
 * Lets the user enter or edit a time stamp made of a title, a date and two flags. show() fills the
 * fields from a given TimeStampManager.TimeStamp or resets them for a new one, and stores that
 * stamp and a position so the caller can tell which entry was edited. On the OK button a non-empty
 * title triggers the listener from setAddButtonListener, which reads the values back through the
 * getters, and then the dialog closes. The cancel button closes it without calling the listener.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampManager;

public class TimeAddDialog
  extends AppCompatDialog
{
  private Button mOkButton;
  private DatePicker mDatePicker;
  private DialogInterface.OnClickListener mOnClickListener;
  private TimeStampManager.TimeStamp mTimeStamp;
  private CheckedTextView mShowTargetDateCheckBox;
  private CheckedTextView mStartFromTodayCheckBox;
  private int mPosition;
  
  public TimeAddDialog(Context context)
  {
    super(context);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // Window features must be requested before setContentView, or Android throws, so this call has
    // to stay above the next line.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.time_stamp_add_layout);
    this.mDatePicker = ((DatePicker)findViewById(R.id.time_stamp_date));
    mOkButton = ((Button)findViewById(R.id.dialog_ok));
    if (mOkButton != null) {
      mOkButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          String title = getTitle();
          // The empty check leaves the dialog open and skips the listener; a title of only spaces
          // still passes because the text is not trimmed.
          if (title == null || title.length() == 0) {
            return;
          }
          if (mOnClickListener != null) {
            // The listener runs before cancel(), so it can still read the title, date and check
            // boxes through the getters.
            mOnClickListener.onClick(TimeAddDialog.this, DialogInterface.BUTTON_POSITIVE);
          }
          cancel();
        }
      });
    }
    mShowTargetDateCheckBox = ((CheckedTextView)findViewById(R.id.cb_show_target_date));
    if (mShowTargetDateCheckBox != null) {
      // A CheckedTextView does not toggle itself when clicked, so both check boxes flip their own
      // state in a click listener.
      mShowTargetDateCheckBox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          if (mShowTargetDateCheckBox.isChecked()) {
            mShowTargetDateCheckBox.setChecked(false);
          } else {
            mShowTargetDateCheckBox.setChecked(true);
          }
        }
      });
    }
    mStartFromTodayCheckBox = ((CheckedTextView)findViewById(R.id.cb_start_from_today));
    if (mStartFromTodayCheckBox != null) {
      mStartFromTodayCheckBox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          mStartFromTodayCheckBox.setChecked(!mStartFromTodayCheckBox.isChecked());
        }
      });
    }
    Button cancelButton = (Button)findViewById(R.id.dialog_cancel);
    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          cancel();
        }
      });
    }
  }
  
  /**
   * Returns the stamp passed to the last show(), which is null when the dialog was opened to add a
   * new entry.
   */
  public TimeStampManager.TimeStamp getTimeStamp()
  {
    return mTimeStamp;
  }
  
  /**
   * Returns the position passed to the last show(), unchanged by the dialog.
   */
  public int getPosition()
  {
    return mPosition;
  }
  
  /**
   * A null timeStamp means add mode: empty title, today's date, an "add" button, the
   * target-date box checked and the start-from-today box unchecked. Otherwise the fields are
   * filled from timeStamp.
   */
  public void show(TimeStampManager.TimeStamp timeStamp, int position)
  {
    mTimeStamp = timeStamp;
    mPosition = position;
    EditText titleText = (EditText)findViewById(R.id.time_stamp_title);
    if (titleText != null)
    {
      if (timeStamp != null) {
        titleText.setText(timeStamp.getTitle());
      } else {
        titleText.setText("");
      }
    }
    // Calendar starts at the current moment, so an edited stamp whose date is null also shows
    // today.
    Calendar calendar = Calendar.getInstance();
    if (this.mTimeStamp != null)
    {
      Date date = this.mTimeStamp.getDate();
      if (date != null) {
        calendar.setTime(date);
      }
      mOkButton.setText(R.string.edit);
      mShowTargetDateCheckBox.setChecked(this.mTimeStamp.isShowTargetDate());
      mStartFromTodayCheckBox.setChecked(this.mTimeStamp.isStartFromToday());
    }
    else
    {
      mOkButton.setText(R.string.add);
      mShowTargetDateCheckBox.setChecked(true);
      mStartFromTodayCheckBox.setChecked(false);
    }
    int year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH and DatePicker both count months from zero, so the value passes straight
    // through; March is 2 in both.
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    mDatePicker.updateDate(year, month, day);
    super.show();
  }
  
  public void setAddButtonListener(DialogInterface.OnClickListener listener)
  {
    mOnClickListener = listener;
  }
  
  public String getTitle()
  {
    // The text is read fresh from the view on each call, so it reflects what the user typed, not
    // the stamp's stored title.
    EditText titleText = (EditText)findViewById(R.id.time_stamp_title);
    if (titleText != null) {
      return titleText.getText().toString();
    }
    return "";
  }
  
  public Date getDate()
  {
    if (this.mDatePicker != null)
    {
      Calendar calendar = Calendar.getInstance();
      int year = this.mDatePicker.getYear();
      int month = this.mDatePicker.getMonth();
      int day = this.mDatePicker.getDayOfMonth();
      // Hours, minutes and seconds are zeroed in the default time zone, so a pick of 5 March gives
      // 5 March 00:00:00; returns null when the layout has no picker.
      calendar.set(year, month, day, 0, 0, 0);
      return calendar.getTime();
    }
    return null;
  }
  
  public boolean isShowTargetDate()
  {
    // Reports the box as the user left it, which may differ from the stamp's stored flag.
    return mShowTargetDateCheckBox.isChecked();
  }
  
  public boolean isStartFromToday()
  {
    return mStartFromTodayCheckBox.isChecked();
  }
  
  private void debugLog(String message)
  {
    Log.d("TimeAddDialog", message);
  }
}
