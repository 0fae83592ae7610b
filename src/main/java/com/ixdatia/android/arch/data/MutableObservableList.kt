package com.ixdatia.android.arch.data

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A list that emits each change to its observers. With autoNotify false, changes are only
 * emitted by notifyReset().
 */
class MutableObservableList<T>(private val autoNotify: Boolean = true) : ObservableList<T>, MutableList<T> {

    private val list = ArrayList<T>()
    private val subject = PublishSubject.create<ObservableList.ListChange<T>>()

    private val view = object : AbstractMutableList<T>() {
        override val size: Int get() = list.size
        override fun get(index: Int): T = list[index]
        override fun add(index: Int, element: T) = this@MutableObservableList.add(index, element)
        override fun removeAt(index: Int): T = this@MutableObservableList.removeAt(index)
        override fun set(index: Int, element: T): T = this@MutableObservableList.set(index, element)
    }

    override fun observe(): Observable<ObservableList.ListChange<T>> = subject.hide()

    private fun emit(type: ObservableList.ChangeType, index: Int, elements: Collection<T>) {
        if (autoNotify) {
            subject.onNext(ObservableList.ListChange(type, index, elements))
        }
    }

    /**
     * Replaces the whole content.
     */
    fun reset(elements: Collection<T>) {
        list.clear()
        list.addAll(elements)
        emit(ObservableList.ChangeType.RESET, 0, ArrayList(list))
    }

    fun notifyReset() {
        subject.onNext(ObservableList.ListChange(ObservableList.ChangeType.RESET, 0, ArrayList(list)))
    }

    override val size: Int get() = list.size
    override fun contains(element: T) = list.contains(element)
    override fun containsAll(elements: Collection<T>) = list.containsAll(elements)
    override fun get(index: Int): T = list[index]
    override fun indexOf(element: T) = list.indexOf(element)
    override fun isEmpty() = list.isEmpty()
    override fun iterator(): MutableIterator<T> = view.iterator()
    override fun lastIndexOf(element: T) = list.lastIndexOf(element)
    override fun listIterator(): MutableListIterator<T> = view.listIterator()
    override fun listIterator(index: Int): MutableListIterator<T> = view.listIterator(index)
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> = view.subList(fromIndex, toIndex)

    override fun add(element: T): Boolean {
        list.add(element)
        emit(ObservableList.ChangeType.ADD, list.size - 1, listOf(element))
        return true
    }

    override fun add(index: Int, element: T) {
        list.add(index, element)
        emit(ObservableList.ChangeType.ADD, index, listOf(element))
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val changed = list.addAll(index, elements)
        if (changed) emit(ObservableList.ChangeType.ADD, index, ArrayList(elements))
        return changed
    }

    override fun addAll(elements: Collection<T>): Boolean = addAll(list.size, elements)

    override fun clear() {
        val old = ArrayList(list)
        list.clear()
        emit(ObservableList.ChangeType.CLEAR, 0, old)
    }

    /** Removes every element, as clear() does. */
    fun removeAll() = clear()

    override fun remove(element: T): Boolean {
        val index = list.indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        val changed = list.removeAll(elements)
        if (changed) emit(ObservableList.ChangeType.RESET, 0, ArrayList(list))
        return changed
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        val changed = list.retainAll(elements)
        if (changed) emit(ObservableList.ChangeType.RESET, 0, ArrayList(list))
        return changed
    }

    override fun removeAt(index: Int): T {
        val removed = list.removeAt(index)
        emit(ObservableList.ChangeType.REMOVE, index, listOf(removed))
        return removed
    }

    override fun set(index: Int, element: T): T {
        val old = list.set(index, element)
        emit(ObservableList.ChangeType.UPDATE, index, listOf(element))
        return old
    }
}
