/*
 * Shows a 150dp-wide popup holding a pinned-section list of categories and reports each pick as a
 * query string. The list has two modes chosen by the static mCurrType: in goods mode a fixed tree
 * from getGoodType allows one pick in total, while in match mode the passed-in tree allows one
 * pick per section, kept in mCurrItems. Rows come from generateDataSet, which puts an "all" header
 * and an "all categories" row first, then each classify's header followed by its subs. A tap
 * updates the selection flags, builds a JSON array via getTypeParams, calls the listener and
 * dismisses the popup.
 */
package com.home.softoutfit.module.match;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.PinnedSectionListView;
import com.home.softoutfit.model.Classify;
import com.home.softoutfit.model.SubClassify;
import com.home.softoutfit.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchTypePopWindow extends PopupWindow {
    // 0为单品，1为搭配
    public static int sGoodType = 0;
    public static int sMatchType = 1;
    /**
     * Static, so every popup instance shares it; its value when the constructor runs decides which
     * tree config loads, and its value at tap time decides the selection rules.
     */
    public static int mCurrType = sGoodType;
    /**
     * Static and reassigned by every constructor, so it refers to the adapter of the most recently
     * built popup.
     */
    public static MatchTypeAdapter mTypeAdapter;
    public OnMatchTypeSelectedListener onMatchTypeSelectedListener;

    private Context mContext;
    private PinnedSectionListView mLvMatchType;
    /**
     * Tree shown in match mode; its order must match the rows, since sectionPosition - 1 indexes
     * it.
     */
    private List<Classify> mClassifyPlans;
    private List<Classify> mClassifyGoods;
    
    /**
     * List positions of the current single pick; 1 is the "全部类别" row, which generateDataSet always
     * places second.
     */
    private int mCurrGoodPos = 1;
    private int mCurrMatchPos = 1;

    /**
     * Match-mode picks keyed by sectionPosition, so it holds at most one row per section.
     */
    private ArrayMap<Integer, Item> mCurrItems;

    public MatchTypePopWindow(Context context, int height, List<Classify> classifies) {
        this.mContext = context;
        this.mClassifyPlans = classifies;
        this.mCurrItems = new ArrayMap<>();
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_match_type, null);
        mLvMatchType = (PinnedSectionListView) view.findViewById(R.id.lv_matchType);
        
        // Must run before config, which may hand mClassifyGoods to generateDataSet.
        getGoodType();
        config(view, height);
    }

    private void config(View view, int height) {
        setContentView(view);
        setAnimationStyle(R.style.match_type_right_pop);
        setOutsideTouchable(true);
        setWidth(DensityUtils.dp2px(mContext, 150));
        setHeight(height);

        mTypeAdapter = new FastScrollAdapter(mContext, R.layout.list_item_match_type, R.id.tv_matchType);
        mLvMatchType.setAdapter(mTypeAdapter);
        mLvMatchType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getItemAtPosition(position);
                // Section headers carry itemPosition -1, so tapping one changes nothing and leaves
                // the popup open.
                if (item.itemPosition != -1) {
                    // 选中之前要将其他的条目设成false
                    if (mCurrType == sGoodType) {
                        // Goods mode is single choice: every row is cleared before the tapped one
                        // is set below.
                        for (int i = 0; i < mTypeAdapter.getCount(); i++) {
                            mTypeAdapter.getItem(i).isSelected = false;
                        }
                        mCurrGoodPos = item.listPosition;
                    } else {
                        if (item.itemPosition == -2) {
                            // 代表"全部"：将其他条目全部设为false, 并清空选中缓存map
                            for (Item i : mCurrItems.values()) {
                                mTypeAdapter.getItem(i.listPosition).isSelected = false;
                            }
                            mCurrItems.clear();
                            mCurrMatchPos = item.listPosition;
                        } else {
                            // 选择某分类下的条目时，取消同分类下其他条目和"全部类别"的选中状态
                            List<SubClassify> subClassifies = mClassifyPlans.get(item.sectionPosition - 1).subs;
                            // Clears every row whose sub id matches any sub of the tapped row's
                            // section, which unselects the earlier pick in that section.
                            for (int i = 0; i < mTypeAdapter.getCount(); i++) {
                                Item row = mTypeAdapter.getItem(i);
                                for (SubClassify subClassify : subClassifies) {
                                    if (TextUtils.equals(row.subClassifyId, subClassify.sub_classify_id)) {
                                        row.isSelected = false;
                                        // 清除缓存
                                        if (mCurrItems.containsValue(row)) {
                                            mCurrItems.remove(row);
                                        }
                                    }
                                }
                            }
                            // 取消"全部类别"的选中状态
                            mTypeAdapter.getItem(1).isSelected = false;
                            // Keyed by section, so this replaces any earlier pick in the same
                            // section while picks in other sections stay, e.g. one curtain and one
                            // lamp type together.
                            mCurrItems.put(item.sectionPosition, item);
                            mCurrMatchPos = item.listPosition;
                        }
                    }

                    item.isSelected = true;
                    mTypeAdapter.notifyDataSetChanged();
                    String params = getTypeParams(item);
                    // A listener must be set before the first tap that selects a row.
                    onMatchTypeSelectedListener.selected(params);
                    dismiss();
                }
            }
        });

        // The tree loaded here follows mCurrType as it is at construction; updateItemSelected
        // reloads it later.
        if (mCurrType == sGoodType) {
            mTypeAdapter.generateDataSet(true, mClassifyGoods);
        } else {
            mTypeAdapter.generateDataSet(true, mClassifyPlans);
        }
        mTypeAdapter.notifyDataSetChanged();
    }

    public void setOnMatchTypeSelectedListener(OnMatchTypeSelectedListener onMatchTypeSelectedListener) {
        this.onMatchTypeSelectedListener = onMatchTypeSelectedListener;
    }

    /**
     * 获取类别查询的参数
     */
    private String getTypeParams(Item item) {
        // Result is "" for "全部类别"; otherwise it is a JSON array of {parent_id, child_id} objects,
        // one in goods mode and one per mCurrItems entry in match mode.
        int secPos = item.sectionPosition;
        int itemPos = item.itemPosition;
        String styleIds;
        Gson gson = new Gson();
        if (itemPos == -2) {
            styleIds = "";
        } else {
            if (mCurrType == sGoodType) {
                MatchTypeStyle style = new MatchTypeStyle();
                // E.g. the first furniture row has sectionPosition 1 and itemPosition 0, so both
                // ids come from mClassifyGoods.get(0) and its subs.get(0).
                style.parent_id = mClassifyGoods.get(secPos - 1).search_field;
                style.child_id = mClassifyGoods.get(secPos - 1).subs.get(itemPos).sub_classify_id;
                styleIds = "[" + gson.toJson(style) + "]";
            } else {
                StringBuilder b = new StringBuilder();

                for (Item i : mCurrItems.values()) {
                    MatchTypeStyle style = new MatchTypeStyle();
                    style.parent_id = mClassifyPlans.get(i.sectionPosition - 1).search_field;
                    style.child_id = mClassifyPlans.get(i.sectionPosition - 1).subs.get(i.itemPosition).sub_classify_id;
                    b.append(gson.toJson(style)).append(",");
                }
                // mCurrItems holds at least the item put by the click handler, so tmp is not
                // empty; cutting the last character drops the trailing comma, turning "{a},{b},"
                // into "[{a},{b}]".
                String tmp = b.toString();
                styleIds = "[" + TextUtils.substring(tmp, 0, tmp.length() - 1) + "]";
            }
        }
        return styleIds;
    }

    /**
     * Re-applies the stored picks after generateDataSet rebuilds the rows, which resets every row
     * except "全部类别" to unselected.
     */
    public void updateItemSelected() {
        int count = mTypeAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mTypeAdapter.getItem(i).isSelected = false;
        }

        if (mCurrType == sGoodType) {
            mTypeAdapter.generateDataSet(true, mClassifyGoods);
            // When another row was picked, the default "全部类别" flag set by generateDataSet must be
            // cleared.
            if (mCurrGoodPos != 1) {
                mTypeAdapter.getItem(1).isSelected = false;
            }
            mTypeAdapter.getItem(mCurrGoodPos).isSelected = true;
            mTypeAdapter.notifyDataSetChanged();
            // Scrolls so the row above the pick is at the top, e.g. mCurrGoodPos 3 scrolls to row
            // 2.
            mLvMatchType.setSelection(mCurrGoodPos - 1);
        } else {
            mTypeAdapter.generateDataSet(true, mClassifyPlans);

            if (mCurrItems.size() > 0) {
                mTypeAdapter.getItem(1).isSelected = false;
            }
            mTypeAdapter.getItem(mCurrMatchPos).isSelected = true;
            // Only the stored listPosition is used; it points at the right new row only while the
            // rebuilt tree has the same order as when the pick was made.
            for (Item i : mCurrItems.values()) {
                mTypeAdapter.getItem(i.listPosition).isSelected = true;
            }
            mTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the fixed goods tree; its order sets the list positions, e.g. row 2 is the first
     * section header and row 3 its first sub, for 57 rows in total.
     */
    private void getGoodType() {
        List<Classify> classifies = new ArrayList<>();

        List<SubClassify> furnitureList = new ArrayList<>();
        furnitureList.add(new SubClassify("架类", "18"));
        furnitureList.add(new SubClassify("镜类", "17"));
        furnitureList.add(new SubClassify("凳类", "16"));
        furnitureList.add(new SubClassify("床类", "15"));
        furnitureList.add(new SubClassify("几类", "14"));
        furnitureList.add(new SubClassify("柜类", "13"));
        furnitureList.add(new SubClassify("椅类", "12"));
        furnitureList.add(new SubClassify("沙发", "10"));
        classifies.add(new Classify("家具", "1", furnitureList));

        List<SubClassify> clothList = new ArrayList<>();
        clothList.add(new SubClassify("毛毯", "54"));
        clothList.add(new SubClassify("桌旗", "53"));
        clothList.add(new SubClassify("厨房类", "52"));
        clothList.add(new SubClassify("餐厅类", "51"));
        clothList.add(new SubClassify("毛毯", "54"));
        clothList.add(new SubClassify("毛毯", "54"));
        clothList.add(new SubClassify("毛毯", "54"));
        classifies.add(new Classify("布艺精品", "8", clothList));

        List<SubClassify> bedList = new ArrayList<>();
        bedList.add(new SubClassify("周边产品(抱枕 靠垫 护腰垫 坐垫)", "50"));
        bedList.add(new SubClassify("被类", "49"));
        bedList.add(new SubClassify("枕类", "48"));
        bedList.add(new SubClassify("散件", "47"));
        bedList.add(new SubClassify("套件", "46"));
        bedList.add(new SubClassify("床垫", "45"));
        classifies.add(new Classify("床上用品", "7", bedList));

        List<SubClassify> curtainList = new ArrayList<>();
        curtainList.add(new SubClassify("电动帘", "44"));
        curtainList.add(new SubClassify("布艺帘", "43"));
        curtainList.add(new SubClassify("百页帘", "42"));
        curtainList.add(new SubClassify("垂直帘", "41"));
        curtainList.add(new SubClassify("褶帘", "40"));
        curtainList.add(new SubClassify("卷帘", "39"));
        classifies.add(new Classify("窗帘", "6", curtainList));

        List<SubClassify> flowerList = new ArrayList<>();
        flowerList.add(new SubClassify("塑料花", "36"));
        flowerList.add(new SubClassify("仿真花", "37"));
        flowerList.add(new SubClassify("绿植", "38"));
        classifies.add(new Classify("花艺", "5", flowerList));

        List<SubClassify> ghList = new ArrayList<>();
        ghList.add(new SubClassify("实物画", "35"));
        ghList.add(new SubClassify("木制画", "34"));
        ghList.add(new SubClassify("动感画", "33"));
        ghList.add(new SubClassify("油画", "32"));
        classifies.add(new Classify("挂画", "4", ghList));

        List<SubClassify> carpetList = new ArrayList<>();
        carpetList.add(new SubClassify("人物", "31"));
        carpetList.add(new SubClassify("图案", "30"));
        carpetList.add(new SubClassify("抽象", "29"));
        carpetList.add(new SubClassify("植物", "28"));
        carpetList.add(new SubClassify("动物", "27"));
        carpetList.add(new SubClassify("几何", "26"));
        carpetList.add(new SubClassify("儿童", "25"));
        carpetList.add(new SubClassify("风景", "24"));
        classifies.add(new Classify("地毯", "3", carpetList));

        List<SubClassify> lighterList = new ArrayList<>();
        lighterList.add(new SubClassify("台灯", "23"));
        lighterList.add(new SubClassify("壁灯", "22"));
        lighterList.add(new SubClassify("落地灯", "21"));
        lighterList.add(new SubClassify("吸顶灯", "20"));
        lighterList.add(new SubClassify("吊灯", "19"));
        classifies.add(new Classify("灯具", "2", lighterList));

        mClassifyGoods = classifies;
    }

    /**
     * Gson writes these two fields under their own names as the JSON keys.
     */
    private class MatchTypeStyle {
        public String parent_id;
        public String child_id;

        public MatchTypeStyle() {
        }
    }

    /**
     * Receives "" for "全部类别" or a JSON array string from getTypeParams.
     */
    public interface OnMatchTypeSelectedListener {
        void selected(String params);
    }

    static class Item {
        /**
         * These values double as the adapter's view types returned by getItemViewType.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public final int type;
        public final String text;
        /**
         * 0 for the "全部" header and "全部类别" row, classify index + 1 otherwise; also the
         * SectionIndexer section index.
         */
        public int sectionPosition;
        public int listPosition;
        /**
         * -1 for headers, -2 for "全部类别", otherwise the index into the classify's subs list.
         */
        public int itemPosition;
        public String parentClassifyId;
        public String subClassifyId;
        public boolean isSelected;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows toString(), so this text becomes the row label.
            return text;
        }
    }

    /**
     * Adds SectionIndexer on top of the adapter by filling the sections array from the hooks
     * called in generateDataSet.
     */
    class FastScrollAdapter extends MatchTypeAdapter implements SectionIndexer {

        /**
         * Indexed by sectionPosition; sized classifies + 1 by prepareSections.
         */
        private Item[] sections;

        public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        protected void prepareSections(int sectionsNumber) {
            sections = new Item[sectionsNumber];
        }

        @Override
        protected void onSectionAdded(Item section, int sectionPosition) {
            sections[sectionPosition] = section;
        }

        @Override
        public Item[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // Section indexes past the end are clamped to the last section.
            if (section >= sections.length) {
                section = sections.length - 1;
            }
            return sections[section].listPosition;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Positions past the end are clamped to the last row.
            if (position >= getCount()) {
                position = getCount() - 1;
            }
            return getItem(position).sectionPosition;
        }
    }

    /**
     * Holds the flat row list and marks headers as the pinned view type for PinnedSectionListView.
     */
    private class MatchTypeAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

        private final int[] COLORS = new int[]{
                android.R.color.darker_gray
        };

        public MatchTypeAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        /**
         * Rows are laid out as header "全部", row "全部类别", then each classify's header and subs; n
         * classifies give n + 1 sections.
         */
        public void generateDataSet(boolean clear, List<Classify> classifies) {
            if (clear) clear();
            final int sectionsNumber = classifies.size();
            // One extra section slot for the "全部" header.
            prepareSections(sectionsNumber+1);
            int sectionPosition = 0, listPosition = 0;

            // 生成一个头部条目为"全部"
            Item sectionAll = new Item(Item.SECTION, "全部");
            sectionAll.sectionPosition = sectionPosition;
            sectionAll.listPosition = listPosition++;
            sectionAll.itemPosition = -1;
            onSectionAdded(sectionAll, sectionPosition);
            add(sectionAll);

            Item itemAll = new Item(Item.ITEM, "全部类别");
            itemAll.sectionPosition = sectionPosition;
            itemAll.listPosition = listPosition++;
            itemAll.itemPosition = -2;
            // "全部类别" starts selected on every rebuild; callers clear it when a specific pick
            // exists.
            itemAll.isSelected = true;
            itemAll.subClassifyId = "-1";
            add(itemAll);
            sectionPosition++;

            for (int i = 0; i < sectionsNumber; i++) {
                Item section = new Item(Item.SECTION, classifies.get(i).classify_name);
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                section.itemPosition = -1;
                onSectionAdded(section, sectionPosition);
                add(section);

                List<SubClassify> subs = classifies.get(i).subs;
                final int itemsNumber = subs.size();
                for (int j = 0; j < itemsNumber; j++) {
                    Item item = new Item(Item.ITEM, subs.get(j).sub_classify_name);
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    item.itemPosition = j;
                    item.subClassifyId = subs.get(j).sub_classify_id;
                    item.parentClassifyId = classifies.get(i).search_field;
                    add(item);
                }

                sectionPosition++;
            }
        }

        /**
         * No-op hooks that FastScrollAdapter overrides to record sections.
         */
        protected void prepareSections(int sectionsNumber) {
        }

        protected void onSectionAdded(Item section, int sectionPosition) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the row layout's root view to be a TextView.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(Color.DKGRAY);
            view.setTag("" + position);

            Item item = getItem(position);
            // Headers get the gray background; since the two view types are recycled separately,
            // that background is not handed to an item row.
            if (item.type == Item.SECTION) {
                view.setBackgroundColor(parent.getResources().getColor(COLORS[0]));
            }

            if (item.isSelected) {
                // setCompoundDrawables uses the drawable's bounds, so they must be set here or the
                // icon has no size.
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_item_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setCompoundDrawables(null, null, drawable, null);
            } else {
                view.setCompoundDrawables(null, null, null, null);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, ITEM and SECTION, matching the values in Item.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == Item.SECTION;
        }
    }
}
