package com.bravarel.maintask.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.SeasonalDecor
import kotlinx.coroutines.delay
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

private val BulbColors = listOf(
    Color(0xFFE53935), Color(0xFFFBC02D), Color(0xFF43A047), Color(0xFF1E88E5),
)
private val BulbCap = Color(0xFF9E9E9E)

private const val CANE_HOOK_X = 10.5f   // hook in candy-cane local space
private const val CANE_HOOK_Y = 0.9f
private const val CANE_SCALE = 1.15f

/** Small hat, tilted and nudged above its anchor. */
@Composable
fun SeasonalHat(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.deco_hat),
        contentDescription = null,
        modifier = modifier.offset(9.dp, (-10).dp).size(22.dp, 17.6.dp).rotate(18f),
    )
}

/** Garland of bulbs sagging along the bottom edge. With [withCane], a
 *  candy cane hangs from the middle of the last span, in place of a bulb. */
@Composable
fun SeasonalGarland(
    modifier: Modifier = Modifier,
    withCane: Boolean = true,
) {
    // Wire colour follows the lightness of the primary container.
    val dark = MaterialTheme.colorScheme.primaryContainer.luminance() < 0.4f
    val candyRed = Color(if (dark) 0xFFBCAAA4 else 0xFF795548)
    val painter = rememberVectorPainter(
        ImageVector.vectorResource(R.drawable.deco_candy_cane)
    )
    Canvas(modifier) {
        // Point at fraction f of a span's quadratic curve:
        // P0=(xA,y0), P1=(mid,sagY), P2=(xB,y0)
        fun point(
            spanPx: Float, y0: Float, sagY: Float, span: Int, f: Float,
        ): Offset {
            val xA = span * spanPx
            val xB = xA + spanPx
            val mt = 1 - f
            return Offset(
                mt * mt * xA + 2 * mt * f * (xA + xB) / 2 + f * f * xB,
                mt * mt * y0 + 2 * mt * f * sagY + f * f * y0,
            )
        }

        val d = density
        // About one span per 72 dp, never fewer than 3. For example, 360 dp gives 5 spans, while
        // 100 dp rounds to 1 and is raised to 3.
        val spans = (size.width / (72f * d)).roundToInt().coerceAtLeast(3)
        val spanW = size.width / spans
        val y0 = size.height - 16f * d
        val sag = size.height - 4f * d

        val path = Path()
        path.moveTo(0f, y0)
        for (s in 0 until spans) {
            path.quadraticTo(
                s * spanW + spanW / 2, sag, (s + 1) * spanW, y0,
            )
        }
        drawPath(
            path,
            candyRed,
            style = Stroke(width = 1.2f * d),
        )

        var c = 0
        for (s in 0 until spans) {
            // Cane = middle of the last span
            val caneOnThisSpan = withCane && s == spans - 1
            for (f in listOf(0.25f, 0.5f, 0.75f)) {
                if (caneOnThisSpan && f == 0.5f) continue   // the cane takes its place
                val p = point(spanW, y0, sag, s, f)
                // Cap
                drawRoundRect(
                    BulbCap,
                    Offset(p.x - 1.6f * d, p.y - 0.5f * d),
                    Size(3.2f * d, 2.6f * d),
                    cornerRadius = CornerRadius(0.6f * d),
                )
                // Lamp
                val color = BulbColors[c % BulbColors.size]
                drawOval(
                    color,
                    topLeft = Offset(p.x - 2.6f * d, p.y + 1.4f * d),
                    size = Size(5.2f * d, 7.2f * d),
                )
                // c counts across all spans, so the colours cycle without a break. The slot the
                // cane replaces does not consume a colour.
                c++
            }
        }

        if (!withCane) return@Canvas
        // Hang the cane's hook on the middle of the last span
        val hook = point(spanW, y0, sag, spans - 1, 0.5f)
        val scale = CANE_SCALE * d
        // This shifts the cane so that its hook point, scaled by the same CANE_SCALE used for
        // drawing, lands on the wire. It then drops it 1 dp lower.
        val dx = hook.x - CANE_HOOK_X * scale
        val dy = hook.y - CANE_HOOK_Y * scale + 1f * d

        translate(dx, dy) {
            with(painter) { draw(painter.intrinsicSize * CANE_SCALE) }
        }
    }
}

