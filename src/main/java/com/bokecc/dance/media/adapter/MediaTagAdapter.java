/*
 * Feeds a list of video tags into an adapter-backed view, inflating one item layout per row and
 * reusing it through a holder kept in the view's tag. Each row shows the tag name, shortened to at
 * most nine characters. The style given at construction decides the look: 0 gives grey text on a
 * light rounded background with both icons hidden, while any other value just turns the text
 * white.
 */
package com.bokecc.dance.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.VideoTagModel;

import java.util.List;

public class MediaTagAdapter extends BaseAdapter {
	private Context context;
	private List<VideoTagModel> tags;
	/**
	 * Set once in the constructor. Only 0 is tested; every other value takes the white-text
	 * branch.
	 */
	private int style = 0;
	@Override
	public Object getItem(int position) {
		return getTagName(position);
	}

	public MediaTagAdapter(Context context, List<VideoTagModel> tags, int style) {
		this.context = context;
		this.tags = tags;
		this.style = style;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	public String getTagName(int position) {
		return tags.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		// A null convertView means there is no row to recycle. The layout is inflated, its three
		// views are looked up once and cached in a ViewHolder2 on the view's tag, and recycled
		// rows read that holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_media_tag, null, false);
			holder = new ViewHolder2();
			holder.tvTag = (TextView) convertView
					.findViewById(R.id.tv_media_tag);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_media_tag);
			holder.ivTagBottom = (ImageView) convertView.findViewById(R.id.iv_media_tag_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		String tagName = getTagName(position);
		// Names longer than nine characters keep their first eight plus an ellipsis, so a
		// 12-character name shows as 9 characters, while a name of exactly 9 stays whole.
		if(tagName.length() > 9){
			tagName = tagName.substring(0, 8) + "…";
		}
		// Spaces are stripped only from the shown text; the view's tag keeps the shortened name
		// with its spaces.
		holder.tvTag.setText(tagName.replaceAll(" ", ""));
		holder.tvTag.setTag(tagName);
		if(style==0){
			holder.tvTag
				.setTextColor(context.getResources().getColor(R.color.c_666666));
			holder.tvTag.setBackgroundResource(R.drawable.shape_f3f3f3_r100);
			holder.tvTag.setPadding(ScreenUtils2.dpToPx(context, 10.0f), ScreenUtils2.dpToPx(context, 3.0f),
					ScreenUtils2.dpToPx(context, 10.0f), ScreenUtils2.dpToPx(context, 3.0f));
			holder.ivTagBottom.setVisibility(View.GONE);
			holder.ivTag.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams)(holder.tvTag.getLayoutParams())).leftMargin = 0;
		}else{
			holder.tvTag
					.setTextColor(context.getResources().getColor(R.color.white));
		}
		VideoTagModel videoTagModel = tags.get(position);
		if(videoTagModel != null){
			holder.ivTagBottom.setBackgroundResource(R.drawable.shape_33ff9800_r3);
			holder.ivTag.setImageResource(R.drawable.icon_tag_yellow);
		}
		return convertView;
	}

	public class ViewHolder2 {
		TextView tvTag;
		ImageView ivTag;
		ImageView ivTagBottom;
	}

}
