package com.quatetia.adtd.adtlab.appCore.utils;

import android.text.TextUtils;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns an order (Detail) into the texts and flags that the order lists show: the teeth summary
 * by prosthesis type, the elements and rise elements, the date line and the media flags.
 * <p>
 * The order strings it reads are the JSON forms written by the order screens:
 * teeth {"teeth":[{"tooth":"11","typeProsthesis":"id","tooth_color":"-16777216"}, ...]},
 * elementsProsthesis {"elementsProsthesis":[{"elementProsthesis":"id","count":"2"}, ...]} and
 * riseElements {"riseElements":[{"riseElement":"id"}, ...]}. Malformed or empty strings count as
 * "nothing selected". Photos and audios are ';'-separated lists where the literals "photos" and
 * "audios" stand for an empty list.
 * <p>
 * Type, element and rise element names are looked up through the repositories, so the methods
 * that need names should run off the main thread when the local database is used.
 */
public final class OrderVisualiser {

    private static final String TAG = "OrderVisualiser";

    /**
     * A first date is shown in the lists for this long after it has passed (10 hours); after
     * that the list shows the second date.
     */
    private static final long FIRST_DATE_SHOWN_AFTER_MS = 10 * 3_600_000L;

    /**
     * The same short form the order lists used before: day.month-abbrev.yy HH:mm.
     */
    private static final String LIST_DATE_PATTERN = "dd.MMM.yy HH:mm";

    /**
     * Separator after every line of {@link #countElementsProsthesis(Detail)}. Three characters,
     * as the callers cut the last three characters off.
     */
    private static final String ELEMENTS_SEPARATOR = ",\n ";

    /**
     * Separator between the lines of {@link #countRiseElements(Detail)}, and the end of that text.
     * The end is three characters long: callers cut two or three characters off it.
     */
    private static final String RISE_ELEMENTS_SEPARATOR = ",\n  ";
    private static final String RISE_ELEMENTS_END = ".  ";

    private static final String UNKNOWN_NAME = "?";

    private OrderVisualiser() {
    }

    // ============================================================================================
    // Order items
    // ============================================================================================

    /**
     * Builds the list entry of one order.
     *
     * @param detail         the order
     * @param dateTimeMillis the day the list shows, or 0 for lists that are not bound to a day.
     *                       For a day list the date line shows whichever date of the order falls
     *                       on that day. Otherwise the first date is shown until 10 hours after it
     *                       and then the second date.
     */
    public static OrderItem makeOrderItem(Detail detail, long dateTimeMillis) {
        long firstDate = parseLong(detail.firstDate);
        long secondDate = parseLong(detail.secondDate);

        boolean showFirstDate;
        if (dateTimeMillis > 0 && isOnSameDay(firstDate, dateTimeMillis) && detail.isFirstDate()) {
            showFirstDate = true;
        } else if (dateTimeMillis > 0 && isOnSameDay(secondDate, dateTimeMillis) && detail.isSecondDate()) {
            showFirstDate = false;
        } else {
            showFirstDate = detail.isFirstDate()
                    && firstDate + FIRST_DATE_SHOWN_AFTER_MS > System.currentTimeMillis();
        }

        String typeDate;
        String textDate;
        boolean configTextViewDate;
        SimpleDateFormat sdf = new SimpleDateFormat(LIST_DATE_PATTERN, Locale.getDefault());
        if (showFirstDate) {
            typeDate = AppDTLab.Companion.getResString(R.string.details_firstDateTextSmall);
            textDate = sdf.format(new Date(firstDate));
            configTextViewDate = detail.isFirstDate();
        } else {
            typeDate = AppDTLab.Companion.getResString(R.string.details_secondDateTextSmall);
            textDate = sdf.format(new Date(secondDate));
            configTextViewDate = detail.isSecondDate();
        }

        List<ToothEntry> teeth = parseTeeth(detail);
        Map<String, TypeProsthesis> types = findTypes(teeth);

        return new OrderItem(
                typeDate,
                textDate,
                generateTeethText(teeth, types),
                configTextViewDate,
                detail.hasAdvance(),
                getAudioVisibility(detail),
                getPhotoVisibility(detail),
                getElementsProsthesisVisibility(detail),
                isInterimStage(teeth, types),
                detail);
    }

