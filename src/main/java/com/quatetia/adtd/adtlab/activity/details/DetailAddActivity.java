/*
 * Runs the first step of creating an order: the type-of-prosthesis list fragment lets the user
 * pick a type, and a second fragment (Part1) picks teeth for that type. The chosen teeth string is
 * kept in params and passed on. If a picked type still needs fields filled in, the user is sent to
 * TypeProsthesisEditActivity for a result; the saved type is then written through
 * TypeProsthesisRepo and the list is reloaded. Once teeth are chosen, a dialog either returns to
 * the list or opens DetailAddTabsActivity with the teeth, the "Step1" page and any doctor taken
 * from the launching intent.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart1;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisEditActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import java.io.File;

/**
 * <p>
 * Экран добавления заказа
 * </p>
 */
public class DetailAddActivity  extends ADTD_Activity
        implements DetailAddFragment.OnTypeProsthesisItemClickListener
        , DetailAddFragmentPart1.OnDetailAddFragmentPart1Listener {

    private final static String TAG = "DetailAddActivity";
    public static final String NOT_LAUNCHER = "launcher";
    private DetailAddFragment detailAddFragment;
    private DetailAddFragmentPart1 detailAddFragmentPart1;
    Toolbar toolbar;

    /* CURR teeth */
    private String params = "";
    /* Doctor */
    private Doctor doctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // СОЗДАНИЕ VIEW активи
        setContentView(R.layout.v2_detail_add_activity);
        Log.v(TAG, "onCreate");

        // The toolbar is kept in a field because onResume sets its title again each time the
        // screen comes back to the front.
        toolbar = (Toolbar) findViewById(R.id.v2_detail_add_activity_toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // A "teeth_returned" extra seeds params, so a screen reopened with teeth already chosen
        // starts with them and asks before closing on back. Fragments are created only inside this
        // null check.
        final Intent intent = getIntent();
        if (intent != null) {
            /* приём вернувшихся зубов после выбора */
            if (intent.hasExtra("teeth_returned")) {
                Log.d("my_logs", "intent.hasExtra(\"teeth_returned\")");
                /* установка зубов */
                params = intent.getStringExtra("teeth_returned");
            }
            loadFragments();
            if (intent.hasExtra("doctor")) {
                doctor = (Doctor) intent.getParcelableExtra("doctor");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set here rather than in onCreate, so it is applied again after every return
        // to this screen.
        toolbar.setTitle(getString(R.string.new_work_title));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow is routed through onBackPressed, so it shows the same exit
        // confirmation as the hardware back button.
        onBackPressed();
        return true;
    }

    // перехват кнопки назад
    @Override
    public void onBackPressed() {
        // произведён выбор типа протеза и зубов, выводится диалог подтверждения выхода
        if (!params.equals("")) {
            // A non-empty params means teeth were chosen. Confirming with "yes" deletes the
            // "temp_order" directory recursively and then finishes. Cancel only closes the dialog,
            // so the screen stays as it is.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_exit_title));
            builder.setPositiveButton(AppDTLab.Companion.getResString(android.R.string.yes), (dialog, which) -> {
                FileManager.deleteRecursive(new File(FileManager.FILES_DIRECTORY("temp_order")));
                finish();
            });
            builder.setNegativeButton(AppDTLab.Companion.getResString(android.R.string.cancel), (dialog, which) -> {
            });

            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Принятие возвращаемого результата.
     * Данный результат приходит в случае когда типа протез нуждается в доработке полей.
     *
     * @param requestCode source activity returned the result
     * @param resultCode service code
     * @param data returned data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked. Any returned data is read as the edited
        // type under "updated_TypeProsthesis" and saved through the repository.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult");
        if (data != null) {
            //загрузка в память доработанный тип протеза и обновление фрагмента выбора типа протеза
            TypeProsthesis updatedTypeProsthesis = data.getParcelableExtra("updated_TypeProsthesis");
            TypeProsthesisRepo.Companion.getInstance().editTypeProsthesis(updatedTypeProsthesis, new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                @Override
                public void onTypeProsthesisSaved(TypeProsthesis typeProsthesis) {
                    Log.v(TAG, "onTypeProsthesisSaved");
                    // The save callback can arrive after the list fragment has been replaced by
                    // Part1. The isAdded check makes sure loadData runs only while the list is
                    // attached.
                    if (detailAddFragment != null && detailAddFragment.isAdded()) {
                        detailAddFragment.loadData();
                    }
                }

                @Override
                public void onFailure() {
                    makeToast(R.string.common_error);
                }
            });

        }
    }

    /**
     * Part1 calls this with the chosen teeth or null. A null result resets params to "", so a
     * later back press closes without the confirmation dialog. Any other value, even an empty
     * string, goes to the choice dialog.
     */
    @Override
    public void onFinishSelection(String selectedTeeth) {
        if(selectedTeeth != null) {
            params = selectedTeeth;
        }
            else{
                params = "";
            }
        if (selectedTeeth == null) {
            Toast.makeText(
                    getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.details_add_selectTypeProsthesisAndTeeth),
                    Toast.LENGTH_LONG).show();
            //если зубы не были выбраны, возвращается фрагмент выбора типа протеза
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same list fragment instance made in loadFragments is put back into the
            // container, so the list keeps that one object.
            fragmentTransaction.replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment).commit();
        } else {
            //зубы выбраны
            String[] choice = {
                    AppDTLab.Companion.getResString(R.string.details_add_dialog_btn_chooseMore),
                    AppDTLab.Companion.getResString(R.string.details_add_dialog_btn_nextStep),

            };
            //Диалог при выборе первой коронки (или зубов) предлагает выбор выбрать ещё какие-либо коронки или перейти к следующему шагу
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(AppDTLab.Companion.getResString(R.string.details_add_dialog_title_add_moreTypeProsthesis));
            builder.setIcon(R.mipmap.ic_launcher);
            // Item 0 ("choose more") puts the list back and keeps params, so Part1 later receives
            // the current teeth through setParams. Item 1 moves on to DetailAddTabsActivity and
            // finishes this screen, so back from there skips it.
            builder.setItems(choice, (dialog, which) -> {
                        if(which == 0)
                        {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment).commit();
                        }
                        if(which == 1) {
                                    Intent intent = new Intent(getApplicationContext(), DetailAddTabsActivity.class);
                                    intent.putExtra("teeth", params);
                                    intent.putExtra("page", "Step1");
                                    if (doctor != null) {
                                        intent.putExtra("doctor", doctor);
                                    }
                                    startActivity(intent);
                                    finish();
                        }

                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();

            }
}
    //Создание фрагментов и помещение фрагмента выбора типа протеза в Layout Activity
    private void loadFragments() {
        // Both fragments are built once per onCreate. Only the list goes into the container now.
        // Part1 waits in its field until onChooseTypeProsthesis fills it and swaps it in.
        detailAddFragment = new DetailAddFragment();
        detailAddFragmentPart1 = new DetailAddFragmentPart1();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment).commit();
    }

    /**
     * When checkTypeProsthesis returns true, the type is not handed on and the price dialog opens
     * instead. Otherwise Part1 receives the result of clone() and the current params before it
     * replaces the list. A CloneNotSupportedException is only printed, and the list stays on
     * screen.
     */
    @Override
    public void onChooseTypeProsthesis(TypeProsthesis typeProsthesis) {

        try {
            // если тип протеза нуждается в доработке, выводится предупреждение
            if (typeProsthesis.checkTypeProsthesis()) {
                showMsgNeedPutPrice(typeProsthesis);
            } else {
                detailAddFragmentPart1.setTypeProsthesis((TypeProsthesis) typeProsthesis.clone());
                detailAddFragmentPart1.setParams(params);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragmentPart1).commit();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens TypeProsthesisEditActivity in PRICE_EDIT mode with the original
     * type and request code 1. Its result comes back through onActivityResult, which saves the
     * type and reloads the list. The negative button just closes the dialog.
     */
    private void showMsgNeedPutPrice(final TypeProsthesis typeProsthesis) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sorry));
        final String CANCEL_BTN_TXT = getString(R.string.cancel); // текст на кнопке
        final String ADD_BTN_TXT = getString(R.string.add); // текст на кнопке

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.need_put_price_message)
                .setNegativeButton(CANCEL_BTN_TXT, (dialog, id) -> {
                    dialog.cancel();
                })
                .setPositiveButton(ADD_BTN_TXT, (dialog, id) -> {
                    dialog.cancel();
                    Intent intent = new Intent(this, TypeProsthesisEditActivity.class);
                    intent.putExtra("editedTypeProsthesis", typeProsthesis);
                    intent.putExtra("working_action", TypeProsthesisEditActivity.PRICE_EDIT);
                    startActivityForResult(intent, 1);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
