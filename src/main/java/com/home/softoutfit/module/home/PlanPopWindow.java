/*
 * Builds a full-screen filter popup that shows the sub-options of four categories ("风格", "色系",
 * "面积", "户型") in one RecyclerView and reports the chosen filters as JSON. The constructor splits
 * the incoming Classify list into one SubClassify list and one PlanType per category, and each
 * list starts with a "全部" entry whose id is empty. updateTypeData swaps which list the shared
 * adapter shows and records that category in mCurrType. The row click handler reads mCurrType to
 * decide which PlanType to change. Each click updates the shared mTypes list, serializes it with
 * Gson, passes the string to the listener and dismisses the popup.
 */
package com.home.softoutfit.module.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Classify;
import com.home.softoutfit.model.PlanType;
import com.home.softoutfit.model.SubClassify;

import java.util.ArrayList;
import java.util.List;

public class PlanPopWindow extends PopupWindow {
    private Context mContext;
    private RecyclerView mRvStylePlan;
    private LinearLayout mLlyStylePlan;

    /**
     * Option lists per category; a list stays empty if classifies has no entry with that name, so
     * the adapter then shows no rows and no click can reach that category's PlanType.
     */
    private List<SubClassify> mStyles;
    private List<SubClassify> mHues;
    private List<SubClassify> mAreas;
    private List<SubClassify> mApartments;
    /**
     * Filters currently chosen, serialized on every click; it holds at most one PlanType per
     * category because the same four objects are the only ones ever added or removed.
     */
    private List<PlanType> mTypes = new ArrayList<>();
    private StylePlanAdapter mStylePlanAdapter;

    /**
     * One PlanType per category, whose parent_id is the category's search_field; child_id is
     * overwritten in place on each click, so a PlanType already in mTypes reflects the new pick
     * without being added again.
     */
    private PlanType mTypeStyle;
    private PlanType mTypeHue;
    private PlanType mTypeArea;
    private PlanType mTypeApartment;
    /**
     * Category whose list is on screen; it starts at 0, which matches the style list the adapter
     * is built with.
     */
    private int mCurrType;

    /**
     * Category codes for updateTypeData; both switch statements compare against the literals 0 to
     * 3, so these values must stay equal to those literals.
     */
    public static int sStyleType = 0;
    public static int sHueType = 1;
    public static int sAreaType = 2;
    public static int sApartmentType = 3;

    public OnPlanTypeSelectedListener onPlanTypeSelectedListener;


    public PlanPopWindow(Context context, List<Classify> classifies) {

        mContext = context;
        // Inflated with a null parent because this view becomes the popup's own content in config.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_plan, null);
        initView(view);
        config(view, context);
        mRvStylePlan.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mStyles = new ArrayList<>();
        mHues = new ArrayList<>();
        mAreas = new ArrayList<>();
        mApartments = new ArrayList<>();
        // Names that match none of the four cases are ignored. For a match, the "全部" row goes
        // first, then the server's subs, so subs [A, B] give rows [全部, A, B].
        for (Classify classify : classifies) {
            switch (classify.classify_name) {
                case "风格":
                    mStyles.add(new SubClassify("全部", ""));
                    mStyles.addAll(classify.subs);
                    mTypeStyle = new PlanType();
                    mTypeStyle.parent_id = classify.search_field;
                    break;
                case "色系":
                    mHues.add(new SubClassify("全部", ""));
                    mHues.addAll(classify.subs);
                    mTypeHue = new PlanType();
                    mTypeHue.parent_id = classify.search_field;
                    break;
                case "面积":
                    mAreas.add(new SubClassify("全部", ""));
                    mAreas.addAll(classify.subs);
                    mTypeArea = new PlanType();
                    mTypeArea.parent_id = classify.search_field;
                    break;
                case "户型":
                    mApartments.add(new SubClassify("全部", ""));
                    mApartments.addAll(classify.subs);
                    mTypeApartment = new PlanType();
                    mTypeApartment.parent_id = classify.search_field;
                    break;
            }
        }
        // The adapter starts on the style list, in line with mCurrType's initial value of 0.
        mStylePlanAdapter = new StylePlanAdapter(mStyles);
        mRvStylePlan.setAdapter(mStylePlanAdapter);
    }

    private void initView(View view) {
        mLlyStylePlan = (LinearLayout) view.findViewById(R.id.lly_stylePlan);
        mRvStylePlan = (RecyclerView) view.findViewById(R.id.rv_stylePlan);
    }

