/*
 * A list node that always reports itself as not removable and throws if removal is tried.
 */
package com.lorretec.device

internal open class HeadNode : ListNode() {

    /**
     * Throws [IllegalStateException] always.
     */
    final override fun remove(): Boolean {
        error("head cannot be removed")
    }

    final override val isRemovable: Boolean
        get() = false
}
