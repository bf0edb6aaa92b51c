/*
 * Feeds a pinned-section ListView with two kinds of rows, which are section headers (view type 1,
 * kept pinned) and booking rows (view type 0); each ItemBooking carries its own type. Booking rows
 * show a morning or afternoon label, the start and end times, the name and the mobile number, and
 * open a detail screen when tapped. When the adapter is built with type 0, the rows also show a
 * confirm button. Confirming posts the booking id with the stored cookie and, on a success status,
 * removes that row from the adapter. prepareSections and onSectionAdded are empty hooks that
 * FastScrollAdapter fills in.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.PinnedSectionListView;
import com.home.softoutfit.model.Booking;
import com.home.softoutfit.model.ItemBooking;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.module.my.BookingDetailActivity;
import com.home.softoutfit.util.DateFormatUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BookingAdapter extends ArrayAdapter<ItemBooking> implements PinnedSectionListView.PinnedSectionListAdapter {

	private final int[] COLORS = new int[]{
		android.R.color.darker_gray,
	};

	private Context mContext;
	/**
	 * Chosen by the caller; only 0 makes the confirm button visible.
	 */
	private int mType;

	public BookingAdapter(Context context, List<ItemBooking> items, int type) {
		super(context, 0, items);
		mType = type;
		mContext = context;
	}

	/**
	 * Receives the number of sections. It does nothing here so that subclasses can keep a section
	 * index.
	 */
	protected void prepareSections(int sectionsNumber) {
	}

	protected void onSectionAdded(ItemBooking section, int sectionPosition) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ItemBooking item = getItem(position);
		final int type = getItemViewType(position);
		ViewHolder holder;

		// A view is inflated only when none is recycled. Because getViewTypeCount returns 2, the
		// ListView hands back a view of the same type, so the tag casts below match.
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking, parent, false);

					holder = new ViewHolder();
					holder.tvDate = (TextView) convertView.findViewById(R.id.tv_booking_date);
					holder.tvTimeFrom = (TextView) convertView.findViewById(R.id.tv_booking_timeFrom);
					holder.tvTimeTo = (TextView) convertView.findViewById(R.id.tv_booking_timeTo);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_booking_name);
					holder.tvMobile = (TextView) convertView.findViewById(R.id.tv_booking_mobile);
					holder.btnConfirm = (Button) convertView.findViewById(R.id.btn_booking_confirm);
					holder.rlyDetail = (RelativeLayout) convertView.findViewById(R.id.rly_booking_detail);

					convertView.setTag(holder);

					break;
				case 1:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_section, parent, false);

					SectionViewHolder sectionViewHolder = new SectionViewHolder();
					sectionViewHolder.tvSection = (TextView) convertView.findViewById(R.id.tv_booking_section);
					convertView.setTag(sectionViewHolder);

					break;
			}
		}


		switch (type) {
			case 0:
				holder = (ViewHolder) convertView.getTag();

				final Booking booking = item.booking;
				// Timestamps come in seconds; append "000" to get milliseconds
				String time = DateFormatUtils.formatHour(booking.begin_time + "000");
				// The formatted hour is parsed as a number: 12 or less gets the morning label and
				// anything higher gets the afternoon label. For example "12" shows 上午 and "13"
				// shows 下午.
				if (Integer.parseInt(time) <= 12) {
					holder.tvDate.setText("上午");
				} else {
					holder.tvDate.setText("下午");
				}
				String beginTime = DateFormatUtils.formatTime(booking.begin_time + "000");
				String endTime = DateFormatUtils.formatTime(booking.end_time + "000");

				holder.tvName.setText(booking.name);
				holder.tvTimeFrom.setText(beginTime);
				holder.tvTimeTo.setText(endTime);
				holder.tvMobile.setText(booking.mobile);

				if (mType == 0) {
					holder.btnConfirm.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the button's space, so the rows keep the
					// same layout whatever mType is.
					holder.btnConfirm.setVisibility(View.INVISIBLE);
				}

				// The listeners are reset on every call so that a recycled row acts on the booking
				// it now shows.
				holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's position is captured here and used after the server answers to
						// find the item to remove.
						confirmBooking(booking.booking_id, position);
					}
				});

				holder.rlyDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent detail = new Intent(mContext, BookingDetailActivity.class);
						detail.putExtra("booking_id", booking.booking_id);
						mContext.startActivity(detail);
					}
				});

				break;
			case 1:
				SectionViewHolder sectionViewHolder = (SectionViewHolder) convertView.getTag();
				sectionViewHolder.tvSection.setText(item.text);

				break;
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvDate;
		public TextView tvTimeFrom;
		public TextView tvTimeTo;
		public TextView tvName;
		public TextView tvMobile;
		public Button btnConfirm;
		public RelativeLayout rlyDetail;
	}

	public class SectionViewHolder {
		public TextView tvSection;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must only return 0 or 1, because the ListView keeps one recycle pool per
		// type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section headers stay pinned while the list scrolls.
		return viewType == 1;
	}

	/**
	 * Shows a progress dialog that both callbacks dismiss, and sends the cookie saved in
	 * preferences as a request header.
	 */
	private void confirmBooking(String bookingId, final int position) {
		ProgressDialogUtils.show(mContext, "正在确认...");
		AjaxParams params = new AjaxParams();
		params.put("mod", "1");
		params.put("act", "61");
		params.put("booking_id", bookingId);
		FinalHttp http = new FinalHttp();
		http.addHeader("Cookie", PreferenceUtils.getCookie(mContext));
		http.post("https://api.homeapp.example/index.php/api/main", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				ProgressDialogUtils.dismiss();
				Gson gson = new Gson();
				NonData nonData = gson.fromJson(s, NonData.class);
				if (TextUtils.equals(nonData.status, "1")) {
					// ArrayAdapter.remove drops the item and refreshes the list, so the confirmed
					// booking disappears from view.
					remove(getItem(position));
					ToastUtils.show(mContext, "已确认");
				} else {
					ToastUtils.show(mContext, nonData.info);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the dialog is closed, and the row stays in place with no message
				// shown.
				ProgressDialogUtils.dismiss();
			}
		});
	}
}
