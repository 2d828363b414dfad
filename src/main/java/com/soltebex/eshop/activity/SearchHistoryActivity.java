/*
 * Search entry screen that keeps up to ten distinct keywords in preferences as Gson JSON under
 * "searchhistory". loadHistory fills mList on create. Every search goes through search, whether it
 * comes from the button, the keyboard's search action or a tapped history row. search saves the
 * keyword at the front of the list, sets the preference "searchflag" to 3 and opens
 * ProductFilterListActivity with the keyword. mList is the list given to the adapter, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.ProductFilterListActivity;
import com.soltebex.eshop.adapter.SearchHistoryAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.SearchHistory;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** 搜索历史 */
public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SearchHistoryActivity.class.getSimpleName();
	/**
	 * This is the cap on stored keywords, and saveHistory drops the oldest entries beyond it.
	 */
	private static final int MAX_HISTORY = 10;
	private EditText search_edit;
	private TextView search_btn;
	private ListView search_history_listview;
	private SearchHistoryAdapter mAdapter;
	private List<SearchHistory> mList = new ArrayList<SearchHistory>();

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("搜索");
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_searchhistory);
		MyApplication.getInstance().add(this);
		initView();
		loadHistory();
	}

	private void initView() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_history_listview = (ListView) findViewById(R.id.search_history_listview);
		mAdapter = new SearchHistoryAdapter(this, mList, R.layout.adapter_searchhistory_item);
		search_history_listview.setAdapter(mAdapter);
		search_btn.setOnClickListener(this);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true only for the search action consumes it, and other editor actions
				// get default handling.
				boolean isok = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(search_edit.getText().toString().trim());
					isok = true;
				}
				return isok;
			}
		});
		search_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped keyword goes into the box with the cursor at its end, and the search
				// that follows moves that entry to the front.
				String name = mList.get(position).name;
				search_edit.setText(name);
				CommonUtil.moveCursor2End(search_edit);
				search(name);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search(search_edit.getText().toString().trim());
			break;
		}
	}

	private void search(String keyword) {
		// Blank input only shows a toast; nothing is saved or opened.
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入搜索关键字");
			return;
		}
		// The keyboard is hidden only when the edit box is attached to a window.
		if (search_edit.getWindowToken() != null) {
			CommonUtil.hideInputMethod(this, search_edit.getWindowToken());
		}
		saveHistory(keyword);
		PreferencesUtils.putInt(this, "searchflag", 3);
		Intent intent = new Intent(this, ProductFilterListActivity.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	/** 读取本机保存的搜索历史 */
	private void loadHistory() {
		mList.clear();
		String json = PreferencesUtils.getString(this, "searchhistory");
		if (!TextUtils.isEmpty(json)) {
			try {
				Type listType = new TypeToken<ArrayList<SearchHistory>>() {
				}.getType();
				// A parse failure is printed and caught, so the list stays empty and the screen
				// still opens.
				List<SearchHistory> history = new Gson().fromJson(json, listType);
				if (history != null) {
					mList.addAll(history);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 新的关键字放在最前面，重复的去掉 */
	private void saveHistory(String keyword) {
		// The loop walks backwards so that removing an item does not shift indices still to be
		// visited, and it drops every earlier copy of the keyword. For example, saving b into [a,
		// b, c] gives [b, a, c].
		for (int i = mList.size() - 1; i >= 0; i--) {
			if (keyword.equals(mList.get(i).name)) {
				mList.remove(i);
			}
		}
		SearchHistory item = new SearchHistory();
		item.name = keyword;
		mList.add(0, item);
		// For example, with ten stored entries and a new keyword, the list reaches eleven and the
		// last, oldest entry is removed.
		while (mList.size() > MAX_HISTORY) {
			mList.remove(mList.size() - 1);
		}
		// The whole list is rewritten on each search, so the stored order matches the displayed
		// order.
		PreferencesUtils.putString(this, "searchhistory", new Gson().toJson(mList));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}
}
