/*
 * Lists parcelable choices from the intent and finishes with the tapped one as its result. Each
 * row's label comes from nameOf and a tap goes to choose, which either returns at once or first
 * posts act 59 and returns only after a reply with status "1". BudgetActivity reuses the whole
 * flow by setting mKey and mTitle in its constructor and overriding nameOf.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Apartment;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Single choice of an apartment type from the list under "type_apartments"; the choice goes back
 * under the same key. With "type_apartment" 0 (the profile) it is saved on the server first.
 */
public class ApartmentActivity extends BaseActivity {
    /**
     * The only type_apartment value that triggers the server save; a missing extra reads as -1 and
     * so returns directly.
     */
    public static final int TYPE_MODIFY_APARTMENT = 0;
    /**
     * Key for both the incoming list and the returned choice; a subclass constructor can change it
     * because constructors run before onCreate reads it.
     */
    protected String mKey = "type_apartments";
    protected String mTitle = "选择户型";
    private ArrayList<Parcelable> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apartment);
        ToolbarUtils.show(this, (Toolbar) findViewById(R.id.toolBar_apartment), true, mTitle);
        // The caller must put the list under mKey; the adapter calls size() and get() on it with
        // no fallback.
        mItems = getIntent().getParcelableArrayListExtra(mKey);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView_apartment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous holder is enough because onBindViewHolder looks up the text
                // view each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_demand, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Parcelable item = mItems.get(position);
                TextView tvDemand = (TextView) holder.itemView.findViewById(R.id.tv_demand);
                tvDemand.setText(nameOf(item));
                tvDemand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        });
    }

    /**
     * Turns a list entry into its row label; this version casts to Apartment, so a subclass with
     * other item types must override it.
     */
    protected String nameOf(Parcelable item) {
        return ((Apartment) item).apartment_name;
    }

    private void choose(final Parcelable item) {
        if (getIntent().getIntExtra("type_apartment", -1) != TYPE_MODIFY_APARTMENT) {
            returnChoice(item);
            return;
        }
        // act 59 of mod 1 saves apartment_id as apartmentType; the choice goes back only on status
        // "1", otherwise the reply's info is shown and the screen stays open.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "59");
        params.put("apartmentType", ((Apartment) item).apartment_id);
        doPost(new GsonRequest<>("https://api.example/index.php/api/main", NonData.class, params,
                new Response.Listener<NonData>() {
                    @Override
                    public void onResponse(NonData response) {
                        if (TextUtils.equals(response.status, "1")) {
                            ToastUtils.show(ApartmentActivity.this, "修改成功");
                            returnChoice(item);
                        } else {
                            ToastUtils.show(ApartmentActivity.this, response.info);
                        }
                    }
                }, errorListener()));
    }

    /**
     * Puts the item back under mKey with RESULT_OK and closes, so the caller reads it by the same
     * key it sent.
     */
    private void returnChoice(Parcelable item) {
        Intent data = new Intent();
        data.putExtra(mKey, item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes without setResult, so the caller sees RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
