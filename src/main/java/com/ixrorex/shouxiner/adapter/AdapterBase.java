/*
 * Provides a generic BaseAdapter that owns a mutable list of items of type E and a view-holder
 * type T. Subclasses supply only a layout id, a holder factory and a bind step. getView inflates
 * the layout only when no convertView is given, stores the holder from bindHoler in the view tag,
 * and calls bindData on every call with a non-null item. The list-editing methods change mDatas
 * directly and never call notifyDataSetChanged, so callers must do that after editing.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorex.shouxiner.json.IdModel;
import com.ixrorex.shouxiner.util.JavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AdapterBase<E, T extends HolderBase> extends BaseAdapter {

    protected List<E> mDatas;
    protected Activity mActivity;

    public AdapterBase(Activity activity) {
        mActivity = activity;
        mDatas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    @Override
    public E getItem(int position) {
        try {
            return mDatas.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public boolean hasItem(E t) {
        return mDatas.indexOf(t) >= 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;

        E data = getItem(position);

        if (convertView == null) {

            // Falls back to the activity when no parent is given. Inflating with the parent and
            // false keeps the parent's layout params without attaching the row.
            Context context = (parent == null) ? mActivity : parent.getContext();
            int layout_id = getLayoutResId();

            if (layout_id == 0) {
                throw new RuntimeException("getLayoutResId 必须返回一个 xml layout");
            }

            convertView = LayoutInflater.from(context)
                    .inflate(layout_id, parent, false);
            holder = bindHoler(convertView);

            convertView.setTag(holder);
        } else {
            holder = (T) JavaUtil.cast(convertView.getTag());
        }

        if (data != null) {
            bindData(holder, position, data);
        }

        return convertView;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    @NonNull
    public abstract T bindHoler(@NonNull View itemView);

    public abstract void bindData(@NonNull T holder, int position, @NonNull E data);

    public List<E> getData() {
        return mDatas;
    }

    public void addNewData(List<E> data) {
        if (data != null) mDatas.addAll(0, data);
    }

    public void appendData(List<E> data) {
        if (data != null) mDatas.addAll(data);
    }

    public void appendData(E data) {
        if (data != null) mDatas.add(data);
    }

    /**
     * A non-null list becomes the backing list itself, so later edits through this adapter also
     * change the caller's list. Passing null clears the current list instead of replacing it.
     */
    public void setData(List<E> data) {
        if (data != null) {
            mDatas = data;
        } else {
            mDatas.clear();
        }
    }

    public void clear() {
        mDatas.clear();
    }

    public E removeItem(int pos) {
        // Returns null after printing the stack trace when the list is fixed-size or pos is out of
        // range.
        try {
            return mDatas.remove(pos);
        } catch (UnsupportedOperationException e1) {
            e1.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean removeItem(E data) {
        try {
            return mDatas.remove(data);
        } catch (UnsupportedOperationException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public void addItem(int position, E data) {
        mDatas.add(position, data);
    }

    public void addFirstItem(E data) {
        addItem(0, data);
    }

    public void addLastItem(E data) {
        addItem(mDatas.size(), data);
    }

    public void setItem(int position, E data) {
        mDatas.set(position, data);
    }

    @SuppressWarnings("unchecked")
    public void setItem(E data) {

        // Replaces every element whose IdModel id equals data's id, so all duplicates are
        // overwritten. Data that is not an IdModel is ignored.
        if (data instanceof IdModel) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (((IdModel) mDatas.get(i)).getId() == ((IdModel) data).getId()) {
                    mDatas.set(i, data);
                }
            }

        }
    }

    public void setItem(E oldData, E newData) {
        // oldData must be in the list, because indexOf returns -1 otherwise and List.set then
        // throws.
        setItem(mDatas.indexOf(oldData), newData);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Swaps the two positions rather than shifting the items between them: moving 0 to 2 in
        // [a, b, c] gives [c, b, a].
        Collections.swap(mDatas, fromPosition, toPosition);
    }
}
