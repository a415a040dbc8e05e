/*
 * A step that yields the configuration, completed, as an Observable.
 */
package com.dalviria.injection.core.factory

import com.dalviria.injection.core.data.AppConfiguration
import io.reactivex.Observable

interface Factory {
    operator fun invoke(): Observable<AppConfiguration>
}
