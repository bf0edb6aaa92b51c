/*
 * Shows confirmed bookings as a list grouped under date headers, loaded ten at a time from the
 * server. A pull from the top reloads page one and a pull from the bottom requests the next page,
 * and both go through getConfirmBooking. Each successful reply adds its bookings to mMapBooking,
 * keyed by date, and generateDataSet then rebuilds the adapter's row list mItems from the whole
 * map. mCurrPage, hasMore and isRefresh carry paging state between replies, and both success and
 * error handlers stop the two spinners.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 确认的预约
 */
public class ConfirmBookingFragment extends BaseFragment {

    /**
     * Page to request on the next load-more; it starts at 1 and advances only after a full page
     * arrives.
     */
    private int mCurrPage = 1;
    /**
     * Set by a top refresh so that the next successful reply wipes the old rows before adding new
     * ones; cleared after every reply or error.
     */
    private boolean isRefresh = false;
    /**
     * True only when the last reply held at least 10 bookings; load-more sends no request while it
     * is false.
     */
    private boolean hasMore = false;

    private PinnedSectionListView mListView;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    private ABaseLinearLayoutManager mLayoutManager;
    private FastScrollAdapter mBookingAdapter;
    private List<ItemBooking> mItems;
    private List<Booking> mBookings;
    /**
     * Bookings grouped by booking_date; being a LinkedHashMap, sections keep the order in which
     * each date first appeared across all pages loaded.
     */
    private LinkedHashMap<String, List<Booking>> mMapBooking;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_confirm,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PinnedSectionListView) view.findViewById(R.id.lv_booking_confirm);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_booking_confirm);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_booking_confirm);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lists and map are created here, before any request is sent, because both response
        // handlers write into them.
        mItems = new ArrayList<>();
        mMapBooking = new LinkedHashMap<>();
        mBookings = new ArrayList<>();
        mBookingAdapter = new FastScrollAdapter(getActivity(), mItems, 1);
        mListView.setAdapter(mBookingAdapter);

        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRefreshTop.setColorSchemeColors(0xff2c80e3);

        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, since no reply will arrive to
                // stop it.
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshTop.setRefreshing(false);
                    return;
                }
                // Always asks for page 1; the success handler resets mCurrPage when it sees
                // isRefresh.
                isRefresh = true;
                getConfirmBooking("1");
            }
        });

        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshBottom.setRefreshing(false);
                } else if (hasMore) {
                    getConfirmBooking(mCurrPage + "");
                } else {
                    mRefreshBottom.setRefreshing(false);
                }
            }
        });

        // First load uses mCurrPage, which is still 1 at this point.
        getConfirmBooking(mCurrPage + "");
    }

    /**
     * 获取确认的预约列表
     */
    private void getConfirmBooking(String pageIndex) {
        // pageCount 10 matches the full-page test in successfulListener; the TreeMap keeps the
        // parameters ordered by key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "60");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", "10");
        params.put("type", "1");

        GsonRequest<BookingData> gsonRequest = new GsonRequest<>(
                "https://api.home.example/index.php/api/main",
                BookingData.class,
                params,
                successfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<BookingData> successfulListener() {
        return new Response.Listener<BookingData>() {
            @Override
            public void onResponse(BookingData response) {
                // Any status other than "1" leaves the list unchanged, but the spinners below are
                // still stopped.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mItems.clear();
                        mMapBooking.clear();
                        // Reset to 1 so the full-page check below moves it to 2, the page that
                        // follows the reloaded one.
                        mCurrPage = 1;
                    }
                    for (Booking booking : response.data) {
                        String booking_date = booking.booking_date;
                        // A date already seen on an earlier page gets its bookings appended to the
                        // existing section instead of a second header.
                        if (!mMapBooking.containsKey(booking_date)) {
                            ArrayList<Booking> bookings = new ArrayList<>();
                            bookings.add(booking);
                            mMapBooking.put(booking_date, bookings);
                        } else {
                            List<Booking> bookings = mMapBooking.get(booking_date);
                            bookings.add(booking);
                        }
                    }
                    generateDataSet();
                    mBookingAdapter.notifyDataSetChanged();

                    // Example: 10 bookings on page 1 set mCurrPage to 2 and hasMore true; 7
                    // bookings leave mCurrPage unchanged and set hasMore false.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Keeps the inherited error handling and adds stopping both spinners and clearing the
        // refresh flag.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    /**
     * Flattens mMapBooking into adapter rows: a header of type 1 per date, followed by a type 0
     * row for each booking of that date. Example: date A with two bookings and date B with one
     * give rows A(list 0, item -1), booking(list 1, item 0), booking(list 2, item 1), B(list 3,
     * section 1), booking(list 4, item 0).
     */
    public void generateDataSet() {
        int sectionsNumber = mMapBooking.size();
        int sectionPosition = 0, listPosition = 0;

        // The list is rebuilt from the whole map, so drop the previous rows
        mItems.clear();
        mBookingAdapter.prepareSections(sectionsNumber + 1);
        // Keys are taken in map order, so section indexes follow the order in which dates were
        // first added.
        Object[] keyObject = mMapBooking.keySet().toArray();
        for (int i = 0; i < sectionsNumber; i++) {

            String key = keyObject[i].toString();

            // Section header for one booking date
            ItemBooking section = new ItemBooking(1, key);
            // listPosition counts every row, headers included, while itemPosition restarts at 0 in
            // each section and is -1 for headers.
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            section.itemPosition = -1;
            mBookingAdapter.onSectionAdded(section, sectionPosition);
            mItems.add(section);

            List<Booking> mSubs = mMapBooking.get(key);
            // Bookings of that date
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
