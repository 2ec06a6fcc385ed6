/*
 * Serializable holder for the online-count reply that RmtpDataInfo.getOnlineNum parses with Gson;
 * only num_show is passed on to the view there.
 */
package com.melvilor.boge.kyrmtp.data;

import java.io.Serializable;

public class KYRmtpOnlineNum  implements Serializable {
    /**
     * 显示人数
     */
    private String num_show;
    /**
     * 虚拟人数
     */
    private String num_view;
    /**
     * 总人数
     */
    private String num_real;
    private static final long serialVersionUID = 1L;

    /**
     * Gson matches JSON keys to these field names, so renaming a field leaves it null after
     * parsing.
     */
    public String getNum_show() {
        return num_show;
    }

    public void setNum_show(String num_show) {
        this.num_show = num_show;
    }

    public String getNum_view() {
        return num_view;
    }

    public void setNum_view(String num_view) {
        this.num_view = num_view;
    }

    public String getNum_real() {
        return num_real;
    }

    public void setNum_real(String num_real) {
        this.num_real = num_real;
    }
}
