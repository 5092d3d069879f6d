/*
 * Enumerates the three capture modes, photo, video and panorama, as one closed set of choices.
 */
package com.example.irealitka.ui.components

enum class CaptureMode {
    PHOTO, VIDEO, PANORAMA
}
