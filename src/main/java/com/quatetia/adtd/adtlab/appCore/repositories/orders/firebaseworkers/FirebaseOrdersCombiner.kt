/*
 * Groups the selected orders under one patient and one new group id, then writes them back one at
 * a time. combineOrders first settles the patient. It uses the one passed in or the single one
 * found in the orders; if the orders name none, it uses a blank one. If they name several, it asks
 * the caller to choose. combine fills ordersList. updateOrder, saveOrderChanges and onOrderSaved
 * then form a loop: save the head, remove it, and move on until the list is empty.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.models.Patient
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.firebase.models.parsers.DetailParser
import java.util.UUID

class FirebaseOrdersCombiner(
    private val callback: OrdersRepo.OnCombineOrdersCallback,
    private var patient: Patient?
) : FirebaseOrdersSaver() {

    /**
     * This is the queue of pending writes. Its head is always the order currently being saved.
     */
    private var ordersList: ArrayList<OrderF> = arrayListOf()

    override fun onOrderSaved() {
        ordersList.removeAt(0)
        updateOrder()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun combineOrders(listSelectedOrders: ArrayList<OrderItem>) {
        if (patient == null) {
            val proposedPatient = getPatients(listSelectedOrders)
            // With several distinct patients, nothing is saved here. The caller gets the
            // candidates and the same selection to choose from.
            if (proposedPatient.size > 1) {
                callback.onProposeSelectPatient(proposedPatient, listSelectedOrders)
            } else if (proposedPatient.size > 0) {
                patient = proposedPatient[0]
                combine(listSelectedOrders)
            } else {
                // No detail carries patient data, so the group gets an empty name, empty sex and
                // age 0.
                patient = Patient("", "", 0)
                combine(listSelectedOrders)
            }
        } else {
            combine(listSelectedOrders)
        }

    }

    private fun combine(listSelectedOrders: ArrayList<OrderItem>) {
        // One id is shared by every order in this combine, and the first queued order becomes the
        // group master.
        val uuid: UUID = UUID.randomUUID()
        for (item: OrderItem in listSelectedOrders) {
            val order = OrderF(item.detail)
            order.groupId = uuid.toString()
            order.isGroup = true
            order.name = patient?.name ?: ""
            order.gender = DetailParser.parseGander(patient?.sex)
            order.age = patient?.age ?: 0
            ordersList.add(order)
        }
        if (ordersList.isNotEmpty()) {
            ordersList[0].isGroupMaster = true
        }
        updateOrder()
    }

    private fun updateOrder() {
        if (ordersList.isNotEmpty()) {
            updateNextOrder(ordersList.first())
        } else {
            // This is reached at once when the selection is empty, or after the last order has
            // been saved.
            callback.onSuccessCombine()
        }
    }

    private fun updateNextOrder(order: OrderF) {
        saveOrderChanges(order)
    }

    private fun getPatients(listSelectedOrders: ArrayList<OrderItem>): ArrayList<Patient> {
        val patients = arrayListOf<Patient>()
        for (item: OrderItem in listSelectedOrders) {
            val detail = item.detail
            val patientSoname = detail.patientSoname
            val patientGander = detail.patientGander
            val patientAge = detail.patientAge
            // A detail names a patient if its surname or gender is non-blank after trimming spaces
            // and control characters, or if its age is not 0. Repeats are dropped by Patient
            // equality.
            if ((patientSoname != null && patientSoname.trim { it <= ' ' }.isNotEmpty()) ||
                (patientGander != null && patientGander.trim { it <= ' ' }.isNotEmpty()) ||
                patientAge != 0
            ) {
                val patient = Patient(patientSoname, patientGander, patientAge)
                var consist = false
                for (item2: Patient in patients) {
                    if (item2 == patient) consist = true
                }
                if (!consist) {
                    patients.add(patient)
                }
            }
        }
        return patients

    }

}
