/*
 * Lists search results passed in the intent and opens the chosen one in
 * GeneralSkillsDetailActivity. onCreate reads the parcelable list and falls back to an empty list
 * when it is missing. It then wires the toolbar as a back control and binds a small adapter whose
 * rows show each result's two text fields. Tapping a row starts the detail screen with the
 * result's id as the item position and its child index, then closes this screen. An empty list
 * shows the no-results text instead.
 */
package com.ralsadex.usercare.ui.activity.manuals;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户手册界面检索结果列表
 */
public class GeneralSkillsSearchResultActivity extends BaseActivity {

  /**
   * Never null after onCreate, since a missing extra becomes an empty list.
   */
  private List<SearchResult> results = null;

  @Override
  @SuppressLint("NewApi")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_result);
    getMDActionBar().setDisplayHomeAsUpEnabled(true);
    getMDActionBar().setHomeButtonEnabled(true);
    results = getIntent().getParcelableArrayListExtra("search_result_list");
    if (results == null) {
      results = new ArrayList<SearchResult>();
    }
    setupBackButton();
    setupList();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return true;
  }

  /**
   * 初始化返回按钮
   */
  private void setupBackButton() {
    View titleIcon = findViewById(R.id.toolbar);
    // Any tap on the toolbar acts as back.
    titleIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * 初始化列表
   */
  private void setupList() {
    ListView listView = (ListView) findViewById(R.id.listView);
    TextView textView = (TextView) findViewById(R.id.tvNoResults);
    listView.setAdapter(new SearchResultAdapter());
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes results directly because getCount and getItem read the same list.
        SearchResult obj = results.get(position);
        openDetail(obj._id, obj.childIndex);
        // Finishing here means that going back from the detail screen skips the result list.
        GeneralSkillsSearchResultActivity.this.finish();
      }
    });
    if (results.size() > 0) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 打开检索到的 项目
   *
   * @param itemPosition
   * @param childPosition
   */
  private void openDetail(int itemPosition, int childPosition) {
    Intent intent = new Intent(this.getApplicationContext(), GeneralSkillsDetailActivity.class);
    // Only the two positions are sent, with no colour index or tag, so the detail screen falls
    // back to -1 and null.
    intent.putExtra("item_postition", itemPosition);
    intent.putExtra("child_postition", childPosition);
    startActivity(intent);
  }

  private class SearchResultAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return results.size();
    }

    @Override
    public Object getItem(int position) {
      return results.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Inflates a row only when no recycled view is given, and keeps its two TextViews in a
      // ViewHolder tag so reuse skips findViewById.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.item_search_result_list, null);
        holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.text1);
        // The subtitle view is looked up with the support library's text2 id, not the app's R.
        holder.subtitle = (TextView) convertView.findViewById(android.support.v4.R.id.text2);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      SearchResult obj = results.get(position);
      holder.title.setText(obj.text1);
      holder.subtitle.setText(obj.text2);
      return convertView;
    }

    private class ViewHolder {
      public TextView title;
      public TextView subtitle;
    }
  }
}
