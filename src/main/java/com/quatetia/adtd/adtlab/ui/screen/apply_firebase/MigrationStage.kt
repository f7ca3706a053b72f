/*
 * The stages of the Firebase migration screen, in the order the view model moves through them.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

enum class MigrationStage {
    STAGE_INFORM,
    STAGE_AUTH,
    STAGE_MIGRATION
}
