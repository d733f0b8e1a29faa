/*
 * Fades the left and right edges of horizontally scrolling content by drawing it into an offscreen
 * layer and masking it with gradients; each edge fades only while the list state reports it can
 * still scroll that way.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a soft fade on the left/right edges of the content while it is horizontally scrollable.
 * The fade disappears once the list can no longer scroll in that direction.
 */
fun Modifier.horizontalFadingEdges(state: LazyListState, edgeWidth: Dp = 24.dp): Modifier =
    this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content is drawn first so the DstIn rectangles keep it only where the gradient is
            // opaque; the offscreen layer keeps that mask from clearing what lies behind.
            drawContent()
            // Capping at half the width stops the two fades overlapping, e.g. a 60px edge on a
            // 100px-wide row becomes 50px.
            val fade = edgeWidth.toPx().coerceAtMost(size.width / 2)
            if (state.canScrollBackward) {
                drawRect(
                    brush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), 0f, fade),
                    topLeft = Offset.Zero,
                    size = Size(fade, size.height),
                    blendMode = BlendMode.DstIn
                )
            }
            if (state.canScrollForward) {
                drawRect(
                    brush = Brush.horizontalGradient(listOf(Color.Black, Color.Transparent), size.width - fade, size.width),
                    topLeft = Offset(size.width - fade, 0f),
                    size = Size(fade, size.height),
                    blendMode = BlendMode.DstIn
                )
            }
        }
