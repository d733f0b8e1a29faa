/*
 * Defines, as top-level constants, twelve Material 3 color schemes, a light and a dark one for
 * each of six hues, built with lightColorScheme and darkColorScheme, plus a light and a dark
 * TopBarColors value per hue for the top bar. Nothing here selects among them, so whatever applies
 * a hue has to take its scheme and its top-bar pair together, and a new hue needs all four values.
 * Each light and dark scheme of a hue is tied together by copied values, not references: primary
 * and inversePrimary swap between them, and the light onSurface and surfaceContainerHighest come
 * back in the dark scheme. The four error roles are the same in every light scheme and the same in
 * every dark scheme. Each color is a 32-bit ARGB literal whose leading FF byte makes it fully
 * opaque.
 */
package com.bravarel.maintask.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// ============================================================================
// Palettes de couleurs pour chaque teinte
// Chaque palette définit les couleurs semantiques (primary, onPrimary, etc.)
// pour les modes clair et sombre.
// ============================================================================

// ==================== AZURE (bleu ciel) ====================

val AzureLight = lightColorScheme(
    primary = Color(0xFF006A95),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFC2E8FF),
    onPrimaryContainer = Color(0xFF001E2F),
    secondary = Color(0xFF4E616D),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFB5E3FF),
    onSecondaryContainer = Color(0xFF001E2F),
    tertiary = Color(0xFF3D665B),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFBFECDE),
    onTertiaryContainer = Color(0xFF002019),
    background = Color(0xFFF3FAFF),
    onBackground = Color(0xFF0F1D25),
    surface = Color(0xFFF3FAFF),
    onSurface = Color(0xFF0F1D25),
    surfaceVariant = Color(0xFFC9E7F9),
    onSurfaceVariant = Color(0xFF304A59),
    surfaceTint = Color(0xFF006A95),
    surfaceDim = Color(0xFFCADDE8),
    surfaceBright = Color(0xFFF3FAFF),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFE7F6FF),
    surfaceContainer = Color(0xFFDEF1FC),
    surfaceContainerHigh = Color(0xFFD8EBF6),
    surfaceContainerHighest = Color(0xFFD3E5F1),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF607B8B),
    outlineVariant = Color(0xFFAECBDC),
    inverseSurface = Color(0xFF24323B),
    inverseOnSurface = Color(0xFFE1F4FF),
    inversePrimary = Color(0xFF7CD0FF),
    scrim = Color(0xFF000000),
)

/**
 * Dark counterpart of AzureLight and mirrored with it: inversePrimary here is AzureLight's primary
 * (0xFF006A95), and AzureLight's inversePrimary is this primary (0xFF7CD0FF). inverseOnSurface
 * equals AzureLight's inverseSurface 0xFF24323B, and surfaceContainerLow reuses AzureLight's
 * onSurface 0xFF0F1D25. Changing a primary on one side without the other breaks that
 * cross-reference. Within the scheme, surfaceTint repeats primary, background, surface and
 * surfaceDim share one value, and outlineVariant equals surfaceVariant, as in every dark scheme
 * here.
 */
val AzureDark = darkColorScheme(
    primary = Color(0xFF7CD0FF),
    onPrimary = Color(0xFF00344C),
    primaryContainer = Color(0xFF004C6C),
    onPrimaryContainer = Color(0xFFC2E8FF),
    secondary = Color(0xFFB4CAD7),
    onSecondary = Color(0xFF21333D),
    secondaryContainer = Color(0xFF2D4A5B),
    onSecondaryContainer = Color(0xFFD0E6F3),
    tertiary = Color(0xFFA4D0C2),
    onTertiary = Color(0xFF0B372D),
    tertiaryContainer = Color(0xFF254E43),
    onTertiaryContainer = Color(0xFFBFECDE),
    background = Color(0xFF07151D),
    onBackground = Color(0xFFD3E5F1),
    surface = Color(0xFF07151D),
    onSurface = Color(0xFFD3E5F1),
    surfaceVariant = Color(0xFF324A58),
    onSurfaceVariant = Color(0xFFAFCADB),
    surfaceTint = Color(0xFF7CD0FF),
    surfaceDim = Color(0xFF07151D),
    surfaceBright = Color(0xFF2C3B44),
    surfaceContainerLowest = Color(0xFF041017),
    surfaceContainerLow = Color(0xFF0F1D25),
    surfaceContainer = Color(0xFF132129),
    surfaceContainerHigh = Color(0xFF1D2C34),
    surfaceContainerHighest = Color(0xFF28373F),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF7A94A4),
    outlineVariant = Color(0xFF324A58),
    inverseSurface = Color(0xFFD3E5F1),
    inverseOnSurface = Color(0xFF24323B),
    inversePrimary = Color(0xFF006A95),
    scrim = Color(0xFF000000),
)

