/*
 * Loads every Bmob bdxz record of category "listen" and shows them in a two-column grid through
 * Recyclerad01. A toast is shown first, because findObjects returns at once and the result arrives
 * later in done(). Each record fills four parallel lists, so index i in each list belongs to the
 * same record. On a query error, the lists instead hold one "网络出错" placeholder row with an empty
 * link.
 */
package z.talent.gzyy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

public class listen extends Fragment {
    //多种布局之一:RecyclerView
    private RecyclerView mRecyclerView;
    //进度对话框
    ProgressDialog progressDialog;
    //数据容器
    List<String> links = new ArrayList<String>();
    /**
     * Titles come from km, links from lj, types from lx and contacts from qq, in query order.
     */
    List<String> titles = new ArrayList<String>();
    List<String> types = new ArrayList<String>();
    List<String> contacts = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rec, container, false);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recycle);
        Toast.makeText(getActivity(), "加载中，请稍等", Toast.LENGTH_SHORT).show();
        //从服务器查询记录
        BmobQuery<bdxz> query = new BmobQuery<>();
        // Newest created first, at most 1000 records.
        query.order("-createdAt");
        query.addWhereEqualTo("lb", "listen");
        query.setLimit(1000);
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> object, BmobException e) {
                if (e == null) {
                    // Clearing first keeps the lists equal in length and stops a repeated callback
                    // from appending duplicates.
                    links.clear();
                    types.clear();
                    titles.clear();
                    contacts.clear();
                    for (bdxz record : object) {
                        titles.add(record.getkm());
                        links.add(record.getlj());
                        types.add(record.getlx());
                        contacts.add(record.getqq());
                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 2);
                    // GridLayoutManager with span count 2 gives two cards per row.
                    mRecyclerView.setLayoutManager(mLayoutManager1);
                    //设置适配器
                    mRecyclerView.setAdapter(new Recyclerad01(getActivity(), links, titles, types, contacts));
                } else {
                    // The placeholder adds one entry to every list, so Recyclerad01 still receives
                    // four lists of equal length, here 1 each.
                    links.clear();
                    types.clear();
                    titles.clear();
                    contacts.clear();
                    contacts.add("网络出错");
                    titles.add("网络出错");
                    types.add("网络出错");
                    links.add("");

                    RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 2);
                    mRecyclerView.setLayoutManager(mLayoutManager1);
                    mRecyclerView.setAdapter(new Recyclerad01(getActivity(), links, titles, types, contacts));
                }
            }
        });
        return rootView;
    }

}
