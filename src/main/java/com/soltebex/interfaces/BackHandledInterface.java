package com.soltebex.interfaces;

import com.soltebex.eshop.base.BaseFragment;

/**
 * 实现了 BackHandledInterface 接口的 Fragment 将可以链式调用
 * 如果你的  Fragment 被 ViewPager 引用了，请将它的
 *  setUserVisibleHint() 方法复写一下：
 *  @Override
 *  public void setUserVisibleHint(boolean isVisibleToUser) {
 *  super.setUserVisibleHint(isVisibleToUser);
 *  if (!isVisibleToUser) return ;
 *      if (getActivity() instanceof BackHandledInterface){
 *       ((BackHandledInterface)getActivity()).setSelectedFragment(this);
 *      }else{
 *       throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
 *    } 
 *    }
 * 
 */
public interface BackHandledInterface {
	/**
	 * The hosting Activity keeps the fragment passed here as the current one; a ViewPager fragment
	 * should call this only when it becomes visible, so the Activity never holds a hidden page.
	 */
	public abstract void setSelectedFragment(BaseFragment selectedFragment);
}
