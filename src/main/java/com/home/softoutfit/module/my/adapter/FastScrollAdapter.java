/*
 * Adds a SectionIndexer on top of BookingAdapter for fast scrolling. The section array is sized by
 * prepareSections and filled by onSectionAdded, which must both run before any lookup. Both
 * lookups clamp an index that is too high to the last entry; with 3 sections, a request for
 * section 5 returns section 2's list position.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.home.softoutfit.model.ItemBooking;

import java.util.List;

public class FastScrollAdapter extends BookingAdapter implements SectionIndexer {
    private ItemBooking[] sections;

    public FastScrollAdapter(Context context, List<ItemBooking> items, int type) {
        super(context, items, type);
    }

    @Override
    public void prepareSections(int sectionsNumber) {
        sections = new ItemBooking[sectionsNumber];
    }

    @Override
    public void onSectionAdded(ItemBooking section, int sectionPosition) {
        sections[sectionPosition] = section;
    }

    @Override
    public ItemBooking[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sections.length) {
            section = sections.length - 1;
        }
        return sections[section].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        return getItem(position).sectionPosition;
    }

}
