/*
 * Creates, seeds and migrates the app's local SQLite database through a single SQLiteOpenHelper
 * instance held in a static field; newInstance must be called with a Context before getInstance
 * returns anything but null. The public constants name every table and column, and the private
 * CREATE strings spell out the newest schema, which onCreate runs through createOtherTables for a
 * new file, together with default rows. For an existing older file, onUpgrade copies the file
 * aside, runs inside one transaction every toVersionNUpdate step whose target version is above the
 * stored one, then copies the file again. The overridden database getters fall back to opening the
 * file by path when the helper itself fails to open it.
 */
package com.quatetia.adtd.adtlab.appCore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.util.DBCopyUtil;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.optional.FlavorsUtilKt;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Класс, выполняющий операции вспомогательного класс базы данных SQLite
 */
public class ADTD_LocalDBHelper  extends SQLiteOpenHelper {

  /**
   * Tag for creation, upgrade and open-failure messages; the later upgrade steps log under their
   * own literal tags instead.
   */
  private static final String TAG_DEBUG = ".AppCore.database.ADTD_LocalDBHelper";

  // Версия базы данных
  public static final int DB_VERSION = 35;
  // Название базы данных
  public static final String DB_LOCAL_NAME = "ADTDLocal.db";

// ДЛЯ ТАБЛИЦЫ настройки
  // Таблица настроек
  public static final String _DB_TABLE_SETTINGS_NAME = "settings";
  // Колонки таблицы
  public static final String _DB_SETTINGS_COLUMN_KEY = "_key";
  /**
   * The settings table keys rows by _key, its TEXT primary key, so each key can hold only one
   * _value row; a second plain insert with the same key fails on the constraint.
   */
  public static final String _DB_SETTINGS_COLUMN_VALUE = "_value";
  public static final String _DB_SETTINGS_COLUMN_NEED_SYNC = "needSync";
  public static final String _DB_SETTINGS_COLUMN_NEED_GSYNC = "needGSync";

// ДЛЯ ТАБЛИЦЫ расчётов
  public static final String _DB_TABLE_CALCULATIONS_NAME = "calculations";
  // Колонки таблицы
  public static final String _DB_CALCULATIONS_COLUMN_ID = "_id";
  /**
   * detailId and doctorId are plain INTEGER columns and the schema declares no foreign keys, so
   * SQLite itself does not keep them in step with the details and doctors tables.
   */
  public static final String _DB_CALCULATIONS_COLUMN_DETAIL = "detailId";
  public static final String _DB_CALCULATIONS_COLUMN_DOCTOR = "doctorId";
  /**
   * money is REAL, so amounts are stored as floating-point values rather than as integer minor
   * units.
   */
  public static final String _DB_CALCULATIONS_COLUMN_MONEY = "money";
  /**
   * calcDate is INTEGER, the same storage class the details table uses for its dates.
   */
  public static final String _DB_CALCULATIONS_COLUMN_DATE = "calcDate";
  public static final String _DB_CALCULATIONS_COLUMN_NEED_SYNC = "needSync";

  // ДЛЯ ТАБЛИЦЫ врачей
  // Таблица врачей
  public static final String _DB_TABLE_DOCTORS_NAME = "doctors";
  // Колонки таблицы
  public static final String _DB_DOCTORS_COLUMN_ID = "_id";
  /**
   * Name parts are three separate TEXT columns; the technicians and casts tables repeat the same
   * soname/name/patronymic layout.
   */
  public static final String _DB_DOCTORS_COLUMN_SONAME = "soname";
  public static final String _DB_DOCTORS_COLUMN_NAME = "name";
  public static final String _DB_DOCTORS_COLUMN_PATRONYMIC = "patronymic";
  public static final String _DB_DOCTORS_COLUMN_EMAIL = "email";
  public static final String _DB_DOCTORS_COLUMN_PHONE = "phone";
  public static final String _DB_DOCTORS_COLUMN_ADDRESS = "address";
  public static final String _DB_DOCTORS_COLUMN_INFORM = "inform";
  public static final String _DB_DOCTORS_COLUMN_TACK_FIELD = "taskField";
  public static final String _DB_DOCTORS_COLUMN_AVATAR = "avatar";
  public static final String _DB_DOCTORS_COLUMN_ACTIVE_ORDERS_COUNT = "activeOrders_count";
  /**
   * doctorsCredit is REAL, like the other money columns in this schema.
   */
  public static final String _DB_DOCTORS_COLUMN_DOCTORS_CREDIT = "doctorsCredit";
  public static final String _DB_DOCTORS_COLUMN_VISIBLE = "visible";// Доступный или нет
  public static final String _DB_DOCTORS_COLUMN_NEED_SYNC = "needSync";
  public static final String _DB_DOCTORS_COLUMN_NEED_GSYNC = "needGSync";

  // ДЛЯ ТАБЛИЦЫ техников
  // Таблица техников
  public static final String _DB_TABLE_TECHNICIANS_NAME = "technicians";
  // Колонки таблицы
  public static final String _DB_TECHNICIANS_COLUMN_ID = "_id";
  public static final String _DB_TECHNICIANS_COLUMN_SONAME = "soname";
  public static final String _DB_TECHNICIANS_COLUMN_NAME = "name";
  public static final String _DB_TECHNICIANS_COLUMN_PATRONYMIC = "patronymic";
  public static final String _DB_TECHNICIANS_COLUMN_EMAIL = "email";
  public static final String _DB_TECHNICIANS_COLUMN_PHONE = "phone";
  public static final String _DB_TECHNICIANS_COLUMN_ADDRESS = "address";
  public static final String _DB_TECHNICIANS_COLUMN_INFORM = "inform";
  public static final String _DB_TECHNICIANS_COLUMN_TACK_FIELD = "taskField";
  public static final String _DB_TECHNICIANS_COLUMN_AVATAR = "avatar";
  public static final String _DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT = "activeOrders_count";
  /**
   * The technicians table reuses the column name doctorsCredit, so this constant and the doctors
   * credit constant hold the same string.
   */
  public static final String _DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT = "doctorsCredit";
  public static final String _DB_TECHNICIANS_COLUMN_VISIBLE = "visible";// Доступный или нет
  public static final String _DB_TECHNICIANS_COLUMN_NEED_SYNC = "needSync";
  public static final String _DB_TECHNICIANS_COLUMN_NEED_GSYNC = "needGSync";
  /**
   * setTechnicianAdmin fills this column from the shared-preferences value read under the key
   * prefPassword.
   */
  public static final String _DB_TECHNICIANS_COLUMN_PASSWORD = "password";
  /**
   * After toVersion8Update runs, only the technicians row with the smallest rowid carries 1 here;
   * setTechnicianAdmin also writes 1 for the row it builds.
   */
  public static final String _DB_TECHNICIANS_COLUMN_IS_ADMIN = "is_admin";

  // ДЛЯ ТАБЛИЦЫ цен для врачей
  public static final String _DB_TABLE_PRICES_NAME = "prices";
  // Колонки таблицы
  public static final String _DB_PRICES_COLUMN_ID = "_id";
  /**
   * toothId and doctorId are declared TEXT, so SQLite's TEXT affinity stores numeric ids written
   * here as strings.
   */
  public static final String _DB_PRICES_COLUMN_TOOTH_ID = "toothId";
  public static final String _DB_PRICES_COLUMN_DOCTOR_ID = "doctorId";
  // Текущая цена
  public static final String _DB_PRICES_COLUMN_PRICE = "price";
  public static final String _DB_PRICES_COLUMN_NEED_SYNC = "needSync";

  // ДЛЯ ТАБЛИЦЫ цен для техников
  public static final String _DB_TABLE_PRICES_FOR_TECHNICIAN_NAME = "techniciansPrices";
  // Колонки таблицы
  public static final String _DB_PRICES_FOR_TECHNICIAN_COLUMN_ID = "_id";
  public static final String _DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID = "toothId";
  /**
   * technicianId is TEXT as well, matching doctorId in the doctors' prices table.
   */
  public static final String _DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID = "technicianId";
  // Текущая цена
  public static final String _DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE = "price";
  public static final String _DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC = "needSync";

  // ДЛЯ ТАБЛИЦЫ ссылок
  public static final String _DB_TABLE_URLS_NAME = "urls";
  // Колонки таблицы
  public static final String _DB_URLS_COLUMN_ID = "_id";
  public static final String _DB_URLS_COLUMN_NAME = "name";
  public static final String _DB_URLS_COLUMN_DESCRIPTION = "description";
  public static final String _DB_URLS_COLUMN_URL = "url";
  /**
   * canDel is INTEGER; the one link row seeded by createOtherTables is inserted with 0.
   */
  public static final String _DB_URLS_COLUMN_CAN_DEL = "canDel";
  public static final String _DB_URLS_COLUMN_NEED_SYNC = "needSync";
  public static final String _DB_URLS_COLUMN_NEED_GSYNC = "needGSync";

    //таблицы для страниц с цветами
  // Таблица
  public static final String _DB_TABLE_COLORS_NAME = "colors";
  // Колонки таблицы
  public static final String _DB_COLORS_COLUMN_ID = "_id";
  /**
   * colorTheme holds the _id of a colorTheme row; createOtherTables and toVersion27Update write
   * the theme ids 1 and 2.
   */
  public static final String _DB_COLORS_COLUMN_COLOR_THEME = "colorTheme";
  /**
   * color holds the shade label; the labels beginning " BL" carry a leading space, and
   * toVersion28Update matches labels by exact text, so that space is part of the value.
   */
  public static final String _DB_COLORS_COLUMN_COLOR = "color";
  public static final String _DB_COLORS_COLUMN_NEED_SYNC = "needSync";

  //таблицы для страниц с цветами
  // Таблица
  public static final String _DB_TABLE_COLORS_THEME_NAME = "colorTheme";
  // Колонки таблицы
  public static final String _DB_COLORS_THEME_COLUMN_ID = "_id";
  /**
   * themeName holds the display name; createOtherTables inserts two themes.
   */
  public static final String _DB_COLORS_THEME_COLUMN_NAME = "themeName";
  public static final String _DB_COLORS_THEME_COLUMN_NEED_SYNC = "needSync";

