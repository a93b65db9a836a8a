/*
 * Loads up to 500 bdxz records whose qq is "kblyy", newest first, and shows them through a
 * Recyclerad00 adapter. A loading toast appears, the asynchronous query starts, and the view is
 * returned before any data exists. When the FindListener callback fires, it refills three parallel
 * lists, one entry per record at the same index in each, and sets a two-column grid. On error it
 * shows one placeholder row in a vertical list, plus a toast.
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

public class ListFrangment1 extends Fragment {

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
        // Sorting descending by createdAt makes the newest record index 0 of all three lists.
        query.order("-createdAt");
        query.addWhereEqualTo("qq", "kblyy");
        query.setLimit(500);// 限制每次获取数据的数量
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // A detached fragment has no activity, and returning keeps the callback from
                // touching views or toasts with a null context.
                if (getActivity() == null) return;
                if (e == null) {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    // An empty result leaves the lists empty, and the grid then shows no items.
                    for (bdxz bmobRecord : list) {
                        subjects.add(bmobRecord.getkm()); // 添加数据
                        links.add(bmobRecord.getlj());// 添加数据
                        types.add(bmobRecord.getlx());// 添加数据
                    }
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                } else {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    // Placeholder text goes into both subjects and types and an empty string into
                    // links, keeping the three lists at length 1 each.
                    subjects.add("网络出错"); // 添加数据
                    types.add("网络出错");// 添加数据
                    links.add("");// 添加数据
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                    Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
