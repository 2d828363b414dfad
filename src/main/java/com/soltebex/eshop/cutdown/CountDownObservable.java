/*
 * Generic registry for countdown ticks. Each observer is kept once, in registration order.
 * notifyChanged passes one item to every registered observer through the subclass's onChanged,
 * which picks the observer method to call. All access to the list is synchronized on the list
 * itself.
 */
package com.soltebex.eshop.cutdown;

import java.util.ArrayList;

/**
 * 倒计时被观察者：计时管理类每次跳动时通知所有已注册的观察者。
 * 通知时遍历的是观察者列表的副本，观察者在 onChanged 里刷新列表或注销自己都不会打断遍历。
 */
public abstract class CountDownObservable<O, T> {
	private final ArrayList<O> mObservers = new ArrayList<O>();

	public void registerObserver(O observer) {
		// Null is ignored, and an observer that is already registered is not added a second time.
		if (observer == null) {
			return;
		}
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	/**
	 * 注销一个从未注册过的观察者不做任何事。
	 */
	public void unregisterObserver(O observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	public void notifyChanged(T item) {
		ArrayList<O> observers;
		synchronized (mObservers) {
			observers = new ArrayList<O>(mObservers);
		}
		for (O observer : observers) {
			// Runs outside the lock, so an observer that registers or unregisters during the
			// callback does not block on mObservers.
			onChanged(observer, item);
		}
	}

	protected abstract void onChanged(O observer, T item);
}
