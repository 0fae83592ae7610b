/*
 * Carries one answer to an exercise (its author, text, video and counts) and moves it between
 * Android components as a Parcelable. writeToParcel writes the first 21 constructor fields in
 * order, and the Parcel constructor reads them back in that same order, so the two lists must
 * change together. sub_title, uploadProgress, answer_count and comment are not parceled, so they
 * come back with their defaults. equals and hashCode fall back to identity, and copyModel builds a
 * new instance from the current values.
 */
package com.ixdatia.datasdk.model

import android.os.Parcel
import android.os.Parcelable

data class ExerciseAnswersModel(
    val aid: String? = "",      //	答辩id
    val uid: String? = "",      //	用户id
    var eid: String? = "",     //	练习id
    var e_uid: String? = "",   //	练习主人的用户id
    val name: String? = "",      //	昵称
    val avatar: String? = "",      //	头像
    var isfollow: Int = 0,
    val c_time: String? = "",      //	评论时间
    val text: String? = "",      //	回复内容
    val vid: String? = "",      //	视频id
    var video_status: String? = "0",      //	视频状态
    val video_pic: String? = "",      //	视频封面
    val video_width: String? = "0",      //	视频宽度
    val video_height: String? = "0",      //	视频高度
    var choiceness_type: String = "0",          //	答辩精选 精选选择类型
    var choiceness_title: String? = "",         //	答辩精选名称
    var is_excellent: Int = 0,
    var is_good: Int = 0,
    var good_num: Int = 0,
    var comment_num: String? = "0",
    val video_playurl: DefinitionModel? = null,

    var sub_title: String? = "",
    var uploadProgress: Int = 0,       //上传进度
    var answer_count: Int = 0,          //练习总答案数
    var comment: ArrayList<CommentModel>? = null
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here pairs by position with a read in the Parcel constructor, so adding, dropping
     * or moving one shifts every later field, and video_playurl is the last value written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aid)
        parcel.writeString(uid)
        parcel.writeString(eid)
        parcel.writeString(e_uid)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeInt(isfollow)
        parcel.writeString(c_time)
        parcel.writeString(text)
        parcel.writeString(vid)
        parcel.writeString(video_status)
        parcel.writeString(video_pic)
        parcel.writeString(video_width)
        parcel.writeString(video_height)
        parcel.writeString(choiceness_type)
        parcel.writeString(choiceness_title)
        parcel.writeInt(is_excellent)
        parcel.writeInt(is_good)
        parcel.writeInt(good_num)
        parcel.writeString(comment_num)
        parcel.writeParcelable(video_playurl, flags)
    }

    override fun toString(): String {
        return "ExerciseAnswersModel(aid=$aid, uid=$uid, eid=$eid, e_uid=$e_uid, name=$name, avatar=$avatar, isfollow=$isfollow, c_time=$c_time, text=$text, vid=$vid, video_status=$video_status, video_pic=$video_pic, video_width=$video_width, video_height=$video_height, choiceness_type=$choiceness_type, choiceness_title=$choiceness_title, is_excellent=$is_excellent, is_good=$is_good, good_num=$good_num, comment_num=$comment_num, video_playurl=$video_playurl, sub_title=$sub_title, uploadProgress=$uploadProgress, answer_count=$answer_count, comment=$comment)"
    }

    /**
     * Android uses this static CREATOR to rebuild instances, calling createFromParcel once for
     * each parceled object.
     */
    companion object CREATOR : Parcelable.Creator<ExerciseAnswersModel> {
        override fun createFromParcel(parcel: Parcel): ExerciseAnswersModel {
            return ExerciseAnswersModel(parcel)
        }

        override fun newArray(size: Int): Array<ExerciseAnswersModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the 21 values in writeToParcel's order and passes them by position to the primary
     * constructor; the four trailing parameters keep their defaults, so uploadProgress becomes 0
     * and comment null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable(DefinitionModel::class.java.classLoader)
    )

    /**
     * Uses Any's identity hash instead of the data-class hash, so two answers with equal fields
     * still hash apart, which keeps it consistent with equals below.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Only the same instance is equal, so lookups or diffing that rely on equals treat a copyModel
     * result as a different answer.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Builds a new instance from all 25 current values; video_playurl and the comment list are
     * passed as references, so the copy and the original share them, yet the copy never equals the
     * original.
     */
    fun copyModel(): ExerciseAnswersModel {
        return ExerciseAnswersModel(
            aid,
            uid,
            eid,
            e_uid,
            name,
            avatar,
            isfollow,
            c_time,
            text,
            vid,
            video_status,
            video_pic,
            video_width,
            video_height,
            choiceness_type,
            choiceness_title,
            is_excellent,
            is_good,
            good_num,
            comment_num,
            video_playurl,
            sub_title,
            uploadProgress,
            answer_count,
            comment
        )
    }
}
