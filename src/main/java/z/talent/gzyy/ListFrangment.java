/*
 * Fetches up to 500 bdxz records whose lb equals "tlmes", newest first, and lists them vertically
 * in a RecyclerView. onCreateView starts the asynchronous query and returns the view at once. The
 * FindListener callback later fills three parallel lists, where index i of each comes from the
 * same record, and hands them to a Recyclerad adapter. If the query fails, it shows one
 * placeholder row instead.
 */
package z.talent.gzyy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ListFrangment extends Fragment {

    private RecyclerView mRecyclerView;
    ProgressDialog progressDialog;
    /**
     * These are fields, so they persist when this instance's view is rebuilt, which is why each
     * branch clears them before refilling.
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
        // The minus sign sorts by creation time descending, so records created at times 1, 2 and 3
        // appear as 3, 2, 1.
        query.order("-createdAt");
        query.addWhereEqualTo("lb", "tlmes");
        query.setLimit(500);// 限制每次获取数据的数量
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // The reply can arrive after the fragment is detached, and returning here avoids
                // building layout managers, adapters and toasts with a null context.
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
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(new Recyclerad(getActivity(), links, subjects,types));
                } else {
                    links.clear();// 清空List，防止重复
                    types.clear();// 清空List，防止重复
                    subjects.clear();// 清空List，防止重复
                    // One placeholder row keeps all three lists at length 1, so their sizes still
                    // match for the adapter.
                    subjects.add("网络出错"); // 添加数据
                    types.add("网络出错");// 添加数据
                    links.add("");// 添加数据
                    // 设置适配器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(new Recyclerad(getActivity(), links, subjects,types));
                    Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
