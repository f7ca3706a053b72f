/*
 * Shows one doctor price or technician price and fills in the catalogue item's name, its base
 * price and the doctor's or technician's name, loaded in the background. onCreateView picks the
 * price from saved state or arguments according to type_price. onActivityCreated shows the
 * formatted price at once with loading placeholders and starts the matching loader, and
 * setPriceForDoctor or setPriceForTechnician repeat that for a new price. The loaders colour the
 * base price and the shown price to mark which one is higher. editPrice and deletePrice forward
 * the current price to the hosting activity through the listener set in onAttach.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.lang.ref.WeakReference;

public class PriceDetailFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.price.fragment.PriceDetailFragment";
    /**
     * One key serves both price kinds; onSaveInstanceState and onCreateView choose the kind by
     * typePrice.
     */
    private static final String STATE_SAVED_PRICE = TAG_DEBUG + "_price";



    /**
     * Host activity after onAttach, otherwise the static no-op; never null.
     */
    private onPriceDetailsListener listener;

    private TextView name;
    private TextView doctorSoname;
    private TextView originalPrice;
    private TextView doctorPrice;
    private TextView forDoctorPrice;

    /**
     * Catalogue prefix that selects the formatting here and the repository the loaders query.
     */
    private String type;
    private Price price;
    private PriceForTechnician priceForTechnician;
    /**
     * 1 means the shown value lives in price, 2 means it lives in priceForTechnician; only the
     * matching field is filled.
     */
    private int typePrice;

    /**
     * One static no-op for all fragments, so calls to editPrice or deletePrice before onAttach or
     * after onDetach are ignored.
     */
    private static onPriceDetailsListener systemDummyListener = new onPriceDetailsListener() {
        @Override
        public void onBtnEditClicked(Price price) {}

        @Override
        public void onBtnDeleteClicked(Price price) {}

        @Override
        public void onBtnEditClicked(PriceForTechnician price) {}

        @Override
        public void onBtnDeleteClicked(PriceForTechnician price) {}
    };


    /**
     * Sets the dummy so the listener field is non-null even before attachment.
     */
    public PriceDetailFragment(){
        this.listener = systemDummyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 1, so a missing argument treats the entry as a doctor price; any value other
        // than 1 or 2 leaves both price fields null.
        typePrice = getArguments().getInt("type_price", 1);
        Log.d("my_logs", "PriceDetailFragment typePrice = " + typePrice);
        if (typePrice == 1) {
            price = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");
            // Saved state takes precedence over the argument, so a price swapped in through
            // setPriceForDoctor survives recreation instead of reverting.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_PRICE))
                price = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
        } else if (typePrice == 2) {
            priceForTechnician = getArguments().getParcelable("AppCore.service.managers.PricesForTechniciansManagerGetPrice");
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_PRICE))
                priceForTechnician = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
        }

        // Must be one of the three prefixes the switches handle; any other value throws
        // IllegalArgumentException in onActivityCreated.
        type = getArguments().getString("type");

        return inflater.inflate(R.layout.v2_price_details_fragment, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView() != null){
            name = getView().findViewById(R.id.v2_price_details_name);
            doctorSoname = getView().findViewById(R.id.v2_price_details_doctorName);
            doctorPrice = getView().findViewById(R.id.v2_price_details_doctorPrice);
            forDoctorPrice = getView().findViewById(R.id.v2_price_details_textView2);
            originalPrice = getView().findViewById(R.id.v2_price_details_originalPrice);

            // For technicians only the label beside the shown price changes; for doctors the
            // layout text stays.
            if (typePrice == 2)
                forDoctorPrice.setText(AppDTLab.Companion.getResString(R.string.price_technicianPriceText));

            // These placeholders stay until a loader's onPostExecute replaces them, while the
            // shown price is already known and is set right away.
            name.setText(AppDTLab.Companion.getResString(R.string.loading_text));
            doctorSoname.setText(AppDTLab.Companion.getResString(R.string.loading_text));

            String priceString;
            switch (type){
                case "typeProsthesis:":
                case "elementProsthesis:":
                    // typePrice decides which field is read; any value besides 1 or 2 shows an
                    // empty string.
                    switch (typePrice) {
                        case 1:
                            // getContext() is available here because onActivityCreated runs while
                            // the fragment is attached.
                            priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(price.newPrice, getContext());
                            break;
                        case 2:
                            priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(priceForTechnician.newPrice, getContext());
                            break;
                        default:
                            priceString = "";
                            break;
                    }

                    break;
                case "riseElements:":
                    int percent;
                    // Percent values are truncated, not rounded: a stored 12.7 is shown as 12
                    // through the percentFormat resource.
                    switch (typePrice) {
                        case 1:
                            percent = (int) price.newPrice;
                            break;
                        case 2:
                            percent = (int) priceForTechnician.newPrice;
                            break;
                        default:
                            percent = 0;
                            break;
                    }
                    priceString = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), percent);
                    break;

                default:
                    throw new IllegalArgumentException("unknown type");

            }
            doctorPrice.setText(priceString);
            originalPrice.setText(AppDTLab.Companion.getResString(R.string.loading_text));

            // For typePrice values other than 1 or 2 no loader runs, so the loading placeholders
            // remain.
            switch (typePrice) {
                case 1:
                    // The loader receives elementId and newPrice now and keeps the current price
                    // for the doctor lookup. It reads type from the fragment field in the background.
                    new DataLoaderForDoctor(name, originalPrice, doctorPrice, doctorSoname, price.elementId, price.newPrice).execute();
                    break;
                case 2:
                    new DataLoaderForTechnician(name, originalPrice, doctorPrice, doctorSoname, priceForTechnician.elementId, priceForTechnician.newPrice).execute();
                    break;
                default:
                    break;
            }
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // Fails at attachment when the host lacks the callbacks, so later forwarding needs no type
        // check.
        if (!(activity instanceof onPriceDetailsListener)) {
            throw new IllegalStateException("Activity must implement fragment's onPriceDetailsListener.");
        }

        listener = (onPriceDetailsListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so no callback reaches a detached host.
        listener = systemDummyListener;
    }


    /**
     * Passes whichever price object matches typePrice; the overload chosen at compile time tells
     * the host which kind it got. Other typePrice values do nothing.
     */
    public void editPrice(){
        switch (typePrice) {
            case 1:
                listener.onBtnEditClicked(price);
                break;
            case 2:
                listener.onBtnEditClicked(priceForTechnician);
                break;
            default:
                break;
        }
    }

    public void deletePrice(){

        // Item order matters: index 0 is the OK label and is the only choice that forwards the
        // delete. Picking either item closes the list dialog.
        String[] names = {AppDTLab.Companion.getResString(android.R.string.ok),
                AppDTLab.Companion.getResString(android.R.string.cancel)};

        // The builder takes getContext(), so this needs the fragment to be attached.
        AlertDialog.Builder forDeleteBuilder = new AlertDialog.Builder(getContext());

        forDeleteBuilder.setIcon(R.mipmap.ic_launcher)
                .setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title))
                .setItems(names, (dialog, i) -> {
                    if(i == 0){
                        switch (typePrice) {
                            case 1:
                                listener.onBtnDeleteClicked(price);
                                break;
                            case 2:
                                listener.onBtnDeleteClicked(priceForTechnician);
                                break;
                            default:
                                break;
                        }
                    }
                });

        forDeleteBuilder.create().show();
    }


    // Вызывается, когда фрагмент получил возможность сохранять свое состояние
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any typePrice other than 1 stores priceForTechnician, which onCreateView reads back only
        // when typePrice is 2.
        super.onSaveInstanceState(outState);
        // сохраняем текущую цену
        if (typePrice == 1)
            outState.putParcelable(STATE_SAVED_PRICE, price);
        else
            outState.putParcelable(STATE_SAVED_PRICE, priceForTechnician);
    }


    /**
     * Replaces the doctor price and refreshes the screen the way onActivityCreated does:
     * placeholders, the formatted price and a new DataLoaderForDoctor. The views and type are set
     * only in onCreateView and onActivityCreated, so this may be called only after
     * onActivityCreated. A type outside the three prefixes throws IllegalArgumentException before
     * any loader starts.
     */
    public void setPriceForDoctor(Price price){
        this.price = price;
        name.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        doctorSoname.setText(AppDTLab.Companion.getResString(R.string.loading_text));

        String priceString;
        switch (type) {
            case "typeProsthesis:":
            case "elementProsthesis:":
                // The field was reassigned just above, so both the formatted text and the loader
                // use the new price.
                priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(this.price.newPrice, getContext());
                break;
            case "riseElements:":
                int percent = (int) this.price.newPrice;
                priceString = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), percent);
                break;
            default:
                throw new IllegalArgumentException("unknown type");

        }
        doctorPrice.setText(priceString);
        originalPrice.setText(AppDTLab.Companion.getResString(R.string.loading_text));

        // Each call starts another loader and earlier ones keep running; all of them write to the
        // same views, so the loader that finishes last sets the text.
        new DataLoaderForDoctor(name, originalPrice, doctorPrice, doctorSoname, this.price.elementId, this.price.newPrice).execute();
    }

    /**
     * Same preconditions as setPriceForDoctor. The loader takes priceForTechnician from the field
     * when it is created.
     */
    public void setPriceForTechnician(PriceForTechnician priceForTechnician){
        this.priceForTechnician = priceForTechnician;
        name.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        doctorSoname.setText(AppDTLab.Companion.getResString(R.string.loading_text));

        String priceString;
        switch (type) {
            case "typeProsthesis:":
            case "elementProsthesis:":
                priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(this.priceForTechnician.newPrice, getContext());
                break;
            case "riseElements:":
                int percent = (int) this.priceForTechnician.newPrice;
                priceString = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), percent);
                break;
            default:
                throw new IllegalArgumentException("unknown type");

        }
        doctorPrice.setText(priceString);
        originalPrice.setText(AppDTLab.Companion.getResString(R.string.loading_text));

        // elementId gives the catalogue key, and newPrice the value compared against the base
        // price.
        new DataLoaderForTechnician(name, originalPrice, doctorPrice, doctorSoname, this.priceForTechnician.elementId, this.priceForTechnician.newPrice).execute();
    }






    /**
     * Loads the catalogue object named by objectId and the technician of the current price off the
     * UI thread, then fills and colours the views. The price is taken from the fragment field when
     * the loader is created; as an inner class it reads the fragment's type and context while
     * running.
     */
    private class DataLoaderForTechnician extends AsyncTask<Void, Long, Technician> {
        /**
         * Still carries the type prefix; doInBackground removes it before the repository lookup.
         */
        private String objectId;
        /**
         * The shown technician price, compared with the catalogue price to choose the colours.
         */
        private double technicianPrice;
        private PriceForTechnician loaderPrice = priceForTechnician;
        /**
         * True when the technician price is strictly below the catalogue price. It is set in
         * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
         * thread.
         */
        private boolean biggest;
        private String priceText;
        private String name;


        /**
         * Weak references let the views be collected if the fragment's view is destroyed while the
         * lookup runs; onPostExecute then skips each view that is gone.
         */
        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        private WeakReference<TextView> mDoctorWeakReference;

        public DataLoaderForTechnician(TextView mNameTextView, TextView mOriginalPriceTextView,
                                       TextView mDoctorPriceTextView, TextView mDoctorTextView,
                                       String objectId, double technicianPrice){

            this.objectId = objectId;
            this.technicianPrice = technicianPrice;

            mNameWeakReference = new WeakReference<>(mNameTextView);
            mOriginalPriceWeakReference = new WeakReference<>(mOriginalPriceTextView);
            mDoctorPriceWeakReference = new WeakReference<>(mDoctorPriceTextView);
            mDoctorWeakReference = new WeakReference<>(mDoctorTextView);

        }


        @Override
        protected Technician doInBackground(Void... voids) {

            String id;
            // type is the fragment field read at run time, not a value captured when the loader
            // was built.
            switch (type){
                case "typeProsthesis:":
                    // replace removes every occurrence of the prefix, so "typeProsthesis:42"
                    // becomes the key "42".
                    id = objectId.replace("typeProsthesis:", "");
                    TypeProsthesis typeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(id);
                    name = typeProsthesis.name;
                    // Example: a technician price of 900 against a catalogue price of 1000 gives
                    // true; equal prices give false.
                    biggest = technicianPrice < typeProsthesis.price;
                    priceText = FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, getContext());
                    break;
                case "elementProsthesis:":
                    id = objectId.replace("elementProsthesis:", "");
                    ElementProsthesis elementProsthesis = ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(id);
                    name = elementProsthesis.name;
                    biggest = technicianPrice < elementProsthesis.price;
                    priceText = FormattingUtil.INSTANCE.formatPriceWithCurrency(elementProsthesis.price, getContext());
                    break;
                case "riseElements:":
                    id = objectId.replace("riseElements:", "");
                    RiseElement riseElement = RiseElementsRepo.Companion.getInstance().getRiseElement(id);
                    name = riseElement.name;
                    biggest = technicianPrice < riseElement.price;
                    // Rise elements store a percent, so the base value is truncated to an int and
                    // shown with the same percentFormat as the shown price.
                    priceText = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
                    break;
                default:
                    throw new IllegalArgumentException("unknown type");

            }

            // Return the object that
            // will then be used in the UI thread
            return TechnicianRepo.Companion.getInstance().getTechnicianById(loaderPrice.technicianId);

        }


        @Override
        protected void onPostExecute(Technician result) {
            super.onPostExecute(result);

            if(mNameWeakReference != null && mNameWeakReference.get() != null){
                mNameWeakReference.get().setText(name);
            }
            if(mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null){
                mOriginalPriceWeakReference.get().setText(priceText);
                // The two colours are always opposite: with biggest true the catalogue price is
                // green and the shown price red, and the reverse otherwise, including equal
                // prices.
                mOriginalPriceWeakReference.get().setTextColor(
                        biggest ? android.graphics.Color.GREEN : android.graphics.Color.RED);
            }
            if(mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null){
                mDoctorPriceWeakReference.get().setTextColor(
                        biggest ?  android.graphics.Color.RED:android.graphics.Color.GREEN);
            }
            if(mDoctorWeakReference != null && mDoctorWeakReference.get() != null){
                // Name parts are joined with single spaces in soname, name, patronymic order.
                String doctorString = result.soname + " " + result.name + " " + result.patronymic;

                mDoctorWeakReference.get().setText(doctorString);
            }
        }
    }


    /**
     * Same as DataLoaderForTechnician, but looks up the doctor by price.doctorId, taken from the
     * fragment field when the loader is created.
     */
    private class DataLoaderForDoctor extends AsyncTask<Void, Long, Doctor> {
        private String objectId;
        /**
         * The shown doctor price, compared with the catalogue price in doInBackground.
         */
        private double doctorPrice;
        private Price loaderPrice = price;
        private boolean biggest;
        private String priceText;
        private String name;


        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        private WeakReference<TextView> mDoctorWeakReference;

        public DataLoaderForDoctor(TextView mNameTextView, TextView mOriginalPriceTextView,
                                   TextView mDoctorPriceTextView, TextView mDoctorTextView,
                                   String objectId, double doctorPrice){

            this.objectId = objectId;
            this.doctorPrice = doctorPrice;

            mNameWeakReference = new WeakReference<>(mNameTextView);
            mOriginalPriceWeakReference = new WeakReference<>(mOriginalPriceTextView);
            mDoctorPriceWeakReference = new WeakReference<>(mDoctorPriceTextView);
            mDoctorWeakReference = new WeakReference<>(mDoctorTextView);

        }


        @Override
        protected Doctor doInBackground(Void... voids) {

            String id;
            // Same three-way lookup as the technician loader; only the final repository call
            // differs.
            switch (type){
                case "typeProsthesis:":
                    id = objectId.replace("typeProsthesis:", "");
                    TypeProsthesis typeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(id);
                    name = typeProsthesis.name;
                    // Strictly less: a doctor price of 1000 against a catalogue price of 1000
                    // leaves biggest false, so the catalogue price turns red and the doctor price
                    // green.
                    biggest = doctorPrice < typeProsthesis.price;
                    priceText = FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, getContext());
                    break;
                case "elementProsthesis:":
                    id = objectId.replace("elementProsthesis:", "");
                    ElementProsthesis elementProsthesis = ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(id);
                    name = elementProsthesis.name;
                    biggest = doctorPrice < elementProsthesis.price;
                    priceText = FormattingUtil.INSTANCE.formatPriceWithCurrency(elementProsthesis.price, getContext());
                    break;
                case "riseElements:":
                    id = objectId.replace("riseElements:", "");
                    RiseElement riseElement = RiseElementsRepo.Companion.getInstance().getRiseElement(id);
                    name = riseElement.name;
                    biggest = doctorPrice < riseElement.price;
                    priceText = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
                    break;
                default:
                    throw new IllegalArgumentException("unknown type");

            }

            // Return the object that
            // will then be used in the UI thread
            return DoctorRepo.Companion.getInstance().getDoctorById(loaderPrice.doctorId);

        }


        @Override
        protected void onPostExecute(Doctor result) {
            super.onPostExecute(result);

            if(mNameWeakReference != null && mNameWeakReference.get() != null){
                mNameWeakReference.get().setText(name);
            }
            if(mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null){
                mOriginalPriceWeakReference.get().setText(priceText);
                mOriginalPriceWeakReference.get().setTextColor(
                        biggest ? android.graphics.Color.GREEN : android.graphics.Color.RED);
            }
            if(mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null){
                mDoctorPriceWeakReference.get().setTextColor(
                        biggest ?  android.graphics.Color.RED:android.graphics.Color.GREEN);
            }
            if(mDoctorWeakReference != null && mDoctorWeakReference.get() != null){
                // The text goes to the view held in the doctorSoname field, in soname, name,
                // patronymic order.
                String doctorString = result.soname + " " + result.name + " " + result.patronymic;

                mDoctorWeakReference.get().setText(doctorString);
            }
        }
    }


    /**
     * The overloads are split by parameter type, so a host implements edit and delete once for
     * Price and once for PriceForTechnician.
     */
    public interface onPriceDetailsListener {
        void onBtnEditClicked(Price price);
        void onBtnDeleteClicked(Price price);
        void onBtnEditClicked(PriceForTechnician price);
        void onBtnDeleteClicked(PriceForTechnician price);
    }
}
