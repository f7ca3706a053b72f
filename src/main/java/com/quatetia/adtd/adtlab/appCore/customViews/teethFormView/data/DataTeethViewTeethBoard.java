/*
 * Keeps 32 tooth hit areas and a five-part button, draws them, and turns touch events into tooth
 * selections and a JSON payload for a listener. initializeTeethBoard must run first: it builds
 * each tooth from its drawable, places it on a grid scaled by scaleFactor, then re-selects any
 * teeth recorded in params. touch handles DOWN, MOVE and UP: DOWN toggles a tooth and fixes
 * whether the gesture adds or removes, MOVE applies that mode to teeth under the pointer, and DOWN
 * on the button writes the pressed teeth into params and hands them to the listener. The teeth,
 * array and button are static, so every board instance shares them.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Canvas;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTeethViewTeethBoard {

    /**
     * Gesture phases passed as touch's state argument; callers map their own motion events onto
     * these three values.
     */
    public static final int STATE_ACTION_DOWN = 0;
    public static final int STATE_ACTION_MOVE = 1;
    public static final int STATE_ACTION_UP = 2;

    /**
     * Set on the first DOWN of a gesture to decide whether later MOVE events select or unselect
     * the teeth under the pointer.
     */
    private static final int TRIGGER_MODE_ADD = 11;
    private static final int TRIGGER_MODE_REMOVE = 12;

    /**
     * Static, so it is shared by every board instance and a later initializeTeethBoard replaces it
     * for all of them.
     */
    private static DataTeethViewButtons btnNext;
    private boolean trigger = false;
    private int triggerMode;
    private String params;

    /**
     * Codes given to each tooth and written to and read from the JSON "tooth" field; they run
     * 11–18, 21–28, 31–38 and 41–48, so TOOTH_n does not equal n.
     */
    private static final int TOOTH_1 = 11;
    private static final int TOOTH_2 = 12;
    private static final int TOOTH_3 = 13;
    private static final int TOOTH_4 = 14;
    private static final int TOOTH_5 = 15;
    private static final int TOOTH_6 = 16;
    private static final int TOOTH_7 = 17;
    private static final int TOOTH_8 = 18;
    private static final int TOOTH_9 = 21;
    private static final int TOOTH_10 = 22;
    private static final int TOOTH_11 = 23;
    private static final int TOOTH_12 = 24;
    private static final int TOOTH_13 = 25;
    private static final int TOOTH_14 = 26;
    private static final int TOOTH_15 = 27;
    private static final int TOOTH_16 = 28;
    private static final int TOOTH_17 = 31;
    private static final int TOOTH_18 = 32;
    private static final int TOOTH_19 = 33;
    private static final int TOOTH_20 = 34;
    private static final int TOOTH_21 = 35;
    private static final int TOOTH_22 = 36;
    private static final int TOOTH_23 = 37;
    private static final int TOOTH_24 = 38;
    private static final int TOOTH_25 = 41;
    private static final int TOOTH_26 = 42;
    private static final int TOOTH_27 = 43;
    private static final int TOOTH_28 = 44;
    private static final int TOOTH_29 = 45;
    private static final int TOOTH_30 = 46;
    private static final int TOOTH_31 = 47;
    private static final int TOOTH_32 = 48;
    /**
     * Static like the array below; the same objects sit in teethArray, and these fields are only
     * used to fill it and set bounds.
     */
    private static DataTeethViewTooth tooth11 ;
    private static DataTeethViewTooth tooth12 ;
    private static DataTeethViewTooth tooth13 ;
    private static DataTeethViewTooth tooth14 ;
    private static DataTeethViewTooth tooth15 ;
    private static DataTeethViewTooth tooth16 ;
    private static DataTeethViewTooth tooth17 ;
    private static DataTeethViewTooth tooth18 ;
    private static DataTeethViewTooth tooth21 ;
    private static DataTeethViewTooth tooth22 ;
    private static DataTeethViewTooth tooth23 ;
    private static DataTeethViewTooth tooth24 ;
    private static DataTeethViewTooth tooth25 ;
    private static DataTeethViewTooth tooth26 ;
    private static DataTeethViewTooth tooth27 ;
    private static DataTeethViewTooth tooth28 ;
    private static DataTeethViewTooth tooth31 ;
    private static DataTeethViewTooth tooth32 ;
    private static DataTeethViewTooth tooth33 ;
    private static DataTeethViewTooth tooth34 ;
    private static DataTeethViewTooth tooth35 ;
    private static DataTeethViewTooth tooth36 ;
    private static DataTeethViewTooth tooth37 ;
    private static DataTeethViewTooth tooth38 ;
    private static DataTeethViewTooth tooth41 ;
    private static DataTeethViewTooth tooth42 ;
    private static DataTeethViewTooth tooth43 ;
    private static DataTeethViewTooth tooth44 ;
    private static DataTeethViewTooth tooth45 ;
    private static DataTeethViewTooth tooth46 ;
    private static DataTeethViewTooth tooth47 ;
    private static DataTeethViewTooth tooth48 ;
    /**
     * Draw and hit-test order; after initialization no slot is null, and where hit areas overlap
     * the lower index wins.
     */
    private static DataTeethViewTooth[] teethArray = new DataTeethViewTooth[32];
    /**
     * No-op listener used before initialization and after closeTeethView, so onButtonClicked can
     * be called without a null check.
     */
    private static OnTeethViewBoardButtonListener systemDummyListener = params -> {
    };
    private OnTeethViewBoardButtonListener listener = systemDummyListener;
    /**
     * Applied to teeth selected by touch; selectTooth reads its fields, so it must be set before
     * the user taps a tooth.
     */
    private TypeProsthesis typeProsthesis;

    /**
     * Paints teeth in array order and the button last so it sits on top; needs
     * initializeTeethBoard first, since btnNext and the slots start out null.
     */
    public void draw(Canvas canvas) {
        for (int i = 0; i < 32; i++) {
            drawSingleTooth(canvas, teethArray[i]);
        }
        btnNext.draw(canvas);
    }

    /**
     * teethArray[31] is the last slot filled during initialization, so together with btnNext it
     * shows that setup has finished.
     */
    public boolean isInitialized()
    {
        return btnNext != null && teethArray[31] != null;
    }

    /**
     * Rebuilds all 32 teeth and the button, discarding any earlier selection, then replays params
     * so a saved selection reappears. Each grid value c becomes c / (8019 / scaleFactor), which is
     * c * scaleFactor / 8019; with scaleFactor 1080, viewWidth is about 7.425 and tooth11's left
     * edge 1600 maps to about 215.5.
     */
    public void initializeTeethBoard(float scaleFactor, Context context, OnTeethViewBoardButtonListener listener) {
        this.listener = listener;
        tooth11 = new DataTeethViewTooth(context, R.drawable.tooth11, TOOTH_1);
        tooth12 = new DataTeethViewTooth(context, R.drawable.tooth12, TOOTH_2);
        tooth13 = new DataTeethViewTooth(context, R.drawable.tooth13, TOOTH_3);
        tooth14 = new DataTeethViewTooth(context, R.drawable.tooth14, TOOTH_4);
        tooth15 = new DataTeethViewTooth(context, R.drawable.tooth15, TOOTH_5);
        tooth16 = new DataTeethViewTooth(context, R.drawable.tooth16, TOOTH_6);
        tooth17 = new DataTeethViewTooth(context, R.drawable.tooth17, TOOTH_7);
        tooth18 = new DataTeethViewTooth(context, R.drawable.tooth18, TOOTH_8);
        tooth21 = new DataTeethViewTooth(context, R.drawable.tooth21, TOOTH_9);
        tooth22 = new DataTeethViewTooth(context, R.drawable.tooth22, TOOTH_10);
        tooth23 = new DataTeethViewTooth(context, R.drawable.tooth23, TOOTH_11);
        tooth24 = new DataTeethViewTooth(context, R.drawable.tooth24, TOOTH_12);
        tooth25 = new DataTeethViewTooth(context, R.drawable.tooth25, TOOTH_13);
        tooth26 = new DataTeethViewTooth(context, R.drawable.tooth26, TOOTH_14);
        tooth27 = new DataTeethViewTooth(context, R.drawable.tooth27, TOOTH_15);
        tooth28 = new DataTeethViewTooth(context, R.drawable.tooth28, TOOTH_16);
        tooth31 = new DataTeethViewTooth(context, R.drawable.tooth31, TOOTH_17);
        tooth32 = new DataTeethViewTooth(context, R.drawable.tooth32, TOOTH_18);
        tooth33 = new DataTeethViewTooth(context, R.drawable.tooth33, TOOTH_19);
        tooth34 = new DataTeethViewTooth(context, R.drawable.tooth34, TOOTH_20);
        tooth35 = new DataTeethViewTooth(context, R.drawable.tooth35, TOOTH_21);
        tooth36 = new DataTeethViewTooth(context, R.drawable.tooth36, TOOTH_22);
        tooth37 = new DataTeethViewTooth(context, R.drawable.tooth37, TOOTH_23);
        tooth38 = new DataTeethViewTooth(context, R.drawable.tooth38, TOOTH_24);
        tooth41 = new DataTeethViewTooth(context, R.drawable.tooth41, TOOTH_25);
        tooth42 = new DataTeethViewTooth(context, R.drawable.tooth42, TOOTH_26);
        tooth43 = new DataTeethViewTooth(context, R.drawable.tooth43, TOOTH_27);
        tooth44 = new DataTeethViewTooth(context, R.drawable.tooth44, TOOTH_28);
        tooth45 = new DataTeethViewTooth(context, R.drawable.tooth45, TOOTH_29);
        tooth46 = new DataTeethViewTooth(context, R.drawable.tooth46, TOOTH_30);
        tooth47 = new DataTeethViewTooth(context, R.drawable.tooth47, TOOTH_31);
        tooth48 = new DataTeethViewTooth(context, R.drawable.tooth48, TOOTH_32);
        btnNext = new DataTeethViewButtons(context);
        teethArray[0] = tooth11;
        teethArray[1] = tooth12;
        teethArray[2] = tooth13;
        teethArray[3] = tooth14;
        teethArray[4] = tooth15;
        teethArray[5] = tooth16;
        teethArray[6] = tooth17;
        teethArray[7] = tooth18;
        teethArray[8] = tooth21;
        teethArray[9] = tooth22;
        teethArray[10] = tooth23;
        teethArray[11] = tooth24;
        teethArray[12] = tooth25;
        teethArray[13] = tooth26;
        teethArray[14] = tooth27;
        teethArray[15] = tooth28;
        teethArray[16] = tooth31;
        teethArray[17] = tooth32;
        teethArray[18] = tooth33;
        teethArray[19] = tooth34;
        teethArray[20] = tooth35;
        teethArray[21] = tooth36;
        teethArray[22] = tooth37;
        teethArray[23] = tooth38;
        teethArray[24] = tooth41;
        teethArray[25] = tooth42;
        teethArray[26] = tooth43;
        teethArray[27] = tooth44;
        teethArray[28] = tooth45;
        teethArray[29] = tooth46;
        teethArray[30] = tooth47;
        teethArray[31] = tooth48;

        // layout coordinates are given on a 8019-unit grid and scaled down to the view
        float viewWidth = 8019.0f / scaleFactor;
        tooth11.setBounds(1600F / viewWidth, 75F / viewWidth, 2295F / viewWidth, 523F / viewWidth);
        tooth12.setBounds(1100F / viewWidth, 254F / viewWidth, 1610F / viewWidth, 727F / viewWidth);
        tooth13.setBounds(651F / viewWidth, 567F / viewWidth, 1166F / viewWidth, 1197F / viewWidth);
        tooth14.setBounds(445F / viewWidth, 1077F / viewWidth, 990F / viewWidth, 1645F / viewWidth);
        tooth15.setBounds(295F / viewWidth, 1540F / viewWidth, 915F / viewWidth, 2045F / viewWidth);
        tooth16.setBounds(140F / viewWidth, 2029F / viewWidth, 940F / viewWidth, 2754F / viewWidth);
        tooth17.setBounds(105F / viewWidth, 2704F / viewWidth, 808F / viewWidth, 3314F / viewWidth);
        tooth18.setBounds(148F / viewWidth, 3317F / viewWidth, 743F / viewWidth, 3784F / viewWidth);
        tooth21.setBounds(2310F / viewWidth, 75F / viewWidth, 3005F / viewWidth, 523F / viewWidth);
        tooth22.setBounds(3010F / viewWidth, 254F / viewWidth, 3510F / viewWidth, 727F / viewWidth);
        tooth23.setBounds(3450F / viewWidth, 567F / viewWidth, 3965F / viewWidth, 1197F / viewWidth);
        tooth24.setBounds(3625F / viewWidth, 1077F / viewWidth, 4170F / viewWidth, 1645F / viewWidth);
        tooth25.setBounds(3700F / viewWidth, 1540F / viewWidth, 4320F / viewWidth, 2045F / viewWidth);
        tooth26.setBounds(3675F / viewWidth, 2029F / viewWidth, 4475F / viewWidth, 2754F / viewWidth);
        tooth27.setBounds(3805F / viewWidth, 2704F / viewWidth, 4508F / viewWidth, 3314F / viewWidth);
        tooth28.setBounds(3875F / viewWidth, 3317F / viewWidth, 4470F / viewWidth, 3784F / viewWidth);

        // tooth31's left edge (2290) overlaps tooth41's right edge (2292); tooth31 comes earlier
        // in teethArray, so it takes touches in that narrow strip.
        tooth31.setBounds(2290F / viewWidth, 7610F / viewWidth, 2715F / viewWidth, 7894F / viewWidth);
        tooth32.setBounds(2715F / viewWidth, 7525F / viewWidth, 3155F / viewWidth, 7840F / viewWidth);
        tooth33.setBounds(3130F / viewWidth, 7187F / viewWidth, 3545F / viewWidth, 7646F / viewWidth);
        tooth34.setBounds(3315F / viewWidth, 6791F / viewWidth, 3720F / viewWidth, 7218F / viewWidth);
        tooth35.setBounds(3330F / viewWidth, 6313F / viewWidth, 3895F / viewWidth, 6822F / viewWidth);
        tooth36.setBounds(3345F / viewWidth, 5480F / viewWidth, 4095F / viewWidth, 6325F / viewWidth);
        tooth37.setBounds(3440F / viewWidth, 4785F / viewWidth, 4110F / viewWidth, 5510F / viewWidth);
        tooth38.setBounds(3560F / viewWidth, 4181F / viewWidth, 4115F / viewWidth, 4794F / viewWidth);

        tooth41.setBounds(1867F / viewWidth, 7610F / viewWidth, 2292F / viewWidth, 7894F / viewWidth);
        tooth42.setBounds(1430F / viewWidth, 7525F / viewWidth, 1870F / viewWidth, 7840F / viewWidth);
        tooth43.setBounds(1040F / viewWidth, 7187F / viewWidth, 1455F / viewWidth, 7646F / viewWidth);
        tooth44.setBounds(865F / viewWidth, 6791F / viewWidth, 1270F / viewWidth, 7218F / viewWidth);
        tooth45.setBounds(690F / viewWidth, 6313F / viewWidth, 1255F / viewWidth, 6822F / viewWidth);
        tooth46.setBounds(490F / viewWidth, 5480F / viewWidth, 1240F / viewWidth, 6325F / viewWidth);
        tooth47.setBounds(475F / viewWidth, 4785F / viewWidth, 1145F / viewWidth, 5510F / viewWidth);
        tooth48.setBounds(470F / viewWidth, 4181F / viewWidth, 1025F / viewWidth, 4794F / viewWidth);

        // The outer rectangle spans grid rows 4087–7085; the five part rectangles stack downward,
        // each starting about where the previous one ends, and narrow toward the bottom.
        btnNext.setBounds(1300f / viewWidth, 4087f / viewWidth,  3315f / viewWidth,  7085f / viewWidth);
        btnNext.setFirstPart(1300f / viewWidth, 4087f / viewWidth, 3315 / viewWidth, 5644 / viewWidth);
        btnNext.setSecondPart(1439 / viewWidth, 5643 / viewWidth, 3202 / viewWidth, 6180 / viewWidth);
        btnNext.setThirdPart(1554 / viewWidth, 6183 / viewWidth, 3082 / viewWidth, 6584 / viewWidth);
        btnNext.setFourPart(1746 / viewWidth,  6583 / viewWidth,  2927 / viewWidth, 6863 / viewWidth);
        btnNext.setFivePart(1950 / viewWidth,  6863 / viewWidth,  2707 / viewWidth, 7020 / viewWidth);

        // Must follow filling the array, because selectionTeeth matches rows against teethArray
        // entries; params is null on a first run, which selectionTeeth skips.
        selectionTeeth(params);

    }

    private void drawSingleTooth(Canvas canvas, DataTeethViewTooth tooth) {
        tooth.draw(canvas);
    }


    /**
     * Returns true when the event hit a tooth or the button, and false otherwise, including every
     * UP. Teeth are tested before the button, so a DOWN inside both would toggle the tooth and not
     * fire the button.
     */
    public boolean touch(float x, float y, int state) {
        if (state == STATE_ACTION_DOWN) {
            for (int i = 0; i < 32; i++) {
                if (checkKeyAtIndex(x, y, i)) {
                    if (!teethArray[i].pressed) {
                        teethArray[i].selectTooth(typeProsthesis);
                        // trigger stays true until UP, so only the first tooth touched in a
                        // gesture sets the mode; a DOWN on an unselected tooth sets ADD, and
                        // dragging then selects every tooth passed over.
                        if (!trigger) {
                            trigger = true;
                            triggerMode = TRIGGER_MODE_ADD;
                        }
                    } else {
                        teethArray[i].unselectTooth();
                        if (!trigger) {
                            trigger = true;
                            triggerMode = TRIGGER_MODE_REMOVE;
                        }
                    }
                    return true;
                }
            }
        }

        // Reached only when the DOWN missed every tooth.
        if (state == STATE_ACTION_DOWN && btnNext.containsPoint(x, y)) {
            btnNext.isPressed = true;

            // Builds the JSON by hand; with tooth 11 selected under type id 5 and colour -65536 it
            // yields {"data": "db_teeth", "teeth": [{"tooth": "11","tooth_color":
            // "-65536","typeProsthesis": "5"}]} with some newlines. params is overwritten even
            // when nothing is selected, leaving an empty teeth array.
            params = "{\n\"data\": \"db_teeth\", \n\"teeth\": [";
            StringBuilder group = new StringBuilder("");
            boolean isParamsEmpty = true;

            for (int i = 0; i < 32; i++) {
                if (teethArray[i].pressed) {

                    // A separator goes before every entry except the first, which is detected by
                    // the builder still being empty.
                    if (!group.toString().equals("")) {
                        group.append(", ");
                    }
                    // Code, colour and type id are all written as strings; selectionTeeth reads
                    // them back with getInt and getString, and org.json's getInt accepts numeric
                    // strings.
                    group.append("\n{")
                            .append("\"tooth\": \"").append(teethArray[i].toothCode).append("\",")
                            .append("\n\"tooth_color\": \"").append(teethArray[i].color).append("\",")
                            .append("\n\"typeProsthesis\": \"").append(teethArray[i].group).append("\"}");
                    isParamsEmpty = false;
                }

            }

            params += group;
            params += "]}";

            // The listener gets null rather than the empty-array JSON when no tooth is pressed,
            // although params still holds that JSON.
            if (isParamsEmpty) {
                listener.onButtonClicked(null);
            } else {
                listener.onButtonClicked(params);
            }

            return true;
        }



        // Drag painting: each MOVE applies the gesture's mode to the first tooth under the
        // pointer, re-applying it to teeth already passed.
        if (state == STATE_ACTION_MOVE) {
            for (int i = 0; i < 32; i++) {
                if (checkKeyAtIndex(x, y, i)) {

                    // A triggerMode of 0 (no DOWN yet since the board was created) falls through to
                    // unselect.
                    if (triggerMode == TRIGGER_MODE_ADD) {
                        teethArray[i].selectTooth(typeProsthesis);
                    } else {
                        teethArray[i].unselectTooth();
                    }
                    return true;
                }
            }
        }
        // Ends the gesture so the next DOWN picks a fresh mode; triggerMode keeps its last value.
        if (state == STATE_ACTION_UP) {
            trigger = false;
        }
        return false;
    }


    /**
     * i must be 0–31; hits use the tooth's half-open rectangle test.
     */
    public boolean checkKeyAtIndex(float x, float y, int i) {
        return teethArray[i].containsPoint(x, y);
    }

    /**
     * Stores a payload that the next initializeTeethBoard replays; it selects no teeth by itself.
     */
    public void setParams(String paramsValue){
        this.params = paramsValue;
    }


    /**
     * Expects the shape touch produces: an object whose "teeth" array holds rows with tooth,
     * tooth_color and typeProsthesis. Null or empty input does nothing. Each row selects the tooth
     * with the matching code, giving it a type built from the row's id and colour, so a colour of
     * 0 shows as gray through selectTooth. Teeth not listed are left as they are.
     */
    public void selectionTeeth(String paramsValue) {
        if(paramsValue != null && !paramsValue.equals(""))
            try {
                JSONObject jsonRowTeeth = new JSONObject(paramsValue);
                JSONArray jsonArray = jsonRowTeeth.getJSONArray("teeth");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonRow = jsonArray.getJSONObject(i);
                    // getInt("tooth") is read again for each tooth; a row without it throws on the
                    // first comparison and stops all remaining rows.
                    for (int j = 0; j <32; j++) {
                        if(teethArray[j].toothCode == jsonRow.getInt("tooth"))
                        {
                            TypeProsthesis type = new TypeProsthesis(
                                    jsonRow.getString("typeProsthesis"),
                                    "",
                                    0.0,
                                    jsonRow.getInt("tooth_color"),
                                    0,
                                    0,
                                    0,
                                    0,
                                    "general",
                                    true);
                            teethArray[j].selectTooth(type);
                        }
                    }
                }

            } catch (JSONException e) {
                // Parse errors are only logged; rows applied before the failure stay selected.
                e.printStackTrace();
            }

    }

    /**
     * Drops the listener and the 32 named fields; teethArray and btnNext keep their references, so
     * isInitialized stays true and draw still reaches the old teeth.
     */
    public void closeTeethView(){
        listener = systemDummyListener;
        tooth11 = null;
        tooth12 = null;
        tooth13 = null;
        tooth14 = null;
        tooth15 = null;
        tooth16 = null;
        tooth17 = null;
        tooth18 = null;
        tooth21 = null;
        tooth22 = null;
        tooth23 = null;
        tooth24 = null;
        tooth25 = null;
        tooth26 = null;
        tooth27 = null;
        tooth28 = null;
        tooth31 = null;
        tooth32 = null;
        tooth33 = null;
        tooth34 = null;
        tooth35 = null;
        tooth36 = null;
        tooth37 = null;
        tooth38 = null;
        tooth41 = null;
        tooth42 = null;
        tooth43 = null;
        tooth44 = null;
        tooth45 = null;
        tooth46 = null;
        tooth47 = null;
        tooth48 = null;
    }

    /**
     * Type given to teeth selected by later touches; teeth already selected keep their colour and
     * id.
     */
    public void setTypeProsthesis(TypeProsthesis typeProsthesis){
        this.typeProsthesis = typeProsthesis;
    }

    /**
     * Last payload built by a button press or stored by setParams, or null if neither has
     * happened.
     */
    public String getParams(){
        return params;
    }

    /**
     * Receives the JSON payload on a button DOWN, or null when no tooth is selected.
     */
    public interface OnTeethViewBoardButtonListener {
        void onButtonClicked(String params);
    }
}
