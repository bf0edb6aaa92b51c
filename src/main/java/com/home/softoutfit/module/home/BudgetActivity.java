package com.home.softoutfit.module.home;

import android.os.Parcelable;

import com.home.softoutfit.model.Budget;

/**
 * Single choice of a budget from the list under "type_budget"; the choice goes back under the same key.
 */
public class BudgetActivity extends ApartmentActivity {

    public BudgetActivity() {
        mKey = "type_budget";
        mTitle = "选择预算";
    }

    @Override
    protected String nameOf(Parcelable item) {
        return ((Budget) item).budget_name;
    }
}
