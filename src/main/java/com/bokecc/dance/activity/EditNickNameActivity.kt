package com.bokecc.dance.activity

/**
 * Edits the account nickname, or the signature when the boolean extra [keyTarget] is true, or,
 * given the extra "teaminfo", a dance team's name (IntentUtils.openEditNickName, requests 212 and
 * 214). The editing itself is NicknameActivity's, which reads these same extras.
 */
class EditNickNameActivity : NicknameActivity() {
    companion object {
        val keyTarget = "signnature"
    }
}