private const val RISE_MS = 500
private const val RESIDENT_MS = 1800

// ---- le sol enneigé et son habitant ----

public val SnowmanClearance: Dp = 85.dp
public val SnowGroundClearance: Dp = 100.dp
/**
 * N points give N - 1 cubic segments. At the two ends the missing neighbour is clamped to the
 * endpoint itself. With fewer than two points the list is empty, and groundY would then fail on
 * last().
 */
private fun smoothSegments(pts: List<Offset>): List<Array<Offset>> =
    List(pts.size - 1) { i ->
        val p0 = pts[max(i - 1, 0)]
        val p1 = pts[i]
        val p2 = pts[i + 1]
        val p3 = pts[min(i + 2, pts.size - 1)]
        val k = 6f  // Catmull-Rom → Bézier
        arrayOf(
            p1,
            Offset(p1.x + (p2.x - p0.x) / k, p1.y + (p2.y - p0.y) / k),
            Offset(p2.x - (p3.x - p1.x) / k, p2.y - (p3.y - p1.y) / k),
            p2,
        )
    }

private fun cubic(s: Array<Offset>, t: Float): Offset {
    val mt = 1 - t
    return Offset(
        mt * mt * mt * s[0].x + 3 * mt * mt * t * s[1].x +
            3 * mt * t * t * s[2].x + t * t * t * s[3].x,
        mt * mt * mt * s[0].y + 3 * mt * mt * t * s[1].y +
            3 * mt * t * t * s[2].y + t * t * t * s[3].y,
    )
}

// Height of the curve at x, found by bisection on the segment's parameter.
private fun groundY(segments: List<Array<Offset>>, x: Float): Float {
    // Segments must be ordered by x. Any x past the last endpoint falls back to the last segment.
    val seg = segments.firstOrNull { x <= it[3].x } ?: segments.last()
    var lo = 0f
    var hi = 1f
    // Bisection assumes x grows with t inside the segment. Twenty halvings narrow t to within
    // 2^-20.
    repeat(20) {
        val mid = (lo + hi) / 2
        if (cubic(seg, mid).x < x) lo = mid else hi = mid
    }
    return cubic(seg, (lo + hi) / 2).y
}

/** Profil du sol : x en fraction de la largeur, hauteur en dp au-dessus
 *  de la ligne de base. Les décors se posent en l'interrogeant. */
private val GroundProfile = listOf(
    0f to 26f,
    0.24f to 36f,
    0.55f to 25f,
    0.89f to 35f,
    1f to 31f,
)

private const val SMOKE_MS = 10000

/** The decoration standing on the snow. */
public enum class SnowResident { TREE, SNOWMAN, HOUSE }

/** Snowy ground with a single [resident] standing on it.
 *
 *  [snowmanOut] : the snowman rises out of the ground, then waves.
 *  [twinkle] (0..1) drives the shimmer of the tree's baubles. */
