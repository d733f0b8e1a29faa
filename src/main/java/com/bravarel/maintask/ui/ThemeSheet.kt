/*
 * Builds the theme picker: a settings row that sums up the current ThemeChoice, and a modal bottom
 * sheet for changing it. The sheet shows every theme from AppTheme.available() as a round swatch
 * in a four-column grid. Each swatch is coloured for the effective light/dark mode. A segmented
 * row below the grid picks the ThemeMode. Neither composable keeps state of its own: each tap
 * calls onChoiceChange with a copy of the incoming choice, so the caller must store that copy and
 * pass it back for the selection to move.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.ui.theme.AppTheme
import com.bravarel.maintask.ui.theme.LocalTopBarColors
import com.bravarel.maintask.ui.theme.ThemeChoice
import com.bravarel.maintask.ui.theme.ThemeMode
import com.bravarel.maintask.ui.theme.ThemeRules
import com.bravarel.maintask.ui.theme.TopBarColors
import com.bravarel.maintask.ui.theme.appColorScheme
import com.bravarel.maintask.ui.theme.appTopBarColors
import com.bravarel.maintask.ui.theme.gradientBackground

/** Disque multicolore représentant le thème dynamique. */
private val DynamicSwatchBrush = Brush.sweepGradient(
    listOf(
        Color(0xFFE57373),
        Color(0xFFFFB74D),
        Color(0xFFFFF176),
        Color(0xFF81C784),
        Color(0xFF4FC3F7),
        Color(0xFF9575CD),
        Color(0xFFE57373),
    ),
)

/** Aperçu : pastille ronde en dégradé diagonal, ou disque dynamique si choisi. */
@Composable
private fun ThemeSwatch(colors: TopBarColors, size: Dp, dynamic: Boolean) {
    // The clip comes before both fills, so the sweep and the diagonal gradient stay inside the
    // circle, and the border draws on top. The -90° rotation puts the start of the sweep at the
    // top. The brush lists the same colour first and last, so the sweep closes without a visible
    // step.
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .then(
                if (dynamic) Modifier.rotate(-90f).background(DynamicSwatchBrush)
                else Modifier.gradientBackground(colors, 135.0),
            )
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape),
    )
}

