/*
 * Runs a fixed startup order: start ADTD_MainService, reschedule alarms for active details, then
 * reschedule alarms for active notes. If any step throws, the whole order is repeated from the
 * start, so steps that had already succeeded run again. A second failure is only logged, and the
 * outer finally logs completion on every path.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmNoteHelper;

/**
 * Автозапуск ядра приложения (ADTD_MainService) и восстановление будильников
 * для активных деталей и заметок. При ошибке делается одна повторная попытка.
 */
public class autorun_service extends BroadcastReceiver {
    private final static String TAG_DEBUG = "ADTD_AppCore.service.autorun.autorun_service";

    @Override
    public void onReceive(Context context, Intent intent) {
        com.quatetia.adtd.adtlab.appCore.log.Log.e(TAG_DEBUG, "Запущен автозапуск компонентов ядра приложения");
        try {
            //  Запуск ядра
            context.startService(new Intent(context, ADTD_MainService.class));
            // Alarms are scheduled only after startService returns; if it throws, neither helper
            // runs until the retry.
            AlarmDetailHelper.setAllAlarmsForActiveDetail(context);
            AlarmNoteHelper.setAllAlarmsForActiveNotes(context);
            com.quatetia.adtd.adtlab.appCore.log.Log.i(TAG_DEBUG, "Ядро успешно запущено");

        } catch (Exception e) {
            //  Какая-то ошибка приложения при инициализации ядра, попытка перезапуска
            com.quatetia.adtd.adtlab.appCore.log.Log.e(TAG_DEBUG, "Ошибка инициализации ядра! Пробуем перезапустить!");
            // The retry restarts from startService, so a service start or detail alarms that
            // already succeeded are repeated before the failing step is tried again.
            try {
                //  Запуск ядра
                context.startService(new Intent(context, ADTD_MainService.class));
                // If the detail alarms throw again, the note alarms are not set at all, and only
                // the critical error is logged.
                AlarmDetailHelper.setAllAlarmsForActiveDetail(context);
                AlarmNoteHelper.setAllAlarmsForActiveNotes(context);
                com.quatetia.adtd.adtlab.appCore.log.Log.i(TAG_DEBUG, "Ядро успешно восстановлено после неудачного запуска");
            } catch (Exception e1) {
                //  Повторная попытка тоже не удалась
                com.quatetia.adtd.adtlab.appCore.log.Log.e(TAG_DEBUG, "Критическая ошибка! Не удалось запустить инициализацию ядра!");
            } finally {
                //  Завершение работы ресивера.
                com.quatetia.adtd.adtlab.appCore.log.Log.e(TAG_DEBUG, "Завершение работы планировщика после попытки перезапуска ядра");
            }
        } finally {
            //  Завершение работы ресивера.
            com.quatetia.adtd.adtlab.appCore.log.Log.e(TAG_DEBUG, "Планировщик завершил работу");
        }


    }
}