// Couleurs spéciales de la barre du haut (Azure)
val AzureTopBarLight = TopBarColors(
    containerColor = Color(0xFF008DC3),
    contentColor = Color(0xFF00587D),
    iconColor = Color(0xFFFFFFFF),
    menuContainerColor = Color(0xFF00658E),
    menuContentColor = Color(0xFFFFFFFF)
)

/**
 * The light Azure bar uses four distinct blues, but this one uses AzureDark's primaryContainer
 * 0xFF004C6C for containerColor, contentColor and menuContainerColor alike, and its
 * onPrimaryContainer 0xFFC2E8FF for both icon and menu text. The bar and its menu therefore sit on
 * one tone. These are copies of the scheme values, so retuning AzureDark's container has to be
 * repeated here by hand.
 */
val AzureTopBarDark = TopBarColors(
    containerColor = Color(0xFF004C6C),
    contentColor = Color(0xFF004C6C),
    iconColor = Color(0xFFC2E8FF),
    menuContainerColor = Color(0xFF004C6C),
    menuContentColor = Color(0xFFC2E8FF)
)

// ==================== COBALT (bleu electrique) ====================

val CobaltLight = lightColorScheme(
    primary = Color(0xFF0D47A1),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFD3E4FF),
    onPrimaryContainer = Color(0xFF00164D),
    secondary = Color(0xFF555F70),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFD7E3F7),
    onSecondaryContainer = Color(0xFF131C2A),
    tertiary = Color(0xFF386668),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFBBEBEE),
    onTertiaryContainer = Color(0xFF002022),
    background = Color(0xFFF6FAFF),
    onBackground = Color(0xFF151C27),
    surface = Color(0xFFF6FAFF),
    onSurface = Color(0xFF151C27),
    surfaceVariant = Color(0xFFD3E4FE),
    onSurfaceVariant = Color(0xFF3A475D),
    surfaceTint = Color(0xFF0D47A1),
    surfaceDim = Color(0xFFD1DBEB),
    surfaceBright = Color(0xFFF6FAFF),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFEDF4FF),
    surfaceContainer = Color(0xFFE4EFFF),
    surfaceContainerHigh = Color(0xFFDFE9F9),
    surfaceContainerHighest = Color(0xFFD9E3F4),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF69788F),
    outlineVariant = Color(0xFFB8C8E1),
    inverseSurface = Color(0xFF29313D),
    inverseOnSurface = Color(0xFFE9F1FF),
    inversePrimary = Color(0xFFA6C8FF),
    scrim = Color(0xFF000000),
)

/**
 * Linked to CobaltLight the same way as the other dark schemes: 0xFF0D47A1 and 0xFFA6C8FF swap
 * between primary and inversePrimary, inverseOnSurface is CobaltLight's inverseSurface 0xFF29313D,
 * and the light onSurface 0xFF151C27 comes back as surfaceContainerLow. The error, onError,
 * errorContainer and onErrorContainer values are the same four in every dark scheme of the file,
 * so a change of hue leaves them as they are.
 */
val CobaltDark = darkColorScheme(
    primary = Color(0xFFA6C8FF),
    onPrimary = Color(0xFF002B75),
    primaryContainer = Color(0xFF06419B),
    onPrimaryContainer = Color(0xFFD3E4FF),
    secondary = Color(0xFFBBC7DB),
    onSecondary = Color(0xFF283140),
    secondaryContainer = Color(0xFF39475F),
    onSecondaryContainer = Color(0xFFD7E3F7),
    tertiary = Color(0xFF9FCFD1),
    onTertiary = Color(0xFF033639),
    tertiaryContainer = Color(0xFF1F4D50),
    onTertiaryContainer = Color(0xFFBBEBEE),
    background = Color(0xFF0D141F),
    onBackground = Color(0xFFD9E3F4),
    surface = Color(0xFF0D141F),
    onSurface = Color(0xFFD9E3F4),
    surfaceVariant = Color(0xFF3B475B),
    onSurfaceVariant = Color(0xFFB9C7DF),
    surfaceTint = Color(0xFFA6C8FF),
    surfaceDim = Color(0xFF0D141F),
    surfaceBright = Color(0xFF323A46),
    surfaceContainerLowest = Color(0xFF080E19),
    surfaceContainerLow = Color(0xFF151C27),
    surfaceContainer = Color(0xFF19202C),
    surfaceContainerHigh = Color(0xFF232A37),
    surfaceContainerHighest = Color(0xFF2D3542),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF8492A8),
    outlineVariant = Color(0xFF3B475B),
    inverseSurface = Color(0xFFD9E3F4),
    inverseOnSurface = Color(0xFF29313D),
    inversePrimary = Color(0xFF0D47A1),
    scrim = Color(0xFF000000),
)