@Composable
public fun SnowGround(
    bottomInset: Dp,
    resident: SnowResident,
    modifier: Modifier = Modifier,
    twinkle: () -> Float = { 0f },
    snowmanOut: Boolean = false,
) {
    val context = LocalContext.current
    val dark = MaterialTheme.colorScheme.background.luminance() < 0.4f
    val mid = Color(if (dark) 0xFFB4C5D2 else 0xFFE2ECF4)
    val edge = Color(if (dark) 0xFF8EA4B4 else 0xFFA9BFCF)
    val armColor = Color(if (dark) 0xFFBCAAA4 else 0xFF6D4C41)
    val resRes = when (resident) {
        SnowResident.TREE -> R.drawable.deco_tree
        SnowResident.SNOWMAN -> R.drawable.deco_snowman
        SnowResident.HOUSE -> R.drawable.deco_house
    }
    val resPainter = rememberVectorPainter(ImageVector.vectorResource(resRes))
    // Progress of the house's smoke or the snowman's wave.
    val motion = remember { Animatable(0f) }
    // motion is shared: the house uses it for smoke and the snowman uses it for waving. This
    // effect starts only once per composition. With animations off, motion stays at 0.
    LaunchedEffect(Unit) {
        if (resident == SnowResident.HOUSE && SeasonalDecor.animationsEnabled(context))
            motion.animateTo(1f, tween(SMOKE_MS, easing = LinearEasing))
    }
    // Remontée de terre du bonhomme.
    val riseF by animateFloatAsState(
        targetValue = if (snowmanOut) 1f else 0f,
        animationSpec = tween(RISE_MS),
        label = "bonhomme de neige",
    )
    // Once out, the snowman waves once.
    LaunchedEffect(snowmanOut) {
        if (resident == SnowResident.SNOWMAN && snowmanOut &&
            SeasonalDecor.animationsEnabled(context)
        ) {
            delay(RISE_MS.toLong())  // laisse la remontée émerger
            motion.snapTo(0f)
            motion.animateTo(1f, tween(RESIDENT_MS, easing = LinearEasing))
        }
    }
    // Tree state for today, read once.
    val snowToday = remember { LocalDate.now() }
    val months = remember(snowToday) { SeasonalDecor.treeBaubles(snowToday) }
    val treeStarOn = remember(snowToday) { SeasonalDecor.treeStarLit(snowToday) }
    Canvas(modifier) {
        val d = density
        val groundPx = size.height - bottomInset.toPx()

        val gPts = GroundProfile.map { (fx, h) ->
            Offset(fx * size.width, groundPx - h * d)
        }
        val segments = smoothSegments(gPts)

        val sw = resPainter.intrinsicSize
        // Order matters here: the snowman and the house are drawn before the ground fill, so the
        // fill hides whatever sits below the curve. That is what buries the rising snowman. The
        // tree is drawn after the fill, so its trunk shows over the hill.
        when (resident) {
            SnowResident.TREE -> Unit // le décor est dessiné après la colline
            SnowResident.SNOWMAN -> {
                val left = 14f * d
                val g = groundY(segments, left + sw.width / 2)
                // At riseF = 0 the snowman is pushed down by its full height plus 4 dp, which puts
                // it entirely under the fill. At riseF = 1 there is no offset.
                val extra = (1f - riseF) * (sw.height + 4f * d)
                // The snowman's bottom edge sits 7 dp below the curve, so the fill covers its
                // base.
                val sy = g + 7f * d - sw.height + extra
                translate(left, sy) {
                    // arms behind the body
                    drawSnowmanArms(motion.value, d, armColor)
                    with(resPainter) { draw(sw) }
                }
            }
            SnowResident.HOUSE -> {
                val left = size.width - 16f * d - sw.width
                val g = groundY(segments, left + sw.width / 2)
                val sy = g + 4f * d - sw.height
                translate(left, sy) {
                    // smoke behind the house
                    drawSmoke(motion.value, d)
                    with(resPainter) { draw(sw) }
                }
            }
        }

        val curve = Path()
        curve.moveTo(gPts[0].x, gPts[0].y)
        for (s in segments)
            curve.cubicTo(s[1].x, s[1].y, s[2].x, s[2].y, s[3].x, s[3].y)

        // Le sol : remplissage + liseré.
        val fill = Path().apply {
            addPath(curve)
            // The fill closes along the bottom edge. This relies on the profile running from x = 0
            // to x = width.
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
        }
        drawPath(fill, mid)
        drawPath(curve, edge, style = Stroke(1.2f * d))

        // Le sapin, dessiné après la colline, tronc planté dans le sol.
        if (resident == SnowResident.TREE) {
            val tc = density * 0.9f                   // tree scale
            val tLeft = 18f * d
            val trunkGx = tLeft + 23f * tc            // x of the trunk
            // This call reaches the groundY function. The local val declared on the next line
            // shadows it from then on, so the call must stay above that declaration.
            val foot = groundY(segments, trunkGx)
            // Tree point 63 units down (in tc scale) is placed 1 dp below the ground at trunk x
            // 23, which sinks the trunk's foot.
            val groundY = foot + 1f * d - 63f * tc    // trunk bottom sunk into the ground
            translate(tLeft, groundY) {
                // The tree is drawn at 0.9 of its intrinsic size, matching the 0.9 in tc, so the
                // bauble and star coordinates line up with the drawable.
                with(resPainter) { draw(sw * 0.9f) }
                drawTreeDecor(months, treeStarOn, tc, twinkle())
            }

            // Le monticule au pied du tronc.
            val bank = Rect(
                Offset(trunkGx - 6f * d, foot - 1f * d),
                Size(12f * d, 3.5f * d),
            )
            drawOval(mid, topLeft = bank.topLeft, size = bank.size)
            // Angles 200° to 340° trace only the upper rim of the mound, leaving its bottom open.
            drawArc(
                edge,
                startAngle = 200f, sweepAngle = 140f, useCenter = false,
                topLeft = bank.topLeft, size = bank.size,
                style = Stroke(1f * d),
            )
        }
    }
}

