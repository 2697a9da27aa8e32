/*
 * Serializable holder of a station list and the selected station id; lookups match that id against
 * each Station's stationId and hand out a mutable copy of the list.
 */
package cz.zaltarex.lepsitv.model

import kotlinx.serialization.Serializable

@Serializable
class RadioData(var id: Int, var list: List<Station>)
{
    constructor(): this(0, emptyList<Station>())

    fun getCurrentStation(): Station?
    {
        // The first match wins; an empty list or an id with no match gives null.
        list.forEach { item ->
            if (id == item.stationId)
                return item
        }
        return null
    }

    fun getStationsList(): ArrayList<Station>
    {
        val returnList = ArrayList<Station>()
        returnList.addAll(list)
        return returnList
    }

    override fun toString(): String
    {
        return "RadioData [id = $id, list = $list]"
    }
}
