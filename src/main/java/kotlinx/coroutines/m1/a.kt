/*
 * Declares a generic interface whose implementers receive values of type T through setValue.
 */
package kotlinx.coroutines.m1

interface a<T> {
    fun setValue(value: T)
}