/**
 * Pale style of light top bar, shared with the Corail and Framboise ones. containerColor is
 * CobaltLight's inverseOnSurface 0xFFE9F1FF and the menu sits on primaryContainer 0xFFD3E4FF.
 * Because of that, icon and menu text both take the dark onPrimaryContainer 0xFF00164D instead of
 * the white used by Azure, Sarcelle and Emeraude over their saturated containers.
 */
val CobaltTopBarLight = TopBarColors(
    containerColor = Color(0xFFE9F1FF),
    contentColor = Color(0xFFBCD6FF),
    iconColor = Color(0xFF00164D),
    menuContainerColor = Color(0xFFD3E4FF),
    menuContentColor = Color(0xFF00164D)
)

/**
 * The only dark top bar whose containerColor (0xFF0040A1) is not the scheme's primaryContainer.
 * The menu still uses CobaltDark's primaryContainer 0xFF06419B, so bar and menu differ slightly in
 * tone here, while in the other five dark bars they match. iconColor and menuContentColor are
 * CobaltDark's onPrimaryContainer 0xFFD3E4FF.
 */
val CobaltTopBarDark = TopBarColors(
    containerColor = Color(0xFF0040A1),
    contentColor = Color(0xFF00276C),
    iconColor = Color(0xFFD3E4FF),
    menuContainerColor = Color(0xFF06419B),
    menuContentColor = Color(0xFFD3E4FF)
)

// ==================== SARCELLE (turquoise) ====================

val SarcelleLight = lightColorScheme(
    primary = Color(0xFF006874),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFA9EEF9),
    onPrimaryContainer = Color(0xFF001F24),
    secondary = Color(0xFF4A6366),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFB6E5ED),
    onSecondaryContainer = Color(0xFF001F24),
    tertiary = Color(0xFF49654D),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFCBEACF),
    onTertiaryContainer = Color(0xFF07200C),
    background = Color(0xFFECFCFF),
    onBackground = Color(0xFF0C1E21),
    surface = Color(0xFFECFCFF),
    onSurface = Color(0xFF0C1E21),
    surfaceVariant = Color(0xFFC4E9EF),
    onSurfaceVariant = Color(0xFF2A4C51),
    surfaceTint = Color(0xFF006874),
    surfaceDim = Color(0xFFC7DEE2),
    surfaceBright = Color(0xFFECFCFF),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFE1F8FC),
    surfaceContainer = Color(0xFFDBF2F6),
    surfaceContainerHigh = Color(0xFFD5ECF0),
    surfaceContainerHighest = Color(0xFFD0E7EA),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF5A7D82),
    outlineVariant = Color(0xFFA8CDD3),
    inverseSurface = Color(0xFF213336),
    inverseOnSurface = Color(0xFFDEF5F9),
    inversePrimary = Color(0xFF78D4E2),
    scrim = Color(0xFF000000),
)

/**
 * Mirrors SarcelleLight: primary 0xFF78D4E2 is the light inversePrimary, and inversePrimary
 * 0xFF006874 is the light primary. The light surfaceContainerHighest 0xFFD0E7EA serves here as
 * onBackground, onSurface and inverseSurface, so those three roles move together.
 * onTertiaryContainer equals the light tertiaryContainer (0xFFCBEACF), a link kept for the
 * tertiary pair in every hue. onPrimaryContainer 0xFFB2ECF6 does not equal SarcelleLight's
 * primaryContainer 0xFFA9EEF9, unlike Azure, where both are 0xFFC2E8FF.
 */
