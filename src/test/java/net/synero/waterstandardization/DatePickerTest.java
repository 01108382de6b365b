/*
 * Drives DatePickerDialog inside a Robolectric FragmentActivity. shown() attaches a result handler
 * that stores the picked Date in a one-slot array and then displays the dialog; select() clicks
 * the Select view, checks that the dialog has closed and formats the stored Date. Each test
 * presets a date before or after showing, once after an earlier month-end preset and once with
 * loop mode, and expects select() to return that same formatted string.
 */
package net.synero.waterstandardization;

import android.support.v4.app.FragmentActivity;

import com.telrolia.dialog.datepicker.DatePickerDialog;
import com.telrolia.dialog.listener.TimeResultHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bottom date picker: preset dates, loop mode and the picked date handed back on Select. */
public class DatePickerTest extends AppTest {

    /**
     * One pattern both parses the presets and formats the result, so each test compares plain
     * strings to the second.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A single-element array lets the anonymous handler hand the Date back, since it cannot assign
     * a local; it stays null until a Select reaches the handler.
     */
    private final Date[] picked = new Date[1];

    private DatePickerDialog shown(DatePickerDialog dialog) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.setResultHandler(new TimeResultHandler() {
            @Override
            public void onTimeSelected(Date time) {
                picked[0] = time;
            }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
        until(() -> true);
        assertTrue(dialog.isDialogShowing());
        return dialog;
    }

    private String select(DatePickerDialog dialog) {
        dialog.getDialog().findViewById(R.id.tvSelect).performClick();
        until(() -> true);
        assertFalse(dialog.isDialogShowing());
        // If the handler never ran, picked[0] is null and formatting it throws, so a missing
        // callback fails the test here.
        return format.format(picked[0]);
    }

    @Test
    public void selectHandsBackThePresetDate() throws Exception {
        DatePickerDialog dialog = shown(new DatePickerDialog());
        dialog.setDate(format.parse("2025-06-15 09:30:00"));
        assertEquals("2025-06-15 09:30:00", select(dialog));
    }

    @Test
    public void presetIntoAShorterMonthKeepsThatMonth() throws Exception {
        DatePickerDialog dialog = shown(new DatePickerDialog());
        dialog.setDate(format.parse("2025-01-31 10:20:30"));
        // The first preset is the last day of a long month; the second moves to a month with fewer
        // days, and its day must not carry over from the first.
        dialog.setDate(format.parse("2025-02-10 08:00:00"));
        assertEquals("2025-02-10 08:00:00", select(dialog));
    }

    @Test
    public void datePresetBeforeShowing() throws Exception {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setDate(format.parse("2025-06-15 09:30:00"));
        assertEquals("2025-06-15 09:30:00", select(shown(dialog)));
    }

    @Test
    public void loopModeSetBeforeShowing() throws Exception {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setLoop(true);
        shown(dialog).setDate(format.parse("2025-06-15 09:30:00"));
        assertEquals("2025-06-15 09:30:00", select(dialog));
    }
}
