/*
 * Renders a feedback conversation as a ListView with four kinds of row. getItemViewType picks the
 * kind from each item's type and admin flag, and getView maps that kind to a layout. getView
 * inflates a new row or reuses a recycled one through its holder tag, fills it, and wires its
 * clicks. Text rows linkify their content through linkClickListener and open a copy dialog on long
 * press, while picture rows dispatch on the feedback type to open pages, profiles or videos. Video
 * ids are resolved off the UI thread by LinkResolveTask, whose running instance is kept in the
 * shared task field, and link exposures are reported at most once per URL until clearLoggedUrls
 * empties loggedUrls.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.SingleChooseDialog;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.CommonUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LinkUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.task.TaskExecutor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Feedback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter{

    /**
     * Row kinds; each mValue is the integer handed to the ListView, so the values must stay within
     * 0 to getViewTypeCount() minus one.
     */
    enum ViewType {
        TYPE_LEFT(0), TYPE_RIGHT(1),TYPE_IMAGE(2),TYPE_ACTIVE(3);
        int mValue;
        ViewType(int value) {
            mValue = value;
        }
 
        public int getValue() {
            return mValue;
        }
 
        /**
         * Maps a view-type integer back to its constant; any value outside 0 to 3 falls back to
         * TYPE_LEFT rather than failing.
         */
        public static ViewType instance(int value) {
            switch(value) {
            case 0:
                return TYPE_LEFT;
            case 1:
                return TYPE_RIGHT;
            case 2:
                return TYPE_IMAGE;
            case 3:
                return TYPE_ACTIVE;
            default:
                return TYPE_LEFT;
            }
        }
    }
	
	/**
	 * Host activity, used to inflate rows, start screens and show toasts and dialogs.
	 */
	private Activity activity;
	
	/**
	 * The caller's list is held by reference and indexed directly by getCount, getItem and
	 * getItemViewType, so changes the caller makes show up on the next bind.
	 */
	private ArrayList<Feedback> feedbacks;

    /**
     * URLs whose exposure has already been reported; only the keys matter, and every value stored
     * is true.
     */
    private ArrayMap<String, Boolean> loggedUrls = new ArrayMap<>();

	public FeedbackAdapter(Activity activity, ArrayList<Feedback> feedbacks) {
		this.activity = activity;
		this.feedbacks = feedbacks;
	}

	/**
	 * Empties the exposure record so each link is reported again the next time its row is bound.
	 */
	public void clearLoggedUrls() {
	    loggedUrls.clear();
    }
	
	/**
	 * Four, one per ViewType constant, matching the integers getItemViewType can return.
	 */
	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}
	
	/**
	 * Type 0 is a chat message: is_admin equal to "1" gives the left layout, and anything else,
	 * including empty or null, gives the right one. Type 4 gives the topic row and every other
	 * type the picture row; for example, type 0 with is_admin "0" returns 1.
	 */
	@Override
	public int getItemViewType(int position) {
		Feedback feedback = feedbacks.get(position);
		if(feedback.type == 0){
			if(TextUtils.isEmpty(feedback.is_admin) || !feedback.is_admin.equals("1")){
				return ViewType.TYPE_RIGHT.getValue();
			}else {
				return ViewType.TYPE_LEFT.getValue();
			}
		}else if(feedback.type == 4){
			return ViewType.TYPE_ACTIVE.getValue();
		}else{
			return ViewType.TYPE_IMAGE.getValue();
		}
	}
	
	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row in three steps: report the link exposure, get a holder (from a new inflation
	 * or from the recycled view's tag), then fill that holder for the row's kind. Reuse relies on
	 * the ListView handing back only a convertView of the same view type, because the tag is cast
	 * straight to that type's holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		final Feedback feedback = (Feedback) getItem(position);
		final ViewType viewType = ViewType.instance(this.getItemViewType(position));
		RightHolder rightHolder = null;
		ActiveHolder activeHolder = null;
		ImageHolder2 imageHolder = null;
		LeftHolder leftHolder = null;

		// report each link's exposure only once
        if (CommonUtils2.isNotEmpty(feedback.val)) {
            // Only values starting with "http" count as links; the map check makes repeated
            // binding of a row, or several rows sharing one URL, report only once.
            if (feedback.val.startsWith("http") && !loggedUrls.containsKey(feedback.val)) {
                TdLogTracker.reportView(feedback.val);
                loggedUrls.put(feedback.val, true);
            }
        }
		// A new row is inflated with attachToRoot false because the ListView attaches it itself,
		// and its holder is stored as the tag for later reuse.
		if(view == null){
			switch (viewType) {
			case TYPE_LEFT:
				view = activity.getLayoutInflater().inflate(
						R.layout.item_feedback_left, parent, false);
				leftHolder = new LeftHolder(view);
				view.setTag(leftHolder);
				break;
			case TYPE_RIGHT:
				view = activity.getLayoutInflater().inflate(
						R.layout.item_feedback_right, parent, false);
				rightHolder = new RightHolder(view);
				view.setTag(rightHolder);
				break;
			case TYPE_IMAGE:
				view = activity.getLayoutInflater().inflate(
						R.layout.item_feedback_tupian, parent, false);
				imageHolder = new ImageHolder2(view);
				view.setTag(imageHolder);
				break;
			case TYPE_ACTIVE:
                view = activity.getLayoutInflater().inflate(
                        R.layout.item_feedback_active, parent, false);
                activeHolder = new ActiveHolder(view);
                view.setTag(activeHolder);
                break;
			}
		}else{
			switch (viewType) {
			case TYPE_LEFT:
				// A recycled row reads back the holder saved at inflation instead of calling
				// findViewById again.
				leftHolder = (LeftHolder) view.getTag();
				break;
			case TYPE_RIGHT:
				rightHolder = (RightHolder) view.getTag();
				break;
			case TYPE_IMAGE:
				imageHolder = (ImageHolder2) view.getTag();
				break;
			case TYPE_ACTIVE:
                activeHolder = (ActiveHolder) view.getTag();
                break;
			}
		}
		
		switch (viewType) {
		case TYPE_LEFT:
			// The text is HTML-unescaped and then linkified, and the movement method is set so
			// that link spans in the TextView respond to taps.
			if (!TextUtils.isEmpty(feedback.content)) {
				leftHolder.content.setText(TextFormatUtils.unescapeHtml(feedback.content));
				leftHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				LinkUtils.linkify(leftHolder.content, linkClickListener);
				// A long press opens the copy dialog for the raw, still-escaped content; returning
				// false leaves the event unconsumed.
				leftHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
				    @Override
                    public boolean onLongClick(View v) {
				        showCopyMenu(menuItems, feedback.content);
                        return false;
                    }
                });
			} else {
				// A recycled row would otherwise keep the previous item's text and long-press
				// listener, so both are reset when the content is empty.
				leftHolder.content.setText("");
				leftHolder.content.setOnLongClickListener(null);
			}
			// The timestamp is shown as the formatted date with its hyphens replaced by dots, a
			// space, then the hour and minute from formatHourMin.
			if(!TextUtils.isEmpty(feedback.time)){
				String day = TimeUtils.formatDate(TimeUtils.parseDateTime(feedback.time)).replace("-", ".");
				String time = TimeUtils.formatHourMin(feedback.time);
				leftHolder.time.setText(day+" "+ time);
			} else {
				leftHolder.time.setText("");
			}
            // This click listener does nothing but record the tap for analytics.
            leftHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The top spacer is shown only above the first row.
            if(position == 0){
                leftHolder.top.setVisibility(View.VISIBLE);
            } else {
                leftHolder.top.setVisibility(View.GONE);
            }
			break;
		case TYPE_RIGHT:
			// The avatar comes from the current account; the bundled drawable is set first,
			// replacing any picture left on a recycled row before the load starts.
			rightHolder.avatar.setImageResource(R.drawable.pic_small_ixdatia);
			GlideUtils.displayUrlSizedRoundOriginal(
				 TextFormatUtils.addApiHost(AccountUtils.getAvatar()), rightHolder.avatar, R.drawable.pic_small_ixdatia,
				 R.drawable.pic_small_ixdatia);
			if (!TextUtils.isEmpty(feedback.content)) {
				rightHolder.content.setText(TextFormatUtils.unescapeHtml(feedback.content));
				rightHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				LinkUtils.linkify(rightHolder.content, linkClickListener);
				rightHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyMenu(menuItems, feedback.content);
                        return false;
                    }
                });
			} else {
				rightHolder.content.setText("");
				rightHolder.content.setOnLongClickListener(null);
			}
			if(!TextUtils.isEmpty(feedback.time)){
				String day = TimeUtils.formatDate(TimeUtils.parseDateTime(feedback.time)).replace("-", ".");
				String time = TimeUtils.formatHourMin(feedback.time);
				rightHolder.time.setText(day+" "+ time);
			} else {
				rightHolder.time.setText("");
			}
            rightHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if(position == 0){
                rightHolder.top.setVisibility(View.VISIBLE);
            } else {
                rightHolder.top.setVisibility(View.GONE);
            }
			break;
		case TYPE_IMAGE:

			// When there is no title, the title line is hidden rather than emptied.
			if (!TextUtils.isEmpty(feedback.title)) {
				imageHolder.content.setVisibility(View.VISIBLE);
				imageHolder.content.setText(feedback.title);

			} else {
				imageHolder.content.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(feedback.time)) {
				String day = TimeUtils.formatDate(TimeUtils.parseDateTime(feedback.time)).replace(
						"-", ".");
				String time = TimeUtils.formatHourMin(feedback.time);
				imageHolder.time.setText(day + " " + time);
			} else {
				imageHolder.time.setText("");
			}
			// Without a picture the row gets no image and no click handling; with one, the whole
			// row becomes a link whose target depends on feedback.type.
			if (!TextUtils.isEmpty(feedback.pic)) {
				GlideUtils.displayUrlWithPlaceholderSize(
				 TextFormatUtils.addApiHost(feedback.pic), imageHolder.pic, R.drawable.defaut_pic,
				 R.drawable.defaut_pic);
				imageHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Disables the view for 800 ms so a quick double tap doesn't open the
                        // target twice.
                        CommonUtils2.disableForDelay(v, 800);
                        StatUtils.countEventWithLabel(activity,"EVENT_MY_MESSAGE_TXD_INSIDE","2");
						// Type 1: val holds a video id, which is resolved by a background task
						// that then plays the video; without a network connection only a toast is
						// shown.
						if(feedback.type == 1){
							if (NetWorkHelper.isNetworkAvailable((Context) activity)) {
								if (!TextUtils.isEmpty(feedback.val)) {
									// The task is stored in the shared field and cleared again
									// when it finishes or is cancelled.
									task = new LinkResolveTask(feedback.val);
									TaskExecutor.executeTask(task, new String[]{""});
								}
							} else {
								ToastUtil.getInstance().showToastSafe(activity, "请检查网络是否连接好");
							}
						}else if(feedback.type == 2){
								// Type 2 opens a user profile when userid is nonzero or stype is
								// "2"; otherwise val is opened as a video under the item's title.
								if (feedback.userid != 0) {
									IntentUtils
											.openUserProfileFrom(activity, feedback.userid+"", 11);
								} else if(!TextUtils.isEmpty(feedback.stype) && feedback.stype.equals("2")) {
									IntentUtils
									.openUserProfileFrom(activity, feedback.userid+"", 11);
								}else{
									IntentUtils.openSongVideo(activity, "1",
											feedback.title, feedback.val, null,
											null, true, "", 4);
								}
						}else if(feedback.type == 3){
							// Type 3: val is a web address. Addresses containing the matched
							// domain go to their own opener, and all others are reported as clicks
							// and opened in a shareable web view using the title, the picture and
							// is_share.
							if (!TextUtils.isEmpty(feedback.val)) {
								String url = feedback.val;
								if (url.contains(".youzan.com")) {
									IntentUtils.openYouzan(activity, url);
								} else {
									TdLogTracker.reportClick(feedback.val);
									IntentUtils.openWebViewShare(activity, feedback.title, url,TextFormatUtils.addApiHost(feedback.pic),
											feedback.is_share, "", "");
								}
							}
						}else if(feedback.type==4){
							TdLogTracker.reportClick(feedback.val);
							IntentUtils
									.openWebViewWithTitle(activity, activity.getString(R.string.home_tangdoutuan),
											"http://2016.shop.example/shop/index.php?", "");
						}else if (feedback.type == 5) {
							if(!TextUtils.isEmpty(feedback.val)){
								IntentUtils
										.openYouzan(activity, feedback.val);
							}
						} else if(feedback.type==15) {
							// Type 15 opens the expert detail once the stored preference says the
							// user has started, and the start screen otherwise.
							if (AppPrefs.isHasStartExpert(activity)) {
								IntentUtils.openExpertDetail(activity);
							} else {
								IntentUtils.openExpertStart(activity);
							}
						}else if(feedback.type==16) {
							IntentUtils.openMyDownload(activity, "M055");
						}else if(feedback.type==17) {
							IntentUtils.openFitnessScheme(activity,feedback.val);
						}else if(feedback.type==18) {
							try {
								// Type 18: val is a one-based tab number that is shifted to
								// zero-based, so "3" opens tab 2. An empty, zero or negative val
								// opens tab 0, and an unparsable one reaches tab 0 through the
								// catch.
								if (feedback != null && !TextUtils.isEmpty(feedback.val) && Integer.parseInt(feedback.val) > 0){
									IntentUtils.openMainTab(activity, Integer.parseInt(feedback.val) - 1);
								}else{
									IntentUtils.openMainTab(activity, 0);
								}
							}catch (Exception e){
								IntentUtils.openMainTab(activity, 0);
							}
						}
					}
				});
			} else {
				// Cleared explicitly because a recycled row may still hold the previous item's
				// picture, listener and clickable state.
				imageHolder.pic.setImageDrawable(null);
				imageHolder.layout.setOnClickListener(null);
				imageHolder.layout.setClickable(false);
			}
			break;
		case TYPE_ACTIVE:
            // Each field is written only when its value is non-empty.
            if (!TextUtils.isEmpty(feedback.time)) {
                String day = TimeUtils.formatDate(TimeUtils.parseDateTime(feedback.time)).replace("-",".");
                String time = TimeUtils.formatHourMin(feedback.time);
                activeHolder.time.setText(day + " " + time);
            }
            if (!TextUtils.isEmpty(feedback.title)) {
                activeHolder.title.setText(feedback.title);
            }
            if (!TextUtils.isEmpty(feedback.content)) {
                activeHolder.content.setText(feedback.content);
            }
            // Tapping the row counts the event and opens the topic named by val.
            activeHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    StatUtils.countEvent(activity, "EVENT_MESSAGE_TOPIC_JOIN_CLICK");
                    IntentUtils.openTopicInfo(activity, feedback.val);
                }
            });
            break;
		}

		return view;
	}

	/**
	 * Shared handler for links tapped in text rows. It tags the URL with two URL-encoded source
	 * parameters, then opens it; URLs containing the matched domain go to their own opener without
	 * click reporting. If encoding throws, the stack trace is printed and nothing opens.
	 */
	private LinkUtils.UrlClickListener linkClickListener = new LinkUtils.UrlClickListener(){

		@Override
		public void onUrlClick(String url) {
			try {
                StatUtils.countEventWithLabel(activity, "EVENT_MY_MESSAGE_TXD_INSIDE", "1");
                url = TextFormatUtils.appendSourceParams(url, URLEncoder.encode("示例助手官方", "utf-8"), URLEncoder.encode("H5", "utf-8"));
                if (url.contains(".youzan.com")) {
                	IntentUtils.openYouzan(activity, url);
                } else {
                	TdLogTracker.reportClick(url);
                	IntentUtils.openWebViewNoCommon(activity, true, null, url, null);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
		}
	};

    /**
     * Resolves a video from the id it was built with: fetchVideo runs on a background thread, and
     * onPostExecute then plays the result or shows an error toast on the main thread.
     */
    public class LinkResolveTask extends AsyncTask<String, Integer, TDVideoModel> {

        private String url;
        /**
         * Set by fetchVideo on failure and read in handleResult to choose between playing the
         * video and showing the error toast.
         */
        private Exception error = null;

        public LinkResolveTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TDVideoModel doInBackground(String... key) {
            return fetchVideo(key);
        }
        
        protected void handleResult(TDVideoModel model) {
            super.onPostExecute(model);
            // Clears the adapter's reference now that the task is done.
            task = null;
            if (error == null) {
                IntentUtils.playVideo(activity, model, "示例官方", "图片");
            } else {
                ToastUtil.getInstance().showToastSafe(activity, CommonUtils.getErrorMessage(
                 activity, error, R.string.getinfo_failed));
            }
        }
        
        protected void handleCancel(TDVideoModel output) {
            task = null;
        }

        @Override
        protected void onPostExecute(TDVideoModel output) {
            handleResult(output);
        }

        @Override
        protected void onCancelled(TDVideoModel output) {
            handleCancel(output);
        }


        /**
         * Any exception from the RPC call is stored in error and null is returned, so a failure
         * reaches the main thread as a toast instead of ending the worker.
         */
        protected TDVideoModel fetchVideo(String... params) {
            try {
                RpcHelper rpcHelper = RpcHelper.getInstance(activity);
                return rpcHelper.getVideoById(url);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return null;
            }
        }
    }

    /**
     * The most recently started resolve task, or null once it has finished or been cancelled.
     */
    private LinkResolveTask task;

	/**
	 * Views of a right-hand message row, looked up once when the row is inflated and reused on
	 * recycling.
	 */
	public class RightHolder {
		public View top;
		public RelativeLayout layout;
		public TextView content;
		public TextView time;
		public View line;
		public View lineBottom;
		public ImageView avatar;

		public RightHolder(View view) {
			content = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvContent);
			time = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvtime);
			top =  view.findViewById(R.id.top);
			line =  view.findViewById(com.ixdatia.fitness.R.id.line);
			lineBottom = view.findViewById(com.ixdatia.fitness.R.id.line_bottom);
			avatar = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.avatar);
			layout = (RelativeLayout) view.findViewById(R.id.layout_fans);
		}
	}

	/**
	 * Same fields and lookups as RightHolder, applied to the left-hand layout.
	 */
	public class LeftHolder {
		public View top;
		public RelativeLayout layout;
		public TextView content;
		public TextView time;
		public View line;
		public View lineBottom;
		public ImageView avatar;

		public LeftHolder(View view) {
			content = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvContent);
			time = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvtime);
			top =  view.findViewById(R.id.top);
			line =  view.findViewById(com.ixdatia.fitness.R.id.line);
			lineBottom = view.findViewById(com.ixdatia.fitness.R.id.line_bottom);
			avatar = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.avatar);
			layout = (RelativeLayout) view.findViewById(R.id.layout_fans);
		}
	}

    /**
     * Views of a picture row: title, picture, timestamp and the clickable container.
     */
    public class ImageHolder2 {
		public RelativeLayout layout;
		public TextView content;
		public ImageView pic;
		public TextView time;

		public ImageHolder2(View view) {
			content = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_content);
			pic = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_pic);
			time = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvtime);
			layout = (RelativeLayout) view.findViewById(R.id.layout_tupian);
		}
	}

    /**
     * Views of a topic row; the ids come from two R classes, as in the other holders.
     */
    public class ActiveHolder {
        public TextView title;
        public TextView content;
        public TextView time;
        public TextView join;
        public RelativeLayout layout;

        public ActiveHolder(View view) {
            content = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvContent);
            time = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvTime);
            title = (TextView) view.findViewById(R.id.tvTitle);
            join = (TextView) view.findViewById(R.id.tvJoin);
            layout = (RelativeLayout) view.findViewById(R.id.layout_active);
        }
    }

    /**
     * A one-item menu; index 0 is the copy action handled by showCopyMenu.
     */
    final String[] menuItems = new String[]{ "复制"};
    /**
     * Opens a single-choice dialog over items, passing which and cancel as one-element arrays.
     * Option 0 copies content to the clipboard and confirms with a toast; any other option does
     * nothing.
     */
    public void showCopyMenu(final String[] items, final String content) {
        final int[] which = new int[1];
        final Boolean[] cancel = new Boolean[1];
        SingleChooseDialog dialog = new SingleChooseDialog(activity, which, items, cancel);
        dialog.setSingleChooseListener(new DialogFactory.SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int option) {
                if (option == 0) {
                    CommonUtils.copyToClipboard(activity, content);
                    ToastUtil.getInstance().showToastSafe(activity, "已复制");
                }
            }
        });
        dialog.show();
    }
}
