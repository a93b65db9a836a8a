// Stand-in for the Bmob SDK's BmobFile (see cn/bmob/v3/Bmob.java): a file kept by its URL.
package cn.bmob.v3.datatype;

public class BmobFile {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