  //таблицы для страниц с типами протезов
  // Таблица
  public static final String _DB_TABLE_TYPE_PROSTHESIS_NAME = "type_prosthesis";
  // Колонки таблицы
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_ID = "_id";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_NAME = "name";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST = "needCast";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM = "needCadCam";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_PRICE = "price";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE = "removable";
  /**
   * typeProsthesisColor is INTEGER and receives the packed int that Color.rgb builds for the
   * default types.
   */
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_COLOR = "typeProsthesisColor";
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC = "needSync";
  /**
   * kind is TEXT; every default type inserted by insertDefTypeProsthesis and every type present
   * when toVersion33Update runs gets "general".
   */
  public static final String _DB_TYPE_PROSTHESIS_COLUMN_KIND = "kind";

  //таблицы для страниц с элементами протезов
  // Таблица
  public static final String _DB_TABLE_ELEMENT_PROSTHESIS_NAME = "element_prosthesis";
  // Колонки таблицы
  public static final String _DB_ELEMENT_PROSTHESIS_COLUMN_ID = "_id";
  public static final String _DB_ELEMENT_PROSTHESIS_COLUMN_NAME = "name";
  public static final String _DB_ELEMENT_PROSTHESIS_COLUMN_PRICE = "price";
  public static final String _DB_ELEMENT_PROSTHESIS_COLUMN_NEED_SYNC = "needSync";

    //таблицы для страниц с регистрациями
  // Таблица
  public static final String _DB_TABLE_DETAILS_NAME = "details";
  // Колонки таблицы
  public static final String _DB_DETAILS_COLUMN_ID = "_id";
  public static final String _DB_DETAILS_COLUMN_TEETH = "teeth";
  /**
   * color stores the _id of a colors row as text: toVersion28Update rewrites it by matching the id
   * string it reads from the colors table.
   */
  public static final String _DB_DETAILS_COLUMN_COLOR = "color";
  public static final String _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS = "elementsProsthesis";
  public static final String _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS = "risePricesElements";
  /**
   * firstDate and secondDate are INTEGER; toVersion31Update copies secondDate into date_created
   * and date_updated for rows that existed before those columns.
   */
  public static final String _DB_DETAILS_COLUMN_FIRST_DATE = "firstDate";
  public static final String _DB_DETAILS_COLUMN_SECOND_DATE = "secondDate";
  public static final String _DB_DETAILS_COLUMN_FIRST_DATE_SET = "isFirstDate";
  public static final String _DB_DETAILS_COLUMN_SECOND_DATE_SET = "isSecondDate";
  /**
   * The migrations use the values 0, 1 and 2 here: toVersion9Update maps 1 and 0 to fullPayment,
   * toVersion28Update resets partly paid rows to 0, and toVersion34Update moves status 1 rows with
   * a price but no payment to 2.
   */
  public static final String _DB_DETAILS_COLUMN_STATUS = "isSended";
  /**
   * doctor is an INTEGER reference kept without a foreign-key constraint.
   */
  public static final String _DB_DETAILS_COLUMN_DOCTOR = "doctor";
  public static final String _DB_DETAILS_COLUMN_PATIENT_SONAME = "patientSoname";
  public static final String _DB_DETAILS_COLUMN_PATIENT_GANDER = "patientGander";
  public static final String _DB_DETAILS_COLUMN_PATIENT_AGE = "patientAge";
  public static final String _DB_DETAILS_COLUMN_INFO = "informationOrder";
  public static final String _DB_DETAILS_COLUMN_CAST = "castOrder";
  public static final String _DB_DETAILS_COLUMN_CAD_CAM = "cad_cam";
  public static final String _DB_DETAILS_COLUMN_PHOTOS = "photos";
  public static final String _DB_DETAILS_COLUMN_VIDEOS = "videos";
  public static final String _DB_DETAILS_COLUMN_AUDIOS = "audios";
  /**
   * payedMoney and endPrice are REAL; toVersion28Update and toVersion34Update compare them to
   * decide status values.
   */
  public static final String _DB_DETAILS_COLUMN_PAYED = "payedMoney";
  public static final String _DB_DETAILS_COLUMN_END_PRICE = "endPrice";
  public static final String _DB_DETAILS_COLUMN_VISIBLE = "visible";
  public static final String _DB_DETAILS_COLUMN_NEED_SYNC = "needSync";
  /**
   * technician was added by toVersion6Update for databases at version 2, where every existing
   * order got the value 1.
   */
  public static final String _DB_DETAILS_COLUMN_TECHNICIAN = "technician";
  /**
   * fullPayment was back-filled by toVersion9Update from isSended: 1 for status 1, 0 for status 0.
   */
  public static final String _DB_DETAILS_COLUMN_FULL_PAYMENT = "fullPayment";
  /**
   * endPriceForTechnician was back-filled with 0.0 for existing rows by toVersion10Update.
   */
  public static final String _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN = "endPriceForTechnician";
  /**
   * toVersion20Update and toVersion22Update set combined_detail to the row's own _id, so a row
   * with _id 7 starts with combined_detail 7.
   */
  public static final String _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID = "combined_detail";
  /**
   * is_combined was set to 0 for every existing row of both details tables by the version 21 and
   * 22 steps.
   */
  public static final String _DB_DETAILS_COLUMN_IS_COMBINED = "is_combined";
  /**
   * After toVersion25Update, rows in details carry 0 and rows in temp_details carry 1 in this
   * column.
   */
  public static final String _DB_DETAILS_COLUMN_TYPE_DETAIL = "type_detail";
  public static final String _DB_DETAILS_COLUMN_DATE_CREATED = "date_created";
  public static final String _DB_DETAILS_COLUMN_DATE_UPDATED = "date_updated";
  /**
   * order_color holds an ARGB int; toVersion35Update fills existing rows with Color.WHITE, which
   * as a Java int is -1.
   */
  public static final String _DB_DETAILS_COLUMN_ORDER_COLOR = "order_color";

  //таблицы для временных регистраций
  // Таблица
  public static final String _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME = "temp_details";

  //таблицы для подтвержденных регистраций
  // Таблица
  public static final String _DB_TABLE_CONFIRMED_DETAILS_NAME = "confirmed_details";
  // Колонки таблицы
  public static final String _DB_CONFIRMED_DETAILS_COLUMN_ID = "_id";
  /**
   * confirmed_id is TEXT, so ids stored here are strings.
   */
  public static final String _DB_CONFIRMED_DETAILS_COLUMN_CONFIRMED_DETAILS_ID = "confirmed_id";
  public static final String _DB_CONFIRMED_DETAILS_COLUMN_SMS_TEXT = "sms_text";
  public static final String _DB_CONFIRMED_DETAILS_COLUMN_NEED_SYNC = "needSync";

  //таблицы для заметок
  // Таблица
  public static final String _DB_TABLE_NOTES_NAME = "notes";
  // Колонки таблицы
  public static final String _DB_NOTES_COLUMN_ID = "_id";
  public static final String _DB_NOTES_COLUMN_TITLE = "title";
  public static final String _DB_NOTES_COLUMN_CONTENT = "content";
  /**
   * Notes keep technicianId as TEXT, like the technician prices table.
   */
  public static final String _DB_NOTES_COLUMN_TECHNICIAN_ID = "technicianId";
  public static final String _DB_NOTES_COLUMN_DATE_CREATED = "dateCreated";
  public static final String _DB_NOTES_COLUMN_DATE_UPDATED = "dateUpdated";
  /**
   * dateAttached is INTEGER, alongside the created and updated dates.
   */
  public static final String _DB_NOTES_COLUMN_DATE_ATTACHED = "dateAttached";
  public static final String _DB_NOTES_COLUMN_NEED_ALARM = "need_alarm";
  public static final String _DB_NOTES_COLUMN_IS_FAVORITE = "is_favorite";
  public static final String _DB_NOTES_COLUMN_IS_DONE = "isDone";
  public static final String _DB_NOTES_COLUMN_NEED_SYNC = "needSync";

  //таблицы для CAD/CAM
  //Таблица
  public static final String _DB_TABLE_CAD_CAMS_NAME = "cad_cams";
  // Колонки таблицы
  public static final String _DB_CAD_CAMS_COLUMN_ID = "_id";
  public static final String _DB_CAD_CAMS_COLUMN_NAME = "name";
  public static final String _DB_CAD_CAMS_COLUMN_EMAIL = "email";
  public static final String _DB_CAD_CAMS_COLUMN_PHONE = "phone";
  public static final String _DB_CAD_CAMS_COLUMN_ADDRESS = "address";
  public static final String _DB_CAD_CAMS_COLUMN_INFO = "info";
  public static final String _DB_CAD_CAMS_COLUMN_VISIBLE = "visible";// Доступный или нет
  public static final String _DB_CAD_CAMS_COLUMN_NEED_SYNC = "needSync";
  /**
   * is_default was added by toVersion26Update, which leaves 1 on one row of the table and 0 on all
   * the others.
   */
  public static final String _DB_CAD_CAMS_COLUMN_IS_DEFAULT = "is_default";

  //таблицы для лабораторий
  //Таблица
  public static final String _DB_TABLE_CASTS_NAME = "casts";
  // Колонки таблицы
  public static final String _DB_CASTS_COLUMN_ID = "_id";
  public static final String _DB_CASTS_COLUMN_SONAME = "soname";
  public static final String _DB_CASTS_COLUMN_NAME = "name";
  public static final String _DB_CASTS_COLUMN_PATRONYMIC = "patronymic";
  public static final String _DB_CASTS_COLUMN_EMAIL = "email";
  public static final String _DB_CASTS_COLUMN_PHONE = "phone";
  public static final String _DB_CASTS_COLUMN_ADDRESS = "address";
  public static final String _DB_CASTS_COLUMN_INFO = "info";
  public static final String _DB_CASTS_COLUMN_AVATAR = "avatar";
  public static final String _DB_CASTS_COLUMN_VISIBLE = "visible";// Доступный или нет
  public static final String _DB_CASTS_COLUMN_NEED_SYNC = "needSync";
  /**
   * Casts get the same is_default column and the same one-row rule from toVersion26Update.
   */
  public static final String _DB_CASTS_COLUMN_IS_DEFAULT = "is_default";

  //таблицы для наценок
  //Таблица
  public static final String _DB_TABLE_RISE_PRICES_ELEMENTS_NAME = "rise_";
  // Колонки таблицы
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_ID = "_id";
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_NAME = "name";
  /**
   * percent is INTEGER and sits after the two criterion columns in the CREATE string, the same
   * order toVersion12Update builds.
   */
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT = "percent";
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS = "criterion_typeProsthesis";
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS = "criterion_elementProsthesis";
  public static final String _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC = "needSync";


