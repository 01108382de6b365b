/*
 * Bottom dialog with six wheels, year through second, that picks a moment between startCalendar
 * and endCalendar and passes it to resultHandler when Select is tapped. createContentView binds
 * the views and hides the wheels finer than precision. initPickers then derives the start and end
 * fields, fills each list from those bounds and moves the wheels to calendar's date. A wheel's
 * listener writes its value into calendar and rebuilds the next finer list, which resets that
 * wheel to its first entry and, 100 ms later, rebuilds the next one, so a change cascades
 * downward. calendar is the shared selection that the list builders read and the listeners and
 * setDate write.
 */
package com.telrolia.dialog.datepicker;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.dialog.R;
import com.telrolia.dialog.base.BaseBottomDialogFragment;
import com.telrolia.dialog.listener.TimeResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseBottomDialogFragment {
    private DatePickerView yearPicker, monthPicker, dayPicker, hourPicker, minutePicker, secondPicker;
    /**
     * The current selection. Select reads it, and every list rebuild compares its fields with the
     * start and end values.
     */
    private Calendar calendar = Calendar.getInstance();

    private boolean isLoop;
    private ArrayList<String> years, months, days, hours, minutes, seconds;

    private TimeResultHandler resultHandler;
    private TextView selectText, cancelText;
    /**
     * Months here are 1-based (1 to 12), unlike Calendar.MONTH, so they compare directly with the
     * zero-padded wheel labels once parsed.
     */
    private int startYear, startMonth, startDay, startHour, startMinute, startSecond;
    private int endYear, endMonth, endDay, endHour, endMinute, endSecond;
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    /**
     * Filled by computeChangedFlags; populateLists acts on the first true flag in year-to-second
     * order.
     */
    private boolean yearChanged;
    private boolean monthChanged;
    private boolean dayChanged;
    private boolean hourChanged;
    private boolean minuteChanged;
    private boolean secondChanged;
    /**
     * Which wheels stay visible: 2 shows year to day, 3 adds the hour, 4 (the default) adds the
     * minute, and any other value leaves all six, including seconds.
     */
    private int precision;

    public DatePickerDialog() {
        precision = 4;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is given because the base onCreateView adds this view to its root layout.
        View view = inflater.inflate(R.layout.dialoglib_datepicker, null, false);
        bindViews(view);
        initPickers();
        return view;
    }

    /**
     * Order matters: the wheels must exist before setLoop applies the stored flag, the bounds must
     * be read before the lists are built from them, and setDate comes last because it selects
     * entries by label in those lists.
     */
    private void initPickers() {
        setLoop(isLoop);
        computeChangedFlags();
        populateLists();
        setDate(calendar.getTime());
    }

    private void bindViews(View rootView) {
        yearPicker = (DatePickerView) rootView.findViewById(R.id.pvYear);
        monthPicker = (DatePickerView) rootView.findViewById(R.id.pvMonth);
        dayPicker = (DatePickerView) rootView.findViewById(R.id.pvDay);
        hourPicker = (DatePickerView) rootView.findViewById(R.id.pvHour);
        minutePicker = (DatePickerView) rootView.findViewById(R.id.pvMinute);
        secondPicker = (DatePickerView) rootView.findViewById(R.id.pvSecond);
        cancelText = (TextView) rootView.findViewById(R.id.tvCancel);
        selectText = (TextView) rootView.findViewById(R.id.tvSelect);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // resultHandler must be set through setResultHandler before Select is tapped. calendar
        // already holds the selection because each wheel listener writes into it.
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Milliseconds are never set by the wheels, so they keep the value calendar had at
                // creation or when setDate stored a date before the view existed.
                resultHandler.onTimeSelected(calendar.getTime());
                dismiss();
            }
        });

        setListeners();

        // Each hidden wheel's text label is hidden with it.
        if (precision == 2) {
            hourPicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvHourText).setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvMinuteText).setVisibility(View.GONE);
            secondPicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvSecondText).setVisibility(View.GONE);
        } else if (precision == 3) {
            minutePicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvMinuteText).setVisibility(View.GONE);
            secondPicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvSecondText).setVisibility(View.GONE);
        } else if (precision == 4) {
            secondPicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.tvSecondText).setVisibility(View.GONE);
        }

    }

    /**
     * Reads both bounds into int fields once, so the list builders compare plain ints instead of
     * querying the calendars.
     */
    private void computeChangedFlags() {
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH) + 1;
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);
        startSecond = startCalendar.get(Calendar.SECOND);

        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH) + 1;
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        endMinute = endCalendar.get(Calendar.MINUTE);
        endSecond = endCalendar.get(Calendar.SECOND);

        // Each flag is guarded only by the flag before it. For 2020-01-05 to 2021-03-07,
        // yearChanged is true and monthChanged false, but dayChanged is true again; the else-if
        // chain in populateLists makes only yearChanged count.
        yearChanged = startYear != endYear;
        monthChanged = !yearChanged && startMonth != endMonth;
        dayChanged = !monthChanged && startDay != endDay;
        hourChanged = !dayChanged && startHour != endHour;
        minuteChanged = !hourChanged && startMinute != endMinute;
        secondChanged = !minuteChanged && startSecond != endSecond;
    }

    /**
     * Builds every list as if each coarser wheel sat on its first entry. For start 10:30:00 and
     * end 14:15:00 on the same day, the hourChanged branch gives one year, month and day, hours 10
     * to 14, minutes 30 to 59 and seconds 00 to 59. When start and end agree in all six fields, no
     * branch runs and every list stays empty.
     */
    private void populateLists() {
        clearLists();
        if (yearChanged) {
            for (int i = startYear; i <= endYear; i++) {
                years.add(String.valueOf(i));
            }
            for (int i = startMonth; i <= 12; i++) {
                months.add(formatTwoDigits(i));
            }
            // The month's length comes from startCalendar, because the first month entry is the
            // start month.
            for (int i = startDay; i <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
            for (int i = startHour; i <= 23; i++) {
                hours.add(formatTwoDigits(i));
            }
            for (int i = startMinute; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (monthChanged) {
            years.add(String.valueOf(startYear));
            for (int i = startMonth; i <= endMonth; i++) {
                months.add(formatTwoDigits(i));
            }
            for (int i = startDay; i <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
            for (int i = startHour; i <= 23; i++) {
                hours.add(formatTwoDigits(i));
            }
            for (int i = startMinute; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (dayChanged) {
            years.add(String.valueOf(startYear));
            months.add(formatTwoDigits(startMonth));
            for (int i = startDay; i <= endDay; i++) {
                days.add(formatTwoDigits(i));
            }
            for (int i = startHour; i <= 23; i++) {
                hours.add(formatTwoDigits(i));
            }
            for (int i = startMinute; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (hourChanged) {
            years.add(String.valueOf(startYear));
            months.add(formatTwoDigits(startMonth));
            days.add(formatTwoDigits(startDay));
            for (int i = startHour; i <= endHour; i++) {
                hours.add(formatTwoDigits(i));
            }
            for (int i = startMinute; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (minuteChanged) {
            years.add(String.valueOf(startYear));
            months.add(formatTwoDigits(startMonth));
            days.add(formatTwoDigits(startDay));
            hours.add(formatTwoDigits(startHour));
            for (int i = startMinute; i <= endMinute; i++) {
                minutes.add(formatTwoDigits(i));
            }
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (secondChanged) {
            years.add(String.valueOf(startYear));
            months.add(formatTwoDigits(startMonth));
            days.add(formatTwoDigits(startDay));
            hours.add(formatTwoDigits(startHour));
            minutes.add(formatTwoDigits(startMinute));
            for (int i = startSecond; i <= endSecond; i++) {
                seconds.add(formatTwoDigits(i));
            }
        }

        // Selecting index 0 in setupPickers matches how the lists were built, with start values
        // first.
        setupPickers();

    }

    /**
     * Zero-pads to two digits: 7 gives 07 and 12 gives 12. This matches the zero-padded fields of
     * setDate's pattern, so selecting by label finds them.
     */
    private String formatTwoDigits(int val) {
        return val < 10 ? "0" + String.valueOf(val) : String.valueOf(val);
    }

    /**
     * The lists are created on first use and then cleared in place, so the same list objects are
     * passed to the wheels on every rebuild.
     */
    private void clearLists() {
        if (years == null) {
            years = new ArrayList<>();
        }
        if (months == null) {
            months = new ArrayList<>();
        }
        if (days == null) {
            days = new ArrayList<>();
        }
        if (hours == null) {
            hours = new ArrayList<>();
        }
        if (minutes == null) {
            minutes = new ArrayList<>();
        }
        if (seconds == null) {
            seconds = new ArrayList<>();
        }
        years.clear();
        months.clear();
        days.clear();
        hours.clear();
        minutes.clear();
        seconds.clear();
    }

    /**
     * updateScrollable runs after setData so the scroll flags follow the new list sizes.
     */
    private void setupPickers() {
        yearPicker.setData(years);
        monthPicker.setData(months);
        dayPicker.setData(days);
        hourPicker.setData(hours);
        minutePicker.setData(minutes);
        secondPicker.setData(seconds);

        yearPicker.setSelected(0);
        monthPicker.setSelected(0);
        dayPicker.setSelected(0);
        hourPicker.setSelected(0);
        minutePicker.setSelected(0);
        secondPicker.setSelected(0);

        updateScrollable();

    }

    /**
     * Each listener writes its field into calendar and then rebuilds the next finer list, which
     * starts the delayed cascade down to seconds.
     */
    private void setListeners() {
        yearPicker.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onItemSelected(String text) {
                calendar.set(Calendar.YEAR, Integer.parseInt(text));
                updateMonths();
            }
        });
        monthPicker.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onItemSelected(String text) {
                // Without this, selecting February while calendar holds 31 January would set
                // February 31, which the lenient Calendar resolves into early March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Integer.parseInt(text) - 1);
                updateDays();
            }
        });
        dayPicker.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onItemSelected(String text) {
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                updateHours();
            }
        });
        hourPicker.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onItemSelected(String text) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text));
                updateMinutes();
            }
        });
        minutePicker.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onItemSelected(String text) {
                calendar.set(Calendar.MINUTE, Integer.parseInt(text));
            }
        });
    }

    /**
     * Month range for the selected year: from startMonth in the start year, up to endMonth in the
     * end year, otherwise 1 to 12. For 2020-10 to 2022-03, choosing 2022 gives 01 to 03 and 2021
     * gives 01 to 12. The start year is checked first.
     */
    private void updateMonths() {
        months.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        if (selectedYear == startYear) {
            for (int i = startMonth; i <= 12; i++) {
                months.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear) {
            for (int i = 1; i <= endMonth; i++) {
                months.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                months.add(formatTwoDigits(i));
            }
        }
        // Selection resets to the first month, and calendar follows so the later cascade computes
        // from it. Day 1 first, as in the month listener, so a later day cannot roll it on.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Integer.parseInt(months.get(0)) - 1);
        monthPicker.setData(months);
        monthPicker.setSelected(0);
        animatePicker(monthPicker);
        // Each level waits 100 ms before rebuilding the next, so after a year change the days
        // follow at 100 ms, hours at 200, minutes at 300 and seconds at 400.
        monthPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDays();
            }
        }, 100);

    }

    /**
     * calendar's month must already be set, because the day count comes from it; for February 2024
     * getActualMaximum gives 29.
     */
    private void updateDays() {
        days.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        // In the start month the days begin at startDay, in the end month they stop at endDay, and
        // any other month gets all of its days.
        if (selectedYear == startYear && selectedMonth == startMonth) {
            for (int i = startDay; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear && selectedMonth == endMonth) {
            for (int i = 1; i <= endDay; i++) {
                days.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        }

        // calendar follows the reset to the first entry, so updateHours compares the right day
        // against the bounds.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(0)));
        dayPicker.setData(days);
        dayPicker.setSelected(0);
        animatePicker(dayPicker);
        dayPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHours();
            }
        }, 100);

    }

    private void updateHours() {
        hours.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The hour range depends on whether the selected date equals the start date, the end date
        // or neither. Only the start or end day narrows it.
        if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay) {
            for (int i = startHour; i <= 23; i++) {
                hours.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay) {
            for (int i = 0; i <= endHour; i++) {
                hours.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 0; i <= 23; i++) {
                hours.add(formatTwoDigits(i));
            }
        }

        // calendar follows the first hour so the minute rebuild sees the right hour.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours.get(0)));
        hourPicker.setData(hours);
        hourPicker.setSelected(0);
        animatePicker(hourPicker);
        hourPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMinutes();
            }
        }, 100);
    }

    private void updateMinutes() {
        minutes.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        // The minutes are narrowed only when year, month, day and hour all equal the start or the
        // end values.
        if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay && selectedHour == startHour) {
            for (int i = startMinute; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay && selectedHour == endHour) {
            for (int i = 0; i <= endMinute; i++) {
                minutes.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 0; i <= 59; i++) {
                minutes.add(formatTwoDigits(i));
            }
        }
        calendar.set(Calendar.MINUTE, Integer.parseInt(minutes.get(0)));
        minutePicker.setData(minutes);
        minutePicker.setSelected(0);
        animatePicker(minutePicker);
        hourPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSeconds();
            }
        }, 100);

    }

    /**
     * Last step of the cascade; it posts no further rebuild.
     */
    private void updateSeconds() {
        seconds.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = calendar.get(Calendar.MINUTE);
        // The seconds are narrowed only when every coarser field matches the start or the end
        // exactly.
        if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay && selectedHour == startHour && selectedMinute == startMinute) {
            for (int i = startSecond; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay && selectedHour == endHour && selectedMinute == endMinute) {
            for (int i = 0; i <= endSecond; i++) {
                seconds.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 0; i <= 59; i++) {
                seconds.add(formatTwoDigits(i));
            }
        }
        calendar.set(Calendar.SECOND, Integer.parseInt(seconds.get(0)));
        secondPicker.setData(seconds);
        secondPicker.setSelected(0);
        animatePicker(secondPicker);
        // Runs at the end of the cascade, when all finer lists have their new sizes.
        updateScrollable();
    }

    /**
     * A 200 ms fade and 1.3x zoom that marks a rebuilt wheel; it does not change the selection. It
     * outlasts the 100 ms cascade step, so the animations of neighbouring wheels overlap.
     */
    private void animatePicker(View view) {
        //属性动画改变view的自身属性
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)
        ).setDuration(200).start();
    }

    /**
     * A wheel with zero or one entry cannot be scrolled, so a fixed field stays put.
     */
    private void updateScrollable() {
        yearPicker.setCanScroll(years.size() > 1);
        monthPicker.setCanScroll(months.size() > 1);
        dayPicker.setCanScroll(days.size() > 1);
        hourPicker.setCanScroll(hours.size() > 1);
        minutePicker.setCanScroll(minutes.size() > 1);
        secondPicker.setCanScroll(seconds.size() > 1);
    }

    public void setResultHandler(TimeResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Before the view is created only the field is stored, and initPickers applies it to the
     * wheels.
     */
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
        // yearPicker is null until createContentView has bound the views.
        if (yearPicker == null) {
            return;
        }
        yearPicker.setIsLoop(isLoop);
        monthPicker.setIsLoop(isLoop);
        dayPicker.setIsLoop(isLoop);
        hourPicker.setIsLoop(isLoop);
        minutePicker.setIsLoop(isLoop);
        secondPicker.setIsLoop(isLoop);
    }

    /**
     * Rebuilds every finer list at once, without the delayed cascade the listeners use. Before
     * createContentView sets up the wheels and lists only calendar takes the date, and initPickers
     * applies it. The date should lie between start and end, because each wheel selects by label
     * from a range built from those bounds.
     */
    public void setDate(Date date) {
        if (yearPicker == null) {
            calendar.setTime(date);
            return;
        }
        // The default time zone matches Calendar.getInstance, and HH is 0 to 23 like HOUR_OF_DAY,
        // so these labels agree with calendar's fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With this pattern dateAndTime always has two parts: date and time.
        String[] dateAndTime = dateFormat.format(date).split(" ");
        String[] dateParts = dateAndTime[0].split("-");
        // Selects by label, so the year must appear in the list that populateLists built.
        yearPicker.setSelected(dateParts[0]);
        calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
        months.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        // Same month range as updateMonths, but the selection comes from the date instead of
        // resetting to the first entry.
        if (selectedYear == startYear) {
            for (int i = startMonth; i <= 12; i++) {
                months.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear) {
            for (int i = 1; i <= endMonth; i++) {
                months.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                months.add(formatTwoDigits(i));
            }
        }
        monthPicker.setData(months);
        // The label comes from the formatted date, such as 03, which matches formatTwoDigits'
        // padding.
        monthPicker.setSelected(dateParts[1]);
        // Day 1 first, as in the month listener, so a later day cannot roll a shorter month on.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
        animatePicker(monthPicker);
        this.days.clear();
        // Read back after the set so the day range uses the month that was just chosen.
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        if (selectedYear == startYear && selectedMonth == startMonth) {
            // DATE and DAY_OF_MONTH are the same Calendar field, so this matches updateDays.
            for (int i = startDay; i <= calendar.getActualMaximum(Calendar.DATE); i++) {
                this.days.add(formatTwoDigits(i));
            }
        } else if (selectedYear == endYear && selectedMonth == endMonth) {
            for (int i = 1; i <= endDay; i++) {
                this.days.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= calendar.getActualMaximum(Calendar.DATE); i++) {
                this.days.add(formatTwoDigits(i));
            }
        }
        dayPicker.setData(this.days);
        dayPicker.setSelected(dateParts[2]);
        // The day is set only after the list is built, because the list's length came from the
        // month with day 1.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
        animatePicker(dayPicker);
        if (dateAndTime.length == 2) {
            String[] times = dateAndTime[1].split(":");
            hours.clear();
            int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            // From here on, each level compares all coarser selected fields with the start values
            // first and then the end values, as the update methods do.
            if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay) {
                for (int i = startHour; i <= 23; i++) {
                    hours.add(formatTwoDigits(i));
                }
            } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay) {
                for (int i = 0; i <= endHour; i++) {
                    hours.add(formatTwoDigits(i));
                }
            } else {
                for (int i = 0; i <= 23; i++) {
                    hours.add(formatTwoDigits(i));
                }
            }
            hourPicker.setData(hours);
            hourPicker.setSelected(times[0]);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            animatePicker(hourPicker);
            minutes.clear();
            int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
            if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay && selectedHour == startHour) {
                for (int i = startMinute; i <= 59; i++) {
                    minutes.add(formatTwoDigits(i));
                }
            } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay && selectedHour == endHour) {
                for (int i = 0; i <= endMinute; i++) {
                    minutes.add(formatTwoDigits(i));
                }
            } else {
                for (int i = 0; i <= 59; i++) {
                    minutes.add(formatTwoDigits(i));
                }
            }
            minutePicker.setData(minutes);
            minutePicker.setSelected(times[1]);
            calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
            animatePicker(minutePicker);
            seconds.clear();
            int selectedMinute = calendar.get(Calendar.MINUTE);
            if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay && selectedHour == startHour && selectedMinute == startMinute) {
                for (int i = startSecond; i <= 59; i++) {
                    seconds.add(formatTwoDigits(i));
                }
            } else if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay && selectedHour == endHour && selectedMinute == endMinute) {
                for (int i = 0; i <= endSecond; i++) {
                    seconds.add(formatTwoDigits(i));
                }
            } else {
                for (int i = 0; i <= 59; i++) {
                    seconds.add(formatTwoDigits(i));
                }
            }
            secondPicker.setData(seconds);
            secondPicker.setSelected(times[2]);
            calendar.set(Calendar.SECOND, Integer.parseInt(times[2]));
            animatePicker(secondPicker);
        }
        // Recomputed once at the end, since every list may have changed size.
        updateScrollable();
    }
}
