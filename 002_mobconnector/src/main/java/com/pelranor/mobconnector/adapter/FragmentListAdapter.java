/*
 * ViewPager adapter over a fixed list of fragments, with each fragment's view as one page. On
 * first use, instantiateItem adds the fragment to the FragmentManager with no container and runs
 * the transaction at once, so getView is not null. It then attaches that view to the pager if the
 * view is not already attached. destroyItem only detaches the view and leaves the fragment added.
 * Each page key is the view itself.
 */
package com.pelranor.mobconnector.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * fragment列表的adapter
 * 
 * 
 */
public final class FragmentListAdapter extends PagerAdapter {

	ArrayList fragments;
	FragmentManager fm;

	public FragmentListAdapter(FragmentManager fm, ArrayList fragments) {
		this.fragments = fragments;
		this.fm = fm;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((Fragment) fragments.get(position)).getView());
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) fragments.get(position);
		if (!fragment.isAdded()) { // 如果fragment还没有added
			FragmentTransaction ft = fm.beginTransaction();
			// The tag is the class's simple name, so two fragments of one class share a tag.
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();

			/**
			 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
			 * 会在进程的主线程中，用异步的方式来执行。 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）。
			 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。
			 */
			fm.executePendingTransactions();
		}

		if (fragment.getView().getParent() == null) { 
			container.addView(fragment.getView());
		}

		return fragment.getView();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
