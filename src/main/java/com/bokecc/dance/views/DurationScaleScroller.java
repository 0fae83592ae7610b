/*
 * Scroller that rescales the duration of each five-argument startScroll call by a settable factor,
 * 1 by default, so scrolls can be slowed or sped up.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚动控制工具
 */
public class DurationScaleScroller extends Scroller {
	
	private double durationScale = 1;

	public DurationScaleScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * 设置滚动时长的倍数
	 * @param durationScale
	 */
	public void setDurationScale(double durationScale) {
		this.durationScale = durationScale;
	}
	
	/**
	 * 获取滚动时长的倍数
	 * @return
	 */
	public double getDurationScale() {
		return durationScale;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated to int: 250 ms at 1.5 becomes 375 ms, and at 0.5 it becomes
		// 125.
		super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
	}
}
