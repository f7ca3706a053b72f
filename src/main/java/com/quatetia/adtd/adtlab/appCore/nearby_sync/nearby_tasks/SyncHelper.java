/*
 * Bridges nearby sync messages and the local database. Static helpers queue NeedSyncElement
 * records for later sync, dropping queued create or edit records when a delete for the same
 * element is queued. Instance handle* methods apply a received payload to its data-source
 * singleton according to a sync type code: write on the create/edit code, delete on the delete
 * code, and IllegalStateException for anything else. Byte helpers build outgoing messages and
 * split incoming ones, laid out as a name length, the name, then the payload, before writing a
 * file.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.os.Environment;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SyncHelper {
    public static final String TAG = "SyncHelper";

    /**
     * create detail
     */
    public static void createDetail(final Detail detail) {
        // Logs at error level on every call.
        Log.e(TAG, "createDetail = " + detail);

        {
            // The doctor's rating is bumped before the detail is inserted; both happen
            // unconditionally.
            DoctorsDataSource.getInstance().setPlus1Rating(detail.doctor, false);
            DetailsDataSource.getInstance().insertDetailSync(detail);
            // Logs the inserted detail's id.
            Log.e(TAG, "SetLastDetailIdForSync = " + detail._id);
        }


    }

    public static void updateDetail(final Detail detail) {
        // Delegates straight to the data source with no queue bookkeeping.
        DetailsDataSource.getInstance().updateDetail(detail);

    }

    public static void markOrderAsSynced(final Detail detail) {
        // The detail's string _id is the key for the pending-sync lookup.
        final String elementId = detail._id;
        final NeedSyncElement needSyncElement = NeedSyncElsDataSource.getInstance()
                .getNeedSyncElementByElementId(elementId, ConstantsValues.TYPE_SYNC_CREATE_DETAIL);

        // The lookup is expected to return an object whose _id is 0 when no queued create-detail
        // entry exists. Only then is the order marked synced, so an order with a create still
        // queued stays unsynced.
        if (needSyncElement._id == 0) {
            DetailsDataSource.getInstance().markOrderAsSynced(detail);
        }
    }

    /**
     * Helper methods for sending messages
     */

    public static byte[] getCreateDetailMessageBytes(final SyncElement syncElement,
                                                     final String idInClientDB) {
        Log.d(TAG, "getMessageBytes");

        {
            // Mutates the detail inside the caller's SyncElement; the caller sees the changed ids
            // afterwards.
            final Detail detail = syncElement.detail;

            // Both ids take the client database id; for example, idInClientDB "42" makes _id and
            // combinedDetailId both "42".
            detail._id = idInClientDB;
            detail.combinedDetailId = idInClientDB;

            Log.d(TAG, "Client sent detail: " + detail);

            // Serializes the whole envelope, including any other payloads it carries, not just the
            // detail.
            return ParcelableUtil.toByteArray(syncElement);
        }


    }

    // CAD-CAM
    public byte[] getCreateCadCamMessageBytes(final CAD_CAM specialCadCam) {

        // Instance method, unlike the detail variant; it serializes the bare CAD_CAM with no
        // SyncElement wrapper.
        return ParcelableUtil.toByteArray(specialCadCam);

    }

    /*************************************
     * deletes temp detail from DB
     * ***********************************/
    public static void deleteTempDetail(final String tempDetailId) {
        TempDetailsForConfirmingDataSource.getInstance().deleteDetail(tempDetailId);
    }

    /*************************************
     * NEED SYNC ELEMENT
     * **********************************/

    /**
     * add need sync element to DB for further synchronization with remote server
     */
    public static NeedSyncElement addNeedSyncElement(int type, int modeSync, int needId,
                                                     String message) {

        // A delete supersedes queued create/edit entries for the same element, so those are
        // removed before the delete entry is stored.
        if (modeSync == ConstantsValues.MODE_SYNC_DELETE) {
            deleteOldNeedSyncElements(type, needId);
        }

        // Built with -1 as the id and the current time in milliseconds; the stored record comes
        // back from createNeedSyncElement.
        NeedSyncElement needSyncElement = new NeedSyncElement(-1, type, modeSync, needId,
                message, System.currentTimeMillis());

        //DATABASE
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();

        // account type: 1 for admin, 0 otherwise
        Util.newActionLog("Added new NeedSyncElement", needId,
                message, (SessionProvider.Companion.getInstance().isAdminUser() ? 1 : 0), 0);
        Log.e(TAG, "addNeedSyncElement(): need_id = " + needId + " message = " + message);
        // Stores the record after logging the action, so the action log is written even if the
        // insert fails.
        return needSyncElsDataSource.createNeedSyncElement(needSyncElement);
    }

    /**
     * checks, if there is already equal element in needSyncElementsDataSource
     *
     * @param elementId id of element
     * @param message   message of element
     */
    public static boolean hasNeedSyncElementAlready(String elementId, String message) {
        // A null result and a result with _id 0 both count as no existing element.
        NeedSyncElement needSyncElement = NeedSyncElsDataSource.getInstance().getNeedSyncElementByMessage(elementId, message);
        return needSyncElement != null && needSyncElement._id != 0;
    }

    /**
     * deletes NeedSyncElement without its synchronizing with remote server
     *
     * @param message id of NeedSyncElement, that will be deleted
     */
    public static void deleteNeedSyncElement(String message) {
        Log.e(TAG, "DELETE NEED_SYNC_ELEMENT ");
        // The message value is passed as the key to deleteNeedSyncElementById; nothing is sent to
        // the server.
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElementById(message);
    }

    /**
     * deletes old existing need sync elements in DB, which are superseded by the new one
     * for the element with equal elementId
     *
     * @param newType type of new sync element
     */
    public static void deleteOldNeedSyncElements(int newType, int elementId) {
        Log.e(TAG, "deleteOldNeedSyncElements");
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();

        NeedSyncElement oldNeedSyncElement;

        // Stays -1 when newType matches no case, and the first lookup then runs with type -1.
        int oldType = -1;
        // Only the detail and note delete cases set a second superseded type.
        int secondOldTypeSync = -1;

        // maps the new sync type to the old sync types it supersedes
        switch (newType) {
            // A detail delete supersedes both a queued create and a queued edit of that detail.
            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                oldType = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
                secondOldTypeSync = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                oldType = ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                oldType = ConstantsValues.TYPE_SYNC_CAD_CAM;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                oldType = ConstantsValues.TYPE_SYNC_CAST;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                oldType = ConstantsValues.TYPE_SYNC_DOCTOR;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                oldType = ConstantsValues.TYPE_SYNC_EL_PROSTHESIS;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                oldType = ConstantsValues.TYPE_SYNC_PRICE;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                oldType = ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                oldType = ConstantsValues.TYPE_SYNC_RISE_ELEMENT;
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                oldType = ConstantsValues.TYPE_SYNC_TECHNICIAN;
                break;
            // Notes, like details, have separate create and edit types, and both are superseded.
            case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                oldType = ConstantsValues.TYPE_SYNC_CREATE_NOTE;
                secondOldTypeSync = ConstantsValues.TYPE_SYNC_EDIT_NOTE;
                break;
        }

        // The int id is converted to a string to match the stored element id column.
        oldNeedSyncElement = needSyncElsDataSource.getNeedSyncElementByElementId(String.valueOf(elementId),
                oldType);

        // Deletes only when a real row was found (non-null with non-zero _id).
        if (oldNeedSyncElement != null && oldNeedSyncElement._id != 0) {
            needSyncElsDataSource.deleteOldNeedSyncElement(oldNeedSyncElement);
        }

        // Every other type has only one superseded type, so the method stops here. For example,
        // TYPE_SYNC_DELETE_NOTE with elementId 7 continues and removes both the queued CREATE_NOTE
        // and the queued EDIT_NOTE entries for "7".
        if (newType != ConstantsValues.TYPE_SYNC_DELETE_DETAIL && newType != ConstantsValues.TYPE_SYNC_DELETE_NOTE)
            return;


        oldNeedSyncElement = needSyncElsDataSource.getNeedSyncElementByElementId(String.valueOf(elementId),
                secondOldTypeSync);

        if (oldNeedSyncElement != null && oldNeedSyncElement._id != 0) {
            needSyncElsDataSource.deleteOldNeedSyncElement(oldNeedSyncElement);
        }
    }

    /*************************************
     * RECEIVING HANDLING
     * **********************************/

    /**
     * CAD_CAM
     */
    public void handleCadCam(final CAD_CAM cadCam, final int typeSync) {
        // CAD_CAM, Cast and TypeProsthesis use insert for the write case, while doctors, element
        // prostheses, rises, technicians and both price types use replace.
        CAD_CAMsDataSource cadCamsDataSource = CAD_CAMsDataSource.getInstance();

        // The code must be the CAD_CAM create or delete type; any other value throws.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
                cadCamsDataSource.insert(cadCam);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                cadCamsDataSource.deleteCAD_CAM(cadCam);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * NOTE
     */
    public void handleNote(final Note note, final int typeSync) {
        android.util.Log.e(TAG, "handleNote: ");
        NotesDataSource notesDataSource = NotesDataSource.getInstance();

        // Create and edit share one path: insertNoteSync handles both.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_CREATE_NOTE:
            case ConstantsValues.TYPE_SYNC_EDIT_NOTE:
                notesDataSource.insertNoteSync(note);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                android.util.Log.e(TAG, "handleNote: TYPE_SYNC_DELETE_NOTE");
                notesDataSource.deleteNoteSync(note);
                break;
            default:
                // An unknown code throws and is not ignored, so callers must route only note codes
                // here.
                throw new IllegalStateException();
        }
    }

    /**
     * CASTS
     */
    public void handleCast(final Cast cast, final int typeSync) {
        CastsDataSource castsDataSource = CastsDataSource.getInstance();

        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_CAST:
                castsDataSource.insert(cast);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                castsDataSource.deleteCast(cast);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * DOCTORS
     */
    public void handleDoctor(final Doctor doctor, final int typeSync) {
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();

        // Doctors are written with replace, so a received doctor overwrites or adds a row through
        // the data source.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_DOCTOR:
                doctorsDataSource.replace(doctor);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                doctorsDataSource.deleteDoctor(doctor);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * ELEMENTS PROSTHESIS
     */
    public void handleElementProsthesis(final ElementProsthesis elementProsthesis, final int typeSync) {
        ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();

        // Same write/delete dispatch as the other handlers, using replace for the write case.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                elementsProsthesisDataSource.replace(elementProsthesis);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * RISES
     */
    public void handleRiseElement(final RiseElement riseElement, final int typeSync) {
        RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();

        // The rise type writes through replace; the delete type removes the element.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                riseElementsDataSource.replace(riseElement);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                riseElementsDataSource.deleteRiseElement(riseElement);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * TECHNICIANS
     */
    public void handleTechnician(final Technician technician, final int typeSync) {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();

        // Technician writes go through replace, and deletes through deleteTechnician.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                techniciansDataSource.replace(technician);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                techniciansDataSource.deleteTechnician(technician);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * TYPES OF PROSTHESIS
     */
    public void handleTypeProsthesis(final TypeProsthesis typeProsthesis, final int typeSync) {
        TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();

        // The type-prosthesis write uses insert, not replace.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                typesProsthesisDataSource.insert(typeProsthesis);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * TARIFFS
     */
    public void handlePrice(final Price price, final int typeSync) {
        PricesDataSource pricesDataSource = PricesDataSource.getInstance();

        // Tariffs are written with replace; the delete type calls deletePrice.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_PRICE:
                pricesDataSource.replace(price);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                pricesDataSource.deletePrice(price);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * TARIFFS FOR TECHNICIANS
     */
    public void handlePriceForTechnician(final PriceForTechnician priceForTechnician, final int typeSync) {
        PricesForTechniciansDataSource pricesForTechniciansDataSource
                = PricesForTechniciansDataSource.getInstance();

        // Same two codes pattern; the delete path calls deletePrice on the technician price
        // source.
        switch (typeSync) {
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                pricesForTechniciansDataSource.replace(priceForTechnician);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                pricesForTechniciansDataSource.deletePrice(priceForTechnician);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**************************************
     *       NEARBY BYTES MESSAGES
     *************************************/

    /**
     * handles receiving bytes with scenario, when it is equal to image
     *
     * @param receivedArray bytes
     */
    public void handleImage(byte[] receivedArray) {
        Log.d(TAG, "handleImage(byte[] receivedArray)");

        // The message starts with Integer.BYTES (4) bytes holding the name length N. For a
        // 514-byte array with N = 10, the name is bytes 4 to 13 and the image is bytes 14 to 513.
        // A negative N makes copyOfRange throw, because the end index falls before the start.
        int imageNameLength = Util.byteArrayToInt(Arrays.copyOfRange(receivedArray, 0, Integer.BYTES));
        String imageName = Util.byteArrayToString(Arrays
                .copyOfRange(receivedArray, Integer.BYTES, Integer.BYTES + imageNameLength));

        Log.d(TAG, "handleImage(byte[] imageName =" + imageName);

        // Everything after the name is image data, down to the end of the array.
        byte[] imageBytes = Arrays.copyOfRange(receivedArray, Integer.BYTES + imageNameLength, receivedArray.length);
        // The name from the message is handed to Util.writeBitmap as the file name.
        Util.writeBitmap(imageBytes, imageName);
    }

    /**
     * handles receiving bytes with scenario, when it is equal to audio record
     *
     * @param receivedArray bytes
     */
    public void handleRecord(byte[] receivedArray) {
        Log.d(TAG, "handleRecord(byte[] receivedArray)");

        // Same layout as handleImage: a length prefix, the name, then the audio bytes.
        int recordNameLength = Util.byteArrayToInt(Arrays.copyOfRange(receivedArray, 0, Integer.BYTES));
        String recordName = Util.byteArrayToString(Arrays
                .copyOfRange(receivedArray, Integer.BYTES, Integer.BYTES + recordNameLength));

        byte[] recordBytes = Arrays.copyOfRange(receivedArray, Integer.BYTES + recordNameLength, receivedArray.length);
        // The boolean result of writeRecord is ignored here, so a failed write is only logged.
        writeRecord(recordBytes, recordName);
    }

    /**
     * writes bytes to file on external storage
     */
    public static boolean writeRecord(byte[] recordBytes, String recordName) {
        Log.d(TAG, "");

        try {
            // recordName is resolved relative to the external storage root and may contain
            // subdirectories.
            File recordFile = new File(Environment.getExternalStorageDirectory(), recordName);

            // Rejects names whose canonical form leaves the storage root, such as ones containing
            // "..", before anything is created or deleted.
            if (!isInsideDirectory(Environment.getExternalStorageDirectory(), recordFile)) {
                Log.e(TAG, "writeRecord(): record path is outside of external storage: " + recordName);
                return false;
            }

            File folder = recordFile.getParentFile();
            // mkdir creates only the last directory level and its result is ignored; a missing
            // intermediate directory makes the stream open fail with an IOException.
            folder.mkdir();

            // An existing file is removed first, so the write starts from an empty file.
            if (recordFile.exists()) {
                recordFile.delete();
                recordFile = new File(Environment.getExternalStorageDirectory(), recordName);
            }

            // try-with-resources closes the stream even if write throws.
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFile))) {
                bufferedOutputStream.write(recordBytes);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
            // Reaching here means every byte was written and flushed.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * checks that file resolves to a location below baseDir
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links, so the prefix test
        // compares real locations.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling like "/a/bc/x" from passing as inside "/a/b". The
        // base directory itself also fails, since its path lacks the trailing separator.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(basePrefix);
    }

    /**
     * if current device is main device, return last detail id, otherwise return 0
     */
    public static int getLastDetailIdForSync() {
        // Only the main device reports a real id: the value from getLastDetailId is converted with
        // Integer.valueOf, and every other device gets 0.
        if (SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext())) {
            return Integer.valueOf(DetailsDataSource
                    .getInstance().getLastDetailId());
        } else return 0;
    }

}
