/*
 * Declares two order loading modes, MODE_ALL and MODE_NOT_PAYED, with no extra data.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers

enum class OrderLoadingMode {
    MODE_ALL, MODE_NOT_PAYED
}
