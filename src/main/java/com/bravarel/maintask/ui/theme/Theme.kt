/*
 * Turns a saved theme choice into Material colors and top-bar gradient colors and supplies both to
 * the UI. MaintaskTheme decides dark or light through ThemeRules, builds the ColorScheme with
 * appColorScheme, then derives TopBarColors from that same scheme, so the two calls must run in
 * that order. The top-bar colors and the dark flag travel down through composition locals.
 * topBarAppColors reads them to make app-bar containers transparent, while the topBarBackground
 * modifier paints the gradient behind. A side effect also sets system-bar icon contrast from the
 * same colors.
 */
package com.bravarel.maintask.ui.theme

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * These are static locals, so a new value recomposes everything under the provider; outside
 * MaintaskTheme, readers get the Azure light colors and a light flag.
 */
val LocalTopBarColors = staticCompositionLocalOf { AzureTopBarLight }
val LocalDarkTheme = staticCompositionLocalOf { false }

fun Modifier.topBarBackground(colors: TopBarColors) = gradientBackground(colors, 100.0)

/**
 * Paints a linear gradient whose direction is measured clockwise from straight up, so 90 degrees
 * runs left to right; equal start and end colors skip the gradient and fill the area solid.
 */
fun Modifier.gradientBackground(colors: TopBarColors, degrees: Double) = drawBehind {
    if (colors.start == colors.end) {
        drawRect(colors.start)
        return@drawBehind
    }

    val rad = Math.toRadians(degrees)
    val dx = kotlin.math.sin(rad).toFloat()
    val dy = -kotlin.math.cos(rad).toFloat()

    // This is half the box's extent projected onto the direction, so the gradient reaches corner
    // to corner; for a 400 by 100 box at 90 degrees, dx is 1 and dy about 0, giving halfSpan 200,
    // start (0, 50) and end (400, 50).
    val halfSpan = (kotlin.math.abs(size.width * dx) + kotlin.math.abs(size.height * dy)) / 2f
    val cx = size.width / 2f
    val cy = size.height / 2f

    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(colors.start, colors.end),
            start = Offset(cx - dx * halfSpan, cy - dy * halfSpan),
            end = Offset(cx + dx * halfSpan, cy + dy * halfSpan)
        )
    )
}

@Composable
fun topBarAppColors(): TopAppBarColors = run {
    val colors = LocalTopBarColors.current
    TopAppBarDefaults.topAppBarColors(
        containerColor = Color.Transparent,
        scrolledContainerColor = Color.Transparent,
        navigationIconContentColor = colors.title,
        titleContentColor = colors.title,
        actionIconContentColor = colors.title
    )
}

fun appColorScheme(
    context: Context,
    theme: AppTheme,
    dark: Boolean
): ColorScheme = when (theme) {
    AppTheme.AZURE_CLAIR -> if (dark) AzureDark else AzureLight
    AppTheme.COBALT_PRO -> if (dark) CobaltDark else CobaltLight
    AppTheme.SARCELLE_DOUCE -> if (dark) SarcelleDark else SarcelleLight
    AppTheme.EMERAUDE -> if (dark) EmeraudeDark else EmeraudeLight
    AppTheme.CORAIL -> if (dark) CorailDark else CorailLight
    AppTheme.FRAMBOISE -> if (dark) FramboiseDark else FramboiseLight
    // Wallpaper-based schemes need Android 12 (API 31); older devices get the Azure palette.
    AppTheme.DYNAMIQUE -> if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else {
        if (dark) AzureDark else AzureLight
    }
}

fun appTopBarColors(theme: AppTheme, dark: Boolean, scheme: ColorScheme): TopBarColors =
    when (theme) {
        AppTheme.AZURE_CLAIR -> if (dark) AzureTopBarDark else AzureTopBarLight
        AppTheme.COBALT_PRO -> if (dark) CobaltTopBarDark else CobaltTopBarLight
        AppTheme.SARCELLE_DOUCE -> if (dark) SarcelleTopBarDark else SarcelleTopBarLight
        AppTheme.EMERAUDE -> if (dark) EmeraudeTopBarDark else EmeraudeTopBarLight
        AppTheme.CORAIL -> if (dark) CorailTopBarDark else CorailTopBarLight
        AppTheme.FRAMBOISE -> if (dark) FramboiseTopBarDark else FramboiseTopBarLight
        // Dynamic bars are built from the scheme passed in, fading from the base color to a shade
        // 35% of the way toward black.
        AppTheme.DYNAMIQUE -> if (dark) {
            val base = scheme.primaryContainer
            TopBarColors(
                start = base,
                end = androidx.compose.ui.graphics.lerp(base, Color.Black, 0.35f),
                title = scheme.onPrimaryContainer,
                fab = scheme.primaryContainer,
                fabContent = scheme.onPrimaryContainer
            )
        } else {
            val base = scheme.primary
            TopBarColors(
                start = base,
                end = androidx.compose.ui.graphics.lerp(base, Color.Black, 0.35f),
                title = scheme.onPrimary,
                fab = scheme.primary,
                fabContent = scheme.onPrimary
            )
        }
    }

@Composable
fun MaintaskTheme(
    choice: ThemeChoice = ThemeChoice(),
    content: @Composable () -> Unit
) {
    val darkTheme = ThemeRules.isDark(choice.mode, isSystemInDarkTheme())
    val context = LocalContext.current
    val colorScheme = appColorScheme(context, choice.theme, darkTheme)
    val topBarColors = appTopBarColors(choice.theme, darkTheme, colorScheme)
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            // Walks the ContextWrapper layers to reach the Activity; if there is none, the bars
            // are left untouched.
            val window = view.context.findActivity()?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                // A title darker than mid luminance implies a light bar background, so the
                // status-bar icons are switched to dark.
                isAppearanceLightStatusBars = topBarColors.title.luminance() < 0.5f
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }
    CompositionLocalProvider(
        LocalTopBarColors provides topBarColors,
        LocalDarkTheme provides darkTheme
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

private tailrec fun android.content.Context.findActivity(): android.app.Activity? = when (this) {
    is android.app.Activity -> this
    is android.content.ContextWrapper -> baseContext.findActivity()
    else -> null
}
