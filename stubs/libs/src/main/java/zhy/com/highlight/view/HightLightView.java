// Stand-in for the Highlight guide library (isanwenyu/zhy), which no registry serves: a working spotlight overlay.
package zhy.com.highlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import java.util.List;
import zhy.com.highlight.HighLight;

/** The overlay: a dimmed layer with the light shapes cut out, and the tip layouts at their margins. */
public class HightLightView extends FrameLayout {
    private static final int MASK_COLOR = 0xCC000000;
    private final List<HighLight.ViewPosInfo> infos;
    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HightLightView(Context context, HighLight highLight, List<HighLight.ViewPosInfo> infos) {
        super(context);
        this.infos = infos;
        setWillNotDraw(false);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // the tips lie in one RelativeLayout, the overlay's first child, as the library's callers read them
        RelativeLayout tips = new RelativeLayout(context);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (HighLight.ViewPosInfo info : infos) {
            View tip = LayoutInflater.from(context).inflate(info.layoutId, tips, false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            HighLight.MarginInfo m = info.marginInfo;
            if (m != null) {
                if (!Float.isNaN(m.topMargin)) lp.topMargin = (int) m.topMargin;
                if (!Float.isNaN(m.leftMargin)) lp.leftMargin = (int) m.leftMargin;
                if (!Float.isNaN(m.rightMargin)) lp.rightMargin = (int) m.rightMargin;
                if (!Float.isNaN(m.bottomMargin)) lp.bottomMargin = (int) m.bottomMargin;
                if (Float.isNaN(m.topMargin) && !Float.isNaN(m.bottomMargin)) lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (Float.isNaN(m.leftMargin) && !Float.isNaN(m.rightMargin)) lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            tips.addView(tip, lp);
        }
    }

    private Bitmap mask;

    /** The mask is built once, at the first draw: the shapes may move their rectangles while drawing. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (mask == null) {
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap light = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            maskCanvas.drawColor(MASK_COLOR);
            for (HighLight.ViewPosInfo info : infos) {
                if (info.lightShape != null && info.rectF != null) info.lightShape.shape(light, info);
            }
            maskCanvas.drawBitmap(light, 0, 0, cutPaint);
            light.recycle();
        }
        canvas.drawBitmap(mask, 0, 0, null);
    }
}