    //таблицы для оповещаний об изменениях и удалениях
  public static final String _DB_TABLE_NEED_SYNC_ELEMENTS_NAME = "need_sync_elements";
  public static final String _DB_NEED_SYNC_ELEMENTS_ID = "_id";
  /**
   * type and mode are INTEGER codes and need_id the INTEGER id of the affected row.
   */
  public static final String _DB_NEED_SYNC_ELEMENTS_TYPE = "type";
  public static final String _DB_NEED_SYNC_ELEMENTS_MODE = "mode";
  public static final String _DB_NEED_SYNC_ELEMENTS_NEED_ID = "need_id";
  public static final String _DB_NEED_SYNC_ELEMENTS_MESSAGE = "message";
  /**
   * toVersion29Update stamps every existing row here with System.currentTimeMillis(), so dates are
   * milliseconds since the epoch.
   */
  public static final String _DB_NEED_SYNC_ELEMENTS_DATE = "date";

    //таблицы для журнала действий
  public static final String _DB_TABLE_ACTION_LOGS_NAME = "action_logs";
  public static final String _DB_ACTION_LOGS_COLUMN_ID = "_id";
  public static final String _DB_ACTION_LOGS_COLUMN_TYPE = "type";
  public static final String _DB_ACTION_LOGS_COLUMN_ELEMENT_ID = "element_id";
  public static final String _DB_ACTION_LOGS_COLUMN_MESSAGE = "message";
  public static final String _DB_ACTION_LOGS_COLUMN_DATE = "date";
  /**
   * is_admin_action is INTEGER, and sync_session_id groups log rows by an INTEGER session id.
   */
  public static final String _DB_ACTION_LOGS_COLUMN_IS_ADMIN_ACTION = "is_admin_action";
  public static final String _DB_ACTION_LOGS_COLUMN_SYNC_SESSION_ID = "sync_session_id";

// *****************************
// ПОЛЯ ОБЪЕКТА КЛАССА в единственном экземпляре
  private static ADTD_LocalDBHelper mInstance;
  /**
   * Context given to the first newInstance call; the static instance keeps it for getDatabasePath
   * in the fallback openers and for the preference reads in setTechnicianAdmin.
   */
  private Context mContext;
  /**
   * Each CREATE string must match the schema that running every upgrade step produces, because a
   * new install goes through onCreate alone and never runs the toVersionNUpdate steps.
   */
  private static final String _DB_QUERY_CREATE_TABLE_CALCULATIONS = "CREATE TABLE "+ _DB_TABLE_CALCULATIONS_NAME
          + " ("
          + _DB_CALCULATIONS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_CALCULATIONS_COLUMN_DETAIL + " INTEGER, "
          + _DB_CALCULATIONS_COLUMN_DOCTOR + " INTEGER, "
          + _DB_CALCULATIONS_COLUMN_MONEY + " REAL, "
          + _DB_CALCULATIONS_COLUMN_DATE + " INTEGER, "
          + _DB_CALCULATIONS_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_DOCTORS = "CREATE TABLE "+ _DB_TABLE_DOCTORS_NAME
          + " ("
          + _DB_DOCTORS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_DOCTORS_COLUMN_SONAME + " TEXT, "
          + _DB_DOCTORS_COLUMN_NAME + " TEXT, "
          + _DB_DOCTORS_COLUMN_PATRONYMIC + " TEXT, "
          + _DB_DOCTORS_COLUMN_PHONE + " TEXT, "
          + _DB_DOCTORS_COLUMN_EMAIL + " TEXT, "
          + _DB_DOCTORS_COLUMN_ADDRESS + " TEXT, "
          + _DB_DOCTORS_COLUMN_INFORM + " TEXT, "
          + _DB_DOCTORS_COLUMN_TACK_FIELD + " TEXT, "
          + _DB_DOCTORS_COLUMN_AVATAR + " TEXT, "
          + _DB_DOCTORS_COLUMN_ACTIVE_ORDERS_COUNT+ " INTEGER, "
          + _DB_DOCTORS_COLUMN_DOCTORS_CREDIT + " REAL, "
          + _DB_DOCTORS_COLUMN_VISIBLE + " INTEGER, "
          + _DB_DOCTORS_COLUMN_NEED_SYNC + " INTEGER, "
          + _DB_DOCTORS_COLUMN_NEED_GSYNC + " INTEGER "
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_TECHNICIANS = "CREATE TABLE "+ _DB_TABLE_TECHNICIANS_NAME
          + " ("
          + _DB_TECHNICIANS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_TECHNICIANS_COLUMN_SONAME + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_NAME + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_PATRONYMIC + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_PHONE + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_EMAIL + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_ADDRESS + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_INFORM + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_TACK_FIELD + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_AVATAR + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT + " INTEGER, "
          + _DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT + " REAL, "
          + _DB_TECHNICIANS_COLUMN_VISIBLE + " INTEGER, "
          + _DB_TECHNICIANS_COLUMN_NEED_SYNC + " INTEGER, "
          + _DB_TECHNICIANS_COLUMN_NEED_GSYNC + " INTEGER, "
          + _DB_TECHNICIANS_COLUMN_PASSWORD + " TEXT, "
          + _DB_TECHNICIANS_COLUMN_IS_ADMIN + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_URLS = "CREATE TABLE "+ _DB_TABLE_URLS_NAME
          + " ("
          + _DB_URLS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + _DB_URLS_COLUMN_NAME + " TEXT,"
          + _DB_URLS_COLUMN_DESCRIPTION + " TEXT,"
          + _DB_URLS_COLUMN_URL + " TEXT,"
          + _DB_URLS_COLUMN_CAN_DEL + " INTEGER,"
          + _DB_URLS_COLUMN_NEED_SYNC + " INTEGER,"
          + _DB_URLS_COLUMN_NEED_GSYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_PRICES = "CREATE TABLE "+ _DB_TABLE_PRICES_NAME
          + " ("
          + _DB_PRICES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + _DB_PRICES_COLUMN_TOOTH_ID + " TEXT,"
          + _DB_PRICES_COLUMN_DOCTOR_ID + " TEXT,"
          + _DB_PRICES_COLUMN_PRICE + " REAL,"
          + _DB_PRICES_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_PRICES_FOR_TECHNICIAN = "CREATE TABLE "+ _DB_TABLE_PRICES_FOR_TECHNICIAN_NAME
          + " ("
          + _DB_PRICES_FOR_TECHNICIAN_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + _DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID + " TEXT,"
          + _DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID + " TEXT,"
          + _DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE + " REAL,"
          + _DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_COLORS_THEME = "CREATE TABLE "+ _DB_TABLE_COLORS_THEME_NAME
          + " ("
          + _DB_COLORS_THEME_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_COLORS_THEME_COLUMN_NAME + " TEXT, "
          + _DB_COLORS_THEME_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_COLORS = "CREATE TABLE "+ _DB_TABLE_COLORS_NAME
          + " ("
          + _DB_COLORS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_COLORS_COLUMN_COLOR_THEME + " INTEGER, "
          + _DB_COLORS_COLUMN_COLOR + " TEXT, "
          + _DB_COLORS_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_TYPE_PROSTHESIS = "CREATE TABLE "+ _DB_TABLE_TYPE_PROSTHESIS_NAME
          + " "
          + "("
          + _DB_TYPE_PROSTHESIS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_TYPE_PROSTHESIS_COLUMN_NAME + " TEXT, "
          + _DB_TYPE_PROSTHESIS_COLUMN_PRICE + " REAL, "
          + _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST + " INTEGER, "
          + _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM + " INTEGER, "
          + _DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE + " INTEGER, "
          + _DB_TYPE_PROSTHESIS_COLUMN_COLOR + " INTEGER, "
          + _DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC + " INTEGER, "
          + _DB_TYPE_PROSTHESIS_COLUMN_KIND + " TEXT"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_ELEMENT_PROSTHESIS = "CREATE TABLE "+ _DB_TABLE_ELEMENT_PROSTHESIS_NAME
          + " "
          + "("
          + _DB_ELEMENT_PROSTHESIS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_ELEMENT_PROSTHESIS_COLUMN_NAME + " TEXT, "
          + _DB_ELEMENT_PROSTHESIS_COLUMN_PRICE + " REAL, "
          + _DB_ELEMENT_PROSTHESIS_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  /**
   * details columns added by later steps (technician, fullPayment, combined_detail, is_combined,
   * type_detail, dates, order_color) appear here too, so new installs get them without ALTER
   * TABLE.
   */
  private static final String _DB_QUERY_CREATE_TABLE_DETAILS = "CREATE TABLE "+ _DB_TABLE_DETAILS_NAME
          + " (" +
          _DB_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
          _DB_DETAILS_COLUMN_TEETH + " TEXT, "+
          _DB_DETAILS_COLUMN_COLOR + " TEXT, "+
          _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS + " TEXT, "+
          _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS + " TEXT, "+
          _DB_DETAILS_COLUMN_FIRST_DATE + " INTEGER, "+
          _DB_DETAILS_COLUMN_SECOND_DATE + " INTEGER, "+
          _DB_DETAILS_COLUMN_FIRST_DATE_SET + " INTEGER, "+
          _DB_DETAILS_COLUMN_SECOND_DATE_SET + " INTEGER, "+
          _DB_DETAILS_COLUMN_STATUS + " INTEGER, "+
          _DB_DETAILS_COLUMN_DOCTOR + " INTEGER, "+
          _DB_DETAILS_COLUMN_PATIENT_SONAME + " TEXT, "+
          _DB_DETAILS_COLUMN_PATIENT_GANDER + " TEXT, "+
          _DB_DETAILS_COLUMN_PATIENT_AGE + " INTEGER, "+
          _DB_DETAILS_COLUMN_INFO + " TEXT, "+
          _DB_DETAILS_COLUMN_CAST + " INTEGER, "+
          _DB_DETAILS_COLUMN_CAD_CAM + " INTEGER, "+
          _DB_DETAILS_COLUMN_PHOTOS + " TEXT, "+
          _DB_DETAILS_COLUMN_VIDEOS + " TEXT, "+
          _DB_DETAILS_COLUMN_AUDIOS + " TEXT, "+
          _DB_DETAILS_COLUMN_PAYED + " REAL, "+
          _DB_DETAILS_COLUMN_END_PRICE + " REAL, "+
          _DB_DETAILS_COLUMN_VISIBLE + " INTEGER, "+
          _DB_DETAILS_COLUMN_NEED_SYNC + " INTEGER, "+
          _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER, "+
          _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER, "+
          _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN  + " REAL, "+
          _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER, "+
          _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER, "+
          _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER, "+
          _DB_DETAILS_COLUMN_DATE_CREATED + " INTEGER, "+
          _DB_DETAILS_COLUMN_DATE_UPDATED + " INTEGER, "+
          _DB_DETAILS_COLUMN_ORDER_COLOR + " INTEGER"+
          ");";
  /**
   * temp_details uses IF NOT EXISTS and the same column list as details; toVersion16Update
   * executes an identical statement built inline.
   */
  private static final String _DB_QUERY_CREATE_TABLE_TEMP_DETAILS_FOR_CONFIRMING = "CREATE TABLE IF NOT EXISTS "+ _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME
          + " (" +
          _DB_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
          _DB_DETAILS_COLUMN_TEETH + " TEXT, "+
          _DB_DETAILS_COLUMN_COLOR + " TEXT, "+
          _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS + " TEXT, "+
          _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS + " TEXT, "+
          _DB_DETAILS_COLUMN_FIRST_DATE + " INTEGER, "+
          _DB_DETAILS_COLUMN_SECOND_DATE + " INTEGER, "+
          _DB_DETAILS_COLUMN_FIRST_DATE_SET + " INTEGER, "+
          _DB_DETAILS_COLUMN_SECOND_DATE_SET + " INTEGER, "+
          _DB_DETAILS_COLUMN_STATUS + " INTEGER, "+
          _DB_DETAILS_COLUMN_DOCTOR + " INTEGER, "+
          _DB_DETAILS_COLUMN_PATIENT_SONAME + " TEXT, "+
          _DB_DETAILS_COLUMN_PATIENT_GANDER + " TEXT, "+
          _DB_DETAILS_COLUMN_PATIENT_AGE + " INTEGER, "+
          _DB_DETAILS_COLUMN_INFO + " TEXT, "+
          _DB_DETAILS_COLUMN_CAST + " INTEGER, "+
          _DB_DETAILS_COLUMN_CAD_CAM + " INTEGER, "+
          _DB_DETAILS_COLUMN_PHOTOS + " TEXT, "+
          _DB_DETAILS_COLUMN_VIDEOS + " TEXT, "+
          _DB_DETAILS_COLUMN_AUDIOS + " TEXT, "+
          _DB_DETAILS_COLUMN_PAYED + " REAL, "+
          _DB_DETAILS_COLUMN_END_PRICE + " REAL, "+
          _DB_DETAILS_COLUMN_VISIBLE + " INTEGER, "+
          _DB_DETAILS_COLUMN_NEED_SYNC + " INTEGER, "+
          _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER, "+
          _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER, "+
          _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN  + " REAL, "+
          _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER, "+
          _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER, "+
          _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER, "+
          _DB_DETAILS_COLUMN_DATE_CREATED + " INTEGER, "+
          _DB_DETAILS_COLUMN_DATE_UPDATED + " INTEGER, "+
          _DB_DETAILS_COLUMN_ORDER_COLOR + " INTEGER"+
          ");";
  /**
   * confirmed_details has the same columns that toVersion17Update creates.
   */
  private static final String _DB_QUERY_CREATE_TABLE_CONFIRMED_DETAILS = "CREATE TABLE "+ _DB_TABLE_CONFIRMED_DETAILS_NAME
          + " ("
          + _DB_CONFIRMED_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_CONFIRMED_DETAILS_COLUMN_CONFIRMED_DETAILS_ID + " TEXT, "
          + _DB_CONFIRMED_DETAILS_COLUMN_SMS_TEXT + " TEXT, "
          + _DB_CONFIRMED_DETAILS_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_NOTES = "CREATE TABLE "+ _DB_TABLE_NOTES_NAME
          + " ("
          + _DB_NOTES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_NOTES_COLUMN_TITLE + " TEXT, "
          + _DB_NOTES_COLUMN_CONTENT + " TEXT, "
          + _DB_NOTES_COLUMN_TECHNICIAN_ID + " TEXT, "
          + _DB_NOTES_COLUMN_DATE_CREATED + " INTEGER, "
          + _DB_NOTES_COLUMN_DATE_UPDATED + " INTEGER, "
          + _DB_NOTES_COLUMN_DATE_ATTACHED + " INTEGER, "
          + _DB_NOTES_COLUMN_NEED_ALARM + " INTEGER, "
          + _DB_NOTES_COLUMN_IS_FAVORITE + " INTEGER, "
          + _DB_NOTES_COLUMN_IS_DONE + " INTEGER, "
          + _DB_NOTES_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_CAD_CAMS = "CREATE TABLE "+ _DB_TABLE_CAD_CAMS_NAME
          + " ("
          + _DB_CAD_CAMS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_CAD_CAMS_COLUMN_NAME + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_EMAIL + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_ADDRESS + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_PHONE + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_INFO + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_VISIBLE + " TEXT, "
          + _DB_CAD_CAMS_COLUMN_NEED_SYNC + " INTEGER, "
          + _DB_CAD_CAMS_COLUMN_IS_DEFAULT + " INTEGER"
          + ");";
  private static final String _DB_QUERY_CREATE_TABLE_CASTS = "CREATE TABLE "+ _DB_TABLE_CASTS_NAME
          + " ("
          + _DB_CASTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_CASTS_COLUMN_SONAME + " TEXT, "
          + _DB_CASTS_COLUMN_NAME + " TEXT, "
          + _DB_CASTS_COLUMN_PATRONYMIC + " TEXT, "
          + _DB_CASTS_COLUMN_PHONE + " TEXT, "
          + _DB_CASTS_COLUMN_EMAIL + " TEXT, "
          + _DB_CASTS_COLUMN_ADDRESS + " TEXT, "
          + _DB_CASTS_COLUMN_INFO + " TEXT, "
          + _DB_CASTS_COLUMN_AVATAR + " TEXT, "
          + _DB_CASTS_COLUMN_VISIBLE + " TEXT, "
          + _DB_CASTS_COLUMN_NEED_SYNC + " INTEGER, "
          + _DB_CASTS_COLUMN_IS_DEFAULT + " INTEGER"
          + ");";
  /**
   * The table name here resolves to "rise_", the literal that toVersion12Update uses as a local
   * variable.
   */
  private static final String _DB_QUERY_CREATE_TABLE_RISE_PRICES_ELEMENTS = "CREATE TABLE "+ _DB_TABLE_RISE_PRICES_ELEMENTS_NAME
          + " ("
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_NAME + " TEXT, "
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS + " TEXT, "
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS + " TEXT, "
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT + " INTEGER, "
          + _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC + " INTEGER"
          + ");";
  /**
   * This table already has the date column, which is why toVersion29Update checks with hasColumn
   * before adding it.
   */
  private static final String _DB_QUERY_CREATE_TABLE_NEED_SYNC_ELEMENTS = "CREATE TABLE "+ _DB_TABLE_NEED_SYNC_ELEMENTS_NAME
          + " ("
          + _DB_NEED_SYNC_ELEMENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_NEED_SYNC_ELEMENTS_TYPE + " INTEGER, "
          + _DB_NEED_SYNC_ELEMENTS_MODE + " INTEGER, "
          + _DB_NEED_SYNC_ELEMENTS_NEED_ID + " INTEGER, "
          + _DB_NEED_SYNC_ELEMENTS_MESSAGE + " TEXT, "
          + _DB_NEED_SYNC_ELEMENTS_DATE + " INTEGER"
          + ");";
  /**
   * action_logs has the same columns that toVersion30Update creates.
   */
  private static final String _DB_QUERY_CREATE_TABLE_ACTION_LOGS = "CREATE TABLE "+ _DB_TABLE_ACTION_LOGS_NAME
          + " ("
          + _DB_ACTION_LOGS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + _DB_ACTION_LOGS_COLUMN_TYPE + " TEXT, "
          + _DB_ACTION_LOGS_COLUMN_ELEMENT_ID + " INTEGER, "
          + _DB_ACTION_LOGS_COLUMN_MESSAGE + " TEXT, "
          + _DB_ACTION_LOGS_COLUMN_DATE + " INTEGER, "
          + _DB_ACTION_LOGS_COLUMN_IS_ADMIN_ACTION + " INTEGER, "
          + _DB_ACTION_LOGS_COLUMN_SYNC_SESSION_ID + " INTEGER"
          + ");";


