/*
 * Prunes a server A/B model by the user's registration time. Fields the user's cohort should not
 * receive are set to null, and "old" is recorded for each cleared key through
 * ABParamManager.setExperimentValue. filter runs three steps in order: the play-page
 * classification, the interest-label check and three experiments with fixed cut-off times. Each
 * step takes user_register_time from the model, falls back to the stored value when it is empty,
 * and saves a non-empty model value to preferences. The model is changed in place and returned. An
 * exception stops the remaining steps, but user_register_time is still blanked.
 */
package com.bokecc.basic.utils.experiment

import android.text.TextUtils
import com.bokecc.basic.rpc.AppConfig
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.experiment.ABParamManager.ExperimentKeys
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.model.ABParamModel

class ExperimentUserFilter {
    companion object {
        private val oldUserExperimentKey = "play_page_explore_olduser-new2"
        private val newUserExperimentKey = "play_page_explore_newuser-new2"

        fun filter(oldModel: ABParamModel): ABParamModel {
            try {
                // Case 0 (no registration time) clears both play-page arms, and case 1 clears only
                // the old-user arm. Case 2 clears the new-user arm, and also the old-user arm
                // unless the fit-user tag is 1.
                when (classifyUser(oldModel)) {
                    0 -> {
                        clearPlayOldUser(oldModel)
                        clearPlayNewUser(oldModel)
                    }
                    1 -> {
                        clearPlayOldUser(oldModel)
                    }
                    2 -> {
                        clearPlayNewUser(oldModel)
                        if (AppPrefs.getFitUserTag(GlobalApplication.getAppContext()) != 1) {
                            clearPlayOldUser(oldModel)
                        }
                    }
                }

                applyInterestLabel(oldModel)
                applyExperiment(oldModel, ExperimentKeys.KEY_NEWUSER_FEED_BUTTON)
                applyExperiment(oldModel, ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_NEW)
                applyExperiment(oldModel, ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_OLD)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //最后清理 user_register_time 数据
            return oldModel.apply { user_register_time = "" }
        }

        //0: 无注册时间 1: 新用户 2: 老用户
        private fun classifyUser(oldModel: ABParamModel): Int {
            // A time from the server overwrites the stored one, and an empty one falls back to the
            // stored value. Either way, every later check in filter sees the same time.
            var userRegisterTime = oldModel.user_register_time
            if (TextUtils.isEmpty(userRegisterTime)) {
                userRegisterTime = AppPrefs.getUserRegisterTime(GlobalApplication.getAppContext())
            } else {
                AppPrefs.setUserRegisterTime(GlobalApplication.getAppContext(), userRegisterTime)
                AppLogger.info("save registerTime $userRegisterTime")
            }
            return when {
                TextUtils.isEmpty(userRegisterTime) -> {
                    0
                }
                // An empty time is tested first, so ABParamManager only ever gets a non-empty
                // value.
                ABParamManager.isRegisteredAfterMainlinkTime(userRegisterTime) -> {
                    1
                }
                else -> {
                    // The reinstall event is counted only in the test environment, once for each
                    // classification as an existing user.
                    reportReinstall()
                    2
                }
            }
        }

        private fun clearPlayOldUser(oldModel: ABParamModel) {
            oldModel.play_page_explore_olduser = null
            // Besides nulling the field, this records "old" for the key so ABParamManager holds
            // the cleared arm.
            ABParamManager.setExperimentValue(ExperimentKeys.KEY_PLAY_PAGE_EXPLORE_OLDUSER.name, "old")
        }

        private fun clearPlayNewUser(oldModel: ABParamModel) {
            oldModel.play_page_explore_newuser = null
            ABParamManager.setExperimentValue(ExperimentKeys.KEY_PLAY_PAGE_EXPLORE_NEWUSER.name, "old")
        }

        private fun applyInterestLabel(model: ABParamModel) {
            // Users with no registration time (0) or registered before the interest cut-off (2)
            // lose newuser_interest_label2; case 1 keeps it.
            when (checkInterestNewUser(model)) {
                0, 2 -> clearInterestLabel(model)
            }
        }

        //0： 无注册时间 ，1：在应该加入的时间戳后注册  2：在应该加入的时间戳 之前注册
        private fun checkInterestNewUser(oldModel: ABParamModel): Int {
            var userRegisterTime = oldModel.user_register_time
            if (TextUtils.isEmpty(userRegisterTime)) {
                userRegisterTime = AppPrefs.getUserRegisterTime(GlobalApplication.getAppContext())
            } else {
                AppPrefs.setUserRegisterTime(GlobalApplication.getAppContext(), userRegisterTime)
                AppLogger.info("checkIsInterestNewUser save registerTime $userRegisterTime")
            }

            return when {
                TextUtils.isEmpty(userRegisterTime) -> {
                    0
                }
                else -> {
                    val newUser = ABParamManager.isInterestNewUserByRegisterTime(userRegisterTime)
                    AppLogger.info("checkIsInterestNewUser newUser $newUser")
                    if (newUser) {
                        1
                    } else {
                        2
                    }
                }
            }
        }

        private fun clearInterestLabel(oldModel: ABParamModel) {
            AppLogger.info("setInterestNewUserNull")
            oldModel.newuser_interest_label2 = null
            ABParamManager.setExperimentValue(ExperimentKeys.KEY_NEWUSER_INTEREST_LABEL2.name, "old")
        }

        private fun reportReinstall() {
            // Only test builds send this event; elsewhere the method does nothing.
            if (AppConfig.isTestEnv) {
                StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_NEW_REINSTALL")
            }
        }

        //0： 数据错误 ，1：在应该加入的时间戳后注册  2：在应该加入的时间戳 之前注册
        private fun checkNewUserSince(oldModel: ABParamModel, targetTime: String): Int {
            // Uses the same lookup and save as classifyUser, but compares against the given
            // targetTime through isNewUser instead of ABParamManager.
            var userRegisterTime = oldModel.user_register_time
            if (TextUtils.isEmpty(userRegisterTime)) {
                userRegisterTime = AppPrefs.getUserRegisterTime(GlobalApplication.getAppContext())
            } else {
                AppPrefs.setUserRegisterTime(GlobalApplication.getAppContext(), userRegisterTime)
                AppLogger.info("checkIsInterestNewUser save registerTime $userRegisterTime")
            }

            return when {
                TextUtils.isEmpty(userRegisterTime) -> {
                    0
                }
                else -> {
                    val newUser = isNewUser(userRegisterTime, targetTime)
                    AppLogger.info("checkIsInterestNewUser newUser $newUser")
                    if (newUser) {
                        1
                    } else {
                        2
                    }
                }
            }
        }

        private fun applyExperiment(oldModel: ABParamModel, key: ExperimentKeys) {
            // Only these three keys have a cut-off time; any other key returns early and the model
            // is left untouched.
            val targetTime = when (key) {
                ExperimentKeys.KEY_NEWUSER_FEED_BUTTON -> "2020-09-18 18:00:00"
                ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_NEW,
                ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_OLD -> "2020-10-19 15:00:00"
                else -> {
                    ""
                }
            }

            if (TextUtils.isEmpty(targetTime)) {
                return
            }

            // A user registered after the cut-off (1) goes to clearOldUserKey. A missing time or
            // an earlier registration (0, 2) goes to clearNewUserKey. For example, an existing
            // user loses newuser_feed_button, while a new user keeps it and only "old" is recorded
            // for that key.
            when (checkNewUserSince(oldModel, targetTime)) {
                //无注册时间或老用户
                0, 2 -> clearNewUserKey(oldModel, key)
                //新用户
                else -> clearOldUserKey(oldModel, key)
            }
        }

        private fun clearNewUserKey(oldModel: ABParamModel, key: ExperimentKeys) {
            AppLogger.info("setExperimentNewUserNull::$key")
            // Only the keys listed have a model field to null; for any other key, just the "old"
            // marker is recorded.
            when (key) {
                ExperimentKeys.KEY_NEWUSER_FEED_BUTTON -> oldModel.newuser_feed_button = null
                ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_NEW -> oldModel.downpage_hide_send_new = null
                else -> {
                }
            }
            ABParamManager.setExperimentValue(key.name, "old")
        }

        private fun clearOldUserKey(oldModel: ABParamModel, key: ExperimentKeys) {
            AppLogger.info("setExperimentOldUserNull::$key")
            // Only KEY_DOWNPAGE_HIDE_SEND_OLD nulls a field here; for the other keys, only the
            // "old" marker is recorded.
            when (key) {
                ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_OLD -> oldModel.downpage_hide_send_old = null
                else -> {
                }
            }
            ABParamManager.setExperimentValue(key.name, "old")
        }



        /**
         * Treats the registration time as seconds and scales it to milliseconds, for example
         * 1600000000 becomes 1600000000000, then compares it with the parsed target. Strictly
         * later counts as new and equal counts as old. An empty or non-numeric time also counts as
         * new, because toLong throws and the catch returns true.
         */
        private fun isNewUser(userRegisterTime: String, targetTime: String): Boolean {
            if (TextUtils.isEmpty(userRegisterTime)) {
                return true
            }
            val targetRegisterTime = TimeUtils.parseDateTimeMillis(targetTime)
            try {
                val register = userRegisterTime.toLong() * 1000

                AppLogger.info(
                        "isNewUser userRegisterTime " + TimeUtils.formatDateTime(register) + " targetTime " + TimeUtils.formatDateTime(
                                targetRegisterTime
                        )
                )
                AppLogger.info(
                        "isNewUser userRegisterTime " + register + " targetTime " + targetTime
                )

                if (register > targetRegisterTime) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.info("isNewUser userRegisterTime Exception")
                return true
            }
            return false
        }
    }
}
