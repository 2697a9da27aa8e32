package cz.zaltarex.lepsitv.core

/**
 * Private to this file, so other files in the package cannot see it.
 */
private const val DEFAULT_PLAYER_STATUS = -10
