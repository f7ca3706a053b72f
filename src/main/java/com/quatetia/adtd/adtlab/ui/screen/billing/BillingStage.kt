package com.quatetia.adtd.adtlab.ui.screen.billing

/**
 * Stages of purchase process
 */
enum class BillingStage {
    STAGE_LIST, STAGE_DETAILS, STAGE_LOADING, STAGE_SUCCESS
}
