/*
 * Wires the views of a video-header preview screen into a VideoHeaderPreviewActivity and later
 * releases them. The constructor looks up each view by id inside the given source view and stores
 * it in a field of the target. For eight views it also attaches a debouncing click listener that
 * calls the matching target method, and it keeps those eight views in its own fields. unbind() may
 * be called only once after construction: it clears the target's view fields, removes the eight
 * listeners and drops the binder's references. Any id missing from the layout, or any view of the
 * wrong type, makes the constructor throw.
 */
package com.bokecc.record.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class VideoHeaderPreviewActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(), which uses null here to detect a second call.
     */
    private VideoHeaderPreviewActivity target;
    /**
     * Each of these eight fields holds a view that got a click listener in the constructor, so
     * unbind() can reach it again to remove that listener.
     */
    private View viewReStart;
    private View viewPic1;
    private View viewPic2;
    private View viewPic3;
    private View viewPic4;
    private View viewPic5;
    private View viewFinish;
    private View viewBack;

    @UiThread
    public VideoHeaderPreviewActivity_ViewBinding(VideoHeaderPreviewActivity target, View source) {
        this.target = target;

        // The lookup throws an IllegalStateException naming the field if the id is absent or the
        // view is not a GLSurfaceView, so the layout must provide every id used below.
        target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.glsurfaceview, "field 'mGlSurfaceView'", GLSurfaceView.class);
        // Some ids come from com.ixdatia.fitness.R rather than the app's R, so the layout must
        // contain the id declared in that package.
        target.iv_pic = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_pic, "field 'iv_pic'", ImageView.class);
        // One local is reused for each view that needs both a field and a listener:
        // findRequiredView fetches it untyped, castView checks its type for the field, and the
        // same object then gets the listener and is kept in a binder field.
        View view;
        view = Utils.findRequiredView(source, R.id.iv_pic_1, "field 'iv_pic_1' and method 'onPic1Click'");
        target.iv_pic_1 = Utils.castView(view, R.id.iv_pic_1, "field 'iv_pic_1'", ImageView.class);
        viewPic1 = view;
        // The debouncing listener suppresses rapid repeated clicks, so a quick double tap runs
        // onPic1Click only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPic1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pic_2, "field 'iv_pic_2' and method 'onPic2Click'");
        target.iv_pic_2 = Utils.castView(view, R.id.iv_pic_2, "field 'iv_pic_2'", ImageView.class);
        viewPic2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPic2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pic_3, "field 'iv_pic_3' and method 'onPic3Click'");
        target.iv_pic_3 = Utils.castView(view, R.id.iv_pic_3, "field 'iv_pic_3'", ImageView.class);
        viewPic3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPic3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pic_4, "field 'iv_pic_4' and method 'onPic4Click'");
        target.iv_pic_4 = Utils.castView(view, R.id.iv_pic_4, "field 'iv_pic_4'", ImageView.class);
        viewPic4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPic4Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pic_5, "field 'iv_pic_5' and method 'onPic5Click'");
        target.iv_pic_5 = Utils.castView(view, R.id.iv_pic_5, "field 'iv_pic_5'", ImageView.class);
        viewPic5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPic5Click();
            }
        });
        // iv_reStart is bound as a field only; the restart click is wired on the ll_reStart
        // container further down.
        target.iv_reStart = Utils.findRequiredViewAsType(source, R.id.iv_reStart, "field 'iv_reStart'", ImageView.class);


        target.tv_song_title = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tv_song_title'", TextView.class);
        target.edt_author = Utils.findRequiredViewAsType(source, R.id.edt_author, "field 'edt_author'", EditText.class);
        target.tv_author = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tv_author'", TextView.class);
        target.edt_name = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edt_name'", EditText.class);
        target.tv_name = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_name, "field 'tv_name'", TextView.class);
        // tv_finish both fills a field and forwards clicks to onFinishClick, so it is also saved
        // in viewFinish for unbind().
        view = Utils.findRequiredView(source, R.id.tv_finish, "field 'tv_finish' and method 'onFinishClick'");
        target.tv_finish = Utils.castView(view, R.id.tv_finish, "field 'tv_finish'", TextView.class);
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFinishClick();
            }
        });
        target.ll_set_team = Utils.findRequiredViewAsType(source, R.id.ll_set_team, "field 'll_set_team'", LinearLayout.class);
        target.ll_set_name = Utils.findRequiredViewAsType(source, R.id.ll_set_name, "field 'll_set_name'", LinearLayout.class);
        target.ll_author = Utils.findRequiredViewAsType(source, R.id.ll_author, "field 'll_author'", LinearLayout.class);
        target.ll_name = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'll_name'", LinearLayout.class);
        target.edt_set_name = Utils.findRequiredViewAsType(source, R.id.edt_set_name, "field 'edt_set_name'", EditText.class);
        target.edt_set_team = Utils.findRequiredViewAsType(source, R.id.edt_set_team, "field 'edt_set_team'", EditText.class);
        target.rl_title_info = Utils.findRequiredViewAsType(source, R.id.rl_title_info, "field 'rl_title_info'", RelativeLayout.class);
        // The restart handler sits on the ll_reStart container rather than on the iv_reStart image
        // inside it.
        view = Utils.findRequiredView(source, R.id.ll_reStart, "field 'll_reStart' and method 'onReStartClick'");
        target.ll_reStart = Utils.castView(view, R.id.ll_reStart, "field 'll_reStart'", LinearLayout.class);
        viewReStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReStartClick();
            }
        });
        // include_0 is taken as a plain View with no type check, so a view of any type with that
        // id is accepted.
        target.include_0 = Utils.findRequiredView(source, R.id.include_0, "field 'include_0'");

        target.rl_root = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
        target.llayout = Utils.findRequiredViewAsType(source, R.id.llayout, "field 'llayout'", LinearLayout.class);
        target.executeVideoProgressBar = Utils.findRequiredViewAsType(source, R.id.executeVideoProgressBar, "field 'executeVideoProgressBar'", ProgressBar.class);
        target.tv_executeVideoProgress = Utils.findRequiredViewAsType(source, R.id.tv_executeVideoProgress, "field 'tv_executeVideoProgress'", TextView.class);
        // tv_back is located only for its click listener; no target field receives it, so unbind()
        // has just the listener to remove.
        view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_back, "method 'onbackClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onbackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and nulling the field before any clearing makes a second unbind()
        // fail fast with the exception instead of clearing twice.
        VideoHeaderPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every target view field set in the constructor so the activity stops referencing
        // its views; the click-only tv_back has no field to clear.
        target.mGlSurfaceView = null;
        target.iv_pic = null;
        target.iv_pic_1 = null;
        target.iv_pic_2 = null;
        target.iv_pic_3 = null;
        target.iv_pic_4 = null;
        target.iv_pic_5 = null;
        target.iv_reStart = null;
        target.tv_song_title = null;
        target.edt_author = null;
        target.tv_author = null;
        target.edt_name = null;
        target.tv_name = null;
        target.tv_finish = null;
        target.ll_set_team = null;
        target.ll_set_name = null;
        target.ll_author = null;
        target.ll_name = null;
        target.edt_set_name = null;
        target.edt_set_team = null;
        target.rl_title_info = null;
        target.ll_reStart = null;
        target.include_0 = null;
        target.rl_root = null;
        target.llayout = null;
        target.executeVideoProgressBar = null;
        target.tv_executeVideoProgress = null;

        // Each anonymous listener holds the target, so removing it from its view breaks the link
        // from the view back to the activity before the binder drops the view.
        viewPic1.setOnClickListener(null);
        viewPic1 = null;
        viewPic2.setOnClickListener(null);
        viewPic2 = null;
        viewPic3.setOnClickListener(null);
        viewPic3 = null;
        viewPic4.setOnClickListener(null);
        viewPic4 = null;
        viewPic5.setOnClickListener(null);
        viewPic5 = null;
        viewFinish.setOnClickListener(null);
        viewFinish = null;
        viewReStart.setOnClickListener(null);
        viewReStart = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