    /**
     * Orders the given orders so that the orders of one combination (same combinedDetailId) stand
     * together, combinations by their combined id and the orders inside one combination by id.
     * Ids are compared as numbers when both are numeric (local database), otherwise as strings
     * (Firebase keys, which sort by creation time).
     * <p>
     * Every order gets the position of its combination as sortId, so all orders of one
     * combination share a sortId. A later stable sort by sortId, ascending or descending, keeps
     * the combinations together and the order inside them.
     *
     * @return a new mutable list; the given list is not changed
     */
    public static List<Detail> sortCombinedOrdersById(List<Detail> details) {
        List<Detail> sorted = new ArrayList<>(details);
        Collections.sort(sorted, (d1, d2) -> {
            int result = compareIds(groupIdOf(d1), groupIdOf(d2));
            return (result != 0) ? result : compareIds(d1._id, d2._id);
        });

        int groupIndex = -1;
        String lastGroupId = null;
        for (Detail detail : sorted) {
            String groupId = groupIdOf(detail);
            if (lastGroupId == null || !lastGroupId.equals(groupId)) {
                groupIndex++;
                lastGroupId = groupId;
            }
            detail.sortId = groupIndex;
        }
        return sorted;
    }

    // ============================================================================================
    // Teeth and prosthesis types
    // ============================================================================================

    /**
     * HTML text listing the prosthesis types of the order with their counts, each type name in the
     * type's colour, e.g. {@code <font color="#FF0000">Crown</font> - 3, <br><font ...>}. Types are
     * in the order of the teeth. An order without teeth gives "".
     */
    public static String generateTeethText(Detail detail) {
        List<ToothEntry> teeth = parseTeeth(detail);
        return generateTeethText(teeth, findTypes(teeth));
    }

    /**
     * Counts the prosthesis types of the order. A removable type counts once per jaw it is on
     * (and once if its teeth are on no jaw), any other type once per tooth, as in the price
     * calculation.
     *
     * @param count  filled with type id to count; counts of a type already in the map are added to
     * @param names  filled with type id to type name
     * @param colors filled with type id to colour (ARGB) when not null. The colour is the one
     *               stored with the tooth, or the type's own colour.
     */
    public static void countTypeProsthesis(Detail detail,
                                           Map<String, Integer> count,
                                           Map<String, String> names,
                                           Map<String, Integer> colors) {
        List<ToothEntry> teeth = parseTeeth(detail);
        countTypeProsthesis(teeth, findTypes(teeth), count, names, colors);
    }

    // ============================================================================================
    // Elements and rise elements
    // ============================================================================================

