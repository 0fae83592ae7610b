/*
 * Shows one tab of beauty options as a list of icons: category "1" holds face options and category
 * "2" holds body options. The items are built in onCreateView from the value JSON saved in prefs.
 * Each item gets a red dot when its stored value differs from a fixed default. Tapping a row marks
 * it selected, posts an EventClickBeautyItem on the EventBus and saves the row index in a static
 * field for its category, which refreshItems later reads back. The page adapter drives each page
 * through updateShowRed, refreshItems and postSelectedEvent. Each of these acts only when the
 * given number equals the page's category id, and needs onCreateView to have run first, since tab,
 * the items and the adapter are set there.
 */
package com.bokecc.record.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.event.EventClickBeautyItem;
import com.bokecc.dance.views.recyclerview.HorizontalItemDecoration;
import com.bokecc.record.adapter.BeautyItemModel;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FilterTabModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频美颜、美体选项页
 */
public class VideoBeautyPagerFragment extends BaseFragment {
    /**
     * Built fresh each time the view is created; onDestroy clears it and sets it to null.
     */
    private List<BeautyItemModel> beautyItems;
    /**
     * Read from the "tab" argument. Its category id picks the item set and gates every update
     * call.
     */
    private FilterTabModel tab;
    String tag = "VideoBeautyPagerFragment";
    private TemplateAdapter templateAdapter;
    private PagerListener listener;
    private RecyclerView recyclerView;
    private boolean landscape = false;

    /**
     * Static, so the last tapped row index outlives a recreated page and is shared by all
     * instances; -1 means no row has been tapped.
     */
    private static int beautySelectedPosition = -1;
    /**
     * Same role as the face index above, for pages of category "2".
     */
    private static int bodySelectedPosition = -1;

