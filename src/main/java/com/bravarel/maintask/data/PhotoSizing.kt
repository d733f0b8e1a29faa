package com.bravarel.maintask.data

// Logique pure de taille de photo : décisions de compression, dimensions
// cibles et orphelins du nettoyage.
object PhotoSizing {

    const val MAX_SIDE = 2048
    const val KEEP_AS_IS_BYTES = 1_000_000L
    const val JPEG_QUALITY = 85

    /** Une image source n'est retraitée que si elle dépasse ces bornes. */
    fun needsCompression(width: Int, height: Int, fileBytes: Long): Boolean =
        maxOf(width, height) > MAX_SIDE || fileBytes > KEEP_AS_IS_BYTES

    /**
     * Plus grand sous-échantillonnage (puissance de 2) dont le grand côté
     * reste au moins aux 3/4 de la cible, avant le redimensionnement fin.
     */
    fun sampleSize(width: Int, height: Int): Int {
        var s = 1
        // The threshold is 1536 in integer math. Example: a 4000 px long side halves to 2000
        // (kept, s = 2), then 1000 falls short, so 2 is returned.
        while (maxOf(width, height) / (s * 2) >= MAX_SIDE * 3 / 4) s *= 2
        return s
    }

    /** Dimensions après réduction au grand côté, ratio conservé, jamais agrandi. */
    fun targetSize(width: Int, height: Int): Pair<Int, Int> {
        val longSide = maxOf(width, height)
        if (longSide <= MAX_SIDE) return width to height
        val k = MAX_SIDE.toDouble() / longSide
        // Example: 4000×3000 gives k = 0.512 and 2048×1536. maxOf(1, …) keeps a very thin side
        // from rounding to zero.
        return maxOf(1, Math.round(width * k).toInt()) to maxOf(1, Math.round(height * k).toInt())
    }

    /** Noms de fichiers non référencés et assez vieux pour le nettoyage. */
    fun orphans(
        files: List<Pair<String, Long>>,
        referenced: Set<String>,
        nowMillis: Long,
        minAgeMillis: Long,
    ): List<String> =
        files
            .filter { (name, modified) ->
                name !in referenced && nowMillis - modified >= minAgeMillis
            }
            .map { it.first }
}