  /**
   * Twenty shade labels inserted under theme 1 by createOtherTables; the first four are the same
   * strings toVersion27Update adds for upgraded databases.
   */
  private static final String[] colors = new String[]{" BL1", " BL2", " BL3", " BL4", "A1", "A2", "A3", "A3,5", "A4",
          "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4", "D2", "D3", "D4"};

  /**
   * Thirty shade labels inserted under theme 2, again starting with the four " BL" labels.
   */
  private static final String[] colors2 = new String[]{" BL1", " BL2", " BL3", " BL4", "1M1", "1M2", "2L1.5", "2L2.5",
          "2M1", "2M2", "2M3", "2R1.5", "2R2.5", "3L1.5", "3L2.5", "3M1", "3M2", "3M3", "3R1.5", "3R2.5", "4L1.5",
          "4L2.5", "4M1", "4M2", "4M3", "4R1.5", "4R2.5", "5M1", "5M2", "5M3"};


// *****************************

  private ADTD_LocalDBHelper(Context context) {
    // Passes DB_VERSION, 35; SQLiteOpenHelper compares it with the stored version on the first
    // getter call and runs onCreate or onUpgrade, so raising it needs a new toVersionNUpdate step
    // and the same change in the CREATE strings.
    super(context, DB_LOCAL_NAME, null, DB_VERSION);
    mContext = context;
  }

