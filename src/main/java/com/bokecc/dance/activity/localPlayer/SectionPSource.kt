/*
 * Each source carries a mutable integer typeValue: 1 for Download, 2 for DancePlayer.
 */
package com.bokecc.dance.activity.localPlayer

/**
 * 功能：片段播放的来源
 */
enum class SectionPSource(var typeValue:Int){
    Download(1),
    DancePlayer(2)
}
