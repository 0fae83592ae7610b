package com.ixdatia.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;

import com.bokecc.record.RecorderEngineShadows;

import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.encoder.SwEncoder;
import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.glutils.Rotation;
import com.ixdatia.recorder.mediafile.MediaCombineListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The recorder's segment merge and its native failure branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderPartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        VideoPartsManager.getInstance().deleteAllPart();
        ShadowMediaExtractor.reset();
    }

    /** Records the merge callbacks in order. */
    private static class Events implements MediaCombineListener.MergeListener {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(int currentVideoIndex, int totalCount) {
            events.add("progress " + currentVideoIndex + "/" + totalCount);
        }

        @Override
        public void onComplete(boolean success) {
            events.add("complete " + success);
            done.countDown();
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }
    }

    private String segment(String name, byte[] samples) throws Exception {
        File file = folder.newFile(name);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, samples);
        return file.getAbsolutePath();
    }

    @Test
    public void recordedPartsAreMergedInOrder() throws Exception {
        VideoPartsManager parts = VideoPartsManager.getInstance();
        parts.deleteAllPart();
        parts.addPart(segment("part1.mp4", new byte[]{1, 2, 3}));
        parts.addPart(segment("part2.mp4", new byte[]{4, 5}));
        File merged = new File(folder.getRoot(), "merged.mp4");

        Events events = new Events();
        parts.combineMediaFiles(merged.getAbsolutePath(), events);

        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        assertEquals("[start, progress 1/2, progress 2/2, complete true]", events.events.toString());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, java.nio.file.Files.readAllBytes(merged.toPath()));
    }

    @Test
    public void mergingWithoutPartsFails() throws Exception {
        VideoPartsManager.getInstance().deleteAllPart();
        Events events = new Events();
        VideoPartsManager.getInstance().combineMediaFiles(new File(folder.getRoot(), "none.mp4").getAbsolutePath(), events);

        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        assertEquals("[start, error, complete false]", events.events.toString());
    }

    @Test
    public void softwareEncoderFailsWithoutItsNativeLibrary() {
        SwEncoder encoder = new SwEncoder();
        assertEquals(-1, encoder.init(0));
        assertEquals(-1, encoder.startEncoder());
        assertEquals(-1, encoder.encodeData(new byte[16], 0, 0L));
        encoder.destroy();
    }

    @Test
    public void filterCropStaysTheSameWhenTheRotationIsSetAgain() {
        final float[][] coords = new float[1][8];
        BaseFilter capture = new BaseFilter() {
            @Override
            public void onInit() {
            }

            @Override
            public void onOutputSizeChanged(int width, int height) {
            }

            @Override
            public void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture, boolean isDirectLive, ByteBuffer dst) {
                texture.position(0);
                texture.get(coords[0]);
                texture.position(0);
            }
        };
        FilterRenderer renderer = new FilterRenderer(capture);
        renderer.onSurfaceCreated();
        renderer.onSurfaceChanged(720, 1280);
        renderer.setRotation(Rotation.ROTATION_90);
        renderer.drawFrame(1, null);
        float[] first = coords[0].clone();

        renderer.setRotation(Rotation.ROTATION_90);
        renderer.drawFrame(1, null);
        assertArrayEquals(first, coords[0], 0f);
    }

    @Test
    @Config(shadows = RecorderEngineShadows.ShadowTDAVEditorNative.class)
    public void failedLoopOfAShortSongLeavesNoTempFiles() throws Exception {
        File video = folder.newFile("shot.mp4");
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
        videoFormat.setLong(MediaFormat.KEY_DURATION, 10000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), videoFormat, new byte[]{0, 0, 0, 1});
        File song = folder.newFile("song.aac");
        MediaFormat songFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        songFormat.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()), songFormat, new byte[]{1, 2});
        File box = new File(Environment.getExternalStorageDirectory(), "TDRecorder/box");
        box.mkdirs();
        List<String> before = Arrays.asList(box.list());

        // the engine writes no looped song here, so the loop's result cannot be read
        TDVideoEditor editor = new TDVideoEditor();
        int ret = editor.videoMergeAudio(video.getAbsolutePath(), song.getAbsolutePath(),
                new File(folder.getRoot(), "out.mp4").getAbsolutePath());

        assertEquals(-1, ret);
        assertEquals(before, Arrays.asList(box.list()));
    }
}
