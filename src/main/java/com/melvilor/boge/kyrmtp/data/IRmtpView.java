/*
 * Callbacks RmtpDataInfo uses to return live-room info, online count and courseware list, or
 * failure text.
 */
package com.melvilor.boge.kyrmtp.data;

import java.util.ArrayList;

public interface IRmtpView {

    void getUserInfoSuccess(KYRmtpUserInfo userInfo);
    void getUserInfoFail(String message);
    void getOnlineNumSuccess(String num);

    void getPPtListSuccess(ArrayList<String> pptlist);
    void getPPtListFail(String message);
}
