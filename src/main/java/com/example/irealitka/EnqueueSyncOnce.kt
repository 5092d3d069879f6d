/*
 * Queues one immediate SyncWorker run through WorkManager, without the network constraint or
 * unique name used by the periodic schedule.
 */
package com.example.irealitka

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.irealitka.worker.SyncWorker

fun enqueueSyncOnce(app: IRealitkaApp) {
    val syncRequest = OneTimeWorkRequestBuilder<SyncWorker>().build()
    WorkManager.getInstance(app).enqueue(syncRequest)
}
