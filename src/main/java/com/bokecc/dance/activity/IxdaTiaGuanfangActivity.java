/*
 * Shows a paged thread of Feedback messages and lets the user post replies into it.
 * Pull-to-refresh calls startRefresh, then loadFeedback, which requests page pageIndex. Each
 * returned page is reversed, then either replaces the list (page 1) or is inserted above the items
 * already shown. pageIndex, hasMore and loading are shared by the refresh path and the response
 * callbacks. Sending runs checkReplyContent, which stores the trimmed text in replyContent, then
 * sendFeedback2, which appends a local entry on success. finishWithResult passes replyContent and
 * page back to the caller.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FeedbackAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Feedback;

import java.util.ArrayList;
import java.util.Collections;

public class IxdaTiaGuanfangActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
	private ImageView backIcon;
	private TextView titleView;
	private TextView backButton;
	private TextView finishView;
	/**
	 * result and position are never changed here; finishWithResult returns them as they stand.
	 */
	private String result = "0";
	private String position;
    /**
     * Replaced in onCreate by the "page" extra, which is null when the caller passes none; it is
     * returned unchanged in finishWithResult.
     */
    private String page = "1";
    
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout questionBtnLayout;
    private LinearLayout feedBtnLayout;
	private TextView feedTextView;
	private ListView listView;

	private TextView sendButton;
	public AppCompatEditText edtReply;

	private FeedbackAdapter adapter;
    /**
     * Backing list owned by the adapter; every change here is followed by notifyDataSetChanged so
     * the ListView sees it.
     */
    private ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();
    private View emptyView;
    private Dialog loadingDialog;
    
	/**
	 * Page number of the next request; it advances only after a non-empty page, so a failed
	 * request retries the same page.
	 */
	private int pageIndex = 1;
    /**
     * Cleared once a page comes back null or empty; after that, onRefresh stops the spinner and
     * sends no request.
     */
    private boolean hasMore = true;
    /**
     * Guards loadFeedback against overlapping requests. Success and failure both reset it.
     */
    private boolean loading = false;
    private LinearLayout feedLayout;
    /**
     * Set by every checkReplyContent call, even a rejected one; null until the first send attempt,
     * and read by sendFeedback2 and finishWithResult.
     */
    private String replyContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tangdouguanfang);
		page = getIntent().getStringExtra("page");
		// Order matters: initFeedViews creates listView and adapter, and resetAndRefresh
		// reads listView and loads into the adapter.
		initTitleBar();
		initFeedViews();
		resetAndRefresh();
	}	
	private void initTitleBar() {
		backButton = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
		backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
		titleView = (TextView) findViewById(butterknife.R.id.title);
		finishView = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
		titleView.setText("示例官方");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		// Routed through finishWithResult so the result intent is set before finishing.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				finishWithResult();
			}
		});
		finishView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initFeedViews() {
		feedTextView = (TextView) findViewById(R.id.tv_feed);
		feedLayout = (LinearLayout) findViewById(R.id.ll_feed);
		questionBtnLayout = (LinearLayout) findViewById(R.id.ll_question_btn);
        feedBtnLayout = (LinearLayout) findViewById(R.id.ll_feed_btn);
        
		listView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(com.ixdatia.fitness.R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
		sendButton = (TextView) findViewById(R.id.tvSend);
		edtReply = (AppCompatEditText) findViewById(R.id.edtReply);
		edtReply.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the untrimmed length, so whitespace alone enables sending;
				// checkReplyContent then rejects it after trimming.
				if (s.length() > 0) {
					sendButton.setBackgroundResource(R.drawable.send);
					sendButton.setEnabled(true);
				}else {
					sendButton.setBackgroundResource(R.drawable.send_disable);
					sendButton.setEnabled(false);
				}
				
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				if (!NetWorkHelper.isNetworkConnected(getApplicationContext())) {
					DialogFactory.createGeneralDialog(IxdaTiaGuanfangActivity.this, new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog, int which) {
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					}, null, "提示", "请确认你的网络是否连接？", "知道了", "");
				} else {
					// Disabled before validation; re-enabled here when validation fails, or when
					// sending fails.
					sendButton.setEnabled(false);
					boolean isOk = checkReplyContent();
					if(isOk){
						sendFeedback2();
					}else{
						sendButton.setEnabled(true);
					}
				}

			}
		});
		
		feedBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				// Hides the feed layout and focuses the reply box so the keyboard opens straight
				// into typing.
				feedLayout.setVisibility(View.GONE);
				edtReply.requestFocus();
            	CommonUtils.toggleKeyboard(IxdaTiaGuanfangActivity.this);
			}
		});
		
		questionBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				IntentUtils.openWebViewWithTitle(currentActivity, "常见问题", TextFormatUtils.buildQuickReplyUrl(), "");
			}
		});
		
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p_v, MotionEvent p_event) {
            	  CommonUtils.hideKeyboard(IxdaTiaGuanfangActivity.this);// 点击聊天内容的listview自动收起键盘

                // Returning false lets the ListView still handle the touch for scrolling and item
                // clicks after the keyboard is hidden.
                return false;
            }
        });
        adapter = new FeedbackAdapter(currentActivity, feedbacks);
        listView.setAdapter(adapter);
        // ALWAYS_SCROLL keeps the view pinned to the newest item when data grows; the load and
        // send paths switch it off briefly while they insert items.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
       
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
        ImageView emptyImage = (ImageView) emptyView.findViewById(com.ixdatia.fitness.R.id.ivphoto);
		try{
			emptyImage.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The empty view is attached one second later, so during that first second an empty list
		// shows nothing in its place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IxdaTiaGuanfangActivity.this
						.initEmptyView();
			}
		}, 1000);
	}

    /**
     * Trims the input, then rejects empty text and anything over 800 characters (800 passes, 801
     * shows the limit toast); it returns true only when both checks pass.
     */
    private boolean checkReplyContent() {
        replyContent = edtReply.getText().toString().trim();
        if (TextUtils.isEmpty(replyContent)) {
            ToastUtil.getInstance().showToastSafe(
                    getApplicationContext(), "请输入回复内容");
            return false;
        }
        if (replyContent.length() > 800) {
            ToastUtil.getInstance().showToast5("字数不能超过800哦");
            return false;
        }
        return true;
    }
    
    private void initEmptyView() {
        listView.setEmptyView(emptyView);
        TextView tv = (TextView) emptyView.findViewById(com.ixdatia.fitness.R.id.tvrotate);
        tv.setText("暂无消息");
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        adapter.clearLoggedUrls();
	}
	@Override
	public void onRefresh() {
		// Each pull-down fetches the next page, which lands above the current items.
		if (hasMore) {
			startRefresh();
		} else {
			swipeRefreshLayout.setRefreshing(false);
			ToastUtil.getInstance().showToastSafe(getApplicationContext(), "已经没有消息了");
		}
	}
	
	private void loadFeedback() {
		// A second request while one is in flight only stops the spinner, so pages are never
		// fetched twice concurrently.
		if (loading) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		loading = true;
		ApiRequestHelper.getInstance().requestWithCallback(this,
				ApiRequestHelper.getBasicService2().getFeedback(pageIndex),
				new SimpleResponseCallback() {
					@Override
					public void onSuccess(Object object, ResponseInfo responseInfo) throws Exception {
						// The response object is cast directly to a list of Feedback;
						// handleFeedbacks also treats null as an empty page.
						handleFeedbacks((ArrayList<Feedback>) object, responseInfo);
					}

					@Override
					public void onFailure(String msg, int code) throws Exception {
						loading = false;
						swipeRefreshLayout.setRefreshing(false);
						ToastUtil.getInstance().showToastSafe(IxdaTiaGuanfangActivity.this,
								msg);
					}

					private void handleFeedbacks(ArrayList<Feedback> list,
							ResponseInfo responseInfo) throws Exception {
						loading = false;
						swipeRefreshLayout.setRefreshing(false);
						if (list != null && list.size() > 0) {
							int position = 0;
							// Reversed in place before use, so the last element of the response
							// ends up at the bottom of the list.
							Collections.reverse(list);
							if (pageIndex == 1) {
								feedbacks.clear();
								feedbacks.addAll(list);
							} else {
								// For a later page of 10 items, the new items take indices 0–9 and
								// the previous first item moves to index 10; position 8 keeps the
								// view near that join instead of jumping to the top.
								position = list.size()-2;
								feedbacks.addAll(0, list);
							}
                            // Transcript scrolling is off during this update so that prepending
                            // older items does not pull the view to the bottom; it is restored one
                            // second later.
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							adapter.notifyDataSetChanged();
							 if (pageIndex == 1) {
								listView.setSelection(listView.getAdapter()
										.getCount() - 1);
							 }else{
								 listView.setSelection(position);
							 }
							 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (listView != null) {
										 listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
									}
								}
							}, 1000);
							 pageIndex++;
						} else {
							hasMore = false;
						}
					}
				});
	}

	/**
	 * The request is started before pageIndex and hasMore are set; when called from onCreate they
	 * already hold 1 and true.
	 */
	private void resetAndRefresh() {
		Log.i(tag, "refresh: " + listView.getTranscriptMode());
		startRefresh();
		pageIndex = 1;
		hasMore = true;
	}
	
	/**
	 * Does nothing while a load is in flight; otherwise it checks connectivity before any request.
	 */
	public void startRefresh() {
		if (!loading) {
			if (NetWorkHelper.isNetworkConnected(getApplicationContext())) {
				loadFeedback();
			} else {
				// Offline: no request is made; the spinner stops and a toast shows 500 ms later.
				swipeRefreshLayout.setRefreshing(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtil.getInstance().showToastSafe(getApplicationContext(),
								"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	
	/**
	 * Always reports RESULT_OK, for the back button and the system back key alike, with the four
	 * extras as they currently stand.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("result", result);
		intent.putExtra("page", page);
		intent.putExtra("content", replyContent);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The request sends replyContent as it stands at call time; onSuccess reads the field again
	 * when it builds the local entry.
	 */
	private void sendFeedback2() {
        final String text = replyContent;
        ApiRequestHelper.getInstance().requestWithCallback(
                this,
                ApiRequestHelper.getBasicService2().sendFeedback(text),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onPreExecute() throws Exception {
                        super.onPreExecute();
                        // Dismisses any dialog left from an earlier send before a new progress
                        // dialog replaces the reference.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = ProgressDialog.show(
                                IxdaTiaGuanfangActivity.this, "正在提交...", "请稍候");
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(Object data, ResponseInfo responseInfo)
                            throws Exception {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        AppPrefs.clearFeedbackPrefs();
                        ToastUtil.getInstance().showToastSafe(
                                getApplicationContext(), "留言成功");
                        // The sent message is added locally with is_admin "0" and the current
                        // time, so it appears without reloading the thread; selecting the last
                        // index scrolls to it.
                        Feedback feedback = new Feedback();
                        feedback.is_admin = "0";
                        feedback.time = TimeUtils.getCurrentDateTime();
                        feedback.content = replyContent;
                        feedbacks.add(feedback);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(feedbacks.size() - 1);
                         new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (listView != null) {
									 listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								}
							}
						}, 1000);
                        // Clearing the box fires afterTextChanged, which shows the disabled
                        // drawable and keeps the send button disabled until new text is typed.
                        edtReply.setText("");
                        CommonUtils.hideKeyboard(IxdaTiaGuanfangActivity.this);
                    }

                    @Override
                    public void onLoginInvalid(String msg, int errorcode)
                            throws Exception {
                        super.onLoginInvalid(msg, errorcode);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int errorcode)
                            throws Exception {
                        // On failure the button is re-enabled so the same text can be sent again.
                        sendButton.setEnabled(true);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.getInstance().showToastSafe(
                                getApplicationContext(), msg);
                    }
                });
    }
}
