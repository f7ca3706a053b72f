/*
 * Declares a cross-process service contract and both ends of its Binder transport. The Proxy turns
 * each interface call into a Parcel sent under a numbered transaction code, and the abstract
 * Stub's onTransact reads that Parcel back and calls the matching method on the subclass that
 * implements the service. Stub.asInterface returns the Stub itself when it lives in the caller's
 * process and a Proxy otherwise. Every Proxy method sends its call one-way with no reply parcel,
 * so all 89 methods return void. Proxy and Stub share the DESCRIPTOR token and the TRANSACTION_
 * constants, and each pair of methods must write and read arguments in the same order.
 */
package com.quatetia.adtd.adtlab.appCore.service;

/**
 * The contract is 14 listener setters, 14 matching unsetters, 12 reads by id, 12 bounded reads, 12
 * adds, 12 updates, 12 deletes and getDetailTest: 89 methods, one per transaction code. Each can
 * throw RemoteException because a remote call may fail in the transport.
 */
public interface IADTD_MainCoreService extends android.os.IInterface
{
  /** Default implementation for IADTD_MainCoreService. */
  public static class Default implements com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService
  {
    /**
     * Empty body, like every method of Default. A Default can therefore be registered through
     * Stub.setDefaultImpl as a fallback that drops calls silently, or it can be extended to
     * override only the calls a subclass needs.
     */
    @Override public void setCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException
    {
    }
    /**
     * Ignores the listener it is given. Nothing in Default keeps registrations, so there is
     * nothing to remove.
     */
    @Override public void unsetCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unsetTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException
    {
    }
    /**
     * The single-record reads return void in the contract. This empty body therefore produces
     * nothing for any id, including null.
     */
    @Override public void getCast(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getCAD_CAM(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getColor(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getColorTheme(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getDoctor(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getTechnician(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getElementProsthesis(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getParam(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getPrice(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getPriceForTechnician(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getRiseElement(java.lang.String id) throws android.os.RemoteException
    {
    }
    @Override public void getTypeProsthesis(java.lang.String id) throws android.os.RemoteException
    {
    }
    /**
     * The bounded reads receive p_max and p_min unchanged, and this class does nothing with them.
     */
    @Override public void getCasts(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getCAD_CAMs(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getColors(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getColorThemes(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getDoctors(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getTechnicians(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getElementsProsthesis(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    /**
     * getParams is the only read in the contract that takes no arguments. Here it has no effect.
     */
    @Override public void getParams() throws android.os.RemoteException
    {
    }
    /**
     * getPrices and getPricesForTechnician add two column-name strings after the pair of longs.
     * Default ignores all four values.
     */
    @Override public void getPrices(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException
    {
    }
    @Override public void getPricesForTechnician(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException
    {
    }
    @Override public void getRiseElements(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    @Override public void getTypesProsthesis(long p_max, long p_min) throws android.os.RemoteException
    {
    }
    /**
     * add, update and delete each take a Parcelable model that can arrive as null, because the
     * proxy encodes null with a 0 flag. Default accepts any of them and does nothing.
     */
    @Override public void addCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
    {
    }
    @Override public void addCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
    {
    }
    @Override public void addColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
    {
    }
    @Override public void addColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
    {
    }
    @Override public void addDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
    {
    }
    @Override public void addTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
    {
    }
    @Override public void addElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    @Override public void addParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
    {
    }
    @Override public void addPrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
    {
    }
    @Override public void addPriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
    {
    }
    @Override public void addRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
    {
    }
    @Override public void addTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    /**
     * The update methods take the same model types as the adds and are equally empty here.
     */
    @Override public void updateCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
    {
    }
    @Override public void updateCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
    {
    }
    @Override public void updateColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
    {
    }
    @Override public void updateColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
    {
    }
    @Override public void updateDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
    {
    }
    @Override public void updateTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
    {
    }
    @Override public void updateElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    @Override public void updateParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
    {
    }
    @Override public void updatePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
    {
    }
    @Override public void updatePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
    {
    }
    @Override public void updateRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
    {
    }
    @Override public void updateTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    /**
     * The delete methods also take whole model objects rather than ids. They have no effect in
     * Default.
     */
    @Override public void deleteCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
    {
    }
    @Override public void deleteCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
    {
    }
    @Override public void deleteColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
    {
    }
    @Override public void deleteColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
    {
    }
    @Override public void deleteDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
    {
    }
    @Override public void deleteTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
    {
    }
    @Override public void deleteElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    @Override public void deleteParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
    {
    }
    @Override public void deletePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
    {
    }
    @Override public void deletePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
    {
    }
    @Override public void deleteRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
    {
    }
    @Override public void deleteTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
    {
    }
    /**
     * Takes a Detail object, unlike the other get methods, which take an id or bounds. It is
     * ignored here.
     */
    @Override public void getDetailTest(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returning null means a Default has no Binder behind it. It cannot be passed to another
      // process, and Stub.asInterface on its asBinder() result yields null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService
  {
    /**
     * Interface token shared by both ends. The Proxy writes it first in every parcel, each
     * onTransact case checks it with enforceInterface, and INTERFACE_TRANSACTION reports it. If it
     * changes on only one side, every call fails the check.
     */
    private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // hand the Stub itself back to a caller in the same process. Such calls skip parceling
      // entirely.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService interface,
     * generating a proxy if needed.
     */
    public static com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result before
      // using it.
      if ((obj==null)) {
        return null;
      }
      // Looks for a local object attached under the same descriptor. For a Stub in this process
      // that is the Stub; for a binder proxy from another process it is null.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof test guards against an object attached under this descriptor that does not
      // implement the interface. A direct cast happens only when the test passes. In-process calls
      // then run synchronously on the caller's thread rather than one-way.
      if (((iin!=null)&&(iin instanceof com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService))) {
        return ((com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService)iin);
      }
      // Otherwise each call wraps the binder in a new Proxy. Two calls with the same binder give
      // two Proxy objects that share one remote.
      return new com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own Binder, so the object handed to other processes is this very instance.
      return this;
    }
    /**
     * Runs on the receiving side for each incoming transaction. The code selects a case; the case
     * checks the token, reads arguments in the order the matching Proxy method wrote them, calls
     * the abstract method and returns true. For a remote caller this runs on a Binder thread of
     * this process, so implementations may run alongside other code that touches the same state.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Local copy that every case uses, both for enforceInterface and for the
      // INTERFACE_TRANSACTION reply.
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Identity query from the Binder framework. It is answered with the descriptor and without
        // enforceInterface, because the caller is asking which interface this is rather than
        // invoking a method. It is the only case here that writes to reply.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        // Code 1. Rebuilds the caller's CastListener from the strong binder the proxy wrote and
        // hands it to setCastListener. Nothing is written back, matching the proxy's one-way send.
        case TRANSACTION_setCastListener:
        {
          // Rejects the parcel with an exception unless it starts with this interface's token,
          // before any argument is read.
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.CastListener _arg0;
          // readStrongBinder returns null when the proxy was given a null listener. Otherwise the
          // binder is converted into a CastListener through that type's Stub.asInterface.
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.CastListener.Stub.asInterface(data.readStrongBinder());
          this.setCastListener(_arg0);
          // Returning true marks the code as handled. The reply parcel stays empty because the
          // sender passed none.
          return true;
        }
        // Code 2. Rebuilds a CAD_CAMListener from the incoming binder and passes it to
        // setCAD_CAMListener.
        case TRANSACTION_setCAD_CAMListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener.Stub.asInterface(data.readStrongBinder());
          this.setCAD_CAMListener(_arg0);
          return true;
        }
        // Code 3. Reads one binder, converts it with ColorListener.Stub.asInterface and registers
        // it through setColorListener.
        case TRANSACTION_setColorListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ColorListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ColorListener.Stub.asInterface(data.readStrongBinder());
          this.setColorListener(_arg0);
          return true;
        }
        // Code 4. Same shape as the other setters, for a ColorThemeListener. Only the token and
        // one binder are read from data.
        case TRANSACTION_setColorThemeListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener.Stub.asInterface(data.readStrongBinder());
          this.setColorThemeListener(_arg0);
          return true;
        }
        // Code 5. Passes the rebuilt DetailListener to setDetailListener. The contract has no
        // matching read-by-id for details, only getDetailTest.
        case TRANSACTION_setDetailListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.DetailListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.DetailListener.Stub.asInterface(data.readStrongBinder());
          this.setDetailListener(_arg0);
          return true;
        }
        // Code 6. Rebuilds a TempDetailForConfirmingListener and hands it to
        // setTempDetailForConfirmingListener.
        case TRANSACTION_setTempDetailForConfirmingListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener.Stub.asInterface(data.readStrongBinder());
          this.setTempDetailForConfirmingListener(_arg0);
          return true;
        }
        // Code 7. Reads the DoctorListener binder and forwards it to setDoctorListener.
        case TRANSACTION_setDoctorListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.DoctorListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.DoctorListener.Stub.asInterface(data.readStrongBinder());
          this.setDoctorListener(_arg0);
          return true;
        }
        // Code 8. Reads the TechnicianListener binder and forwards it to setTechnicianListener.
        case TRANSACTION_setTechnicianListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TechnicianListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TechnicianListener.Stub.asInterface(data.readStrongBinder());
          this.setTechnicianListener(_arg0);
          return true;
        }
        // Code 9. Converts the binder with ElementProsthesisListener.Stub.asInterface before
        // calling setElementProsthesisListener.
        case TRANSACTION_setElementProsthesisListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener.Stub.asInterface(data.readStrongBinder());
          this.setElementProsthesisListener(_arg0);
          return true;
        }
        // Code 10. Registers a ParamListener. Parameters are the one type whose list read takes no
        // bounds.
        case TRANSACTION_setParamListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ParamListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ParamListener.Stub.asInterface(data.readStrongBinder());
          this.setParamListener(_arg0);
          return true;
        }
        // Code 11. Passes the rebuilt PriceListener to setPriceListener.
        case TRANSACTION_setPriceListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.PriceListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.PriceListener.Stub.asInterface(data.readStrongBinder());
          this.setPriceListener(_arg0);
          return true;
        }
        // Code 12. The listener type is PricesForTechniciansListener, with plural Prices, although
        // the record methods use PriceForTechnician.
        case TRANSACTION_setPricesForTechniciansListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener.Stub.asInterface(data.readStrongBinder());
          this.setPricesForTechniciansListener(_arg0);
          return true;
        }
        // Code 13. Rebuilds a RiseElementListener and hands it to setRiseElementListener.
        case TRANSACTION_setRiseElementListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.RiseElementListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.RiseElementListener.Stub.asInterface(data.readStrongBinder());
          this.setRiseElementListener(_arg0);
          return true;
        }
        // Code 14, the last setter. It passes a TypeProsthesisListener to
        // setTypeProsthesisListener.
        case TRANSACTION_setTypeProsthesisListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener.Stub.asInterface(data.readStrongBinder());
          this.setTypeProsthesisListener(_arg0);
          return true;
        }
        // Code 15. Rebuilds the CastListener exactly as the setter does. An implementation that
        // pairs this with an earlier setCastListener should compare asBinder() values rather than
        // rely on the two wrapper objects being the same instance.
        case TRANSACTION_unsetCastListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.CastListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.CastListener.Stub.asInterface(data.readStrongBinder());
          this.unsetCastListener(_arg0);
          return true;
        }
        // Code 16. Same decoding as code 2, then unsetCAD_CAMListener receives the rebuilt
        // listener.
        case TRANSACTION_unsetCAD_CAMListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener.Stub.asInterface(data.readStrongBinder());
          this.unsetCAD_CAMListener(_arg0);
          return true;
        }
        // Code 17. Reads the ColorListener binder and passes it to unsetColorListener. A null
        // binder arrives as whatever ColorListener.Stub.asInterface returns for null.
        case TRANSACTION_unsetColorListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ColorListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ColorListener.Stub.asInterface(data.readStrongBinder());
          this.unsetColorListener(_arg0);
          return true;
        }
        // Code 18. The mirror of code 4 for removing a ColorThemeListener.
        case TRANSACTION_unsetColorThemeListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener.Stub.asInterface(data.readStrongBinder());
          this.unsetColorThemeListener(_arg0);
          return true;
        }
        // Code 19. Rebuilds a DetailListener for unsetDetailListener.
        case TRANSACTION_unsetDetailListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.DetailListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.DetailListener.Stub.asInterface(data.readStrongBinder());
          this.unsetDetailListener(_arg0);
          return true;
        }
        // Code 20. Rebuilds a TempDetailForConfirmingListener for the matching unset call.
        case TRANSACTION_unsetTempDetailForConfirmingListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener.Stub.asInterface(data.readStrongBinder());
          this.unsetTempDetailForConfirmingListener(_arg0);
          return true;
        }
        // Code 21. Forwards the DoctorListener to unsetDoctorListener.
        case TRANSACTION_unsetDoctorListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.DoctorListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.DoctorListener.Stub.asInterface(data.readStrongBinder());
          this.unsetDoctorListener(_arg0);
          return true;
        }
        // Code 22. Forwards the TechnicianListener to unsetTechnicianListener.
        case TRANSACTION_unsetTechnicianListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TechnicianListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TechnicianListener.Stub.asInterface(data.readStrongBinder());
          this.unsetTechnicianListener(_arg0);
          return true;
        }
        // Code 23. Decodes an ElementProsthesisListener and passes it to
        // unsetElementProsthesisListener.
        case TRANSACTION_unsetElementProsthesisListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener.Stub.asInterface(data.readStrongBinder());
          this.unsetElementProsthesisListener(_arg0);
          return true;
        }
        // Code 24. Decodes a ParamListener for unsetParamListener.
        case TRANSACTION_unsetParamListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.ParamListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.ParamListener.Stub.asInterface(data.readStrongBinder());
          this.unsetParamListener(_arg0);
          return true;
        }
        // Code 25. Decodes a PriceListener for unsetPriceListener.
        case TRANSACTION_unsetPriceListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.PriceListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.PriceListener.Stub.asInterface(data.readStrongBinder());
          this.unsetPriceListener(_arg0);
          return true;
        }
        // Code 26. Decodes a PricesForTechniciansListener for unsetPricesForTechniciansListener.
        case TRANSACTION_unsetPricesForTechniciansListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener.Stub.asInterface(data.readStrongBinder());
          this.unsetPricesForTechniciansListener(_arg0);
          return true;
        }
        // Code 27. Decodes a RiseElementListener for unsetRiseElementListener.
        case TRANSACTION_unsetRiseElementListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.RiseElementListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.RiseElementListener.Stub.asInterface(data.readStrongBinder());
          this.unsetRiseElementListener(_arg0);
          return true;
        }
        // Code 28, the last unsetter. It removes a TypeProsthesisListener.
        case TRANSACTION_unsetTypeProsthesisListener:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener _arg0;
          _arg0 = com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener.Stub.asInterface(data.readStrongBinder());
          this.unsetTypeProsthesisListener(_arg0);
          return true;
        }
        // Code 29. Reads the single id string and passes it to getCast. The method returns void
        // and nothing goes into reply, so any result has to reach the caller by another path.
        case TRANSACTION_getCast:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // A null id written by the proxy is read back as null, so getCast must accept null.
          _arg0 = data.readString();
          this.getCast(_arg0);
          return true;
        }
        // Code 30. Passes the id string to getCAD_CAM. As with every read here, no data flows back
        // in reply.
        case TRANSACTION_getCAD_CAM:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getCAD_CAM(_arg0);
          return true;
        }
        // Code 31. Reads one string for getColor. An empty or null id passes through unchecked.
        case TRANSACTION_getColor:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getColor(_arg0);
          return true;
        }
        // Code 32. Reads the id for getColorTheme.
        case TRANSACTION_getColorTheme:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getColorTheme(_arg0);
          return true;
        }
        // Code 33. Reads the id for getDoctor.
        case TRANSACTION_getDoctor:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getDoctor(_arg0);
          return true;
        }
        // Code 34. Reads the id for getTechnician.
        case TRANSACTION_getTechnician:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getTechnician(_arg0);
          return true;
        }
        // Code 35. Reads the id for getElementProsthesis.
        case TRANSACTION_getElementProsthesis:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getElementProsthesis(_arg0);
          return true;
        }
        // Code 36. Reads the id for getParam.
        case TRANSACTION_getParam:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getParam(_arg0);
          return true;
        }
        // Code 37. Reads the id for getPrice.
        case TRANSACTION_getPrice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getPrice(_arg0);
          return true;
        }
        // Code 38. Reads the id for getPriceForTechnician. This is the singular form, unlike the
        // listener name.
        case TRANSACTION_getPriceForTechnician:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getPriceForTechnician(_arg0);
          return true;
        }
        // Code 39. Reads the id for getRiseElement.
        case TRANSACTION_getRiseElement:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getRiseElement(_arg0);
          return true;
        }
        // Code 40, the last read by id. It reads the id for getTypeProsthesis.
        case TRANSACTION_getTypeProsthesis:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.getTypeProsthesis(_arg0);
          return true;
        }
        // Code 41. Reads two longs in the order the proxy wrote them, p_max into _arg0 and then
        // p_min into _arg1. No relation between them is checked, so max 10 with min 20 reaches
        // getCasts unchanged.
        case TRANSACTION_getCasts:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // Reading these two in the opposite order would swap the bounds silently, because both
          // are plain longs.
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getCasts(_arg0, _arg1);
          return true;
        }
        // Code 42. Reads max then min for getCAD_CAMs.
        case TRANSACTION_getCAD_CAMs:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getCAD_CAMs(_arg0, _arg1);
          return true;
        }
        // Code 43. Reads max then min for getColors.
        case TRANSACTION_getColors:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getColors(_arg0, _arg1);
          return true;
        }
        // Code 44. Reads max then min for getColorThemes.
        case TRANSACTION_getColorThemes:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getColorThemes(_arg0, _arg1);
          return true;
        }
        // Code 45. Reads max then min for getDoctors.
        case TRANSACTION_getDoctors:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getDoctors(_arg0, _arg1);
          return true;
        }
        // Code 46. Reads max then min for getTechnicians.
        case TRANSACTION_getTechnicians:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getTechnicians(_arg0, _arg1);
          return true;
        }
        // Code 47. Reads max then min for getElementsProsthesis. The plural is on Elements here.
        case TRANSACTION_getElementsProsthesis:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getElementsProsthesis(_arg0, _arg1);
          return true;
        }
        // Code 48. After the token check nothing remains in data, because the proxy writes no
        // arguments for getParams.
        case TRANSACTION_getParams:
        {
          data.enforceInterface(descriptor);
          this.getParams();
          return true;
        }
        // Code 49. Reads four values in the proxy's order: two longs, then p_primaryColumn and
        // p_secondaryColumn. Either string may be null and is passed to getPrices as read.
        case TRANSACTION_getPrices:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          this.getPrices(_arg0, _arg1, _arg2, _arg3);
          return true;
        }
        // Code 50. Same four-value layout as code 49, dispatched to getPricesForTechnician.
        case TRANSACTION_getPricesForTechnician:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          this.getPricesForTechnician(_arg0, _arg1, _arg2, _arg3);
          return true;
        }
        // Code 51. Reads max then min for getRiseElements.
        case TRANSACTION_getRiseElements:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getRiseElements(_arg0, _arg1);
          return true;
        }
        // Code 52. Reads max then min for getTypesProsthesis.
        case TRANSACTION_getTypesProsthesis:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          this.getTypesProsthesis(_arg0, _arg1);
          return true;
        }
        // Code 53. The int read first is a presence flag: any non-zero value means a Cast follows
        // and is rebuilt by Cast.CREATOR; 0 means the proxy was given null, and null reaches
        // addCast.
        case TRANSACTION_addCast:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Cast _arg0;
          // Cast.CREATOR must consume exactly the fields Cast.writeToParcel wrote, or this read
          // drifts out of step with the data.
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Cast.CREATOR.createFromParcel(data);
          }
          else {
            // Reached when the flag is 0. No further bytes are read for this argument.
            _arg0 = null;
          }
          this.addCast(_arg0);
          return true;
        }
        // Code 54. Flag, then an optional CAD_CAM built by CAD_CAM.CREATOR, passed to addCAD_CAM.
        case TRANSACTION_addCAD_CAM:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.CAD_CAM _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.CAD_CAM.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addCAD_CAM(_arg0);
          return true;
        }
        // Code 55. Flag, then an optional Color, passed to addColor.
        case TRANSACTION_addColor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Color _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Color.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addColor(_arg0);
          return true;
        }
        // Code 56. Flag, then an optional ColorTheme, passed to addColorTheme.
        case TRANSACTION_addColorTheme:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ColorTheme _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ColorTheme.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addColorTheme(_arg0);
          return true;
        }
        // Code 57. Flag, then an optional Doctor, passed to addDoctor.
        case TRANSACTION_addDoctor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Doctor _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Doctor.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addDoctor(_arg0);
          return true;
        }
        // Code 58. Flag, then an optional Technician, passed to addTechnician.
        case TRANSACTION_addTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Technician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Technician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addTechnician(_arg0);
          return true;
        }
        // Code 59. Flag, then an optional ElementProsthesis, passed to addElementProsthesis.
        case TRANSACTION_addElementProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addElementProsthesis(_arg0);
          return true;
        }
        // Code 60. Flag, then an optional Param, passed to addParam.
        case TRANSACTION_addParam:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Param _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Param.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addParam(_arg0);
          return true;
        }
        // Code 61. Flag, then an optional Price, passed to addPrice.
        case TRANSACTION_addPrice:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Price _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Price.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addPrice(_arg0);
          return true;
        }
        // Code 62. Flag, then an optional PriceForTechnician, passed to addPriceForTechnician.
        case TRANSACTION_addPriceForTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addPriceForTechnician(_arg0);
          return true;
        }
        // Code 63. Flag, then an optional RiseElement, passed to addRiseElement.
        case TRANSACTION_addRiseElement:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.RiseElement _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.RiseElement.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addRiseElement(_arg0);
          return true;
        }
        // Code 64, the last add. Flag, then an optional TypeProsthesis, passed to
        // addTypeProsthesis.
        case TRANSACTION_addTypeProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.addTypeProsthesis(_arg0);
          return true;
        }
        // Code 65. Decodes the Cast exactly as the add case does, with the same flag and CREATOR,
        // and calls updateCast. The service therefore sees a fresh copy, not the caller's object.
        case TRANSACTION_updateCast:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Cast _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Cast.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateCast(_arg0);
          return true;
        }
        // Code 66. Flag-prefixed CAD_CAM for updateCAD_CAM.
        case TRANSACTION_updateCAD_CAM:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.CAD_CAM _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.CAD_CAM.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateCAD_CAM(_arg0);
          return true;
        }
        // Code 67. Flag-prefixed Color for updateColor.
        case TRANSACTION_updateColor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Color _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Color.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateColor(_arg0);
          return true;
        }
        // Code 68. Flag-prefixed ColorTheme for updateColorTheme.
        case TRANSACTION_updateColorTheme:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ColorTheme _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ColorTheme.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateColorTheme(_arg0);
          return true;
        }
        // Code 69. Flag-prefixed Doctor for updateDoctor.
        case TRANSACTION_updateDoctor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Doctor _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Doctor.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateDoctor(_arg0);
          return true;
        }
        // Code 70. Flag-prefixed Technician for updateTechnician.
        case TRANSACTION_updateTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Technician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Technician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateTechnician(_arg0);
          return true;
        }
        // Code 71. Flag-prefixed ElementProsthesis for updateElementProsthesis.
        case TRANSACTION_updateElementProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateElementProsthesis(_arg0);
          return true;
        }
        // Code 72. Flag-prefixed Param for updateParam.
        case TRANSACTION_updateParam:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Param _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Param.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateParam(_arg0);
          return true;
        }
        // Code 73. Flag-prefixed Price for updatePrice.
        case TRANSACTION_updatePrice:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Price _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Price.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updatePrice(_arg0);
          return true;
        }
        // Code 74. Flag-prefixed PriceForTechnician for updatePriceForTechnician.
        case TRANSACTION_updatePriceForTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updatePriceForTechnician(_arg0);
          return true;
        }
        // Code 75. Flag-prefixed RiseElement for updateRiseElement.
        case TRANSACTION_updateRiseElement:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.RiseElement _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.RiseElement.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateRiseElement(_arg0);
          return true;
        }
        // Code 76, the last update. Flag-prefixed TypeProsthesis for updateTypeProsthesis.
        case TRANSACTION_updateTypeProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateTypeProsthesis(_arg0);
          return true;
        }
        // Code 77. Delete receives a whole Cast rebuilt from the parcel, not an id. A 0 flag
        // delivers null to deleteCast.
        case TRANSACTION_deleteCast:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Cast _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Cast.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteCast(_arg0);
          return true;
        }
        // Code 78. Flag-prefixed CAD_CAM for deleteCAD_CAM.
        case TRANSACTION_deleteCAD_CAM:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.CAD_CAM _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.CAD_CAM.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteCAD_CAM(_arg0);
          return true;
        }
        // Code 79. Flag-prefixed Color for deleteColor.
        case TRANSACTION_deleteColor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Color _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Color.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteColor(_arg0);
          return true;
        }
        // Code 80. Flag-prefixed ColorTheme for deleteColorTheme.
        case TRANSACTION_deleteColorTheme:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ColorTheme _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ColorTheme.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteColorTheme(_arg0);
          return true;
        }
        // Code 81. Flag-prefixed Doctor for deleteDoctor.
        case TRANSACTION_deleteDoctor:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Doctor _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Doctor.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteDoctor(_arg0);
          return true;
        }
        // Code 82. Flag-prefixed Technician for deleteTechnician.
        case TRANSACTION_deleteTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Technician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Technician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteTechnician(_arg0);
          return true;
        }
        // Code 83. Flag-prefixed ElementProsthesis for deleteElementProsthesis.
        case TRANSACTION_deleteElementProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteElementProsthesis(_arg0);
          return true;
        }
        // Code 84. Flag-prefixed Param for deleteParam.
        case TRANSACTION_deleteParam:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Param _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Param.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteParam(_arg0);
          return true;
        }
        // Code 85. Flag-prefixed Price for deletePrice.
        case TRANSACTION_deletePrice:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Price _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Price.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deletePrice(_arg0);
          return true;
        }
        // Code 86. Flag-prefixed PriceForTechnician for deletePriceForTechnician.
        case TRANSACTION_deletePriceForTechnician:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deletePriceForTechnician(_arg0);
          return true;
        }
        // Code 87. Flag-prefixed RiseElement for deleteRiseElement.
        case TRANSACTION_deleteRiseElement:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.RiseElement _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.RiseElement.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteRiseElement(_arg0);
          return true;
        }
        // Code 88. Flag-prefixed TypeProsthesis for deleteTypeProsthesis.
        case TRANSACTION_deleteTypeProsthesis:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.deleteTypeProsthesis(_arg0);
          return true;
        }
        // Code 89, the highest. It decodes an optional Detail with the same flag scheme and passes
        // it to getDetailTest.
        case TRANSACTION_getDetailTest:
        {
          data.enforceInterface(descriptor);
          com.quatetia.adtd.adtlab.appCore.models.Detail _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.quatetia.adtd.adtlab.appCore.models.Detail.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.getDetailTest(_arg0);
          return true;
        }
        // Any code that matches none of the 89 constants goes to Binder.onTransact. That covers
        // the framework's own transactions and returns false for anything unknown.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side half. It holds the remote binder and turns each interface call into a one-way
     * transaction. It is only created by asInterface when no local Stub is found.
     */
    private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService
    {
      /**
       * The remote binder that every transaction goes through. It is set once in the constructor
       * and never reassigned.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        // Returns the wrapped remote binder, so passing a Proxy on to another call sends the same
        // underlying binder.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Not part of the interface. It reports the same token the Proxy writes into each parcel.
        return DESCRIPTOR;
      }
      /**
       * Sends code 1 with the token and the listener's binder. All Proxy methods follow this
       * pattern: obtain a parcel, write the token and arguments, transact one-way, fall back to
       * the default implementation on a false result, then recycle.
       */
      @Override public void setCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException
      {
        // Parcels come from a pool. The finally block returns this one whether transact succeeds,
        // returns false or throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          // Must come first, because the stub's enforceInterface reads this token before any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder. A non-null one is sent as its Binder so the
          // service can call back into this process through it.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          // With FLAG_ONEWAY and a null reply, transact returns once the data is handed off. It
          // does not wait for setCastListener to run on the other side, and an exception thrown
          // there is not reported here.
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCastListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          // Only a false result triggers the fallback; a RemoteException from transact reaches the
          // caller instead. With no default registered, a false result is dropped silently.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setCastListener(listener);
            return;
          }
        }
        finally {
          // Recycled right after sending, since the one-way transaction no longer needs this
          // parcel.
          _data.recycle();
        }
      }
      /**
       * Code 2. Writes the CAD_CAMListener binder, or null, and sends it one-way. The fallback
       * receives the original listener object, not its binder.
       */
      @Override public void setCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCAD_CAMListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setCAD_CAMListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 3. Token plus ColorListener binder. This returns before the service has processed the
       * registration.
       */
      @Override public void setColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setColorListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setColorListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 4. Token plus ColorThemeListener binder, sent one-way.
       */
      @Override public void setColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setColorThemeListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setColorThemeListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 5. Token plus DetailListener binder, sent one-way.
       */
      @Override public void setDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setDetailListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setDetailListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 6. Token plus TempDetailForConfirmingListener binder, sent one-way.
       */
      @Override public void setTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTempDetailForConfirmingListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setTempDetailForConfirmingListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 7. Token plus DoctorListener binder, sent one-way.
       */
      @Override public void setDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setDoctorListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setDoctorListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 8. Token plus TechnicianListener binder, sent one-way.
       */
      @Override public void setTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTechnicianListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setTechnicianListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 9. Token plus ElementProsthesisListener binder, sent one-way.
       */
      @Override public void setElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setElementProsthesisListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setElementProsthesisListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 10. Token plus ParamListener binder, sent one-way.
       */
      @Override public void setParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setParamListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setParamListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 11. Token plus PriceListener binder, sent one-way.
       */
      @Override public void setPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPriceListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPriceListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 12. Token plus PricesForTechniciansListener binder, sent one-way.
       */
      @Override public void setPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPricesForTechniciansListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPricesForTechniciansListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 13. Token plus RiseElementListener binder, sent one-way.
       */
      @Override public void setRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRiseElementListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setRiseElementListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 14. Token plus TypeProsthesisListener binder, sent one-way.
       */
      @Override public void setTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTypeProsthesisListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setTypeProsthesisListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 15. Sends the same binder that setCastListener sent for this listener. Because both
       * calls are one-way, a set immediately followed by an unset is not awaited by the caller.
       */
      @Override public void unsetCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetCastListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetCastListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 16. Sends the CAD_CAMListener binder for removal.
       */
      @Override public void unsetCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetCAD_CAMListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetCAD_CAMListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 17. Sends the ColorListener binder for removal.
       */
      @Override public void unsetColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetColorListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetColorListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 18. Sends the ColorThemeListener binder for removal.
       */
      @Override public void unsetColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetColorThemeListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetColorThemeListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 19. Sends the DetailListener binder for removal.
       */
      @Override public void unsetDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetDetailListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetDetailListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 20. Sends the TempDetailForConfirmingListener binder for removal.
       */
      @Override public void unsetTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetTempDetailForConfirmingListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetTempDetailForConfirmingListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 21. Sends the DoctorListener binder for removal.
       */
      @Override public void unsetDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetDoctorListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetDoctorListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 22. Sends the TechnicianListener binder for removal.
       */
      @Override public void unsetTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetTechnicianListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetTechnicianListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 23. Sends the ElementProsthesisListener binder for removal.
       */
      @Override public void unsetElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetElementProsthesisListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetElementProsthesisListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 24. Sends the ParamListener binder for removal.
       */
      @Override public void unsetParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetParamListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetParamListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 25. Sends the PriceListener binder for removal.
       */
      @Override public void unsetPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetPriceListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetPriceListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 26. Sends the PricesForTechniciansListener binder for removal.
       */
      @Override public void unsetPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetPricesForTechniciansListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetPricesForTechniciansListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 27. Sends the RiseElementListener binder for removal.
       */
      @Override public void unsetRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetRiseElementListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetRiseElementListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 28. Sends the TypeProsthesisListener binder for removal.
       */
      @Override public void unsetTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unsetTypeProsthesisListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unsetTypeProsthesisListener(listener);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 29. Writes the token and the id, then returns without any result, since there is no
       * reply parcel to read one from.
       */
      @Override public void getCast(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeString accepts null, and the stub reads it back as null.
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCast, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getCast(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 30. Sends one id string for getCAD_CAM.
       */
      @Override public void getCAD_CAM(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCAD_CAM, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getCAD_CAM(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 31. Sends one id string for getColor.
       */
      @Override public void getColor(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getColor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getColor(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 32. Sends one id string for getColorTheme.
       */
      @Override public void getColorTheme(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getColorTheme, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getColorTheme(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 33. Sends one id string for getDoctor.
       */
      @Override public void getDoctor(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDoctor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getDoctor(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 34. Sends one id string for getTechnician.
       */
      @Override public void getTechnician(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getTechnician(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 35. Sends one id string for getElementProsthesis.
       */
      @Override public void getElementProsthesis(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getElementProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getElementProsthesis(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 36. Sends one id string for getParam.
       */
      @Override public void getParam(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getParam, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getParam(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 37. Sends one id string for getPrice.
       */
      @Override public void getPrice(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPrice, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getPrice(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 38. Sends one id string for getPriceForTechnician.
       */
      @Override public void getPriceForTechnician(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPriceForTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getPriceForTechnician(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 39. Sends one id string for getRiseElement.
       */
      @Override public void getRiseElement(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRiseElement, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getRiseElement(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 40. Sends one id string for getTypeProsthesis.
       */
      @Override public void getTypeProsthesis(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTypeProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getTypeProsthesis(id);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 41. Writes p_max and then p_min as two 8-byte longs after the token. The stub reads
       * them back in that order.
       */
      @Override public void getCasts(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The order of these two writes is the wire contract. Swapping them here without
          // swapping the stub's reads would invert the bounds.
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCasts, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getCasts(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 42. Max then min for getCAD_CAMs.
       */
      @Override public void getCAD_CAMs(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCAD_CAMs, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getCAD_CAMs(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 43. Max then min for getColors.
       */
      @Override public void getColors(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getColors, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getColors(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 44. Max then min for getColorThemes.
       */
      @Override public void getColorThemes(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getColorThemes, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getColorThemes(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 45. Max then min for getDoctors.
       */
      @Override public void getDoctors(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDoctors, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getDoctors(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 46. Max then min for getTechnicians.
       */
      @Override public void getTechnicians(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTechnicians, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getTechnicians(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 47. Max then min for getElementsProsthesis.
       */
      @Override public void getElementsProsthesis(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getElementsProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getElementsProsthesis(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 48. Only the token is written, so this parcel carries no arguments at all.
       */
      @Override public void getParams() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getParams, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getParams();
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 49. Writes max, min, p_primaryColumn and then p_secondaryColumn. Null strings are
       * allowed and arrive as null.
       */
      @Override public void getPrices(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          _data.writeString(p_primaryColumn);
          _data.writeString(p_secondaryColumn);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPrices, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getPrices(p_max, p_min, p_primaryColumn, p_secondaryColumn);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 50. Same four-value layout as getPrices, under its own code.
       */
      @Override public void getPricesForTechnician(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          _data.writeString(p_primaryColumn);
          _data.writeString(p_secondaryColumn);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPricesForTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getPricesForTechnician(p_max, p_min, p_primaryColumn, p_secondaryColumn);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 51. Max then min for getRiseElements.
       */
      @Override public void getRiseElements(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRiseElements, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getRiseElements(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 52. Max then min for getTypesProsthesis.
       */
      @Override public void getTypesProsthesis(long p_max, long p_min) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(p_max);
          _data.writeLong(p_min);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTypesProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getTypesProsthesis(p_max, p_min);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 53. Sends the Cast as a presence flag followed by its own fields. The object is
       * flattened here, so later changes to cast by the caller do not reach the service.
       */
      @Override public void addCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A 1 flag precedes a present object and a lone 0 stands for null. This lets the stub
          // tell a missing model from one whose fields are all empty.
          if ((cast!=null)) {
            _data.writeInt(1);
            // Flags 0 means the object is written as an argument, not as a return value.
            cast.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // After writing, transact proceeds exactly as for the listener methods: one-way, no
          // reply, and a fallback only on a false result.
          boolean _status = mRemote.transact(Stub.TRANSACTION_addCast, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addCast(cast);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 54. Flag plus CAD_CAM fields, sent one-way.
       */
      @Override public void addCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((cad_cam!=null)) {
            _data.writeInt(1);
            cad_cam.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addCAD_CAM, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addCAD_CAM(cad_cam);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 55. Flag plus Color fields, sent one-way.
       */
      @Override public void addColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((color!=null)) {
            _data.writeInt(1);
            color.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addColor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addColor(color);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 56. Flag plus ColorTheme fields, sent one-way.
       */
      @Override public void addColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((colorTheme!=null)) {
            _data.writeInt(1);
            colorTheme.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addColorTheme, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addColorTheme(colorTheme);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 57. Flag plus Doctor fields, sent one-way.
       */
      @Override public void addDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((doctor!=null)) {
            _data.writeInt(1);
            doctor.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addDoctor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addDoctor(doctor);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 58. Flag plus Technician fields, sent one-way.
       */
      @Override public void addTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((technician!=null)) {
            _data.writeInt(1);
            technician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addTechnician(technician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 59. Flag plus ElementProsthesis fields, sent one-way.
       */
      @Override public void addElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addElementProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addElementProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 60. Flag plus Param fields, sent one-way.
       */
      @Override public void addParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((param!=null)) {
            _data.writeInt(1);
            param.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addParam, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addParam(param);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 61. Flag plus Price fields, sent one-way.
       */
      @Override public void addPrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((price!=null)) {
            _data.writeInt(1);
            price.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addPrice, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addPrice(price);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 62. Flag plus PriceForTechnician fields, sent one-way.
       */
      @Override public void addPriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((priceForTechnician!=null)) {
            _data.writeInt(1);
            priceForTechnician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addPriceForTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addPriceForTechnician(priceForTechnician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 63. Flag plus RiseElement fields, sent one-way.
       */
      @Override public void addRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((riseElement!=null)) {
            _data.writeInt(1);
            riseElement.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addRiseElement, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addRiseElement(riseElement);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 64. Flag plus TypeProsthesis fields, sent one-way.
       */
      @Override public void addTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addTypeProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addTypeProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 65. Parcels the Cast exactly as addCast does and differs only in the transaction
       * code.
       */
      @Override public void updateCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((cast!=null)) {
            _data.writeInt(1);
            cast.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateCast, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateCast(cast);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 66. Flag plus CAD_CAM fields for update.
       */
      @Override public void updateCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((cad_cam!=null)) {
            _data.writeInt(1);
            cad_cam.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateCAD_CAM, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateCAD_CAM(cad_cam);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 67. Flag plus Color fields for update.
       */
      @Override public void updateColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((color!=null)) {
            _data.writeInt(1);
            color.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateColor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateColor(color);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 68. Flag plus ColorTheme fields for update.
       */
      @Override public void updateColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((colorTheme!=null)) {
            _data.writeInt(1);
            colorTheme.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateColorTheme, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateColorTheme(colorTheme);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 69. Flag plus Doctor fields for update.
       */
      @Override public void updateDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((doctor!=null)) {
            _data.writeInt(1);
            doctor.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateDoctor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateDoctor(doctor);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 70. Flag plus Technician fields for update.
       */
      @Override public void updateTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((technician!=null)) {
            _data.writeInt(1);
            technician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateTechnician(technician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 71. Flag plus ElementProsthesis fields for update.
       */
      @Override public void updateElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateElementProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateElementProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 72. Flag plus Param fields for update.
       */
      @Override public void updateParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((param!=null)) {
            _data.writeInt(1);
            param.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateParam, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateParam(param);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 73. Flag plus Price fields for update.
       */
      @Override public void updatePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((price!=null)) {
            _data.writeInt(1);
            price.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updatePrice, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updatePrice(price);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 74. Flag plus PriceForTechnician fields for update.
       */
      @Override public void updatePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((priceForTechnician!=null)) {
            _data.writeInt(1);
            priceForTechnician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updatePriceForTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updatePriceForTechnician(priceForTechnician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 75. Flag plus RiseElement fields for update.
       */
      @Override public void updateRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((riseElement!=null)) {
            _data.writeInt(1);
            riseElement.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateRiseElement, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateRiseElement(riseElement);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 76. Flag plus TypeProsthesis fields for update.
       */
      @Override public void updateTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateTypeProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateTypeProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 77. Sends the whole Cast, not just an identifier, using the same flag layout as add
       * and update.
       */
      @Override public void deleteCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((cast!=null)) {
            _data.writeInt(1);
            cast.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteCast, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteCast(cast);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 78. Flag plus CAD_CAM fields for delete.
       */
      @Override public void deleteCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((cad_cam!=null)) {
            _data.writeInt(1);
            cad_cam.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteCAD_CAM, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteCAD_CAM(cad_cam);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 79. Flag plus Color fields for delete.
       */
      @Override public void deleteColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((color!=null)) {
            _data.writeInt(1);
            color.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteColor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteColor(color);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 80. Flag plus ColorTheme fields for delete.
       */
      @Override public void deleteColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((colorTheme!=null)) {
            _data.writeInt(1);
            colorTheme.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteColorTheme, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteColorTheme(colorTheme);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 81. Flag plus Doctor fields for delete.
       */
      @Override public void deleteDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((doctor!=null)) {
            _data.writeInt(1);
            doctor.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteDoctor, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteDoctor(doctor);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 82. Flag plus Technician fields for delete.
       */
      @Override public void deleteTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((technician!=null)) {
            _data.writeInt(1);
            technician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteTechnician(technician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 83. Flag plus ElementProsthesis fields for delete.
       */
      @Override public void deleteElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteElementProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteElementProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 84. Flag plus Param fields for delete.
       */
      @Override public void deleteParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((param!=null)) {
            _data.writeInt(1);
            param.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteParam, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteParam(param);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 85. Flag plus Price fields for delete.
       */
      @Override public void deletePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((price!=null)) {
            _data.writeInt(1);
            price.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deletePrice, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deletePrice(price);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 86. Flag plus PriceForTechnician fields for delete.
       */
      @Override public void deletePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((priceForTechnician!=null)) {
            _data.writeInt(1);
            priceForTechnician.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deletePriceForTechnician, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deletePriceForTechnician(priceForTechnician);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 87. Flag plus RiseElement fields for delete.
       */
      @Override public void deleteRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((riseElement!=null)) {
            _data.writeInt(1);
            riseElement.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteRiseElement, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteRiseElement(riseElement);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 88. Flag plus TypeProsthesis fields for delete.
       */
      @Override public void deleteTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((prosthesis!=null)) {
            _data.writeInt(1);
            prosthesis.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_deleteTypeProsthesis, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().deleteTypeProsthesis(prosthesis);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Code 89. Flag plus Detail fields. It is the only get method that sends a model object.
       */
      @Override public void getDetailTest(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((detail!=null)) {
            _data.writeInt(1);
            detail.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDetailTest, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getDetailTest(detail);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Fallback read by every Proxy method when transact returns false. It is shared by all Proxy
       * instances and is assigned by Stub.setDefaultImpl, which refuses a second assignment.
       */
      public static com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION, which is 1, so setCastListener is code 1 and the list
     * runs without gaps to getDetailTest at 89. Inserting or reordering an entry shifts every
     * later code, so a caller and a service built from different lists would dispatch calls to the
     * wrong methods.
     */
    static final int TRANSACTION_setCastListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setCAD_CAMListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setColorListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_setColorThemeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setDetailListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setTempDetailForConfirmingListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_setDoctorListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setTechnicianListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_setElementProsthesisListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setParamListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_setPriceListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setPricesForTechniciansListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setRiseElementListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_setTypeProsthesisListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    /**
     * The unset codes follow directly: unsetCastListener is 1 + 14 = 15, through
     * unsetTypeProsthesisListener at 28.
     */
    static final int TRANSACTION_unsetCastListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_unsetCAD_CAMListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_unsetColorListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_unsetColorThemeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_unsetDetailListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_unsetTempDetailForConfirmingListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_unsetDoctorListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_unsetTechnicianListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_unsetElementProsthesisListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_unsetParamListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_unsetPriceListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_unsetPricesForTechniciansListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_unsetRiseElementListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_unsetTypeProsthesisListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    /**
     * Reads by id run from getCast at 1 + 28 = 29 to getTypeProsthesis at 40.
     */
    static final int TRANSACTION_getCast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_getCAD_CAM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_getColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_getColorTheme = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_getDoctor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_getTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_getElementProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_getParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_getPrice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_getPriceForTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_getRiseElement = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
    static final int TRANSACTION_getTypeProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
    /**
     * Bounded reads run from getCasts at 41 to getTypesProsthesis at 52. getParams, at 48, is the
     * one that sends no arguments.
     */
    static final int TRANSACTION_getCasts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_getCAD_CAMs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_getColors = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
    static final int TRANSACTION_getColorThemes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_getDoctors = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_getTechnicians = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
    static final int TRANSACTION_getElementsProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_getParams = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_getPrices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_getPricesForTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_getRiseElements = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
    static final int TRANSACTION_getTypesProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 51);
    /**
     * The add codes run from 53 to 64, in the same model order as the reads by id.
     */
    static final int TRANSACTION_addCast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 52);
    static final int TRANSACTION_addCAD_CAM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 53);
    static final int TRANSACTION_addColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 54);
    static final int TRANSACTION_addColorTheme = (android.os.IBinder.FIRST_CALL_TRANSACTION + 55);
    static final int TRANSACTION_addDoctor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 56);
    static final int TRANSACTION_addTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 57);
    static final int TRANSACTION_addElementProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 58);
    static final int TRANSACTION_addParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 59);
    static final int TRANSACTION_addPrice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 60);
    static final int TRANSACTION_addPriceForTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 61);
    static final int TRANSACTION_addRiseElement = (android.os.IBinder.FIRST_CALL_TRANSACTION + 62);
    static final int TRANSACTION_addTypeProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 63);
    /**
     * The update codes run from 65 to 76, in the same model order.
     */
    static final int TRANSACTION_updateCast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 64);
    static final int TRANSACTION_updateCAD_CAM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 65);
    static final int TRANSACTION_updateColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 66);
    static final int TRANSACTION_updateColorTheme = (android.os.IBinder.FIRST_CALL_TRANSACTION + 67);
    static final int TRANSACTION_updateDoctor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 68);
    static final int TRANSACTION_updateTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 69);
    static final int TRANSACTION_updateElementProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 70);
    static final int TRANSACTION_updateParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 71);
    static final int TRANSACTION_updatePrice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 72);
    static final int TRANSACTION_updatePriceForTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 73);
    static final int TRANSACTION_updateRiseElement = (android.os.IBinder.FIRST_CALL_TRANSACTION + 74);
    static final int TRANSACTION_updateTypeProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 75);
    /**
     * The delete codes run from 77 to 88, in the same model order.
     */
    static final int TRANSACTION_deleteCast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 76);
    static final int TRANSACTION_deleteCAD_CAM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 77);
    static final int TRANSACTION_deleteColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 78);
    static final int TRANSACTION_deleteColorTheme = (android.os.IBinder.FIRST_CALL_TRANSACTION + 79);
    static final int TRANSACTION_deleteDoctor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 80);
    static final int TRANSACTION_deleteTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 81);
    static final int TRANSACTION_deleteElementProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 82);
    static final int TRANSACTION_deleteParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 83);
    static final int TRANSACTION_deletePrice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 84);
    static final int TRANSACTION_deletePriceForTechnician = (android.os.IBinder.FIRST_CALL_TRANSACTION + 85);
    static final int TRANSACTION_deleteRiseElement = (android.os.IBinder.FIRST_CALL_TRANSACTION + 86);
    static final int TRANSACTION_deleteTypeProsthesis = (android.os.IBinder.FIRST_CALL_TRANSACTION + 87);
    /**
     * Last code, 1 + 88 = 89. A method appended after it would take 90 without moving any existing
     * code.
     */
    static final int TRANSACTION_getDetailTest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 88);
    /**
     * Registers the fallback at most once. Any call made after a non-null default is stored throws
     * IllegalStateException, even with a null argument. A null impl stores nothing and returns
     * false, so it neither sets nor blocks a later registration. A non-null impl is stored and
     * true is returned.
     */
    public static boolean setDefaultImpl(com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the registered fallback, or null. Each Proxy method reads it twice: once to test it
     * and once to call it.
     */
    public static com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Listener registration. Each setter takes a callback interface whose binder is passed to the
   * service. Through a Proxy the call is one-way, so returning from it does not mean the service
   * has processed it.
   */
  public void setCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException;
  public void setCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException;
  public void setColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException;
  public void setColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException;
  public void setDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException;
  public void setTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException;
  public void setDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException;
  public void setTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException;
  public void setElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException;
  public void setParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException;
  public void setPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException;
  public void setPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException;
  public void setRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException;
  public void setTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException;
  /**
   * Each unsetter takes a listener of the same type as its setter. Across processes the service
   * receives a rebuilt wrapper, so matching it to an earlier registration has to rely on the
   * underlying binder.
   */
  public void unsetCastListener(com.quatetia.adtd.adtlab.appCore.service.CastListener listener) throws android.os.RemoteException;
  public void unsetCAD_CAMListener(com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener listener) throws android.os.RemoteException;
  public void unsetColorListener(com.quatetia.adtd.adtlab.appCore.service.ColorListener listener) throws android.os.RemoteException;
  public void unsetColorThemeListener(com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener listener) throws android.os.RemoteException;
  public void unsetDetailListener(com.quatetia.adtd.adtlab.appCore.service.DetailListener listener) throws android.os.RemoteException;
  public void unsetTempDetailForConfirmingListener(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener listener) throws android.os.RemoteException;
  public void unsetDoctorListener(com.quatetia.adtd.adtlab.appCore.service.DoctorListener listener) throws android.os.RemoteException;
  public void unsetTechnicianListener(com.quatetia.adtd.adtlab.appCore.service.TechnicianListener listener) throws android.os.RemoteException;
  public void unsetElementProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener listener) throws android.os.RemoteException;
  public void unsetParamListener(com.quatetia.adtd.adtlab.appCore.service.ParamListener listener) throws android.os.RemoteException;
  public void unsetPriceListener(com.quatetia.adtd.adtlab.appCore.service.PriceListener listener) throws android.os.RemoteException;
  public void unsetPricesForTechniciansListener(com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener listener) throws android.os.RemoteException;
  public void unsetRiseElementListener(com.quatetia.adtd.adtlab.appCore.service.RiseElementListener listener) throws android.os.RemoteException;
  public void unsetTypeProsthesisListener(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener listener) throws android.os.RemoteException;
  /**
   * Reads by string id. They return void, so nothing comes back through this interface, and a null
   * id is carried through as null.
   */
  public void getCast(java.lang.String id) throws android.os.RemoteException;
  public void getCAD_CAM(java.lang.String id) throws android.os.RemoteException;
  public void getColor(java.lang.String id) throws android.os.RemoteException;
  public void getColorTheme(java.lang.String id) throws android.os.RemoteException;
  public void getDoctor(java.lang.String id) throws android.os.RemoteException;
  public void getTechnician(java.lang.String id) throws android.os.RemoteException;
  public void getElementProsthesis(java.lang.String id) throws android.os.RemoteException;
  public void getParam(java.lang.String id) throws android.os.RemoteException;
  public void getPrice(java.lang.String id) throws android.os.RemoteException;
  public void getPriceForTechnician(java.lang.String id) throws android.os.RemoteException;
  public void getRiseElement(java.lang.String id) throws android.os.RemoteException;
  public void getTypeProsthesis(java.lang.String id) throws android.os.RemoteException;
  /**
   * Reads bounded by two longs, sent max first and then min, with no check between them.
   */
  public void getCasts(long p_max, long p_min) throws android.os.RemoteException;
  public void getCAD_CAMs(long p_max, long p_min) throws android.os.RemoteException;
  public void getColors(long p_max, long p_min) throws android.os.RemoteException;
  public void getColorThemes(long p_max, long p_min) throws android.os.RemoteException;
  public void getDoctors(long p_max, long p_min) throws android.os.RemoteException;
  public void getTechnicians(long p_max, long p_min) throws android.os.RemoteException;
  public void getElementsProsthesis(long p_max, long p_min) throws android.os.RemoteException;
  /**
   * The only read with no arguments.
   */
  public void getParams() throws android.os.RemoteException;
  /**
   * Adds two strings after the bounds. The order p_primaryColumn then p_secondaryColumn is also
   * their order in the parcel.
   */
  public void getPrices(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException;
  public void getPricesForTechnician(long p_max, long p_min, java.lang.String p_primaryColumn, java.lang.String p_secondaryColumn) throws android.os.RemoteException;
  public void getRiseElements(long p_max, long p_min) throws android.os.RemoteException;
  public void getTypesProsthesis(long p_max, long p_min) throws android.os.RemoteException;
  /**
   * Each add takes a Parcelable model or null. Null is sent as a 0 flag and arrives as null.
   */
  public void addCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException;
  public void addCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException;
  public void addColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException;
  public void addColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException;
  public void addDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException;
  public void addTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException;
  public void addElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException;
  public void addParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException;
  public void addPrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException;
  public void addPriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException;
  public void addRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException;
  public void addTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException;
  /**
   * Updates share the adds' parcel layout and differ only in transaction code.
   */
  public void updateCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException;
  public void updateCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException;
  public void updateColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException;
  public void updateColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException;
  public void updateDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException;
  public void updateTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException;
  public void updateElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException;
  public void updateParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException;
  public void updatePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException;
  public void updatePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException;
  public void updateRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException;
  public void updateTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException;
  /**
   * Deletes take whole models with the same nullable flag layout.
   */
  public void deleteCast(com.quatetia.adtd.adtlab.appCore.models.Cast cast) throws android.os.RemoteException;
  public void deleteCAD_CAM(com.quatetia.adtd.adtlab.appCore.models.CAD_CAM cad_cam) throws android.os.RemoteException;
  public void deleteColor(com.quatetia.adtd.adtlab.appCore.models.Color color) throws android.os.RemoteException;
  public void deleteColorTheme(com.quatetia.adtd.adtlab.appCore.models.ColorTheme colorTheme) throws android.os.RemoteException;
  public void deleteDoctor(com.quatetia.adtd.adtlab.appCore.models.Doctor doctor) throws android.os.RemoteException;
  public void deleteTechnician(com.quatetia.adtd.adtlab.appCore.models.Technician technician) throws android.os.RemoteException;
  public void deleteElementProsthesis(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis prosthesis) throws android.os.RemoteException;
  public void deleteParam(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException;
  public void deletePrice(com.quatetia.adtd.adtlab.appCore.models.Price price) throws android.os.RemoteException;
  public void deletePriceForTechnician(com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician priceForTechnician) throws android.os.RemoteException;
  public void deleteRiseElement(com.quatetia.adtd.adtlab.appCore.models.RiseElement riseElement) throws android.os.RemoteException;
  public void deleteTypeProsthesis(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis) throws android.os.RemoteException;
  /**
   * Takes a whole Detail rather than an id and is sent under the last code, 89.
   */
  public void getDetailTest(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException;
}
