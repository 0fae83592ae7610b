// Stand-in for the Highlight guide library (isanwenyu/zhy), which no registry serves: a working spotlight overlay.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.view.HightLightView;

/**
 * A guide overlay over the activity: it dims the screen except around the added views (cut out by their light
 * shapes) and shows a tip layout beside each, placed by its position callback.
 */
public class HighLight {
    /** Where a tip goes, as margins inside the overlay (a NaN side is left free). */
    public static class MarginInfo {
        public float topMargin = Float.NaN;
        public float leftMargin = Float.NaN;
        public float rightMargin = Float.NaN;
        public float bottomMargin = Float.NaN;
    }

    /** One highlighted view: its tip layout, its rectangle in the overlay and how it is drawn. */
    public static class ViewPosInfo {
        public int layoutId;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    private final Context context;
    private final List<ViewPosInfo> infos = new ArrayList<ViewPosInfo>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private HightLightView lightView;
    private HighLightInterface.OnRemoveCallback onRemoveCallback;

    public HighLight(Context context) { this.context = context; }

    public HighLight autoRemove(boolean autoRemove) { this.autoRemove = autoRemove; return this; }

    public HighLight intercept(boolean intercept) { this.intercept = intercept; return this; }

    public HighLight setOnRemoveCallback(HighLightInterface.OnRemoveCallback callback) {
        onRemoveCallback = callback;
        return this;
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        ViewPosInfo info = new ViewPosInfo();
        info.layoutId = decorLayoutId;
        info.view = view;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        infos.add(info);
        return this;
    }

    private ViewGroup anchor() { return (ViewGroup) ((Activity) context).findViewById(android.R.id.content); }

    /** Works out each view's rectangle and tip margins inside the overlay's parent. */
    public void updateInfo() {
        ViewGroup parent = anchor();
        int[] parentLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        for (ViewPosInfo info : infos) {
            int[] loc = new int[2];
            info.view.getLocationInWindow(loc);
            float left = loc[0] - parentLoc[0];
            float top = loc[1] - parentLoc[1];
            info.rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
            info.marginInfo = new MarginInfo();
            if (info.onPosCallback != null) {
                info.onPosCallback.getPos(parent.getWidth() - info.rectF.right, parent.getHeight() - info.rectF.bottom,
                        info.rectF, info.marginInfo);
            }
        }
    }

    public HighLight show() {
        if (lightView != null) return this;
        updateInfo();
        lightView = new HightLightView(context, this, infos);
        if (intercept) lightView.setClickable(true);
        if (autoRemove) {
            lightView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { remove(); }
            });
        }
        anchor().addView(lightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public boolean isShowing() { return lightView != null; }

    public HightLightView getHightLightView() { return lightView; }

    public HighLight remove() {
        if (lightView == null) return this;
        ViewGroup parent = (ViewGroup) lightView.getParent();
        if (parent != null) parent.removeView(lightView);
        lightView = null;
        if (onRemoveCallback != null) onRemoveCallback.onRemove();
        return this;
    }
}
