/*
 * Issues the live room's network requests through Retrofit and turns each JSON reply into calls on
 * an IRmtpView. Each public request method enqueues an asynchronous call and keeps it in its own
 * field. On reply it reads the body as a string, parses it with Gson into KYBaseData of the
 * expected type and treats status 1 as success. The view and the call fields are shared with
 * destory, which clears the view and cancels the kept calls, so replies arriving after it are
 * dropped.
 */
package com.melvilor.boge.kyrmtp.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 直播间数据info
 */
public class RmtpDataInfo {
    /**
     * Nulled by destory; every callback checks it first, so a reply after teardown is ignored.
     */
    private IRmtpView view;
    private Context context;
    /**
     * Ticket and live id are fixed by the constructor; getUserInfo and getPPTList read them, while
     * setCloseRoomLive takes its own.
     */
    private String user_ticket = "";
    private String id = "";
    /**
     * Each field holds only the latest Call of its kind; a new request replaces the reference, and
     * destory cancels what the fields hold.
     */
    private Call<ResponseBody> call;
    private Call<ResponseBody> callgetOnlineNum;
    private Call<ResponseBody> callgetPPtlist;
    private Call<ResponseBody> callsetCloseLive;
    public RmtpDataInfo(IRmtpView view, Context context, String user_ticket, String liveId) {
        this.view = view;
        this.context = context;
        this.user_ticket = user_ticket;
        this.id = liveId;
    }

