/*
 * Provides three Compose wrappers that choose a Material 3 color scheme, apply it through
 * MaterialTheme with the shared Typography, and tint the hosting Activity's status bar to the
 * scheme's surface color. The choice depends on the dark flag, the dynamic-color flag and the
 * device API level. The dynamic scheme is used only when dynamicColor is true on API 31 (S) or
 * later; otherwise the static dark or light scheme is used. AnimatedReddidntTheme gives every
 * color role its own color animation, so a change of scheme fades over the given spec.
 * QuickAnimatedReddidntTheme only forwards to it with a shorter tween, while InstantReddidntTheme
 * applies the chosen scheme directly.
 */
package com.welmeria.reddidnt.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Animated Material 3 theme wrapper that smoothly transitions color changes
 */
@Composable
fun AnimatedReddidntTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    animationSpec: AnimationSpec<Color> = tween(
        durationMillis = 500,
        easing = EaseInOutCubic
    ),
    content: @Composable () -> Unit
) {
    // Static schemes are remembered; null when the dynamic scheme is used instead
    val staticColorScheme = remember(darkTheme, dynamicColor) {
        // This test is the exact negation of the dynamic-color check below, so the remembered
        // value is non-null in exactly the cases where the static branch reads it; it is
        // recomputed only when darkTheme or dynamicColor changes.
        if (!dynamicColor || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (darkTheme) darkColorScheme else lightColorScheme
        } else {
            // Null marks the dynamic case, and dynamic schemes are not remembered here but rebuilt
            // from the Context on each composition.
            null
        }
    }
    // Example: dynamicColor = true on API 30 fails this check and falls to the remembered static
    // scheme, giving the same result as dynamicColor = false.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val context = LocalContext.current
        if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else {
        // The remembered value is null only when dynamicColor is true on API S or later, which the
        // branch above handles, so this non-null assertion cannot fail.
        staticColorScheme!!
    }
    
    // Create animated color scheme
    val animatedColorScheme = ColorScheme(
        primary = animateColorAsState(
            targetValue = colorScheme.primary,
            animationSpec = animationSpec,
            label = "primary"
        ).value,
        onPrimary = animateColorAsState(
            targetValue = colorScheme.onPrimary,
            animationSpec = animationSpec,
            label = "onPrimary"
        ).value,
        primaryContainer = animateColorAsState(
            targetValue = colorScheme.primaryContainer,
            animationSpec = animationSpec,
            label = "primaryContainer"
        ).value,
        onPrimaryContainer = animateColorAsState(
            targetValue = colorScheme.onPrimaryContainer,
            animationSpec = animationSpec,
            label = "onPrimaryContainer"
        ).value,
        inversePrimary = animateColorAsState(
            targetValue = colorScheme.inversePrimary,
            animationSpec = animationSpec,
            label = "inversePrimary"
        ).value,
        secondary = animateColorAsState(
            targetValue = colorScheme.secondary,
            animationSpec = animationSpec,
            label = "secondary"
        ).value,
        onSecondary = animateColorAsState(
            targetValue = colorScheme.onSecondary,
            animationSpec = animationSpec,
            label = "onSecondary"
        ).value,
        secondaryContainer = animateColorAsState(
            targetValue = colorScheme.secondaryContainer,
            animationSpec = animationSpec,
            label = "secondaryContainer"
        ).value,
        onSecondaryContainer = animateColorAsState(
            targetValue = colorScheme.onSecondaryContainer,
            animationSpec = animationSpec,
            label = "onSecondaryContainer"
        ).value,
        tertiary = animateColorAsState(
            targetValue = colorScheme.tertiary,
            animationSpec = animationSpec,
            label = "tertiary"
        ).value,
        onTertiary = animateColorAsState(
            targetValue = colorScheme.onTertiary,
            animationSpec = animationSpec,
            label = "onTertiary"
        ).value,
        tertiaryContainer = animateColorAsState(
            targetValue = colorScheme.tertiaryContainer,
            animationSpec = animationSpec,
            label = "tertiaryContainer"
        ).value,
        onTertiaryContainer = animateColorAsState(
            targetValue = colorScheme.onTertiaryContainer,
            animationSpec = animationSpec,
            label = "onTertiaryContainer"
        ).value,
        background = animateColorAsState(
            targetValue = colorScheme.background,
            animationSpec = animationSpec,
            label = "background"
        ).value,
        onBackground = animateColorAsState(
            targetValue = colorScheme.onBackground,
            animationSpec = animationSpec,
            label = "onBackground"
        ).value,
        surface = animateColorAsState(
            targetValue = colorScheme.surface,
            animationSpec = animationSpec,
            label = "surface"
        ).value,
        onSurface = animateColorAsState(
            targetValue = colorScheme.onSurface,
            animationSpec = animationSpec,
            label = "onSurface"
        ).value,
        surfaceVariant = animateColorAsState(
            targetValue = colorScheme.surfaceVariant,
            animationSpec = animationSpec,
            label = "surfaceVariant"
        ).value,
        onSurfaceVariant = animateColorAsState(
            targetValue = colorScheme.onSurfaceVariant,
            animationSpec = animationSpec,
            label = "onSurfaceVariant"
        ).value,
        surfaceTint = animateColorAsState(
            targetValue = colorScheme.primary,
            animationSpec = animationSpec,
            label = "surfaceTint"
        ).value,
        inverseSurface = animateColorAsState(
            targetValue = colorScheme.inverseSurface,
            animationSpec = animationSpec,
            label = "inverseSurface"
        ).value,
        inverseOnSurface = animateColorAsState(
            targetValue = colorScheme.inverseOnSurface,
            animationSpec = animationSpec,
            label = "inverseOnSurface"
        ).value,
        error = animateColorAsState(
            targetValue = colorScheme.error,
            animationSpec = animationSpec,
            label = "error"
        ).value,
        onError = animateColorAsState(
            targetValue = colorScheme.onError,
            animationSpec = animationSpec,
            label = "onError"
        ).value,
        errorContainer = animateColorAsState(
            targetValue = colorScheme.errorContainer,
            animationSpec = animationSpec,
            label = "errorContainer"
        ).value,
        onErrorContainer = animateColorAsState(
            targetValue = colorScheme.onErrorContainer,
            animationSpec = animationSpec,
            label = "onErrorContainer"
        ).value,
        outline = animateColorAsState(
            targetValue = colorScheme.outline,
            animationSpec = animationSpec,
            label = "outline"
        ).value,
        outlineVariant = animateColorAsState(
            targetValue = colorScheme.outlineVariant,
            animationSpec = animationSpec,
            label = "outlineVariant"
        ).value,
        scrim = animateColorAsState(
            targetValue = colorScheme.scrim,
            animationSpec = animationSpec,
            label = "scrim"
        ).value,
        surfaceBright = animateColorAsState(
            targetValue = colorScheme.surfaceBright,
            animationSpec = animationSpec,
            label = "surfaceBright"
        ).value,
        surfaceDim = animateColorAsState(
            targetValue = colorScheme.surfaceDim,
            animationSpec = animationSpec,
            label = "surfaceDim"
        ).value,
        surfaceContainer = animateColorAsState(
            targetValue = colorScheme.surfaceContainer,
            animationSpec = animationSpec,
            label = "surfaceContainer"
        ).value,
        surfaceContainerHigh = animateColorAsState(
            targetValue = colorScheme.surfaceContainerHigh,
            animationSpec = animationSpec,
            label = "surfaceContainerHigh"
        ).value,
        surfaceContainerHighest = animateColorAsState(
            targetValue = colorScheme.surfaceContainerHighest,
            animationSpec = animationSpec,
            label = "surfaceContainerHighest"
        ).value,
        surfaceContainerLow = animateColorAsState(
            targetValue = colorScheme.surfaceContainerLow,
            animationSpec = animationSpec,
            label = "surfaceContainerLow"
        ).value,
        surfaceContainerLowest = animateColorAsState(
            targetValue = colorScheme.surfaceContainerLowest,
            animationSpec = animationSpec,
            label = "surfaceContainerLowest"
        ).value
    )
    
    // Each role above is a separate animateColorAsState call, made unconditionally and in a fixed
    // order so that each keeps its own animation state across compositions. On the first
    // composition a role starts at its target. When the target changes, it moves from its current
    // value toward the new one over animationSpec; with the 500 ms EaseInOutCubic default, a
    // dark/light switch is about halfway done at 250 ms. Reading each .value makes this function
    // recompose on every frame while any role is still moving.
    val view = LocalView.current
    // isInEditMode is true in tooling previews, where there is no Activity window to change, so
    // the status-bar step is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so while the colors animate, the
        // status bar is repainted each frame with the current surface value and follows the fade.
        SideEffect {
            // The view's context is cast directly to Activity to reach its Window.
            val window = (view.context as Activity).window
            window.statusBarColor = animatedColorScheme.surface.toArgb()
            // The light-icons flag follows darkTheme directly rather than the animated colors, so
            // the icon color flips at the start of a switch while the bar color is still fading.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // MaterialTheme receives the in-between scheme on each frame, so every composable that reads
    // MaterialTheme.colorScheme fades along with it.
    MaterialTheme(
        colorScheme = animatedColorScheme,
        typography = Typography,
        content = content
    )
}

/**
 * Quick animated theme with faster transitions
 */
@Composable
fun QuickAnimatedReddidntTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // This call differs from the default only in duration, 300 ms instead of 500 ms with the same
    // easing, so a switch is about half done at 150 ms.
    AnimatedReddidntTheme(
        darkTheme = darkTheme,
        dynamicColor = dynamicColor,
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInOutCubic
        ),
        content = content
    )
}

/**
 * Instant theme without animations
 */
@Composable
fun InstantReddidntTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Branches are tried in order, so dynamicColor outranks darkTheme: with dynamicColor true on
    // API S or later, darkTheme only picks between the dynamic dark and light schemes.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The Context is read only in the dynamic branch, because the static schemes need no
            // Context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // This branch is also reached when dynamicColor is true below API S, so older devices fall
        // back to the static schemes.
        darkTheme -> darkColorScheme
        else -> lightColorScheme
    }
    
    // The status-bar handling matches the animated theme, including the skip in previews and the
    // cast of the view's context to Activity.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // With no animation, the surface color and the light-icons flag change together on the
        // frame the new scheme is first composed.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.surface.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // The chosen scheme is passed as is, so a change of darkTheme or dynamicColor swaps every
    // color at once on the next composition.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
