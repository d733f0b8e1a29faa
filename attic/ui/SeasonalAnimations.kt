package com.bravarel.maintask.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import kotlinx.coroutines.flow.first
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/*
 * Seasonal effects drawn on one overlay layer driven by [SeasonalFx]: a reindeer
 * convoy that drops a gift onto a landing point, an elf that pops in from the right
 * edge, and a snowfall that stops above the bottom inset.
 */

private const val ELF_MS = 1700f
private const val CONVOY_MS = 2600
/**
 * The convoy swaps sprites every FRAME_MS.
 */
private const val FRAME_MS = 130
private const val SNOW_MS = 5200f
private const val TWINKLE_MS = 3000    // one pass of the twinkle animation

// Gift offset from the convoy sprite's origin, in dp.
private const val GIFT_X = 182f
private const val GIFT_Y = 13f

@Composable
fun SeasonalFxLayer(
    fx: SeasonalFx,
    topInset: Dp,
    bottomInset: Dp,
    /**
     * The landing target's top edge in Canvas pixels, read once when the gift drops.
     * Null falls back to an estimated landing height.
     */
    landingY: () -> Float?,
    /** The gift touched down. */
    onLanded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // one twinkle pass each time the run counter changes
    LaunchedEffect(fx.twinkleRun) {
        // A counter of 0 means no twinkle has been requested, so the first composition does
        // nothing.
        if (fx.twinkleRun > 0) {
            fx.twinkle.snapTo(0f)
            fx.twinkle.animateTo(1f, tween(TWINKLE_MS, easing = LinearEasing))
            fx.twinkle.snapTo(0f)
        }
    }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Keying on the run counter recreates the convoy with fresh remembered animations and
        // effects for every new run.
        if (fx.convoyRun > 0) key(fx.convoyRun) {
            Convoy(fx, topInset, landingY, onLanded)
        }
        if (fx.elfRun > 0) key(fx.elfRun) {
            Elf(fx.elfY, topInset, bottomInset)
        }
        if (fx.snowRun > 0) key(fx.snowRun) {
            Snowfall(bottomInset)
        }
    }
}

// Offsets for the white outline passes drawn under the elf.
private val OutlineOffsets = listOf(
    1f to 0f, -1f to 0f, 0f to 1f, 0f to -1f,
    0.7f to 0.7f, -0.7f to 0.7f, 0.7f to -0.7f, -0.7f to -0.7f,
)

// Five-pointed star outline in dp, scaled around its centre when drawn.
private val StarPoints = listOf(
    5f to 4.5f, 6.12f to 7.46f, 9.28f to 7.61f, 6.81f to 9.59f, 7.65f to 12.64f,
    5f to 10.9f, 2.35f to 12.64f, 3.19f to 9.59f, 0.72f to 7.61f, 3.88f to 7.46f,
)

/**
 * The reindeer convoy crossing right to left. At [DROP_AT] it releases the gift,
 * which falls to the landing point, calls [onLanded] and vanishes in a puff.
 */
