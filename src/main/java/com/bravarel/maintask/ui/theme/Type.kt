package com.bravarel.maintask.ui.theme

import androidx.compose.material3.Typography

/** Material's default type scale, which MaintaskTheme passes on. */
val Typography = Typography()
