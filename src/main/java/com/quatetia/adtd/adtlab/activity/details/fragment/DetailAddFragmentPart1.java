package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.TeethView;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart1.OnDetailAddFragmentPart1Listener} interface
 * to handle interaction events.
 */
public class DetailAddFragmentPart1 extends Fragment implements TeethView.OnTeethViewButtonClickedListener {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailAddFragmentPart1";

    /**
     * No-op target used while no activity is attached.
     */
    private static OnDetailAddFragmentPart1Listener systemDummyListener = (param) -> {
        // do nothing
    };
    private OnDetailAddFragmentPart1Listener listener = systemDummyListener;
    /**
     * Held per instance. onResume relies on onActivityCreated having
     * assigned it.
     */
    private TeethView teethView;

    private TypeProsthesis typeProsthesis;
    private String params;

    public DetailAddFragmentPart1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.v2_detail_add_fragment_step1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume. The lifecycle runs onActivityCreated before this, so
        // teethView has already been looked up.
        teethView.setViewMode(TeethView.MODE_EDIT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // typeProsthesis and params reach the view only here, so setTypeProsthesis and setParams
        // must be called before the activity is created.
        if(getView() != null) {
            // init teeth view in View
            teethView = getView().findViewById(R.id.v2_detail_add_fragment_step1_teethView);
            teethView.setOnTeethViewButtonClickedListener(this);
            teethView.setTypeProsthesis(typeProsthesis);
            teethView.setSelectedTeeth(params);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // Fails at attach time rather than at the first click if the host does not implement
            // the listener.
            if (getActivity() instanceof OnDetailAddFragmentPart1Listener) {
                listener = (OnDetailAddFragmentPart1Listener) getActivity();
            } else {
                throw new IllegalStateException("Activity must implement fragment's OnDetailAddFragmentPart1Listener.");
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    /**
     * Passes the teeth view's selection string unchanged; after detach it goes to the no-op.
     */
    @Override
    public void onClick(String selection) {
        listener.onFinishSelection(selection);
    }

    /**
     * Only stored. It takes effect at the next onActivityCreated.
     */
    public void setTypeProsthesis(TypeProsthesis typeProsthesis) {
        this.typeProsthesis = typeProsthesis;
    }

    /**
     * Only stored. It takes effect at the next onActivityCreated.
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnDetailAddFragmentPart1Listener {
        void onFinishSelection(String selection);
    }
}
