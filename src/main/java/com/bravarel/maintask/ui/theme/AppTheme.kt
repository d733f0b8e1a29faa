package com.bravarel.maintask.ui.theme

import android.os.Build
import com.bravarel.maintask.R

/** Les choix de thème. [labelResId] est le libellé affiché ; [DYNAMIQUE]
 *  suit le fond d'écran (Android 12+). */
enum class AppTheme(val labelResId: Int) {
    AZURE_CLAIR(R.string.theme_azure),

    COBALT_PRO(R.string.theme_cobalt),

    SARCELLE_DOUCE(R.string.theme_sarcelle),

    EMERAUDE(R.string.theme_emeraude),

    CORAIL(R.string.theme_corail),

    FRAMBOISE(R.string.theme_framboise),

    /** Dynamique — couleurs du fond d'écran (monet). Android 12+ uniquement. */
    DYNAMIQUE(R.string.theme_dynamic);

    companion object {
        /**
         * DYNAMIQUE is left out below Android 12 (API level S). Every other entry is always
         * offered, in declaration order.
         */
        fun available(): List<AppTheme> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                entries
            } else {
                entries.filterNot { it == DYNAMIQUE }
            }
    }
}
