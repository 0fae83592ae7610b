/*
 * Hosts a collapsing header above a child list: as the app bar collapses, one header fades out
 * while a second, opaque header fades in, and each carries its own back and search buttons.
 * onCreateView inflates the layout, binds the annotated views through ButterKnife, wires both
 * headers and places the list fragment. onDestroyView releases the bindings, so the view fields
 * are usable only between those two calls.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.fitness.R;

public class DaRenFragment extends BaseFragment {
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    /**
     * Holds what ButterKnife.bind returns in onCreateView; calling unbind in onDestroyView sets
     * the bound view fields back to null.
     */
    Unbinder unbinder;
    private String tag = "DaRenFragment";
    /**
     * A new list fragment is created and placed each time the view is built.
     */
    private DaRenListFragment listFragment;

    @BindView(com.bokecc.dance.R.id.rl_header_title_notransparent)
    RelativeLayout rlHeaderTitleNotransparent;
    @BindView(com.bokecc.dance.R.id.iv_return_notransparent)
    ImageView ivReturnNotransparent;
    @BindView(com.bokecc.dance.R.id.iv_search_notransparent)
    ImageView ivSearchNotransparent;

    @BindView(com.bokecc.dance.R.id.rl_header_title_transparent)
    RelativeLayout rlHeaderTitleTransparent;
    @BindView(com.bokecc.dance.R.id.iv_return_transparent)
    ImageView ivReturnTransparent;
    @BindView(com.bokecc.dance.R.id.iv_search_transparent)
    ImageView ivSearchTransparent;

    public DaRenFragment() {
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_daren, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews(){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha grows linearly with collapse distance. An offset of -75 gives 0.5, so both
                // headers are half visible. An offset of -300 gives 2, which the clamp below caps
                // at 1.
                float expectAlpha = Math.abs(verticalOffset)/150f;  //距离偏移150的时候隐藏
                AppLogger.info(tag, " verticalOffset= "+verticalOffset + " expectAlpha= "+expectAlpha);
                if(expectAlpha > 1){
                    expectAlpha = 1;
                }
                AppLogger.info(tag, "new expectAlpha= "+expectAlpha);
                // The two alphas always sum to 1, so the headers cross-fade rather than both
                // showing at full strength.
                rlHeaderTitleTransparent.setAlpha(1-expectAlpha); //透明布局 当数值变大，则隐藏
                rlHeaderTitleNotransparent.setAlpha(expectAlpha); //实体布局 当数值变大，则显示
            }
        });

        ivReturnTransparent.setImageResource(com.bokecc.dance.R.drawable.icon_space_return1);
        ivReturnNotransparent.setImageResource(com.bokecc.dance.R.drawable.icon_space_return1);
        // Starts the opaque header hidden, which matches alpha 0 at offset 0, so only the
        // transparent header shows before the first offset callback.
        rlHeaderTitleNotransparent.setAlpha(0);
        // Both back buttons behave the same, so whichever header is visible acts alike; the same
        // holds for the two search buttons below.
        ivReturnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        ivReturnNotransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        ivSearchNotransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openDaRenSearch(getActivity());
            }
        });
        ivSearchTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openDaRenSearch(getActivity());
            }
        });
        // Using replace rather than add keeps a single list fragment in the container when the
        // view is rebuilt.
        listFragment = DaRenListFragment.newInstance();
        // The list is added through this fragment's child fragment manager.
        // commitAllowingStateLoss does not throw if the activity state is already saved, but the
        // transaction can then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(com.bokecc.dance.R.id.ll_fragment_container, listFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null; they become valid again only after the next
        // onCreateView.
        unbinder.unbind();
    }

}
