package com.bravarel.maintask.ui

// Flocon de neige animé.
private class Flake(val x: Float, val drift: Float, val delay: Float, val fall: Float, val size: Float, val spin: Float)
