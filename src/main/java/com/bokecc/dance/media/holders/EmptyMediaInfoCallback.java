/*
 * Implements each PlayerControl method it overrides as an empty body, so callers that need a
 * PlayerControl can pass one that ignores play, pause, loading, mute and result updates.
 */
package com.bokecc.dance.media.holders;

import com.bokecc.dance.media.interfaces.PlayerControl;

public class EmptyMediaInfoCallback  implements PlayerControl {
	@Override
	public void play() {

	}
	@Override
	public void setPlaying(boolean isPlaying) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void setLoading(boolean isLoading) {

	}

	@Override
	public void setMuted(boolean isMuteOn) {

	}

	@Override
	public void showResult(boolean isFavOn, boolean isFollowed, String desc) {

	}
}