    /**
     * Makes the popup fill the screen with a transparent background, so the content behind stays
     * visible around the menu layout.
     */
    private void config(View view, Context context) {

        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        // Any touch reaching the root is consumed. On ACTION_UP with y above the menu's top or
        // below its bottom, the popup is dismissed; for example, with the menu spanning 0 to 600,
        // a lift at y 900 closes it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = mLlyStylePlan.getTop();//获取菜单上高度
                int y = (int) event.getY();
                int bottom = mLlyStylePlan.getBottom();//获取菜单底部高度
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        dismiss();//如果点击菜单上部，或者底部，则dismiss
                    }
                }
                return true;
            }
        });
    }

    //根据请求类型更新类型Adapter
    public void updateTypeData(int type) {
        switch (type) {
            case 0:
                mCurrType = sStyleType;
                mStylePlanAdapter.update(mStyles);
                break;
            case 1:
                mCurrType = sHueType;
                mStylePlanAdapter.update(mHues);
                break;
            case 2:
                mCurrType = sAreaType;
                mStylePlanAdapter.update(mAreas);
                break;
            case 3:
                mCurrType = sApartmentType;
                mStylePlanAdapter.update(mApartments);
                break;
        }
    }


    private class StylePlanAdapter extends RecyclerView.Adapter<StylePlanAdapter.StylePlanViewHolder> {
        private List<SubClassify> mPlanTypes;

        public StylePlanAdapter(List<SubClassify> planTypes) {
            mPlanTypes = planTypes;
        }

        //更新数据接口
        public void update(List<SubClassify> classifies) {
            // A null list becomes an empty one, so getItemCount never dereferences null.
            mPlanTypes = classifies == null ? new ArrayList<SubClassify>() : classifies;
            notifyDataSetChanged();
        }

        @Override
        public StylePlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_type, parent, false);
            return new StylePlanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StylePlanViewHolder holder, int position) {
            // A new listener is set on every bind and captures this row's item, so a recycled view
            // always acts on the item it currently shows.
            final SubClassify subClassify = mPlanTypes.get(position);
            holder.tvStylePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the flag across the visible list before marking the tapped row, so
                    // each category shows at most one check mark. The flags live on the
                    // SubClassify objects and survive switching between categories.
                    for (SubClassify type : mPlanTypes) {
                        type.isSelect = false;
                    }
                    subClassify.isSelect = true;
                    switch (mCurrType) {
                        // Example: picking style id "5" when no style filter exists adds
                        // mTypeStyle with child_id "5"; picking another style later only changes
                        // child_id; picking "全部" after that removes it.
                        case 0:
                            mTypeStyle.child_id = subClassify.sub_classify_id;
                            if (mTypes.contains(mTypeStyle)) {
                                //如果包含的时候
                                if (TextUtils.equals(mTypeStyle.child_id, "")) {
                                    //如果是全部，直接删除
                                    mTypes.remove(mTypeStyle);
                                }
                            } else {
                                //当不包含的时候，不管是不是全部，都加入列表
                                mTypes.add(mTypeStyle);
                            }

                            break;
                        case 1:
                            mTypeHue.child_id = subClassify.sub_classify_id;
                            if (mTypes.contains(mTypeHue)) {
                                //如果包含的时候
                                if (TextUtils.equals(mTypeHue.child_id, "")) {
                                    //如果是全部，直接删除
                                    mTypes.remove(mTypeHue);
                                }
                            } else {
                                //当不包含的时候，不管是不是全部，都加入列表
                                mTypes.add(mTypeHue);
                            }
                            break;
                        case 2:
                            mTypeArea.child_id = subClassify.sub_classify_id;
                            if (mTypes.contains(mTypeArea)) {
                                //如果包含的时候
                                if (TextUtils.equals(mTypeArea.child_id, "")) {
                                    //如果是全部，直接删除
                                    mTypes.remove(mTypeArea);
                                }
                            } else {
                                //当不包含的时候，不管是不是全部，都加入列表
                                mTypes.add(mTypeArea);
                            }
                            break;
                        case 3:
                            mTypeApartment.child_id = subClassify.sub_classify_id;
                            if (mTypes.contains(mTypeApartment)) {
                                //如果包含的时候
                                if (TextUtils.equals(mTypeApartment.child_id, "")) {
                                    //如果是全部，直接删除
                                    mTypes.remove(mTypeApartment);
                                }
                            } else {
                                //当不包含的时候，不管是不是全部，都加入列表
                                mTypes.add(mTypeApartment);
                            }
                            break;
                    }
                    // With no filter chosen, the listener receives an empty string rather than
                    // "[]".
                    if (onPlanTypeSelectedListener != null) {
                        String temp = "";
                        if (mTypes.size() > 0) {
                            Gson gson = new Gson();
                            temp = gson.toJson(mTypes);
                        }
                        onPlanTypeSelectedListener.selected(temp);//回传已选择的方案列表
                    }
                    // Redraws the check marks so they are correct the next time the popup is
                    // shown.
                    notifyDataSetChanged();
                    dismiss();
                }
            });
            holder.tvStylePlan.setText(subClassify.sub_classify_name);
            if (subClassify.isSelect) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without this the icon would have zero size.
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_item_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvStylePlan.setCompoundDrawables(null, null, drawable, null);

            } else {
                // Clearing is needed because row views are recycled and may still carry a previous
                // row's mark.
                holder.tvStylePlan.setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public int getItemCount() {
            return mPlanTypes.size();
        }

        public class StylePlanViewHolder extends RecyclerView.ViewHolder {
            public TextView tvStylePlan;

            public StylePlanViewHolder(View view) {
                super(view);
                tvStylePlan = (TextView) view.findViewById(R.id.tv_stylePlan);

            }
        }
    }

    private String getParams() {
        return "";

    }

    public void setOnPlanTypeSelectedListener(OnPlanTypeSelectedListener onPlanTypeSelectedListener) {
        this.onPlanTypeSelectedListener = onPlanTypeSelectedListener;
    }

    public interface OnPlanTypeSelectedListener {
        /**
         * Receives the JSON array of chosen PlanTypes, or an empty string when none remain.
         */
        void selected(String types);//回调接口
    }
}