    /**
     * The elements of the order with their counts, one per line: " Name - 2,\n Other - 1,\n ".
     * The text starts with one space and every line ends with ",\n " (three characters), so a
     * caller cuts the first character and the last three to get the bare list. No elements give
     * "".
     */
    public static String countElementsProsthesis(Detail detail) {
        if (detail == null) return "";
        StringBuilder result = new StringBuilder();
        try {
            JSONArray elements = readArray(detail.elementsProsthesis, "elementsProsthesis");
            if (elements == null) return "";
            String countFormat = AppDTLab.Companion.getResString(R.string.countFormat);
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                String id = element.getString("elementProsthesis");
                // count is written as a string ("2"); optInt reads it as a number, which the
                // count format expects.
                int amount = element.optInt("count", 1);
                result.append(elementProsthesisName(id))
                        .append(" - ")
                        .append(String.format(countFormat, amount))
                        .append(ELEMENTS_SEPARATOR);
            }
        } catch (JSONException e) {
            Log.e(TAG, "countElementsProsthesis: " + e);
        }
        return (result.length() > 0) ? " " + result : "";
    }

    /**
     * The rise elements of the order, one per line: "  Name,\n  Other.  ". The text starts with
     * two spaces and ends with ".  " (three characters), so a caller can cut the first two and
     * the last three characters to get the bare list, or only the last two to keep the final dot.
     * No rise elements give "".
     */
    public static String countRiseElements(Detail detail) {
        if (detail == null) return "";
        List<String> names = new ArrayList<>();
        try {
            JSONArray riseElements = readArray(detail.riseElements, "riseElements");
            if (riseElements == null) return "";
            for (int i = 0; i < riseElements.length(); i++) {
                names.add(riseElementName(riseElements.getJSONObject(i).getString("riseElement")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "countRiseElements: " + e);
        }
        if (names.isEmpty()) return "";
        return "  " + TextUtils.join(RISE_ELEMENTS_SEPARATOR, names) + RISE_ELEMENTS_END;
    }

    // ============================================================================================
    // Flags
    // ============================================================================================

    /**
     * True when the order has at least one sound record.
     */
    public static boolean getAudioVisibility(Detail detail) {
        return detail != null && hasMedia(detail.audios, "audios");
    }

    /**
     * True when the order has at least one photo.
     */
    public static boolean getPhotoVisibility(Detail detail) {
        return detail != null && hasMedia(detail.photos, "photos");
    }

    /**
     * True when at least one prosthesis element is selected in the order.
     */
    public static boolean getElementsProsthesisVisibility(Detail detail) {
        if (detail == null) return false;
        try {
            JSONArray elements = readArray(detail.elementsProsthesis, "elementsProsthesis");
            return elements != null && elements.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    // ============================================================================================
    // Helpers
    // ============================================================================================

    private static String generateTeethText(List<ToothEntry> teeth, Map<String, TypeProsthesis> types) {
        if (teeth.isEmpty()) return "";
        Map<String, Integer> count = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        Map<String, Integer> colors = new HashMap<>();
        countTypeProsthesis(teeth, types, count, names, colors);

        String countFormat = AppDTLab.Companion.getResString(R.string.countFormat);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : count.entrySet()) {
            String typeId = entry.getKey();
            lines.add("<font color=\"" + String.format("#%06X", 0xFFFFFF & colors.get(typeId)) + "\">"
                    + escapeHtml(names.get(typeId)) + "</font> - "
                    + String.format(countFormat, entry.getValue()));
        }
        return TextUtils.join(", <br>", lines);
    }

    /**
     * countTypeProsthesis on teeth that are already parsed and types already looked up. Counts are
     * added to the ones already in count; names and colours are put only for types not yet there.
     */
    private static void countTypeProsthesis(List<ToothEntry> teeth, Map<String, TypeProsthesis> types,
                                            Map<String, Integer> count, Map<String, String> names,
                                            Map<String, Integer> colors) {
        Map<String, Integer> teethCount = new LinkedHashMap<>();
        Map<String, Boolean> upperJaw = new HashMap<>();
        Map<String, Boolean> lowerJaw = new HashMap<>();
        Map<String, Integer> toothColors = new HashMap<>();

        for (ToothEntry tooth : teeth) {
            Integer current = teethCount.get(tooth.type);
            teethCount.put(tooth.type, current == null ? 1 : current + 1);
            if (isUpperJaw(tooth.tooth)) upperJaw.put(tooth.type, true);
            if (isLowerJaw(tooth.tooth)) lowerJaw.put(tooth.type, true);
            if (tooth.color != null && !toothColors.containsKey(tooth.type)) {
                toothColors.put(tooth.type, tooth.color);
            }
        }

        for (Map.Entry<String, Integer> entry : teethCount.entrySet()) {
            String typeId = entry.getKey();
            TypeProsthesis type = types.get(typeId);

            int units;
            if (type != null && type.removable == 1) {
                units = (upperJaw.containsKey(typeId) ? 1 : 0) + (lowerJaw.containsKey(typeId) ? 1 : 0);
                if (units == 0) units = 1;
            } else {
                units = entry.getValue();
            }
            Integer before = count.get(typeId);
            count.put(typeId, before == null ? units : before + units);

            if (!names.containsKey(typeId)) {
                names.put(typeId, (type != null && type.name != null) ? type.name : UNKNOWN_NAME);
            }

            if (colors != null && !colors.containsKey(typeId)) {
                Integer color = toothColors.get(typeId);
                if (color == null) {
                    color = (type != null)
                            ? type.colorTypeProsthesis
                            : AppDTLab.Companion.getResColor(R.color.background_gray);
                }
                colors.put(typeId, color);
            }
        }
    }

    /**
     * An order is an interim stage when it has teeth and all of them are of interim types.
     */
    private static boolean isInterimStage(List<ToothEntry> teeth, Map<String, TypeProsthesis> types) {
        if (teeth.isEmpty()) return false;
        for (ToothEntry tooth : teeth) {
            TypeProsthesis type = types.get(tooth.type);
            if (type == null || !TypeProsthesis.KIND_INTERIM_STAGE.equals(type.kind)) return false;
        }
        return true;
    }

    private static List<ToothEntry> parseTeeth(Detail detail) {
        List<ToothEntry> result = new ArrayList<>();
        if (detail == null) return result;
        try {
            JSONArray teeth = readArray(detail.teeth, "teeth");
            if (teeth == null) return result;
            for (int i = 0; i < teeth.length(); i++) {
                JSONObject tooth = teeth.getJSONObject(i);
                String type = tooth.optString("typeProsthesis", "");
                int toothNumber = tooth.optInt("tooth", 0);
                Integer color = null;
                if (tooth.has("tooth_color")) {
                    try {
                        color = tooth.getInt("tooth_color");
                    } catch (JSONException ignored) {
                        // a colour that is not a number falls back to the type's colour
                    }
                }
                result.add(new ToothEntry(toothNumber, type, color));
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseTeeth: " + e);
        }
        return result;
    }

    /**
     * Looks every distinct type of the teeth up once. Types that cannot be found are left out.
     */
    private static Map<String, TypeProsthesis> findTypes(List<ToothEntry> teeth) {
        Map<String, TypeProsthesis> types = new HashMap<>();
        for (ToothEntry tooth : teeth) {
            if (types.containsKey(tooth.type)) continue;
            TypeProsthesis type = null;
            try {
                type = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(tooth.type);
            } catch (RuntimeException e) {
                // A type deleted from the local database (or an id that is not one) is unknown.
                Log.e(TAG, "type " + tooth.type + " not found: " + e);
            }
            // The Firebase repository answers an unknown id with an empty TypeProsthesis.
            types.put(tooth.type, (type != null && type._id != null) ? type : null);
        }
        return types;
    }

    private static String elementProsthesisName(String id) {
        try {
            ElementProsthesis element = ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(id);
            if (element != null && element.name != null) return element.name;
        } catch (RuntimeException e) {
            Log.e(TAG, "element " + id + " not found: " + e);
        }
        return UNKNOWN_NAME;
    }

    private static String riseElementName(String id) {
        try {
            RiseElement riseElement = RiseElementsRepo.Companion.getInstance().getRiseElement(id);
            if (riseElement != null && riseElement.name != null) return riseElement.name;
        } catch (RuntimeException e) {
            Log.e(TAG, "rise element " + id + " not found: " + e);
        }
        return UNKNOWN_NAME;
    }

    /**
     * The array under key in the JSON object json, or null when json is null or too short to
     * hold anything ("", "{}").
     */
    private static JSONArray readArray(String json, String key) throws JSONException {
        if (json == null || json.trim().length() <= 2) return null;
        JSONObject object = new JSONObject(json);
        return object.optJSONArray(key);
    }

    private static boolean hasMedia(String list, String emptyMarker) {
        if (list == null || list.isEmpty()) return false;
        for (String item : list.split(";")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty() && !trimmed.equals(emptyMarker)) return true;
        }
        return false;
    }

    /**
     * Teeth 11-28 (and milk teeth 51-65) are on the upper jaw, in FDI numbering.
     */
    private static boolean isUpperJaw(int tooth) {
        return (tooth >= 11 && tooth <= 28) || (tooth >= 51 && tooth <= 65);
    }

    /**
     * Teeth 31-48 (and milk teeth 71-85) are on the lower jaw.
     */
    private static boolean isLowerJaw(int tooth) {
        return (tooth >= 31 && tooth <= 48) || (tooth >= 71 && tooth <= 85);
    }

    private static String groupIdOf(Detail detail) {
        return (detail.combinedDetailId == null || detail.combinedDetailId.isEmpty())
                ? detail._id : detail.combinedDetailId;
    }

    private static final Comparator<String> ID_COMPARATOR = (id1, id2) -> {
        if (id1 == null || id2 == null) {
            return (id1 == null) ? ((id2 == null) ? 0 : -1) : 1;
        }
        try {
            return Long.compare(Long.parseLong(id1), Long.parseLong(id2));
        } catch (NumberFormatException e) {
            return id1.compareTo(id2);
        }
    };

    private static int compareIds(String id1, String id2) {
        return ID_COMPARATOR.compare(id1, id2);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0L;
        }
    }

    private static boolean isOnSameDay(long time, long day) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(day);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final class ToothEntry {
        final int tooth;
        final String type;
        final Integer color;

        ToothEntry(int tooth, String type, Integer color) {
            this.tooth = tooth;
            this.type = type;
            this.color = color;
        }
    }
}
