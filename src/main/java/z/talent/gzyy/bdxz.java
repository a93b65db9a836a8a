/*
 * Holds one row of the cloud table, with one private field per column. Only lb, km and lx have
 * setters and can be filled before a save, as fk does with lb and km. The other columns are only
 * read back from rows returned by the server.
 */
package z.talent.gzyy;

import cn.bmob.v3.BmobObject;

/**
 * One row of the Bmob table bdxz. Every screen shares it: lb says what the row is for (a word for
 * comments, "fmgz" for the splash, "firstdesk" for the home page...), the other columns carry its data.
 */
public class bdxz extends BmobObject {
    /**
     * lb has only a setter, so code holding a fetched row cannot read its category through this
     * class.
     */
    private String lb;
    private String lj;
    private String km;
    private String lx;
    private String qq;
    private String dh;
    private String xm;
    private String wx;
    private String gonggaourl;
    private String gonggaotitle;
    private String gonggaomg;
    private String zixuntitle;
    private String zixunurl;

    public void setlb(String lb) {
        this.lb = lb;
    }

    public String getlj() {
        return lj;
    }

    public String getkm() {
        return km;
    }

    public void setkm(String km) {
        this.km = km;
    }

    public String getlx() {
        return lx;
    }

    public void setlx(String lx) {
        this.lx = lx;
    }

    public String getqq() {
        return qq;
    }

    public String getdh() {
        return dh;
    }

    public String getxm() {
        return xm;
    }

    public String getwx() {
        return wx;
    }

    public String getgonggaourl() {
        return gonggaourl;
    }

    public String getgonggaotitle() {
        return gonggaotitle;
    }

    public String getgonggaomg() {
        return gonggaomg;
    }

    public String getzixuntitle() {
        return zixuntitle;
    }

    public String getzixunurl() {
        return zixunurl;
    }
}