/** Snowman arms: the left one stays still, the right one waves three
 *  times around the body centre while [m] runs, damped towards the end. */
private fun DrawScope.drawSnowmanArms(m: Float, dp: Float, color: Color) {
    val cx = 36f * dp
    val cy = 36f * dp                       // pivot = centre du corps
    drawLine(color, Offset(12f * dp, cy), Offset(5f * dp, 28f * dp), 1.6f * dp, cap = StrokeCap.Round)
    drawLine(color, Offset(6.6f * dp, 30f * dp), Offset(4f * dp, 30.6f * dp), 1.3f * dp, cap = StrokeCap.Round)

    val wave = if (m > 0f && m < 1f) {
        // Three full oscillations over m in 0..1. The amplitude falls linearly from 22°: at m =
        // 1/12 the arm sits at 22 * 11/12 ≈ 20.2°. At m = 0 and m = 1 the arm rests at 0°.
        val phase = 2f * m * PI.toFloat() * 3f
        sin(phase) * 22f * (1f - m)
    } else 0f
    rotate(degrees = wave, pivot = Offset(cx, cy)) {
        drawLine(color, Offset(cx, cy), Offset(43f * dp, 29f * dp), 1.6f * dp, cap = StrokeCap.Round)
        drawLine(color, Offset(41.5f * dp, 30.5f * dp), Offset(41.8f * dp, 27.6f * dp), 1.3f * dp, cap = StrokeCap.Round)
    }
}

private val SmokeColor = Color(0xFF8EA4B4)

/** Chimney smoke: rising particles while [m] runs, giving way to three
 *  still puffs over its last 8 %; at rest only the puffs show. */
private fun DrawScope.drawSmoke(m: Float, dp: Float) {
    // Reveal is 0 until m = 0.92, then ramps linearly to 1 at m = 1. For example, m = 0.96 gives
    // 0.5.
    val reveal = ((m - 0.92f) / 0.08f).coerceIn(0f, 1f)
    // At m = 0 (not started, or animations off) the three puffs show at full strength. Between 0
    // and 0.92 nothing but particles is drawn.
    val aiDry = if (m <= 0f) 1f else reveal
    val puffs = listOf(
        Triple(42f, 16f, 2.6f) to 0.7f,
        Triple(45.5f, 10f, 3.4f) to 0.55f,
        Triple(50.5f, 4f, 3.8f) to 0.4f,
    )
    for ((p, a) in puffs) {
        val (px, py, r) = p
        if (aiDry > 0f) {
            drawCircle(
                SmokeColor,
                radius = r * dp,
                center = Offset(px * dp, py * dp),
                alpha = a * aiDry,
            )
        }
    }
    // Particules qui montent, dérivent et s'effacent.
    if (m > 0f && m < 1f) {
        for (i in 0 until 4) {
            // The four particles are a quarter cycle apart. 5 * m makes each one rise five times
            // over the run, which is 2 s each at SMOKE_MS. Their alpha fades out as the puffs are
            // revealed.
            val w = ((5f * m) + i / 4f) % 1f
            val py = 18f - w * 18f
            val px = 41f + w * 12f
            val r = 2f + w * 2.6f
            drawCircle(
                SmokeColor,
                radius = r * dp,
                center = Offset(px * dp, py * dp),
                alpha = 0.7f * (1f - w) * (1f - reveal),
            )
        }
    }
}

