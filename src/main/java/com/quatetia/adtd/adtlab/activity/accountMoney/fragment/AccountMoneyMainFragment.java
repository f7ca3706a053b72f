/*
 * Shows three figures for admins: the current balance, the debt and the earnings for a stored date
 * range, each fetched from OrdersRepo and formatted as a price with currency. The three loads run
 * in sequence, each started from the previous callback, and the chain stops once the fragment is
 * no longer added. Clicks on the three detail cards go to the host activity through
 * onAccountMoneyMainListener, which the host must implement or attaching fails. The period bounds
 * come from SharedPreferenceHelper, where AccountMoneyStatisticFragment stores them.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.Calendar;

public class AccountMoneyMainFragment extends Fragment {

    private static final String TAG = "AccMoneyMainFrt";

    /**
     * A static no-op listener is used before attach and after detach, so a card click never
     * reaches a null listener or a detached activity.
     */
    private static onAccountMoneyMainListener systemDummyListener = new onAccountMoneyMainListener() {
        @Override
        public void onBtnDetailActualWorksClicked() {

        }

        @Override
        public void onBtnDetailActualCreditClicked() {

        }

        @Override
        public void onBtnDetailStatisticClicked() {

        }
    };

    private onAccountMoneyMainListener listener = systemDummyListener;

    private TextView actualWorksValue;
    private TextView actualCreditValue;
    private TextView worksStatisticValue;
    private CardView detailActualWorks;
    private CardView detailActualCredit;
    private CardView detailStatisticWorks;
    private LinearLayout linearLayoutAdmin;


    public AccountMoneyMainFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_account_money_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up only when a view exists. The click lambdas read the listener field
        // at click time, so they follow later changes to it, such as the reset in onDetach.
        if (getView() != null) {
            linearLayoutAdmin = getView().findViewById(R.id.liner_layout_admin);

            actualWorksValue = getView().findViewById(R.id.v2_account_money_main_worksValue);
            actualCreditValue = getView().findViewById(R.id.v2_account_money_main_creditValue);
            worksStatisticValue = getView().findViewById(R.id.v2_account_money_main_salaryValue);

            detailActualWorks = getView().findViewById(R.id.v2_account_money_main_btnWorksMore);
            detailActualCredit = getView().findViewById(R.id.v2_account_money_main_btnCreditMore);
            detailStatisticWorks = getView().findViewById(R.id.v2_account_money_main_btnWorksStatistic);

            detailActualWorks.setOnClickListener(view -> listener.onBtnDetailActualWorksClicked());

            detailActualCredit.setOnClickListener(view -> listener.onBtnDetailActualCreditClicked());

            detailStatisticWorks.setOnClickListener(view -> listener.onBtnDetailStatisticClicked());
        }

        linearLayoutAdmin.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The host must implement the listener, otherwise attaching throws IllegalStateException
        // and the fragment cannot be used.
        if (activity instanceof AccountMoneyMainFragment.onAccountMoneyMainListener) {
            listener = (AccountMoneyMainFragment.onAccountMoneyMainListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onAccountMoneyMainListener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, so a period picked in the statistic fragment shows up
        // here on return.
        loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // The card views are null if onActivityCreated never bound them; the NullPointerException
        // is caught and printed so detaching still completes.
        try {
            detailActualWorks.setOnClickListener(null);
            detailActualCredit.setOnClickListener(null);
            detailStatisticWorks.setOnClickListener(null);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Only the first load starts here. loadActualWorks starts loadDebt, which starts
        // loadSumByPeriod, so the three figures refresh one after another.
        loadActualWorks();
    }

    //В день сегодняшний на счету
    private void loadActualWorks() {
        OrdersRepo.Companion.getInstance().loadSumActualWorks(sum -> {

            // If a callback arrives after detach, it updates nothing and ends the chain, so the
            // later loads never start.
            if (isAdded()) {
                String value = FormattingUtil.INSTANCE.formatPriceWithCurrency(sum, AppDTLab.Companion.getContext());
                actualWorksValue.setText(value);
                loadDebt();
            }
        });
    }

    //Долг
    private void loadDebt() {
        OrdersRepo.Companion.getInstance().loadSumDebt(sum -> {
            if (isAdded()) {
                String value = FormattingUtil.INSTANCE.formatPriceWithCurrency(sum, AppDTLab.Companion.getContext());
                actualCreditValue.setText(value);
                loadSumByPeriod();
            }
        });
    }

    private void loadSumByPeriod() {
        // Both bounds are epoch milliseconds captured by the callback, so the label shows the
        // range that was queried even if the preferences change in the meantime.
        long firstDate = SharedPreferenceHelper.getWorksStatisticFirstDate();
        long secondDate = SharedPreferenceHelper.getWorksStatisticSecondDate();

        OrdersRepo.Companion.getInstance().loadSumByPeriod(firstDate, secondDate, sum -> {
            if (isAdded()) {
                fillPeriodValue(firstDate, secondDate, sum);
            }
        });
    }

    private void fillPeriodValue(long firstDate, long secondDate, double value) {

        String resultHTMLText;
        // Exactly -1 selects the red check-date message; every other value, including other
        // negatives, is shown in green with the date range.
        if (value != -1) {
            Calendar calendarFirstDate = Calendar.getInstance();
            calendarFirstDate.setTimeInMillis(firstDate);
            // Dates are written as day.month.year without zero padding. Calendar.MONTH is
            // zero-based, hence the +1, so day 5 of month index 2 becomes "5.3." followed by the
            // year.
            String dateString = calendarFirstDate.get(Calendar.DAY_OF_MONTH) + "." +
                    (calendarFirstDate.get(Calendar.MONTH) + 1) + "." + calendarFirstDate.get(Calendar.YEAR);
            calendarFirstDate.setTimeInMillis(secondDate);
            String dateString2 = calendarFirstDate.get(Calendar.DAY_OF_MONTH) + "." +
                    (calendarFirstDate.get(Calendar.MONTH) + 1) + "." + calendarFirstDate.get(Calendar.YEAR);

            // The localized template receives the two date strings, and the formatted amount
            // follows after a line break, all in bold green.
            resultHTMLText = "<html><body><b>" + "<font color=\"" + ContextCompat.getColor(AppDTLab.Companion.getContext(), R.color.CREEN_Material) + "\">" +
                    String.format(AppDTLab.Companion.getResString(R.string.accountMoney_betweenDate_resultText), dateString, dateString2) +
                    " <br>\n " + FormattingUtil.INSTANCE.formatPriceWithCurrency(value, AppDTLab.Companion.getContext()) + "</font>" +
                    "</b></body></html>";
        } else {
            resultHTMLText = "<html><body><b><font color=\"" + ContextCompat.getColor(AppDTLab.Companion.getContext(), R.color.MaterialRED) + "\">" + AppDTLab.Companion.getResString(R.string.accountMoney_checkDate) + "</font>" + "</b></body></html>";
        }

        // Html.fromHtml turns the bold, coloured markup into styled text for the TextView.
        worksStatisticValue.setText(Html.fromHtml(resultHTMLText));
    }


    /**
     * The host implements these callbacks to open the detail screen for each card.
     */
    public interface onAccountMoneyMainListener {
        void onBtnDetailActualWorksClicked();
        void onBtnDetailActualCreditClicked();
        void onBtnDetailStatisticClicked();
    }
}
