package com.soltebex.eshop.pulltorefresh.view;

/**
 * Both checks are independent; true from both allows pulling either way.
 */
public interface Pullable {

	/**
	 * 判断是否可以下拉(刷新)
	 * 
	 * @return true 如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉(加载更多)
	 * 
	 * @return true 如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
