/*
 * Fills header cells from a list of expert privilege entries, each showing a round avatar, a
 * star-level tag and a name, and opening the entry's web page when tapped. The adapter keeps the
 * caller's list itself, and replaceExperts swaps its contents in place. Each bind loads the avatar
 * without waiting and uses the holder's boundUrl to drop bitmaps that arrive after the holder has
 * been bound to another entry.
 */
package com.bokecc.dance.activity.expert.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ExpertPrivilegeModel;

import java.util.ArrayList;
import java.util.List;

public class ExpertHeaderAdapter extends RecyclerView.Adapter {

    private List<ExpertPrivilegeModel> expertList = new ArrayList<>();
    private Activity activity;

    public ExpertHeaderAdapter(Activity activity, List<ExpertPrivilegeModel> expertList) {
        // The caller's list is stored as is, not copied, so replaceExperts' clear and addAll
        // change the caller's list too. It must not be null, since getItemCount and replaceExperts
        // use it without a check.
        this.expertList = expertList;
        this.activity = activity;
        notifyDataSetChanged();
    }

    /**
     * Clears before adding, so passing the adapter's own list as data empties it: clear removes
     * everything, and addAll then adds nothing.
     */
    public void replaceExperts(List<ExpertPrivilegeModel> data) {
        expertList.clear();
        expertList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the inflater does not apply the root layout
        // params from the item layout.
        View view = View.inflate(activity, R.layout.item_expert_header, null);
        return new ExpertViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpertViewHolder viewHolder  = (ExpertViewHolder) holder;
        final ExpertPrivilegeModel model = expertList.get(position);
        String url = model.pic;
        // The placeholder is set on every bind, and the load below is still started even with an
        // empty url. The placeholder stays only if no bitmap arrives.
        viewHolder.iconView.setImageResource(R.drawable.default_round_head);
        final String loadUrl = TextFormatUtils.addApiHost(url);
        // Records the url this holder now expects. If the holder is bound to entry B before entry
        // A's bitmap arrives, the urls differ in the callback and A's bitmap is dropped.
        viewHolder.boundUrl = loadUrl;
        GlideUtils.loadUrlBitmap(loadUrl, new ImageRequestBuilder.ImageLoadCallback() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource) {
                if (!TextUtils.equals(loadUrl, viewHolder.boundUrl)) {
                    return;
                }
                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                viewHolder.iconView.setImageDrawable(roundedBitmapDrawable);
            }
        });
        // An is_have of 0 shows the star tag, and any other value hides it. The tag text is set
        // either way.
        if (model.is_have == 0) {
            viewHolder.levelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.levelView.setVisibility(View.GONE);
        }
        // For example, a level_tag of 3 shows as "3星".
        viewHolder.levelView.setText(model.level_tag + "星");
        viewHolder.nameView.setText(model.name);
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                // model is captured as final, so the listener opens the h5url of the entry bound
                // at this position, with empty strings for the other arguments.
                IntentUtils.openWebViewWithTitle(activity, "", model.h5url, "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return expertList.size();
    }

    class ExpertViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView levelView;
        TextView nameView;
        String boundUrl;

        public ExpertViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_header_icon);
            levelView = itemView.findViewById(R.id.iv_expert_level);
            nameView = itemView.findViewById(R.id.iv_expert_name);
        }

    }
}
