package yao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velnotor.app.R;

import java.util.Calendar;

/**
 * Lets the user choose a date and a time; "send" returns the moment as seconds since the epoch
 * (text, under "result", result code 1 as in bpp_record), "cancel" returns nothing.
 */
public class bpp_timepicker extends Activity implements View.OnClickListener {
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepicker);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				Intent data = new Intent();
				data.putExtra("result", String.valueOf(c.getTimeInMillis() / 1000));
				setResult(1, data);
				finish();
				break;
			case R.id.cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
	}
}
