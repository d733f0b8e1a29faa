/*
 * Item key function that maps any Task to null.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private object NullItemKey : (Task) -> Nothing? {
    override fun invoke(item: Task): Nothing? = null
}
