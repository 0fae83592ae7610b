/*
 * Drives what happens after a fitness video session ends. setPlayInfo records the played seconds,
 * video id, share flag and player, then either shows a sticker ad or, after a 500 ms delay, asks
 * the server for share data and opens a share dialog. While an ad or dialog is up, the shared
 * SinglePlayer is paused and shareDone/adDismissed are raised. Closing either restarts playback,
 * clears the flags and, on most paths, posts a FitnessConstants2 event on RxBus. setPlayInfo must
 * run before any request, because the requests read playSeconds and videoId.
 */
package com.bokecc.fitness

import android.os.Handler
import android.view.ViewGroup
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.RxBus
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.player.delegate.MediaPlayerDelegate
import com.bokecc.fitness.dialog.DialogFitTimePicAndAd
import com.bokecc.fitness.dialog.FitShareDialog
import com.bokecc.fitness.models.FitnessConstants2
import com.bokecc.fitness.models.FitnessQuitEvent
import com.ixdatia.datasdk.model.FitShareModel
import com.ixdatia.datasdk.model.VideoPlayTimeModel
import kotlinx.android.extensions.LayoutContainer

class FitnessPlayer(private val activity: BaseActivity, private val container: ViewGroup) : LayoutContainer {

    /**
     * Optional second player that is restarted together with SinglePlayer when a dialog or ad
     * closes; when it is null, only SinglePlayer is restarted.
     */
    private var player : MediaPlayerDelegate? = null
    private var playSeconds : Int = 0
    private var videoId : String = ""
    private var shareText : String = ""
    /**
     * Set from playInfo.flag; it gates the sticker ad and picks which share dialog opens.
     */
    private var canShare : Boolean = false

    /**
     * Created lazily on the first sticker-ad request and reused, so later requests only reload.
     */
    private var stickAdController: FitnessAdManager? = null

    private val tag = "FitnessQuitShareController"

    /**
     * Raised while a share dialog or sticker ad is showing, and cleared when it closes or when
     * close() runs.
     */
    var shareDone = false
    var adDismissed = false

    init {
        setup()
    }

    private val adContainer: ViewGroup = container

    override val containerView: ViewGroup
        get() = container

    /**
     * Closes the sticker ad if one exists; clear=false leaves SinglePlayer paused but still resets
     * the flags and posts the event.
     */
    fun close(clear: Boolean = true) {
        stickAdController?.close()

        if (clear) {
            SinglePlayer.getInstance().start()
        }
        shareDone = false
        adDismissed = false
        RxBus.getInstance().post(FitnessConstants2())
    }

    private fun showStickAd() {
        // When canShare is false, no ad is requested and nothing else runs, so no dialog follows
        // either.
        if (canShare) {
            if (stickAdController == null) {
                // The constructor starts the first load itself, so this branch needs no loadAd
                // call.
                stickAdController = FitnessAdManager(activity, adContainer, false)
                stickAdController?.setListener(object : FitnessAdManager.OnSingleChooseListener {
                    override fun onAdShown() {
                        shareDone = true
                        adDismissed = true
                        SinglePlayer.getInstance().pause()
                    }

                    override fun onAdClosed() {
                        player?.start()
                        SinglePlayer.getInstance().start()
                        shareDone = false
                        adDismissed = false
                        RxBus.getInstance().post(FitnessConstants2())
                    }
                })
            } else {
                stickAdController?.loadAd()
            }
        }
    }

    private fun requestFitShare() {
        ApiRequestHelper.getInstance()
                .requestWithLoader(activity, ApiRequestHelper.getBasicService2().getFitShare(playSeconds / 60, videoId),
                        object : SimpleResponseCallback<FitShareModel>() {
                            override fun onSuccess(t: FitShareModel?, info: ResponseCallback.ResponseInfo?) {
                                // A null body does nothing: playback is left as it was and no
                                // event is posted.
                                if (t != null) {
                                    shareDone = true
                                    SinglePlayer.getInstance().pause()

                                    if (canShare) {
                                        // canShare picks the combined time/ad dialog; its
                                        // onShareSuccess only clears shareDone and leaves playback
                                        // paused until onClose.
                                        DialogFitTimePicAndAd(activity, playSeconds, object : DialogFitTimePicAndAd.ShareCallback {
                                            override fun onShareSuccess() {
                                                shareDone = false
                                            }

                                            override fun onClose() {
                                                player?.start()
                                                SinglePlayer.getInstance().start()
                                                shareDone = false
                                                RxBus.getInstance().post(FitnessConstants2())
                                            }

                                            override fun onLoginShare() {
                                                // Re-enters dispatchFitness, so the share request
                                                // runs again, preceded by a time upload when at
                                                // least a minute was played.
                                                dispatchFitness()
                                            }
                                        }, t, shareText).show()
                                    } else {
                                        // Unlike the other close paths, this one posts no
                                        // FitnessConstants2 event.
                                        FitShareDialog(activity, playSeconds, object : FitShareDialog.ShareListener {
                                            override fun onClose() {
                                                player?.start()
                                                SinglePlayer.getInstance().start()
                                                shareDone = false
                                            }
                                        }, t, shareText).show()
                                    }
                                }
                            }

                            override fun onFailure(code: String?, msg: Int) {
                                RxBus.getInstance().post(FitnessConstants2())
                            }
                        })
    }

    private fun dispatchFitness() {
        // Only sessions of at least 60 seconds upload their time first; 59 seconds goes straight
        // to the share request.
        if (playSeconds / 60 >= 1) {
            pullFitnessTime()
        } else {
            requestFitShare()
        }
    }

    private fun pullFitnessTime() {
        ApiRequestHelper.getInstance()
                .requestWithLoader(activity,
                        ApiRequestHelper.getBasicService2().pullVideoFitnessTime(playSeconds, videoId),
                        object : SimpleResponseCallback<VideoPlayTimeModel>() {
                            override fun onSuccess(t: VideoPlayTimeModel?, info: ResponseCallback.ResponseInfo?) {
                                // Share data is requested whether or not the upload succeeded.
                                requestFitShare()
                            }

                            override fun onFailure(code: String?, msg: Int) {
                                requestFitShare()
                            }
                        })
    }

    private fun setup() {

    }

    fun setPlayInfo(playInfo: FitnessQuitEvent, player: MediaPlayerDelegate?) {
        playSeconds = playInfo.count
        videoId = playInfo.text
        canShare = playInfo.flag
        this.player = player
        // code 1 takes the sticker-ad path; any other value takes the delayed share path.
        if (playInfo.code == 1) {
            showStickAd()
        } else {
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the main thread.
            Handler().postDelayed({
                requestFitShare()
            }, 500)
        }
    }

    fun setShareText(text: String) {
        shareText = text
    }
}
