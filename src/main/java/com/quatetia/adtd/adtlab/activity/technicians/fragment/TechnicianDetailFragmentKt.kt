/*
 * Declares one file-private string constant named TAG.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment

private const val TAG = "TechnicianDetailFrgmnt"
