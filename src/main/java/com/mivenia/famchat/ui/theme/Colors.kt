/*
 * Shared palette of Compose colors. Each is a 32-bit ARGB literal whose leading FF byte gives full
 * opacity, so any colour here draws fully opaque unless a copy lowers its alpha.
 */
package com.mivenia.famchat.ui.theme

import androidx.compose.ui.graphics.Color

val MiveniaGreen      = Color(0xFF008069)
val MiveniaGreenLight = Color(0xFF00A884)
val MiveniaTeal       = Color(0xFF025144)
val MiveniaDark       = Color(0xFF111B21)
val MiveniaDarkSurface = Color(0xFF202C33)
val MiveniaDarkBar    = Color(0xFF1F2C33)
val MiveniaTextPrimary = Color(0xFFE9EDEF)
val MiveniaTextSecondary = Color(0xFF8696A0)
val MiveniaBlue       = Color(0xFF53BDEB)
val MiveniaBubbleOut  = Color(0xFF005C4B)
/**
 * Same value as MiveniaDarkSurface.
 */
val MiveniaBubbleIn   = Color(0xFF202C33)
val MiveniaDivider    = Color(0xFF222D34)

/**
 * These two stand apart from the green and dark tones above.
 */
val MiveniaRed        = Color(0xFFFF4757)
val MiveniaYellow     = Color(0xFFFFBE0B)
