/*
 * Shows a ranked list of students in a ListView through OrderByAdapter. The factories wrap the
 * caller's list in a Serializable PassBean and can add a uid array. onCreate unpacks both, and
 * onCreateView binds the list and calls setList. setList narrows the list to the given uids when
 * there are any and installs a fresh adapter. updateSort swaps in a new list later, rebuilding the
 * view only once it exists.
 */
package com.ixrorex.shouxiner.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.OrderByAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreRecordTermEndOrderbyFragment extends FragmentBase {


    /**
     * UI控件
     */
    private ListView order_by_list;

    /**
     * Argument keys for the wrapped list and the optional uid filter.
     */
    private static final String LIST_INFO = "l";
    private static final String UID_INFO = "uids";
    private OrderByAdapter adapter;
    private View view;
    private long[] mUids;
    /**
     * Kept in the order the caller supplies; this class never sorts it.
     */
    private List<UserAndCountBean> sortCountList;


    public static ScoreRecordTermEndOrderbyFragment newInstance(List<UserAndCountBean> list) {
        ScoreRecordTermEndOrderbyFragment fragment = new ScoreRecordTermEndOrderbyFragment();
        Bundle bundle = new Bundle();
        PassBean passBean = new PassBean();
        passBean.setSortCountList(list);
        // The List is wrapped in PassBean, a Serializable class, so putSerializable can accept it.
        bundle.putSerializable(LIST_INFO, passBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ScoreRecordTermEndOrderbyFragment newInstance(List<UserAndCountBean> list,long[] uids) {
        ScoreRecordTermEndOrderbyFragment fragment = new ScoreRecordTermEndOrderbyFragment();
        Bundle bundle = new Bundle();
        PassBean passBean = new PassBean();
        passBean.setSortCountList(list);
        bundle.putSerializable(LIST_INFO, passBean);
        bundle.putLongArray(UID_INFO,uids);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            PassBean passBean = (PassBean) getArguments().getSerializable(LIST_INFO);
            // Reads the arguments once in onCreate, so setList in onCreateView can use the list
            // and uids.
            sortCountList = passBean.getSortCountList();
            mUids = getArguments().getLongArray(UID_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        order_by_list = (ListView) view.findViewById(R.id.order_by_list);
        setList();
        return view;
    }


    /**
     * Holder that lets the list of beans travel through the Bundle as one Serializable value.
     */
    public static class PassBean implements Serializable{
        private List<UserAndCountBean> sortCountList;

        public List<UserAndCountBean> getSortCountList() {
            return sortCountList;
        }

        public void setSortCountList(List<UserAndCountBean> sortCountList) {
            this.sortCountList = sortCountList;
        }
    }

    /**
     * Before onCreateView, order_by_list is null, so the list is only stored; onCreateView's
     * setList then shows it.
     */
    public void updateSort(List<UserAndCountBean> sortCountList){
        this.sortCountList = sortCountList;
        if(order_by_list != null) {
            setList();
        }
    }

    private void setList() {
        // The uid filter keeps the caller's order and stores the filtered list back in the field,
        // so a later updateSort starts from the new full list.
        if (mUids != null && mUids.length != 0) {
            List<UserAndCountBean> sortCountsByUids = new ArrayList<>();
            for (UserAndCountBean sortCount:sortCountList) {
                for (int i = 0; i < mUids.length; i++) {
                    if (sortCount.uid == mUids[i]) {
                        sortCountsByUids.add(sortCount);
                        break;
                    }
                }
            }
            sortCountList = sortCountsByUids;
        }
        // A new adapter is built on every call instead of updating the existing one.
        adapter = new OrderByAdapter(getActivity(), getActivity().getLayoutInflater(), sortCountList);
        order_by_list.setAdapter(adapter);

    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_scorerecord_termend_orderby;
    }






    /**
     * Serializable so that PassBean, which holds a list of these beans, can be put in a Bundle;
     * setList matches uid against the uid filter.
     */
    public static class UserAndCountBean implements Serializable{
        private long uid;
        private String name;
        private String icon;
        private double scoreCount;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public double getScoreCount() {
            return scoreCount;
        }

        public void setScoreCount(double scoreCount) {
            this.scoreCount = scoreCount;
        }
    }
}