/** Sélecteur de thème pré-rendu : pastille assortie au thème, badge check sur le sélectionné. */
@Composable
private fun ThemeSwatchChoice(colors: TopBarColors, dynamic: Boolean, selected: Boolean) {
    // The outer box is 62dp: a 52dp swatch plus 5dp padding on each side. The 2dp ring sits on the
    // outer edge, which leaves a 3dp gap before the swatch.
    val swatch = 52.dp
    Box(Modifier.size(swatch + 10.dp)) {
        // The border and padding are applied in both states, with a transparent ring when not
        // selected, so the swatch keeps the same size and position when the selection changes.
        Box(
            Modifier
                .fillMaxSize()
                .border(2.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape)
                .padding(5.dp),
        ) { ThemeSwatch(colors, swatch, dynamic) }
        if (selected) {
            // The check badge is anchored bottom-end and pushed 3dp outward so it overlaps the
            // ring. Offset does not change the layout, so neighbouring cells are not moved.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset(3.dp, 3.dp)
                    .size(20.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // There is no content description here; the selected state is exposed through the
                // selectable modifier on the cell in ThemeSheet.
                Icon(
                    Icons.Filled.Check, null,
                    Modifier.size(13.dp),
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
    }
}

/**
 * The when covers all three ThemeMode entries as an expression, so a new mode will not compile
 * until it gets a label here.
 */
private val ThemeMode.labelResId: Int
    get() = when (this) {
        ThemeMode.SYSTEM -> R.string.theme_mode_system
        ThemeMode.LIGHT -> R.string.theme_mode_light
        ThemeMode.DARK -> R.string.theme_mode_dark
    }

/**
 * This settings entry only shows the current choice; opening the sheet is left to the caller's
 * onClick.
 */
@Composable
fun ThemeSettingRow(choice: ThemeChoice, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The swatch takes the top bar colours currently provided through LocalTopBarColors
        // instead of computing them from choice. Only the dynamic flag comes from the choice.
        ThemeSwatch(LocalTopBarColors.current, 34.dp, dynamic = choice.theme == AppTheme.DYNAMIQUE)
        Spacer(Modifier.width(16.dp))
        // The weight makes the text column take all the free width, which pushes the arrow to the
        // end of the row.
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.about_section_theme), style = MaterialTheme.typography.bodyLarge)
            // The subtitle joins the theme label and the mode label, for example "<theme> ·
            // <mode>".
            Text(
                "${stringResource(choice.theme.labelResId)} · ${stringResource(choice.mode.labelResId)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Bottom sheet "Thème" : sélecteur de thème pré-rendu + clair/sombre/système. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemeSheet(choice: ThemeChoice, onChoiceChange: (ThemeChoice) -> Unit, onDismiss: () -> Unit) {
    // Mode clair/sombre effectif, pour prévisualiser les couleurs de chaque thème.
    val context = LocalContext.current
    // This is computed once per composition from the chosen mode and the system setting. Picking
    // another mode recomposes the sheet, and all swatches are recoloured with the new value.
    val previewDark = ThemeRules.isDark(choice.mode, isSystemInDarkTheme())
    // The same list drives the grid and decides whether the dynamic-theme hint is shown.
    val themes = AppTheme.available()
    // skipPartiallyExpanded opens the sheet at full height instead of a half-open step.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 24.dp)) {
            Text(stringResource(R.string.about_section_theme), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 16.dp))
            // Grille 4 colonnes, taille fixe : chaque pastille garde sa taille quel que soit le
            // nombre de thèmes (les rangées restent alignées même si la dernière est partielle).
            themes.chunked(4).forEach { rowThemes ->
                Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), verticalAlignment = Alignment.Top) {
                    // Example: six themes give chunks of 4 and 2. The second row fills its two
                    // free slots with spacers.
                    rowThemes.forEach { theme ->
                        val selected = theme == choice.theme
                        // Couleurs de chaque thème selon le mode clair/sombre effectif.
                        val colors = appTopBarColors(theme, previewDark, appColorScheme(context, theme, previewDark))
                        // Each cell takes a quarter of the row width. Role.RadioButton makes
                        // accessibility services announce the cells as one-of-many options.
                        Column(
                            Modifier
                                .weight(1f)
                                .selectable(selected, role = Role.RadioButton) {
                                    // copy keeps the current mode and replaces only the theme.
                                    onChoiceChange(choice.copy(theme = theme))
                                }
                                .padding(vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // For the dynamic theme, the rainbow disc replaces the colours
                            // computed above.
                            ThemeSwatchChoice(colors, dynamic = theme == AppTheme.DYNAMIQUE, selected = selected)
                            Spacer(Modifier.height(4.dp))
                            // One line with ellipsis keeps every label, and so every row, the same
                            // height, even with long theme names.
                            Text(
                                stringResource(theme.labelResId),
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    // Example: five themes leave a last row of 1 cell, so 3 weighted spacers keep
                    // that cell at quarter width. Full rows add none.
                    repeat(4 - rowThemes.size) { Spacer(Modifier.weight(1f)) } // dernière rangée partielle
                }
            }
            Text(stringResource(R.string.theme_mode_label), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                // The buttons follow the declaration order of ThemeMode.entries. itemShape(i,
                // size) rounds only the outer corners of the first and last buttons, and the empty
                // icon slot removes the default selected-state icon.
                ThemeMode.entries.forEachIndexed { i, mode ->
                    SegmentedButton(
                        selected = choice.mode == mode,
                        onClick = { onChoiceChange(choice.copy(mode = mode)) },
                        shape = SegmentedButtonDefaults.itemShape(i, ThemeMode.entries.size),
                        icon = {},
                        label = { Text(stringResource(mode.labelResId), maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis) },
                    )
                }
            }
            // The bottom padding leaves space under the last hint at the foot of the sheet.
            Column(Modifier.padding(top = 12.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    stringResource(R.string.theme_mode_system_hint),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The dynamic-theme hint appears only when AppTheme.available() includes
                // DYNAMIQUE, so it never describes a theme that is missing from the grid.
                if (AppTheme.DYNAMIQUE in themes) {
                    Text(
                        stringResource(R.string.theme_dynamic_hint),
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
