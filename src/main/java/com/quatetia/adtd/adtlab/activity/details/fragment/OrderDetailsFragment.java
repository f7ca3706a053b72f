/*
 * Shows one dental order (a Detail) in a fragment: patient fields, cast and CAD/CAM sections, task
 * text, prices, dates, selected teeth, a horizontal photo gallery and a list of voice records. The
 * Detail comes from the "detail_data" argument in onCreateView, or from saved state in
 * onActivityCreated, which binds every view and then calls fillFragment. fillFragment fills what
 * it can on the UI thread and starts a DataLoader AsyncTask that looks up names through the
 * repositories on a worker thread. The task then writes the names into weakly held views and
 * broadcasts BROADCAST_ACTION through the attached activity. setDetail and updatePatientData let
 * the host refresh the screen once the views exist.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.teethView.TeethView;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.appCore.utils.OrderFilesUtilKt;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderDetailsFragment extends Fragment {

	private static final String TAG_DEBUG = "OrderDetailsFragment";
	/**
	 * Bundle key for the saved Detail; it is built from TAG_DEBUG, so it reads
	 * "OrderDetailsFragment_detail".
	 */
	private static final String STATE_SAVED_DETAIL = TAG_DEBUG + "_detail";
	/**
	 * Action of the broadcast that DataLoader sends when it has filled its views; receivers must
	 * match this exact string.
	 */
	public final static String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.activity.details.fragment.OrderDetailsFragment.Data_Loaded";
	/**
	 * Set in onAttach only when the context is an ADTD_Activity, and cleared in onDetach; the
	 * gallery click handler and the finishing broadcast use it.
	 */
	ADTD_Activity targetActivity;
	private Detail detail;
	private TextView patientTitle;

	private TextView secondDateValue;
	private TextView firstDateValue;
	private TextView createdDateValue;
	private TextView elementsProsthesis;
	private TextView riseElements;

	private LinearLayout castLinearLayout;
	private TextView castValue;
	private LinearLayout cadCamLinearLayout;
	private TextView cadCamValue;
	private TextView teethColor;
	private TextView teethText;
	private TextView doctor_prefs;
	private TextView technicianData;
	private TextView taskInformation;
	private TextView patientSoname;
	private TextView patientAge;
	private TextView patientAgeTitle;
	private TextView patientGander;
	private TextView patientGanderTitle;
	private TextView tvTechnicianPrice;
	private TextView tvOrderPrice;
	private TextView tvPrepaidExpense;
	private TextView tvDebt;
	/**
	 * Holds the debt label as the layout defines it, captured in onActivityCreated, so showPrices
	 * can restore it after switching to the "debt to doctor" text.
	 */
	private CharSequence debtLabel;
	//Values
	private TextView tvTechnicianPriceValue;
	private TextView tvOrderPriceValue;
	private TextView tvPrepaidExpenseValue;
	private TextView tvDebtValue;

	private TeethView teethView;

	private View patientDivider;

	/**
	 * These three flags keep their defaults until onActivityCreated reads the session and
	 * onCreateView reads isCombined.
	 */
	private boolean isAdminOrModerator = false;
	private String currentTechnicianId = "-1";
	private boolean isCombinedDetail = false;

	private RecyclerView myRecyclerView;
	private RecyclerView myRecordsRecyclerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		detail = (getArguments() != null) ? (Detail) getArguments().getParcelable("detail_data") : null;
		// isCombinedDetail is true only when isCombined equals 1; together with the
		// admin/moderator flag it decides whether gallery, records and doctor preferences are
		// filled.
		if (detail != null) {
			isCombinedDetail = detail.isCombined == 1;
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.order_details_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			// A saved Detail replaces the one from the arguments, so changes made through
			// setDetail or updatePatientData survive recreation.
			if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DETAIL)) {
				detail = savedInstanceState.getParcelable(STATE_SAVED_DETAIL);
			}
			Log.v(TAG_DEBUG, "detail =" + detail);
			// Session values are read here so the price and technician sections match the user
			// logged in when the view is built.
			isAdminOrModerator = SessionProvider.Companion.getInstance().isAdminOrModeratorUser();
			currentTechnicianId = SessionProvider.Companion.getInstance().getCurrentTechnicianId();

			technicianData = getView().findViewById(R.id.v2_detail_details_fragment_technicianData);
			LinearLayout technician_layout = getView().findViewById(R.id.detail_details_technician_layout);
			patientTitle = getView().findViewById(R.id.v2_detail_details_fragment_patient_title);
			patientDivider = getView().findViewById(R.id.patient_divider);
			patientSoname = getView().findViewById(R.id.v2_detail_details_fragment_patient_soname);
			patientAge = getView().findViewById(R.id.v2_detail_details_fragment_patient_age);
			patientAgeTitle = getView().findViewById(R.id.v2_detail_details_fragment_patient_age_title);
			patientGander = getView().findViewById(R.id.v2_detail_details_fragment_patient_gander);
			patientGanderTitle = getView().findViewById(R.id.v2_detail_details_fragment_patient_gander_title);
			teethColor = getView().findViewById(R.id.v2_detail_details_fragment_color);
			teethText = getView().findViewById(R.id.v2_detail_details_fragment_teethTest);
			elementsProsthesis = getView().findViewById(R.id.v2_detail_details_fragment_elementsProsthesis);
			riseElements = getView().findViewById(R.id.v2_detail_details_fragment_riseElements);
			castLinearLayout = getView().findViewById(R.id.v2_detail_details_fragment_castLinearLayout);
			castValue = getView().findViewById(R.id.v2_detail_details_fragment_castValue);
			cadCamLinearLayout = getView().findViewById(R.id.v2_detail_details_fragment_cadCamLinearLayout);
			cadCamValue = getView().findViewById(R.id.v2_detail_details_fragment_cadCamValue);
			createdDateValue = getView().findViewById(R.id.v2_detail_details_fragment_createdDateValue);
			firstDateValue = getView().findViewById(R.id.v2_detail_details_fragment_firstDateValue);
			secondDateValue = getView().findViewById(R.id.v2_detail_details_fragment_secondDateValue);
			taskInformation = getView().findViewById(R.id.v2_detail_details_fragment_taskInformation);
			tvTechnicianPrice = getView().findViewById(R.id.tv_technician_price);
			tvOrderPrice = getView().findViewById(R.id.tv_end_price);
			tvPrepaidExpense = getView().findViewById(R.id.tv_prepaid_expense);
			tvDebt = getView().findViewById(R.id.tv_debt);
			// Captured before showPrices runs, because showPrices may overwrite this label.
			debtLabel = tvDebt.getText();
			tvTechnicianPriceValue = getView().findViewById(R.id.tv_technician_price_value);
			tvOrderPriceValue = getView().findViewById(R.id.tv_end_price_value);
			tvPrepaidExpenseValue = getView().findViewById(R.id.tv_prepaid_expense_value);
			tvDebtValue = getView().findViewById(R.id.tv_debt_value);
			doctor_prefs = getView().findViewById(R.id.v2_detail_details_fragment_doctorsPreferences);
			teethView = getView().findViewById(R.id.v2_detail_details_fragment_teethViewForm);
			myRecyclerView = getView().findViewById(R.id.v2_detail_details_fragment_photosRecycleView);
			// Photos scroll sideways; records below use a vertical manager.
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
			// Both lists start empty and hidden; prepareGallery and prepareRecordsList show them
			// only when they have items.
			myRecyclerView.setAdapter(null);
			myRecyclerView.setLayoutManager(layoutManager);
			myRecyclerView.setHasFixedSize(true);
			myRecyclerView.setVisibility(View.GONE);

			myRecordsRecyclerView = getView().findViewById(R.id.detail_details_fragment_records_RecycleView);
			LinearLayoutManager recordsLayoutManager = new LinearLayoutManager(getActivity());
			myRecordsRecyclerView.setAdapter(null);
			myRecordsRecyclerView.setLayoutManager(recordsLayoutManager);
			myRecordsRecyclerView.setHasFixedSize(true);
			myRecordsRecyclerView.setVisibility(View.GONE);

			teethView.setSelectedTeeth(detail.teeth);

			// The technician block is only made visible here; for other users it keeps the
			// visibility set in the layout.
			if (isAdminOrModerator) {
				technician_layout.setVisibility(View.VISIBLE);
			}
			fillFragment();
			// Gallery and records are skipped only when the order is combined and the user is an
			// admin or moderator; in every other case both are built. DataLoader uses the same
			// test for doctor preferences.
			if (!isCombinedDetail || !isAdminOrModerator) {
				prepareGallery();
				prepareRecordsList();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current Detail so onActivityCreated can restore it after recreation.
		outState.putParcelable(STATE_SAVED_DETAIL, detail);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ADTD_Activity) {
			targetActivity = (ADTD_Activity) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		targetActivity = null;
	}

	/**
	 * Replaces the order and redraws every section except the gallery and records. The views are
	 * bound in onActivityCreated, so this must only be called after that.
	 */
	public void setDetail(Detail detail) {
		this.detail = detail;
		fillFragment();
	}

	/**
	 * The synchronous sections are drawn first; the names filled by DataLoader appear later, when
	 * the task finishes. Each call starts a new task.
	 */
	private void fillFragment() {
		showPatient();
		showCast();
		showCadCam();
		showOrderInformation();
		showPrices();
		showDates();
		teethView.setSelectedTeeth(detail.teeth);
		// The task receives the Detail as it is at this moment and keeps using it even if the
		// field is replaced later.
		new DataLoader(technicianData, doctor_prefs, teethColor, teethText, elementsProsthesis, riseElements, castValue, cadCamValue, detail).execute();

	}

	private void showPatient() {
		boolean show_this_section = false;
		// A length above 1 is required, so a one-character surname is treated as absent.
		if (detail.patientSoname != null && detail.patientSoname.length() > 1) {
			show_this_section = true;
			patientSoname.setText(detail.patientSoname);
			patientSoname.setVisibility(View.VISIBLE);
		} else {
			patientSoname.setVisibility(View.GONE);
		}

		if (detail.patientAge > 0) {
			show_this_section = true;
			patientAge.setText(String.valueOf(detail.patientAge));
			patientAge.setVisibility(View.VISIBLE);
			patientAgeTitle.setVisibility(View.VISIBLE);
		} else {
			patientAge.setVisibility(View.GONE);
			patientAgeTitle.setVisibility(View.GONE);
		}

		// An empty gender string hides both the value and its title.
		if (detail.patientGander.length() > 0) {
			show_this_section = true;
			patientGander.setVisibility(View.VISIBLE);
			patientGanderTitle.setVisibility(View.VISIBLE);
			patientGander.setText(detail.patientGander);
		} else {
			patientGander.setVisibility(View.GONE);
			patientGanderTitle.setVisibility(View.GONE);
		}

		// The title and divider are hidden only when none of the three fields is shown. Otherwise
		// they are shown.
		if (!show_this_section) {
			patientTitle.setVisibility(View.GONE);
			patientDivider.setVisibility(View.GONE);
		} else {
			patientTitle.setVisibility(View.VISIBLE);
			patientDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes the held Detail in place and redraws only the patient section, so other sections
	 * keep their current text.
	 */
	public void updatePatientData(String patientSoname, String patientGander, int patientAge) {
		detail.patientSoname = patientSoname;
		detail.patientGander = patientGander;
		detail.patientAge = patientAge;

		showPatient();
	}

	private void showCadCam() {
		// Both "-1" and "0" count as "no CAD/CAM" here, while showCast treats only "-1" as none;
		// DataLoader applies the same tests, so section visibility and name lookup agree.
		if (detail.cadCam == null || detail.cadCam.length() <= 0 || detail.cadCam.equals("-1") || detail.cadCam.equals("0")) {
			cadCamLinearLayout.setVisibility(View.GONE);
		} else {
			cadCamLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showCast() {
		if (detail.cast == null || detail.cast.length() <= 0 || detail.cast.equals("-1")) {
			castLinearLayout.setVisibility(View.GONE);
		} else {
			castLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showOrderInformation() {
		if (detail.detailInformation == null || detail.detailInformation.length() <= 0) {
			taskInformation.setVisibility(View.GONE);
		} else {
			taskInformation.setVisibility(View.VISIBLE);
			taskInformation.setText(detail.detailInformation);
		}
	}


	private void showPrices() {
		// Prices are shown only to admin users; moderators and everyone else get the whole price
		// block hidden.
		if (SessionProvider.Companion.getInstance().isAdminUser()) {
			tvOrderPrice.setVisibility(View.VISIBLE);
			tvOrderPriceValue.setVisibility(View.VISIBLE);
			tvOrderPriceValue.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(detail.endPrice, getContext()));
			if (detail.hasAdvance()) {
				tvPrepaidExpense.setVisibility(View.VISIBLE);
				tvPrepaidExpenseValue.setVisibility(View.VISIBLE);
				tvDebtValue.setVisibility(View.VISIBLE);
				double payed = detail.payed;
				// Example: endPrice 1000 and payed 400 give debt 600 under the original label;
				// payed 1200 gives -200, which switches the label to debt_to_doctor and shows 200.
				double debt = detail.endPrice - payed;
				if (debt < 0) {
					tvDebt.setText(getString(R.string.debt_to_doctor));
					debt = Math.abs(debt);
				} else {
					tvDebt.setText(debtLabel);
				}
				tvDebt.setVisibility(View.VISIBLE);
				tvPrepaidExpenseValue.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(payed, getContext()));
				tvDebtValue.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(debt, getContext()));
			} else {
				tvPrepaidExpense.setVisibility(View.GONE);
				tvDebt.setVisibility(View.GONE);
				tvPrepaidExpenseValue.setVisibility(View.GONE);
				tvDebtValue.setVisibility(View.GONE);
			}

			// The technician payment appears only when the order's technician differs from the
			// current technician id; when they match, these two views keep whatever visibility
			// they already had.
			if (!currentTechnicianId.equals(detail.technician)) {
				tvTechnicianPrice.setVisibility(View.VISIBLE);
				tvTechnicianPriceValue.setVisibility(View.VISIBLE);
				// fullPayment equal to 1 shows the green "payment made" label; any other value
				// shows the red "technician's payment" label.
				if (detail.fullPayment == 1) {
					tvTechnicianPrice.setTextColor(getResources().getColor(R.color.green));
					tvTechnicianPrice.setText(R.string.made_payment_to_technician);
				} else {
					tvTechnicianPrice.setTextColor(getResources().getColor(R.color.red));
					tvTechnicianPrice.setText(R.string.technicians_payment);
				}
				tvTechnicianPriceValue.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(detail.endPriceForTechnician, getContext()));
			}
		} else {
			tvOrderPrice.setVisibility(View.GONE);
			tvOrderPriceValue.setVisibility(View.GONE);
			tvPrepaidExpense.setVisibility(View.GONE);
			tvDebt.setVisibility(View.GONE);
			tvPrepaidExpenseValue.setVisibility(View.GONE);
			tvDebtValue.setVisibility(View.GONE);
			tvTechnicianPrice.setVisibility(View.GONE);
			tvTechnicianPriceValue.setVisibility(View.GONE);
		}
	}

	private void showDates() {
		// The pattern comes from a string resource and uses the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.simple_date_format), Locale.getDefault());
		// dateCreated is taken as epoch milliseconds.
		createdDateValue.setText(sdf.format(new Date(detail.dateCreated)));

		// firstDate and secondDate are strings of epoch milliseconds and are parsed only when
		// their flag equals 1; otherwise the "not installed" text is shown.
		if (detail.isFirstDate == 1) {
			firstDateValue.setText(sdf.format(new Date(Long.parseLong(detail.firstDate))));
		} else {
			firstDateValue.setText(AppDTLab.Companion.getResString(R.string.details_date_not_installed));
		}
		if (detail.isSecondDate == 1) {
			secondDateValue.setText(sdf.format(new Date(Long.parseLong(detail.secondDate))));
		} else {
			secondDateValue.setText(AppDTLab.Companion.getResString(R.string.details_date_not_installed));
		}
	}

	/**
	 * For a combined order, all orders sharing combinedDetailId are fetched through a callback and
	 * their photos are merged; otherwise only this order is used.
	 */
	public void prepareGallery() {
		List<Detail> details = new ArrayList<>();
		if (detail.isCombined()) {
			OrdersRepo.Companion.getInstance().getOrdersByCombinedId(detail.combinedDetailId, combinedDetails -> {
				details.addAll(combinedDetails);
				prepareGallery(details);
			});
		} else {
			details.add(detail);
			prepareGallery(details);

		}
	}

	/**
	 * Photos are collected order by order, in list order, into one gallery.
	 */
	public void prepareGallery(List<Detail> list) {
		List listPhotos = new ArrayList<>();
		for (Detail detail : list) {
			listPhotos.addAll(OrderFilesUtilKt.getPhotosForGallery(detail));
		}
		Log.v(TAG_DEBUG, "listPhotos = " + listPhotos);
		if (listPhotos.size() > 0) {
			ImagesRecyclerViewAdapter adapter = new ImagesRecyclerViewAdapter(getActivity(), listPhotos);
			// A tap passes the item's URI to the host activity's showImage.
			adapter.setOnItemClickListener((itemView, position) ->

					targetActivity.showImage(itemView.getItemUri())
			);
			if (myRecyclerView != null) {
				myRecyclerView.setAdapter(adapter);
				if (listPhotos.size() > 0) {
					myRecyclerView.setVisibility(View.VISIBLE);
					myRecyclerView.setAdapter(adapter);
				} else {
					myRecyclerView.setAdapter(null);
					myRecyclerView.setVisibility(View.GONE);
				}
			}
		} else {
			if (myRecyclerView != null) {
				myRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records come only from this order, even when the order is combined.
	 */
	public void prepareRecordsList() {
		ArrayList listRecords = OrderFilesUtilKt.getRecordsForList(detail);
		if (listRecords.size() > 0) {
			RecordsRecyclerViewAdapter adapter = new RecordsRecyclerViewAdapter(getActivity(), listRecords, -1);
			adapter.setOnItemClickListener((itemView, position) -> {
						Log.v(TAG_DEBUG, "On Record Click");
						// The player receives the whole record list and the tapped position, so it
						// can start from that record.
						Intent intent = new Intent(getContext(), VoicePlayerActivity.class);
						intent.putStringArrayListExtra("order", listRecords);
						intent.putExtra("item_position", position);
						startActivity(intent);
					}
			);
			if (myRecordsRecyclerView != null) {
				myRecordsRecyclerView.setAdapter(adapter);
				if (listRecords.size() > 0) {
					myRecordsRecyclerView.setVisibility(View.VISIBLE);
					myRecordsRecyclerView.setAdapter(adapter);
				} else {
					myRecordsRecyclerView.setAdapter(null);
					myRecordsRecyclerView.setVisibility(View.GONE);
				}
			}
		} else {
			if (myRecordsRecyclerView != null) {
				myRecordsRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	// Custom AsyncTask
	private class DataLoader extends AsyncTask<Void, Void, Void> {

		/**
		 * Weak references let the task finish without keeping the views alive after the fragment's
		 * view is gone; onPostExecute checks most of them before use.
		 */
		private final WeakReference<TextView> mTechnicianNameWeakReference;
		private final WeakReference<TextView> mDoctorPrefsWeakReference;
		private final WeakReference<TextView> mTeethColorWeakReference;
		private final WeakReference<TextView> mTeethTestWeakReference;
		private final WeakReference<TextView> mElementsProsthesisWeakReference;
		private final WeakReference<TextView> mRiseElementsWeakReference;
		private final WeakReference<TextView> mCastWeakReference;
		private final WeakReference<TextView> mCadCamWeakReference;

		/**
		 * Filled in doInBackground on the worker thread and read in onPostExecute on the UI
		 * thread.
		 */
		private String technicianNameText;
		private String doctorPrefsText;
		private String colorTeethText;
		private String teethHtmlText;
		private String castNameText;
		private String cadCamNameText;

		private String elementsProsthesisText;
		private String riseElementsText;
		/**
		 * The order captured when the task was created; later changes to the fragment's field do
		 * not reach it.
		 */
		private final Detail mDetail;

		DataLoader(TextView technicianNameTextView, TextView doctorPrefsTextView,
				   TextView teethColorTextView, TextView teethTestTextView,
				   TextView elementsProsthesisTextView, TextView riseElementsTextView,
				   TextView castTextView, TextView cadCamTextView,
				   Detail detail) {
			this.mDetail = detail;
			mTechnicianNameWeakReference = new WeakReference<>(technicianNameTextView);
			mDoctorPrefsWeakReference = new WeakReference<>(doctorPrefsTextView);
			mTeethColorWeakReference = new WeakReference<>(teethColorTextView);
			mTeethTestWeakReference = new WeakReference<>(teethTestTextView);
			mElementsProsthesisWeakReference = new WeakReference<>(elementsProsthesisTextView);
			mRiseElementsWeakReference = new WeakReference<>(riseElementsTextView);
			mCastWeakReference = new WeakReference<>(castTextView);
			mCadCamWeakReference = new WeakReference<>(cadCamTextView);
		}


		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final Void... args) {
			// Doctor Prefs
			doctorPrefsText = DoctorRepo.Companion.getInstance().getDoctorById(mDetail.doctor).tackField;
			// Technician Name
			technicianNameText = TechnicianRepo.Companion.getInstance().getTechnicianById(mDetail.technician).getShortName();
			//Cast
			castNameText = AppDTLab.Companion.getResString(R.string.details_castNotSelected);
			// The "not selected" text stays unless the cast id is non-empty and not "-1", matching
			// showCast.
			if (mDetail.cast != null && mDetail.cast.length() > 0 && !mDetail.cast.equals("-1")) {
				castNameText = CastRepo.Companion.getInstance().getCasterById(mDetail.cast).getShortName();
			}


			//Cad Cam
			cadCamNameText = AppDTLab.Companion.getResString(R.string.details_cadCamNotSelected);
			// Same test as showCadCam; a found name gets a trailing space, and a null name gives
			// an empty string.
			if (mDetail.cadCam != null && mDetail.cadCam.length() > 0 && !mDetail.cadCam.equals("-1") && !mDetail.cadCam.equals("0")) {
				CAD_CAM cad_cam = CadCamRepo.Companion.getInstance().getCadCamById(mDetail.cadCam);
				cadCamNameText = (cad_cam.name != null)?cad_cam.name+" ":"";
			}

			// Colors
			Color color = ColorsDataSource.getInstance().getColorById(mDetail.colorTeeth);
			// An empty or null colour name falls back to the "colour not selected" text.
			if (color.color_name != null && color.color_name.length() > 0) {
				colorTeethText = color.color_name;
			} else {
				colorTeethText = AppDTLab.Companion.getResString(R.string.detail_colorNotSelected);
			}

			// Teeth
			HashMap<String, Integer> mapTypeCount = new HashMap<>();
			// countTypeProsthesis fills three maps that share keys, giving each prosthesis type
			// its count, display name and colour.
			HashMap<String, String> mapTypeName = new HashMap<>();
			HashMap<String, Integer> mapTypeColor = new HashMap<>();
			OrderVisualiser.countTypeProsthesis(mDetail, mapTypeCount, mapTypeName, mapTypeColor);
			teethHtmlText = "<html><body><b>";
			// Each type becomes a coloured bold entry ending in ", <br>"; only the low 24 bits of
			// the colour are kept, so 0xFF00FF00 is written as #00FF00. Entries follow HashMap
			// order, which is not fixed.
			for (String key : mapTypeCount.keySet()) {
				teethHtmlText += "<font color=\"" + String.format("#%06X", 0xFFFFFF & mapTypeColor.get(key)) + "\">" + mapTypeName.get(key) + "</font> - " + String.format(AppDTLab.Companion.getResString(R.string.countFormat), mapTypeCount.get(key)) + ", <br>";
			}
			if (!mapTypeCount.isEmpty()) {
				// Removes the six characters of the last ", <br>"; with no types the text stays as
				// an empty bold body.
				teethHtmlText = teethHtmlText.substring(0, teethHtmlText.length() - 6);
			}
			teethHtmlText += "</b></body></html>";

			// Elements Prosthesis
			elementsProsthesisText = OrderVisualiser.countElementsProsthesis(mDetail);
			// Drops the last three characters of the counted text; a result of two characters or
			// fewer becomes empty.
			if (elementsProsthesisText.length() > 2) {
				elementsProsthesisText = elementsProsthesisText.substring(0, elementsProsthesisText.length() - 3);
			} else {
				elementsProsthesisText = "";
			}

			// Rise Elements
			riseElementsText = OrderVisualiser.countRiseElements(mDetail);
			// Same trimming as above but drops two characters.
			if (riseElementsText.length() > 2) {
				riseElementsText = riseElementsText.substring(0, riseElementsText.length() - 2);
			} else {
				riseElementsText = "";
			}

			return null;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			// Each view is written only while it is still reachable; a view that was collected is
			// skipped.
			if (mTechnicianNameWeakReference != null && mTechnicianNameWeakReference.get() != null) {
				mTechnicianNameWeakReference.get().setText(technicianNameText);
			}
			// The session is read again here, and doctor preferences are updated under the same
			// condition that decides gallery and records in onActivityCreated.
			if (!isCombinedDetail || !SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
				if (doctorPrefsText != null && doctorPrefsText.length() > 0) {
					mDoctorPrefsWeakReference.get().setVisibility(View.VISIBLE);
					mDoctorPrefsWeakReference.get().setText(doctorPrefsText);
				} else {
					mDoctorPrefsWeakReference.get().setVisibility(View.GONE);
				}
			}

			if (mTeethColorWeakReference != null && mTeethColorWeakReference.get() != null) {
				mTeethColorWeakReference.get().setText(colorTeethText);
			}

			Log.d(TAG_DEBUG, "before mTeethTestWeakReference != null");
			if (mTeethTestWeakReference != null && mTeethTestWeakReference.get() != null) {
				Log.d(TAG_DEBUG, "mTeethTestWeakReference.get().setText(Html.fromHtml(teethTESTText)");
				mTeethTestWeakReference.get().setText(Html.fromHtml(teethHtmlText));
			}
			if (mElementsProsthesisWeakReference != null && mElementsProsthesisWeakReference.get() != null) {
				// After trimming, texts of two characters or fewer hide their view instead of
				// showing a fragment.
				if (elementsProsthesisText != null && elementsProsthesisText.length() > 2) {
					mElementsProsthesisWeakReference.get().setVisibility(View.VISIBLE);
					mElementsProsthesisWeakReference.get().setText(elementsProsthesisText);
				} else {
					mElementsProsthesisWeakReference.get().setVisibility(View.GONE);
				}
			}
			if (mRiseElementsWeakReference != null && mRiseElementsWeakReference.get() != null) {
				if (riseElementsText != null && riseElementsText.length() > 2) {
					mRiseElementsWeakReference.get().setVisibility(View.VISIBLE);
					mRiseElementsWeakReference.get().setText(riseElementsText);
				} else {
					mRiseElementsWeakReference.get().setVisibility(View.GONE);
				}
			}

			if (mCastWeakReference != null && mCastWeakReference.get() != null) {
				mCastWeakReference.get().setText(castNameText);
			}
			if (mCadCamWeakReference != null && mCadCamWeakReference.get() != null) {
				mCadCamWeakReference.get().setText(cadCamNameText);
			}

			// The completion broadcast, carrying "data_loading" set to 1, is sent only while the
			// fragment is still attached to an ADTD_Activity.
			if (targetActivity != null) {
				Intent loadingDoneIntent = new Intent(BROADCAST_ACTION);
				loadingDoneIntent.putExtra("data_loading", 1);
				targetActivity.sendBroadcast(loadingDoneIntent);
			}
		}
	}
}
