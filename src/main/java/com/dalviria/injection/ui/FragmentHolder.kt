/*
 * Removes every fragment of a FragmentActivity in one transaction, even after state is saved;
 * other activities and empty managers are left alone.
 */
package com.dalviria.injection.ui

import android.app.Activity
import android.support.v4.app.FragmentActivity

object FragmentHolder {
    fun clearFragments(activity: Activity) {
        val manager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
        if (manager.fragments.isEmpty()) return
        val transaction = manager.beginTransaction()
        manager.fragments.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
    }
}
