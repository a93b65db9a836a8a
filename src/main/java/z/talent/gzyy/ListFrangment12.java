/*
 * Loads up to 1000 bdxz records whose lb equals "gkgd", newest first, into a RecyclerView backed
 * by a Recyclerad00 adapter. The view is returned as soon as the asynchronous query starts. The
 * FindListener callback then rebuilds three index-aligned lists, one entry per record in each, and
 * lays them out in a two-column grid. On failure the lists hold a single placeholder row, shown in
 * a vertical list with a toast.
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

public class ListFrangment12 extends Fragment {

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
        // Sorting by creation time descending means that of records created at times 1 and 2, the
        // one from time 2 comes first.
        query.order("-createdAt");
        query.addWhereEqualTo("lb", "gkgd");
        query.setLimit(1000);// 限制每次获取数据的数量
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // The callback may run after the fragment is detached, and returning keeps it from
                // creating layout managers or toasts with a null context.
                if (getActivity() == null) return;
                if (e == null) {
                    // The lists are cleared because these fields survive a rebuilt view, and a
                    // second successful reply would otherwise double every row.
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
                    GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects,types));
                } else {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    subjects.add("网络出错"); // 添加数据
                    types.add("网络出错");// 添加数据
                    // An empty link pairs with the placeholder text so all three lists stay at
                    // length 1.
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