    /**
     * 获取用户直播信息
     */
    public void getUserInfo() {
        // The stored live id is sent as form field id together with the ticket, through
        // getKYUserInfo below.
        call = Retrofit2Utils.getInstance(context).create(MyServiceApi.class).getKYUserInfo(user_ticket, id);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                KYBaseData<KYRmtpUserInfo> da = null;
                try {
                    // Retrofit leaves body() null for a non-2xx reply; the resulting
                    // NullPointerException ends in the failure callback.
                    result = response.body().string();
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // KYRmtpUserInfo as data rather than as a map.
                    da = new Gson().fromJson(result, new TypeToken<KYBaseData<KYRmtpUserInfo>>() {
                    }.getType());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (view != null) {
                        view.getUserInfoFail("获取用户信息失败！");
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (view != null) {
                        view.getUserInfoFail("获取用户信息失败！");
                    }
                    return;
                } catch (JsonParseException e) {
                    // A malformed body only logs here; da stays null and the check below reports
                    // the generic failure.
                    e.printStackTrace();
                }
                if (da == null) {
                    if (view != null) {
                        view.getUserInfoFail("获取用户信息失败！");
                    }
                } else {
                    // Status 1 means success; any other status passes the server's text from
                    // getErrMsg to the view.
                    if (da.getStatus() == 1) {
                        if (view != null) {
                            view.getUserInfoSuccess(da.getData());
                        }
                    } else {
                        if (view != null) {
                            view.getUserInfoFail(da.getErrMsg());
                        }
                    }
                }
            }

            // Runs on network errors and also when destory cancels the call; view is nulled before
            // cancel, so no failure reaches the screen then.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.getUserInfoFail("获取用户信息失败！");
                }
            }
        });

    }

    /**
     * 获取在线人数
     */
    public void getOnlineNum(String channel_id) {
        callgetOnlineNum = Retrofit2Utils.getInstance(context).create(MyServiceApi.class).getRoomOnlineNum(channel_id);
        callgetOnlineNum.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                KYBaseData<KYRmtpOnlineNum> da = null;
                try {
                    Log.e("getOnlineNum", "true");
                    result = response.body().string();
                    Log.e("getOnlineNum", "true" + result);
                    da = new Gson().fromJson(result, new TypeToken<KYBaseData<KYRmtpOnlineNum>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Only success is reported: a failed, cancelled or unparseable reply, or a status
                // other than 1, never reaches the view, and only num_show is forwarded.
                if (da != null && da.getStatus() == 1) {
                    if (view != null) {
                        view.getOnlineNumSuccess(da.getData().getNum_show());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure is only logged; the view gets no callback for the online count.
                Log.e("getOnlineNum", "false");
            }
        });
    }

    /**
     * 关闭直播间
     */
    public void setCloseRoomLive(String user_ticket, String liveId) {
        // Uses the ticket and live id given as arguments rather than the ones held by this object.
        callsetCloseLive = Retrofit2Utils.getInstance(context).create(MyServiceApi.class).closeRoomLive(user_ticket, liveId);
        callsetCloseLive.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                KYBaseData da = null;
                try {
                    Log.e("setCloseRoomLive", "true");
                    result = response.body().string();
                    Log.e("setCloseRoomLive", "true" + result);
                    // Parsed as raw KYBaseData, since only the status is read from this reply.
                    da = new Gson().fromJson(result, new TypeToken<KYBaseData>() {
                    }.getType());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The outcome is only logged; IRmtpView has no method for closing, so the view is
                // not told.
                if (da != null && da.getStatus() == 1) {
                    Log.e("关闭直播","成功");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("getOnlineNum", "false");
            }
        });
    }

    /**
     * 获取课件列表数据
     */
    public void getPPTList() {
        callgetPPtlist = Retrofit2Utils.getInstance(context).create(MyServiceApi.class).getPptList(id);
        callgetPPtlist.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                KYBaseData<Map<String, ArrayList<String>>> da = null;
                try {
                    result = response.body().string();
                    // The data part must be an object whose livePpt key maps to a list of strings,
                    // e.g. {"livePpt":["p1","p2"]}.
                    da = new Gson().fromJson(result, new TypeToken<KYBaseData<Map<String, ArrayList<String>>>>() {
                    }.getType());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When da is null, the view is told the load failed.
                if (da != null) {
                    // Status 1 alone is not enough: the livePpt key must also be present,
                    // otherwise the reply's error text goes to getPPtListFail.
                    if (da.getStatus() == 1 && da.getData().containsKey("livePpt")) {
                        if (view != null) {
                            view.getPPtListSuccess(da.getData().get("livePpt"));
                        }
                    } else {
                        if (view != null) {
                            view.getPPtListFail(da.getErrMsg());
                        }
                    }
                } else {
                    if (view != null) {
                        view.getPPtListFail("获取课件数据失败！");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.getPPtListFail("获取课件数据失败！");
                }
            }
        });

    }

    /**
     * Clearing view before cancelling matters: cancelled calls still run onFailure, and with view
     * null those callbacks do nothing.
     */
    public void destory() {
        this.view = null;
        if (call != null) {
            call.cancel();
        }
        if (callgetOnlineNum != null) {
            callgetOnlineNum.cancel();
        }
        if(callsetCloseLive != null){
            callsetCloseLive.cancel();
        }
        if(callgetPPtlist != null){
            callgetPPtlist.cancel();
        }
    }

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL of the instance
     * that creates this interface; every method returns the raw ResponseBody and leaves parsing to
     * the callers above.
     */
    interface MyServiceApi {

        //  直播间数据，用ticket和id获取
        @FormUrlEncoded
        @POST("mv1/live/live-info")
        Call<ResponseBody> getKYUserInfo(@Field("user_ticket") String user_ticket,
                                         @Field("id") String userId);


        /**
         * The only GET here: channel_id goes in the query string instead of a form body.
         */
        @GET("mv1/live/online-num")
        Call<ResponseBody> getRoomOnlineNum(@Query("channel_id") String channel_id);


        //  关闭直播
        @FormUrlEncoded
        @POST("mv1/user/live/close-live")
        Call<ResponseBody> closeRoomLive(@Field("user_ticket") String user_ticket,
                                         @Field("live_id") String userId);
        /**
         * The parameter name user_id is used as is; callers pass the live id, sent as form field
         * id.
         */
        @FormUrlEncoded
        @POST("mv1/live/ppt")
        Call<ResponseBody> getPptList(@Field("id") String user_id);
    }
}
