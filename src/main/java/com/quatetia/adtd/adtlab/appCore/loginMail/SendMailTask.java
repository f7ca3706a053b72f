/*
 * Sends two mails on a background thread: the given mail to the user, then a report to a fixed
 * control address whose subject depends on the action code passed to the constructor. Arguments
 * are read by position as subject, body and recipient, so at least three are needed. Any failure
 * is caught and printed, and the task returns null in every case.
 */
package com.quatetia.adtd.adtlab.appCore.loginMail;

import android.os.AsyncTask;
import android.util.Log;

public class SendMailTask extends AsyncTask<String, Void, Void> {
    private Exception exception;
    /**
     * One of the four *_ACTION codes; any other value gives the control mail an empty subject,
     * since getTitleToControlEmail has no default case.
     */
    private int action;

    public static final int SIGN_UP_ACTION = 101;
    public static final int CREATE_TECHNICIAN_ACTION = 102;
    public static final int EDIT_TECHNICIAN_ACTION = 103;
    public static final int FORGOT_PASSWORD_ACTION = 104;

    public static final String TAG = "SendMailTask";

    public SendMailTask(int action) {
        this.action = action;
    }


    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            Log.v(TAG, "Sending mail to: " + params[2]);
            GMailSender sender = new GMailSender("sender@mail.example", "PASSWORD_PLACEHOLDER");
            sender.sendMail(params[0], params[1], "sender@mail.example", params[2]);
            // Runs only if the user mail did not throw; the control text quotes params[1] and, for
            // the forgot-password action only, also names params[2].
            sender.sendMail(getTitleToControlEmail(), getTextToControlEmail(params[1], params[2]),
                    "sender@mail.example", "control@mail.example");
            Log.v("my_logs", "after sendMail");
        } catch (Exception e) {
            // Both sends share this catch, so a failure in the first skips the control mail, and
            // the caller sees no error because onPostExecute ignores the result.
            sendCrashReportToFabric(e);
            e.printStackTrace();
        }
        return null;
    }

    private void sendCrashReportToFabric(Exception e) {
    }

    private String getTitleToControlEmail() {
        String title = "";
        switch (action) {
            case SIGN_UP_ACTION:
                title = "Реєстрація нового користувача";
                break;
            case CREATE_TECHNICIAN_ACTION:
                title = "Новий аккаунт техніка";
                break;
            case EDIT_TECHNICIAN_ACTION:
                title = "Відредагований аккаунт техніка";
                break;
            case FORGOT_PASSWORD_ACTION:
                title = "Забули пароль";
                break;
        }
        return title;
    }

    private String getTextToControlEmail(String textMail, String emailReceiver) {
        String res = "Текст, який ми надіслали користувачу: \n" + textMail;
        if (action == FORGOT_PASSWORD_ACTION) {
            res += "\nЕмейл, на який відправлено листа: " + emailReceiver;
        }
        return res;
    }
}
