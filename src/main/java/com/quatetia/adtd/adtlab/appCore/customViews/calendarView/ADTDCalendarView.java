/*
 * Month calendar widget: it inflates a header (previous and next arrows plus a month label) above
 * a grid of 42 day cells, and keeps the shown month in currentDate. Arrow taps and day taps change
 * currentDate. They then either rebuild the grid through updateCalendar or only move the selection
 * in the existing adapter, and report to the listener. Each rebuild creates a new
 * ADTDCalendarCustomAdapter, which lays out six weeks around the month and, for the month's own
 * days, fetches order counts and notes from OrdersRepo and NoteRepo, caching them per day.
 * CalendarItem is the cell view. No constructor fills the grid, so the host calls setDate or
 * updateCalendar first.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.calendarView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.view.ExpandableHeightGridView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ADTDCalendarView extends LinearLayout {

    private static final String TAG_DEBUG = ".appCore.customViews.calendarView.ADTDCalendarView";

    public static final String ARG_SELECTED_DATE = "selected_date";

    // attributes
    private String dateFormat;

    // current displayed month
    private Calendar currentDate = Calendar.getInstance(Locale.getDefault());

    // event handling
    private ADTDCalendarViewListener eventHandler = null;

    // internal components
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private ExpandableHeightGridView grid;

    // seasons' rainbow
    int[] rainbow = new int[] {
            R.color.summer2,
            R.color.autumn2,
            R.color.winter2,
            R.color.spring2
    };

    /**
     * Maps each Calendar.MONTH index (0 is January) to an index in rainbow. For example, June (5)
     * gives 0, the summer color, and December (11) gives 2, the winter color.
     */
    int[] monthSeason = new int[] {2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

    private static final String DATE_FORMAT = "MMM yyyy";

    /**
     * Set by each attribute constructor for this instance. It is used to build adapters.
     */
    private Context context;

    public ADTDCalendarView(Context context) {
        super(context);
    }

    public ADTDCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initControl(context, attrs);
    }

    public ADTDCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initControl(context, attrs);
    }

    public ADTDCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initControl(context, attrs);
    }
    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v2_month_view_calendar, this);

        // The order matters: assignUiElements can only find views after the inflate above, and
        // assignClickHandlers uses the fields that assignUiElements sets.
        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();
    }

    private void loadDateFormat(AttributeSet attrs) {
        // Index 0 of the ADTDCalendarView styleable is read as the SimpleDateFormat pattern for
        // the header label.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ADTDCalendarView);

        try {
            // try to load provided date format, and fallback to default otherwise
            dateFormat = ta.getString(0);
            // With no pattern in the XML, the header uses DATE_FORMAT, a short month name and a
            // four-digit year.
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            // A TypedArray must be recycled after use, and finally does this even if reading
            // throws.
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = (LinearLayout) findViewById(R.id.v2_month_view_calendar_header);
        btnPrev = (ImageView)findViewById(R.id.v2_month_view_calendar_prev_button);
        btnNext = (ImageView)findViewById(R.id.v2_month_view_calendar_next_button);
        txtDate = (TextView)findViewById(R.id.v2_month_view_calendar_date_display);
        grid = (ExpandableHeightGridView) findViewById(R.id.v2_month_view_calendar_grid);
        grid.setExpanded(true);
    }

    private void assignClickHandlers() {
        // add one month and refresh UI
        btnNext.setOnClickListener(v -> {
            // Calendar.add carries into the year and clamps the day, so 31 January plus one month
            // becomes the last day of February. The listener hears of it only after the grid is
            // rebuilt.
            currentDate.add(Calendar.MONTH, 1);
            updateCalendar();
            eventHandler.onDateChange(currentDate.getTimeInMillis());
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener(v -> {
            currentDate.add(Calendar.MONTH, -1);
            updateCalendar();
            eventHandler.onDateChange(currentDate.getTimeInMillis());
        });

        // pressing a day
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Log.e(TAG_DEBUG, "onItemClick");
            // Grid items are the adapter's Long timestamps, so the cast unboxes them.
            onDayClick((long)parent.getItemAtPosition(position), position);
        });
    }

    /**
     * Long presses are opt-in: the grid reacts to them only after the host calls this.
     */
    public void withLongClickListener() {
        grid.setOnItemLongClickListener((adapter, view, position, id) -> {
            Log.e(TAG_DEBUG, "LONG CLICK!!!!! ");
            long dayInMillis = (long)adapter.getItemAtPosition(position);
            onDayClick(dayInMillis, position);
            // The long press first goes through onDayClick, so the listener gets onDayPress before
            // onDayLongClick for the same day.
            eventHandler.onDayLongClick(dayInMillis);
            // Returning true consumes the long press, so the grid does not also fire the item
            // click for it.
            return true;
        });
    }

    private void onDayClick(long dayInMillis, int position) {
        // With no listener set, a tap is dropped entirely, including the selection change.
        if(eventHandler == null) return;
        eventHandler.onDayPress(dayInMillis);
        // A day of the shown month only moves the highlight in the current adapter, which keeps
        // its cached day data.
        if(isEqualMonth(currentDate, dayInMillis)){
            currentDate.setTimeInMillis(dayInMillis);
            calendarAdapter.setDate(currentDate);
            calendarAdapter.notifyDataSetChanged();
        }
        else {
            currentDate.setTimeInMillis(dayInMillis);
            // A greyed day from the previous or next month rebuilds the grid for that month, with
            // the tapped day selected.
            updateCalendar(null, currentDate);
        }
    }

    /**
     * Only the MONTH field is compared, not the year. That is enough here because the 42 cells
     * never span more than three consecutive months.
     */
    private boolean isEqualMonth(Calendar currentDate, long dayInMillis){
        int month = currentDate.get(Calendar.MONTH);
        Calendar nextDate = Calendar.getInstance();
        nextDate.setTimeInMillis(dayInMillis);
        return month == nextDate.get(Calendar.MONTH);
    }

    /**
     * Update calendarAdapter content
     */
    ADTDCalendarCustomAdapter calendarAdapter;
    /**
     * Public entry point: it shows the month containing timeMillis and selects that day.
     */
    public void setDate(long timeMillis) {
        currentDate.setTimeInMillis(timeMillis);
        updateCalendar(null, currentDate);
    }
    public void updateCalendar() {
        updateCalendar(null, currentDate);
    }

    /**
     * When dateToShow is null, the grid shows currentDate's month but the selection is today,
     * because pickedDate stays Calendar.getInstance(). Both callers in this class pass
     * currentDate.
     */
    public void updateCalendar(HashSet<Date> coloredDates, Calendar dateToShow) {
        Calendar pickedDate = Calendar.getInstance();
        Calendar currentDateClone;
        if(dateToShow != null){
            currentDateClone = (Calendar) dateToShow.clone();
            pickedDate = dateToShow;
        } else currentDateClone = (Calendar) currentDate.clone();
        // The clone lets the adapter move to the 1st without changing currentDate or the caller's
        // calendar.
        currentDateClone.set(Calendar.DAY_OF_MONTH, 1);
        // Each call makes a new adapter with an empty day cache, so the counts and notes for the
        // month are fetched again.
        calendarAdapter = new ADTDCalendarCustomAdapter(context, currentDateClone, pickedDate);

        grid.setAdapter(calendarAdapter);


        //set header color according to currently shown month
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // The label and color follow currentDate, not dateToShow.
        txtDate.setText(sdf.format(currentDate.getTime()));
        int currentMonth = currentDate.get(Calendar.MONTH);
        // For example, currentDate in March gives month 2, season 3, and rainbow[3], the spring
        // color.
        int season = monthSeason[currentMonth];
        int color  = rainbow[season];
        header.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /**
     *
     * Assign event handler to be passed needed events
     */
    public void setADTDCalendarViewListener(ADTDCalendarViewListener listener){
        this.eventHandler = listener;
    }

    /**
     * This interface defines what events to be reported to
     * the outside world
     */
    public interface ADTDCalendarViewListener {
        /**
         * Called with currentDate's time after an arrow tap has moved one month.
         */
        void onDateChange(long dateInMillis);
        void onDayLongClick(long dateInMillis);
        /**
         * Called with the tapped cell's timestamp before the selection is updated.
         */
        void onDayPress(long dateInMillis);
    }

    /**
     * Adapter class to render a calendar in a GridView
     */
    private class ADTDCalendarCustomAdapter extends BaseAdapter{
        /**
         * Used only to get the length of the month before the shown one.
         */
        private Calendar previousMonth;

        private Context context;

        /**
         * Month that is currently displayed
         */
        private Calendar displayedMonth;

        /**
         * Current day of the month in real life
         */
        private Calendar currentDate;

        /**
         * Cache of work count and notes per cell timestamp, filled by DataLoader and read in
         * getView.
         */
        private HashMap<Long, DayModel> dayModelHashMap = new HashMap<Long, DayModel>();

        /**
         * The 42 cell timestamps in grid order. They are built once in the constructor.
         */
        private ArrayList<Long> dates = new ArrayList<Long>();


        /**
         * Column of the first day of this month in the first grid row (7 if it falls on the week's start)
         */
        private int firstDayInMonth;

        /**
         * Number of days in this month
         */
        private int dayInThisMonth;

        /**
         * Number of days in last month
         */
        private int dayInLastMonth;

        /**
         * Number of day in next month
         */
        private int nextMonthDay;

        private Calendar selectedDate;

        /**
         * currentDate here is the date to select, copied into selectedDate. The real current day
         * is read from the clock below.
         */
        public ADTDCalendarCustomAdapter(Context context, Calendar dateToShow, Calendar currentDate){
            this.context = context;
            displayedMonth = dateToShow;
            // This changes dateToShow itself, which is the clone made in updateCalendar.
            displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeek = displayedMonth.getFirstDayOfWeek();
            // A Sunday week start becomes Monday, so in Sunday-first locales the grid still starts
            // its weeks on Monday.
            if(firstDayOfWeek == Calendar.SUNDAY) firstDayOfWeek = Calendar.MONDAY;
            // Column (1 to 7) of the 1st in the first row, counted from the week start and wrapped
            // into range. With a Monday start, a month beginning on Wednesday (DAY_OF_WEEK 4)
            // gives 4 - 2 + 1 = 3.
            firstDayInMonth = ((displayedMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7) + 1;
            // A 1st on the day before the week start (Sunday with a Monday start) takes the last
            // column, 7. The grid then opens with six days of the previous month.
            if(firstDayInMonth == 0) firstDayInMonth = 7;
            // getActualMaximum accounts for leap years, for example 29 for February 2024.
            dayInThisMonth = displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            previousMonth = (Calendar) displayedMonth.clone();
            previousMonth.add(Calendar.MONTH, -1);
            dayInLastMonth = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            nextMonthDay = 1;
            this.currentDate = Calendar.getInstance(Locale.getDefault());
            selectedDate = (Calendar) currentDate.clone();

            Calendar firstDate = (Calendar) displayedMonth.clone();
            // Steps back to the first cell. With firstDayInMonth 3, it moves back two days from
            // Wednesday the 1st to Monday.
            firstDate.add(Calendar.DAY_OF_MONTH, -(firstDayInMonth-1));
            dates.clear();
            // Six weeks of seven days always fit: even a 31-day month starting in column 7 needs
            // only 6 + 31 = 37 cells.
            while (dates.size()<42){
                dates.add(firstDate.getTimeInMillis());
                firstDate.add(Calendar.DAY_OF_MONTH,1);
            }

        }

        void setDate(Calendar selectedDate){
            this.selectedDate = (Calendar) selectedDate.clone();
        }

        @Override
        public int getCount() {
            // The fixed count matches the 42 entries in dates.
            return 42;
        }

        @Override
        public Long getItem(int pos) {
            // The constructor always fills dates, so the null branch is not reached after
            // construction.
            if(!dates.isEmpty()) return dates.get(pos);
            else return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


        /**
         * Cached result for one day: the number of orders and whether any notes exist.
         */
        class DayModel {
            int workCount;
            boolean hasNotes;

            public DayModel(int workCount, boolean hasNotes) {
                this.workCount = workCount;
                this.hasNotes = hasNotes;
            }

        }

        /**
         * Fetches one cell's data as a chain of callbacks: order count, then notes, then showItem.
         * The notes query starts only after the count arrives.
         */
        private class DataLoader  {
            /**
             * A weak reference, so a pending fetch does not keep a discarded cell alive.
             */
            private WeakReference<CalendarItem> mCalendarItemWeakReference;
            private int position;
            private boolean hasNotes;
            private long currentDateMillis;
            private boolean isSelected;
            private boolean needPaintItem;

            public DataLoader(CalendarItem calendarItem, long currentDateMillis, int position, boolean isSelected, boolean needPaintItem) {
                this.mCalendarItemWeakReference = new WeakReference<CalendarItem>(calendarItem);
                this.position = position;
                this.currentDateMillis = currentDateMillis;
                this.isSelected = isSelected;
                this.needPaintItem = needPaintItem;
            }

            void loadDataForDay(){
                OrdersRepo.Companion.getInstance().getCountOrdersByDay(currentDateMillis, this::loadNotesForDay);
            }

            private void loadNotesForDay(int workCount){
                NoteRepo.Companion.getInstance().getNotesByDay(currentDateMillis, noteEntities -> showItem(workCount, !noteEntities.isEmpty()));
            }

            private void showItem(int workCount, boolean hasNotes){
                // The cell is painted only if it still exists and its tag still equals this
                // position. A cell recycled for another position keeps its own data.
                if (mCalendarItemWeakReference!= null && mCalendarItemWeakReference.get() != null && mCalendarItemWeakReference.get().getTag().equals(position) && needPaintItem) {
                    // cache in the adapter currently attached to the view
                    calendarAdapter.dayModelHashMap.put(currentDateMillis, new DayModel(workCount, hasNotes));
                    mCalendarItemWeakReference.get().setWorkCount(workCount, isSelected, hasNotes);
                    mCalendarItemWeakReference.get().invalidate();
                }
            }
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View cellView = convertView;
            float density = context.getResources().getDisplayMetrics().density;
            if(cellView == null){
                // New cells are created only when the grid has no recycled view to reuse.
                cellView = new CalendarItem(context);
            }
            boolean needPaintItem = false;
            boolean isSelected = false;
            // reset background of reused cells
            cellView.setBackgroundResource(0);
            // assign values if the date passes means if the date exists in range
            int myDate = dayInLastMonth - (firstDayInMonth - 1) + pos + 1;
            if(myDate <= dayInLastMonth){
                ((CalendarItem) cellView).setTextColor(ContextCompat.getColor(context, R.color.greyed_out));
                ((CalendarItem) cellView).setText(String.valueOf(myDate));

            } else {
                // The day of the shown month. Position 2 with firstDayInMonth 3 gives 2 + 1 - 3 +
                // 1 = 1.
                myDate = pos + 1 - firstDayInMonth + 1;
                if(myDate <= dayInThisMonth) {
                    // Only days of the shown month load counts and notes. Greyed neighbor days
                    // never do.
                    needPaintItem = true;

                    // highlight today, other days in black
                    if (currentDate.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR) &&
                            currentDate.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH) &&
                            currentDate.get(Calendar.DAY_OF_MONTH) == ( myDate)) {
                        ((CalendarItem) cellView).setTypeface(Typeface.BOLD);
                        ((CalendarItem) cellView).setTextSize(19f);
                    } else {
                        ((CalendarItem) cellView).setTextColor(Color.BLACK);
                    }

                    // set selection color
                    if(selectedDate.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR) &&
                            selectedDate.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH) &&
                            selectedDate.get(Calendar.DAY_OF_MONTH) == myDate) {
                        // isSelected is passed on so that the work-count background uses its
                        // selected variant.
                        isSelected = true;
                        cellView.setBackgroundResource(R.drawable.calendar_item_selector);

                    }
                    ((CalendarItem)cellView).setText(String.valueOf(myDate));
                } else {
                    ((CalendarItem) cellView).setTextColor(ContextCompat.getColor(context, R.color.greyed_out));
                    ((CalendarItem) cellView).setText(String.valueOf(myDate - dayInThisMonth));
                    ++nextMonthDay;
                }

            }
            // The position tag is what DataLoader.showItem checks before painting.
            cellView.setTag(pos);

            if (needPaintItem){
                // A cached day is painted at once, with no new repository query.
                if (dayModelHashMap.containsKey(dates.get(pos))) {
                    DayModel mDayModel = dayModelHashMap.get(dates.get(pos));
                    if (mDayModel != null){
                        ((CalendarItem)cellView).setWorkCount(mDayModel.workCount, isSelected, mDayModel.hasNotes);
                        cellView.invalidate();
                    }
                }
                else {
                    // On a cache miss, a fetch starts for this cell's timestamp.
                    DataLoader mDataLoader = new DataLoader((CalendarItem) cellView, dates.get(pos), pos, isSelected, needPaintItem);
                    mDataLoader.loadDataForDay();
                }
            }

            return cellView;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Grid cell made of a day-number text and a note icon, inflated from calendar_item.
     */
    public static class CalendarItem extends ConstraintLayout {
        private TextView date;
        private ImageView note;

        public CalendarItem(Context context) {
            super(context);
            init();
        }

        public CalendarItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public CalendarItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public void  init(){
            // Inflates calendar_item into this view, so the lookups below find its children.
            inflate(getContext(), R.layout.calendar_item, this);
            date = (TextView) findViewById(R.id.tvDate);
            note = (ImageView) findViewById(R.id.imgNote);
            // setTextAppearance(int) exists only from API 23. Older devices use the Context
            // overload with the item's own context.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setTextAppearance(int) exists only from API 23, so older devices use the Context
                // overload.
                date.setTextAppearance(android.R.style.TextAppearance_Medium);
            }else {
                date.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            }
        }

        public void setWorkCount(int workCount, boolean isSelected, boolean hasNote){
            // Background by load: 1 order is green, 2 to 3 are orange, more than 3 are red. A
            // count of 0 or less leaves the background as getView set it.
            if (workCount > 0){
                if (workCount<=1) {
                    if (isSelected)
                        setBackgroundResource(R.drawable.calendar_item_selector_green_selected);
                    else
                       setBackgroundResource(R.drawable.calendar_item_selector_green);
                } else if (workCount<=3) {
                    if (isSelected)
                        setBackgroundResource(R.drawable.calendar_item_selector_orange_selected);
                    else
                        setBackgroundResource(R.drawable.calendar_item_selector_orange);
                } else {
                    if (isSelected)
                        setBackgroundResource(R.drawable.calendar_item_selector_red_selected);
                    else
                        setBackgroundResource(R.drawable.calendar_item_selector_red);
                }
            }

            // GONE, rather than INVISIBLE, also frees the icon's space when there are no notes.
            if (hasNote)
                note.setVisibility(View.VISIBLE);
            else
                note.setVisibility(View.GONE);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
        }

        public void setTextColor(int color){
            date.setTextColor(color);
        }

        public void setText(String text){
            date.setText(text);
        }

        public void setTypeface(int typeface){
            // A null typeface makes TextView take the default family in the requested style, for
            // example bold.
            date.setTypeface(null, typeface);
        }

        public float getTextSize(){
            return date.getTextSize();
        }

        public void setTextSize(float size){
            // The float overload of TextView.setTextSize is in scaled pixels (sp), so today's 19f
            // is 19sp.
            date.setTextSize(size);
        }

    }
}
