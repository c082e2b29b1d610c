/*
 * Provides a keyword search over the general skill manual texts, with a customised SearchView in
 * the action bar. SearchContentsTask calls loadContents, which reads every item's title and body
 * into sectionContents, a map from group index to child index to text. Each change to the query
 * text calls search, which scans that map case-insensitively and keeps the first matching child of
 * each group as a SearchResult with a snippet and highlight offsets. buildCursor turns the results
 * into a MatrixCursor that SuggestionCursorAdapter shows with the match highlighted. Tapping a row
 * calls openDetail, which uses the row's group and child index to pick and start a detail screen.
 */
package com.ralsadex.usercare.ui.activity.search;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.SearchResult;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.activity.manuals.GeneralSkillsDetailActivity;
import com.ralsadex.usercare.ui.activity.manuals.ManualPageBuilder;
import com.ralsadex.usercare.ui.activity.troubleshoot.TroubleShootingActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("ClickableViewAccessibility")
public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
		SearchView.OnSuggestionListener {

	private View				emptyView;
	private TextView			emptyMessageView;
	private ListView			resultListView	= null;
	private String[]			labels			= null;
	/**
	 * Cursor layout shared by buildCursor and the readers: index 0 holds the group (the "_id"
	 * column a CursorAdapter needs), 1 the title, 2 the snippet, 3 the child index, 4 and 5 the
	 * highlight offsets.
	 */
	private static final String[]	COLUMNS			= { "_id", "text1", "text2", "child_index",
			"highlight_start", "highlight_end" };

	/**
	 * Written once on the loading thread and read on the UI thread; volatile makes the finished
	 * map visible there. While it is null, search finds nothing.
	 */
	private volatile Map<Integer, Map<Integer, String>> sectionContents	= null;

	/**
	 * Latest results from the text-change handler; onQueryTextSubmit reads it.
	 */
	private ArrayList<SearchResult> searchResults	= null;

	private SearchView			searchView		= null;

	/**
	 * Any touch that reaches the activity itself hides the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemUtility.hideSoftInput(resultListView);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setDisplayShowHomeEnabled(false);
		getMDActionBar().setTitle("");
		getMDActionBar().setDisplayShowCustomEnabled(true);
		emptyView = findViewById(R.id.layoutEmpty);
		emptyMessageView = (TextView) findViewById(R.id.layoutReload);
		initResultList();
		initActionBar();
	}

	/**
	 * Swaps the action bar title for a full-width custom layout holding the SearchView, then
	 * styles and wires that view.
	 */
	public void initActionBar() {
		getMDActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mTitleView = mInflater.inflate(R.layout.search_action_bar_layout, null);
		getMDActionBar().setCustomView(mTitleView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		searchView = (SearchView)mTitleView.findViewById(R.id.search_view);
		customizeSearchView();
	}

	@SuppressLint("NewApi")
	private void customizeSearchView() {
		// All styling, listeners and the content load run only on API level 11 and above; on older
		// levels the view is left as inflated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			searchView.setQueryHint(Html.fromHtml("<font color = #FFFFFF>" + SystemUtility.getString(R.string.keywords_search)
					+ "</font>"));

			// Iconified by default, then opened at once, so the text field shows without a tap.
			searchView.setIconifiedByDefault(true);
			searchView.setIconified(false);

			// The search button is read from the private field mSearchButton by reflection; if the
			// field is missing, the error is printed and the button steps are skipped.
			Class<?> argClass = searchView.getClass();
			Field mSearchButton = null;
			try {
				mSearchButton = argClass.getDeclaredField("mSearchButton");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			ImageView searchImageView = null;
			if (mSearchButton != null) {
				try {
					mSearchButton.setAccessible(true);
					searchImageView = (ImageView) mSearchButton
							.get(searchView);
					final ImageView searchTemp = searchImageView;
					// Sends a simulated click on the search button about 10 ms later, once layout
					// has given the views their positions, at 5 px inside the button's left edge
					// and the SearchView's top.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (searchTemp != null) {
								SystemUtility.setSimulateClick(searchTemp, searchTemp.getLeft() + 5, searchView.getTop() + 5);
							}
						}
					}, 10);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}
			}
			if (searchImageView != null) {
				searchImageView.setImageResource(R.drawable.btn_search_normal);
			}
			// Platform inner views are found by their "android:id/..." resource names, since their
			// ids are not public constants.
			int searchSrcTextId = getResources().getIdentifier(
					"android:id/search_src_text", null, null);
			EditText searchEditText = (EditText) searchView
					.findViewById(searchSrcTextId);
			searchEditText.setTextColor(Color.WHITE);
			searchEditText.setTextSize(20);
			searchEditText.setHintTextColor(SystemUtility.getColor(R.color.search_tip_color));

			int closeButtonId = getResources().getIdentifier(
					"android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView) searchView
					.findViewById(closeButtonId);
			// The close button gets the search icon and is disabled, so tapping it does nothing.
			closeButtonImage
					.setImageResource(R.drawable.btn_search_normal);
			closeButtonImage.setEnabled(false);

			int editFrameId = getResources().getIdentifier(
					"android:id/search_edit_frame", null, null);
			searchView.findViewById(editFrameId);

			int searchPlateId = getResources().getIdentifier(
					"android:id/search_plate", null, null);
			View searchPlateView = searchView.findViewById(searchPlateId);
			searchPlateView
					.setBackgroundResource(R.drawable.bg_search_edit_line);

			int queryTextViewId = getResources().getIdentifier(
					"android:id/search_src_text", null, null);
			View autoComplete = searchView.findViewById(queryTextViewId);

			//textview clazz
			Class<?> clazz = null;
			try {
				clazz = Class.forName("android.widget.SearchView$SearchAutoComplete");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			SpannableStringBuilder stopHint = new SpannableStringBuilder("");
			{
				stopHint.append(SystemUtility.getString(R.string.keywords_search));

				Drawable searchIcon = getResources().getDrawable(R.drawable.btn_search_normal);
				//textview的字体大小  
				Method textSizeMethod = null;
				if (clazz != null) {
					try {
						textSizeMethod = clazz.getMethod("getTextSize");
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				Float rawTextSize = null;
				if (textSizeMethod != null) {
					try {
						rawTextSize = (Float) textSizeMethod.invoke(autoComplete);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				if (searchIcon != null) {
					int textSize = (int) (rawTextSize * 1.25);
					searchIcon.setBounds(100, 0, textSize, textSize);
				}
			}
			// The plain keywords_search text is set as the hint directly on the query field
			// through the SearchAutoComplete class; if the lookup or the call fails, the error is
			// printed and the hint stays as set by setQueryHint.
			Method setHintMethod = null;
			if (clazz != null) {
				try {
					setHintMethod = clazz.getMethod("setHint", CharSequence.class);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			if (setHintMethod != null) {
				try {
					setHintMethod.invoke(autoComplete, stopHint);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			Field mQueryTextView = null;
			try {
				mQueryTextView = argClass.getDeclaredField("mQueryTextView");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			Class<?> mTextViewClass = null;
			if (mQueryTextView != null) {
				try {
					mQueryTextView.setAccessible(true);
					mTextViewClass = mQueryTextView
							.get(searchView).getClass().getSuperclass()
							.getSuperclass().getSuperclass();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}
			}

			Field mCursorDrawableRes = null;
			if (mTextViewClass != null) {
				try {
					mCursorDrawableRes = mTextViewClass
							.getDeclaredField("mCursorDrawableRes");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			if (mCursorDrawableRes != null) {
				mCursorDrawableRes.setAccessible(true);
			}

			// Loads the contents on first display. A second run from the search click listener is
			// harmless: loadContents returns early once the map exists.
			new SearchContentsTask().execute();

			searchView.setOnQueryTextListener(this);
			searchView.setOnSuggestionListener(this);
			searchView.setOnSearchClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new SearchContentsTask().execute();
				}
			});

			// The keyboard's search key only hides the keyboard. Returning true consumes the
			// action, and results already update as the user types.
			searchEditText
			.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                    
						InputMethodManager imm = (InputMethodManager)v.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()){
							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);
						}
						return true;
					}

					return false;
				}
			});

			// Connects the view to the searchable configuration the SearchManager has for this
			// activity.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getComponentName());
			searchView.setSearchableInfo(searchableInfo);
		}
	}

	/**
	 * Each touch on the list hides the keyboard; returning false lets the list still scroll and
	 * take clicks.
	 */
	private void initResultList() {

		resultListView = (ListView) findViewById(R.id.contentListView);
		resultListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SystemUtility.hideSoftInput(resultListView);
				return false;
			}
		});
		// Rows come from the MatrixCursor, so column 0 is the group index and column 3 the child
		// index.
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) parent.getAdapter().getItem(position);
				int itemPos = c.getInt(0);
				int childPos = c.getInt(3);
				openDetail(itemPos, childPos);
			}
		});
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * Suggestion rows use the same cursor layout as the result list, so the same columns give the
	 * target.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
		int itemPos = c.getInt(0);
		int childPos = c.getInt(3);
		openDetail(itemPos, childPos);
		return true;
	}

	/**
	 * Runs a full scan on the UI thread on every keystroke and replaces the adapter with a new
	 * cursor each time.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
			searchResults = search(newText.trim(), false);
		Cursor cursor = buildCursor(searchResults);
		if (resultListView != null) {
			resultListView.setAdapter(new SuggestionCursorAdapter(getApplicationContext(), cursor));
		}
		// With no results, the empty view is hidden when the field is blank and shown with a
		// message when text was typed.
		if (searchResults != null && searchResults.size() < 1) {
			if (TextUtils.isEmpty(newText)) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyMessageView.setText(SystemUtility.getString(R.string.data_loading_failure));
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
		return true;
	}
	
	/**
	 * Group 0 opens TroubleShootingActivity; any other group opens GeneralSkillsDetailActivity
	 * with the extra "tag" set to "search". The extra keys are passed exactly as spelled here, so
	 * a reader must use the same strings.
	 */
	private void openDetail(int itemPosition, int childPosition) {
		if (itemPosition != 0) {
			Intent intent = new Intent(getApplicationContext(),
					GeneralSkillsDetailActivity.class);
			intent.putExtra("tag", "search");
			intent.putExtra("item_postition", itemPosition);
			intent.putExtra("child_postition", childPosition);
			startActivity(intent);
		} else {

			Intent intent = new Intent(getApplicationContext(),
					TroubleShootingActivity.class);
			intent.putExtra("item_postition", itemPosition);
			intent.putExtra("child_postition", childPosition);
			startActivity(intent);
		}
	}
	

	/**
	 * Returns an empty list when the query is empty or the contents are not loaded yet. Otherwise
	 * it returns at most one result per group, in the map's insertion order.
	 */
	@SuppressLint("DefaultLocale") private ArrayList<SearchResult> search(String query, boolean isCaseSensitive) {

		ArrayList<SearchResult> filtered = new ArrayList<SearchResult>();

		if (!TextUtils.isEmpty(query) && sectionContents != null) {
			String pattern = query;
			if (!isCaseSensitive) {
				pattern = query.toLowerCase();
			}

			// Groups are scanned in loading order; within a group the first child whose text
			// contains the query wins, and the break skips the rest of that group's children.
			for (Integer postion : sectionContents.keySet()) {
				Map<Integer, String> contentMap = sectionContents.get(postion);

				for (Integer childIndex : contentMap.keySet()) {
					String contentString = contentMap.get(childIndex);

					int index = -1;
					if (isCaseSensitive) {
						index = contentString.indexOf(pattern);
					} else {
						String test = contentString.toLowerCase();
						index = test.indexOf(pattern);
					}


					if (index >= 0) {

						SearchResult row = new SearchResult();

						// snippet starts up to 15 chars before the match, at a word boundary if possible
						int headIndex = 0;
						// Example: a match at index 40 gives a start of 25. A space at 30 moves
						// the start to 31. A space at 39, right before the match, keeps 25 so the
						// snippet does not begin exactly on the match.
						int tempHeadIndex = index < 15 ? 0 : index - 15;
						int spaceIndex = contentString.indexOf(' ', tempHeadIndex);
						if (spaceIndex != -1 && spaceIndex < index) {
							headIndex = spaceIndex + 1 == index ? tempHeadIndex : spaceIndex + 1;
						} else {
							headIndex = tempHeadIndex;
						}
						// The snippet runs to 30 chars past the match start or to the end of the
						// text. With a match at 40 in a 100-char text, it ends at 70.
						int lastIndex = index + 30 > contentString.length() ? contentString.length() : (index + 30);
						StringBuilder text2 = new StringBuilder(contentString.substring(headIndex, lastIndex));

						// Only a cut-off snippet gets "..."; trailing newlines are removed first
						// so the ellipsis stays on the last text line.
						if (index + 30 < contentString.length()) {
							while (text2.toString().endsWith("\n")) {
								text2.replace(text2.length() - 1, text2.length(), "");
							}
							text2.append("...");
						}

						// The offset is found again inside the snippet, because the snippet no
						// longer starts at 0. With start 31 and a match at 40 it is 9, which is
						// the first occurrence in the snippet.
						int end;
						if (isCaseSensitive) {
							end = text2.indexOf(pattern);
						} else {
							end = text2.toString().toLowerCase().indexOf(pattern);
						}

						row._id = postion;
						if (SkillResources.generalSkillIds != null) {
							row.text1 = SystemUtility.getString(SkillResources.generalSkillIds[postion.intValue()]);
						}

						row.text2 = text2.toString();
						row.childIndex = childIndex;
						row.highlightStart = end;
						// The end offset adds the trimmed query's length; lower-casing is assumed
						// to keep that length.
						row.highlightEnd = end + query.length();
						filtered.add(row);
						break;
					}
				}
			}
		}
		return filtered;
	}

	/**
	 * Every value is stored as a string; the adapter reads columns 4 and 5 back with getInt.
	 */
	private Cursor buildCursor(List<SearchResult> searchResults) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (SearchResult r : searchResults) {
			String[] row = new String[COLUMNS.length];
			row[0] = String.valueOf(r._id);
			row[1] = r.text1;
			row[2] = r.text2;
			row[3] = String.valueOf(r.childIndex);
			row[4] = String.valueOf(r.highlightStart);
			row[5] = String.valueOf(r.highlightEnd);
			cursor.addRow(row);
		}
		return cursor;
	}

	/**
	 * Binds each cursor row to a two-line item: the title, and the snippet with a coloured
	 * background over the match.
	 */
	@SuppressLint("InflateParams")
	private class SuggestionCursorAdapter extends CursorAdapter {

		public SuggestionCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			return getLayoutInflater().inflate(R.layout.item_search_suggestion_list, null);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(android.support.v4.R.id.text2);

			text1.setText(cursor.getString(1));

			String s2 = cursor.getString(2);
			int hlStart = cursor.getInt(4);
			int hlEnd = cursor.getInt(5);

			SpannableString sp = new SpannableString(s2);

			// The highlight span is applied only when ValidationUtils.areNonNegative accepts both
			// offsets; otherwise the snippet is shown plain.
			if (ValidationUtils.areNonNegative(hlStart, hlEnd)) {
				sp.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.text_color_search_result_highlight)),
						hlStart, hlEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text2.setText(sp);
		}

	}

	/**
	 * Uses the stored results and runs a search only when none are stored; it always returns true,
	 * so no further handling of the submit follows.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (searchResults == null) {
			searchResults = search(query.trim(), false);
		}
		return true;
	}

	/**
	 * Synchronized, together with the null check, so tasks that run at the same time load the
	 * contents only once. Group i is paired with generalSkillIds[i], which search also uses for
	 * the title.
	 */
	private synchronized void loadContents() {
		if (sectionContents == null) {
			// The LinkedHashMaps keep results in group and child order. The map is filled on the
			// WorkTask thread and handed to the UI thread only once it is complete.
			Map<Integer, Map<Integer, String>> contents = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<Integer, String>>());

			if (SkillResources.generalSkillGroups != null) {

				// read each item's title and text
				for (int i = 0; i < SkillResources.generalSkillGroups.length; i++) {
					int[] ids = SkillResources.generalSkillGroups[i];
					Map<Integer, String> childMap = new LinkedHashMap<Integer, String>();
					
					// Child keys are positions 0 to ids.length - 1 within the group, and
					// openDetail receives them as the child position.
					for (int index = 0; index< ids.length; index++) {
						String string = SystemUtility.getString(ids[index]);
						String s = new ManualPageBuilder(getApplicationContext())
								.getItemText(SkillResources.generalSkillIds[i], ids[index]);
						String pattern = "T-A-G[0-9]+";
						String r = string + "\n" + s;
						// Removes "T-A-G" markers with their whole number, so they are never matched
						// or shown. Title and body are joined with a newline so both are searched.
						r = r.replaceAll(Pattern.compile(pattern).pattern(), "");
						childMap.put(index, r);
					}

					contents.put(i, childMap);
				}
			}
			// The map is published only after every group has been added, so search never sees a
			// partly filled map.
			sectionContents = contents;
		}
	}

	/**
	 * Runs loadContents through WorkTask and returns the loaded map as the task's result.
	 */
	private class SearchContentsTask extends WorkTask {
		@Override
		public Object workInBackground(Object[] params)	throws TaskException {
			return loadSearchContents((Void[])params);
		}

		/**
		 * Fills sectionContents if it is still null and returns it.
		 */
		public Map<Integer, Map<Integer, String>> loadSearchContents(Void... params) throws TaskException {
			loadContents();
			return sectionContents;
		}
	}



}
