package collections

/** A condition that picks one of two runnables. */
class RunCondition(@Volatile @JvmField var satisfied: Boolean)

/** A map that entries are handled against. */
class MapHolder(@JvmField val map: MutableMap<Any?, Any?> = HashMap())

/** A small map kept in two parallel lists. */
class CompactMap<K, V>(capacity: Int) : java.util.AbstractMap<K, V>() {
    private val keyList = ArrayList<K>(capacity)
    private val valueList = ArrayList<V>(capacity)

    override fun put(key: K, value: V): V? {
        val index = keyList.indexOf(key)
        if (index >= 0) return valueList.set(index, value)
        keyList.add(key)
        valueList.add(value)
        return null
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = keyList.indices.mapTo(LinkedHashSet()) { SimpleEntry(keyList[it], valueList[it]) }
}
