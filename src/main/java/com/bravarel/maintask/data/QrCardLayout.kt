package com.bravarel.maintask.data

import kotlin.math.ceil

object QrCardLayout {
    const val GAP = 4
    const val MARGIN = 4
    const val BOX_RATIO = 0.75f

    data class Box(val left: Float, val top: Float, val width: Float, val height: Float)

    /**
     * Boîte de la photo sous le code : largeur = modules, hauteur =
     * BOX_RATIO × modules ; la photo y est centrée à son propre ratio.
     */
    fun photoBox(modules: Int, aspect: Float): Box {
        val photoW = modules.toFloat()
        val photoH = modules * BOX_RATIO
        /**
         * The box starts right under the code, which spans MARGIN to MARGIN + modules.
         */
        val top = MARGIN + photoW
        /**
         * A photo wider than the box ratio (4:3) fills the width and is centered vertically.
         * Otherwise it fills the height and is centered horizontally.
         */
        return if (aspect >= photoW / photoH) {
            val h = photoW / aspect
            Box(0f, top + (photoH - h) / 2, photoW, h)
        } else {
            val w = photoH * aspect
            Box((photoW - w) / 2, top, w, photoH)
        }
    }

    /** Centres des 4 repères de cadrage, en modules. */
    fun referenceCenters(modules: Int): List<Pair<Float, Float>> {
        val far = modules - 3.5f
        val near = modules - 6.5f
        return listOf(3.5f to far, 3.5f to 3.5f, far to 3.5f, near to near)
    }

    fun cardWidth(modules: Int): Int = modules + 2 * MARGIN

    /**
     * Example: 21 modules with a photo gives 21 + 8 + 16 + 4 = 49, with the 15.75 box height
     * rounded up.
     */
    fun cardHeight(modules: Int, withPhoto: Boolean): Int =
        if (withPhoto) modules + 2 * MARGIN + ceil(modules * BOX_RATIO).toInt() + MARGIN
        else modules + 2 * MARGIN
}
