/*
 * Searches the works of one space. It reads the space id and name from the fragment arguments,
 * takes a keyword from the search box and asks SpaceSearchVM for results one page at a time. The
 * search button and the keyboard search action both store the trimmed keyword, reset the recycler
 * view and call requestPage. Reaching the bottom of the list asks for the next page. The view
 * model's results stream then sets the progress bar, the recycler view's page, isLoading and
 * hasMore flags, and which screen state is shown. Clearing the view model's video list brings back
 * the suggestion state.
 */
package com.bokecc.dance.space.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.space.SearchResultAdapter
import com.bokecc.dance.space.SpaceSearchVM
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import io.reactivex.functions.Consumer

/**
 * 空间搜索
 *
 *
 */
class SpaceSearchFragment : BaseFragment() {
    /**
     * Set only in initList. Click and text callbacks that touch it must not run before initList,
     * or the lateinit access throws.
     */
    private lateinit var mViewModel: SpaceSearchVM
    private var spaceName: String? = null
    private var suid: String? = null
    /**
     * The trimmed keyword from the last accepted search. requestPage sends it, and it stays
     * unchanged while later pages are loaded.
     */
    private var searchKey: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_search_space,
            container,
            false
        )
    }

    /**
     * Order matters: the listeners are attached before initList creates mViewModel. They reach the
     * view model only from user callbacks, which run after this method returns. bindSuggestion
     * sets the starting state, since all four state views are set explicitly there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSearchViews()
        initListeners()
        initList()
        bindSuggestion()
        focusSearchInput()
    }

    private fun initList() {
        // Keys must match the ones written in newInstance. A missing name shows up as "null"
        // inside the suggestion texts.
        suid = arguments?.getString("suid")
        spaceName = arguments?.getString("name")

        mViewModel = SpaceSearchVM(hostActivity as BaseActivity)

        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).setItemAnimator(null)
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(hostActivity))
        // The list adapter and the LoadMoreDelegate footer observe the same view model: one reads
        // its videos list, the other its results stream.
        val adapter2 = SearchResultAdapter(mViewModel.videos)
        val adapter = ReactiveAdapter(adapter2, hostActivity as BaseActivity)
        val delegate: AdapterItem<*> = LoadMoreDelegate(mViewModel.observeResults())
        adapter.addFooter(0, delegate)
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).setAdapter(adapter)

        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // A new page is requested only when no request is in flight and the last result
                // was not "no more". requestPage sets isLoading, and a success or error result
                // clears it.
                if (!requireView().findViewById<TDRecyclerView>(R.id.recycler_view).isLoading && requireView().findViewById<TDRecyclerView>(R.id.recycler_view).hasMore()) {
                    AppLogger.debug(TAG, "开始加载更多page:" + requireView().findViewById<TDRecyclerView>(R.id.recycler_view).page)
                    requestPage()
                }
            }
        })

        // Subscriptions here are disposed through AutoDisposeUtils.autoDispose bound to this
        // fragment, so they do not outlive it. Only a CLEAR change is handled; added pages do not
        // change the layout here.
        mViewModel.videos.observe().`as`(AutoDisposeUtils.autoDispose(this)).subscribe(object : Consumer<ObservableList.ListChange<TDVideoModel>> {
            @Throws(Exception::class)
            override fun accept(change: ObservableList.ListChange<TDVideoModel>) {
                if (change.type == ObservableList.ChangeType.CLEAR) {
                    requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.GONE
                    bindSuggestion()
                }
            }
        })

        // The branches are tested in order (empty, no more, success, error), and only the first
        // match runs. The no-more branch leaves isLoading as it is, but setting hasMore to false
        // already blocks the onBottom guard from asking again.
        mViewModel.observeResults().`as`(AutoDisposeUtils.autoDispose(this)).subscribe(object : Consumer<LoadResult> {
            @Throws(Exception::class)
            override fun accept(result: LoadResult) {
                if (result.isEmpty) {
                    bindEmptyState()
                    requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.GONE
                } else if (result.isNoMore) {
                    requireView().findViewById<TDRecyclerView>(R.id.recycler_view).setHasMore(false)
                    requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.GONE
                    val data = result.data
                    if (data != null) {
                        AppLogger.debug(TAG, data)
                    }
                } else if (result.isSuccess) {
                    // Each successful page calls nextPage, so the next requestPage sends whatever
                    // page value that call leaves. It also re-shows the results layout in case an
                    // earlier state hid the list.
                    requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.GONE
                    bindResults()
                    requireView().findViewById<TDRecyclerView>(R.id.recycler_view).nextPage()
                    AppLogger.debug(TAG, "加载更多完成当前page:" + requireView().findViewById<TDRecyclerView>(R.id.recycler_view).page)
                    requireView().findViewById<TDRecyclerView>(R.id.recycler_view).isLoading = false
                } else if (result.isError) {
                    requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.GONE
                    requireView().findViewById<TDRecyclerView>(R.id.recycler_view).isLoading = false
                    val data = result.data
                    if (data != null) {
                        // Error data is shown only when present; a null error just hides the
                        // progress bar and allows another bottom-scroll request.
                        ToastUtil.getInstance().showToast4(data.toString(), Toast.LENGTH_SHORT)
                    }
                }
            }
        })
    }

    /**
     * The delay lets the layout settle before focusing. Inside the runnable the nullable view is
     * used, so a view destroyed within the 200 ms skips the focus request.
     */
    private fun focusSearchInput() {
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)?.getEditText()
            ?.postDelayed(Runnable {
                view?.findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)?.getEditText()?.requestFocus()
                InputMethodUtils.showKeyboard(hostActivity)
            }, 200L)
    }

    private fun initSearchViews() {
        // Paddings and margins are in pixels: 10 dp for the left margin and horizontal padding, 5
        // dp for vertical padding, 15 dp for the right margin.
        val edlr = ScreenUtils.dpToPx(hostActivity, 10f)
        val edtb = ScreenUtils.dpToPx(hostActivity, 5f)
        val edr = ScreenUtils.dpToPx(hostActivity, 15f)
        requireView().findViewById<TextView>(R.id.tv_search)?.background = ContextCompat.getDrawable(
            hostActivity,
            R.drawable.shape_f00f00_r100
        )
        requireView().findViewById<TextView>(R.id.tv_search)?.setTextColor(
            ContextCompat.getColor(
                hostActivity,
                R.color.white
            )
        )
        requireView().findViewById<TextView>(R.id.tv_search)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        (requireView().findViewById<TextView>(R.id.tv_search).getLayoutParams() as LinearLayout.LayoutParams)
            .leftMargin = edlr
        (requireView().findViewById<TextView>(R.id.tv_search).getLayoutParams() as LinearLayout.LayoutParams)
            .rightMargin = edr
        (requireView().findViewById<TextView>(R.id.tv_search).getLayoutParams() as LinearLayout.LayoutParams)
            .height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The layout params were changed in place, so requestLayout is needed for the new margins
        // and height to take effect.
        requireView().findViewById<TextView>(R.id.tv_search)?.requestLayout()
        requireView().findViewById<TextView>(R.id.tv_search)?.setPadding(edlr, edtb, edlr, edtb)
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)?.getEditText()
            ?.setHint("请输入关键词")
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
            ?.setSearchBg(R.drawable.home_search_background)
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hostActivity.onBackPressed()
            }
        })
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
            ?.setOnClearListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                        ?.getEditText()
                        ?.setText("")
                    focusSearchInput()
                    // Clearing the list sends a CLEAR change, which the videos subscriber in
                    // initList handles.
                    mViewModel.videos.clear()
                }
            })

        // Strip line breaks and toggle the clear button depending on the trimmed input
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)?.getEditText()
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    var temp = s.toString()
                    val filter = temp.replace("\n", "")
                    // After rewriting the text, this pass returns without updating the clear
                    // button.
                    if (filter != temp) {
                        temp = filter
                        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                            ?.setText(temp)
                        return
                    }
                    // The trim predicate drops every character with a code at or below a space,
                    // such as tabs and other control characters: "\t ab " becomes "ab".
                    val tempTrimmed = temp.trim { it <= ' ' }.toString()
                    if (tempTrimmed.length > 0) {
                        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                            ?.setClearButtonVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                            ?.setClearButtonVisibility(View.GONE)
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_search)
            ?.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    var string = requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                        ?.getEditText()?.getText().toString()
                    // A query of only spaces or control characters trims to empty and gets the
                    // prompt toast instead of a request.
                    string = string.trim { it <= ' ' }.toString()
                    if (string.isEmpty()) {
                        ToastUtil.getInstance().showToast4("请输入搜索内容", Toast.LENGTH_SHORT)
                    } else {
                        InputMethodUtils.hideKeyboard(
                            hostActivity,
                            requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                                ?.getEditText()
                        )
                        searchKey = string
                        // reset runs before requestPage, so a new keyword is requested with the
                        // page state reset leaves rather than the page reached by the previous
                        // query.
                        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).reset()
                        requestPage()
                    }
                }
            })
        requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
            ?.getEditText()
            ?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                public override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search action is handled. It returns true even for empty input, so
                    // the key is consumed and the prompt is shown. Any other action returns false
                    // and keeps its default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val search = requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                            ?.getEditText()?.getText().toString()
                        if (search.trim { it <= ' ' }.toString().length > 0) {
                            InputMethodUtils.hideKeyboard(
                                hostActivity,
                                requireView().findViewById<com.bokecc.dance.views.ClearableEditText>(R.id.edt_search)
                                    ?.getEditText()
                            )
                            // The same trimming as the search button, so both entry points send
                            // identical keys for identical input.
                            searchKey = search.trim { it <= ' ' }
                            requireView().findViewById<TDRecyclerView>(R.id.recycler_view).reset()
                            requestPage()
                        } else {
                            ToastUtil.getInstance().showToast4("请输入搜索内容", Toast.LENGTH_SHORT)
                        }
                        return true
                    } else {
                        return false
                    }
                }
            })
    }

    /**
     * Builds the request from shared state: searchKey, suid and the recycler view's current page.
     * Callers decide when a page is due; this method sets isLoading but never checks it.
     */
    private fun requestPage() {
        // The full progress bar appears only for the first page; later pages rely on the load-more
        // footer.
        if (requireView().findViewById<TDRecyclerView>(R.id.recycler_view).page <= 1) {
            requireView().findViewById<ProgressBar>(R.id.pb_search_load).visibility = View.VISIBLE
        }
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).isLoading = true
        // A LinkedHashMap keeps insertion order. Null keyword or space id is left out, not sent as
        // null: with searchKey "abc", suid null and page 1 the map is {key=abc, page=1}.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        if (searchKey != null) {
            map["key"] = searchKey
        }
        if (suid != null) {
            map["teach_id"] = suid
        }
        map["page"] = requireView().findViewById<TDRecyclerView>(R.id.recycler_view).page
        mViewModel.loadSearchPage(map)
    }

    /**
     * Each of the three bind methods sets all four state views, so exactly one state layout shows.
     * This one shows the prompt and hides the list. It also fills the tip text, which stays hidden
     * until bindResults.
     */
    private fun bindSuggestion() {
        requireView().findViewById<TextView>(R.id.tv_search_sug).setText("输入关键词搜索「$spaceName」的作品")
        requireView().findViewById<TextView>(R.id.tv_search_sug).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_search_tip).setText("以下结果来自「$spaceName」的作品")
        requireView().findViewById<TextView>(R.id.tv_search_tip).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_search_space_empty).visibility = View.GONE
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).visibility = View.GONE
    }

    /**
     * The results state: the tip line above a visible list, with the prompt and the empty view
     * hidden.
     */
    private fun bindResults() {
        requireView().findViewById<TextView>(R.id.tv_search_sug).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_tip).setText("以下结果来自「$spaceName」的作品")
        requireView().findViewById<TextView>(R.id.tv_search_tip).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_search_space_empty).visibility = View.GONE
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
    }

    /**
     * Shown when the results stream reports an empty result; the list and both text lines are
     * hidden.
     */
    private fun bindEmptyState() {
        requireView().findViewById<TextView>(R.id.tv_search_sug).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_tip).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_search_space_empty).visibility = View.VISIBLE
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view).visibility = View.GONE
    }

    /**
     * Nothing is loaded lazily; the first request waits for a user search.
     */
    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Inside a companion object, javaClass is the companion's own class, so the tag is that
         * class's name.
         */
        val TAG: String = javaClass.name!!

        /**
         * Either argument may be null. A null suid leaves teach_id out of every request, and a
         * null name shows as "null" in the hints.
         */
        fun newInstance(suid: String?, spaceName: String?): SpaceSearchFragment {
            val bundle = Bundle()
            bundle.putString("suid", suid)
            bundle.putString("name", spaceName)
            val fragment = SpaceSearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
