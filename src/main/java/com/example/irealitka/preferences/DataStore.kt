package com.example.irealitka.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** One store per process for the whole app, kept in the file "settings.preferences_pb". */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
