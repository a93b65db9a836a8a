/*
 * Queries bdxz records whose qq equals "gkzzz", at most 500 and newest first, and displays them
 * with a Recyclerad00 adapter in the RecyclerView from R.layout.rec. onCreateView returns right
 * after starting the asynchronous query, so the view shows nothing until the FindListener callback
 * runs. That callback clears and refills three lists kept index-aligned per record, then installs
 * a two-column grid. A failed query instead yields one placeholder row, a vertical layout and a
 * toast.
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

public class ListFrangment10 extends Fragment {

    private RecyclerView mRecyclerView;
    ProgressDialog progressDialog;
    /**
     * These instance fields are reused by every callback on this fragment, which is why each
     * branch clears them first instead of appending.
     */
    List<String> links = new ArrayList<>();// 链接列表
    List<String> subjects = new ArrayList<>();// 名称列表
    List<String> types = new ArrayList<>();// 类型列表


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rec, container, false);

        Toast.makeText(getActivity(), "加载中，请稍等", Toast.LENGTH_SHORT).show();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        // 查询数据
        BmobQuery<bdxz> query = new BmobQuery<>();
        query.order("-createdAt");
        query.addWhereEqualTo("qq", "gkzzz");
        query.setLimit(500);// 限制每次获取数据的数量
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // Guards against a reply that lands after detachment, when getActivity() returns
                // null and no view or toast can be built.
                if (getActivity() == null) return;
                if (e == null) {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    for (bdxz bmobRecord : list) {
                        subjects.add(bmobRecord.getkm()); // 添加数据
                        links.add(bmobRecord.getlj());// 添加数据
                        types.add(bmobRecord.getlx());// 添加数据
                    }
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // With two spans, 5 records fill three lines: two, two, then one.
                    GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                } else {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    subjects.add("网络出错"); // 添加数据
                    types.add("网络出错");// 添加数据
                    links.add("");// 添加数据
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // The error branch falls back to a single-column layout for its lone row.
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                    Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
