/*
 * Lists the saved speech records in a RecyclerView with item dividers, under a toolbar whose
 * navigation icon goes back. initData reads the records from HistoryDatabase, and initViews hands
 * that same list object to the HistoryAdapter, so the adapter shows the rows read at that point.
 * onResume asks the adapter to redraw from that list.
 */
package com.sydatro.multiply.calculator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sydatro.multiply.R;

import app.ui.adapter.HistoryAdapter;
import app.speech.core.model.HistoryRecord;
import app.support.HistoryDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    Context context;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Starts as an empty list so the field is never null; initData replaces it with the list
     * returned by the database.
     */
    private List<HistoryRecord> records = new ArrayList<>();
    @BindView(R.id.toolbar) Toolbar mToolBar;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        records = HistoryDatabase.getInstance(this).getAllRecords();
        // Logs the record count under the history_data tag.
        Log.e("history_data",records.size()+"");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView)findViewById(R.id.rv_history);
        adapter = new HistoryAdapter(records);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        // ItemDividerDecoration draws the separators between rows; the default animator handles
        // row changes.
        recyclerView.addItemDecoration(new ItemDividerDecoration(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        if (mToolBar !=null){
            setSupportActionBar(mToolBar);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolBar.setTitle(R.string.speech);
            mToolBar.setNavigationIcon(R.drawable.ic_back);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The database is not queried again here, so the redraw shows only changes made to the
        // list object the adapter already holds.
        adapter.notifyDataSetChanged();
    }
}
