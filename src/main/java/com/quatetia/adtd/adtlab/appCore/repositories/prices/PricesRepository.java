/*
 * Looks up, saves and deletes the prices that doctors and technicians are charged for three kinds
 * of working element. Every public call is routed either to Firebase-backed session data or to
 * local data sources. Saving and deleting are handed to separate saver and deleter workers, while
 * the reads are done here. Local reads run on the disk-IO executor and post their result to the
 * main-thread executor; Firebase reads build their result from data held by SessionProvider and do
 * not use the executors. Price rows are keyed by an element type prefix joined to the element id,
 * and a missing row falls back to an element-level default.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.prices;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.BaseWorkingElement;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.doctor.DoctorPriceDeleter;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.doctor.PriceForDoctorSaver;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.technician.PriceForTechnicianSaver;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.technician.TechnicianPriceDeleter;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance is created on the first getInstance call and dropped by destroyInstance.
 */
public class PricesRepository {
    private static PricesRepository INSTANCE = null;
    private static final String TAG = PricesRepository.class.getSimpleName();

    /**
     * Backend choice read once in the constructor. The insert, delete and list-loading methods use
     * this cached value, whereas getPrice and getWorkingElement ask SessionProvider again on each
     * call, so the two can differ if the session flag changes while the instance lives.
     */
    private boolean isFirebaseEnabled;

    private PricesRepository() {
        isFirebaseEnabled = SessionProvider.Companion.getInstance().isFirebaseEnabled();
    }

