/*
 * What the host forwards to the shown page: lifecycle, back press, direct loads.
 */
package com.dalviria.injection

import android.os.Bundle

interface IWebViewAction {
    fun saveState(bundle: Bundle)
    fun onResume()
    fun onPause()
    fun onBackPressed()
    fun loadUrlDirect(url: String)
}
