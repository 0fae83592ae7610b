/*
 * Fills the top row of the downloading-music list with a Bluetooth speaker toggle and its status
 * text. On each bind, it subscribes to an integer status stream that drives the label and the
 * switch's selected state. It also asks the A2DP profile whether a headset-class device is
 * connected. While that query is pending, the switch is disabled, and the listener enables it
 * again when it answers. Tapping a selected switch turns the adapter off. Tapping an unselected
 * one turns Bluetooth on if needed, logs a click and opens the system Bluetooth settings.
 */
package com.bokecc.features.download

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.downloading_music_top.view.*

/**
 *@Description 蓝牙状态展示
 */
class DownloadingMusicTopAdapter(observableBt: Observable<Int>)
    : AdapterItem<Observable<Int>>(observableBt) {

    override fun getLayoutRes2(): Int = R.layout.downloading_music_top

    override fun createViewHolder(parent: ViewGroup, layoutId: Int): UnbindableVH<Observable<Int>> = BluetoothViewHolder(parent, layoutId)

    private inner class BluetoothViewHolder(parent: ViewGroup,
                                            @LayoutRes layoutId: Int)
        : UnbindableVH<Observable<Int>>(parent, layoutId), LayoutContainer {

        override val containerView: View? get() = itemView
        var a2dpProfile: BluetoothA2dp? = null
        // getDefaultAdapter returns null on devices without Bluetooth, so every use goes through a
        // safe call.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        override fun onBind(data: Observable<Int>) {
            ContextCompat.getDrawable(itemView.context, R.drawable.icon_buletooth)?.run {
                setBounds(0, 0, minimumWidth, minimumHeight)
                itemView.tv_name.setCompoundDrawables(this, null, null, null)
            }
            itemView.tv_name.text = "连接音箱播放"
            val connectionListener = object : BluetoothProfile.ServiceListener{
                override fun onServiceConnected(profile: Int, bluetoothProfile: BluetoothProfile?) {
                    // The callback can run after the view is gone, so it returns early when the
                    // switch view is null.
                    if (itemView.switch_music == null) return
                    if (profile == BluetoothProfile.A2DP) {
                        a2dpProfile = bluetoothProfile as BluetoothA2dp
                        val connectedList  = a2dpProfile?.connectedDevices ?: emptyList()
                        var hasAudioDevice = false
                        for (device in connectedList) {
                            // Devices with no name are ignored. Only wearable headset, handsfree
                            // and headphones classes count as audio devices, so one matching
                            // device is enough to select the switch.
                            if (device.name.isNullOrEmpty()) continue
                            when (device.bluetoothClass.deviceClass) {
                                BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET,
                                BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
                                BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES-> {
                                    hasAudioDevice = true
                                }
                            }
                        }
                        itemView.switch_music.isSelected = hasAudioDevice
                    }
                    // Only the text update depends on the selected state. The switch is re-enabled
                    // whether or not a device matched.
                    if (itemView.switch_music.isSelected)
                    itemView.tv_name.text = "蓝牙音箱已连接"
                    itemView.switch_music.isEnabled = true
                    // The proxy is closed as soon as it has been read once, so the connection
                    // state is not watched after this point.
                    bluetoothAdapter?.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile)
                }

                override fun onServiceDisconnected(profile: Int) {
                    if (profile == BluetoothProfile.A2DP) {
                        a2dpProfile = null
                    }
                    itemView.switch_music.isEnabled = true
                }

            }
            // Values are handled on the main thread because they change views. Codes 1 to 4 set
            // both the text and the selected state; for example, 2 shows the connected text and
            // selects the switch. Code 0 only resets the text, and other codes are ignored. The
            // subscription is handed to addDeposit.
            addDeposit(data.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        when(it){
                            1 -> {
                                itemView.tv_name.text = "音箱连接中"
                                itemView.switch_music.isSelected = false
                            }
                            2 -> {
                                itemView.tv_name.text = "蓝牙音箱已连接"
                                itemView.switch_music.isSelected = true
                            }
                            3 -> {
                                itemView.tv_name.text = "音箱断开中"
                                itemView.switch_music.isSelected = false
                            }
                            4 -> {
                                itemView.tv_name.text ="连接音箱播放"
                                itemView.switch_music.isSelected = false
                            }
                            0 -> {
                                itemView.tv_name.text ="连接音箱播放"
                            }
                        }
                    })
            itemView.switch_music.setOnClickListener {
                // While selected, a tap disables the adapter. Otherwise it enables it only if it
                // is off, then always logs and opens settings. Exceptions from these calls are
                // swallowed silently.
                ScreenUtils2.disableViewTemporarily(it)
                try {
                    if (itemView.switch_music.isSelected) {
                        bluetoothAdapter?.disable()
                    } else {
                        if (bluetoothAdapter?.isEnabled == false) {//手机蓝牙未开启
                            bluetoothAdapter?.enable()
                        }
                        EventLog.reportEvent2("e_downpage_bluetooth_open_click")
                        ActivityUtils.getActivity(itemView.context)?.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                } catch (e: Exception) {
                }
            }
            // When Bluetooth is off, no profile query is made. When it is on, or there is no
            // adapter, the switch stays disabled until the A2DP listener answers.
            if (bluetoothAdapter?.isEnabled == false) {//手机蓝牙未开启
                itemView.switch_music.isSelected = false
            } else {
                itemView.switch_music.isEnabled = false
                bluetoothAdapter?.getProfileProxy(context, connectionListener, BluetoothProfile.A2DP)
            }
        }
    }

}
