/*
 * Builds the statistic details screen: a data-bound layout and a tab layout over a ViewPager of
 * three list fragments. onAttach keeps the host when it is a StatisticActivity, and onCreateView
 * uses it as the ViewModelProvider owner, so the binding and the tab fragments reach the same
 * StatisticViewModel. onDetach drops the host again. The pager adapter keeps the fragments and
 * their titles in two lists filled in tab order.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticDetailsBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistic for the chosen period in three tabs: prosthesis types, prosthesis elements and the
 * orders by doctor. The tab fragments are children of this one and share the activity's
 * StatisticViewModel.
 */
public class StatisticDetailsFragment extends Fragment {

    /**
     * Null before attach and after detach; onCreateView passes it to ViewModelProvider, so this
     * fragment has to be hosted by a StatisticActivity.
     */
    private StatisticActivity targetActivity;

    public static StatisticDetailsFragment newInstance() {
        return new StatisticDetailsFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StatisticActivity) {
            targetActivity = (StatisticActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        targetActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentStatisticDetailsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_statistic_details, container, false);
        // The same view model serves the binding as its data and as its click handler.
        StatisticViewModel viewModel = new ViewModelProvider(targetActivity).get(StatisticViewModel.class);
        binding.setStatisticViewModel(viewModel);
        binding.setHandler(viewModel);

        // Each tab shows its own progress, so the common one stays hidden.
        binding.statisticDetailsProgress.setVisibility(View.GONE);

        // The child fragment manager makes the tab fragments children of this fragment rather than
        // of the activity.
        StatisticPagerAdapter adapter = new StatisticPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new StatisticTypesProsthesisListFragment(), getString(R.string.statistic_tab_types_prosthesis));
        adapter.addFragment(new StatisticElementProsthesisListFragment(), getString(R.string.statistic_tab_elements_prosthesis));
        adapter.addFragment(new StatisticOrdersListFragment(), getString(R.string.statistic_tab_orders));
        // Pages are in the order they were added: 0 is types, 1 elements, 2 orders.
        binding.statisticDetailsViewPager.setAdapter(adapter);
        // All three pages stay attached, so each loads once for the opened selection.
        binding.statisticDetailsViewPager.setOffscreenPageLimit(2);
        // One tab is made per page, titled from getPageTitle.
        binding.statisticTabLayout.setupWithViewPager(binding.statisticDetailsViewPager);
        return binding.getRoot();
    }

    /**
     * addFragment keeps a fragment and its title at the same index, and getItem, getCount and
     * getPageTitle read them by position.
     */
    private static class StatisticPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        StatisticPagerAdapter(FragmentManager manager) {
            // With this behaviour only the shown page reaches the resumed state; the other
            // attached pages stay started.
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager has no fragment tagged for the
            // position yet; after a state restore the restored fragments are used instead of
            // these.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
