// Stand-in for androidx.lifecycle (served only as an AAR): an observable value (LiveData) whose
// j(observer) is observeForever, and B_2, its Observer, whose a(value) is onChanged.
package androidx.lifecycle

fun interface B_2 {
    fun a(value: Any?)
}

class LiveData(value: Any? = null) {
    private val observers = ArrayList<B_2>()

    var value: Any? = value
        set(v) {
            field = v
            observers.toList().forEach { it.a(v) }
        }

    fun j(observer: B_2) {
        observers.add(observer)
        if (value != null) observer.a(value)
    }
}
