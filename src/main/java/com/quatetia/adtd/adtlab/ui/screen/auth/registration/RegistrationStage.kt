/*
 * The three screen states that the ViewModel switches and the layout displays.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.registration

/**
 * Этапы процесса регистрации
 */
enum class RegistrationStage {
    STAGE_DETAILS,
    STAGE_LOADING,
    STAGE_SUCCESS
}
