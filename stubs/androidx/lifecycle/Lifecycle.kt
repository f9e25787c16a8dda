// Stand-in for androidx.lifecycle (served only as an AAR): an observable value (LiveData) and its Observer.
package androidx.lifecycle

fun interface Observer {
    fun onChanged(value: Any?)
}

class LiveData(value: Any? = null) {
    private val observers = ArrayList<Observer>()

    var value: Any? = value
        set(v) {
            field = v
            observers.toList().forEach { it.onChanged(v) }
        }

    fun observeForever(observer: Observer) {
        observers.add(observer)
        if (value != null) observer.onChanged(value)
    }
}
