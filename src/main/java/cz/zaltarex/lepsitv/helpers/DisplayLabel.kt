package cz.zaltarex.lepsitv.helpers

/**
 * The text without surrounding blanks, or null when nothing is left.
 */
fun String.toDisplayLabelOrNull(): String? = trim().takeIf { it.isNotEmpty() }