val SarcelleDark = darkColorScheme(
    primary = Color(0xFF78D4E2),
    onPrimary = Color(0xFF00363D),
    primaryContainer = Color(0xFF004F58),
    onPrimaryContainer = Color(0xFFB2ECF6),
    secondary = Color(0xFFB0CBD0),
    onSecondary = Color(0xFF1D3438),
    secondaryContainer = Color(0xFF264C52),
    onSecondaryContainer = Color(0xFFCCE8EC),
    tertiary = Color(0xFFB0CEB3),
    onTertiary = Color(0xFF1C3620),
    tertiaryContainer = Color(0xFF324D36),
    onTertiaryContainer = Color(0xFFCBEACF),
    background = Color(0xFF041619),
    onBackground = Color(0xFFD0E7EA),
    surface = Color(0xFF041619),
    onSurface = Color(0xFFD0E7EA),
    surfaceVariant = Color(0xFF2D4C50),
    onSurfaceVariant = Color(0xFFAACDD2),
    surfaceTint = Color(0xFF78D4E2),
    surfaceDim = Color(0xFF041619),
    surfaceBright = Color(0xFF293C3F),
    surfaceContainerLowest = Color(0xFF011113),
    surfaceContainerLow = Color(0xFF0C1E21),
    surfaceContainer = Color(0xFF102225),
    surfaceContainerHigh = Color(0xFF1A2D30),
    surfaceContainerHighest = Color(0xFF25383B),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF75969C),
    outlineVariant = Color(0xFF2D4C50),
    inverseSurface = Color(0xFFD0E7EA),
    inverseOnSurface = Color(0xFF213336),
    inversePrimary = Color(0xFF006874),
    scrim = Color(0xFF000000),
)

/**
 * Saturated light bar with white icons and menu text. menuContainerColor reuses SarcelleLight's
 * primary 0xFF006874. contentColor 0xFF004F58 is the value SarcelleDark uses as primaryContainer,
 * so the light bar borrows one tone from the dark scheme.
 */
val SarcelleTopBarLight = TopBarColors(
    containerColor = Color(0xFF007E8C),
    contentColor = Color(0xFF004F58),
    iconColor = Color(0xFFFFFFFF),
    menuContainerColor = Color(0xFF006874),
    menuContentColor = Color(0xFFFFFFFF)
)

/**
 * Bar and menu both sit on SarcelleDark's primaryContainer 0xFF004F58, with onPrimaryContainer
 * 0xFFB2ECF6 for icons and menu text. contentColor 0xFF002F35 is the only tone in this bar that
 * does not appear in SarcelleDark.
 */
val SarcelleTopBarDark = TopBarColors(
    containerColor = Color(0xFF004F58),
    contentColor = Color(0xFF002F35),
    iconColor = Color(0xFFB2ECF6),
    menuContainerColor = Color(0xFF004F58),
    menuContentColor = Color(0xFFB2ECF6)
)

// ==================== EMERAUDE (vert) ====================

val EmeraudeLight = lightColorScheme(
    primary = Color(0xFF006B58),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFAFEFDD),
    onPrimaryContainer = Color(0xFF002019),
    secondary = Color(0xFF4C635C),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFB9E6D9),
    onSecondaryContainer = Color(0xFF002019),
    tertiary = Color(0xFF5C6140),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFE0E6C1),
    onTertiaryContainer = Color(0xFF1A1D00),
    background = Color(0xFFE8FEF7),
    onBackground = Color(0xFF0D1F1A),
    surface = Color(0xFFE8FEF7),
    onSurface = Color(0xFF0D1F1A),
    surfaceVariant = Color(0xFFC6EADF),
    onSurfaceVariant = Color(0xFF2D4D44),
    surfaceTint = Color(0xFF006B58),
    surfaceDim = Color(0xFFC9DFD8),
    surfaceBright = Color(0xFFE8FEF7),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFE2F8F1),
    surfaceContainer = Color(0xFFDDF3EC),
    surfaceContainerHigh = Color(0xFFD7EDE6),
    surfaceContainerHighest = Color(0xFFD1E7E0),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF5D7E74),
    outlineVariant = Color(0xFFABCEC3),
    inverseSurface = Color(0xFF22342F),
    inverseOnSurface = Color(0xFFDFF6EF),
    inversePrimary = Color(0xFF81D6C0),
    scrim = Color(0xFF000000),
)