    public static PricesRepository getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new PricesRepository();
        }
        return INSTANCE;
    }

    /**
     * Clearing the instance is what makes the next getInstance build a new object and re-read the
     * Firebase flag into isFirebaseEnabled.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Saves a technician price through the shared PriceForTechnicianSaver; the saver, not this
     * method, receives the callback for reporting completion or an error message.
     */
    public void insertOrUpdate(final PriceForTechnician priceForTechnician,
                               final ActionCallback callback) {
        PriceForTechnicianSaver saver = PriceForTechnicianSaver.Companion.getInstance();
        if (isFirebaseEnabled) {
            saver.insertOrUpdateFirebase(priceForTechnician, callback);
        }
        else {
            saver.insertOrUpdateLocal(priceForTechnician, callback);
        }
    }

    /**
     * Same routing as the technician overload, for a doctor's Price through PriceForDoctorSaver.
     */
    public void insertOrUpdate(final Price price,
                               final ActionCallback callback) {
        PriceForDoctorSaver saver = PriceForDoctorSaver.Companion.getInstance();
        if (isFirebaseEnabled) {
            saver.insertOrUpdateFirebase(price, callback);
        }
        else {
            saver.insertOrUpdateLocal(price, callback);
        }
    }

    /**
     * A new deleter is built for each call around the price and callback, and the deleter receives
     * the callback to report the outcome; Firebase deletion goes through deletePriceFromFirebase,
     * local deletion through the deleter's execute method.
     */
    public void deletePriceForDoctor(final Price price,
                                     final OnPriceDeletedCallback callback) {
        DoctorPriceDeleter deleter = new DoctorPriceDeleter(callback, price);
        if (isFirebaseEnabled) {
            deleter.deletePriceFromFirebase();
        }
        else {
            deleter.execute();
        }
    }

    /**
     * Mirrors deletePriceForDoctor, using TechnicianPriceDeleter.
     */
    public void deletePriceForTechnician(final PriceForTechnician priceForTechnician,
                                         final OnPriceDeletedCallback callback) {
        TechnicianPriceDeleter deleter = new TechnicianPriceDeleter(callback, priceForTechnician);
        if (isFirebaseEnabled) {
            deleter.deletePriceFromFirebase();
        }
        else {
            deleter.execute();
        }
    }

    /**
     * @param objectId is id of element for getting prices
     * @param type is relative type for getting prices
     * @param callback is receiver for processing result
     */
    public void getTechnicianPricesByElement(final String objectId,
                                             final String type,
                                             final LoadTechnicianPricesCallback callback) {
        // Valid types are the prefixes "typeProsthesis:", "elementProsthesis:" and
        // "riseElements:", including the trailing colon. On the Firebase path any other value
        // finds no element and ends in onDataNotAvailable; on the local path getCommonPrice gives
        // 0 for it.
        if (isFirebaseEnabled){
            Log.e(TAG, "objectId = " + objectId + " type = " + type);
            getTechnicianPricesFromFirebaseByElement(objectId, type, callback);
        }
        else {
            getTechnicianPricesLocalByElement(objectId, type, callback);

        }
    }

    /**
     * Builds one price per technician from the element's amountTech map, keyed by technician _id,
     * without reading any stored price rows.
     */
    private void getTechnicianPricesFromFirebaseByElement(final String objectId,
                                                          final String type,
                                                          LoadTechnicianPricesCallback callback){
        // Filled inside the TechnicianRepo callback, so the result is only complete when that
        // callback runs.
        final ArrayList<TechnicianPriceModel> result = new ArrayList<>();
        BaseWorkingElement workingElement = null;
        // An unknown type matches no case, leaves workingElement null and goes straight to
        // onDataNotAvailable below.
        switch (type) {
            case "typeProsthesis:":
                workingElement = SessionProvider.Companion.getInstance().getTypeProsthesisById(objectId);
                break;
            case "elementProsthesis:":
                workingElement = SessionProvider.Companion.getInstance().getElementProsthesisById(objectId);
                break;
            case "riseElements:":
                workingElement = SessionProvider.Companion.getInstance().getRiseElementById(objectId);
                break;
        }
        if (workingElement != null){
            final HashMap<String, Double> prices = workingElement.elementF.getAmountTech();
            // A lambda can only capture effectively final locals, and workingElement is reassigned
            // in the switch, so this final copy of the reference is what the lambda uses.
            final BaseWorkingElement finalWorkingElement = workingElement;
            TechnicianRepo.Companion.getInstance().getTechniciansList(technicians -> {
                for (Technician technician : technicians){
                    Double newPrice = prices.get(technician._id);
                    // A technician with no entry in the map gets the element's default technician
                    // amount, so every technician appears in the result.
                    if (newPrice == null){
                        newPrice = finalWorkingElement.elementF.retrieveDefaultAmountTech();
                    }
                    String objVsType = type + objectId;
                    // Placeholder price with id "-1" carrying the joined key, e.g. "riseElements:"
                    // + "7" gives "riseElements:7"; the working element is attached to it on the
                    // next line.
                    PriceForTechnician price = new PriceForTechnician("-1",
                            technician._id,
                            objVsType,
                            newPrice,
                            1);
                    price.workingElement = finalWorkingElement;
                    result.add(new TechnicianPriceModel(technician, price));
                }

                // Empty only when TechnicianRepo returns no technicians, since each technician
                // adds exactly one entry.
                if (result.isEmpty()){
                    callback.onDataNotAvailable();
                }
                else {
                    callback.onPricesLoaded(result);
                }
            });
        }
        else {
            callback.onDataNotAvailable();
        }
    }

    private void getTechnicianPricesLocalByElement(final String objectId,
                                                   final String type,
                                                   final LoadTechnicianPricesCallback callback) {
        // Runs the blocking data-source queries on the disk-IO executor, then hands the list to
        // the main-thread executor so the callback runs there.
        Runnable loadPricesRunnable = () -> {
            final List<TechnicianPriceModel> result = getTechnicianPricesByElement(objectId, type);
            AppDTLab.Companion.getAppExecutors().mainThread()
                    .execute(() -> {
                        if (result.isEmpty()){
                            callback.onDataNotAvailable();
                        }
                        else {
                            callback.onPricesLoaded(result);
                        }
                    });

        };
        AppDTLab.Companion.getAppExecutors().diskIO().execute(loadPricesRunnable);
    }

    /**
     * Blocking queries; here it is called only from the disk-IO runnable.
     */
    private ArrayList<TechnicianPriceModel> getTechnicianPricesByElement(final String objectId,
                                                                         final String type) {
        final ArrayList<TechnicianPriceModel> result = new ArrayList<>();
        final List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        for (Technician technician : technicians){
            // Stored rows are looked up by technician id and the joined key type + objectId.
            PriceForTechnician price = PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(technician._id, type + objectId);
            // A returned row with a null _id counts as no stored price; the technician then gets a
            // "-1" placeholder at the element's common price, so each technician gets exactly one
            // entry.
            if (price._id == null){
                String objVsType = type + objectId;
                price = new PriceForTechnician("-1",
                        technician._id,
                        objVsType,
                        getCommonPrice(objectId, type),
                        1);
            }
            result.add(new TechnicianPriceModel(technician, price));
        }
        return result;
    }

    /**
     * Returns the element's base price, or 0 when type and id resolve to no element.
     */
    private double getCommonPrice(String elementId, String elementType){
        double price = 0;
        BaseWorkingElement workingElement = getWorkingElement(elementType, elementId);
        if (workingElement != null){
            price = workingElement.price;
        }
        return price;
    }

    /**
     * On Firebase the result holds one price per element of the chosen kind; locally it holds
     * whatever rows the data source returns for this technician and type.
     */
    public void getPricesByTechnician(final Technician technician,
                                      final String type,
                                      final LoadPricesByTechnicianCallback callback) {
        if (isFirebaseEnabled){
            getPricesFromFirebaseByTechnician(technician, type, callback);
        }
        else {
            getPricesLocalByTechnician(technician, type, callback);

        }
    }

    private void getPricesLocalByTechnician(final Technician technician,
                                            final String type,
                                            final LoadPricesByTechnicianCallback callback) {
        Runnable loadPricesRunnable = () -> {
            // The data-source result is copied into a new ArrayList because the callback takes an
            // ArrayList.
            final ArrayList<PriceForTechnician> prices = new ArrayList<>(PricesForTechniciansDataSource.getInstance().getPrices(technician._id, type));
            AppDTLab.Companion.getAppExecutors().mainThread()
                    .execute(() -> {
                        if (prices.isEmpty()){
                            callback.onDataNotAvailable();
                        } else {
                            callback.onPricesLoaded(prices);
                        }
                    });

        };
        AppDTLab.Companion.getAppExecutors().diskIO().execute(loadPricesRunnable);
    }

    private void getPricesFromFirebaseByTechnician(final Technician technician,
                                                   final String type,
                                                   LoadPricesByTechnicianCallback callback){
        // One placeholder price per element of the chosen kind; no stored rows are read.
        final ArrayList<PriceForTechnician> prices = new ArrayList<>();
        List<BaseWorkingElement> workingElementList = new ArrayList<>();
        // An unrecognized type leaves the list empty, which ends in onDataNotAvailable.
        switch (type) {
            case "typeProsthesis:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getTypesProsthesis());
                break;
            case "elementProsthesis:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getElementsProsthesis());
                break;
            case "riseElements:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getRiseElements());
                break;
        }
        if (!workingElementList.isEmpty()){
            for (BaseWorkingElement workingElement : workingElementList){
                HashMap<String, Double> priceForTechnicians = workingElement.elementF.getAmountTech();
                // A technician absent from an element's amountTech map gets that element's default
                // technician amount.
                Double newPrice = priceForTechnicians.get(technician._id);
                if (newPrice == null){
                    newPrice = workingElement.elementF.retrieveDefaultAmountTech();
                }
                // The key is built from the element's Firebase reference rather than a local id,
                // e.g. "typeProsthesis:" + ref.
                String objVsType = type + workingElement.elementF.getFirebaseRef();
                PriceForTechnician price = new PriceForTechnician("-1", technician.technicianF.getFirebaseRef(), objVsType, newPrice, 1);
                price.workingElement = workingElement;
                prices.add(price);
            }
            if (prices.isEmpty()){
                callback.onDataNotAvailable();
            }
            else {
                callback.onPricesLoaded(prices);
            }
        }
        else {
            callback.onDataNotAvailable();
        }
    }

    public void getPricesByDoctor(final Doctor doctor,
                                  final String type,
                                  final LoadPricesByDoctorCallback callback) {
        if (isFirebaseEnabled){
            getPricesFromFirebaseByDoctor(doctor, type, callback);
        } else {
            getPricesLocalByDoctor(doctor, type, callback);
        }
    }

    private void getPricesLocalByDoctor(final Doctor doctor,
                                        final String type,
                                        final LoadPricesByDoctorCallback callback) {
        Runnable loadPricesRunnable = () -> {
            // Runs off the main thread like the technician variant; the doctor's rows are copied
            // into a new ArrayList for the callback.
            final ArrayList<Price> prices = new ArrayList<>(PricesDataSource.getInstance().getPrices(doctor._id, type));
            AppDTLab.Companion.getAppExecutors().mainThread()
                    .execute(() -> {
                        if (prices.isEmpty()){
                            callback.onDataNotAvailable();
                        } else {
                            callback.onPricesLoaded(prices);
                        }
                    });

        };
        AppDTLab.Companion.getAppExecutors().diskIO().execute(loadPricesRunnable);
    }

    private void getPricesFromFirebaseByDoctor(final Doctor doctor,
                                               final String type,
                                               LoadPricesByDoctorCallback callback){
        final ArrayList<Price> prices = new ArrayList<>();
        List<BaseWorkingElement> workingElementList = new ArrayList<>();
        switch (type) {
            case "typeProsthesis:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getTypesProsthesis());
                break;
            case "elementProsthesis:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getElementsProsthesis());
                break;
            case "riseElements:":
                workingElementList.addAll(SessionProvider.Companion.getInstance().getRiseElements());
                break;
        }
        if (!workingElementList.isEmpty()){
            for (BaseWorkingElement workingElement : workingElementList){
                // Doctor amounts are looked up by the doctor's Firebase reference; a missing entry
                // falls back to retrieveDefaultAmount.
                HashMap<String, Double> priceForDoctors = workingElement.elementF.getAmount();
                Double newPrice = priceForDoctors.get(doctor.doctorF.getFirebaseRef());
                if (newPrice == null){
                    newPrice = workingElement.elementF.retrieveDefaultAmount();
                }
                String objVsType = type + workingElement.elementF.getFirebaseRef();
                Price price = new Price("-1", doctor.doctorF.getFirebaseRef(), objVsType, newPrice, 1);
                price.workingElement = workingElement;
                prices.add(price);
            }
            if (prices.isEmpty()){
                callback.onDataNotAvailable();
            }
            else {
                callback.onPricesLoaded(prices);
            }
        }
        else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * Resolves the element from type and id first, then prices it; on the local path an unresolved
     * element gives 0.
     */
    public double getPrice(final String type,
                         final String objectId,
                         final String idDoctor,
                         final String idTechnician) {
        BaseWorkingElement workingElement = getWorkingElement(type, objectId);

        // Reads the session flag afresh rather than using the cached field.
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()){
            return getFirebasePrice(workingElement, idDoctor, idTechnician);
        }
        else {
            return getLocalPrice(workingElement, idDoctor, idTechnician);
        }

    }

    /**
     * On Firebase the lookup is delegated to SessionProvider.getWorkingElementById with the same
     * type prefix; locally the prefix selects one of three data sources, and an unknown prefix
     * returns null.
     */
    private BaseWorkingElement getWorkingElement(final String type,
                                                 final String objectId) {
        BaseWorkingElement workingElement = null;
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()){
            workingElement = SessionProvider.Companion.getInstance().getWorkingElementById(type, objectId);
        }
        else {
            switch (type){
                case "typeProsthesis:":
                    workingElement = TypesProsthesisDataSource.getInstance().getTypeProsthesisById(objectId);
                    break;
                case "elementProsthesis:":
                    workingElement = ElementsProsthesisDataSource.getInstance().getElementProsthesisById(objectId);
                    break;
                case "riseElements:":
                    workingElement = RiseElementsDataSource.getInstance().getRiseElementById(objectId);
                    break;
            }
        }
        return workingElement;
    }

    public double getPrice(final BaseWorkingElement workingElement,
                         final String idDoctor,
                         final String idTechnician) {
        // Same choice as the other overloads, for callers that already hold the element.
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()){
            return getFirebasePrice(workingElement, idDoctor, idTechnician);
        } else {
            return getLocalPrice(workingElement, idDoctor, idTechnician);
        }

    }

    public double getPrice(final BaseWorkingElement workingElement,
                           final Doctor doctor,
                           final Technician technician) {
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()){
            return getFirebasePrice(workingElement, doctor, technician);
        } else {
            // Locally the Doctor and Technician objects are reduced to their _id fields, null
            // staying null, and passed to the id-based lookup.
            return getLocalPrice(workingElement,
                    doctor != null ? doctor._id : null,
                    technician !=null ? technician._id : null);
        }
    }

    private double getLocalPrice(final BaseWorkingElement workingElement,
                                 final String idDoctor,
                                 final String idTechnician) {

        // A null element gives 0. A non-null idDoctor wins, so passing both ids prices for the
        // doctor; a stored row's newPrice is used when one exists, otherwise the element's base
        // price.
        double price = 0;
        if (workingElement != null){
            // The key is rebuilt from the element itself, and lookups only hit rows stored under
            // the same joined string.
            String objVsType = workingElement.getJsonType() + workingElement._id;
            if (idDoctor != null){
                Price priceForDoctor = PricesDataSource.getInstance().getPriceByDoctorVsObject(idDoctor, objVsType);
                if (priceForDoctor._id != null){
                    price = priceForDoctor.newPrice;
                }
                else{
                    price = workingElement.price;
                }
            }
            else {
                // Reached whenever idDoctor is null, even if idTechnician is null too.
                PriceForTechnician priceForTechnician = PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(idTechnician, objVsType);
                if (priceForTechnician._id != null){
                    price = priceForTechnician.newPrice;
                }
                else{
                    price = workingElement.price;
                }
            }
        }
        return price;
    }

    /**
     * Reads the amount maps by id, so a doctor or technician missing from the session list still
     * gets his own price. A non-null idDoctor wins; an id with no amount gets the default amount.
     */
    private double getFirebasePrice(final BaseWorkingElement workingElement,
                                   final String idDoctor,
                                   final String idTechnician) {
        Double price;
        if (idDoctor != null){
            price = workingElement.elementF.getAmount().get(idDoctor);
            if (price == null) price = workingElement.elementF.retrieveDefaultAmount();
        }
        else {
            // A null technician id skips the map and falls through to the default technician
            // amount.
            price = idTechnician == null ? null : workingElement.elementF.getAmountTech().get(idTechnician);
            if (price == null) price = workingElement.elementF.retrieveDefaultAmountTech();
        }
        return price;
    }

    /**
     * Both amount maps are keyed here by the objects' _id fields; a non-null doctor takes priority
     * over the technician.
     */
    private double getFirebasePrice(final BaseWorkingElement workingElement,
                                   final Doctor doctor,
                                   final Technician technician) {
        Double price;
        if (doctor != null){
            price = workingElement.elementF.getAmount().get(doctor._id);
            if (price == null){
                price = workingElement.elementF.retrieveDefaultAmount();
            }
        }
        else {
            price = workingElement.elementF.getAmountTech().get(technician._id);
            if (price == null){
                price = workingElement.elementF.retrieveDefaultAmountTech();
            }
        }
        return price;
    }

    /**
     * Callback for getPricesByTechnician. Each loading method calls onDataNotAvailable instead of
     * onPricesLoaded when the list would be empty, so onPricesLoaded never receives an empty list.
     */
    public interface LoadPricesByTechnicianCallback {

        void onPricesLoaded(ArrayList<PriceForTechnician> prices);

        void onDataNotAvailable();

    }

    /**
     * Callback for getPricesByDoctor, with the same empty-list rule.
     */
    public interface LoadPricesByDoctorCallback {

        void onPricesLoaded(ArrayList<Price> prices);

        void onDataNotAvailable();
    }

    /**
     * Handed to the doctor and technician deleters, which report the deletion through it.
     */
    public interface OnPriceDeletedCallback {

        void onPriceDeleted();

        void onFailure();
    }

    /**
     * Passed through to the savers by both insertOrUpdate overloads.
     */
    public interface ActionCallback{

        void onActionDone();

        void onError(String errorMsg);
    }

    /**
     * Callback for getTechnicianPricesByElement; each entry pairs a technician with the price used
     * for it.
     */
    public interface LoadTechnicianPricesCallback {

        void onPricesLoaded(List<TechnicianPriceModel> prices);

        void onDataNotAvailable();

    }
}
