/*
 * Fetches up to 1000 bdxz records whose qq equals "gzsjj", newest first, and shows them in a
 * RecyclerView through a Recyclerad00 adapter. The query runs asynchronously, so onCreateView
 * returns the empty view immediately and the FindListener callback fills it later. On success the
 * rows go into a two-column grid built from three parallel lists, with one entry per record in
 * each. On failure a single placeholder row is shown in a vertical list.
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

public class ListFrangment01 extends Fragment {

    private RecyclerView mRecyclerView;
    ProgressDialog progressDialog;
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
        query.addWhereEqualTo("qq", "gzsjj");
        // At most 1000 rows come back per call, and no further matches are fetched.
        query.setLimit(1000);// 限制每次获取数据的数量
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // Skips the update if the fragment has been detached by the time the reply
                // arrives, since the layout managers and adapter need a non-null context.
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
                    // With two spans, items 0 and 1 share the first line and items 2 and 3 the
                    // second, and an odd count leaves the last line half filled.
                    GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                } else {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    subjects.add("网络出错"); // 添加数据
                    types.add("网络出错");// 添加数据
                    // The empty link keeps links the same length as the other two lists.
                    links.add("");// 添加数据
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                }
            }
        });
        return view;
    }
}
