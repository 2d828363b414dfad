// Stand-in for android.support.v7.widget.RecyclerView (support library v7, not served by any
// registry here): a small working replacement holding only the members the app calls. It is a
// ScrollView around a vertical LinearLayout that holds one row view per adapter item; rows are not
// recycled, and the layout manager given to setLayoutManager is not used. notifyDataSetChanged
// rebinds the rows on the next main-loop turn, as the real view does on its next layout pass. A
// rebind asked for while rows are being bound is run once more at most, so an adapter that asks for
// a rebind from onBindViewHolder does not loop forever.
package android.support.v7.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView here; the support library's RecyclerView recycles off-screen rows, which this one
 * never does.
 */
public class RecyclerView extends ScrollView {

	public static abstract class LayoutManager {
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = -1;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		/** The adapter position this holder is bound to, or -1 when it is not bound. */
		@Deprecated
		public final int getPosition() {
			return mPosition;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		private final List<RecyclerView> mAttached = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			for (RecyclerView view : new ArrayList<RecyclerView>(mAttached)) {
				view.requestRebind();
			}
		}
	}

	private final LinearLayout mItems;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private Adapter<?> mAdapter;
	private boolean mBinding = false;
	private boolean mPassAskedFromBinding = false;
	private boolean mRebindPending = false;
	private boolean mPendingAskedFromBinding = false;

	private final Runnable mRebind = new Runnable() {
		@Override
		public void run() {
			mRebindPending = false;
			bindAll(mPendingAskedFromBinding);
		}
	};

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = makeItems(context);
	}

	private LinearLayout makeItems(Context context) {
		LinearLayout items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return items;
	}

	/**
	 * Ignored here; the support library's RecyclerView shows no rows until a layout manager is
	 * set.
	 */
	public void setLayoutManager(LayoutManager layout) {
	}

	public void setAdapter(Adapter<?> adapter) {
		if (mAdapter != null) {
			mAdapter.mAttached.remove(this);
		}
		mHandler.removeCallbacks(mRebind);
		mRebindPending = false;
		for (ViewHolder holder : mHolders) {
			holder.mPosition = -1;
		}
		mHolders.clear();
		mItems.removeAllViews();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mAttached.add(this);
			bindAll(false);
		}
	}

	void requestRebind() {
		if (mBinding) {
			// asked from inside onBindViewHolder: run one more pass at most
			if (mPassAskedFromBinding) {
				return;
			}
			if (!mRebindPending) {
				mRebindPending = true;
				mPendingAskedFromBinding = true;
				mHandler.post(mRebind);
			}
			return;
		}
		if (!mRebindPending) {
			mRebindPending = true;
			mPendingAskedFromBinding = false;
			mHandler.post(mRebind);
		} else {
			mPendingAskedFromBinding = false;
		}
	}

	private void bindAll(boolean askedFromBinding) {
		if (mAdapter == null) {
			return;
		}
		mBinding = true;
		mPassAskedFromBinding = askedFromBinding;
		try {
			int count = mAdapter.getItemCount();
			while (mHolders.size() > count) {
				ViewHolder holder = mHolders.remove(mHolders.size() - 1);
				holder.mPosition = -1;
				mItems.removeView(holder.itemView);
			}
			for (int i = 0; i < count; i++) {
				ViewHolder holder;
				if (i < mHolders.size()) {
					holder = mHolders.get(i);
				} else {
					holder = mAdapter.onCreateViewHolder(mItems, 0);
					mHolders.add(holder);
					mItems.addView(holder.itemView);
				}
				holder.mPosition = i;
				bind(mAdapter, holder, i);
			}
		} finally {
			mBinding = false;
			mPassAskedFromBinding = false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <VH extends ViewHolder> void bind(Adapter<VH> adapter, ViewHolder holder, int position) {
		adapter.onBindViewHolder((VH) holder, position);
	}
}
