/*
 * Fills the publish fragment's view fields from its inflated layout and releases them in unbind.
 * The constructor looks up each id in the given root with a required-view call that also checks
 * the Java type, so a missing id or a view of another class fails at bind time, and the message
 * names the field. unbind nulls the same fields so the fragment holds no view references after the
 * layout is gone; it can be called once per binding.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView;

public class VideoPublishFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind; null afterwards marks the binding as spent.
     */
    private VideoPublishFragment target;

    @UiThread
    public VideoPublishFragment_ViewBinding(VideoPublishFragment target, View source) {
        this.target = target;

        // The quoted string serves only as the field label in the error raised when the id is
        // absent or the view has another type.
        target.mEtVideoTitle = Utils.findRequiredViewAsType(source, R.id.et_video_title, "field 'mEtVideoTitle'", EditText.class);
        target.mTvUploadVideo = Utils.findRequiredViewAsType(source, R.id.tv_video_upload, "field 'mTvUploadVideo'", TextView.class);
        // The cover is bound as DynamicHeightRoundImageView, so a plain ImageView at this id fails
        // the type check.
        target.mIvVideoCover = Utils.findRequiredViewAsType(source, R.id.iv_video_cover, "field 'mIvVideoCover'", DynamicHeightRoundImageView.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.iv_return1, "field 'mBack'", ImageView.class);
        target.mTvActive = Utils.findRequiredViewAsType(source, R.id.tv_active, "field 'mTvActive'", TextView.class);
        // The class argument, not the field name, decides the checked type: this view must be an
        // EditText in the layout.
        target.mTvStartActive = Utils.findRequiredViewAsType(source, R.id.tv_start_active, "field 'mTvStartActive'", EditText.class);
        target.mTvStartActiveTitle = Utils.findRequiredViewAsType(source, R.id.tv_start_active_title, "field 'mTvStartActiveTitle'", TextView.class);
        // These three ids come from com.ixdatia.fitness.R, not com.bokecc.dance.R, so they must be
        // declared in that resource package.
        target.mChkProtocal = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.chk_protocal, "field 'mChkProtocal'", CheckBox.class);
        target.mTvUploadProtocal = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_upload_protocal, "field 'mTvUploadProtocal'", TextView.class);
        target.tv_protocal_star = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_protocal_star, "field 'tv_protocal_star'", TextView.class);
        // The remaining ids come from com.bokecc.dance.R again; the protocol container must be a
        // FrameLayout.
        target.mLlProtocal = Utils.findRequiredViewAsType(source, R.id.fl_protocal_container, "field 'mLlProtocal'", FrameLayout.class);
        target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
        target.mIvClearActive = Utils.findRequiredViewAsType(source, R.id.iv_clear_active, "field 'mIvClearActive'", ImageView.class);
        target.mTvSelectedActive = Utils.findRequiredViewAsType(source, R.id.tv_selected_active, "field 'mTvSelectedActive'", TextView.class);
        target.mLlSelectedActive = Utils.findRequiredViewAsType(source, R.id.rl_selected_active, "field 'mLlSelectedActive'", RelativeLayout.class);
        target.mListTitle = Utils.findRequiredViewAsType(source, R.id.tv_list_title, "field 'mListTitle'", TextView.class);
        target.mTvSaveDraft = Utils.findRequiredViewAsType(source, R.id.tv_save_draft, "field 'mTvSaveDraft'", TextView.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.rl_bottom_container, "field 'mBottomContainer'", RelativeLayout.class);
        target.mTvProtocalTitle = Utils.findRequiredViewAsType(source, R.id.tv_protocal_title, "field 'mTvProtocalTitle'", TextView.class);
        target.mTvAddCover = Utils.findRequiredViewAsType(source, R.id.txt_add_cover, "field 'mTvAddCover'", TextView.class);
        target.mFlAddCover = Utils.findRequiredViewAsType(source, R.id.fl_add_cover, "field 'mFlAddCover'", FrameLayout.class);
        target.mCbDanceTaste = Utils.findRequiredViewAsType(source, R.id.cb_dance_taste, "field 'mCbDanceTaste'", CheckBox.class);
        target.mTasteContainer = Utils.findRequiredViewAsType(source, R.id.fl_taste_container, "field 'mTasteContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is read into a local before the check, so the nulling below still reaches the
        // fragment after target is cleared.
        VideoPublishFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any later unbind throw the exception above.
        this.target = null;

        // These are the same fields, in the same order, as in the constructor; a field added there
        // needs a matching null here, or the fragment keeps a view alive past its layout.
        target.mEtVideoTitle = null;
        target.mTvUploadVideo = null;
        target.mIvVideoCover = null;
        target.mBack = null;
        target.mTvActive = null;
        target.mTvStartActive = null;
        target.mTvStartActiveTitle = null;
        target.mChkProtocal = null;
        target.mTvUploadProtocal = null;
        target.tv_protocal_star = null;
        target.mLlProtocal = null;
        target.mListview = null;
        target.mIvClearActive = null;
        target.mTvSelectedActive = null;
        target.mLlSelectedActive = null;
        target.mListTitle = null;
        target.mTvSaveDraft = null;
        target.mBottomContainer = null;
        target.mTvProtocalTitle = null;
        target.mTvAddCover = null;
        target.mFlAddCover = null;
        target.mCbDanceTaste = null;
        target.mTasteContainer = null;
    }
}
