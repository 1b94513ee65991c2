// Stand-in for the coroutine library's internal list node: a node of a doubly linked list.
package com.lorretec.device

open class ListNode {
    var next: ListNode = this
    var prev: ListNode = this
    private var removed = false

    open val isRemovable: Boolean
        get() = true

    /** Unlinks this node; false when it was already removed. */
    open fun remove(): Boolean {
        if (removed) {
            return false
        }
        // Plain unsynchronized writes, unlike the library's lock-free atomic unlinking.
        prev.next = next
        next.prev = prev
        removed = true
        return true
    }
}
