/*
 * Lets the user choose a start date and an end date on two calendar views and shows the earnings
 * for that range. Each choice saves the date through SharedPreferenceHelper and starts a new
 * OrdersRepo query through a StatisticWorker, which keeps the current range and the result view.
 * Each query runs in its own DataLoader, which holds the TextView only weakly and writes either a
 * green sum or a red check-date message when the result arrives.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.calendarView.ADTDCalendarView;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.lang.ref.WeakReference;

public class AccountMoneyStatisticFragment extends Fragment {
    /**
     * Created in the constructor, so the worker keeps its range across view recreation;
     * onCreateView gives it a new text view each time.
     */
    private StatisticWorker worker;

    public AccountMoneyStatisticFragment() {
        worker = new StatisticWorker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_account_money_statistic_fragment_main, container, false);

        ADTDCalendarView startDate = view.findViewById(R.id.calendarViewSelectStartDate);
        ADTDCalendarView endDate = view.findViewById(R.id.calendarViewSelectEndDate);
        TextView period = view.findViewById(R.id.tvResult);

        // The range starts from the saved preferences, which AccountMoneyMainFragment also reads
        // for its period figure.
        long firstDate = SharedPreferenceHelper.getWorksStatisticFirstDate();
        long secondDate = SharedPreferenceHelper.getWorksStatisticSecondDate();

        startDate.setDate(firstDate);
        endDate.setDate(secondDate);

        // Both a day press and a date change update the start bound and run a new query; long
        // clicks are ignored. Changing only the start keeps the end date from the worker's last
        // state.
        startDate.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
            @Override
            public void onDayPress(long selectedDate) {
                worker.withFirstDate(selectedDate).run();
            }

            @Override
            public void onDateChange(long selectedDate) {
                worker.withFirstDate(selectedDate).run();
            }

            @Override
            public void onDayLongClick(long selectedDate) {

            }
        });

        // The end calendar works the same way, updating only the second bound.
        endDate.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
            @Override
            public void onDayPress(long selectedDate) {
                worker.withSecondDate(selectedDate).run();
            }

            @Override
            public void onDateChange(long selectedDate) {
                worker.withSecondDate(selectedDate).run();
            }

            @Override
            public void onDayLongClick(long selectedDate) {

            }
        });

        // The text view is attached only here, after the listeners are set. A run before this
        // point has no view, and DataLoader's null check discards its result. This call also
        // writes the loaded dates back to the preferences.
        worker.withFirstDate(firstDate).withSecondDate(secondDate).withTextView(period).run();
        return view;
    }

    /**
     * A static nested class, so it holds no reference to the fragment.
     */
    private static class StatisticWorker {

        private TextView textView;
        private long firstDate;
        private long secondDate;

        StatisticWorker() {

        }

        StatisticWorker withTextView(TextView textView) {
            this.textView = textView;
            return this;
        }

        StatisticWorker withFirstDate(long date) {
            this.firstDate = date;
            // Each setter saves the date at once, so the choice outlives this screen and the main
            // fragment sees it on its next load.
            SharedPreferenceHelper.setWorksStatisticFirstDate(date);
            return this;
        }

        StatisticWorker withSecondDate(long date) {
            this.secondDate = date;
            SharedPreferenceHelper.setWorksStatisticSecondDate(date);
            return this;
        }

        public void run() {
            // Every run starts a separate loader with the current values. Earlier loaders still
            // write their results when they arrive, so the last callback to return sets the text.
            new DataLoader(textView, firstDate, secondDate).loadData();
        }

        private static class DataLoader {
            /**
             * A weak reference, so a pending query does not keep the TextView alive; if the view
             * has been collected, the result is dropped.
             */
            private WeakReference<TextView> mResultWeakReference;
            private long firstDate;
            private long secondDate;

            DataLoader(TextView tvResult, long firstDate, long secondDate) {
                this.mResultWeakReference = new WeakReference<>(tvResult);
                this.firstDate = firstDate;
                this.secondDate = secondDate;
            }

            private void loadData() {
                OrdersRepo.Companion.getInstance().loadSumByPeriod(firstDate, secondDate, this::fillPeriodValue);
            }

            private void fillPeriodValue(double value) {
                String resultHTMLText;
                // Unlike the main fragment, any negative value, not only -1, selects the red
                // message, while zero shows as a green amount.
                if (value >= 0) {
                    resultHTMLText = "<html><body><b>" +
                            "<font color=\"" + ContextCompat.getColor(AppDTLab.Companion.getContext(), R.color.CREEN_Material) + "\">" +
                            String.format(AppDTLab.Companion.getResString(R.string.accountMoney_ResultText), FormattingUtil.INSTANCE.formatPriceWithCurrency(value, AppDTLab.Companion.getContext())) +
                            "</font>" +
                            "</b></body></html>";
                } else {
                    resultHTMLText = "<html><body><b><font color=\"" + ContextCompat.getColor(AppDTLab.Companion.getContext(), R.color.MaterialRED) + "\">" +
                            AppDTLab.Companion.getResString(R.string.accountMoney_checkDate) + "</font>" + "</b></body></html>";
                }

                if (mResultWeakReference != null && mResultWeakReference.get() != null) {
                    mResultWeakReference.get().setText(Html.fromHtml(resultHTMLText));
                }
            }
        }
    }

}