  /**
   * onCreate first creates the settings table (_key TEXT primary key, _value TEXT, needSync and
   * needGSync INTEGER), which createOtherTables does not create, then the other tables. The helper
   * calls onCreate only for a database with no stored version and does not follow it with
   * onUpgrade.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Создаем БД со своими таблицами
    // Создание таблицы настройки
    db.execSQL(_DB_CREATE_CREATE_TABLES_LOCAL_DB_SETTINGS);
    // Runs after the settings table exists; it also inserts the default link, color themes, shades
    // and prosthesis types.
    createOtherTables(db);
    Log.i(TAG_DEBUG, "БД успешно создана!");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Logs both versions so an upgrade path can be read back from the log.
    Log.d(TAG_DEBUG, "UPGRADE oldVersion = " + oldVersion + " newVersion = " + newVersion);
    // Copies the database file before any step changes it; backupDB catches its own exceptions, so
    // a failed copy does not stop the upgrade.
    backupDB();

    Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!! onUpgradeDB newVersion == " + newVersion);
    // All steps share one transaction, so they are committed together or not at all.
    db.beginTransaction();
    try {
      // Каждый шаг обновления выполняется, если исходная версия ниже соответствующей
      if (oldVersion < 34) {
        if (oldVersion < 33) {
          if (oldVersion < 32) {
            if (oldVersion < 31) {
              if (oldVersion < 30) {
                if (oldVersion < 29) {
                  if (oldVersion < 28) {
                    if (oldVersion < 27) {
                      if (oldVersion < 26) {
                        if (oldVersion < 25) {
                          if (oldVersion < 24) {
                            if (oldVersion < 23) {
                              if (oldVersion < 22) {
                                if (oldVersion < 21) {
                                  if (oldVersion < 20) {
                                    if (oldVersion < 17) {
                                      if (oldVersion < 16) {

                                        // This condition holds exactly when oldVersion is below
                                        // 12, so version 12 through 15 databases go straight to
                                        // toVersion16Update.
                                        if (oldVersion < 15 && oldVersion < 12) {
                                          if (oldVersion < 10) {
                                            if (oldVersion < 9) {
                                              if (oldVersion < 8) {
                                                if (oldVersion < 7) {
                                                  //далее идут действия если версия ниже 7
                                                  if (oldVersion < 6) {
                                                    // Only databases older than 6 reach this step; it
                                                    // gets oldVersion because it adds the technician
                                                    // column to details only for version 2.
                                                    toVersion6Update(db, oldVersion);
                                                  }

                                                  //далее действия для версии 7
                                                  toVersion7Update(db);
                                                }
                                                // Runs for versions below 8, after toVersion7Update
                                                // has rebuilt the technicians table.
                                                toVersion8Update(db);
                                              }
                                              toVersion9Update(db);
                                            }
                                            toVersion10Update(db);
                                          }
                                          // Runs for versions below 12 and rebuilds the "rise_"
                                          // table, which must already exist.
                                          toVersion12Update(db);
                                        }
                                        // Runs for versions below 16; it creates temp_details only
                                        // if the table is missing.
                                        toVersion16Update(db);
                                      }
                                      toVersion17Update(db);
                                    }
                                    toVersion20Update(db);
                                  }
                                  toVersion21Update(db);
                                }
                                toVersion22Update(db);
                              }
                              toVersion23Update(db);
                            }
                            toVersion24Update(db);
                          }
                          toVersion25Update(db);
                        }
                        toVersion26Update(db);
                      }
                      toVersion27Update(db);
                    }
                    toVersion28Update(db);
                  }
                  toVersion29Update(db);
                }
                toVersion30Update(db);
              }
              toVersion31Update(db);
            }
            toVersion32Update(db);
          }
          toVersion33Update(db);
        }
        toVersion34Update(db);
      }
      // Runs on every upgrade, because 35 is the current DB_VERSION and onUpgrade is only called
      // for older files.
      toVersion35Update(db);
      // Marked successful only after every step has returned, so a throwing step keeps the
      // transaction from committing.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      // The exception is printed and not rethrown; endTransaction without a success mark does not
      // commit the steps' changes.
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
    // Second copy of the file, taken after the transaction has ended.
    backupDB();
  }

  /**
   * Drops and recreates technicians with the current schema, then inserts one admin row built by
   * setTechnicianAdmin; any technicians rows present before are discarded.
   */
  private void toVersion6Update(SQLiteDatabase db, int oldVersion) {
    ContentValues values = new ContentValues();

    db.execSQL("DROP TABLE IF EXISTS " + _DB_TABLE_TECHNICIANS_NAME);
    db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);

    values = setTechnicianAdmin(values);
    db.insertOrThrow(_DB_TABLE_TECHNICIANS_NAME, null, values);

