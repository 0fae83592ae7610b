/*
 * Builds the action menu for one exercise answer and carries out the chosen action. showMenu
 * requires a logged-in user and hides the keyboard. It then compares the user id with the exercise
 * poster (e_uid) and the answer author (uid) to pick an item array and a type code for showItems.
 * showItems shows a SingleChooseDialog and maps the tapped index plus the type to onEdit, report
 * or confirmDelete. confirmDelete asks for confirmation, sends answerDelete for the answer's aid,
 * and calls onDeleted only after the request succeeds.
 */
package com.bokecc.dance.player.practice

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.SingleChooseDialog
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.ExerciseAnswersModel

object PracticeAnswerDialogs {
    /**
     * Menu label sets hold two entries for the exercise poster, two for other users and one for
     * the answer's own author, and their sizes bound the indices onChoose can receive.
     */
    private val ownItems = arrayOf("", "")
    private val otherItems = arrayOf("", "")
    private val selfItems = arrayOf("")


    @JvmStatic
    private fun report(activity: Activity, model : ExerciseAnswersModel){
        IntentUtils.openReport(activity, model.aid, 8);
    }

    @JvmStatic
    fun showMenu(
            activity: Activity,
            model: ExerciseAnswersModel,
            onEdit: (ExerciseAnswersModel) -> Unit,
            onDeleted: (ExerciseAnswersModel) -> Unit,
    ) {
        // Without a login the menu is never shown, and the login screen opens instead.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity)
            return
        }
        InputMethodUtils.hideSoftInput(activity)
        val userid = AccountUtils.getUserId()

        // A user who posted the exercise gets ownItems (type 1) on other people's answers, and
        // anyone else gets otherItems (type 2) with onDeleted left at its no-op default; the
        // answer's author always gets selfItems (type 0).
        if (TextUtils.isEmpty(userid).not() && model.e_uid == userid) {
            // 题主
            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(model?.uid) || userid != model?.uid) {
                // 不是本人
                showItems(activity, model, ownItems, 1, onEdit, onDeleted)
            } else {
                // 是本人的
                showItems(activity, model, selfItems, 0, onEdit, onDeleted)
            }

        } else {
            // 其他人
            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(model.uid) || userid != model.uid) {
                // 不是自己
                showItems(activity, model, otherItems, 2, onEdit)
            } else {
                // 是自己
                showItems(activity, model, selfItems, 0, onEdit, onDeleted)
            }
        }
    }

    /**
     * @param type 0 删除自己 1 删除别人 2 举报
     */
    @JvmStatic
    private fun showItems(
            activity: Activity,
            model: ExerciseAnswersModel,
            items: Array<String>,
            type: Int,
            onEdit: (ExerciseAnswersModel) -> Unit = {},
            onDeleted: (ExerciseAnswersModel) -> Unit = {},
    ) {
        // ints and bs are passed as all-zero and all-null arrays sized to the items, and only
        // colors gets values, one for each index present.
        val ints = IntArray(items.size)
        val bs = arrayOfNulls<Boolean>(items.size)
        val colors = IntArray(items.size)// 字体颜色
        try {
            for (i in ints.indices) {
                when (i) {
                    0 -> colors[0] = -10066330
                    1 -> colors[1] = -10066330
                    2 -> colors[2] = -54977
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SingleChooseDialog(activity, ints, items, bs, colors).apply {
            setSingleChooseListener(object : DialogFactory.SingleChooseListener {
                override fun onChoose(dlg: Dialog?, which: Int) {
                    // Index mapping by type: for type 0, index 0 confirms deletion; for type 1,
                    // index 0 edits and index 1 deletes; for type 2, index 0 edits and index 1
                    // reports. Any other combination does nothing.
                    when (which) {
                        0 -> {
                            if (type == 0) {
                                confirmDelete(activity, model, onDeleted)
                            } else {
                                onEdit(model)
                            }
                        }
                        1 -> {
                            if (type == 2) {
                                report(activity,model)
                            } else if (type == 1) {
                                // 删除对别人的评论
                                confirmDelete(activity, model, onDeleted)
                            }
                        }
                    }
                }

            })
        }.show()
    }


    @JvmStatic
    private fun confirmDelete(
            activity: Activity,
            model: ExerciseAnswersModel,
            onDeleted: (ExerciseAnswersModel) -> Unit,
    ) {
        // The delete request starts only in this positive-click lambda, and activity must be a
        // BaseActivity or the cast throws once the user confirms.
        DialogFactory.createGeneralDialog(
                activity,
                { dlg: DialogInterface?, which: Int ->
                    ApiRequestHelper.getInstance()
                            .requestWithLoader(
                                    activity as BaseActivity,
                                    ApiRequestHelper.getBasicService2().answerDelete(model.aid),
                                    object : SimpleResponseCallback<Any>() {
                                        // On success the server message is shown first, and then
                                        // the caller can drop the answer.
                                        override fun onSuccess(data: Any?, responseInfo: ResponseInfo?) {
                                            ToastUtil.getInstance().showToast5(responseInfo?.message)
                                            onDeleted.invoke(model)
                                        }

                                        // On failure only the error is shown, so onDeleted is not
                                        // called and the caller keeps the answer.
                                        override fun onFailure(e: String?, code: Int) {
                                            ToastUtil.getInstance().showToast5(e)
                                        }
                                    })
                }
                , null
                , null
                , "确定要删除吗？"
                , ""
                , ""
        )

    }
}