/**
 * Paired with EmeraudeLight by the same swaps: primary 0xFF81D6C0 and inversePrimary 0xFF006B58
 * trade places with the light scheme, and inverseOnSurface 0xFF22342F is the light inverseSurface.
 * onTertiaryContainer 0xFFE0E6C1 equals EmeraudeLight's tertiaryContainer. surfaceContainerLow
 * 0xFF0D1F1A equals the light onSurface, so editing that light text color also calls for editing
 * this surface.
 */
val EmeraudeDark = darkColorScheme(
    primary = Color(0xFF81D6C0),
    onPrimary = Color(0xFF00382D),
    primaryContainer = Color(0xFF005142),
    onPrimaryContainer = Color(0xFFB7EEDE),
    secondary = Color(0xFFB2CCC4),
    onSecondary = Color(0xFF1F352F),
    secondaryContainer = Color(0xFF294D44),
    onSecondaryContainer = Color(0xFFCEE8E0),
    tertiary = Color(0xFFC4CAA5),
    onTertiary = Color(0xFF2F3313),
    tertiaryContainer = Color(0xFF454929),
    onTertiaryContainer = Color(0xFFE0E6C1),
    background = Color(0xFF061612),
    onBackground = Color(0xFFD1E7E0),
    surface = Color(0xFF061612),
    onSurface = Color(0xFFD1E7E0),
    surfaceVariant = Color(0xFF2F4C44),
    onSurfaceVariant = Color(0xFFADCDC3),
    surfaceTint = Color(0xFF81D6C0),
    surfaceDim = Color(0xFF061612),
    surfaceBright = Color(0xFF2B3D38),
    surfaceContainerLowest = Color(0xFF02110D),
    surfaceContainerLow = Color(0xFF0D1F1A),
    surfaceContainer = Color(0xFF11231E),
    surfaceContainerHigh = Color(0xFF1C2D28),
    surfaceContainerHighest = Color(0xFF263833),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF78978E),
    outlineVariant = Color(0xFF2F4C44),
    inverseSurface = Color(0xFFD1E7E0),
    inverseOnSurface = Color(0xFF22342F),
    inversePrimary = Color(0xFF006B58),
    scrim = Color(0xFF000000),
)

/**
 * Same layout as the Azure and Sarcelle light bars. It pairs a saturated containerColor 0xFF08816B
 * with white icon and menu text. menuContainerColor equals EmeraudeLight's primary 0xFF006B58, and
 * contentColor 0xFF005142 is taken from EmeraudeDark's primaryContainer.
 */
val EmeraudeTopBarLight = TopBarColors(
    containerColor = Color(0xFF08816B),
    contentColor = Color(0xFF005142),
    iconColor = Color(0xFFFFFFFF),
    menuContainerColor = Color(0xFF006B58),
    menuContentColor = Color(0xFFFFFFFF)
)

/**
 * containerColor and menuContainerColor are EmeraudeDark's primaryContainer 0xFF005142, and
 * iconColor and menuContentColor are its onPrimaryContainer 0xFFB7EEDE. contentColor 0xFF003126
 * differs from the container, as in every dark bar except Azure's, where contentColor equals
 * containerColor.
 */
val EmeraudeTopBarDark = TopBarColors(
    containerColor = Color(0xFF005142),
    contentColor = Color(0xFF003126),
    iconColor = Color(0xFFB7EEDE),
    menuContainerColor = Color(0xFF005142),
    menuContentColor = Color(0xFFB7EEDE)
)

// ==================== CORAIL (orange) ====================

val CorailLight = lightColorScheme(
    primary = Color(0xFFA43B33),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFFFDAD5),
    onPrimaryContainer = Color(0xFF410000),
    secondary = Color(0xFF6F5956),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFFED3CC),
    onSecondaryContainer = Color(0xFF410000),
    tertiary = Color(0xFF6A5D3D),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFF0E1BD),
    onTertiaryContainer = Color(0xFF251A00),
    background = Color(0xFFFFF8F7),
    onBackground = Color(0xFF251917),
    surface = Color(0xFFFFF8F7),
    onSurface = Color(0xFF251917),
    surfaceVariant = Color(0xFFFADCD7),
    onSurfaceVariant = Color(0xFF59413D),
    surfaceTint = Color(0xFFA43B33),
    surfaceDim = Color(0xFFE8D6D3),
    surfaceBright = Color(0xFFFFF8F7),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFFFF0EE),
    surfaceContainer = Color(0xFFFCEAE7),
    surfaceContainerHigh = Color(0xFFF6E4E2),
    surfaceContainerHighest = Color(0xFFF0DFDC),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF8C716D),
    outlineVariant = Color(0xFFDEC0BB),
    inverseSurface = Color(0xFF3B2D2B),
    inverseOnSurface = Color(0xFFFFEDEA),
    inversePrimary = Color(0xFFFFB4A9),
    scrim = Color(0xFF000000),
)

