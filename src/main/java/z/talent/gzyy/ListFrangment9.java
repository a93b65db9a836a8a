/*
 * Fetches up to 500 bdxz records whose qq column equals a fixed value (a different one from
 * ListFrangment8) from Bmob, newest first, and shows them in a two-column grid through
 * Recyclerad00. The view is returned before the query finishes, and the callback fills three
 * parallel lists and sets the adapter. On a query error it shows a single placeholder row in a
 * one-column list and a toast instead.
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

public class ListFrangment9 extends Fragment {
    ProgressDialog progressDialog;
    /**
     * These lists are kept index-aligned per record, because Recyclerad00 reads all three with the
     * same position.
     */
    List<String> links = new ArrayList<String>();
    List<String> subjects = new ArrayList<String>();
    List<String> categoryTypes = new ArrayList<String>();

    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rec, container, false);

        Toast.makeText(getActivity(), "加载中，请稍等", Toast.LENGTH_SHORT).show();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle);

        final BmobQuery<bdxz> bmobQuery = new BmobQuery<>();
        // "-createdAt" orders the results from newest to oldest, and setLimit(500) drops anything
        // beyond the 500 newest.
        bmobQuery.order("-createdAt");
        bmobQuery.addWhereEqualTo("qq", "gklss");
        bmobQuery.setLimit(500);
        bmobQuery.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // A late callback on a detached fragment would have no Activity to build layout
                // managers or the adapter with, so it stops here.
                if (getActivity() == null) return;
                if (e == null) {
                    // Clearing first matters when the view is recreated, since the field lists
                    // still hold the previous result.
                    links.clear();
                    categoryTypes.clear();
                    subjects.clear();
                    for (bdxz bmobRecord : list) {
                        subjects.add(bmobRecord.getkm());
                        links.add(bmobRecord.getlj());
                        categoryTypes.add(bmobRecord.getlx());
                    }
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects, categoryTypes));
                } else {
                    links.clear();
                    categoryTypes.clear();
                    subjects.clear();
                    // Placeholder row: the text goes through the same display path, and the empty
                    // link triggers the empty-URI image.
                    subjects.add("网络出错");
                    categoryTypes.add("网络出错");
                    links.add("");
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(new Recyclerad00(getActivity(), links, subjects, categoryTypes));
                    Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }
}
