/*
 * Tells which build flavor the app was compiled as by comparing BuildConfig.FLAVOR with fixed
 * names.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import com.quatetia.adtd.adtlab.BuildConfig

fun isFullApp() = BuildConfig.FLAVOR == "full"
fun isDemoApp() = BuildConfig.FLAVOR == "demo"
fun isOnlineApp() = BuildConfig.FLAVOR == "online"
/**
 * JvmName stops these getters from clashing with the functions of the same name on the JVM.
 */
val isFullApp: Boolean @JvmName("isFullAppValue") get() = isFullApp()
val isOnlineApp: Boolean @JvmName("isOnlineAppValue") get() = isOnlineApp()