/**
 * Dark side of the Corail pair: 0xFFA43B33 and 0xFFFFB4A9 swap between primary and inversePrimary,
 * and CorailLight's surfaceContainerHighest 0xFFF0DFDC becomes onBackground, onSurface and
 * inverseSurface here. inverseOnSurface 0xFF3B2D2B is the light inverseSurface. surfaceBright
 * 0xFF443634 lies above surfaceContainerHighest 0xFF3F3230, as in each dark scheme of the file.
 */
val CorailDark = darkColorScheme(
    primary = Color(0xFFFFB4A9),
    onPrimary = Color(0xFF690001),
    primaryContainer = Color(0xFF6E3730),
    onPrimaryContainer = Color(0xFFFFDAD5),
    secondary = Color(0xFFDBC1BD),
    onSecondary = Color(0xFF3F2C29),
    secondaryContainer = Color(0xFF5E3F3A),
    onSecondaryContainer = Color(0xFFF7DDD9),
    tertiary = Color(0xFFD4C5A2),
    onTertiary = Color(0xFF3B2F0F),
    tertiaryContainer = Color(0xFF524526),
    onTertiaryContainer = Color(0xFFF0E1BD),
    background = Color(0xFF1C100F),
    onBackground = Color(0xFFF0DFDC),
    surface = Color(0xFF1C100F),
    onSurface = Color(0xFFF0DFDC),
    surfaceVariant = Color(0xFF58413E),
    onSurfaceVariant = Color(0xFFDDC0BC),
    surfaceTint = Color(0xFFFFB4A9),
    surfaceDim = Color(0xFF1C100F),
    surfaceBright = Color(0xFF443634),
    surfaceContainerLowest = Color(0xFF160B0A),
    surfaceContainerLow = Color(0xFF251917),
    surfaceContainer = Color(0xFF291D1B),
    surfaceContainerHigh = Color(0xFF342725),
    surfaceContainerHighest = Color(0xFF3F3230),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFFA58B87),
    outlineVariant = Color(0xFF58413E),
    inverseSurface = Color(0xFFF0DFDC),
    inverseOnSurface = Color(0xFF3B2D2B),
    inversePrimary = Color(0xFFA43B33),
    scrim = Color(0xFF000000),
)

/**
 * Pale style like the Cobalt and Framboise light bars: containerColor 0xFFFFE5E1, with the dark
 * onPrimaryContainer 0xFF410000 for icons and menu text. contentColor and menuContainerColor share
 * 0xFFFF9285, so changing one without the other splits the bar's content tone from the menu
 * background.
 */
val CorailTopBarLight = TopBarColors(
    containerColor = Color(0xFFFFE5E1),
    contentColor = Color(0xFFFF9285),
    iconColor = Color(0xFF410000),
    menuContainerColor = Color(0xFFFF9285),
    menuContentColor = Color(0xFF410000)
)

/**
 * Follows the dark-bar pattern. CorailDark's primaryContainer 0xFF6E3730 serves as both bar and
 * menu container, and its onPrimaryContainer 0xFFFFDAD5 serves for icons and menu text.
 * contentColor is a separate 0xFF451F1A.
 */
val CorailTopBarDark = TopBarColors(
    containerColor = Color(0xFF6E3730),
    contentColor = Color(0xFF451F1A),
    iconColor = Color(0xFFFFDAD5),
    menuContainerColor = Color(0xFF6E3730),
    menuContentColor = Color(0xFFFFDAD5)
)

// ==================== FRAMBOISE (rose) ====================