private val TreeBaubles = listOf(
    23f to 43f,
    14.5f to 49f,
    31.5f to 49f,
    18f to 29f,
    28f to 29f,
    23f to 33f,
    9.5f to 37f,
    36.5f to 37f,
    15f to 21f,
    31f to 21f,
    23f to 11f,
    13.5f to 43f,
    32.5f to 43f,
    6.5f to 49f,
    39.5f to 49f,
    13f to 33f,
    33f to 33f,
    18.5f to 37f,
    27.5f to 37f,
    19.5f to 16f,
    26.5f to 16f,
    23f to 21f,
    23f to 49f,
)
private val BaubleColors = listOf(
    Color(0xFFE53935), Color(0xFFFBC02D), Color(0xFF1E88E5),
)
private val BaubleHalos = listOf(
    Color(0xFFFF8A80), Color(0xFFFFE57F), Color(0xFF82B1FF),
)
private val TreeStar = listOf(
    23f to 1f,
    24.3f to 4.7f,
    28.2f to 4.8f,
    25.1f to 7.1f,
    26.2f to 10.9f,
    23f to 8.6f,
    19.8f to 10.9f,
    20.9f to 7.1f,
    17.8f to 4.8f,
    21.7f to 4.7f,
)

/** The first [count] baubles and the star, in tree coordinates scaled by
 *  [unit]. [shimmer] (0..1) fades halos in, pulses them, then fades out. */
private fun DrawScope.drawTreeDecor(count: Int, starLit: Boolean, unit: Float, shimmer: Float) {
    // The glow ramps in over the first 10 % and holds at 1 until 85 %, then fades out over the
    // last 15 %. For example, 0.05 gives 0.5 and 0.9 gives about 0.67. It is 0 at or outside the
    // 0..1 ends.
    val glow = when {
        shimmer <= 0f -> 0f
        shimmer >= 1f -> 0f
        shimmer < 0.1f -> shimmer / 0.1f
        shimmer > 0.85f -> (1f - shimmer) / 0.15f
        else -> 1f
    }
    // count must not be negative. Any value above the 23 entries shows every bauble.
    TreeBaubles.take(count).forEachIndexed { i, (bx, by) ->
        val center = Offset(bx * unit, by * unit)
        if (glow > 0f) {
            // The per-bauble offset of i * 1.7 keeps neighbouring halos from pulsing in step.
            val pulse = sin(30f * shimmer + i * 1.7f) * 0.5f + 0.5f
            drawCircle(
                BaubleHalos[i % BaubleHalos.size],
                radius = unit * 4f,
                center = center,
                alpha = 0.7f * glow * pulse,
            )
        }
        drawCircle(
            BaubleColors[i % BaubleColors.size],
            radius = unit * 1.7f,
            center = center,
        )
    }
    val star = Path()
    // The ten points alternate outer and inner vertices, forming a five-pointed star.
    TreeStar.forEachIndexed { i, (sx, sy) ->
        if (i == 0) star.moveTo(sx * unit, sy * unit) else star.lineTo(sx * unit, sy * unit)
    }
    star.close()
    if (starLit) {
        // When lit, the star's glow alpha runs from 0.35 at rest up to 0.65 at full shimmer.
        drawCircle(
            Color(0xFFFFF59D),
            radius = unit * 8f,
            center = Offset(23f * unit, 6f * unit),
            alpha = glow * 0.3f + 0.35f,
        )
    }
    drawPath(star, Color(if (starLit) 0xFFFBC02D else 0xFF9E9E7E))
}

/** Top bar content, with the garland (no cane) laid over it when [shown]. */
@Composable
fun SeasonalTopBar(shown: Boolean, content: @Composable () -> Unit) {
    Box(contentAlignment = Alignment.TopStart) {
        content()
        if (shown) SeasonalGarland(Modifier.matchParentSize(), withCane = false)
    }
}

/** Pile de cadeaux, purement décorative. */
@Composable
fun GiftPile(modifier: Modifier = Modifier) {
    // Ratio 56:50.
    Image(
        painter = painterResource(R.drawable.deco_gifts),
        contentDescription = null,
        modifier = modifier.size(84.dp, 75.dp),
    )
}
