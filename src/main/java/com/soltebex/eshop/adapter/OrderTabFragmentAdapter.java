/*
 * Supplies fragments and tab titles to a pager. The page count and titles come from the string
 * list given to the list overload of setData. Fragments come from whichever overload ran last, and
 * a null fragment list is replaced by an empty one.
 */
package com.soltebex.eshop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.soltebex.eshop.base.BaseFragment;

import java.util.ArrayList;

public class OrderTabFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<BaseFragment> fragments;
	private ArrayList<String> tabs = null;
	private String[] strs = null;
	
	public OrderTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(String[] strs, ArrayList<BaseFragment> fragments) {
		this.strs = strs == null ? new String[] {} : strs;
		this.fragments = fragments == null ? new ArrayList<BaseFragment>() : fragments;
	}
	
	public void setData(ArrayList<String> strs, ArrayList<BaseFragment> fragments) {
		if (tabs == null) {
			tabs = new ArrayList<>();
		}
		tabs = strs;
		this.fragments = fragments == null ? new ArrayList<BaseFragment>() : fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// An empty or unset fragment list yields null instead of indexing into it.
		return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Log.d("tabtitle==", tabs.get(position));
		// A position past the end of the titles gets an empty title.
		return tabs != null && tabs.size() > position ? tabs.get(position) : "";
	}

	@Override
	public int getCount() {
		return tabs != null ? tabs.size() : 0;
	}

}