val FramboiseLight = lightColorScheme(
    primary = Color(0xFFA13958),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFFFD9E0),
    onPrimaryContainer = Color(0xFF3F0017),
    secondary = Color(0xFF6F595D),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFFDD2DA),
    onSecondaryContainer = Color(0xFF3F0017),
    tertiary = Color(0xFF735A41),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFFBDDC1),
    onTertiaryContainer = Color(0xFF2C1700),
    background = Color(0xFFFFF7F9),
    onBackground = Color(0xFF24181B),
    surface = Color(0xFFFFF7F9),
    onSurface = Color(0xFF24181B),
    surfaceVariant = Color(0xFFFADBE0),
    onSurfaceVariant = Color(0xFF594045),
    surfaceTint = Color(0xFFA13958),
    surfaceDim = Color(0xFFE7D6D9),
    surfaceBright = Color(0xFFFFF7F9),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFFFF0F3),
    surfaceContainer = Color(0xFFFCEAED),
    surfaceContainerHigh = Color(0xFFF6E4E7),
    surfaceContainerHighest = Color(0xFFF0DEE1),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF8B7075),
    outlineVariant = Color(0xFFDDBFC4),
    inverseSurface = Color(0xFF3A2D2F),
    inverseOnSurface = Color(0xFFFEECEF),
    inversePrimary = Color(0xFFFEB2C2),
    scrim = Color(0xFF000000),
)

/**
 * Linked to FramboiseLight like the other pairs: 0xFFA13958 and 0xFFFEB2C2 swap between primary
 * and inversePrimary, inverseOnSurface 0xFF3A2D2F is the light inverseSurface, and
 * surfaceContainerLow 0xFF24181B is the light onSurface. The container ladder runs from
 * surfaceContainerLowest 0xFF160B0D through 0xFF24181B, 0xFF291C1F and 0xFF342729 to
 * surfaceContainerHighest 0xFF3F3134, with surfaceBright 0xFF433638 above it.
 */
val FramboiseDark = darkColorScheme(
    primary = Color(0xFFFEB2C2),
    onPrimary = Color(0xFF66002A),
    primaryContainer = Color(0xFF6D3543),
    onPrimaryContainer = Color(0xFFFFD9E0),
    secondary = Color(0xFFDAC0C5),
    onSecondary = Color(0xFF3F2B2F),
    secondaryContainer = Color(0xFF5E3E45),
    onSecondaryContainer = Color(0xFFF7DCE1),
    tertiary = Color(0xFFDFC1A6),
    onTertiary = Color(0xFF422C14),
    tertiaryContainer = Color(0xFF5A422A),
    onTertiaryContainer = Color(0xFFFBDDC1),
    background = Color(0xFF1C1013),
    onBackground = Color(0xFFF0DEE1),
    surface = Color(0xFF1C1013),
    onSurface = Color(0xFFF0DEE1),
    surfaceVariant = Color(0xFF584145),
    onSurfaceVariant = Color(0xFFDCBFC5),
    surfaceTint = Color(0xFFFEB2C2),
    surfaceDim = Color(0xFF1C1013),
    surfaceBright = Color(0xFF433638),
    surfaceContainerLowest = Color(0xFF160B0D),
    surfaceContainerLow = Color(0xFF24181B),
    surfaceContainer = Color(0xFF291C1F),
    surfaceContainerHigh = Color(0xFF342729),
    surfaceContainerHighest = Color(0xFF3F3134),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFFA58A8F),
    outlineVariant = Color(0xFF584145),
    inverseSurface = Color(0xFFF0DEE1),
    inverseOnSurface = Color(0xFF3A2D2F),
    inversePrimary = Color(0xFFA13958),
    scrim = Color(0xFF000000),
)

/**
 * Same shape as CorailTopBarLight: a pale containerColor 0xFFFFE5E9, with contentColor and
 * menuContainerColor both 0xFFFF8FA9. FramboiseLight's onPrimaryContainer 0xFF3F0017 serves for
 * icon and menu text.
 */
val FramboiseTopBarLight = TopBarColors(
    containerColor = Color(0xFFFFE5E9),
    contentColor = Color(0xFFFF8FA9),
    iconColor = Color(0xFF3F0017),
    menuContainerColor = Color(0xFFFF8FA9),
    menuContentColor = Color(0xFF3F0017)
)

/**
 * Bar and menu containers are FramboiseDark's primaryContainer 0xFF6D3543, and icons and menu text
 * use its onPrimaryContainer 0xFFFFD9E0. That is the same value FramboiseLight uses as
 * primaryContainer, so the pale tone of the light theme reappears as foreground in the dark bar.
 */
val FramboiseTopBarDark = TopBarColors(
    containerColor = Color(0xFF6D3543),
    contentColor = Color(0xFF441E27),
    iconColor = Color(0xFFFFD9E0),
    menuContainerColor = Color(0xFF6D3543),
    menuContentColor = Color(0xFFFFD9E0)
)