    // Only version 2 databases get the technician column added to details here.
    if (oldVersion == 2) {
      String SQL_REQUEST_INSERT_TECHNICIAN = "ALTER TABLE "
              + _DB_TABLE_DETAILS_NAME
              + " ADD COLUMN "
              + _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER;";
      db.execSQL(SQL_REQUEST_INSERT_TECHNICIAN);

      values.clear();
      values.put(_DB_DETAILS_COLUMN_TECHNICIAN, 1);
      // The condition _id>=1 matches every row with a positive autoincrement id, so all existing
      // orders get technician 1.
      db.update(_DB_TABLE_DETAILS_NAME, values, _DB_DETAILS_COLUMN_ID +">=1", null);
    }
  }

  /**
   * Logs the column names of details by querying the table and reading the cursor's column list,
   * then rebuilds technicians again.
   */
  private void toVersion7Update(SQLiteDatabase db){
    ContentValues values = new ContentValues();
    values.clear();
    Cursor cursor = db.query(_DB_TABLE_DETAILS_NAME,null,null,null,null,null,null);

    String[] columnNames = cursor.getColumnNames();
    for (int i = 0; i < columnNames.length; i++) {
      Log.e("TAG", "column name ="+ columnNames[i]);
    }
    // The cursor is only needed for its column names, so it is closed before the schema changes.
    cursor.close();
    // For databases older than 6, toVersion6Update has just inserted an admin row; this drop
    // discards it and the insert below leaves a single admin row.
    db.execSQL("DROP TABLE IF EXISTS " + _DB_TABLE_TECHNICIANS_NAME);
    db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);

    values = setTechnicianAdmin(values);
    db.insertOrThrow(_DB_TABLE_TECHNICIANS_NAME, null, values);
  }

  /**
   * Resets is_admin to 0 on every row first, then sets 1 on the row with the smallest rowid; in
   * this order, a non-empty table ends with exactly one admin.
   */
  private void toVersion8Update(SQLiteDatabase db){
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, "0");
    db.update(_DB_TABLE_TECHNICIANS_NAME, values, null, null);
    values.clear();
    values.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, "1");
    // The subquery picks the oldest row by rowid; for technicians, whose _id is an INTEGER PRIMARY
    // KEY, that is the row with the smallest _id.
    db.update(_DB_TABLE_TECHNICIANS_NAME, values, "rowid = (SELECT MIN(rowid) FROM technicians)", null);
  }

  /**
   * Adds fullPayment to details and derives it from isSended.
   */
  private void toVersion9Update(SQLiteDatabase db) {
    ContentValues values = new ContentValues();

    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER;");
    values.clear();
    values.put(_DB_DETAILS_COLUMN_FULL_PAYMENT, 1);
    db.update(_DB_TABLE_DETAILS_NAME, values, _DB_DETAILS_COLUMN_STATUS + " =1", null);
    values.clear();
    values.put(_DB_DETAILS_COLUMN_FULL_PAYMENT, 0);
    // Rows whose isSended is neither 0 nor 1 match neither update and keep NULL in fullPayment.
    db.update(_DB_TABLE_DETAILS_NAME, values, _DB_DETAILS_COLUMN_STATUS + " =0", null);
  }

  /**
   * Creates the technician prices table and adds endPriceForTechnician to details.
   */
  private void toVersion10Update(SQLiteDatabase db) {
    ContentValues values = new ContentValues();


    db.execSQL("CREATE TABLE " + _DB_TABLE_PRICES_FOR_TECHNICIAN_NAME + " (" + _DB_PRICES_FOR_TECHNICIAN_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + _DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID + " TEXT," + _DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID + " TEXT," + _DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE + " REAL," + _DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC + " INTEGER" + ");");


    db.execSQL(new StringBuilder().append("ALTER TABLE ").append(_DB_TABLE_DETAILS_NAME).append(" ADD COLUMN ").append(_DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN).append(" REAL;").toString());
    values.clear();
    values.put(_DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN, 0D);
    // Fills existing rows with 0.0, so reads of the new column get a number instead of NULL.
    db.update(_DB_TABLE_DETAILS_NAME, values, "_id>=1", null);
  }

  /**
   * Rebuilds the "rise_" table by renaming it, creating a new one with the current columns,
   * copying the rows across and dropping the renamed copy.
   */
  private void toVersion12Update(SQLiteDatabase db) {
    //имя таблицы наценок
    String RISE_DB_TABLE_ELEMENTS = "rise_";
    //КОЛОНКИ ТАБЛИЦЫ НАЦЕНОК
    //стринг с номинальным именем
    String RISE_DB_TABLE_ELEMENTS_COLUMN_NAME = "name";
    //критерии начальной цены
    String RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS = "criterion_typeProsthesis";
    //элемент начальной цены из списка поставщика
    String RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS = "criterion_elementProsthesis";
    //сама наценка в процентах
    String RISE_DB_TABLE_ELEMENTS_COLUMN_PERCENT = "percent";

    String RISE_DB_TABLE_ELEMENTS_TMP = "rise_tmp";

    // The rename frees the name "rise_" for the new table while the old rows stay readable under
    // "rise_tmp".
    db.execSQL(new StringBuilder().append("ALTER TABLE ").append(RISE_DB_TABLE_ELEMENTS).append(" RENAME TO ").append(RISE_DB_TABLE_ELEMENTS_TMP).toString());

    db.execSQL("CREATE TABLE " + RISE_DB_TABLE_ELEMENTS + " (" + _DB_RISE_PRICES_ELEMENTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + RISE_DB_TABLE_ELEMENTS_COLUMN_NAME + " TEXT, " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS + " TEXT, " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS + " TEXT, " + RISE_DB_TABLE_ELEMENTS_COLUMN_PERCENT + " INTEGER, " + _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC + " INTEGER);");

    // The SELECT reads every listed column, needSync included, from "rise_tmp", so the old table
    // must already have all of them; _id values are copied, so ids stay the same.
    db.execSQL("INSERT INTO " + RISE_DB_TABLE_ELEMENTS + " (" + _DB_RISE_PRICES_ELEMENTS_COLUMN_ID + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_NAME + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_PERCENT + ", " + _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC + ") SELECT " + _DB_RISE_PRICES_ELEMENTS_COLUMN_ID + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_NAME + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS + ", " + RISE_DB_TABLE_ELEMENTS_COLUMN_PERCENT + ", " + _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC + " FROM " + RISE_DB_TABLE_ELEMENTS_TMP);

    // Dropping the renamed table only after the copy keeps the rows available if the copy throws,
    // since the whole upgrade shares one transaction.
    db.execSQL(new StringBuilder().append("DROP TABLE ").append(RISE_DB_TABLE_ELEMENTS_TMP).toString());
  }

  /**
   * Creates temp_details with the full current column list, including columns that later steps add
   * to details; this is why toVersion31Update and toVersion35Update check with hasColumn before
   * altering it.
   */
  private void toVersion16Update(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " (" + _DB_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + _DB_DETAILS_COLUMN_TEETH + " TEXT, " + _DB_DETAILS_COLUMN_COLOR + " TEXT, " + _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS + " TEXT, " + _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS + " TEXT, " + _DB_DETAILS_COLUMN_FIRST_DATE + " INTEGER, " + _DB_DETAILS_COLUMN_SECOND_DATE + " INTEGER, " + _DB_DETAILS_COLUMN_FIRST_DATE_SET + " INTEGER, " + _DB_DETAILS_COLUMN_SECOND_DATE_SET + " INTEGER, " + _DB_DETAILS_COLUMN_STATUS + " INTEGER, " + _DB_DETAILS_COLUMN_DOCTOR + " INTEGER, " + _DB_DETAILS_COLUMN_PATIENT_SONAME + " TEXT, " + _DB_DETAILS_COLUMN_PATIENT_GANDER + " TEXT, " + _DB_DETAILS_COLUMN_PATIENT_AGE + " INTEGER, " + _DB_DETAILS_COLUMN_INFO + " TEXT, " + _DB_DETAILS_COLUMN_CAST + " INTEGER, " + _DB_DETAILS_COLUMN_CAD_CAM + " INTEGER, " + _DB_DETAILS_COLUMN_PHOTOS + " TEXT, " + _DB_DETAILS_COLUMN_VIDEOS + " TEXT, " + _DB_DETAILS_COLUMN_AUDIOS + " TEXT, " + _DB_DETAILS_COLUMN_PAYED + " REAL, " + _DB_DETAILS_COLUMN_END_PRICE + " REAL, " + _DB_DETAILS_COLUMN_VISIBLE + " INTEGER, " + _DB_DETAILS_COLUMN_NEED_SYNC + " INTEGER, " + _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER, " + _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER, " + _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN + " REAL, " + _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER, " + _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER, " + _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER, " + _DB_DETAILS_COLUMN_DATE_CREATED + " INTEGER, " + _DB_DETAILS_COLUMN_DATE_UPDATED + " INTEGER, " + _DB_DETAILS_COLUMN_ORDER_COLOR + " INTEGER" + ");");
  }

  /**
   * Creates confirmed_details for databases older than 17.
   */
  private void toVersion17Update(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + _DB_TABLE_CONFIRMED_DETAILS_NAME + " (" + _DB_CONFIRMED_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + _DB_CONFIRMED_DETAILS_COLUMN_CONFIRMED_DETAILS_ID + " TEXT, " + _DB_CONFIRMED_DETAILS_COLUMN_SMS_TEXT + " TEXT, " + _DB_CONFIRMED_DETAILS_COLUMN_NEED_SYNC + " INTEGER" + ");");
  }

  /**
   * Adds combined_detail to details and makes each order point at itself.
   */
  private void toVersion20Update(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER;");
    // Copies each row's own _id into combined_detail, so no two orders start out combined.
    db.execSQL("UPDATE " + _DB_TABLE_DETAILS_NAME + " SET " + _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " = " + _DB_DETAILS_COLUMN_ID);
  }

  /**
   * Adds is_combined to details and sets it to 0 for every row.
   */
  private void toVersion21Update(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER;");
    values.clear();
    values.put(_DB_DETAILS_COLUMN_IS_COMBINED, 0);
    db.update(_DB_TABLE_DETAILS_NAME, values, null, null);
  }

  /**
   * Sets the same two values on temp_details without ALTER TABLE, relying on the columns that the
   * table built in toVersion16Update already has.
   */
  private void toVersion22Update(SQLiteDatabase db) {
    db.execSQL("UPDATE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " SET " + _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " = " + _DB_DETAILS_COLUMN_ID);
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_DETAILS_COLUMN_IS_COMBINED, 0);
    db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, values, null, null);
  }

  /**
   * Creates need_sync_elements with its date column included.
   */
  private void toVersion23Update(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + _DB_TABLE_NEED_SYNC_ELEMENTS_NAME + " (" + _DB_NEED_SYNC_ELEMENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + _DB_NEED_SYNC_ELEMENTS_TYPE + " INTEGER, " + _DB_NEED_SYNC_ELEMENTS_MODE + " INTEGER, " + _DB_NEED_SYNC_ELEMENTS_NEED_ID + " INTEGER, " + _DB_NEED_SYNC_ELEMENTS_MESSAGE + " TEXT, " + _DB_NEED_SYNC_ELEMENTS_DATE + " INTEGER" + ");");
  }

  /**
   * Clears needSync on every details row by setting it to 0.
   */
  private void toVersion24Update(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_DETAILS_COLUMN_NEED_SYNC, 0);
    db.update(_DB_TABLE_DETAILS_NAME, values, null, null);
  }

  /**
   * Adds type_detail to details only; temp_details already has the column from the statement in
   * toVersion16Update.
   */
  private void toVersion25Update(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER;");
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_DETAILS_COLUMN_TYPE_DETAIL, 0);
    db.update(_DB_TABLE_DETAILS_NAME, values, null, null);
    values.clear();
    values.put(_DB_DETAILS_COLUMN_TYPE_DETAIL, 1);
    // Every temp_details row gets 1 while details rows got 0, so the value tells which table an
    // order row came from.
    db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, values, null, null);
  }

  /**
   * Adds is_default to casts and cad_cams and marks, in each table, the visible row with the
   * smallest _id as the default.
   */
  private void toVersion26Update(SQLiteDatabase db){
    db.execSQL("ALTER TABLE " + _DB_TABLE_CASTS_NAME + " ADD COLUMN " + _DB_CASTS_COLUMN_IS_DEFAULT + " INTEGER;");
    db.execSQL("ALTER TABLE " + _DB_TABLE_CAD_CAMS_NAME + " ADD COLUMN " + _DB_CAD_CAMS_COLUMN_IS_DEFAULT + " INTEGER;");
    int minCastId;
    // min(_id) among rows with visible = 1; when the cursor has no first row, the default falls
    // back to id 1.
    Cursor cursor = db.rawQuery("SELECT min(_id) FROM " + _DB_TABLE_CASTS_NAME + " WHERE " + _DB_CASTS_COLUMN_VISIBLE + "=1", null);
    if(cursor.moveToFirst()){
      minCastId = cursor.getInt(0);
      cursor.close();
    } else minCastId = 1;
    ContentValues values = new ContentValues();
    values.put(_DB_CASTS_COLUMN_IS_DEFAULT, 0);
    // Example: visible casts with ids 3 and 5 give minCastId 3, so every row except 3 gets 0 and
    // row 3 gets 1.
    db.update(_DB_TABLE_CASTS_NAME, values, _DB_CASTS_COLUMN_ID + "!=?", new String[]{String.valueOf(minCastId)});
    values.clear();
    values.put(_DB_CASTS_COLUMN_IS_DEFAULT, 1);
    db.update(_DB_TABLE_CASTS_NAME, values, _DB_CASTS_COLUMN_ID + "=?", new String[]{String.valueOf(minCastId)});

    int minCadCamId;
    Cursor cursor1 = db.rawQuery("SELECT min(_id) FROM " + _DB_TABLE_CAD_CAMS_NAME + " WHERE " + _DB_CAD_CAMS_COLUMN_VISIBLE + "=1", null);
    if(cursor1.moveToFirst()){
      minCadCamId = cursor1.getInt(0);
      cursor1.close();
    } else minCadCamId = 1;
    values.clear();
    values.put(_DB_CAD_CAMS_COLUMN_IS_DEFAULT, 1);
    // For cad_cams the two updates run in the opposite order, which gives the same result because
    // their conditions do not overlap.
    db.update(_DB_TABLE_CAD_CAMS_NAME, values, _DB_CAD_CAMS_COLUMN_ID + "=?", new String[]{String.valueOf(minCadCamId)});
    values.clear();
    values.put(_DB_CAD_CAMS_COLUMN_IS_DEFAULT, 0);
    db.update(_DB_TABLE_CAD_CAMS_NAME, values, _DB_CAD_CAMS_COLUMN_ID + "!=?", new String[]{String.valueOf(minCadCamId)});
  }

  /**
   * Inserts the four " BL" shades under theme 1 and again under theme 2, eight rows in total, all
   * with needSync 0.
   */
  private void toVersion27Update(SQLiteDatabase db){
    String[] bleachColors = new String[]{" BL1", " BL2", " BL3", " BL4"};
    for (int i = 0; i < 4; i++) {
      db.execSQL("INSERT INTO colors (colorTheme, color, needSync) VALUES (" + 1 + ", '" + bleachColors[i] + "', 0)");
    }
    for (int i = 0; i < 4; i++) {
      db.execSQL("INSERT INTO colors (colorTheme, color, needSync) VALUES (" + 2 + ", '" + bleachColors[i] + "', 0)");
    }
  }

  /**
   * Merges an existing " Bleach" shade into " BL1": orders using the first " BL1" id are pointed
   * at the " Bleach" row, " BL1" rows are deleted, and the " Bleach" row is renamed to " BL1",
   * keeping its id.
   */
  private void toVersion28Update(SQLiteDatabase db){
    String bleach = " Bleach";
    String bl = " BL1";

    String bleachColorId ="-1";

    Cursor cursor = db.query(_DB_TABLE_COLORS_NAME, new String[]{_DB_COLORS_COLUMN_ID}, _DB_COLORS_COLUMN_COLOR+"=?", new String[]{bleach}, null, null, null);

    // When no " Bleach" row exists, bleachColorId stays "-1" and the whole merge, including the
    // status reset at the end, is skipped.
    if(cursor != null&& cursor.getCount()>0) {
      cursor.moveToFirst();
      bleachColorId = cursor.getString(0);
    }
    if (cursor != null) cursor.close();

    if (!bleachColorId.equals("-1")) {

      String bl1ColorId = "-1";

      Cursor cursor2 = db.query(_DB_TABLE_COLORS_NAME, new String[]{_DB_COLORS_COLUMN_ID}, _DB_COLORS_COLUMN_COLOR+"=?", new String[]{bl}, null, null, null);

      if(cursor2 != null) {
        cursor2.moveToFirst();
        // Takes the id from the first matching row; toVersion27Update may have added " BL1" under
        // both themes.
        bl1ColorId = cursor2.getString(0);
        cursor2.close();
      }

      ContentValues values = new ContentValues();
      values.put(_DB_DETAILS_COLUMN_COLOR, bleachColorId);
      // details.color stores colors ids as text, so matching on the id string moves those orders
      // to the " Bleach" row.
      db.update(_DB_TABLE_DETAILS_NAME, values, _DB_DETAILS_COLUMN_COLOR+"=?", new String[]{bl1ColorId});

      // Removes every colors row labelled " BL1", in any theme, before the rename so that
      // afterwards only the renamed rows carry that label.
      db.delete(_DB_TABLE_COLORS_NAME, _DB_COLORS_COLUMN_COLOR + "=?", new String[]{bl});

      values.clear();
      values.put(_DB_COLORS_COLUMN_COLOR, bl);

      // Renames every " Bleach" row to " BL1"; their ids do not change, so orders pointing at them
      // keep working.
      db.update(_DB_TABLE_COLORS_NAME, values, _DB_COLORS_COLUMN_COLOR+"=?", new String[]{bleach});

      // Sets isSended to 0 for orders that are partly paid: payedMoney not 0 and below endPrice,
      // e.g. 500 paid of 1200.
      db.execSQL("UPDATE "+_DB_TABLE_DETAILS_NAME+" SET "+_DB_DETAILS_COLUMN_STATUS+" = 0 WHERE "+_DB_DETAILS_COLUMN_PAYED +" != 0 "+"AND "
              +_DB_DETAILS_COLUMN_PAYED + " < "+_DB_DETAILS_COLUMN_END_PRICE+";");
    }
  }

  /**
   * Adds the date column only if missing, since databases that passed through toVersion23Update
   * already have it, then stamps all existing rows with the current time in milliseconds.
   */
  private void toVersion29Update(SQLiteDatabase db){
    if (!hasColumn(db, _DB_TABLE_NEED_SYNC_ELEMENTS_NAME, _DB_NEED_SYNC_ELEMENTS_DATE)) {
      db.execSQL("ALTER TABLE " + _DB_TABLE_NEED_SYNC_ELEMENTS_NAME + " ADD COLUMN " + _DB_NEED_SYNC_ELEMENTS_DATE + " INTEGER;");
    }
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_NEED_SYNC_ELEMENTS_DATE, System.currentTimeMillis());
    db.update(_DB_TABLE_NEED_SYNC_ELEMENTS_NAME, values, null, null);
  }

  /**
   * Creates action_logs with the same columns as its CREATE string.
   */
  private void toVersion30Update(SQLiteDatabase db){
    db.execSQL("CREATE TABLE " + _DB_TABLE_ACTION_LOGS_NAME + " ("
            + _DB_ACTION_LOGS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _DB_ACTION_LOGS_COLUMN_TYPE + " TEXT, "
            + _DB_ACTION_LOGS_COLUMN_ELEMENT_ID + " INTEGER, "
            + _DB_ACTION_LOGS_COLUMN_MESSAGE + " TEXT, "
            + _DB_ACTION_LOGS_COLUMN_DATE + " INTEGER, "
            + _DB_ACTION_LOGS_COLUMN_IS_ADMIN_ACTION + " INTEGER, "
            + _DB_ACTION_LOGS_COLUMN_SYNC_SESSION_ID + " INTEGER"
            + ");");
  }

  /**
   * Adds date_created and date_updated to details unconditionally, and to temp_details only when
   * date_created is missing there; both are then filled from secondDate.
   */
  private void toVersion31Update(SQLiteDatabase db){
    Log.e("DB_UPDATING", "toVersion31Update():");
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_DATE_CREATED + " INTEGER;");
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_DATE_UPDATED + " INTEGER;");
    // Only date_created is checked, and both columns are added together, so the check relies on
    // the two being present or absent as a pair.
    if (!hasColumn(db, _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, _DB_DETAILS_COLUMN_DATE_CREATED)) {
      db.execSQL("ALTER TABLE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_DATE_CREATED + " INTEGER;");
      db.execSQL("ALTER TABLE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_DATE_UPDATED + " INTEGER;");
    }

    // Existing orders get secondDate as both their created and their updated date.
    db.execSQL("UPDATE " + _DB_TABLE_DETAILS_NAME + " SET " + _DB_DETAILS_COLUMN_DATE_CREATED + " = " + _DB_DETAILS_COLUMN_SECOND_DATE);
    db.execSQL("UPDATE " + _DB_TABLE_DETAILS_NAME + " SET " + _DB_DETAILS_COLUMN_DATE_UPDATED + " = " + _DB_DETAILS_COLUMN_SECOND_DATE);
    db.execSQL("UPDATE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " SET " + _DB_DETAILS_COLUMN_DATE_CREATED + " = " + _DB_DETAILS_COLUMN_SECOND_DATE);
    db.execSQL("UPDATE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " SET " + _DB_DETAILS_COLUMN_DATE_UPDATED + " = " + _DB_DETAILS_COLUMN_SECOND_DATE);
  }

  /**
   * Creates the notes table for databases older than 32.
   */
  private void toVersion32Update(SQLiteDatabase db){
    Log.e("DB_UPDATING", "toVersion32Update():");
    db.execSQL("CREATE TABLE " + _DB_TABLE_NOTES_NAME + " ("
            + _DB_NOTES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _DB_NOTES_COLUMN_TITLE + " TEXT, "
            + _DB_NOTES_COLUMN_CONTENT + " TEXT, "
            + _DB_NOTES_COLUMN_TECHNICIAN_ID + " TEXT, "
            + _DB_NOTES_COLUMN_DATE_CREATED + " INTEGER, "
            + _DB_NOTES_COLUMN_DATE_UPDATED + " INTEGER, "
            + _DB_NOTES_COLUMN_DATE_ATTACHED + " INTEGER, "
            + _DB_NOTES_COLUMN_NEED_ALARM + " INTEGER, "
            + _DB_NOTES_COLUMN_IS_FAVORITE + " INTEGER, "
            + _DB_NOTES_COLUMN_IS_DONE + " INTEGER, "
            + _DB_NOTES_COLUMN_NEED_SYNC + " INTEGER"
            + ");");
  }

  /**
   * Adds kind to type_prosthesis and sets "general" on every existing row, the same kind that
   * insertDefTypeProsthesis gives new installs.
   */
  private void toVersion33Update(SQLiteDatabase db){
    Log.e("DB_UPDATING", "toVersion33Update():");
    db.execSQL("ALTER TABLE " + _DB_TABLE_TYPE_PROSTHESIS_NAME + " ADD COLUMN " + _DB_TYPE_PROSTHESIS_COLUMN_KIND + " TEXT;");
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_TYPE_PROSTHESIS_COLUMN_KIND, "general");
    db.update(_DB_TABLE_TYPE_PROSTHESIS_NAME, values, null, null);
  }

  /**
   * Moves orders with status 1, a non-zero end price and no payment to status 2, in both details
   * tables.
   */
  private void toVersion34Update(SQLiteDatabase db) {
    Log.e("DB_UPDATING", "toVersion34Update():");
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_DETAILS_COLUMN_STATUS, 2);

    // The double 0.00005 is concatenated as Java prints it, "5.0E-5", which SQLite reads as a real
    // literal. Example: status 1, endPrice 1500.0, payedMoney 0.0 becomes status 2; endPrice 0.0
    // stays unchanged.
    db.update(_DB_TABLE_DETAILS_NAME, values,
            _DB_DETAILS_COLUMN_STATUS + "=1 AND ABS(" + _DB_DETAILS_COLUMN_END_PRICE +")>"+ 0.00005 +" AND ABS(" + _DB_DETAILS_COLUMN_PAYED + ")<"+ 0.00005, null);
    db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, values, _DB_DETAILS_COLUMN_STATUS + "=1 AND ABS(" +
            _DB_DETAILS_COLUMN_END_PRICE + ")>"+ 0.00005 +" AND ABS(" + _DB_DETAILS_COLUMN_PAYED + ")<"+ 0.00005, null);
  }

  /**
   * Adds order_color to details always and to temp_details only when missing, then fills every row
   * of both tables with Color.WHITE.
   */
  private void toVersion35Update(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + _DB_TABLE_DETAILS_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_ORDER_COLOR + " INTEGER;");
    if (!hasColumn(db, _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, _DB_DETAILS_COLUMN_ORDER_COLOR)) {
      db.execSQL("ALTER TABLE " + _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME + " ADD COLUMN " + _DB_DETAILS_COLUMN_ORDER_COLOR + " INTEGER;");
    }
    ContentValues values = new ContentValues();
    values.clear();
    values.put(_DB_DETAILS_COLUMN_ORDER_COLOR, Color.WHITE);
    db.update(_DB_TABLE_DETAILS_NAME, values, null, null);
    db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, values, null, null);
  }

  /**
   * Tells whether a table has a column by reading the column list of an empty query result;
   * getColumnIndex returns -1 for an absent name.
   */
  private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
    // The limit "0" returns no rows but still carries the column names, so the check does not read
    // table data.
    Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
    try {
      return cursor.getColumnIndex(column) >= 0;
    } finally {
      cursor.close();
    }
  }

  /**
   * Fills the given ContentValues with every technicians column except _id for an admin row: login
   * from preferences in email, password from preferences, visible, needSync, needGSync and
   * is_admin set to 1, and empty strings or 0 elsewhere. It returns the same object it was passed.
   */
  private ContentValues setTechnicianAdmin(ContentValues values) {
    // The second argument is the default used when the preference key is absent.
    String prefPassword = SharedPreferenceHelper.getString(mContext, "prefPassword", String.valueOf(111111));
    String prefLogin = SharedPreferenceHelper.getString(mContext, "prefLogin", "");

    // Clearing first means a reused ContentValues carries no leftover columns into the insert.
    values.clear();
    values.put(_DB_TECHNICIANS_COLUMN_SONAME, "admin");
    values.put(_DB_TECHNICIANS_COLUMN_NAME, "");
    values.put(_DB_TECHNICIANS_COLUMN_PATRONYMIC, "");
    values.put(_DB_TECHNICIANS_COLUMN_PHONE, "");
    values.put(_DB_TECHNICIANS_COLUMN_EMAIL, prefLogin);
    values.put(_DB_TECHNICIANS_COLUMN_ADDRESS, "");
    values.put(_DB_TECHNICIANS_COLUMN_INFORM, "");
    values.put(_DB_TECHNICIANS_COLUMN_TACK_FIELD, "");
    values.put(_DB_TECHNICIANS_COLUMN_AVATAR, "");
    values.put(_DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT, 0);
    values.put(_DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT, 0);
    values.put(_DB_TECHNICIANS_COLUMN_VISIBLE, 1);
    values.put(_DB_TECHNICIANS_COLUMN_NEED_SYNC, 1);
    values.put(_DB_TECHNICIANS_COLUMN_NEED_GSYNC, 1);
    values.put(_DB_TECHNICIANS_COLUMN_PASSWORD, prefPassword);
    values.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, 1);

    return values;
  }

  /**
   * Создания таблицы для хранения настроек
   */
  private static final String _DB_CREATE_CREATE_TABLES_LOCAL_DB_SETTINGS = "CREATE TABLE "
          + _DB_TABLE_SETTINGS_NAME
          + " ("
          + _DB_SETTINGS_COLUMN_KEY
          + " TEXT PRIMARY KEY,"
          + _DB_SETTINGS_COLUMN_VALUE
          + " TEXT,"
          + _DB_SETTINGS_COLUMN_NEED_SYNC
          + " INTEGER,"+
          _DB_SETTINGS_COLUMN_NEED_GSYNC
          + " INTEGER"
          + ");";

  /**
   * Tries the helper's normal open, which runs onConfigure, onCreate or onUpgrade as needed;
   * synchronized so only one thread opens through the helper at a time.
   */
  @Override
  public synchronized SQLiteDatabase getReadableDatabase(){
    SQLiteDatabase db = null;
    try {
      db = super.getReadableDatabase();
    } catch (Exception e) {
      Log.e(TAG_DEBUG, e.getMessage());
      File file = mContext.getDatabasePath(DB_LOCAL_NAME);
      String db_PATH = file.getAbsolutePath();
      Log.e(TAG_DEBUG, "db_PATH="+db_PATH);
      // The fallback opens or creates the file at the helper's own path directly through
      // SQLiteDatabase, so onConfigure, onCreate and onUpgrade are not run for this handle.
      db = SQLiteDatabase.openOrCreateDatabase(db_PATH, null);
    }
    return db;
  }

  /**
   * Same open-then-fallback sequence as getReadableDatabase, for the writable handle.
   */
  @Override
  public synchronized SQLiteDatabase getWritableDatabase(){
    SQLiteDatabase db = null;
    try {
      db = super.getWritableDatabase();
    } catch (Exception e) {
      Log.e(TAG_DEBUG, e.getMessage());
      File file = mContext.getDatabasePath(DB_LOCAL_NAME);
      String db_PATH = file.getAbsolutePath();
      Log.e(TAG_DEBUG, "db_PATH="+db_PATH);
      db = SQLiteDatabase.openOrCreateDatabase(db_PATH, null);
    }
    return db;
  }

  /**
   * The helper calls onConfigure before onCreate or onUpgrade, so the journal mode is set before
   * any schema work.
   */
  @Override
  public void onConfigure(SQLiteDatabase db) {
    super.onConfigure(db);

    // WAL отключён
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // With write-ahead logging off, committed data is written to the main database file rather
      // than a separate -wal file; the call exists from API 16, hence the version check.
      db.disableWriteAheadLogging();
    }
  }

  /**
   * Метод для получения единственного экземпляра (объекта)
   * @return объект класса ADTD_LocalDBHelper
   */
  public static synchronized ADTD_LocalDBHelper getInstance(){
    // Returns null until newInstance has created the instance.
    return mInstance; //возращаем единственный объект
  }
  /**
   * Creates the instance only when none exists; later calls ignore their Context. Unlike
   * getInstance it is not synchronized, so it relies on being called before other threads use the
   * helper.
   */
  public static void newInstance(Context context) {
    Log.d("my_logs", "ADTD_LocalDBHelper newInstance");
    if (mInstance==null){
      Log.d("my_logs", "ADTD_LocalDBHelper newInstance mInstance==null");
      mInstance=new ADTD_LocalDBHelper(context);
    }
  }

  /**
   * Creates nineteen tables and seeds them: one link row, two color themes with their shades, and
   * the default prosthesis types. It does not create the settings table, which onCreate creates
   * before calling it.
   */
  public static void createOtherTables(SQLiteDatabase db) {
    db.execSQL(_DB_QUERY_CREATE_TABLE_DOCTORS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_URLS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_PRICES);
    db.execSQL(_DB_QUERY_CREATE_TABLE_PRICES_FOR_TECHNICIAN);
    db.execSQL(_DB_QUERY_CREATE_TABLE_COLORS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_COLORS_THEME);
    db.execSQL(_DB_QUERY_CREATE_TABLE_TYPE_PROSTHESIS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_ELEMENT_PROSTHESIS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_CALCULATIONS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_CASTS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_CAD_CAMS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_RISE_PRICES_ELEMENTS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_DETAILS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_TEMP_DETAILS_FOR_CONFIRMING);
    db.execSQL(_DB_QUERY_CREATE_TABLE_CONFIRMED_DETAILS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_NEED_SYNC_ELEMENTS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_ACTION_LOGS);
    db.execSQL(_DB_QUERY_CREATE_TABLE_NOTES);


    // The seeded link has canDel 0 and both sync columns 0.
    db.execSQL("INSERT INTO " + _DB_TABLE_URLS_NAME + " (" + _DB_URLS_COLUMN_NAME + ", " + _DB_URLS_COLUMN_DESCRIPTION + ", " + _DB_URLS_COLUMN_URL + ", " + _DB_URLS_COLUMN_CAN_DEL + ", " + _DB_URLS_COLUMN_NEED_SYNC + ", " + _DB_URLS_COLUMN_NEED_GSYNC + ") VALUES ('navistom.net', 'Навигатор стоматологии', 'http://navistom.net/', 0, 0, 0)");
    // Theme 1 is inserted before its shades, and in a fresh table autoincrement gives it _id 1,
    // the id the shade inserts below hard-code.
    db.execSQL("INSERT INTO " + _DB_TABLE_COLORS_THEME_NAME + " (" + _DB_COLORS_THEME_COLUMN_NAME + ", " + _DB_COLORS_THEME_COLUMN_NEED_SYNC + ") VALUES ('VITA classic', 0)");

    // Inserts the twenty labels of colors under theme 1, each with needSync 0.
    for (String color : colors) {
      db.execSQL("INSERT INTO " +
              _DB_TABLE_COLORS_NAME +
              " (" + _DB_COLORS_COLUMN_COLOR_THEME + ", " + _DB_COLORS_COLUMN_COLOR + ", " + _DB_COLORS_COLUMN_NEED_SYNC + ") " +
              "VALUES (1, '" + color + "', 0)");
    }

    // Inserts the thirty labels of colors2 under theme 2 before that theme's row exists; the theme
    // inserted next gets _id 2 in a fresh table.
    for (String color : colors2) {
      db.execSQL("INSERT INTO " +
              _DB_TABLE_COLORS_NAME +
              " (" + _DB_COLORS_COLUMN_COLOR_THEME + ", " + _DB_COLORS_COLUMN_COLOR + ", " + _DB_COLORS_COLUMN_NEED_SYNC + ") " +
              "VALUES (2, '" + color + "', 0)");
    }

    // Second theme row; its autoincrement id 2 matches the colorTheme value the previous loop
    // wrote.
    db.execSQL("INSERT INTO " + _DB_TABLE_COLORS_THEME_NAME + " (" + _DB_COLORS_THEME_COLUMN_NAME + ", " + _DB_COLORS_THEME_COLUMN_NEED_SYNC + ") VALUES ('VITA 3DMaster', 0)");

    // Runs last, after type_prosthesis has been created.
    insertDefTypeProsthesis(db);
  }

  /**
   * Inserts three default prosthesis types with names from string resources, price 0.0 and a fixed
   * color each; for builds where isOnlineApp() is false, it also stores the ids "1", "2" and "3"
   * through setNeedPutPriceTypeProsthesis.
   */
  private static void insertDefTypeProsthesis(SQLiteDatabase db) {
    ArrayList<TypeProsthesis> typeProsthesesList = new ArrayList<>();
    // Names come from the application Context held by AppDTLab, not from mContext, so this static
    // method needs no helper instance.
    typeProsthesesList.add(new TypeProsthesis("-1", AppDTLab.Companion.getContext().getString(R.string.metal_ceramic), 0.0, Color.rgb(0x00, 0x99, 0xCC), 0, 0, 1, 1, "general", true));
    typeProsthesesList.add(new TypeProsthesis("-1", AppDTLab.Companion.getContext().getString(R.string.denture), 0.0, Color.rgb(0xCC, 0x33, 0x00), 1, 0, 0, 1, "general", true));
    typeProsthesesList.add(new TypeProsthesis("-1", AppDTLab.Companion.getContext().getString(R.string.veener), 0.0, Color.rgb(0x33, 0xCC, 0x00), 0, 1, 0, 1, "general", true));

    // Each row is built from the object's fields; the id "-1" passed to the constructor is not
    // inserted, so SQLite assigns ids 1, 2 and 3 in a fresh table.
    for (TypeProsthesis tp : typeProsthesesList) {
      db.execSQL("INSERT INTO " + _DB_TABLE_TYPE_PROSTHESIS_NAME + " (" +
              _DB_TYPE_PROSTHESIS_COLUMN_NAME + ", " + _DB_TYPE_PROSTHESIS_COLUMN_PRICE +
              ", " + _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST + ", " +
              _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM + ", " + _DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE
              + ", " + _DB_TYPE_PROSTHESIS_COLUMN_COLOR + ", " + _DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC + ", " +
              _DB_TYPE_PROSTHESIS_COLUMN_KIND +
              ") VALUES ('" + tp.name + "', " + tp.price + ", " + tp.needCast + ", " + tp.needCAD_CAM + ", "
              + tp.removable + ", " + tp.colorTypeProsthesis + ", " + tp.needSync + ", '" + tp.kind + "')");
    }

    // The stored ids "1" to "3" match the ids the three rows just inserted receive in a fresh
    // table.
    if (!FlavorsUtilKt.isOnlineApp()) {
      Set<String> set = new HashSet<>();
      set.add("1");
      set.add("2");
      set.add("3");
      SharedPreferenceHelper.setNeedPutPriceTypeProsthesis(AppDTLab.Companion.appContext(), set);
    }
  }

  /**
   * Copies the database file into FilePaths.DB_DIRECTORY under the name DB_LOCAL_NAME through
   * DBCopyUtil; any exception is printed and swallowed, so onUpgrade continues either way.
   */
  private void backupDB() {
    try {
      DBCopyUtil util = new DBCopyUtil();
      String db_PATH = "//data//com.quatetia.adtd.online//databases//"+ADTD_LocalDBHelper.DB_LOCAL_NAME;
      // The arguments are the target directory, the source path built above and the file name for
      // the copy.
      util.exportDBToStorage(FilePaths.DB_DIRECTORY, db_PATH, ADTD_LocalDBHelper.DB_LOCAL_NAME);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
