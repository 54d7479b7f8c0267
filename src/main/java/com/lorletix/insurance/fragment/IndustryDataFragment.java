/*
 * Shows a paged list of industry records in one of four categories, chosen by radio buttons that
 * map to type codes 1 to 4. Picking a category clears the shared dataList, builds a new
 * IndustryAdapter over it and asks KnowledgeBean for page 1. Each non-empty reply in
 * OnHttpTaskSuccess is appended and advances page. A pull-to-refresh runs GetDataTask, which posts
 * a load of the current page to mHandler and blocks on the mThread monitor until the reply path
 * posts a notify. The fields flag, page and type are shared by these paths.
 */
package com.lorletix.insurance.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.R;
import com.lorletix.insurance.base.AbsFragment;
import com.lorletix.insurance.bean.KnowledgeBean;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.view.adapter.IndustryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行业数据
 */
public class IndustryDataFragment extends AbsFragment {
    private View rootView;

    private RadioGroup rg_button;
    private RadioButton rb_investment, rb_pension, rb_medicare, rb_claimsdata;
    private PullToRefreshListView industry_listview;
    private IndustryAdapter adapter;
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Category code sent to getLists; investment maps to 1, medicare to 2, pension to 3 and claims
     * data to 4, so the codes do not follow button order.
     */
    private int type = 1;

    private LinearLayout ll_progressbar;
    /**
     * Next page to request, starting at 1; it rises by one after each non-empty reply and is reset
     * to 1 on every category switch, e.g. after two 10-row pages it is 3.
     */
    private int page = 1;

    private KnowledgeBean kdb;

    private TextView tv_title;

    /**
     * True from a category reset until that reset's first reply arrives; a pull-to-refresh clears
     * it so the refresh indicator is ended by GetDataTask instead.
     */
    private boolean flag = true;
    private ImageView ipPromptedload;

