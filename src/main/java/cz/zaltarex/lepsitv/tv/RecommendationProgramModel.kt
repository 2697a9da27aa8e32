/*
 * Serializable holder of four strings: title, desc, posterUrl, runParams.
 */
package cz.zaltarex.lepsitv.tv

import kotlinx.serialization.Serializable

@Serializable
data class RecommendationProgramModel(
    val title: String,
    val desc: String,
    val posterUrl: String,
    val runParams: String,
)
