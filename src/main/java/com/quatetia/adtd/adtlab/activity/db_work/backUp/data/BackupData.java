/*
 * Backs up and restores the app's local SQLite database through a backup folder. Export hands the
 * live database file to DBCopyUtil, which writes it into the folder. Import shows the folder's
 * files, copies the chosen one into a temporary database, asks the listener to confirm old
 * versions, and then runs CopyDataAsyncTask. That task clears each local table and refills it from
 * the temporary one, adjusting detail rows by backup version, and writes the whole backup file
 * over the live database if a table copy throws SQLiteException. Alarms are removed before that
 * step and set again afterwards, and the OnBackupListener from setOnBackupListener receives every
 * start, finish and confirmation callback.
 */
package com.quatetia.adtd.adtlab.activity.db_work.backUp.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.util.DBCopyUtil;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmNoteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BackupData {

    private static final String TAG = "BackupData";

    /**
     * Used to build dialogs and, in showDialogListFile, cast to FragmentActivity, so the list
     * dialog needs an activity context.
     */
    private Context context;
    private OnBackupListener onBackupListener;
    /**
     * Only compared with 2 in copyData, where it decides whether the temp_details table is copied.
     */
    private int type;
    /**
     * Name of the temporary database in the app's database directory. DBCopyUtil.importData fills
     * it, importData opens it, and closeTempDB or the end of copyData deletes it.
     */
    private final String dataTempName = "ADTDLocal.db_temp";
    /**
     * One folder serves both as the export target and as the source of the list shown by
     * showDialogListFile.
     */
    private final String folderSD = FilePaths.DB_DIRECTORY;
    /**
     * Joined with the database file name, it gives the destination that restoreDB passes to
     * DBCopyUtil.
     */
    public static final String DATA_PATH = "//data//com.quatetia.adtd.online//databases//";

    private DBCopyUtil dbCopyUtil = new DBCopyUtil();

    public BackupData(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Uses mkdir rather than mkdirs, so a missing parent folder makes creation fail. The result is
     * only logged, and a missing folder later makes listFiles return null inside
     * showDialogListFile.
     */
    private void createFolder() {
        Log.v(TAG, "createFolder");
        File sd = new File(folderSD);
        if (!sd.exists()) {
            boolean make = sd.mkdir();
            Log.v(TAG, "createFolder make = " + make);
        } else {
            Log.v(TAG, "createFolder sd.exists()");
        }
    }

    /**
     * Runs on the calling thread. Any exception becomes the error_backup string, and the listener
     * receives null when the copy succeeded.
     */
    public void exportToSD() {
        String error;
        try {
            dbCopyUtil.exportDBToStorage(folderSD, getDBPath(), "ADTDLocal.db");
            error = null;
        } catch (Exception e) {
            e.printStackTrace();
            error = context.getString(R.string.error_backup);
        }
        if (onBackupListener != null) onBackupListener.onFinishExport(error);
    }

    /**
     * Overwrites the live database file with a whole backup file. Used only when the
     * table-by-table copy hits an SQLiteException. Its own failures are printed and rethrown
     * unchecked, so the caller can report them.
     */
    private void restoreDB(String fileNameOnSD) {
        android.util.Log.e(TAG, "restoreDB: fileNameOnSD = " + fileNameOnSD);
        try {
            String dbPath = DATA_PATH + "ADTDLocal.db";
            dbCopyUtil.restoreDB(fileNameOnSD, folderSD, dbPath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the handle before asking the Context to delete the temporary database. Every path
     * that does not pass the temporary database on to CopyDataAsyncTask calls this.
     */
    private void closeTempDB(SQLiteDatabase dbBackup) {
        dbBackup.close();
        context.deleteDatabase(dataTempName);
    }

    /**
     * Order is copy into the temporary database, open it, check its version, then either copy the
     * tables or discard it. The temporary database is opened even when the copy failed:
     * CREATE_IF_NECESSARY makes an empty one if none exists, and closeTempDB then removes it.
     */
    public void importData(final String fileNameOnSD) {
        if (onBackupListener != null) onBackupListener.onStartImport();
        Log.d("my_logs", "create temp database dbBackup = " + dataTempName);
        // A non-null result means the copy into the temporary database failed. The listener is
        // then given that result through onFinishImport and no data is touched.
        String error = dbCopyUtil.importData(fileNameOnSD, folderSD, dataTempName, context);
        final SQLiteDatabase dbBackup = context.openOrCreateDatabase(dataTempName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        if (error == null) {
            // getVersion reads the backup's user version. For example, a backup at 32 triggers
            // onNeedConfirm, while 33 or higher goes straight to the task. With no listener set,
            // an old backup is discarded quietly, nothing is copied and no finish callback is
            // sent.
            if (dbBackup.getVersion() < 33) {
                if (onBackupListener != null) {
                    onBackupListener.onNeedConfirm(context.getResources().getString(R.string.too_old_db_message), new OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The file name goes to the task so that restoreDB can fall back to
                            // writing that same file over the live database.
                            new CopyDataAsyncTask(dbBackup, fileNameOnSD).execute();
                        }

                        @Override
                        public void onCancel() {
                            closeTempDB(dbBackup);
                            if (onBackupListener != null) onBackupListener.onFinishImport(context.getResources().getString(R.string.canceled));
                        }
                    });
                } else {
                    closeTempDB(dbBackup);
                }
            } else {
                new CopyDataAsyncTask(dbBackup, fileNameOnSD).execute();
            }
        } else {
            closeTempDB(dbBackup);
            if (onBackupListener != null) onBackupListener.onFinishImport(error);
        }
    }

    /**
     * Asks whether to back up before importing. The positive button, labelled no1, only opens the
     * file list. The negative one, labelled yes, opens the list and then calls exportToSD, so the
     * list is read before that export runs.
     */
    public void importFromSD(){
        android.util.Log.e("TAG", "!!!!!!!!!!!!!!!!!!!!!!11folderDB =" + folderSD);
        final AlertDialog.Builder alertDialogBuilderQuestion = new AlertDialog.Builder(context);
        alertDialogBuilderQuestion.setTitle(R.string.backup_data)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.backup_before_import);
        alertDialogBuilderQuestion.setPositiveButton(R.string.no1, (dialog, which) -> showDialogListFile(true));

        alertDialogBuilderQuestion.setNegativeButton(R.string.yes, (dialog, which) -> {
            showDialogListFile(true);
            exportToSD();
        });
        alertDialogBuilderQuestion.show();
    }

    /**
     * cancelable is passed to setCancelable on the list dialog. Any exception, including a null
     * listing of a missing folder or a failed cast of the context, ends in the same backup_empty
     * dialog as an empty folder.
     */
    public void showDialogListFile(boolean cancelable) {
        try {
            createFolder();
            File folder = new File(folderSD);
            // File.delete removes a directory only when it is empty, so a subfolder that has
            // content stays and is listed by name like a file.
            for(File a: folder.listFiles()) {                                        //удаляем листфайлы если оказалась папка
                if (a.isDirectory())
                    a.delete();
            }

            // The folder is listed a second time so that folders deleted by the loop above do not
            // appear.
            File[] filecontent = folder.listFiles();

            ArrayList<String> listName = new ArrayList<>();

            for (File backupFile : filecontent) {
                // Matches the substring anywhere in the name, so a file called my_demoDB_copy is
                // hidden as well.
                if (!backupFile.getName().contains("demoDB")) {
                    listName.add(backupFile.getName());
                }
            }
            if (listName.size() > 0) {
                String[] listFileName = listName.toArray(new String[listName.size()]);
                //listFileName для отображения в списке
                Arrays.sort(listFileName, Collections.reverseOrder());
                //для сортировки списка файлов по их названию(Дата+Время) в обратном порядке
                // т.е. от самого нового до старого
                LayoutInflater inflater = ((FragmentActivity)context).getLayoutInflater();
                final View alertView = inflater.inflate(R.layout.list_backup_file, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(alertView);
                alertDialogBuilder.setTitle(R.string.select_file)
                        .setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setCancelable(cancelable);

                final AlertDialog alertDialog = alertDialogBuilder.create();
                final ListView lv_backup=(ListView) alertView.findViewById(R.id.lv_backup);


                final ArrayAdapter<String> lv_adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, listFileName);
                //формируем адаптер для списка бэкап файлов
                lv_backup.setAdapter(lv_adapter);
                // listFileName is the same array the adapter shows, so position maps straight to
                // the chosen file name.
                lv_backup.setOnItemClickListener((parent, view, position, id) -> {
                    alertDialog.dismiss();
                    importData(listFileName[position]);
                });
                // Returning true consumes the long press, so no item click follows. The list is
                // refreshed by showDialogListFile reopening after a deletion, not by this
                // notifyDataSetChanged call, which runs before the user answers.
                lv_backup.setOnItemLongClickListener((parent, view, position, id) -> {
                    alertDialog.dismiss();
                    deleteDBFileDialog(listFileName[position]);
                    lv_adapter.notifyDataSetChanged();
                    return true;
                });
                alertDialog.show();
            } else {
                Log.e("TAG", "Backup folder is empty ELSE");
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
                alertDialogBuilder2.setTitle(R.string.export_error)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.backup_empty);
                alertDialogBuilder2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "Backup folder is empty CATCH");
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
            alertDialogBuilder2.setTitle(R.string.export_error)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.backup_empty);
            alertDialogBuilder2.show();
        }
    }

    //всплывающее сообщение- спрашивает - удалить файл бэкапа?
    private void deleteDBFileDialog(String fileName) {
        final AlertDialog.Builder alertDialogBuilderQuestion = new AlertDialog.Builder(context);
        alertDialogBuilderQuestion.setTitle(R.string.delete)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.delete_db_message);
        //Если ответ "Да", тогда удаляем бэкап файл и мы показываем сообщение, отражающее результат
        alertDialogBuilderQuestion.setPositiveButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });

        // Shows a toast for the deletion result and then reopens the list, which reads the folder
        // again and so leaves the deleted file out.
        alertDialogBuilderQuestion.setNegativeButton(R.string.yes, (dialog, which) -> {
            showDeleteBackupMessage(deleteDBFile(fileName));
            dialog.dismiss();
            showDialogListFile(true);
        });
        alertDialogBuilderQuestion.show();
    }

    /**
     * The name is resolved inside folderSD. File.delete returns false when the file is missing or
     * cannot be removed, which selects the failure toast.
     */
    private boolean deleteDBFile(String fileName) {
        File folder = new File(folderSD);
        File file = new File(folder, fileName);
        return file.delete();
    }

    private void showDeleteBackupMessage(boolean result) {
        if (result) {
            Toast toast = Toast.makeText(context.getApplicationContext(), R.string.delete_db_message_result_true, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context.getApplicationContext(), R.string.delete_db_message_result_false, Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Tables are copied one after another, and each copy empties its local table before refilling
     * it. An SQLiteException from any step except the two detail copies that catch it leaves this
     * method at once. The closing and deleting at the end is then skipped, and tables already
     * copied stay replaced.
     */
    private void copyData(SQLiteDatabase dbBackup) {
        copyTechnicians(dbBackup);
        copyDoctors(dbBackup);
        copyCadCams(dbBackup);
        copyCasts(dbBackup);
        copyColors(dbBackup);
        copyColorThemes(dbBackup);
        copyDetails(dbBackup);
        copyNotes(dbBackup);
        if (type == 2) {
            // Any exception here is only printed, so the remaining tables still get copied.
            try {
                copyTempDetailsForConfirming(dbBackup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        copyConfirmedDetails(dbBackup);
        copyElementsProsthesis(dbBackup);
        copyParams(dbBackup);
        copyDoctorsPrices(dbBackup);
        copyTechniciansPrices(dbBackup);
        copyTypesProsthesis(dbBackup);

        copyRiseElements(dbBackup);
        // Reached only when every copy returned. On the failure path CopyDataAsyncTask closes the
        // temporary database itself.
        dbBackup.close();
        context.deleteDatabase(dataTempName);
    }

    /**
     * Each copy method works the same way: take a cursor from deleteAllRows, convert each backup
     * row with the data source's cursorTo method, and store it in the local table. With an empty
     * backup table, isAfterLast is true at once, so the loop is skipped and the local table stays
     * empty.
     */
    private void copyTechnicians(SQLiteDatabase dbBackup) {
        TechniciansDataSource instance = TechniciansDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "technicians");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToTechnician(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }

    private void copyDoctors(SQLiteDatabase dbBackup) {
        DoctorsDataSource instance = DoctorsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "doctors");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToDoctor(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }

    private void copyCadCams(SQLiteDatabase dbBackup) {
        CAD_CAMsDataSource instance = CAD_CAMsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "cad_cams");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToCAD_CAM(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }

    private void copyCasts(SQLiteDatabase dbBackup) {
        CastsDataSource instance = CastsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "casts");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToCast(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyColors(SQLiteDatabase dbBackup) {
        ColorsDataSource instance = ColorsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "colors");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToColor(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyColorThemes(SQLiteDatabase dbBackup) {
        ColorThemesDataSource instance = ColorThemesDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "colorTheme");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToColorTheme(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyNotes(SQLiteDatabase dbBackup) {
        NotesDataSource instance = NotesDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "notes");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToNote(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    /**
     * Each row is converted, adjusted for the backup's version and replaced in its own try block.
     * A row that throws is printed and skipped while the loop goes on.
     */
    private void copyDetails(SQLiteDatabase dbBackup) {
        DetailsDataSource instance = DetailsDataSource.getInstance();
        Detail source;
        Cursor source_cursor = deleteAllRows(dbBackup, "details");
        Log.e(TAG, "Restored Details size = " + source_cursor.getCount());
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            try {
                source = instance.cursorToDetail(source_cursor);
                // Backups below version 25 have needSync set to 0 on every detail.
                if (dbBackup.getVersion() < 25) {
                    source.needSync = 0;
                }
                // Below 28, a paid detail whose payment is partial goes back to the default
                // status. For example, endPrice 100 with payed 40 is reset, payed 100 stays paid,
                // and payed 0 is left for the check below.
                if (dbBackup.getVersion() < 28 && source.isStatusPayed() && source.payed != 0 && source.payed != source.endPrice) {
                    source.setStatus(Detail.STATUS_DEFAULT);
                }
                // Holds for every version: a detail that is not combined gets combinedDetailId
                // equal to its own _id.
                if (source.isCombined == 0) {
                    source.combinedDetailId = source._id;
                }
                // Below 31, both timestamps are parsed from secondDate. A value that is not
                // numeric throws NumberFormatException, which the catch turns into a skipped row.
                if (dbBackup.getVersion() < 31) {
                    source.dateCreated = Long.parseLong(source.secondDate);
                    source.dateUpdated = Long.parseLong(source.secondDate);
                }
                if (dbBackup.getVersion() < 34) {
                    // Below 34, a paid detail with nothing paid and a positive price becomes a
                    // debt. For example, endPrice 50 with payed 0 becomes STATUS_DEBT.
                    if (source.isStatusPayed() && source.payed == 0 && source.endPrice > 0) {
                        source.setStatus(Detail.STATUS_DEBT);
                    }
                }
                // Backups below version 35 get color 1 on every detail.
                if (dbBackup.getVersion() < 35) {
                    source.color = 1;
                }
                instance.replace(source);


            } catch (Exception e) {
                e.printStackTrace();
            }
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyTempDetailsForConfirming(SQLiteDatabase dbBackup){
        TempDetailsForConfirmingDataSource instance = TempDetailsForConfirmingDataSource.getInstance();
        Cursor source_cursor;
        // deleteAllRows queries the backup before deleting, so when the query throws, for example
        // because the backup lacks this table, the local table is returned early without being
        // cleared.
        try {
            source_cursor = deleteAllRows(dbBackup, "temp_details");
        } catch (SQLiteException e){
            return;
        }
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToDetail(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    /**
     * Follows the same early return as temp_details, but runs whatever the value of type.
     */
    private void copyConfirmedDetails(SQLiteDatabase dbBackup){
         ConfirmedDetailsDataSource instance = ConfirmedDetailsDataSource.getInstance();
         Cursor source_cursor;
         try {
            source_cursor = deleteAllRows(dbBackup, "confirmed_details");
         } catch (SQLiteException e){
            return;
         }
         source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToDetail(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyElementsProsthesis(SQLiteDatabase dbBackup) {
        ElementsProsthesisDataSource instance = ElementsProsthesisDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "element_prosthesis");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToElementProsthesis(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyParams(SQLiteDatabase dbBackup) {
        ParamsDataSource instance = ParamsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "settings");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToParam(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyDoctorsPrices(SQLiteDatabase dbBackup) {
        PricesDataSource instance = PricesDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "prices");
        Log.e(TAG, "cursor.getCount() = " + source_cursor.getCount());
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            // Unlike most copies, rows go through insert instead of replace. The table has just
            // been emptied by deleteAllRows.
            instance.insert(instance.cursorToPrice(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyTechniciansPrices(SQLiteDatabase dbBackup) {
        PricesForTechniciansDataSource instance = PricesForTechniciansDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "techniciansPrices");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            // Stores rows with insert into a table that deleteAllRows has just emptied, the same
            // as the doctors' prices.
            instance.insert(instance.cursorToPrice(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }


    private void copyTypesProsthesis(SQLiteDatabase dbBackup){
        TypesProsthesisDataSource instance = TypesProsthesisDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "type_prosthesis");
        Log.e(TAG, "Type Prosthesis size = " + source_cursor.getCount());
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            instance.replace(instance.cursorToTypeProsthesis(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }

    private void copyRiseElements(SQLiteDatabase dbBackup){
        RiseElementsDataSource instance = RiseElementsDataSource.getInstance();
        Cursor source_cursor = deleteAllRows(dbBackup, "rise_");
        source_cursor.moveToFirst();
        while (!source_cursor.isAfterLast()) {
            // Copies the rise_ table with replace, following the same cursor loop as the other
            // tables.
            instance.replace(instance.cursorToRiseElement(source_cursor));
            source_cursor.moveToNext();
        }
        source_cursor.close();
    }

    // reads every row of the backup table, then clears the same table in the local database
    private Cursor deleteAllRows(SQLiteDatabase dbBackup, String tableName) {
        Cursor cursor = dbBackup.query(true, tableName, null, null, null, null, null, null, null);
        Log.e(TAG, "deleteAllRows");
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().delete(tableName, null, null);
        return cursor;
    }

    /**
     * Runs the table copy in doInBackground, and reports the result to the listener from
     * onPostExecute.
     */
    class CopyDataAsyncTask extends AsyncTask<Void, Void, String> {

        SQLiteDatabase db;
        String storageFilePath;

        CopyDataAsyncTask(SQLiteDatabase db, String storageFilePath){
            this.db = db;
            this.storageFilePath = storageFilePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Alarms are cleared before the data changes and rebuilt from the restored data
            // afterwards, whatever the outcome of the copy.
            AlarmDetailHelper.deleteAllAlarms(context);
            AlarmNoteHelper.deleteAllAlarms(context);

            String dbOldPath = DATA_PATH + "ADTDLocal.db";
            // Only the last segment of the relative path is used, resolved in the app's database
            // directory. When that file does not exist, nothing is copied and the task reports
            // null.
            File dbOldFile = context.getDatabasePath(new File(dbOldPath).getName());
            String error = null;
            if (dbOldFile.exists()) {
                try {
                    copyData(db);
                } catch (SQLiteException e) {
                    closeTempDB(db);
                    //копируем БД из SD в "//data//com.quatetia.adtd.online//databases//ADTDLocal.db"
                    try {
                        restoreDB(storageFilePath);
                    } catch (RuntimeException re) {
                        error = context.getString(R.string.import_error);
                    }
                }
            }

            AlarmDetailHelper.setAllAlarmsForActiveDetail(context);
            AlarmNoteHelper.setAllAlarmsForActiveNotes(context);
            // Null unless the fallback file restore failed, so a successful file restore still
            // reports no error.
            return error;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so the listener can update the UI with the error text, or
            // with null on success.
            if (onBackupListener != null) onBackupListener.onFinishImport(s);
        }
    }


    /**
     * Callbacks for import and export. A null error means success, while onFinishImport may also
     * receive the canceled string or a copy error.
     */
    public interface OnBackupListener{
        void onStartImport();
        void onFinishImport(String error);
        void onFinishExport(String error);
        /**
         * The temporary database stays open until the listener calls onConfirm or onCancel on the
         * callback.
         */
        void onNeedConfirm(String message, OnConfirmCallback callback);
    }

    /**
     * onConfirm starts the table copy. onCancel deletes the temporary database and reports the
     * canceled string through onFinishImport.
     */
    public interface OnConfirmCallback{
        void onConfirm();
        void onCancel();
    }

    /**
     * May be set to null, since every call site checks the listener before using it.
     */
    public void setOnBackupListener(OnBackupListener onBackupListener){
        this.onBackupListener = onBackupListener;
    }

    /**
     * The path is relative, with doubled separators. Its last segment names the app's database
     * file, which is looked up with Context.getDatabasePath.
     */
    public static String getDBPath(){
        return  DATA_PATH + "ADTDLocal.db";
    }

}
