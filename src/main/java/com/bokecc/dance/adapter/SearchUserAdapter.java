/*
 * Extends the recommend-follow list adapter for user search results, drawing each user's name,
 * works and flower counts, level icon and follow state, and reporting clicks and follows to the
 * server logs. A listener set in the constructor keeps the follow flags in mDatas in step with
 * follow changes. It also handles avatar clicks by remembering the clicked row, logging it with
 * its page number and redrawing so convert can highlight it. setPageInfo, setSearchKeyword and
 * setPageKey supply the values those logs carry, and setSearchKeyword also clears the highlight.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.task.UserClickLogger;
import com.bokecc.dance.views.LevelIconBinder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.List;

/**
 * Adapter for search-result users. Every mDatas entry is cast to SearchUserMore, so the list may
 * hold only that type.
 */
public class SearchUserAdapter<T> extends RecommendFollowAdapter {
    private SearchPageInfo pageInfo;
    private String searchKeyword;
    /**
     * Row highlighted after an avatar click; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Sent as p_key by the three report methods, while the avatar click log takes its key from
     * pageInfo instead.
     */
    private String pageKey;

    public SearchUserAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
        setListener(new FollowListener() {
            @Override
            public void onFollowChanged(String userId, boolean isFollow) {
                // Every entry with the changed user id is updated, so repeated entries for one
                // user stay consistent; then the whole list is redrawn.
                for (int i = 0; i < mDatas.size(); i++) {
                    SearchUserMore searchUserMore = (SearchUserMore) mDatas.get(i);
                    if (searchUserMore.getUserid().equals(userId)) {
                        if (isFollow) {
                            searchUserMore.setIs_follow(1);
                        } else {
                            searchUserMore.setIs_follow(0);
                        }
                    }
                }
                SearchUserAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAvatarClick(int position) {
                // Ignores a position past the end of the list, or a missing list.
                if (null == mDatas || mDatas.size() <= position) {
                    return;
                }
                selectedPosition = position;
                SearchUserMore searchUserMore = (SearchUserMore) mDatas.get(position);

                /*当前页码*/
                int pageNum = 1;
                // Local key, separate from the pageKey field; it stays empty when no pageInfo is
                // set.
                String pageKey = "";
                if (pageInfo != null) {
                    pageKey = pageInfo.getPageKey();
                    // The page number is 1-based and computed from the 0-based position: position
                    // 25 with a page size of 10 gives 25 / 10 + 1 = 3. Without pageInfo, or with a
                    // page size of 0 or less, it stays 1.
                    int indexPage = position;
                    if (pageInfo.getPageSize() > 0) {
                        pageNum = indexPage / pageInfo.getPageSize() + 1;
                    }
                }

                /**服务器日志(点击上报)*/
                int iPosition = position + 1;
                SearchLog log = new SearchLog();
                log.setRecsid("" + searchUserMore.getRecsid());
                log.setStrategyid(searchUserMore.getStrategyid());
                UserClickLogger.logUserClick("" + pageNum, "" + iPosition, pageKey, "搜索", "", searchKeyword,
                        searchUserMore.getUserid(), log);

                reportUserClick(searchUserMore.getUserid());
                // Redraw so the newly selected row gets the highlight and the row selected before
                // loses it.
                SearchUserAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void convert(final com.zhy.adapter.abslistview.ViewHolder helper, final RecommendFollowModel item, int position) {
        super.convert(helper, item, position);
        final SearchUserMore user = (SearchUserMore) mDatas.get(position);
        // The signed-in user's own row always shows the followed state.
        if (user.getUserid().equals(AccountUtils.getUserId())) {
            updateFollowButton(true, helper);
        } else {
            updateFollowButton(user.getIs_follow() == 1, helper);
        }

        helper.setOnClickListener(R.id.ll_follow, new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Sets the inherited selected user, and its hasFollow from is_follow, before
                // requestFollow runs.
                selected = user;
                if (user.getIs_follow() == 1) {
                    selected.setHasFollow(true);
                } else {
                    selected.setHasFollow(false);
                }
                requestFollow();
                reportUserFollow(user.getUserid());
            }
        });
        // Reset the background and bottom line before the selection check, because a recycled row
        // may still carry an earlier highlight.
        helper.setBackgroundColor(R.id.rl_recommend_root, -1);
        helper.setVisible(com.ixdatia.fitness.R.id.line_bottom, true);

        if (selectedPosition == position) {
            helper.setBackgroundColor(R.id.rl_recommend_root, context.getResources().getColor(R.color.c_0af00f00));
            helper.setVisible(com.ixdatia.fitness.R.id.line_bottom, false);
        }
        helper.setText(R.id.tvName, TextFormatUtils.unescapeHtml(user.getName()));
        // An empty works count or flower count shows as 0, and flower counts go through
        // formatCountUnits.
        helper.setText(R.id.tv_follow_des, "作品 : " + (TextUtils.isEmpty(user.getNew_content()) ? "0" : user.getNew_content())
                + "   鲜花 : " + (TextUtils.isEmpty(user.getUser_flower()) ? "0" : TextFormatUtils.formatCountUnits(user.getUser_flower(), false)));
        // A level of 0 or below hides the level icon.
        if (user.getUser_level() > 0) {
            helper.setVisible(com.ixdatia.fitness.R.id.iv_level, true);
            LevelIconBinder.setLevelIcon(user.getUser_level(), (ImageView) helper.getView(com.ixdatia.fitness.R.id.iv_level));
        } else {
            helper.setVisible(com.ixdatia.fitness.R.id.iv_level, false);
        }
    }

    public void setPageInfo(SearchPageInfo pageInfo){
        this.pageInfo = pageInfo;
    }

    /**
     * Supplies the page key and the page size the avatar click log uses to compute its page
     * number.
     */
    public interface SearchPageInfo {
        String getPageKey();

        int getPageSize();
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        // A new keyword clears the highlighted row, since the stored position refers to the old
        // results.
        selectedPosition=-1;
    }

    public void setPageKey(String pageKey){
        this.pageKey = pageKey;
    }

    /**
     * Sends the user-tab view event; the three report methods differ only in event id and whether
     * p_uid is added.
     */
    public void reportPageView(){
        HashMapReplaceNull<String, Object> eventMap = new HashMapReplaceNull<>();
        eventMap.put("event_id", "e_search_result_page_user_view");
        eventMap.put("p_source", "user_page");
        eventMap.put("p_key", pageKey);
        EventLog.sendEvent(eventMap);
    }

    public  void reportUserClick(String userId){
        HashMapReplaceNull<String, Object> eventMap = new HashMapReplaceNull<>();
        eventMap.put("event_id", "e_search_result_page_user_click");
        eventMap.put("p_source", "user_page");
        eventMap.put("p_key", pageKey);
        eventMap.put("p_uid", userId);
        EventLog.sendEvent(eventMap);
    }

    public void reportUserFollow(String userId){
        HashMapReplaceNull<String, Object> eventMap = new HashMapReplaceNull<>();
        eventMap.put("event_id", "e_search_result_page_user_follow");
        eventMap.put("p_source", "user_page");
        eventMap.put("p_key", pageKey);
        eventMap.put("p_uid", userId);
        EventLog.sendEvent(eventMap);
    }

}
