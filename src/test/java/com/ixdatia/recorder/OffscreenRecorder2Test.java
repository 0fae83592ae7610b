package com.ixdatia.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.offscreen.OffscreenRecorder2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The offscreen title/album encoder's start of encoding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OffscreenRecorder2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodingToAnOutputFileThatCannotBeCreatedReportsAnError() {
        final List<String> errors = new ArrayList<>();
        OffscreenRecorder2 recorder = new OffscreenRecorder2(RuntimeEnvironment.getApplication());
        recorder.setListener(new OffscreenRecorder2.Listener() {
            @Override
            public int processTexture(OffscreenRecorder2 r, int textureId) {
                return textureId;
            }

            @Override
            public void onProgress(OffscreenRecorder2 r, float progress, String message) {
            }

            @Override
            public void onInit(OffscreenRecorder2 r, String message) {
            }

            @Override
            public void onComplete(OffscreenRecorder2 r, String message) {
            }

            @Override
            public void onError(OffscreenRecorder2 r, String message) {
                errors.add(message);
            }

            @Override
            public void onDestroy(OffscreenRecorder2 r, String message) {
            }
        });
        TDVideoConfig video = new TDVideoConfig();
        video.setFrameRate(25);
        video.setBitRate(2500000);
        video.setBitRateMode(0);
        TDAVConfig config = new TDAVConfig();
        config.setVideoConfig(video);
        recorder.setEncoderConfig(config);
        recorder.setTotalFrames(25);
        recorder.setRenderSize(64, 64);
        recorder.start(new File(folder.getRoot(), "missing/out.mp4").getAbsolutePath());
        assertTrue(errors.isEmpty());

        recorder.startEncoding();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("OffscreenRecorder2:startCapture: "));
        recorder.release();
    }
}
