package com.bravarel.maintask.ui

/** Residents of the snow scene. */
enum class SnowResident { TREE, SNOWMAN, HOUSE }
