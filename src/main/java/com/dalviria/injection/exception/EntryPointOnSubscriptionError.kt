/*
 * Thrown when the providers' chain ends in an error; fixed message.
 */
package com.dalviria.injection.exception

class EntryPointOnSubscriptionError : RuntimeException("the providers' chain ended with an error")
