/*
 * Keeps 32 tooth objects, lays them out in two rows split into four areas, draws them, and applies
 * or reports a selection given as JSON. initializeTeethBoard must run before draw, selectionTeeth
 * or getSelectionTeethForSMS, because those read the teethA slots, which start null. Each call to
 * it creates fresh teeth and then applies the JSON stored by setParams. The JSON holds a "teeth"
 * array whose entries carry "tooth", "typeProsthesis" and "tooth_color". closeTeethView clears the
 * named tooth fields.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView.data;

import android.content.Context;
import android.graphics.Canvas;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTeethViewTeethBoard {

    /**
     * The 32 codes come in four runs of eight (11–18, 21–28, 31–38, 41–48); each becomes a tooth's
     * toothCode and is matched against the "tooth" field of the JSON entries.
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
     * The named fields let setBounds address each tooth by position; teethA holds the same objects
     * for the loops.
     */
    private DataTeethViewTooth tooth11;
    private DataTeethViewTooth tooth12;
    private DataTeethViewTooth tooth13;
    private DataTeethViewTooth tooth14;
    private DataTeethViewTooth tooth15;
    private DataTeethViewTooth tooth16;
    private DataTeethViewTooth tooth17;
    private DataTeethViewTooth tooth18;
    private DataTeethViewTooth tooth21;
    private DataTeethViewTooth tooth22;
    private DataTeethViewTooth tooth23;
    private DataTeethViewTooth tooth24;
    private DataTeethViewTooth tooth25;
    private DataTeethViewTooth tooth26;
    private DataTeethViewTooth tooth27;
    private DataTeethViewTooth tooth28;
    private DataTeethViewTooth tooth31;
    private DataTeethViewTooth tooth32;
    private DataTeethViewTooth tooth33;
    private DataTeethViewTooth tooth34;
    private DataTeethViewTooth tooth35;
    private DataTeethViewTooth tooth36;
    private DataTeethViewTooth tooth37;
    private DataTeethViewTooth tooth38;
    private DataTeethViewTooth tooth41;
    private DataTeethViewTooth tooth42;
    private DataTeethViewTooth tooth43;
    private DataTeethViewTooth tooth44;
    private DataTeethViewTooth tooth45;
    private DataTeethViewTooth tooth46;
    private DataTeethViewTooth tooth47;
    private DataTeethViewTooth tooth48;

    /**
     * Slot order is 11–18, 21–28, 31–38, 41–48, so slot 10 holds tooth 23; this slot index is the
     * number getSelectionTeethForSMS writes out.
     */
    private DataTeethViewTooth[] teethA = new DataTeethViewTooth[32];


    public void draw(Canvas canvas) {
        // Needs initializeTeethBoard to have run, since every slot is dereferenced.
        for (int i = 0; i < 32; i++) {
            drawSingleTooth(canvas, teethA[i]);
        }
    }

    public boolean isInitialized() {
        // Slot 31 is the last one filled by initializeTeethBoard, so a non-null value here means
        // all 32 slots were set.
        return (teethA[31] != null);
    }

    public void initializeTeethBoard(float height, float width, Context context) {
        // Each call builds new tooth objects and decodes their bitmaps again, so any earlier
        // selection or colour filter is lost until selectionTeeth runs at the end.
        tooth11 = new DataTeethViewTooth(context, R.drawable.teeth_v11, TOOTH_1);
        tooth12 = new DataTeethViewTooth(context, R.drawable.teeth_v12, TOOTH_2);
        tooth13 = new DataTeethViewTooth(context, R.drawable.teeth_v13, TOOTH_3);
        tooth14 = new DataTeethViewTooth(context, R.drawable.teeth_v14, TOOTH_4);
        tooth15 = new DataTeethViewTooth(context, R.drawable.teeth_v15, TOOTH_5);
        tooth16 = new DataTeethViewTooth(context, R.drawable.teeth_v16, TOOTH_6);
        tooth17 = new DataTeethViewTooth(context, R.drawable.teeth_v17, TOOTH_7);
        tooth18 = new DataTeethViewTooth(context, R.drawable.teeth_v18, TOOTH_8);

        tooth21 = new DataTeethViewTooth(context, R.drawable.teeth_v21, TOOTH_9);
        tooth22 = new DataTeethViewTooth(context, R.drawable.teeth_v22, TOOTH_10);
        tooth23 = new DataTeethViewTooth(context, R.drawable.teeth_v23, TOOTH_11);
        tooth24 = new DataTeethViewTooth(context, R.drawable.teeth_v24, TOOTH_12);
        tooth25 = new DataTeethViewTooth(context, R.drawable.teeth_v25, TOOTH_13);
        tooth26 = new DataTeethViewTooth(context, R.drawable.teeth_v26, TOOTH_14);
        tooth27 = new DataTeethViewTooth(context, R.drawable.teeth_v27, TOOTH_15);
        tooth28 = new DataTeethViewTooth(context, R.drawable.teeth_v28, TOOTH_16);

        tooth31 = new DataTeethViewTooth(context, R.drawable.teeth_v31, TOOTH_17);
        tooth32 = new DataTeethViewTooth(context, R.drawable.teeth_v32, TOOTH_18);
        tooth33 = new DataTeethViewTooth(context, R.drawable.teeth_v33, TOOTH_19);
        tooth34 = new DataTeethViewTooth(context, R.drawable.teeth_v34, TOOTH_20);
        tooth35 = new DataTeethViewTooth(context, R.drawable.teeth_v35, TOOTH_21);
        tooth36 = new DataTeethViewTooth(context, R.drawable.teeth_v36, TOOTH_22);
        tooth37 = new DataTeethViewTooth(context, R.drawable.teeth_v37, TOOTH_23);
        tooth38 = new DataTeethViewTooth(context, R.drawable.teeth_v38, TOOTH_24);

        tooth41 = new DataTeethViewTooth(context, R.drawable.teeth_v41, TOOTH_25);
        tooth42 = new DataTeethViewTooth(context, R.drawable.teeth_v42, TOOTH_26);
        tooth43 = new DataTeethViewTooth(context, R.drawable.teeth_v43, TOOTH_27);
        tooth44 = new DataTeethViewTooth(context, R.drawable.teeth_v44, TOOTH_28);
        tooth45 = new DataTeethViewTooth(context, R.drawable.teeth_v45, TOOTH_29);
        tooth46 = new DataTeethViewTooth(context, R.drawable.teeth_v46, TOOTH_30);
        tooth47 = new DataTeethViewTooth(context, R.drawable.teeth_v47, TOOTH_31);
        tooth48 = new DataTeethViewTooth(context, R.drawable.teeth_v48, TOOTH_32);

        teethA[0] = tooth11;
        teethA[1] = tooth12;
        teethA[2] = tooth13;
        teethA[3] = tooth14;
        teethA[4] = tooth15;
        teethA[5] = tooth16;
        teethA[6] = tooth17;
        teethA[7] = tooth18;
        teethA[8] = tooth21;
        teethA[9] = tooth22;
        teethA[10] = tooth23;
        teethA[11] = tooth24;
        teethA[12] = tooth25;
        teethA[13] = tooth26;
        teethA[14] = tooth27;
        teethA[15] = tooth28;
        teethA[16] = tooth31;
        teethA[17] = tooth32;
        teethA[18] = tooth33;
        teethA[19] = tooth34;
        teethA[20] = tooth35;
        teethA[21] = tooth36;
        teethA[22] = tooth37;
        teethA[23] = tooth38;
        teethA[24] = tooth41;
        teethA[25] = tooth42;
        teethA[26] = tooth43;
        teethA[27] = tooth44;
        teethA[28] = tooth45;
        teethA[29] = tooth46;
        teethA[30] = tooth47;
        teethA[31] = tooth48;



        // The line thickness comes from the same dimension TeethView uses for its stroke, divided
        // by density, so the teeth leave gaps where the view draws its cross.
        float width_line = context.getResources().getDimension(R.dimen.teethView_line) / context.getResources().getDisplayMetrics().density;
        // height_line is the bottom edge of the upper row, and the lower row starts 2 * width_line
        // below it; width_segment is half the width minus one line.
        float height_line = height / 2 - width_line;
        float width_segment = (width / 2) - width_line;

        // Each half is split into eight cells of width_segment / 8, inset by width_line on both
        // sides. Teeth 11–18 run leftward from the middle. With width 731, height 100 and
        // width_line 2, width_segment is 363.5 and a cell is 45.4375. Tooth 11 then spans x
        // 320.0625 to 361.5 and y 2 to 48, and tooth 41 below it spans y 52 to 98.
        tooth11.setBounds((width_segment - width_segment / 8 * 1) + width_line, width_line, width_segment - width_segment / 8 * 0 - width_line, height_line);
        tooth12.setBounds((width_segment - width_segment / 8 * 2) + width_line, width_line, (width_segment - width_segment / 8 * 1) - width_line, height_line);
        tooth13.setBounds((width_segment - width_segment / 8 * 3) + width_line, width_line, (width_segment - width_segment / 8 * 2) - width_line, height_line);
        tooth14.setBounds((width_segment - width_segment / 8 * 4) + width_line, width_line, (width_segment - width_segment / 8 * 3) - width_line, height_line);
        tooth15.setBounds((width_segment - width_segment / 8 * 5) + width_line, width_line, (width_segment - width_segment / 8 * 4) - width_line, height_line);
        tooth16.setBounds((width_segment - width_segment / 8 * 6) + width_line, width_line, (width_segment - width_segment / 8 * 5) - width_line, height_line);
        tooth17.setBounds((width_segment - width_segment / 8 * 7) + width_line, width_line, (width_segment - width_segment / 8 * 6) - width_line, height_line);
        tooth18.setBounds((width_segment - width_segment / 8 * 8) + width_line, width_line, (width_segment - width_segment / 8 * 7) - width_line, height_line);

        tooth41.setBounds((width_segment - width_segment / 8 * 1) + width_line, height_line + 2 * width_line, width_segment - width_segment / 8 * 0 - width_line, height - width_line);
        tooth42.setBounds((width_segment - width_segment / 8 * 2) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 1) - width_line, height - width_line);
        tooth43.setBounds((width_segment - width_segment / 8 * 3) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 2) - width_line, height - width_line);
        tooth44.setBounds((width_segment - width_segment / 8 * 4) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 3) - width_line, height - width_line);
        tooth45.setBounds((width_segment - width_segment / 8 * 5) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 4) - width_line, height - width_line);
        tooth46.setBounds((width_segment - width_segment / 8 * 6) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 5) - width_line, height - width_line);
        tooth47.setBounds((width_segment - width_segment / 8 * 7) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 6) - width_line, height - width_line);
        tooth48.setBounds((width_segment - width_segment / 8 * 8) + width_line, height_line + 2 * width_line, (width_segment - width_segment / 8 * 7) - width_line, height - width_line);

        // The right half starts at width_segment + width_line, which is exactly width / 2. With
        // the example numbers, tooth 21 spans x 365.5 to 406.9375, and tooth 28 ends at 725, three
        // line widths short of the full width.
        tooth21.setBounds(width_segment + width_segment / 8 * 0 + width_line, width_line, (width_segment + width_segment / 8 * 1) - width_line, height_line);
        tooth22.setBounds((width_segment + width_segment / 8 * 1) + width_line, width_line, (width_segment + width_segment / 8 * 2) - width_line, height_line);
        tooth23.setBounds((width_segment + width_segment / 8 * 2) + width_line, width_line, (width_segment + width_segment / 8 * 3) - width_line, height_line);
        tooth24.setBounds((width_segment + width_segment / 8 * 3) + width_line, width_line, (width_segment + width_segment / 8 * 4) - width_line, height_line);
        tooth25.setBounds((width_segment + width_segment / 8 * 4) + width_line, width_line, (width_segment + width_segment / 8 * 5) - width_line, height_line);
        tooth26.setBounds((width_segment + width_segment / 8 * 5) + width_line, width_line, (width_segment + width_segment / 8 * 6) - width_line, height_line);
        tooth27.setBounds((width_segment + width_segment / 8 * 6) + width_line, width_line, (width_segment + width_segment / 8 * 7) - width_line, height_line);
        tooth28.setBounds((width_segment + width_segment / 8 * 7) + width_line, width_line, (width_segment + width_segment / 8 * 8) - width_line, height_line);

        tooth31.setBounds(width_segment + width_segment / 8 * 0 + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 1) - width_line, height - width_line);
        tooth32.setBounds((width_segment + width_segment / 8 * 1) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 2) - width_line, height - width_line);
        tooth33.setBounds((width_segment + width_segment / 8 * 2) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 3) - width_line, height - width_line);
        tooth34.setBounds((width_segment + width_segment / 8 * 3) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 4) - width_line, height - width_line);
        tooth35.setBounds((width_segment + width_segment / 8 * 4) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 5) - width_line, height - width_line);
        tooth36.setBounds((width_segment + width_segment / 8 * 5) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 6) - width_line, height - width_line);
        tooth37.setBounds((width_segment + width_segment / 8 * 6) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 7) - width_line, height - width_line);
        tooth38.setBounds((width_segment + width_segment / 8 * 7) + width_line, height_line + 2 * width_line, (width_segment + width_segment / 8 * 8) - width_line, height - width_line);

        // Uses the JSON stored by setParams, so a selection set before measuring is applied once
        // the teeth exist.
        selectionTeeth(params);
    }

    private void drawSingleTooth(Canvas canvas, DataTeethViewTooth tooth) {
        tooth.draw(canvas);
    }

    /**
     * Holds the latest JSON from setParams; it is read only by initializeTeethBoard and may be
     * null.
     */
    private String params;

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * It only ever selects teeth and never unselects one, so it adds to whatever selection the
     * board already has.
     */
    public void selectionTeeth(String params) {
        // A null or empty string changes nothing, and the teeth stay as initializeTeethBoard left
        // them.
        if (params != null && !params.equals("")) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(params);
                JSONArray teeth = obj.getJSONArray("teeth");
                // Each entry is checked against all 32 slots. A code that matches no slot is
                // ignored. A repeated code selects the same tooth again, so its last entry wins.
                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject t = teeth.getJSONObject(i);
                    for (int j = 0; j < 32; j++) {

                        // t.getInt is evaluated for every slot, so an entry without a "tooth" key
                        // throws on the first comparison.
                        if (teethA[j].toothCode == t.getInt("tooth")) {

                            // Only the prosthesis string and the colour come from the entry, and
                            // the other arguments are fixed; selectTooth then reads the object's
                            // _id and colorTypeProsthesis.
                            TypeProsthesis typeProsthesis = new TypeProsthesis(t.getString("typeProsthesis"), "", 0.0, t.getInt("tooth_color"), 0, 0, 0, 0, "general", true);
                            teethA[j].selectTooth(typeProsthesis);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key or bad value stops the loop at that entry, and teeth selected by
                // earlier entries keep their selection.
                e.printStackTrace();
            }
        }

    }

    /**
     * Output starts with "teeth.length()=N ". For each entry, it appends the pair "j type " for the
     * slot j whose tooth code matches the entry's tooth. It ends with the colour of the last
     * matching entry and ";". Example: one entry with tooth 11, type "5" and colour 7 gives
     * "teeth.length()=1 0 5 7;". A null or empty input returns "". The board must be initialized.
     */
    public String getSelectionTeethForSMS(String param) {
        StringBuilder smsString = new StringBuilder();

        if (param != null && !param.equals("")) {
            JSONObject obj = null;
            try {
                // Parses its argument, not the params stored by setParams, and changes no tooth.
                obj = new JSONObject(param);
                JSONArray teeth = obj.getJSONArray("teeth");
                // The count is the raw array length, including entries that match no slot.
                smsString.append("teeth.length()=" + teeth.length() + " ");
                int color = 0;

                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject t = teeth.getJSONObject(i);
                    for (int j = 0; j < 32; j++) {

                        // Entries whose tooth matches no slot add nothing, and they leave color
                        // unchanged.
                        if (teethA[j].toothCode == t.getInt("tooth")) {
                            smsString.append(j + " ");
                            smsString.append(t.getString("typeProsthesis"));
                            smsString.append(" ");
                            color = t.getInt("tooth_color");
                        }
                    }
                }
                // color stays 0 if no entry passed the check. On a parse error this step is
                // skipped and the partial text is returned.
                smsString.append(color + ";");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return smsString.toString();
    }


    /**
     * Only the named fields are cleared; teethA still references every tooth, so draw and
     * isInitialized keep working, and the next onMeasure builds a fresh set.
     */
    public void closeTeethView() {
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

}
