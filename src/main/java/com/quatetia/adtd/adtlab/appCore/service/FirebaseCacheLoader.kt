/*
 * Starts the data upload once per shared flag. The first call sets the flag before doing anything,
 * so later calls do nothing. If the shared migration cache shows no migration started, it first
 * clears the previous user's data and marks the migration started.
 */
package com.quatetia.adtd.adtlab.appCore.service

import kotlin.jvm.internal.Ref

class FirebaseCacheLoader( val isCacheLoaded: Ref.BooleanRef, val service : FirebaseMigrationService) : () -> Unit {
    override fun invoke() {
        if (!isCacheLoaded.element) {
            isCacheLoaded.element = true
            val migrationStarted = FirebaseMigrationService.MigrationCache.getInstance().migrationStarted

            if (migrationStarted)
                service.startUploadData()
            else {
                service.clearPreviousUserData()
                FirebaseMigrationService.MigrationCache.getInstance().migrationStarted = true
                service.startUploadData()
            }
        }
    }
}
