/*
 * Fills a list of unit titles for eleven modules and shows them in a vertical RecyclerView through
 * wordlistrecycle. Modules one to five get three units each and modules six to eleven get four, so
 * 5×3 + 6×4 = 39 entries in order. Each entry is a map with a single "title" key. Only a module's
 * first unit carries the module name, followed by a newline, so the list reads "模块六\nUnit1",
 * "Unit2", "Unit3", "Unit4", then "模块七\nUnit1" and so on.
 */
package z.talent.gzyy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class newjinlistbook extends AppCompatActivity {
    /**
     * Passed to the adapter by reference, so the adapter shows exactly what this list holds after
     * onCreate.
     */
    ArrayList<HashMap<String,Object>> list=new ArrayList<>();
    RecyclerView recyclerView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbooklist);
        recyclerView=(RecyclerView)findViewById(R.id.recycle);
        // Starts from an empty list so that repeated building never duplicates titles.
        list.clear();
        // i runs 1 to 3, giving Unit1 to Unit3; only i == 1 gets the module prefix.
        for(int i=1;i<4;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块一\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<4;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块二\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<4;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块三\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<4;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块四\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<4;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块五\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        // From module six on the bound is 5, so i runs 1 to 4 and each module gets Unit1 to Unit4.
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块六\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块七\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块八\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块九\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块十\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        for(int i=1;i<5;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            if(i==1){
                hashMap.put("title","模块十一\nUnit"+i);
                list.add(hashMap);
            }
            else {
                hashMap.put("title","Unit"+i);
                list.add(hashMap);
            }
        }
        // The adapter is built only after all eleven loops have run, so it receives the complete
        // 39-entry list.
        wordlistrecycle adapter=new wordlistrecycle(newjinlistbook.this,list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A LinearLayoutManager with no orientation argument lays items out vertically, one title
        // per row.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