@Composable
private fun Convoy(
    fx: SeasonalFx,
    topInset: Dp,
    landingY: () -> Float?,
    onLanded: () -> Unit,
) {
    val dash1 = rememberVectorPainter(ImageVector.vectorResource(R.drawable.deco_convoy_1))
    val dash2 = rememberVectorPainter(ImageVector.vectorResource(R.drawable.deco_convoy_2))
    val gift = rememberVectorPainter(ImageVector.vectorResource(R.drawable.deco_gift))

    val giftFall = remember { Animatable(0f) }
    val giftPoof = remember { Animatable(0f) }
    // landing Y in canvas pixels, captured at the drop; NaN when unknown
    val giftY = remember { floatArrayOf(Float.NaN) }

    LaunchedEffect(Unit) {
        // Restarts from zero because fx.convoy is shared across runs.
        fx.convoy.snapTo(0f)
        fx.convoy.animateTo(1f, tween(CONVOY_MS, easing = LinearEasing))
        // Snapping back to 0 hides both the plane and the carried gift.
        fx.convoy.snapTo(0f)
    }

    // at the drop point, capture the landing Y, then the gift falls onto it and
    // vanishes in a puff. Without a landing Y it falls to 40% of the height.
    LaunchedEffect(Unit) {
        snapshotFlow { fx.convoy.value }.first { it >= DROP_AT }
        // Read once, so later layout changes do not move the target mid-fall.
        giftY[0] = landingY() ?: Float.NaN
        giftFall.animateTo(1f, tween(600, easing = FastOutLinearInEasing))
        onLanded()
        giftPoof.animateTo(1f, tween(220))
    }

    Canvas(Modifier.fillMaxSize()) {
        val p = fx.convoy.value
        val topPx = topInset.toPx()
        // the plane's width of travel: enters from fully off-right, exits fully off-left
        val planeWidth = size.width + CONVOY_WIDTH.dp.toPx()
        fun planeY() = topPx + convoyLift(p).dp.toPx()

        if (p > 0f && p < 1f) {
            // Elapsed milliseconds divided by FRAME_MS gives the frame index, and the sprite
            // alternates on each frame: 2600 / 130 = 20 frames per crossing.
            val dash = if ((p * CONVOY_MS / FRAME_MS).toInt() % 2 == 0) dash1 else dash2
            withTransform({ translate(size.width - p * planeWidth, planeY()) }) {
                with(dash) { draw(dash.intrinsicSize) }
            }
        }

        val dropX = size.width - planeWidth * DROP_AT + GIFT_X.dp.toPx()
        val dropY = topPx + convoyLift(DROP_AT).dp.toPx() + GIFT_Y.dp.toPx()
        val gs = gift.intrinsicSize
        if (giftFall.value <= 0f) {
            // before the drop the gift rides along with the convoy
            if (p > 0f && p < DROP_AT) {
                val giftX = size.width - planeWidth * p + GIFT_X.dp.toPx()
                val giftCarryY = topPx + convoyLift(p).dp.toPx() + GIFT_Y.dp.toPx()
                withTransform({ translate(giftX, giftCarryY) }) {
                    with(gift) { draw(gs) }
                }
            }
        } else if (giftPoof.value < 1f) {
            // the gift centres vertically on the landing point and drifts left as it falls
            val target = giftY[0].takeIf { !it.isNaN() }
            // Subtracting half the gift height centres the gift on the target's top edge.
            val landY = target?.let { it - gs.height / 2 } ?: (size.height * 0.4f)
            // Drifts 60dp left of the drop point, but stays at least 12dp from the left edge.
            val swayX = (dropX - 60.dp.toPx()).coerceAtLeast(12.dp.toPx())
            val gx = dropX + (swayX - dropX) * giftFall.value
            val gy = dropY + (landY - dropY) * giftFall.value
            // puff: swell and fade around the gift's centre
            val puff = 1f + giftPoof.value * 0.8f
            withTransform({
                translate(gx, gy)
                scale(puff, puff, pivot = Offset(gs.width / 2, gs.height / 2))
            }) {
                with(gift) { draw(gs, alpha = 1f - giftPoof.value) }
            }
        }
    }
}

/**
 * The elf: slides in from the right edge near [anchorY] (or an estimate below the top
 * inset), waves its arm while up, flashes a star, then slides back out.
 */
@Composable
private fun Elf(
    anchorY: Float?,
    topInset: Dp,
    bottomInset: Dp,
) {
    val body = rememberVectorPainter(ImageVector.vectorResource(R.drawable.deco_elf))
    val arm = rememberVectorPainter(ImageVector.vectorResource(R.drawable.deco_elf_arm))
    val t = remember { Animatable(0f) }
    // Animates in milliseconds, so t.value is the elapsed time.
    LaunchedEffect(Unit) { t.animateTo(ELF_MS, tween(ELF_MS.toInt(), easing = LinearEasing)) }
    val outlineFilter = remember { ColorFilter.tint(Color.White) }
    Canvas(Modifier.fillMaxSize()) {
        val ms = t.value
        if (ms <= 0f || ms >= ELF_MS) return@Canvas
        // Eases in quadratically over the first 320ms and eases out linearly over the last 320ms;
        // for example, at 160ms k = 0.5 and rise = 0.75.
        val rise = if (ms < 320f) {
            val k = 1f - ms / 320f; 1f - k * k
        } else if (ms > ELF_MS - 320f) {
            (ELF_MS - ms) / 320f
        } else 1f
        // feet clamped below the top inset and above the bottom inset
        val listTopPx = anchorY ?: (topInset.toPx() + 110.dp.toPx())
        val restY = size.height - bottomInset.toPx() - 90.dp.toPx()
        // The upper bound is raised to at least the lower one because coerceIn throws when max is
        // below min, which happens on short screens. Feet sit 52dp below the anchor.
        val y = (listTopPx + 52.dp.toPx())
            .coerceIn(topInset.toPx() + 95.dp.toPx(), restY.coerceAtLeast(topInset.toPx() + 95.dp.toPx())) +
            (1f - rise) * ELF_HIDE_Y.dp.toPx()
        // starts past the right edge and slides in as it rises
        val x = size.width + ELF_EDGE.dp.toPx() + (1f - rise) * ELF_HIDE_X.dp.toPx()
        // arm waves while the elf is up
        val armAngle = if (ms in 350f..1450f) {
            -10f + sin(((ms - 350f) / 1100f) * 2f * (PI.toFloat()) * 2.5f) * 25f
        } else -10f
        // This is the outline thickness. The diagonal offsets of 0.7 (about 1/√2) keep the outline
        // ring round.
        val k = 1.4.dp.toPx()
        val pivot = Offset(ELF_FOOT_X.dp.toPx(), ELF_FOOT_Y.dp.toPx())
        val shoulder = Offset(11.dp.toPx(), 45.dp.toPx())
        withTransform({
            // Places the foot pivot at (x, y); the lean and scale then turn about that foot.
            translate(x - pivot.x, y - pivot.y)
            rotate(ELF_LEAN, pivot)
            scale(ELF_SCALE, ELF_SCALE, pivot)
        }) {
            // white outline passes under the real fill
            for ((ox, oy) in OutlineOffsets) withTransform({ translate(ox * k, oy * k) }) {
                withTransform({ rotate(armAngle, pivot = shoulder) }) {
                    with(arm) { draw(arm.intrinsicSize, colorFilter = outlineFilter) }
                }
                with(body) { draw(body.intrinsicSize, colorFilter = outlineFilter) }
            }
            withTransform({ rotate(armAngle, pivot = shoulder) }) {
                with(arm) { draw(arm.intrinsicSize) }
            }
            with(body) { draw(body.intrinsicSize) }
            // star: grows, then shrinks away
            val sk = (ms - 450f) / 900f
            if (sk in 0f..1f) {
                val s = if (sk < 0.6f) sk * 1.3f / 0.6f else (1f - sk) * 1.3f / 0.4f
                val p = Path()
                StarPoints.forEachIndexed { i, (px, py) ->
                    val sx = px.dp.toPx(); val sy = py.dp.toPx()
                    if (i == 0) p.moveTo(sx, sy) else p.lineTo(sx, sy)
                }
                p.close()
                withTransform({
                    // Scales about (5, 9)dp, near the star's centre.
                    scale(s, s, pivot = Offset(5.dp.toPx(), 9.dp.toPx()))
                }) { drawPath(p, Color(0xFFFBC02D), alpha = s.coerceAtMost(1f)) }
            }
        }
    }
}