    private static final int GET_DATA_SUCCESS = 100;
    private static final int GET_DATA_NULL = 101;
    private static final int GET_DATA = 102;
    /**
     * Never started; serves only as the lock and wait/notify monitor shared by GetDataTask and
     * mHandler.
     */
    private Thread mThread = new Thread();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * GET_DATA loads and the notify calls run there rather than on the AsyncTask thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // flag is true only for the first load after initDataList; that load just ends
                    // the refresh indicator and clears flag. Every load, first or not, wakes a
                    // waiting pull-to-refresh task, since a category switch may set flag while it
                    // waits.
                    if (flag) {
                        flag = false;
                        industry_listview.onRefreshComplete();
                    }
                    synchronized (mThread) {
                        mThread.notify();
                    }
                    break;
                // An empty page ends the refresh indicator; OnHttpTaskSuccess also queues
                // GET_DATA_SUCCESS after this one, so one empty reply yields two notify calls.
                case GET_DATA_NULL:
                    industry_listview.onRefreshComplete();
                    synchronized (mThread) {
                        mThread.notify();
                    }
                    break;
                case GET_DATA:
                    // Reads the page field when handled, so a pull-to-refresh fetches the page
                    // after the last one loaded rather than reloading page 1.
                    getListData(page, 10);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; sethead and initViews look up their views through rootView,
        // so it must be set first.
        rootView = inflater.inflate(R.layout.industrydata_fragment, null);
        sethead();
        // initViews already triggers the first load for type 1, and listeners are attached only
        // afterwards, so that load does not pass through the radio group listener.
        initViews();
        initListeners();
        return rootView;
    }

    private void initListeners() {
        industry_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Cleared so GET_DATA_SUCCESS skips onRefreshComplete; onPostExecute ends the
                // refresh once the task wakes.
                flag = false;
                new GetDataTask().execute();
            }

        });

        industry_listview.setOnScrollListener(mScrollListener);
        // Each check change sets type before calling showTextColor, because showTextColor reloads
        // page 1 through initDataList using that type.
        rg_button
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_investment:
                                type = 1;
                                showTextColor(rb_investment, "投资理财");
                                break;
                            case R.id.rb_pension:
                                type = 3;
                                showTextColor(rb_pension, "少儿养老");
                                break;
                            case R.id.rb_medicare:
                                type = 2;
                                showTextColor(rb_medicare, "医疗保障");
                                break;
                            case R.id.rb_claimsdata:
                                type = 4;
                                showTextColor(rb_claimsdata, "理赔数据");
                                break;
                        }
                    }
                });
    }

    /**
     * Marks the adapter busy only while flinging, and redraws the list on every scroll state
     * change so rows are rebuilt when scrolling settles.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    adapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    adapter.setFlagBusy(true);
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    };

    /**
     * Bridges the pull-to-refresh callback to the handler-driven load: the background thread waits
     * while the handler's thread requests and receives the page.
     */
    private class GetDataTask extends
            AsyncTask<Void, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(Void... params) {

            // Loading is posted to the main thread so kdb.getLists runs there with the current
            // page and type; results return through OnHttpTaskSuccess, not through this method.
            // Block until the handler signals that the next page has arrived
            // (the load is posted while holding the monitor, so that signal cannot come first).
            try {
                synchronized (mThread) {
                    mHandler.sendEmptyMessage(GET_DATA);
                    mThread.wait();
                }
            } catch (InterruptedException e) {
                // If interrupted, the task still returns and ends the refresh even though no reply
                // may have arrived.
                e.printStackTrace();
            }
            // Returns the shared list itself; onPostExecute ignores result and only redraws from
            // dataList.
            return dataList;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            adapter.notifyDataSetChanged();
            industry_listview.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Resets all four buttons to the default colour, highlights the chosen one, shows its title
     * and restarts loading for the current type.
     */
    private void showTextColor(RadioButton rb_select, String title) {
        rb_investment.setTextColor(getResources().getColor(
                R.color.orange_default));
        rb_pension.setTextColor(getResources().getColor(R.color.orange_default));
        rb_medicare.setTextColor(getResources()
                .getColor(R.color.orange_default));
        rb_claimsdata.setTextColor(getResources().getColor(
                R.color.orange_default));
        rb_select
                .setTextColor(getResources().getColor(R.color.orange_color));
        tv_title.setText(title);
        initDataList();
    }

    private void getListData(int page, int pageSize) {
        kdb.getLists(type, page, pageSize);
    }

    /**
     * Clears the list in place, so the new adapter wraps the same dataList object that
     * OnHttpTaskSuccess appends to; setting flag makes the first reply end the refresh indicator.
     * Page size here and in GET_DATA is 10.
     */
    private void initDataList() {
        if (null != dataList) {
            dataList.clear();
        }
        page = 1;
        flag = true;

        // 在listview里实例化adapter
        adapter = new IndustryAdapter(getActivity(), dataList);
        industry_listview.setAdapter(adapter);
        getListData(page, 10);
    }

    /**
     * Hides the header's return and save buttons and sets its title text.
     */
    private void sethead() {

        Button btn_return = (Button) rootView.findViewById(R.id.btn_head_return);
        Button btn_save = (Button) rootView.findViewById(R.id.btn_head_save);
        TextView txt_head_content = (TextView) rootView
                .findViewById(R.id.txt_head_content);
        btn_return.setVisibility(View.GONE);
        btn_save.setVisibility(View.GONE);
        txt_head_content.setText(getString(R.string.IndustryData));
    }

    public void initViews() {
        ll_progressbar = (LinearLayout) rootView
                .findViewById(R.id.ll_progressbar);
        rg_button = (RadioGroup) rootView
                .findViewById(R.id.rg_industrydata_fragment_button);
        rb_investment = (RadioButton) rootView
                .findViewById(R.id.rb_investment);
        rb_pension = (RadioButton) rootView.findViewById(R.id.rb_pension);
        rb_medicare = (RadioButton) rootView.findViewById(R.id.rb_medicare);
        rb_claimsdata = (RadioButton) rootView.findViewById(R.id.rb_claimsdata);

        industry_listview = (PullToRefreshListView) rootView
                .findViewById(R.id.industry_listview);
        tv_title = (TextView) rootView
                .findViewById(R.id.tv_industrydata_fragment_title);
        ipPromptedload = (ImageView) rootView
                .findViewById(R.id.industr_img_Promptedload);
        // Must follow the view lookups, since showTextColor touches the radio buttons and title
        // and initDataList sets the list adapter.
        inits();
        // Online, the placeholder shows a no-data picture; offline it shows a network picture and
        // the list is hidden, though inits has already requested the first page.
        if (NetworkUtil.checkNet(getActivity())) {
            ipPromptedload.setImageResource(R.drawable.bg_reloading_nodata);
        } else {
            ipPromptedload.setImageResource(R.drawable.bg_reloading_network);
            industry_listview.setVisibility(View.GONE);
        }
    }

    private void inits() {
        // kdb must exist before showTextColor, whose initDataList calls getListData; replies are
        // tagged "result", the tag OnHttpTaskSuccess filters on.
        kdb = new KnowledgeBean(getHttpTaskHandler(), "result");
        // showTextColor does not set type, so the starting category is fixed here.
        type = 1;
        showTextColor(rb_investment, "投资理财");
    }

    @Override
    public void OnHttpTaskSuccess(HttpTaskResult result) {
        // Replies with any other tag are ignored entirely, so they send no notify.
        if ("result".equals(result.type)) {
            ll_progressbar.setVisibility(View.GONE);
            List<Map<String, String>> lists = result.getResultDatas();
            // Non-empty pages are appended in order and page advances by one, e.g. page 1 with 10
            // rows leaves page at 2; an empty page leaves page unchanged, so the next pull asks
            // for the same page.
            if (lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    dataList.add(lists.get(i));
                }
                page++;
                adapter.notifyDataSetChanged();
            } else {
                mHandler.sendEmptyMessage(GET_DATA_NULL);
            }
            // Queued after every reply tagged "result", empty or not, so a task waiting in
            // doInBackground is woken in both cases.
            mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
        }
    }
}
