/*
 * Flattens app model objects into semicolon-separated text strings used as sync messages. Each
 * entity type has a builder that joins its fields in a fixed order, and a delete builder that
 * returns only the entity's _id. Detail operations (price change, delete or restore, payment,
 * decompose, combine) build their strings from the ids, flags and amounts passed in. Rise-element
 * messages also unpack two JSON criterion strings into comma-separated id lists, so commas nest
 * inside the semicolon fields. The field order in each method is the message layout, so reordering
 * or adding a field changes what any reader of these strings must expect.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Patient;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMessageGenerator {
    public static final String TAG = "SyncMessageGenerator";

    /**
     * Layout is _id;soname;name;phone;email. Fields are concatenated as they are, so a null field
     * appears as the text null, and a ';' inside a value would shift every later field for
     * anything splitting on ';'.
     */
    public static String getDoctorMessage(Doctor doctor) {
        String message = "";
        message += doctor._id + ";";
        message += doctor.soname + ";";
        message += doctor.name + ";";
        message += doctor.phone + ";";
        message += doctor.email;
        return message;
    }

    /**
     * A delete message carries only the id, so the entity is identified by _id alone.
     */
    public static String getDoctorDeleteMessage(Doctor doctor) {
        return doctor._id;
    }

    /**
     * Same layout as the doctor message plus a sixth field, isDefault, in its string form.
     */
    public static String getCastMessage(Cast cast) {
        String message = "";
        message += cast._id + ";";
        message += cast.soname + ";";
        message += cast.name + ";";
        message += cast.phone + ";";
        message += cast.email + ";";
        message += cast.isDefault;
        return message;
    }

    public static String getCastDeleteMessage(Cast cast) {
        return cast._id;
    }

    /**
     * Layout is _id;soname;name;phone;email;password, with the password placed in the text as held
     * on the object.
     */
    public static String getTechnicianMessage(Technician technician) {
        String message = "";
        message += technician._id + ";";
        message += technician.soname + ";";
        message += technician.name + ";";
        message += technician.phone + ";";
        message += technician.email + ";";
        message += technician.password;
        return message;
    }

    public static String getTechnicianDeleteMessage(Technician technician) {
        return technician._id;
    }

    /**
     * Unlike doctor and cast there is no soname field, giving _id;name;phone;email;isDefault.
     */
    public static String getCadCamMessage(CAD_CAM cadCam) {
        String message = "";
        message += cadCam._id + ";";
        message += cadCam.name + ";";
        message += cadCam.phone + ";";
        message += cadCam.email + ";";
        message += cadCam.isDefault;
        return message;
    }

    public static String getCadCamDeleteMessage(CAD_CAM cadCam) {
        return cadCam._id;
    }

    /**
     * Three fields: _id;name;price.
     */
    public static String getElementProsthesisMessage(ElementProsthesis elementProsthesis) {
        String message = "";
        message += elementProsthesis._id + ";";
        message += elementProsthesis.name + ";";
        message += elementProsthesis.price;
        return message;
    }

    public static String getElementProsthesisDeleteMessage(ElementProsthesis elementProsthesis) {
        return elementProsthesis._id;
    }

    /**
     * Seven fields ending in three flags:
     * _id;name;price;colorTypeProsthesis;removable;needCast;needCAD_CAM.
     */
    public static String getTypeProsthesisMessage(TypeProsthesis typeProsthesis) {
        String message = "";
        message += typeProsthesis._id + ";";
        message += typeProsthesis.name + ";";
        message += typeProsthesis.price + ";";
        message += typeProsthesis.colorTypeProsthesis + ";";
        message += typeProsthesis.removable + ";";
        message += typeProsthesis.needCast + ";";
        message += typeProsthesis.needCAD_CAM;
        return message;
    }

    public static String getTypeProsthesisDeleteMessage(TypeProsthesis typeProsthesis) {
        return typeProsthesis._id;
    }

    /**
     * The two criterion fields are JSON strings turned into comma lists, so types a and b give
     * _id;name;a,b;<element ids>;price. If a criterion is null, empty or fails to parse, its field
     * is empty or partial, but the separators stay, so the message still has five fields.
     */
    public static String getRiseElementMessage(RiseElement riseElement) {
        String message = "";
        message += riseElement._id + ";";
        message += riseElement.name + ";";
        message += getCriterionTypeProsthesis(riseElement.criterion_typeProsthesis) + ";";
        message += getCriterionElementProsthesis(riseElement.criterion_elementProsthesis) + ";";
        message += riseElement.price;
        return message;
    }

    /**
     * Reads {"typesProsthesis":[{"typeProsthesis":id},...]} and joins the ids with commas; for ids
     * 4 and 9 the loop builds "4,9," and the trim below gives "4,9".
     */
    private static String getCriterionTypeProsthesis(String jsonTPElList) {
        String ids = "";
        if (jsonTPElList != null && !jsonTPElList.isEmpty()) {
            try {
                JSONObject criterion = new JSONObject(jsonTPElList);
                JSONArray jsonArray = criterion.getJSONArray("typesProsthesis");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    ids += jsonItem.getString("typeProsthesis");
                    ids += ",";
                }
                // Removes the trailing comma; a string of length 0 or 1 is left unchanged.
                if (ids.length() > 1)
                    ids = ids.substring(0, ids.length() - 1);
            } catch (JSONException ex) {
                // On a parse failure the ids gathered before it are returned as built, possibly
                // still ending in a comma, and only this log line records the error.
                Log.e(TAG, "Json parsing TypeProsthesis error: " + ex.getMessage());
            }
        } else {
            // Null or empty input yields an empty id list.
            Log.e(TAG, "Couldn't get json from server.");
        }
        return ids;
    }

    /**
     * Same parsing as getCriterionTypeProsthesis, but it reads the elementsProsthesis array and
     * each item's elementProsthesis key.
     */
    private static String getCriterionElementProsthesis(String jsonTPElList) {
        String ids = "";
        if (jsonTPElList != null && !jsonTPElList.isEmpty()) {
            try {
                JSONObject criterion = new JSONObject(jsonTPElList);
                JSONArray jsonArray = criterion.getJSONArray("elementsProsthesis");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    ids += jsonItem.getString("elementProsthesis");
                    ids += ",";
                }
                if (ids.length() > 1)
                    ids = ids.substring(0, ids.length() - 1);
            } catch (JSONException ex) {
                Log.e(TAG, "Json parsing ElementProsthesis error: " + ex.getMessage());
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
        }
        return ids;
    }

    public static String getRiseElementDeleteMessage(RiseElement riseElement) {
        return riseElement._id;
    }

    /**
     * return templ:
     *      _idDetail;EndPrice
     * */
    public static String getChangePriceMessage(Detail detail) {
        String message = "";
        message += detail._id + ";";
        message += detail.endPrice;
        return message;
    }

    /**
     * return templ:
     *      _idDetail
     * */
    public static String getDeleteMessage(Detail detail) {
        return detail._id;
    }

    /**
     * return template: action;templateDetailDTO<String>
     * action = 0 (restore), 1 (delete);
     * templateDetailDTO - message with id details which are delete or restore.
     * */
    public static String getDeleteMessage(ArrayList<String> details, boolean deleteRes) {
        StringBuilder message = new StringBuilder();
        // deleteRes true writes 0 and false writes 1 as the action code.
        message.append((deleteRes) ? "0" : "1").append(";");
        // Ids follow the action, joined by ';' with no trailing separator: ["12","15"] with
        // deleteRes true gives 0;12;15, and an empty list gives 0;.
        for (int i = 0; i < details.size(); i++) {
            message.append(details.get(i));
            if (i < details.size()-1)
                message.append(";");
        }
        return message.toString();
    }

    /**
     * return template: Detail1;Detail2;Detail3; ... ;Detail"X"
     * */
    public static String getPaymentMessage(String[] details) {
        StringBuilder message = new StringBuilder();

        // Joins the given strings with ';' and no trailing separator; an empty array gives an
        // empty string.
        for (int i = 0; i < details.length; i++) {
            message.append(details[i]);
            if (i < details.length-1)
                message.append(";");
        }

        return message.toString();
    }

    /**
     * return template: idDetail1;idDetail2; .. ;idDetail"X"
     * */
    public static String getPaymentMessage(HashMap<Detail, Double> details) {
        StringBuilder message = new StringBuilder();

        // Only each key's _id is used and the Double values are ignored; order follows HashMap
        // iteration order, not insertion order.
        for (Map.Entry<Detail, Double> entry : details.entrySet()) {
            Detail p = entry.getKey();
            message.append(p._id).append(";");
        }
        // Strips the trailing ';'; the check keeps an empty map from calling deleteCharAt(-1),
        // which would throw.
        if (message.length() > 0)
            message.deleteCharAt(message.length() - 1);

        return message.toString();
    }

    /**
     * return template: action;PaymentType;idDetail1;Cost1;idDetail2;Cost2;idDetail3;Cost3 .. idDetail'X';Cost'X'
     * action = 0 (add), 1 (delete)
     * */
    public static String getPaymentMessage(HashMap<Detail, Double>  details, boolean addPayment, int paymentType) {
        StringBuilder message = new StringBuilder();
        // addPayment true writes 0 and false writes 1, followed by the payment type code.
        message.append((addPayment) ? "0" : "1").append(";");
        message.append(paymentType).append(";");
        // Each entry adds id;cost, with the Double written by StringBuilder.append (for example
        // 150.0), in HashMap iteration order.
        for (Map.Entry<Detail, Double> entry : details.entrySet()) {
            Detail key = entry.getKey();
            Double value = entry.getValue();
            message.append(key._id).append(";");
            message.append(value).append(";");
        }
        // The ';' after paymentType is always present, so this cannot fail; with an empty map the
        // result is just action;paymentType.
        message.deleteCharAt(message.length() - 1); //delete last ';'
        Log.e(TAG, "builder must be without ; " + message.toString());
        return message.toString();
    }

    /**
     * return template: Detail"X" A[idA1 a1 a2 a3; idA2 b1 b2 b3]; B[]; C[]; ... N[]
     * Detail"X" - id общей детали.
     * a1 a2 a3;
     * Alfabet'N' - идентификаторы типов деталей на|из которых поделена общая деталь.
     * a1 - идентификатор единицы прайса;
     * a2 - стоимость единицы прайса;
     * a3 - идентификатор пациента (возможно пустая строчка);
     * */
    public static String getDecomposedDetailsMessage(String[] details) {
        // Only joins the given strings with ';' between them; it neither builds nor checks the
        // bracketed layout described above.
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < details.length; i++) {
            message.append(details[i]);
            if (i < details.length-1)
                message.append(";");
        }
        return message.toString();
    }

    /**
     * @param details - array id details which will be combined
     * @return idDetailOut;id1;id2;...;patientName;patientSex;patientAge
     */
    public static String getCombineDetailsMessage(String idDetailOut, int[] details, Patient patient) {
        // Every id, including the last, is followed by ';' because the patient fields come after
        // them: idDetailOut 7 with ids {3,4} gives 7;3;4;name;sex;age. patient must not be null,
        // and its name is trimmed.
        StringBuilder message = new StringBuilder();
        message.append(idDetailOut).append(";");
        for (int i = 0; i < details.length; i++) {
            message.append(details[i]).append(";");
        }

        message.append(patient.getName().trim()).append(";");
        message.append(patient.getSex()).append(";");
        message.append(patient.getAge());
        return message.toString();
    }

    /**
     * Layout is _id;doctorId;elementId;newPrice.
     */
    public static String getPriceMessage(Price price) {
        String message = "";
        message += price._id + ";";
        message += price.doctorId + ";";
        message += price.elementId + ";";
        message += price.newPrice;
        return message;
    }

    public static String getPriceDeleteMessage(Price price) {
        return price._id;
    }

    /**
     * Same layout as the doctor price overload, with technicianId in the second field; Java picks
     * the overload from the argument's static type.
     */
    public static String getPriceMessage(PriceForTechnician price) {
        String message = "";
        message += price._id + ";";
        message += price.technicianId + ";";
        message += price.elementId + ";";
        message += price.newPrice;
        return message;
    }

    public static String getPriceDeleteMessage(PriceForTechnician price) {
        return price._id;
    }
}