private class Flake(
    val x: Float, val drift: Float, val delay: Float, val fall: Float,
    val size: Float, val spin: Float,
)

/** Snowflakes falling from just above the top edge to just above the bottom inset. */
@Composable
private fun Snowfall(
    bottomInset: Dp,
) {
    /**
     * x is a fraction of the width; drift is ±30dp; delay is 0–1700ms; fall lasts 2400–3500ms; the
     * arm radius is 3–6.5dp; spin is 0–60°.
     */
    val flakes = remember { List(36) {
        Flake(Random.nextFloat(), (Random.nextFloat() - 0.5f) * 60f,
            Random.nextFloat() * 1700f, 2400f + Random.nextFloat() * 1100f,
            3f + Random.nextFloat() * 3.5f, Random.nextFloat() * 60f)
    } }
    // light flakes on dark backgrounds, darker ones on light backgrounds
    val snowColor = Color(
        if (MaterialTheme.colorScheme.background.luminance() < 0.4f) 0xFFE3EEF6 else 0xFF8DB7E0
    )
    val t = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        t.animateTo(SNOW_MS, tween(SNOW_MS.toInt(), easing = LinearEasing))
    }
    Canvas(Modifier.fillMaxSize()) {
        val ms = t.value
        if (ms <= 0f || ms >= SNOW_MS) return@Canvas
        val yTo = size.height - bottomInset.toPx() - 28.dp.toPx()
        flakes.forEach { f ->
            val age = (ms - f.delay) / f.fall
            if (age <= 0f) return@forEach
            // fade out over 280ms after landing
            val gone = ((age - 1f) * f.fall / 280f).coerceIn(0f, 1f)
            if (gone >= 1f) return@forEach
            val k = age.coerceAtMost(1f)
            val cx = f.x * size.width + f.drift.dp.toPx() * k
            val cy = -10.dp.toPx() + (yTo + 10.dp.toPx()) * k
            val r = f.size.dp.toPx()
            // Three strokes 60° apart form six arms, and the flake turns 120° over its fall.
            repeat(3) { i ->
                val a = ((f.spin + i * 60f + k * 120f) * PI / 180f).toFloat()
                val dx = cos(a) * r; val dy = sin(a) * r
                drawLine(snowColor, Offset(cx - dx, cy - dy), Offset(cx + dx, cy + dy),
                    strokeWidth = 1.1.dp.toPx(), cap = StrokeCap.Round,
                    alpha = 1f - gone)
            }
        }
    }
}

// Convoy sprite width in dp.
private const val CONVOY_WIDTH = 214f

// Convoy progress at which the gift is released.
private const val DROP_AT = 0.46f

// Convoy vertical offset in dp below the top inset, along its progress.
private fun convoyLift(p: Float) = 34f - 132f * p + 112f * p * p

private const val ELF_EDGE = 31f          // dp past the right edge once fully in

// Extra dp offsets while the elf is hidden.
private const val ELF_HIDE_X = 90f
private const val ELF_HIDE_Y = 60f

// Elf foot pivot, in dp within the elf drawable.
private const val ELF_FOOT_X = 19.5f
private const val ELF_FOOT_Y = 86f
private const val ELF_LEAN = -45f
private const val ELF_SCALE = 1.35f
