/*
 * Applies payment sync messages to stored orders. payment parses a flag, a payment type and pairs
 * of order id and amount, looks up each order, passes the ones that exist through paymentDetail,
 * and saves them together. paymentDetail either records a payment, adjusting the paid amount,
 * status, second date and full-payment flag by type, or, for a non-payment message, only sets the
 * full-payment flag.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;

public class PaymentHelper {

    private final static String TAG = "PaymentHelper";

    /**
     * The constructor is package-private, and the class is used through its static methods.
     */
    PaymentHelper() {
    }

    /**
     * 0 - "0" if it is a payment
     * 1 - type
     * ...
     * detail[0].orderId
     * ...
     * detail[0].payed
     * ...
     * detail[1].orderId
     * ...
     * detail[1].payed
     * ...
     */
    public static void payment(String message) {

        Log.v(TAG, "payment message = " + message);

        String[] payments = message.split(";");

        final boolean isPayment = (payments[0].equals("0"));
        final int type = Integer.valueOf(payments[1]);
        final DetailsDataSource dataSource = DetailsDataSource.getInstance();
        // After the flag and the type, fields come in pairs of id and amount. Example:
        // "0;1;12;50.5;14;20" has 6 parts, giving (6-2)/2 = 2 pairs, so order 12 gets 50.5 and
        // order 14 gets 20. A trailing field without a partner is dropped by the integer division.
        final String[] ids = new String[(payments.length - 2) / 2];
        final double[] sums = new double[(payments.length - 2) / 2];


        for (int i = 0; i < (payments.length - 2) / 2; i++) {
            ids[i] = payments[(i * 2) + 2];
            sums[i] = Double.valueOf(payments[(i * 2) + 3]);
        }

        ArrayList<Detail> detailsToUpdate = new ArrayList<>(ids.length);

        for (int i = 0; i < ids.length; i++) {
            Detail detail = dataSource.getDetailById(ids[i]);
            // A null _id is treated as a missing order, which is logged and left out of the batch.
            if(detail._id != null ) {
                Log.v(TAG, "payment detail with id = " + ids[i] + " added to list");
                detailsToUpdate.add(paymentDetail(isPayment, detail, sums[i], type));
            } else {
                Log.v(TAG, "payment detail with id = " + ids[i] + " doesn't exists");
            }

        }

        dataSource.updateDetails(detailsToUpdate);
    }

    public static Detail paymentDetail(boolean isPayment, Detail detail, double sum, int type) {
        if (isPayment) {
            // Type 2 sets the paid amount outright. Other types add the sum only if the total
            // stays within endPrice. Example: with payed 80, endPrice 100 and sum 30 the total
            // would be 110, so the payment is ignored.
            if (type == 2) {
                detail.payed = sum;
            } else {
                if ((detail.payed + sum) <= detail.endPrice) {
                    detail.payed += sum;
                }
            }

            // Type 1 marks the order paid and type 3 marks it as debt, and both stamp secondDate;
            // any other type returns the status to default.
            if (type == 1 || type == 3) {
                if (type == 1)
                    detail.setStatus(Detail.STATUS_PAYED);
                else
                    detail.setStatus(Detail.STATUS_DEBT);
                try {
                    long time = Long.parseLong(detail.secondDate);
                    // secondDate holds epoch milliseconds as text. It is reset to the current time
                    // when the stored time lies in the future or no second date was set, and a
                    // value that cannot be parsed also becomes the current time.
                    if (System.currentTimeMillis() < time || detail.isSecondDate != 1) {
                        detail.secondDate = String.valueOf(System.currentTimeMillis());
                    }

                } catch (NumberFormatException exception) {
                    detail.secondDate = String.valueOf(System.currentTimeMillis());
                }
                detail.isSecondDate = 1;

            } else {
                detail.setStatus(Detail.STATUS_DEFAULT);
            }

            // The admin id comes from preferences unless Firebase is enabled, in which case the
            // master technician reference replaces it.
            String adminId = SharedPreferenceHelper.getAdminTechnicianId(AppDTLab.Companion.getContext());

            if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
                adminId = SessionProvider.Companion.getInstance().getMasterTechnicianRef();
            } else {
                //delete alarm only if order fully payed
                if (detail.isStatusPayed()) {
                    AlarmDetailHelper.deleteAlarm(detail);

                }
            }

            // Orders that belong to the admin technician count as fully paid once they are marked
            // paid or debt.
            if (detail.technician != null
                    && detail.technician.equals(adminId)
                    && (type == 1 || type == 3)) {
                detail.fullPayment = 1;
            }
        } else {
            // A message whose first field is not "0" ignores the amount and type and only sets the
            // flag.
            detail.fullPayment = 1;
        }

        return detail;
    }
}
