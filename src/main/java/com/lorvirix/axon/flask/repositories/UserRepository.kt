/*
 * Exposes Cortex's current account and holds a public user token in memory.
 */
package com.lorvirix.axon.flask.repositories

import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.model.contextobjects.Account

class UserRepository(private val cortex: Cortex) {

    val currentUser: Account?
        get() = cortex.currentUser

    var publicUserToken: String? = null
}
