package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.appCore.models.Detail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Builds the edited detail, then hands it to the listener on the main thread.
suspend fun DetailEditFragmentPart3.generateOrderCoroutine(newDetail: Detail, oldDetail: Detail)
{
    // The listener is called only after generateAsync returns. If it throws, onDetailEdited is
    // never reached.
    val detail = generateAsync(newDetail, oldDetail)

    withContext(Dispatchers.Main)  {
        listener.onDetailEdited(detail)
    }
}
