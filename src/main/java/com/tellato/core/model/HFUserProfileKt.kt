@file:JvmName("HFUserProfileKt")

package com.tellato.core.model

/** auth_user_id when set, otherwise profile row id. */
val HFUserProfile.accountId: String
  get() = authUserId ?: id
