/*
 * Shows one topic with its comments. The topic comes from the "EXTRA_TOPIC_MODEL" extra, or, when
 * that has no jid, from the jid parameter of the scheme URI. loadTopic then fetches fresh data by
 * jid, binds it to a TopicItemView, and only then creates the comment helper with the item view as
 * its list header. Deleting the topic, or a failure message saying it was deleted, returns result
 * 241 with the topic.
 */
package com.bokecc.topic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.bokecc.dance.views.TitleToolBar;
import com.bokecc.topic.util.TopicCommentHelper;
import com.bokecc.topic.view.TopicItemView;
import com.ixdatia.datasdk.model.TopicModel;

public class TopicDetailActivity extends BaseActivity {

    private TopicItemView topicItemView;
    private TopicCommentHelper topicHelper;

    /**
     * Replaced in initTopicView by the intent extra, which may be null, and later by the server's
     * copy in handleTopicLoaded.
     */
    TopicModel topic = new TopicModel();

    private ImageView reportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_detail);

        initTopicView();

        loadTopic();
    }

    private void readSchemeJid() {
        // When hasScheme is false nothing changes, so topic can stay null and loadTopic then stops
        // with a toast.
        if (!hasScheme) {
            return;
        }
        Uri uri = parseSchemeUri();
        String jid = uri.getQueryParameter("jid");
        // A null extra reaches here, so a model is created to hold just the scheme's jid.
        if (topic == null) {
            topic = new TopicModel();
        }
        topic.setJid(jid);
    }

    private void initTopicView() {
        topic = (TopicModel) getIntent().getSerializableExtra("EXTRA_TOPIC_MODEL");
        if (topic == null || TextUtils.isEmpty(topic.getJid())) {
            readSchemeJid();
        }

        TitleToolBar headerView = (TitleToolBar) findViewById(R.id.header_view);
        headerView.setTitle("内容详情");

        topicItemView = new TopicItemView(currentActivity);
        topicItemView.setType("3");

        reportButton = (ImageView) findViewById(R.id.iv_report);
        // Logged-out users always see the button. Clicking it first asks them to log in, then
        // re-checks ownership through updateReportButton.
        if (AccountUtils.isLoggedIn()) {
            updateReportButton();
        } else {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginUtil.checkLogin(currentActivity, new LoginUtil.LoginCallback() {
                        @Override
                        public void onLogin() {
                            updateReportButton();
                        }
                    });

                }
            });
        }
    }

    private void updateReportButton() {
        if (topic == null) {
            return;
        }
        // Hides reporting on the user's own topic by comparing the topic's uid with the logged-in
        // user id.
        if (TextUtils.equals(topic.getUid(), AccountUtils.getUserId())) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.showVideoReportDialog(currentActivity, new ActionCallback() {
                        @Override
                        public void onCancel() {
                            // The report screen opens from the dialog's onCancel callback, passing
                            // the topic's jid and type 1; onConfirm does nothing.
                            IntentUtils.openReport(currentActivity, topic.getJid(), 1);
                        }

                        @Override
                        public void onConfirm() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs only after a successful load, so the helper gets the server's topic, and the item view
     * is in place as the list header before comments load.
     */
    private void initCommentHelper() {

        topicHelper = new TopicCommentHelper(this, topic);
        topicHelper.init();

        topicHelper.getListView().addHeaderView(topicItemView);
        topicHelper.loadComments();
    }

    /**
     * Keeps the model's comment total and the item view's count in step with the given number.
     */
    public void refrashCommentNum(String num) {
        topic.setComment_total(num);
        topicItemView.setComment(num);
    }

    private void loadTopic() {
        // A topic with no extra and no scheme stays null and ends here. A topic whose jid is still
        // empty is requested anyway.
        if (topic == null) {
            ToastUtil.getInstance().showToast5("数据加载失败，请重试");
            return;
        } else {
            ApiRequestHelper.getInstance()
                    .requestWithCallback(this,
                            ApiRequestHelper.getBasicService2().topicByid(topic.getJid()),
                            new SimpleResponseCallback<TopicModel>() {
                                @Override
                                public void onSuccess(TopicModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                    handleTopicLoaded(data, responseInfo);
                                }

                                public void handleTopicLoaded(TopicModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                    // The server copy replaces the local topic, so later reports,
                                    // deletes and comment counts use its fields.
                                    topic = data;
                                    topicItemView.bindData(topic, new TopicItemView.OnDeleteListener() {
                                        @Override
                                        public void onDelete(TopicModel model) {
                                            ToastUtil.getInstance().showLongToast("删除成功");
                                            Intent intent = new Intent();
                                            intent.putExtra("TopicModel", topic);
                                            setResult(241, intent);
                                            finish();
                                        }
                                    });

                                    initCommentHelper();
                                }

                                @Override
                                public void onFailure(String message, int errorCode) throws Exception {
                                    ToastUtil.getInstance().showToast5(message);
                                    // A failure whose message says the content was deleted also
                                    // closes the screen with 241, so the caller gets the same
                                    // result as after a delete. The topic sent back is the
                                    // pre-load one.
                                    if (message.contains("内容已删除")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("TopicModel", topic);
                                        setResult(241, intent);
                                        finish();
                                    }
                                }
                            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 230 with RESULT_OK and data hands the returned data to the comment helper's
        // onAtUsersResult.
        if (requestCode == 230 && resultCode == RESULT_OK && data != null) {
            topicHelper.onAtUsersResult(data);
        }
    }

}
