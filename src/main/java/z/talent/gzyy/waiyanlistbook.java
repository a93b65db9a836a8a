/*
 * Builds a fixed list of 48 titles and shows it in a RecyclerView through the
 * wordwaiyanlistrecycle adapter with a LinearLayoutManager. The titles come in eight groups of
 * six, and each entry is a map with a single "title" key.
 */
package z.talent.gzyy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class waiyanlistbook extends AppCompatActivity {
    RecyclerView recyclerView;

    /**
     * The adapter receives this same list object, so its entries and their order are what the
     * RecyclerView displays.
     */
    ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbooklist);
        recyclerView=(RecyclerView)findViewById(R.id.recycle);
        /*写一堆hashmap utl*/
        list.clear();
        // i runs from 1 to 6. The first entry of each group puts a group label, a newline and
        // Module1 in one title, and the rest are Module2 to Module6. Group g, counting from 0,
        // therefore starts at index 6*g; the third group starts at index 12.
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修一\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }

        }
        // Same pattern for the second group, which fills indices 6 to 11.
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修二\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }

        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修三\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }

        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修四\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }

        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修五\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修六\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修七\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<7;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","必修八\nModule1");
                list.add(hashMap);
            }else{
                hashMap.put("title","Module"+i);
                list.add(hashMap);
            }
        }
        // The adapter gets the activity as context and the filled list; the list is complete
        // before setAdapter, so the first layout shows all entries.
        wordwaiyanlistrecycle adapter=new wordwaiyanlistrecycle(this,list);
        // With its default settings this LinearLayoutManager stacks the titles in one vertical
        // column.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }
}
