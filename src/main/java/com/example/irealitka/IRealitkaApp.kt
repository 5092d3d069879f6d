/*
 * Application subclass acting as the app's dependency holder: a lazily built Room database backs
 * three repositories, and user preferences are also created only on first access. On each process
 * start, onCreate registers a periodic sync job under a unique name, so repeat launches do not
 * stack duplicate jobs.
 */
package com.example.irealitka

import android.app.Application
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.irealitka.data.local.AppDatabase
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.ClientRepository
import com.example.irealitka.data.repository.PropertyRepository
import com.example.irealitka.preferences.UserPreferences
import com.example.irealitka.worker.SyncWorker
import java.util.concurrent.TimeUnit

class IRealitkaApp : Application() {
    
    /**
     * Built on first access to this property or to any repository; fallbackToDestructiveMigration
     * drops and recreates the tables when a schema version change has no matching migration, so
     * local data is lost.
     */
    val database: AppDatabase by lazy {
        Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "irealitka_db"
        )
            .fallbackToDestructiveMigration()
            .build()
    }
    
    val propertyRepository: PropertyRepository by lazy {
        PropertyRepository(database.propertyDao())
    }
    
    val agentRepository: AgentRepository by lazy {
        AgentRepository(database.agentDao())
    }
    
    val clientRepository: ClientRepository by lazy {
        ClientRepository(database.clientDao())
    }
    
    val userPreferences: UserPreferences by lazy {
        UserPreferences(this)
    }
    
    override fun onCreate() {
        super.onCreate()
        setupSyncWorker()
    }
    
    private fun setupSyncWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        
        // Fifteen minutes is WorkManager's minimum periodic interval, and each run waits until a
        // network connection is available.
        val syncRequest = PeriodicWorkRequestBuilder<SyncWorker>(
            15, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .build()
        
        // KEEP leaves an already scheduled "SyncData" job untouched, so calling this in every
        // onCreate preserves the existing schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "SyncData",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest
        )
    }
}
