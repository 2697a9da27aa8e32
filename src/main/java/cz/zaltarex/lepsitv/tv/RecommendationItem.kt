package cz.zaltarex.lepsitv.tv

import kotlinx.serialization.Serializable

/**
 * One item of the recommendations JSON; its id opens the item in PlayerActivity.
 */
@Serializable
data class RecommendationItem(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String,
)
