/*
 * Loads unconfirmed bookings ten per page with a POST request. It groups them by booking_date and
 * shows them as a pinned-section list of date headers and booking rows. onViewCreated finds the
 * views, and onActivityCreated builds the list state, wires the top pull-to-refresh and bottom
 * load-more, then starts the first request under a loading dialog. All callbacks share mCurrPage,
 * isRefresh and hasMore. The success listener merges each page into mMapBooking, and
 * generateDataSet then flattens the map into mItems for FastScrollAdapter.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.PinnedSectionListView;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.model.Booking;
import com.home.softoutfit.model.BookingData;
import com.home.softoutfit.model.ItemBooking;
import com.home.softoutfit.module.my.adapter.FastScrollAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class UnConfirmBookingFragment extends BaseFragment {

    private PinnedSectionListView mListView;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;

    private ABaseLinearLayoutManager mLayoutManager;
    private List<ItemBooking> mItems;
    /**
     * Date to bookings. Being a LinkedHashMap, it keeps dates in the order they were first
     * received, which becomes the order of the sections.
     */
    private LinkedHashMap<String, List<Booking>> mMapBooking;

    private List<Booking> mBookings;
    private FastScrollAdapter mBookingAdapter;
    /**
     * The next page to request. It advances only after a full page arrives.
     */
    private int mCurrPage = 1;
    /**
     * Set by the top refresh so the next successful reply drops all grouped data before merging.
     * Cleared after every reply or error.
     */
    private boolean isRefresh = false;
    /**
     * True only when the last page held at least ten bookings; load-more does nothing while it is
     * false.
     */
    private boolean hasMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_unconfirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PinnedSectionListView) view.findViewById(R.id.lv_booking_unConfirm);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_booking_unConfirm);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_booking_unConfirm);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mItems = new ArrayList<>();
        mMapBooking = new LinkedHashMap<>();
        mBookings = new ArrayList<>();
        // generateDataSet fills mItems in place, and notifyDataSetChanged is called afterwards.
        mBookingAdapter = new FastScrollAdapter(getActivity(), mItems, 0);
        mListView.setAdapter(mBookingAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is at the top, so a downward
                // drag in the middle scrolls the list instead.
                mRefreshTop.setEnabled(firstVisibleItem == 0);
            }
        });

        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 判断网络连接状况
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshTop.setRefreshing(false);
                } else {
                    // Page 1 is requested with isRefresh set, so the reply replaces the grouped
                    // data instead of adding to it.
                    isRefresh = true;
                    mCurrPage = 1;
                    getUnConfirmBooking(mCurrPage + "");
                }

            }
        });

        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 判断网络连接状况
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshBottom.setRefreshing(false);
                } else {
                    if (hasMore) {
                        getUnConfirmBooking(mCurrPage + "");
                    } else {
                        // With nothing more to load, the spinner is stopped at once and no request
                        // is sent.
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });
        // The dialog is dismissed in both the success and the error listener.
        ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
        getUnConfirmBooking(mCurrPage + "");
    }

    private void getUnConfirmBooking(String pageIndex) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "60");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", "10");
        params.put("type", "0");
        GsonRequest<BookingData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", BookingData.class, params, successfulListener(), unConfirmErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<BookingData> successfulListener() {
        return new Response.Listener<BookingData>() {
            @Override
            public void onResponse(BookingData response) {
                ProgressDialogCommon.dismissLoading();
                // A reply whose status is not "1" leaves the data and paging unchanged, but the
                // spinners are still stopped below.
                if (TextUtils.equals(response.status, "1")) {

                    if (isRefresh) {
                        mItems.clear();
                        mMapBooking.clear();
                    }
                    // Example: bookings dated A, B, A give A:[1st, 3rd] and B:[2nd]. A later page
                    // with another A booking appends to the existing A group instead of adding a
                    // new section.
                    for (Booking booking : response.data) {
                        String booking_date = booking.booking_date;
                        if (mMapBooking.containsKey(booking_date)) {
                            List<Booking> bookings = mMapBooking.get(booking_date);
                            bookings.add(booking);
                        } else {
                            List<Booking> bookingList = new ArrayList<>();
                            bookingList.add(booking);
                            mMapBooking.put(booking_date, bookingList);
                        }
                    }

                    generateDataSet();
                    mBookingAdapter.notifyDataSetChanged();

                    // Ten matches the pageCount sent. A full page of 10 moves mCurrPage from 1 to
                    // 2 and allows load-more; 7 bookings mark the end.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }

                isRefresh = false;
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
            }
        };
    }

    protected Response.ErrorListener unConfirmErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the dialog and resets the refresh state without showing anything to
                // the user.
                ProgressDialogCommon.dismissLoading();
                isRefresh = false;
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
            }
        };
    }

    /**
     * Flattens mMapBooking into mItems. Example: {A:[x,y], B:[z]} gives header A (section 0, list
     * 0, item -1), x (0,1,0), y (0,2,1), header B (1,3,-1), z (1,4,0). The adapter is told about
     * each header's section index.
     */
    public void generateDataSet() {
        // the whole list is rebuilt from the map, so drop the previous entries
        mItems.clear();
        int sectionsNumber = mMapBooking.size();
        // The adapter is prepared for one more section than there are dates.
        mBookingAdapter.prepareSections(sectionsNumber + 1);
        int sectionPosition = 0, listPosition = 0;
        Object[] keySet = mMapBooking.keySet().toArray();
        for (int i = 0; i < sectionsNumber; i++) {
            String key = keySet[i].toString();
            // Headers are built with 1 and booking rows with 0 as the first argument; a header's
            // text is its date key.
            ItemBooking section = new ItemBooking(1, key);
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            section.itemPosition = -1;
            mBookingAdapter.onSectionAdded(section, sectionPosition);
            mItems.add(section);
            List<Booking> mSubs = mMapBooking.get(key);
            int itemsNumber = mSubs.size();
            for (int j = 0; j < itemsNumber; j++) {
                ItemBooking item = new ItemBooking(0, mSubs.get(j).name);
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                item.itemPosition = j;
                item.booking = mSubs.get(j);
                mItems.add(item);
            }
            sectionPosition++;
        }
    }
}
