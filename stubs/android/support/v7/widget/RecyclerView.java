// Stand-in for the support library's android.support.v7.widget.RecyclerView: a vertical list that
// sits on ListView, binding rows through the adapter's view holders.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows are laid out one under another (the only layout the callers use); ListView recycles them and
 * each recycled row keeps its view holder.
 */
public class RecyclerView extends ListView {
    private LayoutManager mLayoutManager;
    private ItemAnimator mItemAnimator;
    private boolean mHasFixedSize;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RecyclerView draws no dividers and no list selector of its own.
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
    }

    public void setAdapter(Adapter adapter) {
        // A null adapter throws here, unlike the library, where null clears the list.
        super.setAdapter(adapter.mBridge);
    }

    /**
     * Rows are always stacked vertically, which is what a vertical LinearLayoutManager does.
     */
    public void setLayoutManager(LayoutManager layout) {
        // Kept but unused here; the library lays out no rows until a layout manager is set.
        mLayoutManager = layout;
    }

    /**
     * Rows change without animation.
     */
    public void setItemAnimator(ItemAnimator animator) {
        // Ignored here; the library animates changes with a default animator even when none is
        // set.
        mItemAnimator = animator;
    }

    /**
     * Kept only; ListView measures itself the same way either way.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }

    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The row this holder was last bound to.
         */
        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final Bridge<VH> mBridge = new Bridge<>(this);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            mBridge.notifyDataSetChanged();
        }

        /**
         * ListView rebinds every visible row, this one included.
         */
        public final void notifyItemChanged(int position) {
            mBridge.notifyDataSetChanged();
        }
    }

    /**
     * ListView adapter that makes and binds rows through a RecyclerView adapter.
     */
    private static class Bridge<VH extends ViewHolder> extends BaseAdapter {
        private final Adapter<VH> mAdapter;
        private final Map<View, VH> mHolders = new HashMap<>();

        Bridge(Adapter<VH> adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = mAdapter.getItemViewType(position);
            VH holder = convertView == null ? null : mHolders.get(convertView);
            if (holder == null || holder.mItemViewType != viewType) {
                holder = mAdapter.onCreateViewHolder(parent, viewType);
                holder.mItemViewType = viewType;
                mHolders.put(holder.itemView, holder);
            }
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
