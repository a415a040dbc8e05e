/*
 * Sends the push token and the current user id to the Yellow Stone backend, signing each request
 * with a SHA-1 hex digest. Callers push values through sendToken and sendUserId into behavior
 * subjects. bindProvider combines the latest token, user id and advertising id, and for each
 * combination sends the token request and then, when needed, the user id request. Nothing is sent
 * until both subjects hold a value and the advertising id has resolved. A new bindProvider call
 * disposes the previous subscription.
 */
package com.dalviria.injection.firebase

import android.content.Context
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.providers.CryptoProvider
import com.dalviria.injection.shared.SharedStoreYellow
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.security.MessageDigest

/**
 * Class for send request to Yellow Stone
 */
object YellowStoneRequestProvider {
    //BehaviorSubjects
    private var requestDisposable: Disposable? = null
    /**
     * Behavior subjects replay their latest value, so values sent before bindProvider still take
     * part in the combination.
     */
    private val tokenSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private val userIdSubject: BehaviorSubject<String> = BehaviorSubject.create()

    //Providers
    private val cryptProvider = CryptoProvider()

    //Send firebase token
    fun sendToken(token: String) = tokenSubject.onNext(token)

    //Send current userid
    fun sendUserId(userId: String) = userIdSubject.onNext(userId)

    //Binding for send firebase token to Yellow Stone
    fun bindProvider(isYs: Boolean, context: Context, config: AppConfiguration) {
        if (!isYs) return

        // Only a configuration whose token matches a known AppConstantYs is reported; if there is
        // no match, or no stored UUID, nothing is sent.
        val appConstant = AppConstantYs.values().find { it.tokenValue == config.token }
        if (appConstant != null) {
            val guid = SharedStoreYellow.UUID
            if (guid != null) {
                // Disposing first leaves one active chain even when bindProvider runs more than
                // once.
                requestDisposable?.dispose()
                // flatMap starts requests for each new combination without cancelling earlier ones
                // still in flight.
                requestDisposable = getFirebaseDataYs(context)
                        .flatMap { createFirebaseRequest(it, appConstant, config, guid) }
                        .flatMap { createGUIDRequest(it, appConstant, config) }
                        .subscribe({ }, {
                            // An error ends the subscription, so later token or user id changes
                            // are not sent until bindProvider is called again.
                            Logger.log(YellowStoneRequestProvider, "Error send ys request $it")
                        })
            }
        }
    }

    /**
     * Passes the container on whatever the Boolean result is, so the GUID step still runs after a
     * failed token send.
     */
    private fun createFirebaseRequest(container: FirebaseYsContainer, appConstant: AppConstantYs,
                                      config: AppConfiguration, uuid: String): Observable<FirebaseYsContainer> =
            Observable.just(container)
                    .map {
                        FirebaseYsRequest(
                                config.token,
                                uuid,
                                container.token,
                                cryptAsSignSHA1ForFirebase(container.token, appConstant.projectId,
                                        appConstant.appCode, appConstant.saltFirebaseEncrypt)
                        )
                    }
                    .flatMap { YellowStoneApi.sendFirebase(it) }
                    .map { it.logByType("firebase") }
                    .map { container }

    /**
     * Skips the request when a user id is already saved and the new one is empty or equal to it.
     * When nothing is saved, even an empty user id is sent.
     */
    private fun createGUIDRequest(container: FirebaseYsContainer, appConstant: AppConstantYs,
                                  config: AppConfiguration): Observable<FirebaseYsContainer> {
        val guidSendUserId = SharedStoreYellow.getGuidSendUserId()
        // nothing to send when this user id has already been reported
        if (guidSendUserId != null && container.userId.isEmpty()
                || guidSendUserId != null && container.userId == guidSendUserId) {
            return Observable.just(container)
        }
        return Observable.just(container)
                .map {
                    GuidYsRequest(
                            config.token,
                            it.userId,
                            cryptAsSignSHA1ForGUID(it.advertisingId, appConstant.appCode, appConstant.projectId,
                                    it.userId, appConstant.saltGuidEncrypt)
                    )
                }
                .flatMap { YellowStoneApi.sendGuid(it) }
                .map {
                    // Only a successful send stores the user id, so a failed one is tried again on
                    // the next combination.
                    if (it) SharedStoreYellow.saveGuidSendUserId(container.userId)
                    it.logByType("guid")
                }
                .map { container }
    }

    /**
     * combineLatest emits only after all three sources have emitted, then again each time the
     * token or user id changes. distinctUntilChanged drops repeats of the same value, and
     * downstream work runs on the io scheduler.
     */
    private fun getFirebaseDataYs(context: Context): Observable<FirebaseYsContainer> =
            Observable.combineLatest(
                    tokenSubject.distinctUntilChanged(),
                    userIdSubject.distinctUntilChanged(),
                    getAdvertisingId(context),
                    Function3<String, String, String, FirebaseYsContainer> { token, userId, advertisingId ->
                        FirebaseYsContainer(token, userId, advertisingId)
                    }
            ).observeOn(Schedulers.io())

    /**
     * Joins the advertising id, app code, project id, platform, user id and decrypted salt in that
     * order. A null decryption adds nothing. The digest's 20 bytes become 40 lowercase hex
     * characters, two per byte, so a byte of -1 gives "ff".
     */
    private fun cryptAsSignSHA1ForGUID(guid: String, appName: String, projectId: String, userId: String,
                                       salt: String, platform: String = "android"): String {
        val forEncrypt = StringBuilder().append(guid).append(appName).append(projectId).append(platform)
                .append(userId).append(cryptProvider.decrypt(salt) ?: "").toString()
        var sign = ""
        try {
            sign = MessageDigest
                    .getInstance("SHA-1")
                    .digest(forEncrypt.toByteArray())
                    .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // the signature stays empty when hashing fails
        }
        return sign
    }

    /**
     * Same digest as the GUID signature, taken over the token, project id, app code and decrypted
     * salt.
     */
    private fun cryptAsSignSHA1ForFirebase(firebase: String, projectId: String, appName: String,
                                           salt: String): String {
        val forEncrypt = StringBuilder().append(firebase).append(projectId).append(appName)
                .append(cryptProvider.decrypt(salt) ?: "").toString()
        var sign = ""
        try {
            sign = MessageDigest
                    .getInstance("SHA-1")
                    .digest(forEncrypt.toByteArray())
                    .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // the signature stays empty when hashing fails
        }
        return sign
    }

    /**
     * Returns Unit, so the following map swaps it back to the container. Inside, this is the
     * Boolean, and Logger receives it as its first argument.
     */
    private fun Boolean.logByType(type: String) {
        if (this) {
            Logger.log(this, "Send ys new $type token")
        } else {
            Logger.log(this, "Not success send ys new $type token")
        }
    }

    /**
     * Runs the blocking lookup on the io scheduler; if the lookup fails, the combined stream
     * errors and the whole binding ends.
     */
    private fun getAdvertisingId(context: Context): Observable<String> =
            Observable
                    .fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context).id }
                    .subscribeOn(Schedulers.io())

}