    /**
     * No arguments are set here; the pager adapter adds "tab" and "land" before the page is shown.
     */
    public static VideoBeautyPagerFragment newInstance(PagerListener listener) {
        VideoBeautyPagerFragment fragment = new VideoBeautyPagerFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_beauty_pager, container, false);
        recyclerView = view.findViewById(com.ixdatia.fitness.R.id.recycler_view);
        Bundle bundle = getArguments();
        // getArguments must be non-null, as the pager adapter sets it. "land" falls back to false.
        tab = (FilterTabModel) bundle.getSerializable("tab");
        landscape = bundle.getBoolean("land", false);
        // The list is always new and empty here, so buildBeautyItems runs every time the view is
        // created and rebuilds items from the saved prefs.
        beautyItems = new ArrayList<>();
        if (beautyItems != null && beautyItems.size() == 0) {
            buildBeautyItems();
        }
        templateAdapter = new TemplateAdapter(getContext(), beautyItems);
        // Landscape lays the items out in two columns that scroll vertically; portrait shows one
        // horizontal row.
        if (landscape) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        // The 15 dp value is converted to pixels for this device before it goes to the decoration.
        recyclerView.addItemDecoration(new HorizontalItemDecoration(CommonUtils.dpToPx(getHostActivity(), 15.0f)));
        recyclerView.setAdapter(templateAdapter);
        return view;
    }

    private void setListener(PagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {

    }

    private void buildBeautyItems() {
        // A missing prefs value leaves model null, and every item then starts without a red dot.
        String beautyValueStr = AppPrefs.getBeautyValueMore(getHostActivity());
        BeautyValueModel model = null;
        if (beautyValueStr != null) {
            model = BeautyValueModel.fromJson(beautyValueStr);
        }
        // The number passed to each item after its type is the same code handed to the red-dot
        // check, so the two must change together. A category id other than "1" or "2" leaves the
        // list empty.
        if (tab.getCategory_id().equals("1")) {//美颜
            // Row order matters: saved selection indexes point into this list, so reordering rows
            // changes which option a saved index selects.
            beautyItems.add(new BeautyItemModel("默认美化", R.drawable.icon_beauty_default, 1, -1, false));
            beautyItems.add(new BeautyItemModel("瘦身", R.drawable.icon_beauty_exposure, 1, 888, isBeautyValueSet(model, 888)));
            beautyItems.add(new BeautyItemModel("美白", R.drawable.icon_beauty_meibai, 1, 4, isBeautyValueSet(model,4)));
            beautyItems.add(new BeautyItemModel("增亮", R.drawable.icon_beauty_exposure, 1, 9999, isBeautyValueSet(model,9999)));
            beautyItems.add(new BeautyItemModel("红润", R.drawable.icon_beauty_hongrun, 1, 1, isBeautyValueSet(model,1)));
            beautyItems.add(new BeautyItemModel("大眼", R.drawable.icon_beauty_dayan, 1, 5, isBeautyValueSet(model,5)));
            beautyItems.add(new BeautyItemModel("瘦脸", R.drawable.icon_beauty_shoulian, 1, 6, isBeautyValueSet(model,6)));
            beautyItems.add(new BeautyItemModel("小脸", R.drawable.icon_beauty_xiaolian, 1, 7, isBeautyValueSet(model,7)));
            beautyItems.add(new BeautyItemModel("窄脸", R.drawable.icon_beauty_zhanlian, 1, 11, isBeautyValueSet(model,11)));
            beautyItems.add(new BeautyItemModel("磨皮", R.drawable.icon_beauty_mopi, 1, 3, isBeautyValueSet(model,3)));
            beautyItems.add(new BeautyItemModel("去高光", R.drawable.icon_beauty_qugaoguang, 1, 10, isBeautyValueSet(model,10)));

        } else if (tab.getCategory_id().equals("2")) {//美体
            // The body set uses its own action codes, which isBodyValueSet maps to body values. A
            // code such as 6 means thin face in the face set but long leg here.
            beautyItems.add(new BeautyItemModel("默认美体", R.drawable.icon_beauty_default, 2, -1, false));
            beautyItems.add(new BeautyItemModel("瘦身", R.drawable.icon_beauty_shoushen, 2, 0, isBodyValueSet(model,0)));
            beautyItems.add(new BeautyItemModel("长腿", R.drawable.icon_beauty_changtui, 2, 6, isBodyValueSet(model,6)));
            beautyItems.add(new BeautyItemModel("瘦腰", R.drawable.icon_beauty_shouyao, 2, 3, isBodyValueSet(model,3)));
            beautyItems.add(new BeautyItemModel("瘦头", R.drawable.icon_beauty_shoutou, 2, 1, isBodyValueSet(model,1)));
            beautyItems.add(new BeautyItemModel("瘦腿", R.drawable.icon_beauty_shoutui, 2, 5, isBodyValueSet(model,5)));
            beautyItems.add(new BeautyItemModel("丰臀", R.drawable.icon_beauty_fengtun, 2, 4, isBodyValueSet(model,4)));
            beautyItems.add(new BeautyItemModel("瘦肩", R.drawable.icon_beauty_shoujian, 2, 2, isBodyValueSet(model,2)));
        }
    }

    /**
     * Returns true when the stored body value for actionType differs from its default, which turns
     * on the item's red dot. The comparison is exact float equality: a long-leg value of 0.15f
     * gives false, while 0.16f gives true. A null model, or an unknown code such as the default
     * row's -1, gives false.
     */
    private boolean isBodyValueSet(BeautyValueModel model, int actionType){
        if(model == null){
            return false;
        }
        //以下值等于默认值不显示红点，不等于默认值显示红点
        //长腿默认0.15
        //瘦身默认0.6
        //其他默认0.0
        boolean result = false;
        switch (actionType){
            case 6:
                if(model.getLongLeg() == 0.15f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 0:
                if(model.getWhole() == 0.6f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 3:
                if(model.getWaist() == 0.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 1:
                if(model.getHead() == 0.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 5:
                if(model.getLeg() == 0.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 4:
                if(model.getHip() == 0.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 2:
                if(model.getShoulder() == 0.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Applies the same rule to face options: true when the stored value differs from its default.
     * For example, a whiten value of 0.5f gives false and 0.7f gives true; smooth is compared with
     * 0.6f and thin body with 1.0f. A null model, or an unknown code including -1, gives false.
     */
    private boolean isBeautyValueSet(BeautyValueModel model, int actionType){
        if(model == null){
            return false;
        }
        //以下值等于默认值不显示红点，不等于默认值显示红点
        //大眼、瘦脸、小脸、窄脸、去高光默认0.2
        //磨皮默认0.6
        //美白、增亮、红润默认0.5
        //瘦身默认1.0
        boolean result = false;
        switch (actionType){
            case 4:
                if(model.getWhiten() == 0.5f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 888:
                if(model.getThinBody() == 1.0f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 5:
                if(model.getLargeEye() == 0.2f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 9999:
                if(model.getExposure() == 0.5f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 7:
                if(model.getSmallFace() == 0.2f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 3:
                if(model.getSmooth() == 0.6f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 11:
                if(model.getNarrowFace() == 0.2f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 1:
                if(model.getRedden() == 0.5f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 10:
                if(model.getDehighlit() == 0.2f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 6:
                if(model.getThinFace() == 0.2f) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            default:
                result = false;
        }
        return result;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beautyItems != null) {
            beautyItems.clear();
            beautyItems = null;
        }
        // These fields are static, so destroying any one page resets the saved selection of both
        // categories.
        beautySelectedPosition = -1;
        bodySelectedPosition = -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * type is a category number, and the page reacts only when type as a string equals its
     * category id; for example, type 2 matches "2". Only rows whose action equals action get a new
     * red flag, computed with the face or body rule for that type. The whole list is then redrawn.
     */
    public void updateShowRed(int type, int action, BeautyValueModel model) {
        if (tab.getCategory_id().equals(type + "")) {
            for (BeautyItemModel beautyItemModel : beautyItems) {
                if (beautyItemModel.getAction() == action) {
                    boolean isSet = false;
                    if(type == 1){
                        isSet = isBeautyValueSet(model, action);
                    } else if(type == 2){
                        isSet = isBodyValueSet(model, action);
                    }
                    beautyItemModel.setShowRed(isSet);
                }
            }
            templateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据美颜值刷新红点，并重新发送当前选中项
     */
    public void refreshItems(BeautyValueModel model, int pos) {
        // Every row's red flag is recomputed from model with its category's rule. Under a category
        // id other than "1" or "2", every flag becomes false.
        for (BeautyItemModel beautyItemModel : beautyItems) {
            boolean isBeautySet = false;
            if (tab.getCategory_id().equals("1")) {//美颜
                isBeautySet = isBeautyValueSet(model, beautyItemModel.getAction());
            } else if (tab.getCategory_id().equals("2")) {//美体

                isBeautySet = isBodyValueSet(model, beautyItemModel.getAction());

            }
            beautyItemModel.setShowRed(isBeautySet);

        }
        // pos names a category, and only the matching page restores its selection. For example,
        // with pos 2 and a saved body index of 3, the fourth row is selected and its action, 3, is
        // posted.
        if (tab.getCategory_id().equals(pos + "")) {
            //选中状态
            if (templateAdapter != null) {

                if (pos == 2) {
                    templateAdapter.setSelectedPosition(bodySelectedPosition);

                } else if (pos == 1) {
                    templateAdapter.setSelectedPosition(beautySelectedPosition);
                }

                // No selection is posted as action -2, which is distinct from the default row's
                // own action of -1.
                if (templateAdapter.getSelectedPosition() == -1) {
                    EventBus.getDefault().post(new EventClickBeautyItem(pos, -2, 0));

                } else {
                    EventBus.getDefault().post(new EventClickBeautyItem(pos, beautyItems.get(templateAdapter.getSelectedPosition()).getAction(), 0));
                }
            }

        }
        // Runs for every page, matching or not, so red dots are redrawn everywhere.
        templateAdapter.notifyDataSetChanged();

    }

    /**
     * Works like the selection part of refreshItems, but posts the adapter's current selection
     * without first restoring it from the static fields.
     */
    public void postSelectedEvent(int morePosition) {
        if (tab.getCategory_id().equals(morePosition + "")) {
            //选中状态
            if (templateAdapter != null) {
                if (templateAdapter.getSelectedPosition() == -1) {
                    EventBus.getDefault().post(new EventClickBeautyItem(morePosition, -2, 0));
                } else {
                    EventBus.getDefault().post(new EventClickBeautyItem(morePosition, beautyItems.get(templateAdapter.getSelectedPosition()).getAction(), 0));
                }


            }

        }
    }

    /**
     * Declares no methods; the page only keeps the instance it is given.
     */
    public interface PagerListener {


    }

    /**
     * An inner class, so row clicks can read tab and write the page's static selection fields. It
     * renders the beauty rows and tracks one selected index.
     */
    public class TemplateAdapter extends RecyclerView.Adapter {
        private final List<BeautyItemModel> items;
        private Context context;
        /**
         * A row index, not an action code. refreshItems and postSelectedEvent use it to index
         * beautyItems, and -1 means none is selected.
         */
        private int selectedPosition = -1;

        public TemplateAdapter(Context context, List<BeautyItemModel> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_video_beauty, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(com.ixdatia.fitness.R.id.iv_pic)
            ImageView mIvPic;
            @BindView(com.ixdatia.fitness.R.id.tv_name)
            TextView mTvName;
            @BindView(com.ixdatia.fitness.R.id.ll_item)
            LinearLayout mRlItem;
            @BindView(com.ixdatia.fitness.R.id.iv_select)
            ImageView mIvSelected;
            @BindView(com.ixdatia.fitness.R.id.iv_change)
            ImageView mIvChange;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated view fields below from the row's layout.
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            BeautyItemModel item = items.get(position);
            viewHolder.mIvPic.setImageResource(item.getIcon());
            if (!TextUtils.isEmpty(item.getName())) {
                viewHolder.mTvName.setText(item.getName());
            }
            // The selected row gets red text and the selection mark. Every other row is set back
            // to white text and a hidden mark, since row views are reused.
            if (selectedPosition == position) {
                viewHolder.mTvName.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.mIvSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTvName.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.mIvSelected.setVisibility(View.INVISIBLE);
            }
            viewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // position is the index at bind time, captured by this listener.
                    // notifyDataSetChanged rebinds every row, so each listener is refreshed with
                    // its current index.
                    selectedPosition = position;
                    // The event carries the row's own type and action, so tapping the default row
                    // posts action -1.
                    EventBus.getDefault().post(new EventClickBeautyItem(item.getType(), item.getAction(), 0));
                    // Row 0 is the default entry in both categories. Tapping it clears the red
                    // flag of every item in this list.
                    if (position == 0) {
                        //点击的默认项，清除红点
                        for (BeautyItemModel beautyItemModel : items) {
                            beautyItemModel.setShowRed(false);
                        }
                    }
                    notifyDataSetChanged();

                    // Saves the index under this page's category, so refreshItems can restore it
                    // after the page is rebuilt.
                    if (tab.getCategory_id().equals("2")) {
                        bodySelectedPosition = position;

                    } else if (tab.getCategory_id().equals("1")) {
                        beautySelectedPosition = position;
                    }
                }
            });
            // mIvChange is the red dot, shown while the item's showRed flag is set.
            if (item.isShowRed()) {
                viewHolder.mIvChange.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvChange.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // This is the same list object as beautyItems, so the page's changes to it show up on
            // the next notify.
            return items.size();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }
}
