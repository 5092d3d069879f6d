/*
 * Entry activity that turns on edge-to-edge drawing and hosts the Compose user interface.
 */
package com.example.irealitka

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import com.example.irealitka.ui.IRealitkaApp

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // This is the composable imported from the ui package, not the Application class with
            // the same name.
            IRealitkaApp()
        }


    }
}
