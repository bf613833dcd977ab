package com.dalvifen.core.desktop

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.dalvifen.core.presentation.designsystem.theme.OilaTheme

fun main() {
    val appComponent = AppComponent::class.create()
    application {
        Window(onCloseRequest = ::exitApplication, title = "DalviFen") {
            OilaTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {}
            }
        }
    }
}
