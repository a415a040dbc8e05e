/*
 * Analytics action types; INSTALL_APP and FIRST_OPEN are sent once per install.
 */
package com.dalviria.injection.funnel.actions

enum class EActionType { INSTALL_APP, FIRST_OPEN, PUSH_STATUS, RESUME_APP, PAUSE_APP }

data class FunnelAction(val type: EActionType)
