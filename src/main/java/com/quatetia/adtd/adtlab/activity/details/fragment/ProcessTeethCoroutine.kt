package com.quatetia.adtd.adtlab.activity.details.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Processes the teeth map, then shows the result on the main thread.
suspend fun DetailEditFragmentPart3.processTeethCoroutine(teeth: HashMap<String, String>)
{
    // showResult runs only after processAsync returns. An exception here skips it.
    val pair = processAsync(teeth)

    withContext(Dispatchers.Main)  {
        showResult(pair)
    }
}
