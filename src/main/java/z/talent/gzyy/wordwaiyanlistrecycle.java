/*
 * Reuses the parent's rows and unit numbering unchanged and replaces only the screen that a tap
 * opens.
 */
package z.talent.gzyy;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * waiyanlistbook 的单元列表：与 wordlistrecycle 相同，点击打开 wordwaiyanshow，"unit" 对应 wyword.db 的 more 列。
 */
public class wordwaiyanlistrecycle extends wordlistrecycle {
    public wordwaiyanlistrecycle(Context mContext, ArrayList<HashMap<String, Object>> list) {
        super(mContext, list);
        show = wordwaiyanshow.class;
    }
}
