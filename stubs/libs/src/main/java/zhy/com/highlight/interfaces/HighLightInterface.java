// Stand-in for the Highlight guide library (isanwenyu/zhy), which no registry serves: a working spotlight overlay.
package zhy.com.highlight.interfaces;

public interface HighLightInterface {
    interface OnRemoveCallback {
        void onRemove();
    }
}
