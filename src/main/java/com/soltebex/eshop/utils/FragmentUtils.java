/*
 * Fragment switching on a support FragmentManager. switchFragment keeps one instance per class,
 * tagged with the class name, and toggles which one is shown; replaceFragment puts in a new
 * instance every time. Both commit allowing state loss and then run executePendingTransactions, so
 * they must be called on the main thread and the returned fragment is already added.
 */
package com.soltebex.eshop.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * 在容器中显示 clazz 的 Fragment(只创建一次，之后按 tag 找回)，隐藏当前的 Fragment，返回显示的 Fragment
	 */
	public static Fragment switchFragment(FragmentManager manager, int containerId, Fragment current,
			Class<?> clazz, Bundle args) {
		String tag = clazz.getName();
		// With the class name as tag, this manager holds one instance per class, and args are used
		// only when that instance is first created.
		Fragment fragment = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		// current 可能是上一个界面留下的(静态字段)，只隐藏这个 manager 里的
		if (current != null && current != fragment && current.isAdded() && current.getFragmentManager() == manager) {
			transaction.hide(current);
		}
		if (fragment == null) {
			fragment = newFragment(clazz, args);
			transaction.add(containerId, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		// Allowing state loss means a switch after onSaveInstanceState does not throw, but the
		// change may be lost on restore.
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
		return fragment;
	}

	/** 用 clazz 的新 Fragment 替换容器中的内容 */
	public static Fragment replaceFragment(FragmentManager manager, int containerId, Class<?> clazz, Bundle args) {
		Fragment fragment = newFragment(clazz, args);
		manager.beginTransaction().replace(containerId, fragment, clazz.getName()).commitAllowingStateLoss();
		manager.executePendingTransactions();
		return fragment;
	}

	private static Fragment newFragment(Class<?> clazz, Bundle args) {
		try {
			// Needs a public no-argument constructor. Any failure, including a class that is not a
			// Fragment, is rethrown unchecked with the class name.
			Fragment fragment = (Fragment) clazz.newInstance();
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			throw new RuntimeException("无法创建 " + clazz.getName(), e);
		}
	}
}
