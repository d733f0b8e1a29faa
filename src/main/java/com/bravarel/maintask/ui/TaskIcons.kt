package com.bravarel.maintask.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PedalBike
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.filled.Yard
import androidx.compose.ui.graphics.vector.ImageVector
import com.bravarel.maintask.R

/** The icons a task can take, in the order of the picker's grid; the key is what a task stores. */
val taskIconOptions: List<TaskIconOption> = listOf(
    TaskIconOption("home", Icons.Filled.Home, R.string.icon_home),
    TaskIconOption("garden", Icons.Filled.Yard, R.string.icon_garden),
    TaskIconOption("car", Icons.Filled.DirectionsCar, R.string.icon_car),
    TaskIconOption("moto", Icons.Filled.TwoWheeler, R.string.icon_moto),
    TaskIconOption("bike", Icons.Filled.PedalBike, R.string.icon_bike),
    TaskIconOption("shopping", Icons.Filled.ShoppingCart, R.string.icon_shopping),
    TaskIconOption("health", Icons.Filled.LocalHospital, R.string.icon_health),
    TaskIconOption("pets", Icons.Filled.Pets, R.string.icon_pets),
    TaskIconOption("sport", Icons.Filled.FitnessCenter, R.string.icon_sport),
    TaskIconOption("hobby", Icons.Filled.Palette, R.string.icon_hobby),
    TaskIconOption("work", Icons.Filled.Work, R.string.icon_work),
    TaskIconOption("admin", Icons.Filled.Description, R.string.icon_admin),
    TaskIconOption("tools", Icons.Filled.Build, R.string.icon_tools),
    TaskIconOption("security", Icons.Filled.Security, R.string.icon_security),
    TaskIconOption("other", Icons.Filled.Label, R.string.icon_other),
)

/** The icon of a key; an unknown key shows the "other" icon. */
fun taskIcon(key: String): ImageVector =
    (taskIconOptions.firstOrNull { it.key == key } ?: taskIconOptions.last()).icon
