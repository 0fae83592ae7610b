/*
 * Plays a video file inside a GLSurfaceView and renders each decoded frame through OpenGL, with
 * optional title overlays and a chain of filters. Callers set the view, input path, aspect ratio,
 * player type and listener with chained setters, then call init(), which probes the file, builds
 * the frame renderer and filter pipeline, and installs this object as the view's renderer. The
 * Android MediaPlayer or an IjkMediaPlayer is only created later, on the GL thread in
 * onSurfaceCreated, and it decodes into an OES texture through a SurfaceTexture. Filter list
 * changes and GL teardown are queued onto the GL thread with queueEvent. Getters that need the
 * list block the caller, using filterList as the monitor, until the GL thread answers.
 */
package com.ixdatia.recorder.effect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.api.VideoEffectDisplayListener;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.TransformFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video player
 */
public class VideoEffectPlayer
    implements GLSurfaceView.Renderer, TDIVideoEffectDisplay {
  /**
   * Used as the log tag and also prefixed to every message passed to the listener's onFailed.
   */
  private String logTag = VideoEffectPlayer.class.getSimpleName();

  /**
   * Default 9:16 ratio, used whenever the constructor or setWHRatio gets a side smaller than 1.
   */
  private static int defaultRatioWidth = 9;
  private static int defaultRatioHeight = 16;

  private Context context;
  /**
   * Created in init(). It only draws once updateShowDanceTitles has configured it and titlesShown
   * is true.
   */
  private DanceTitleRenderer titleRenderer;
  private TDShowDanceTitlesData showDanceTitlesData;

  private SurfaceTexture surfaceTexture;
  private GLSurfaceView glSurfaceView;
  private MediaPlayer mediaPlayer;
  /**
   * Created only when playerType is the Ijk type, in onSurfaceCreated, and set back to null by
   * releasePlayers.
   */
  private IMediaPlayer ijkPlayer; // ijkplayer
  /**
   * Chooses which player onSurfaceCreated builds and which player every playback call forwards to.
   * It must be set before the GL surface exists, or the calls go to a player that was never
   * created.
   */
  private PlayerType playerType;
  private Surface surface;
  /**
   * Name of the OES texture the decoder writes into; -1 means none. It is created in
   * prepare*Player and deleted in releasePlayers.
   */
  private int textureId;
  /**
   * Set to null by the queued onPause teardown and rebuilt by onResume; play() does nothing while
   * it is null.
   */
  private GlRenderer frameRenderer;
  /**
   * Stays null until init(). Every filter method takes null to mean "not initialized", clears
   * hasFilters and returns.
   */
  private FilterRenderer filterPipeline;
  /**
   * The filter most recently swapped into the pipeline; applyFilter overwrites it for each list
   * entry during drawing.
   */
  private BaseFilter firstFilter;
  private TransformFilter rotationFilter;
  /**
   * Holds filters in draw order. It is also the monitor that getFilterSize and getFilter wait on
   * and that the GL thread notifies.
   */
  private ArrayList<BaseFilter> filterList;
  private VideoEffectDisplayListener listener;

  /**
   * Handshake value for getFilter: -1 while waiting, the index on success, -2 on failure. It is
   * volatile because the GL thread writes it and the caller reads it.
   */
  private volatile int pendingFilterIndex = -1;
  /**
   * Handshake value for getFilterSize: -1 while waiting, otherwise the list size read on the GL
   * thread.
   */
  private volatile int filterSizeResult = -1;
  /**
   * Rotation from the media metadata, in whole degrees; any non-zero value turns on the rotation
   * pass in onDrawFrame.
   */
  private int rotationAngle = 0;
  private int seekTarget = 0;
  private int ratioWidth;
  private int ratioHeight;
  private int videoWidth;
  private int videoHeight;
  /**
   * Surface size saved in onSurfaceChanged, so onDrawFrame can restore the screen viewport after
   * off-screen filter passes.
   */
  private int viewWidth;
  private int viewHeight;

  /**
   * 4x4 matrix, in OpenGL column-major layout, that rotates by rotationAngle about the z axis.
   */
  private float[] rotationMatrix;
  private String inputVideoPath;
  private TDMediaInfo mediaInfo;
  /**
   * Set by onPause and cleared by onResume. All three GL callbacks return immediately while it is
   * true.
   */
  private boolean paused = false;
  /**
   * Set from the player's prepared callback and cleared by releasePlayers. It gates start, pause,
   * seek, isPlaying and drawing.
   */
  private boolean prepared = false;
  private boolean loopPlayback = false;
  /**
   * Gates the filter loop in onDrawFrame. Add methods set it on the GL thread; deletes clear it.
   */
  private boolean hasFilters = false;
  private boolean titlesShown = false;
  /**
   * Set only after init() succeeds. It is cleared inside the queued destroy task, not at the
   * moment destroy() returns.
   */
  private boolean initialized = false;


  /**
   * Only stores the context and ratio; no GL or player work happens here. For example, (ctx, 0, 4)
   * becomes 9:16 because 0 < 1.
   */
  public VideoEffectPlayer(Context ctx, int width, int height) {
    titleRenderer = null;
    showDanceTitlesData = null;
    inputVideoPath = null;
    filterPipeline = null;
    firstFilter = null;
    rotationFilter = null;
    filterList = null;
    textureId = -1;
    surface = null;
    mediaPlayer = null;
    playerType = PlayerType.PLAYER_TYPE_MEDIAPLAYER;

    context = ctx;
    ratioWidth = width;
    ratioHeight = height;
    // Both sides are replaced together so a valid side is never paired with a default one; for
    // example, 3 and -1 become 9 and 16.
    if (ratioWidth < 1 || ratioHeight < 1) {
      ratioWidth = defaultRatioWidth;
      ratioHeight = defaultRatioHeight;
    }
  }

  public VideoEffectPlayer(Context ctx) {
    this(ctx, defaultRatioWidth, defaultRatioHeight);
  }

  /**
   * Checks run in this order: already initialized, context, view, path, then the media probe. Each
   * failure reports ERROR_CODE_INIT_FAILED and returns this without setting initialized, so
   * setGlSurfaceView and setInputVideoPath must be called before init().
   */
  @Override
  public TDIVideoEffectDisplay init() {
    if (initialized) {
      notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, already init.");
      return this;
    }

    if (context == null) {
      notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, context is null!");
      return this;
    }

    if (glSurfaceView == null) {
      notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, glSurfaceView is null!");
      return this;
    }

    if (inputVideoPath == null || inputVideoPath.isEmpty()) {
      notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input video path is null!");
      return this;
    }

    // Probes the file for its dimensions and rotation; a file with no video track is rejected.
    mediaInfo = new TDMediaInfo(inputVideoPath);
    boolean ok = mediaInfo.prepare();
    if (!ok || !mediaInfo.isHaveVideo()) {
      notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input video is invalid!");
      return this;
    }
    videoWidth = mediaInfo.getWidth();
    videoHeight = mediaInfo.getHeight();
    // The cast drops any fractional part of the angle.
    rotationAngle = (int)mediaInfo.vRotateAngle;
    Log.i(logTag, "init: get video rotate=" + rotationAngle + ",width=" + videoWidth + ",height=" + videoHeight);
    rotationMatrix = new float[16];
    // The axis (0,0,1) keeps the rotation in the image plane; for example, 90 gives the
    // quarter-turn that rotationFilter applies.
    Matrix.setRotateM(rotationMatrix, 0, rotationAngle, 0, 0, 1);

    // The GL callbacks use frameRenderer and filterPipeline, so those are built before the view is
    // given this object as its renderer.
    setupComponents();
    setupGlSurfaceView();

    titleRenderer = new DanceTitleRenderer();
    notifyInit();

    initialized = true;
    return this;
  }

  /**
   * The frame renderer learns the target ratio and video size for its layout. The pipeline is
   * seeded with a plain BaseFilter, and the rotation filter has its transform enabled so the
   * matrix set in onDrawFrame takes effect.
   */
  private void setupComponents() {
    frameRenderer = new GlRenderer();
    frameRenderer.setTargetSize(ratioWidth, ratioHeight);
    frameRenderer.setContext(context);
    frameRenderer.updateLayout(videoWidth, videoHeight);

    // create filters
    filterList = new ArrayList<>();
    firstFilter = new BaseFilter();
    filterPipeline = new FilterRenderer(firstFilter);
    rotationFilter = new TransformFilter();

    // set the rotation filter
    rotationFilter.setTransformEnabled(true);
  }

  /**
   * Requests a GLES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil. GLSurfaceView
   * requires these calls before setRenderer.
   */
  private void setupGlSurfaceView() {
    glSurfaceView.setEGLContextClientVersion(2); // set version
    glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
    // From here on, the view's GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame
    // on this object.
    glSurfaceView.setRenderer(this);
  }

  /**
   * Runs on the GL thread from onSurfaceCreated, because creating the OES texture needs the
   * current GL context. It returns early on an empty path, and also when already prepared, so a
   * recreated surface does not build a second player.
   */
  private void prepareIjkPlayer(String videoPath) {
    Log.i(logTag, "initMeidaPlayer()");

    if (videoPath == null || videoPath.length() == 0) {
      Log.e(logTag, "initMeidaPlayer: video path is null!");
      return;
    }
    if (prepared) {
      return;
    }

    // create the oes texture for show video
    textureId = OpenGLUtils.createOesTexture();
    // create surface for show video
    surfaceTexture = new SurfaceTexture(textureId);
    // The view renders only when dirty, so each decoded frame has to request a render or the
    // screen never updates.
    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // request render
        requestRender();
      }
    });
    surface = new Surface(surfaceTexture);

    // prepare mIJKPlayer
    ijkPlayer = new IjkMediaPlayer();
    try {
      ((IjkMediaPlayer)ijkPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);           // enable accurate seek
      ijkPlayer.setDataSource(videoPath);
      ijkPlayer.setSurface(surface);
      // Returns at once; prepared stays false until onPrepared fires, so play, pause and seek do
      // nothing before that.
      ijkPlayer.prepareAsync();     // prepare player
      ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() { // prepared listener
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
          prepared = true;
          notifyVideoPrepared();
        }
      });
      ijkPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
          notifyVideoSeekComplete();
        }
      });
      ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
          Log.e(logTag, "MediaPlayer onError: ");
          // The listener's answer goes back to the player; it is false when no listener is set.
          return notifyVideoError(what, extra);
        }
      });
      ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
          LogUtils.d(logTag, "zh_debug, ---mIJKPlayer, onCompletion()" + mp.isPlaying());
          notifyVideoComplete();
        }
      });
      ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
          return notifyVideoInfo(what, extra);
        }
      });

      // Uses the looping value held when the player is created; a later setIsLoopPlayBack only
      // changes the field.
      ijkPlayer.setLooping(loopPlayback); // loop playback
    } catch (IllegalArgumentException e) {
      // Setup exceptions are only printed. The player then never reports prepared, so playback
      // calls stay no-ops.
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same flow as prepareIjkPlayer but with the platform MediaPlayer, which gets no accurate-seek
   * option.
   */
  private void prepareMediaPlayer(String videoPath) {
    Log.i(logTag, "initMeidaPlayer()");

    if (videoPath == null || videoPath.length() == 0) {
      Log.e(logTag, "initMeidaPlayer: video path is null!");
      return;
    }
    if (prepared) {
      return;
    }

    // create the oes texture for show video
    textureId = OpenGLUtils.createOesTexture();
    // create surface for show video
    surfaceTexture = new SurfaceTexture(textureId);
    // Without this render request, decoded frames would never reach the screen in on-demand render
    // mode.
    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // request render
        requestRender();
      }
    });
    surface = new Surface(surfaceTexture);

    // prepare mediaplayer
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(videoPath);
      mediaPlayer.setSurface(surface);
      // prepared becomes true only in the callback below, on the player's callback thread.
      mediaPlayer.prepareAsync();     // prepare player
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // prepared listener
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
          prepared = true;
          notifyVideoPrepared();
        }
      });
      mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
          notifyVideoSeekComplete();
        }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          Log.e(logTag, "MediaPlayer onError: ");
          // For MediaPlayer, returning false here leads the player to call onCompletion as well.
          return notifyVideoError(what, extra);
        }
      });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          LogUtils.d(logTag, "zh_debug, ---mMediaPlayer, onCompletion()" + mp.isPlaying());
          notifyVideoComplete();
        }
      });
      mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
          return notifyVideoInfo(what, extra);
        }
      });

      mediaPlayer.setLooping(loopPlayback); // loop playback
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /// view life cycle methods ///
  @Override
  public void onResume() {
    // Reverses onPause: resumes titles, rebuilds the frame renderer that onPause released, clears
    // paused, then resumes the view so the GL thread can recreate the surface and onSurfaceCreated
    // can build a new player.
    Log.i(logTag, "onResume()");
    if (!initialized) {
      notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onResume failed, please call init first!");
      return;
    }

    if (titleRenderer != null) {
      titleRenderer.resume();
    }

    // Same setup as in setupComponents, because the queued onPause task nulls frameRenderer.
    if (frameRenderer == null) {
      frameRenderer = new GlRenderer();
      frameRenderer.setTargetSize(ratioWidth, ratioHeight);
      frameRenderer.setContext(context);
      frameRenderer.updateLayout(videoWidth, videoHeight);
    }

    // paused state
    paused = false;

    // gl surface view onResume()
    if (glSurfaceView != null) {
      // paused is already false here, which matters because onSurfaceCreated and onSurfaceChanged
      // return early while it is set.
      glSurfaceView.onResume();
      glSurfaceView.forceLayout();
    }
  }

  @Override
  public void onPause() {
    Log.i(logTag, "onPause()");
    if (!initialized) {
      notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onPause failed, please call init first!");
      return;
    }

    // A second onPause returns here, so the teardown is queued only once per pause.
    if (paused) { // has been paused
      return;
    }

    // paused state
    paused = true;

    // gl surface view onPause()
    if (glSurfaceView != null) {
      // The teardown runs on the GL thread because destroying filters, releasing the renderer and
      // deleting the OES texture need the GL context.
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          // title renderer
          if (titleRenderer != null) {
            titleRenderer.pause();
          }

          // filter list
          if (filterList != null && filterList.size() > 0) {
            synchronized (filterList) {
              // Filters are destroyed but stay in the list, and hasFilters is left unchanged.
              for (BaseFilter filter : filterList) {
                filter.destroy();
              }
            }
          }

          if (rotationFilter != null) {
            rotationFilter.destroy();
          }

          // gl renderer
          frameRenderer.release();
          frameRenderer = null;

          // release video player
          VideoEffectPlayer.this.pause();
          releasePlayers();
        }
      });
      // Queued first, so the teardown task is already waiting when the view pauses its rendering
      // thread.
      glSurfaceView.onPause();
    }
  }

  @Override
  public void destroy() {
    Log.i(logTag, "destroy()");
    if (!initialized) {
      notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "destroy failed, this object not init!");
      return;
    }

    // Pauses first so the player, surface and texture are released by the queued onPause teardown.
    if (!paused) {
      onPause();
    }

    // The pipeline texture and media info are released on the calling thread; the remaining GL
    // objects are freed in the queued task below.
    if (filterPipeline != null) {
      filterPipeline.releaseTexture();
    }

    if (mediaInfo != null) {
      mediaInfo.release();
      mediaInfo = null;
    }

    if (glSurfaceView != null) {
      // Releases titles and the first and rotation filters, then resets the video settings.
      // playerType, listener, glSurfaceView and paused are left as they are.
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          // title renderer
          if (titleRenderer != null) {
            titleRenderer.release();
            titleRenderer = null;
          }

          // first filter
          if (firstFilter != null) {
            firstFilter.destroy();
            firstFilter = null;
          }

          // rotation filter
          if (rotationFilter != null) {
            rotationFilter.destroy();
            rotationFilter = null;
          }

          // release video player
          releasePlayers();

          // reset variables
          ratioWidth = 9;
          ratioHeight = 16;
          hasFilters = false;
          rotationAngle = 0;
          seekTarget = 0;
          inputVideoPath = null;
          videoWidth = 0;
          videoHeight = 0;
          loopPlayback = false;
          titlesShown = false;

          // Cleared just before onDestroy is reported, so the listener already sees the object as
          // uninitialized.
          initialized = false;

          notifyDestroy();
        }
      });
    }
  }

  @Override
  public void updateShowDanceTitles() {
    // Needs setShowDanceTitlesData beforehand. The rebuild runs on the GL thread because the title
    // renderer creates GL resources, and the previous title set is released before the new one is
    // configured.
    Log.i(logTag, "updateShowDanceTitles: ");
    if (glSurfaceView != null) {
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          // title renderer
          if (titleRenderer != null) {
            titleRenderer.pause();
            // release the last one
            titleRenderer.release();

            // Copies every list, the effect type, the listener and the template paths from the
            // stored data into the renderer.
            titleRenderer
                .setInputBitmapList(showDanceTitlesData.getInputImageList())
                .setTimeRangeList(showDanceTitlesData.getTimeRangeList())
                .setAnimationTypeList(showDanceTitlesData.getAnimationTypeList())
                .setImageCenterList(showDanceTitlesData.getImageCenterList())
                .setEffectType(showDanceTitlesData.getEffectType().getType())
                .setListener(showDanceTitlesData.getListener())
                .setTemplate(showDanceTitlesData.getMaskPath()
                    , showDanceTitlesData.getFrontPath(), showDanceTitlesData.getBackImagePath());

            // initialization
            titleRenderer.init();
            titleRenderer.resume();

            titlesShown = true;
          }
        }
      });
    }
  }

  @Override
  public void destroyShowDanceTitles() {
    // Releases the title renderer's resources but keeps the object, so a later
    // updateShowDanceTitles can reuse it.
    if (glSurfaceView != null) {
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          // title renderer
          if (titleRenderer != null) {
            titleRenderer.pause();
            titleRenderer.release();

            titlesShown = false;
          }
        }
      });
    }
  }

  /// media player life cycle methods ///
  @Override
  public void play() {
    // Does nothing between onPause and onResume, when frameRenderer is null, and also before the
    // player reports prepared.
    Log.i(logTag, "play()");
    if (frameRenderer == null) {
      return;
    }

    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null && prepared) {
        mediaPlayer.start();
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null && prepared) {
        ijkPlayer.start();
      }
    }
  }

  @Override
  public void pause() {
    // Forwards to the player chosen by playerType; it is ignored until that player reports
    // prepared.
    Log.i(logTag, "pause()");

    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null && prepared) {
        mediaPlayer.pause();
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null && prepared) {
        ijkPlayer.pause();
      }
    }
  }

  @Override
  public boolean isPlaying() {
    // Returns false whenever the chosen player is missing or not yet prepared.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null && prepared) {
        return mediaPlayer.isPlaying();
      } else {
        return false;
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null && prepared) {
        return ijkPlayer.isPlaying();
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public void seekTo(long ms) {
    // While titles are shown, a target inside the title's duration restarts the title and seeks
    // the video to 0. For example, with a 3000 ms title, seekTo(1500) restarts at 0, while
    // seekTo(5000) seeks to 5000 unchanged.
    if (titleRenderer != null && titlesShown) {
      if (ms <= titleRenderer.getDuration()) {
        titleRenderer.restartMedia();
        ms = 0;
      }
    }

    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null && prepared) {
        // MediaPlayer takes an int, so the long is narrowed; values beyond the int range would
        // wrap.
        mediaPlayer.seekTo((int) ms);
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null && prepared) {
        ijkPlayer.seekTo(ms);
      }
    }
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    // There is no prepared check here, but this has no effect until onSurfaceCreated has created
    // the player.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        ijkPlayer.setVolume(leftVolume, rightVolume);
      }
    }
  }

  @Override
  public void setShowDanceTitlesData(TDShowDanceTitlesData data) {
    // Only stores the data; updateShowDanceTitles reads it later on the GL thread.
    showDanceTitlesData = data;
  }

  @Override
  public long getDuration() {
    // Returns 0 when the chosen player does not exist; unlike seekTo, it does not check prepared.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null) {
        return mediaPlayer.getDuration();
      } else {
        return 0;
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        return ijkPlayer.getDuration();
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }

  @Override
  public long getCurrentPosition() {
    // Also used by onDrawFrame to keep the title animation in step with the video.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      if (mediaPlayer != null) {
        return mediaPlayer.getCurrentPosition();
      } else {
        return 0;
      }
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        return ijkPlayer.getCurrentPosition();
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }

  @Override
  public TDIVideoEffectDisplay setWHRatio(int w, int h) {
    // Uses the same clamp as the constructor. The ratio reaches only renderers built afterwards,
    // in setupComponents or onResume.
    ratioWidth = w;
    ratioHeight = h;
    if (ratioWidth < 1 || ratioHeight < 1) {
      ratioWidth = defaultRatioWidth;
      ratioHeight = defaultRatioHeight;
    }
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setGlSurfaceView(GLSurfaceView surfaceView) {
    // A null view or the view already set is ignored, so the click listener is not installed
    // twice.
    if (surfaceView == null || surfaceView == glSurfaceView) {
      return this;
    }
    glSurfaceView = surfaceView;
    // The click handler passes the view to an auto-tracking helper and logs; it does not affect
    // playback.
    glSurfaceView.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        LogUtils.d(logTag, "GLSurfaceView onClick");
      }
    });
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setInputVideoPath(@NonNull String filePath) {
    // Read by init() for the probe and again by onSurfaceCreated to create the player.
    inputVideoPath = filePath;
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setIsLoopPlayBack(boolean isLoop) {
    loopPlayback = isLoop;
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setListener(VideoEffectDisplayListener l) {
    listener = l;
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setPlayerType(PlayerType type) {
    playerType = type;
    Log.d(logTag, "setPlayerType: " + type);
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setLogEnabled(boolean enable) {
    // Only the Ijk player has log controls; for MediaPlayer, and before the Ijk player exists,
    // this does nothing.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {

    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        ijkPlayer.setLogEnabled(enable);
      }
    }
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setLogPath(String path) {
    // Same rule as setLogEnabled: forwarded only to an existing Ijk player.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {

    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        ijkPlayer.setLogPath(path);
      }
    }
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setLogReport(int enable) {
    // Forwarded only to an existing Ijk player.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        ijkPlayer.setLogReport(enable);
      }
    }
    return this;
  }

  @Override
  public TDIVideoEffectDisplay setLogLevel(int level) {
    // Forwarded only to an existing Ijk player.
    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      if (ijkPlayer != null) {
        ijkPlayer.setLogLevel(level);
      }
    }
    return this;
  }

  /// filter operation methods ///
  @Override
  public void setFilter(final BaseFilter baseFilter) {
    // Replaces the whole list with this one filter. queueEvent runs tasks in FIFO order, so the
    // queued clear from delAllFilter finishes before the queued add.
    if (filterPipeline == null) {
      hasFilters = false;
      return;
    }
    delAllFilter();
    firstFilter = baseFilter;
    addFilter(baseFilter);
    requestRender();
  }

  @Override
  public void addFilter(final BaseFilter baseFilter) {
    // Appends on the GL thread, where hasFilters is also set. Any failure is reported with code
    // 1000.
    Log.i(logTag, "addFilter: ");
    if (filterPipeline == null) {
      hasFilters = false;
      return;
    }
    if (glSurfaceView != null) {
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          synchronized (filterList) {
            try {
              filterList.add(baseFilter);
              hasFilters = true;
              Log.i(logTag, "run: filterArray add filter");
            } catch (Exception e) {
              e.printStackTrace();
              Log.e(logTag, "run: addFilter(): ", e);
              notifyFailed(1000, e.toString());
            }
          }
        }
      });
    }
  }

  @Override
  public void addFilter(final int index, final BaseFilter baseFilter) {
    // ArrayList.add(index, e) accepts 0 to size; for example, with 2 filters, index 2 appends and
    // index 3 throws, which is reported with code 1000.
    Log.i(logTag, "addFilter: ");
    if (filterPipeline == null) {
      hasFilters = false;
      return;
    }
    if (glSurfaceView != null) {
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          synchronized (filterList) {
            try {
              filterList.add(index, baseFilter);
              hasFilters = true;
              Log.i(logTag, "run: filterArray add filter");
            } catch (Exception e) {
              e.printStackTrace();
              Log.e(logTag, "run: addFilter(): ", e);
              notifyFailed(1000, e.toString());
            }
          }
        }
      });
    }
  }

  @Override
  public void delFilter(final int index) {
    // Negative indexes are rejected here. An index equal to size passes this check; the queued get
    // then throws and the failure is reported with code 1000.
    Log.i(logTag, "delFilter: ");
    if (filterPipeline == null || glSurfaceView == null) {
      hasFilters = false;
      return;
    }
    if (filterList == null || index < 0 || index > filterList.size()) {
      return;
    }

    glSurfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        synchronized (filterList) {
          try {
            // The filter is destroyed on the GL thread before removal, so its GL resources are
            // freed in their context.
            filterList.get(index).destroy();
            filterList.remove(index);
            if (filterList.size() == 0) {
              hasFilters = false;
            }
            Log.i(logTag, "run: filterArray remove(" + index + ")");
          } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "run: delFilter()", e);
            notifyFailed(1000, e.toString());
          }
        }
      }
    });
    // Runs before the queued removal, so it only sees the old size; in practice hasFilters is
    // cleared inside the task.
    if (filterList.size() == 0) {
      hasFilters = false;
    }
  }

  @Override
  public int getFilterSize() {
    // Blocks the caller until the GL thread has read the size. Calling it on the GL thread itself
    // would wait forever, because the queued task could never run. An interrupted wait returns 0.
    if (filterPipeline == null) {
      hasFilters = false;
      return 0;
    }
    if (glSurfaceView != null && filterList != null) {
      // Reset before queueing, so a value left by an earlier call cannot end the wait early.
      filterSizeResult = -1;
      glSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          synchronized (filterList) {
            filterSizeResult = filterList.size();
            try {
              LogUtils.d(logTag, "getFilterSize(): mFilterArray notify()");
              // notify is called while holding the filterList monitor, as Object.notify requires.
              filterList.notify();
            } catch (IllegalMonitorStateException e) {
              Log.w(logTag, "run: getFilterSize notify", e);
            }
          }
        }
      });

      synchronized (filterList) {
        // Looping on the flag covers both spurious wakeups and a GL task that finished before the
        // caller reached wait().
        while (filterSizeResult == -1) {
          try {
            LogUtils.d(logTag, "getFilterSize(): mFilterArray wait()");
            filterList.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(logTag, "getFilterSize: ", e);
            return 0;
          }
        }
      }
      return filterSizeResult;
    }
    return 0;
  }

  @Override
  public BaseFilter getFilter(final int index) {
    // Uses the same blocking handshake as getFilterSize. For example, with 2 filters, getFilter(5)
    // makes get throw on the GL thread, which sets -2, so the caller returns null.
    Log.i(logTag, "getFilter: idx=" + index);
    if (filterPipeline == null) {
      hasFilters = false;
      return null;
    }
    // An empty list returns null without queueing any work.
    if (glSurfaceView == null || filterList == null || filterList.size() < 1) {
      return null;
    }

    pendingFilterIndex = -1;
    glSurfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        synchronized (filterList) {
          try {
            BaseFilter filter = filterList.get(index);
            pendingFilterIndex = index;
            filterList.notify();
          } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
            Log.w(logTag, "run: getFilter(): ", e);
          } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "run: getFilter(): ", e);
            notifyFailed(1000, e.toString());
            pendingFilterIndex = -2;
            filterList.notify();
          }
        }
      }
    });

    synchronized (filterList) {
      while (pendingFilterIndex == -1) {
        try {
          LogUtils.d(logTag, "getFilter(): mFilterArray wait()");
          filterList.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
          Log.e(logTag, "getFilter: ", e);
          return null;
        }
      }
      // A negative value here can only be the -2 failure marker, since waiting ends when the value
      // is no longer -1.
      if (pendingFilterIndex < 0) {
        return null;
      }
      return filterList.get(index);
    }
  }

  @Override
  public void delAllFilter() {
    // hasFilters is cleared at once, so frames drawn before the queued clear runs already skip the
    // filter loop. Each filter is destroyed on the GL thread before the list is cleared.
    Log.i(logTag, "delAllFilter: ");
    if (filterPipeline == null) {
      hasFilters = false;
      return;
    }

    if (glSurfaceView == null || filterList == null) {
      return;
    }
    hasFilters = false;
    glSurfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        synchronized (filterList) {
          for (BaseFilter filter : filterList) {
            filter.destroy();
          }
          filterList.clear();
          Log.i(logTag, "run: filterArray clear");
        }
      }
    });
  }

  /// on video frame available methods ///
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Runs on the GL thread whenever the EGL surface is created, and is skipped while paused. It
    // switches to on-demand rendering and then creates the player for the chosen type, whose OES
    // texture must be made in this context.
    Log.d(logTag, "onSurfaceCreated ");
    if (paused) {
      return;
    }
    // From here on, frames are drawn only when requestRender is called by the frame-available
    // callbacks or by filter changes.
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    GLES20.glEnable(GLES20.GL_DITHER);
    GLES20.glClearColor(0, 0, 0, 0);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    if (filterPipeline != null) {
      filterPipeline.onSurfaceCreated();
    }

    if (playerType == PlayerType.PLAYER_TYPE_MEDIAPLAYER) {
      prepareMediaPlayer(inputVideoPath);
    } else if (playerType == PlayerType.PLAYER_TYPE_IJKPLAYER) {
      prepareIjkPlayer(inputVideoPath);
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Saves the view size and viewport, then re-initializes the frame renderer. Both the renderer
    // and the pipeline are sized to the video, not the view, so off-screen passes run at video
    // resolution. The listener hears onDrawReady after every size change.
    Log.d(logTag, "onSurfaceChanged w=" + width + ",h=" + height);
    if (paused) {
      return;
    }

    setViewport(width, height);
    // Skipped while paused, which matters because frameRenderer is null between the queued onPause
    // teardown and onResume.
    frameRenderer.init();
    frameRenderer.setMainSizeDouble(videoWidth, videoHeight);

    if (filterPipeline != null) {
      filterPipeline.onSurfaceChanged(videoWidth, videoHeight);
    }

    // notify the draw ready event
    notifyDrawReady();
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Nothing is drawn before prepared, while paused, or after releasePlayers has nulled the
    // SurfaceTexture.
    if (!prepared || paused || surfaceTexture == null) {
      return;
    }
    // update the texture image
    surfaceTexture.updateTexImage();

    // -1 means no texture yet. The title path replaces it only when the title renderer actually
    // returns a texture.
    int targetTexture = -1; // the drawed texture

    // process showing dance titles
    if (titleRenderer != null && titlesShown) {
      // Titles draw only while the position is within the title's duration; for example, with a
      // 2000 ms title, position 2500 falls through to the video path.
      int currentPos = (int)getCurrentPosition();
      if (currentPos <= titleRenderer.getDuration()) {
        titleRenderer.seekTo(currentPos);
        int titleTexture = titleRenderer.onDrawFrame(gl);
        // When a title texture is drawn, the rotation and filter passes are skipped for this
        // frame.
        if (titleTexture != -1) {
          targetTexture = titleTexture;
        }
      }
    }

    // show dance titles failed or not exist, show the video itself
    if (targetTexture == -1) {
      // first clear color and depth buffer
      GLES20.glClearColor(0, 0, 0, 0);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      // Converts the external OES frame into a regular texture that the pipeline filters can
      // sample.
      targetTexture = frameRenderer.renderFrameFlipped(textureId, null, false);
      // The pass runs only for a non-zero angle. It swaps rotationFilter into the pipeline, so the
      // pipeline's current filter changes on every frame.
      if (null != rotationFilter && rotationAngle != 0) {  // process the rotation
        rotationFilter.setTransformMatrix(rotationMatrix);
        filterPipeline.swapFilter(rotationFilter,false);
        targetTexture = filterPipeline.drawFrame(targetTexture,null);
      }
      // Each filter reads the previous pass's output; with filters A and B, the chain is video,
      // then A, then B.
      if (null != filterPipeline && hasFilters) {  // process filter
        long startTime = 0;
        // Timing happens only in debug builds; the microsecond difference divided by 1000 gives
        // milliseconds.
        if (SystemUtil.isApkInDebug(context)) {
          startTime = System.nanoTime() / 1000;
        }
        // The list is held locked while iterating, using the same monitor as the getter
        // handshakes.
        synchronized (filterList) {
          for (BaseFilter filter : filterList) {
            filter.setFlipped(false);
            this.applyFilter(filter);
            targetTexture = filterPipeline.drawFrame(targetTexture, null);
          }
        }
        if (SystemUtil.isApkInDebug(context)) {
          long endTime = System.nanoTime() / 1000;
          LogUtils.d("zh_debug", "filters process time=" + (endTime - startTime)/1000.0f + "ms");
        }
      }
    }
    // sets the viewport of an EGL pixel rectangle
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
    // draw the frame to screen
    frameRenderer.drawTexture(targetTexture);

    // Checks for any GL error raised during this frame, tagged "glend".
    OpenGLUtils.checkGlError("glend");
  }

  /**
   * Records the surface size so onDrawFrame can restore this viewport before the final on-screen
   * draw.
   */
  private void setViewport(int width, int height) {
    this.viewWidth = width;
    this.viewHeight = height;
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
  }

  private void requestRender() {
    // Does nothing when no view is set.
    if (glSurfaceView != null) {
      glSurfaceView.requestRender();
    }
  }

  private void releasePlayers() {
    // Players are stopped and freed before the surface and SurfaceTexture they render into. The
    // texture is deleted last, which needs the GL context, so callers run this on the GL thread.
    if (mediaPlayer != null) {
      prepared = false;
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    if (ijkPlayer != null) {
      prepared = false;
      ijkPlayer.stop();
      ijkPlayer.release();
      ijkPlayer = null;
    }

    if (surface != null) {
      surface.release();
      surface = null;
    }

    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }

    if (textureId != -1) {
      GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
      textureId = -1;
    }
  }

  /// set the filter methods ///

  private void applyFilter(BaseFilter baseFilter) {
    // Called for each filter inside onDrawFrame. It makes the filter current in the pipeline and
    // records it as firstFilter. Its requestRender call schedules another frame, so while the list
    // holds filters the view keeps redrawing instead of waiting for a new video frame.
    if (filterPipeline == null) {
      hasFilters = false;
      return;
    }
    firstFilter = baseFilter;
    filterPipeline.swapFilter(firstFilter,false);
    requestRender();
    hasFilters = true;
  }

  /// event notify ///
  private void notifyInit() {
    // Each notify method does nothing when no listener is set.
    if (listener != null) {
      listener.onInit(this);
    }
  }

  private void notifyDrawReady() {
    if (listener != null) {
      listener.onDrawReady(this);
    }
  }

  private void notifyDestroy() {
    if (listener != null) {
      listener.onDestroy(this);
    }
  }

  private void notifyFailed(int errorCode, String msg) {
    if (listener != null) {
      // The log tag is prefixed so the listener can tell which component failed.
      listener.onFailed(this, errorCode, logTag + ": " + msg);
    }
  }

  private void notifyVideoPrepared() {
    if (listener != null) {
      listener.onVideoPrepared(this);
    }
  }

  private void notifyVideoSeekComplete() {
    if (listener != null) {
      listener.onVideoSeekComplete(this);
    }
  }

  private void notifyVideoComplete() {
    if (listener != null) {
      listener.onVideoComplete(this);
    }
  }

  private boolean notifyVideoInfo(int infoCode1, int infoCode2) {
    // Returns the listener's answer to the player; false, meaning unhandled, when no listener is
    // set.
    if (listener != null) {
      return listener.onVideoInfo(this, infoCode1, infoCode2);
    }
    return false;
  }

  private boolean notifyVideoError(int infoCode1, int infoCode2) {
    // false is returned to the player when no listener is set, so the error stays unhandled.
    if (listener != null) {
      return listener.onVideoError(this, infoCode1, infoCode2);
    }
    return false;
  }
}
