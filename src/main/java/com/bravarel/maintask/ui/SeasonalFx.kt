package com.bravarel.maintask.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * App-wide holder for the seasonal animation state: run counters bumped on each play,
 * the convoy task and elf position, and the convoy/twinkle progress Animatables.
 */
class SeasonalFx {
    /**
     * These counters are observable state, so each bump signals a new play even when the task or
     * position repeats.
     */
    var convoyRun by mutableIntStateOf(0)
        private set
    var convoyTask: Int? = null
    var elfRun by mutableIntStateOf(0)
        private set
    var elfY: Float? = null
    var snowRun by mutableIntStateOf(0)
        private set
    var twinkleRun by mutableIntStateOf(0)
        private set
    val convoy: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val twinkle: Animatable<Float, AnimationVector1D> = Animatable(0f)

    fun playConvoy(taskId: Int) {
        // convoyTask is a plain field, so it is set before the counter bump that readers react to.
        convoyTask = taskId
        convoyRun++
    }

    fun playElf(y: Float?) {
        elfY = y
        elfRun++
    }

    fun playSnow() {
        snowRun++
    }

    fun playTwinkle() {
        twinkleRun++
    }
}
