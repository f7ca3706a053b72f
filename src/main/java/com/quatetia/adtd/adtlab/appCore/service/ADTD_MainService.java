/*
 * Runs an Android service that gives every binding client one binder object implementing
 * IADTD_MainCoreService. That interface's methods are grouped by record type, such as Color,
 * Doctor, Technician, Price, Param, CAD_CAM, Cast and the prosthesis types, into listener
 * set/unset pairs, add/delete/update calls and get calls. On creation the service checks for an
 * attached debugger and ends its own process if it finds one. On each start request it only logs
 * that check and asks to be kept sticky. The binder object is built once per service instance and
 * shared by all bound clients, so its methods can be entered from several binder threads at once.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class ADTD_MainService extends Service {
    /**
     * Tag passed to the app's own Log class for every message this service writes.
     */
    private static final String TAG_DEBUG = "ADTD_MainService";

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same mBinder instance, so all clients share one stub. It is an
        // instance field set when the service object is constructed, before onBind can run, even
        // though it is declared lower in the class.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, after super.onCreate(). If a debugger is attached at
        // that moment, killProcess with the app's own pid ends every component in the process, not
        // just this service, so no later lifecycle call such as onStartCommand or onBind runs. A
        // debugger attached after this point is not seen by this check.
        if(Debug.isDebuggerConnected()){
            Log.e(TAG_DEBUG,"DEBUG_MODE");
            android.os.Process.killProcess(android.os.Process.myPid());
        }else{
            Log.e(TAG_DEBUG,"NOT DEBUG_MODE");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the debugger check on each start request but only logs the result. The process
        // is not killed here, so a debugger attached after onCreate leaves the service running.
        if(Debug.isDebuggerConnected()){
            Log.e(TAG_DEBUG,"DEBUG_MODE");
        }else{
            Log.e(TAG_DEBUG,"NOT DEBUG_MODE");
        }
        // START_STICKY asks the system to recreate the service after it kills the process, calling
        // onStartCommand again with a null intent if no start is pending. The intent is never read
        // here, so a null one causes no trouble.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Anonymous IADTD_MainCoreService.Stub whose methods run on binder threads, not the main
     * thread, when called from another process, and each declares RemoteException. Every method
     * returns void, so a caller gets no value from the call itself. The listener types taken by
     * the set/unset methods, such as CAD_CAMListener and CastListener, define one-way callbacks
     * that carry single records, Bundles or lists.
     */
    private final IADTD_MainCoreService.Stub mBinder =
            new IADTD_MainCoreService.Stub() {
                // Per record type the methods come as a set/unset pair taking that type's
                // listener, followed by add, delete and update, which each take the whole model
                // object rather than an id.
                @Override
                public void setColorListener(ColorListener listener) throws RemoteException {

                }

                @Override
                public void unsetColorListener(ColorListener listener) throws RemoteException {

                }

                @Override
                public void addColor(Color color) throws RemoteException {

                }

                @Override
                public void deleteColor(Color color) throws RemoteException {

                }

                @Override
                public void updateColor(Color color) throws RemoteException {

                }

                // getDoctor takes a String id and getDoctors takes a count and page pair of longs.
                // The other single and list getters below follow these two shapes, except
                // getDetailTest, getPrices, getPricesForTechnician and getParams.
                @Override
                public void getDoctor(String doctorId) throws RemoteException {

                }

                @Override
                public void getDoctors(long count, long page) throws RemoteException {

                }

                @Override
                public void setDoctorListener(DoctorListener listener) throws RemoteException {

                }

                @Override
                public void unsetDoctorListener(DoctorListener listener) throws RemoteException {

                }

                @Override
                public void setTechnicianListener(TechnicianListener listener) throws RemoteException {

                }

                @Override
                public void unsetTechnicianListener(TechnicianListener listener) throws RemoteException {

                }

                @Override
                public void addTechnician(Technician technician) throws RemoteException {

                }

                @Override
                public void deleteTechnician(Technician technician) throws RemoteException {

                }

                @Override
                public void updateTechnician(Technician technician) throws RemoteException {

                }

                @Override
                public void addDoctor(Doctor doctor) throws RemoteException {

                }

                @Override
                public void deleteDoctor(Doctor doctor) throws RemoteException {

                }

                @Override
                public void updateDoctor(Doctor doctor) throws RemoteException {

                }

                @Override
                public void setColorThemeListener(ColorThemeListener listener) throws RemoteException {

                }

                @Override
                public void unsetColorThemeListener(ColorThemeListener listener) throws RemoteException {

                }

                @Override
                public void addColorTheme(ColorTheme colorTheme) throws RemoteException {

                }

                @Override
                public void deleteColorTheme(ColorTheme colorTheme) throws RemoteException {

                }

                @Override
                public void updateColorTheme(ColorTheme colorTheme) throws RemoteException {

                }

                @Override
                public void setPriceListener(PriceListener listener) throws RemoteException {

                }

                @Override
                public void unsetPriceListener(PriceListener listener) throws RemoteException {

                }

                @Override
                public void addPrice(Price price) throws RemoteException {

                }

                @Override
                public void deletePrice(Price price) throws RemoteException {

                }

                @Override
                public void updatePrice(Price price) throws RemoteException {

                }

                @Override
                public void setParamListener(ParamListener listener) throws RemoteException {

                }

                @Override
                public void unsetParamListener(ParamListener listener) throws RemoteException {

                }

                @Override
                public void addParam(Param param) throws RemoteException {

                }

                @Override
                public void deleteParam(Param param) throws RemoteException {

                }

                @Override
                public void updateParam(Param param) throws RemoteException {

                }

                // The listener type here is PricesForTechniciansListener, while the add, delete
                // and update calls below take a single PriceForTechnician.
                @Override
                public void setPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {

                }

                @Override
                public void unsetPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {

                }

                @Override
                public void addPriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {

                }

                @Override
                public void deletePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {

                }

                @Override
                public void updatePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {

                }

                @Override
                public void setRiseElementListener(RiseElementListener listener) throws RemoteException {

                }

                @Override
                public void unsetRiseElementListener(RiseElementListener listener) throws RemoteException {

                }

                @Override
                public void addRiseElement(RiseElement riseElement) throws RemoteException {

                }

                @Override
                public void deleteRiseElement(RiseElement riseElement) throws RemoteException {

                }

                @Override
                public void updateRiseElement(RiseElement riseElement) throws RemoteException {

                }

                @Override
                public void setTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {

                }

                @Override
                public void unsetTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {

                }

                @Override
                public void addTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

                }

                @Override
                public void deleteTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

                }

                @Override
                public void updateTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

                }

                @Override
                public void setCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {

                }

                @Override
                public void unsetCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {

                }

                @Override
                public void addCAD_CAM(CAD_CAM cadcam) throws RemoteException {

                }

                @Override
                public void deleteCAD_CAM(CAD_CAM cadcam) throws RemoteException {

                }

                @Override
                public void updateCAD_CAM(CAD_CAM cadcam) throws RemoteException {

                }

                @Override
                public void setCastListener(CastListener listener) throws RemoteException {

                }

                @Override
                public void unsetCastListener(CastListener listener) throws RemoteException {

                }

                @Override
                public void addCast(Cast cast) throws RemoteException {

                }

                @Override
                public void deleteCast(Cast cast) throws RemoteException {

                }

                @Override
                public void updateCast(Cast cast) throws RemoteException {

                }

                @Override
                public void setElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {

                }

                @Override
                public void unsetElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {

                }

                @Override
                public void addElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

                }

                @Override
                public void deleteElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

                }

                @Override
                public void updateElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

                }

                // Detail has only this set/unset pair plus getDetailTest; the interface has no
                // add, delete or update call for Detail.
                @Override
                public void setDetailListener(DetailListener listener) throws RemoteException {

                }

                @Override
                public void unsetDetailListener(DetailListener listener) throws RemoteException {

                }

                @Override
                public void getColor(String colorId) throws RemoteException {

                }

                @Override
                public void getColors(long count, long page) throws RemoteException {

                }

                // Unlike the other getters, this one takes a whole Detail object instead of an id
                // or paging values.
                @Override
                public void getDetailTest(Detail detail) throws RemoteException {

                }

                @Override
                public void getPrice(String priceId) throws RemoteException {

                }

                // getPrices and getPricesForTechnician share one signature: longs named from and
                // to plus a doctor key and a technician key, in place of count and page.
                @Override
                public void getPrices(long from, long to, String doctorKey, String technicianKey) throws RemoteException {

                }

                @Override
                public void getPriceForTechnician(String priceForTechnicianId) throws RemoteException {

                }

                @Override
                public void getPricesForTechnician(long from, long to, String doctorKey, String technicianKey) throws RemoteException {

                }

                // TempDetailForConfirmingListener appears only in this set/unset pair; no other
                // method here takes that type.
                @Override
                public void setTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {

                }

                @Override
                public void unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {

                }

                @Override
                public void getTechnician(String technicianId) throws RemoteException {

                }

                @Override
                public void getTechnicians(long count, long page) throws RemoteException {

                }

                @Override
                public void getParam(String paramId) throws RemoteException {

                }

                @Override
                public void getColorTheme(String colorThemeId) throws RemoteException {

                }

                @Override
                public void getColorThemes(long count, long page) throws RemoteException {

                }

                @Override
                public void getTypesProsthesis(long count, long page) throws RemoteException {

                }

                @Override
                public void getCAD_CAM(String cadcamId) throws RemoteException {

                }

                @Override
                public void getCAD_CAMs(long count, long page) throws RemoteException {

                }

                @Override
                public void getCast(String castId) throws RemoteException {

                }

                @Override
                public void getCasts(long count, long page) throws RemoteException {

                }

                @Override
                public void getElementProsthesis(String elementPrisId) throws RemoteException {

                }

                @Override
                public void getElementsProsthesis(long count, long page) throws RemoteException {

                }

                @Override
                public void getTypeProsthesis(String typeProsthId) throws RemoteException {

                }

                // Takes no arguments, so unlike the other list getters it has no count or page
                // values.
                @Override
                public void getParams() throws RemoteException {

                }

                @Override
                public void getRiseElement(String riseElementId) throws RemoteException {

                }

                @Override
                public void getRiseElements(long count, long page) throws RemoteException {

                }
            };
}
