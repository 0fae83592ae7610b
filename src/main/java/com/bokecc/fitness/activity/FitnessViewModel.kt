/*
 * Requests stretch data, publishes its datas to fitnessLiveData, then requests the video info
 * named by its draw_video. The video result reaches responseLiveData only after both requests have
 * succeeded, and the chain is disposed with the activity.
 */
package com.bokecc.fitness.activity

import androidx.lifecycle.MutableLiveData

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.VideoFitnessModel
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FitnessViewModel(
  private val activity: BaseActivity,
) : RxViewModel() {

  // 接口返回的原始数据
  var fitnessLiveData = MutableLiveData<VideoFitnessModel>()
    private set

  /**
   * The first read creates the LiveData and starts the load. Later reads return the same instance
   * without starting another request.
   */
  val responseLiveData: MutableLiveData<VideoModel> by lazy {
    MutableLiveData<VideoModel>().also { loadVideos(it) }
  }

  private fun loadVideos(data: MutableLiveData<VideoModel>) {
    ApiRequestHelper.getBasicService2()
      .getStretch()
      .flatMap {
        // Runs on the io thread, so postValue is used rather than setValue.
        fitnessLiveData.postValue(it.datas)

        // draw_video is passed on unchecked and is null whenever datas is null.
        ApiRequestHelper.getBasicService2()
          .getVideoInfo(
            it.datas?.draw_video
          )

      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDisposeUtils.autoDispose<BaseModel<VideoModel>>(activity))
      .subscribe { data.postValue(it.datas) }
  }
}
