/*
 * Holds PSource, the numbered entry sources for the dance page, each carrying its Int typeValue.
 */
package com.bokecc.fitness

class FitnessConstants {
    companion object {


        /**
         * 跳舞途径来源
         */
        enum class PSource(var typeValue: Int) {
            Player_Fit_Button(1), //播放页按钮
            Player_Full_Button(2),//播放页滑动按钮
            Immerse_Fit_Button(3), //沉浸式播放按钮跳舞
            Fitness(4),//跳舞
            FitnessLocal(5)//跳舞页面-限免
        }


    }
}
