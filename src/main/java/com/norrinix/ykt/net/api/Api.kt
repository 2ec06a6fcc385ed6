/*
 * Declares the Retrofit contract for the app's backend. Each method maps to one HTTP request, with
 * the path, HTTP method and parameter encoding taken from its annotations, and Retrofit builds the
 * implementation from this interface at runtime. Most calls post form-encoded fields and carry the
 * session value in a "user_ticket" field. Typed calls return rx Observables of BR-wrapped results,
 * so a request only runs once an Observable is subscribed. Methods returning Call<ResponseBody>
 * hand back the raw body for the caller to execute and parse, and several such pairs share a path
 * with a typed twin. Relative paths resolve against the Retrofit base URL, while the @Url methods
 * take a whole address.
 */
package com.norrinix.ykt.net.api

import com.google.gson.JsonObject
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.bean.AccountLoginBean
import com.norrinix.ykt.net.bean.ApplyBody
import com.norrinix.ykt.net.bean.ApplyResult
import com.norrinix.ykt.net.bean.ApplyType
import com.norrinix.ykt.net.bean.BannerData
import com.norrinix.ykt.net.bean.CertExpire
import com.norrinix.ykt.net.bean.CertificateInfo
import com.norrinix.ykt.net.bean.CertificaterInfoBrief
import com.norrinix.ykt.net.bean.CourseFeadback
import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.bean.CreateResourceBean
import com.norrinix.ykt.net.bean.CreditHistroyBean
import com.norrinix.ykt.net.bean.ExamData
import com.norrinix.ykt.net.bean.ExamProgress
import com.norrinix.ykt.net.bean.HomeClassBean
import com.norrinix.ykt.net.bean.IDCardBean
import com.norrinix.ykt.net.bean.LearnHistroyBean
import com.norrinix.ykt.net.bean.Message
import com.norrinix.ykt.net.bean.MyOrderBean
import com.norrinix.ykt.net.bean.Note
import com.norrinix.ykt.net.bean.OrderPay
import com.norrinix.ykt.net.bean.OrderResult
import com.norrinix.ykt.net.bean.OssAccessKeyEntity
import com.norrinix.ykt.net.bean.PayKey
import com.norrinix.ykt.net.bean.PointsApplyHistroy
import com.norrinix.ykt.net.bean.PointsOrder
import com.norrinix.ykt.net.bean.PointsRecord
import com.norrinix.ykt.net.bean.PosterInfo
import com.norrinix.ykt.net.bean.Problem
import com.norrinix.ykt.net.bean.RankItem
import com.norrinix.ykt.net.bean.TestsRecordBean
import com.norrinix.ykt.net.bean.UpdateInfo
import com.norrinix.ykt.net.bean.UpdateResponse
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.bean.UserPointsInfo
import com.norrinix.ykt.net.bean.ValidMobileData
import com.norrinix.ykt.net.stract.ApplyInfo
import com.norrinix.ykt.net.stract.CheckOrderBean
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.CouponMoneyBean
import com.norrinix.ykt.net.stract.CourseDetailBean
import com.norrinix.ykt.net.stract.CourseIndexBean
import com.norrinix.ykt.net.stract.CourseLearningBean
import com.norrinix.ykt.net.stract.DictBean
import com.norrinix.ykt.net.stract.DocumentBean
import com.norrinix.ykt.net.stract.DocumentInfo
import com.norrinix.ykt.net.stract.DocumentTopicBean
import com.norrinix.ykt.net.stract.ExamInfo
import com.norrinix.ykt.net.stract.ExamListBean
import com.norrinix.ykt.net.stract.ExamResult
import com.norrinix.ykt.net.stract.HomeIndexBean
import com.norrinix.ykt.net.stract.KnowledgeInfoBean
import com.norrinix.ykt.net.stract.KnowledgeListBean
import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.net.stract.OrderListBean
import com.norrinix.ykt.net.stract.PageBean
import com.norrinix.ykt.net.stract.ProblemDetial
import com.norrinix.ykt.net.stract.SearchListBean
import com.norrinix.ykt.net.stract.TestsInfoBean

import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

interface Api {

    /**
     * The photo goes as an ordinary url-encoded text field, not a multipart file part, so the
     * caller must pass it already turned into a string.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/identity-id")
    fun IDCardRecognition(@Field("accredit_id") accredit_id: Int, @Field("face_photo") photo: String): Observable<BR<IDCardBean>>

    @FormUrlEncoded
    @POST("authorization/client/codeLogin")
    fun SMSLogin(@FieldMap map: HashMap<String, String>): Observable<BR<UserInfo>>

    /**
     * The bean is written by the Retrofit instance's body converter. The fixed header only
     * replaces the media type reported for that body; it does not turn the bean into form fields.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("authorization/client/login")
    fun accountLogin(@Body request: AccountLoginBean): Observable<BR<UserInfo>>

    /**
     * This is the form overload of the same login path. Kotlin picks it when the argument is a
     * HashMap and the one above when it is an AccountLoginBean.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("authorization/client/login")
    fun accountLogin(@FieldMap request: HashMap<String, String>): Observable<BR<UserInfo>>

    @FormUrlEncoded
    @POST("mv2/user/cert/cert-activate")
    fun activeCert(@Field("user_ticket") token: String?, @Field("cert_id") cert_id: String): Observable<BR<Objects>>

    /**
     * All five arguments are non-null, so every field is always posted. The parameter named
     * options is sent under the key "option".
     */
    @FormUrlEncoded
    @POST("mv2/user/course/add-feed-back")
    fun addPlayerFeedBack(@Field("option") options: String, @Field("message") message: String, @Field("type") type: String, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int): Observable<BR<Objects>>

    /**
     * removeFavourite at 661 takes the same five values and posts to the cancel path, so both
     * sides of the toggle identify a lecture the same way. The parameter type is sent as
     * "product_type".
     */
    @FormUrlEncoded
    @POST("mv2/user/course/add-lecture-favorite")
    fun addToFavourite(@Field("user_ticket") token: String?, @Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("product_type") type: Int): Observable<BR<Objects>>

    /**
     * The {path} value becomes the last segment under mv2/user/cert/ and is percent-encoded, so a
     * "/" inside it cannot reach a deeper path. The fixed fields and the map share one form body,
     * and a map key named "cert_id" adds a second field of that name instead of replacing it.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/{path}")
    fun applyCertificate(@Path("path") path: String, @Field("user_ticket") token: String, @Field("cert_id") cert_id: Int, @FieldMap map: HashMap<String, String>): Observable<BR<ApplyResult>>

    /**
     * This overload posts to the identity path instead. Each array element becomes one part, in
     * order. Because the annotation has no name, every element must carry its own name and
     * headers, as parts made with MultipartBody.Part.createFormData do.
     */
    @Multipart
    @POST("mv2/user/cert/identity")
    fun applyCertificate(@Part body: Array<MultipartBody.Part>): Observable<BR<ApplyResult>>

    /**
     * For "pic[]", Retrofit sends one field per list element under the same name, so a list of a
     * and b gives pic[]=a&pic[]=b. A null list sends no pic field at all.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/credit-apply")
    fun applyCredit(@Field("user_ticket") token: String, @Field("content") content: String, @Field("type") type: String, @Field("pic[]") pic: ArrayList<String>?, @Field("remark") remark: String): Observable<BR<Objects>>

    /**
     * Paging uses page and page_size form fields and the result comes wrapped in PageBean.
     * scoreList at 673 has the same parameters and result type but uses the credit-list path.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/credit-declare-record")
    fun applyScoreRecord(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<CreditHistroyBean>>>

    /**
     * There is no form encoding here. The whole map is handed to the body converter as one object,
     * and the reply stays an untyped JsonObject that the caller reads field by field.
     */
    @POST("mv2/user/cert/audit")
    fun audit(@Body body: HashMap<String, String>): Observable<BR<JsonObject>>

    /**
     * It takes the same six values as submitAnswer at 690 but posts to auto-save-answer.
     * questionData is one pre-serialized string, so the caller must build the answer payload and
     * the elapsed user_time before calling.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/auto-save-answer")
    fun autoSubmitAnswer(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int, @Field("is_mock") is_mock: Int, @Field("result_id") result_id: Int, @Field("user_time") user_time: Int, @Field("question_data") questionData: String): Observable<BR<Objects>>

    /**
     * The order is identified only by order_num, and no user_ticket field is sent.
     */
    @FormUrlEncoded
    @POST("mv2/user/order/cancel-order")
    fun cancelOrder(@Field("order_num") order_num: String): Observable<BR<Objects>>

    /**
     * certId is nullable; when it is null, the cert_id field is dropped and only user_ticket is
     * posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/detail")
    fun certDetial(@Field("user_ticket") token: String, @Field("cert_id") certId: Int?): Observable<BR<CertificateInfo>>

    /**
     * This request is a GET, so all seven values, including the code, travel in the query string,
     * each one URL-encoded by Retrofit. Because no parameter is nullable, every key is always
     * present.
     */
    @GET("authorization/client/register")
    fun checkSMS(@Query("username") name: String,
                 @Query("mobile") mobile: String,
                 @Query("type") type: String,
                 @Query("NTcountry") country: String,
                 @Query("code") code: String,
                 @Query("device") device: String,
                 @Query("device_type") device_type: String): Observable<BR<UserInfo>>


    /**
     * Both values are plain strings and are sent unchanged, so the version text must already be in
     * the form the server expects.
     */
    @FormUrlEncoded
    @POST("mv2/version/check")
    fun checkVersion(@Field("current_version") version: String, @Field("platform") platform: String): Observable<BR<UpdateInfo>>

    /**
     * The reply is a UserInfo, the same type the login calls return.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/class-choose")
    fun chooseClass(@Field("class_id") id: Int, @Field("user_ticket") token: String): Observable<BR<UserInfo>>

    /**
     * A null picture list drops every picture[] field, and a null id drops the id field, so the
     * same call can be made with or without an existing id.
     */
    @FormUrlEncoded
    @POST(" mv2/user/problem/save-answer")
    fun commitAnswer(@Field("user_ticket") token: String, @Field("content") content: String, @Field("picture[]") picture: ArrayList<String>?, @Field("is_public") is_public: Int, @Field("problem_id") problem_id: Int, @Field("id") id: Int?): Observable<BR<Objects>>

    /**
     * ApplyBody is serialized by the body converter rather than sent as form fields. The result
     * type Any leaves the payload untyped, so only the BR wrapper is read with a known type.
     */
    @POST("mv2/user/credit/apply")
    fun commitPointsApply(@Body body: ApplyBody): Observable<BR<Any>>

    /**
     * It identifies the attempt by is_mock and result_id and returns ExamInfo, the same type
     * startExam at 686 returns.
     */
    @FormUrlEncoded
    @POST(" mv2/user/exam/continue-test")
    fun continueExam(@Field("user_ticket") token: String, @Field("is_mock") isMock: Int, @Field("result_id") result_id: Int): Observable<BR<ExamInfo>>

    /**
     * Here picture is a single nullable string, not a list as in createProblem. A null picture or
     * a null id omits that field from the form.
     */
    @FormUrlEncoded
    @POST("mv2/user/note/save")
    fun createNote(@Field("user_ticket") token: String, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("content") content: String, @Field("picture") picture: String?, @Field("is_open") is_open: Int, @Field("id") id: Int?): Observable<BR<Objects>>

    /**
     * order_type fills the last path segment under mv2/user/order/ and is percent-encoded, so it
     * must be a single segment name. The parameter certId is sent as "cert_id".
     */
    @FormUrlEncoded
    @POST("mv2/user/order/{order_type}")
    fun createPayBusiness(@Path("order_type") order_type: String, @Field("user_ticket") token: String, @Field("cert_id") certId: Int, @Field("source") source: Int): Observable<BR<OrderResult>>

    /**
     * Unlike commitAnswer, the picture list is non-null here. An empty list adds no picture[]
     * fields, which is how a problem without pictures is posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/problem/save")
    fun createProblem(@Field("user_ticket") token: String, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("content") content: String, @Field("picture[]") picture: ArrayList<String>, @Field("is_public") is_public: Int, @Field("id") id: Int?): Observable<BR<Objects>>

    /**
     * The parameter pay_type is sent under the key "type", not "pay_type". A null id drops the id
     * field, while owns_coupon_id is always sent as the text of the Int.
     */
    @FormUrlEncoded
    @POST("mv2/user/order/create-resource-order")
    fun createResource(@Field("id") id: String?, @Field("type") pay_type: String, @Field("owns_coupon_id") owns_coupon_id: Int): Observable<BR<CreateResourceBean>>

    /**
     * The work entry is identified by id together with the session ticket.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/del-work")
    fun deleteWork(@Field("user_ticket") token: String, @Field("id") id: Int): Observable<BR<Objects>>

    /**
     * certId is sent as "cert_id", and the reply is a single ExamListBean rather than a paged
     * list.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/list")
    fun examList(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Observable<BR<ExamListBean>>

    /**
     * The reply is a plain list with no PageBean wrapper, so every record for the certificate
     * comes back in one response.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/record")
    fun examRecords(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int): Observable<BR<ArrayList<ExamProgress>>>

    /**
     * A null id omits the id field. The source Int is posted as its decimal text.
     */
    @FormUrlEncoded
    @POST("mv2/user/goods/exchange")
    fun exchangeGoods(@Field("user_ticket") token: String, @Field("id") id: String?, @Field("source") source: Int): Observable<BR<Any>>

    /**
     * Each entry in pics becomes its own "pic[]" field, and an empty list sends none. The other
     * five device and client strings are always posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/info/feed-back")
    fun feedback(@Field("pic[]") pics: ArrayList<String>, @Field("message") message: String, @Field("mobile") mobile: String, @Field("mobile_model") mobile_model: String, @Field("system_version") system_version: String, @Field("client_version") client_version: String): Observable<BR<Objects>>

    /**
     * A null token drops user_ticket, so only cert_id reaches the server.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/apply-info")
    fun getApplyInfo(@Field("user_ticket") token: String?, @Field("cert_id") cert_id: Int): Observable<BR<ApplyInfo>>

    /**
     * 获取当前协议版本号
     */
    @GET("mv2/index/agreement")
    fun getApplyVersion(): Observable<BR<JsonObject>>

    /**
     * 获取广告数据
     */
    @GET("mv2/home/topad")
    fun getBannerData(@Query("type") type: Int): Observable<BR<List<BannerData>>>

    /**
     * 证书信息
     */
    @FormUrlEncoded
    @POST("mv2/cert/detail")
    fun getCertDetial(@Field("cert_id") id: String?, @Field("user_ticket") token: String): Observable<BR<HomeClassBean>>

    /**
     * There are two overloads of this name. This one posts a nullable ticket to the user path and
     * returns CertificateInfo items; a null argument resolves here because the map overload does
     * not accept null.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/list")
    fun getCertList(@Field("user_ticket") token: String?): Observable<BR<ArrayList<CertificateInfo>>>

    /**
     * This overload posts to the non-user path, takes its form entirely from the map, and returns
     * HomeClassBean items instead.
     */
    @FormUrlEncoded
    @POST("mv2/cert/list")
    fun getCertList(@FieldMap map: HashMap<String, String>): Observable<BR<ArrayList<HomeClassBean>>>

    /**
     * Only the ticket is sent, and the reply is a plain list of brief certificate entries.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/resource-list")
    fun getCertListForLearn(@Field("user_ticket") token: String): Observable<BR<ArrayList<CertificaterInfoBrief>>>

    /**
     * The reply is decoded as a flat String-to-String map, so nested values would not fit this
     * type.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/get-change-addr")
    fun getChangeAddress(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int): Observable<BR<HashMap<String, String>>>

    /**
     * Both id and type are non-null strings. getCouponMoney at 304 sends the same pair plus a
     * coupon id.
     */
    @FormUrlEncoded
    @POST("mv2/user/order/check-order")
    fun getCheckOrder(@Field("id") id: String, @Field("type") type: String): Observable<BR<CheckOrderBean>>

    /**
     * The raw Call is not run until the caller calls execute or enqueue. The ResponseBody it
     * yields is not converted and must be closed after it is read.
     */
    @GET("mv2/class/getclassall")
    fun getClassAll(): Call<ResponseBody>

    /**
     * This raw version shares its path with getClassRoomCourse2 just below, which decodes the
     * reply into CourseDetailBean instead.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/learn-classroom-course")
    fun getClassRoomCourse(@Field("user_ticket") token: String, @Field("classroom_course_id") course_id: Int): Call<ResponseBody>

    /**
     * This is the typed twin of getClassRoomCourse, with the same two fields and the same path.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/learn-classroom-course")
    fun getClassRoomCourse2(@Field("user_ticket") token: String, @Field("classroom_course_id") course_id: Int): Observable<BR<CourseDetailBean>>

    // 获取证书分类
    @FormUrlEncoded
    @POST("mv2/cert/class")
    fun getClassTypes(@Field("user_ticket") token: String): Call<ResponseBody>

    /**
     * This version posts to cert-class instead of class, with the same single ticket field and a
     * raw body.
     */
    @FormUrlEncoded
    @POST("mv2/cert/cert-class")
    fun getClassTypesV2(@Field("user_ticket") token: String): Call<ResponseBody>

    //获取优惠券的信息
    @FormUrlEncoded
    @POST("mv2/course/classroom-course-info")
    fun getClassroomCouponInfo(@Field("id") id: String?): Observable<BR<CourseDetailBean>>

    //获取配置项
    @FormUrlEncoded
    @POST("mv2/index/get-config")
    fun getConfigs(@Field("config_version") config_version: Float): Observable<BR<DictBean>>

    //获取优惠券的信息
    @FormUrlEncoded
    @POST("mv2/course/course-info")
    fun getCouponInfo(@Field("id") id: String?): Observable<BR<CourseDetailBean>>


    // 获取我的优惠券列表
    @FormUrlEncoded
    @POST("mv2/user/info/coupon-list")
    fun getCouponList(@Field("user_ticket") token: String,
                      @Field("is_usable") is_usable: Int,
                      @Field("page_size") pageSize: Int,
                      @Field("page") pageNo: Int): Observable<BR<PageBean<CouponBean>>>

    /**
     * owns_coupon_id is a String here, while createResource sends it as an Int. Both end up as the
     * same text in the form, so 12 and "12" post identically.
     */
    @FormUrlEncoded
    @POST("mv2/user/order/coupon-money")
    fun getCouponMoney(@Field("id") id: String, @Field("type") type: String, @Field("owns_coupon_id") owns_coupon_id: String): Observable<BR<CouponMoneyBean>>



    /**
     * A null audition value omits is_audition. The path is shared with getCourseAuditionInfo,
     * which sends only cert_id and no ticket.
     */
    @FormUrlEncoded
    @POST("mv2/course/learn-course")
    fun getCourseAuditionGson(@Field("user_ticket") token: String, @Field("cert_id") certId: Int, @Field("is_audition") audition:Int?): Call<ResponseBody>

    /**
     * This call sends only cert_id, with no user_ticket, to the same path as the raw call above.
     */
    @FormUrlEncoded
    @POST("mv2/course/learn-course")
    fun getCourseAuditionInfo(@Field("cert_id") certId: Int): Observable<BR<CourseInfo>>

    /**
     * This is the raw twin of getCourseContinueInfo: same path and fields, but the body is left
     * unparsed.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/learn-continue-course")
    fun getCourseContinueGson(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Call<ResponseBody>

    /**
     * The typed reply is decoded into CourseInfo, the same type used by the learn-course calls.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/learn-continue-course")
    fun getCourseContinueInfo(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Observable<BR<CourseInfo>>

    /**
     * The whole form comes from the map, and null keys or values are rejected when the request is
     * built.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/evaluate-detail")
    fun getCourseFeedback(@FieldMap map: HashMap<String, String>): Observable<BR<CourseFeadback>>

    /**
     * Here certId is a String, while the other course calls send an Int. Either way, the form
     * carries its text.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/list")
    fun getCourseInfo(@Field("user_ticket") token: String, @Field("cert_id") certId: String): Observable<BR<CourseInfo>>


    /**
     * Three methods share this path and these two fields. This one and getCourseLearnInfo2 return
     * the raw body, and getCourseLearnInfo decodes it.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/learn-course")
    fun getCourseLearnGson(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Call<ResponseBody>

    /**
     * This is the typed member of the learn-course trio, decoded into CourseInfo.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/learn-course")
    fun getCourseLearnInfo(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Observable<BR<CourseInfo>>

    /**
     * Its declaration matches getCourseLearnGson at 335 field for field.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/learn-course")
    fun getCourseLearnInfo2(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Call<ResponseBody>


    /**
     * It takes no parameters and sends no user identity, so every caller gets the same index
     * request.
     */
    @GET("mv2/course/index")
    fun getCouseIndex(): Observable<BR<CourseIndexBean>>

    @POST("mv2/course/course-list")
    fun getCouseList2(@Query("type") type: String,
                     @Query("order") order: Int,
                     @Query("class_id") class_id: Int,
                     @Query("keyword") keyword: String,
                     @Query("page_size") pageSize: Int,
                     @Query("page") pageNo: Int): Observable<BR<PageBean<SearchListBean>>>

    /**
     * Each element of course_id[] and classroom_id[] becomes its own query entry, so ["3","7"]
     * yields course_id[]=3&course_id[]=7. A null list omits that key entirely.
     */
    @GET("mv2/course/course-list")
    fun getCouseList4(@Query("type") type: String,
                      @Query("order") order: Int,
                      @Query("course_id[]") course_id:ArrayList<String>?,
                      @Query("classroom_id[]") classroom_id:ArrayList<String>?,
                      @Query("page_size") pageSize: Int,
                      @Query("page") pageNo: Int,
                      @Query("coupon_id") coupon_id: String): Observable<BR<PageBean<SearchListBean>>>

    /**
     * The document id is a String and is posted as given, together with the ticket.
     */
    @FormUrlEncoded
    @POST("mv2/document/info")
    fun getDocumentInfo(@Field("user_ticket") token: String, @Field("id") id: String): Observable<BR<DocumentInfo>>

    /**
     * An empty keyword is still sent as an empty field, because only null values are left out.
     */
    @FormUrlEncoded
    @POST("mv2/document/index")
    fun getDocumentList(@Field("user_ticket") token: String,
                        @Field("keyword") keyword: String,
                        @Field("page_size") pageSize: Int,
                        @Field("page") pageNo: Int): Observable<BR<PageBean<DocumentBean>>>

    /**
     * The paging fields are sent, but the reply is a DocumentTopicBean rather than a PageBean.
     */
    @FormUrlEncoded
    @POST("mv2/document/topic")
    fun getDocumentTopic(@Field("user_ticket") token: String,
                       @Field("page_size") pageSize: Int,
                       @Field("page") pageNo: Int): Observable<BR<DocumentTopicBean>>

    /**
     * The attempt is identified by cert_id, is_mock and id. getExamResultInfo at 389 uses only
     * result_id.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/result")
    fun getExamResult(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int, @Field("is_mock") is_mock: Int, @Field("id") id: Int): Observable<BR<ExamResult>>

    /**
     * Only the ticket and result_id are sent, and the reply reuses ExamInfo, the type that start
     * and continue return.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/result-info")
    fun getExamResultInfo(@Field("user_ticket") token: String, @Field("result_id") id: Int): Observable<BR<ExamInfo>>

    /**
     * The reply shares its item type, LearnHistroyBean, with getLearnHistroy at 419.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/favorite-list")
    fun getFavoriteList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<LearnHistroyBean>>>

    /**
     * It returns ExamData, the same type as getSimulationExam at 573, and takes the same two
     * fields.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/test")
    fun getFormal(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int): Observable<BR<ExamData>>

    /**
     * This GET has no parameters and sends no user fields.
     */
    @GET("mv2/home/index")
    fun getHomeIndex(): Observable<BR<HomeIndexBean>>

    /**
     * id is sent as a query parameter, and getKnowledgePlay at 411 takes the same id and returns
     * the same type.
     */
    @GET("mv2/knowledge/info")
    fun getKnowledgeInfo(@Query("id") id: String): Observable<BR<KnowledgeInfoBean>>

    /**
     * Paging values go in the query string because this is a GET.
     */
    @GET("mv2/knowledge/list")
    fun getKnowledgeList(@Query("page") pageNo: Int,
                         @Query("page_size") pageSize: Int): Observable<BR<PageBean<KnowledgeListBean>>>

    /**
     * It has the same signature and result type as getKnowledgeInfo but a different path.
     */
    @GET("mv2/knowledge/play")
    fun getKnowledgePlay(@Query("id") id: String): Observable<BR<KnowledgeInfoBean>>

    /**
     * It uses the my-cert path, unlike getSingleCourse2 and getSingleCourse3, which use my-course,
     * yet all three decode a CourseLearningBean. is_audition is non-null here, so it is always
     * sent.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-cert/learn-single-course")
    fun getLearnCourse(@Field("user_ticket") token: String, @Field("page") page: Int, @Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int,@Field("is_audition") is_audition:Int): Observable<BR<CourseLearningBean>>

    
    /**
     * This is a paged recent-learning list, where page and page_size go as form fields.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/recent-learn-list")
    fun getLearnHistroy(@Field("user_ticket") token: String,
                        @Field("page") pageNo: Int,
                        @Field("page_size") pageSize: Int): Observable<BR<PageBean<LearnHistroyBean>>>

    /**
     * The value replaces the whole relative path and is inserted as given, so any "/" inside it
     * is kept as a separator.
     */
    @FormUrlEncoded
    @POST("{path}")
    fun getMessageList(@Path("path", encoded = true) path: String, @Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<Message>>>

    /**
     * Only the ticket is sent, and the reply is a full UserInfo.
     */
    @FormUrlEncoded
    @POST("mv2/user/info/personhome")
    fun getMineInfo(@Field("user_ticket") token: String): Observable<BR<UserInfo>>

    /**
     * It takes paging fields but decodes into CourseInfo, not PageBean, so any page data must be
     * read from that type.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/course-list")
    fun getMyCourse(@Field("user_ticket") token: String, @Field("page_size") pageSize: Int, @Field("page") pageNo: Int): Observable<BR<CourseInfo>>

    /**
     * Expired courses come back paged as MyCourseBean items, unlike getMyCourse.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/expire-course-list")
    fun getMyExpireCourse(@Field("user_ticket") token: String,
                        @Field("page_size") pageSize: Int,
                        @Field("page") pageNo: Int): Observable<BR<PageBean<MyCourseBean>>>

    /**
     * A null token drops user_ticket. The remaining three ids are always posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/note/detail")
    fun getNoteDetial(@Field("user_ticket") token: String?, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("id") id: Int): Observable<BR<Note>>

    /**
     * is_personal is an Int flag posted as text, for example 1 as "1".
     */
    @FormUrlEncoded
    @POST("mv2/user/note/list")
    fun getNotes(@Field("user_ticket") token: String, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("is_personal") is_personal: Int, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<Note>>>

    /**
     * This lists notes across courses, so only the ticket and paging fields are sent.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/note-list")
    fun getNotesList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<Note>>>

    //获取可使用的优惠券
    @FormUrlEncoded
    @POST("mv2/user/order/coupon-list")
    fun getOrderCouponList(@Field("user_ticket") token: String, @Field("id") id: String, @Field("type") type: String, @Field("is_usable") is_usable: Int, @Field("page_size") pageSize: Int, @Field("page") pageNo: Int): Observable<BR<PageBean<CouponBean>>>


    //获取订单详情
    @FormUrlEncoded
    @POST("mv2/user/my-order/detail")
    fun getOrderDetial2(@Field("user_ticket") token: String, @Field("order_num") order_num: String): Observable<BR<MyOrderBean>>

    /**
     * id and type are nullable, and each one is dropped from the form when it is null.
     */
    @FormUrlEncoded
    @POST("mv2/user/order/order-detail")
    fun getOrderDetials(@Field("user_ticket") token: String, @Field("id") id: String?, @Field("type") type: String?): Observable<BR<OrderPay>>

    //获取订单
    @FormUrlEncoded
    @POST("mv2/user/my-order/list")
    fun getOrderList(@Field("user_ticket") token: String, @Field("page_size") pageSize: Int, @Field("page") pageNo: Int): Observable<BR<OrderListBean>>


    // 获取上传凭证
    @GET
    fun getOssKey(@Url url:String,@Query("sourceId") sourceId:Int, @Query("detailId") detailId:Int): Observable<BR<OssAccessKeyEntity>>

    /**
     * The id is a String and is sent with the ticket to fetch one application.
     */
    @FormUrlEncoded
    @POST("mv2/user/credit/apply-detail")
    fun getPointsApplyDetail(@Field("user_ticket") token: String, @Field("id") id: String): Observable<BR<PointsApplyHistroy>>

    //获取历史申请列表
    @FormUrlEncoded
    @POST("mv2/user/credit/apply-list")
    fun getPointsApplyHistroyList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<PointsApplyHistroy>>>

    //获取申请订单详情
    @FormUrlEncoded
    @POST("mv2/user/goods/order-detail")
    fun getPointsApplyOrderDetail(@Field("user_ticket") token: String, @Field("order_id") order_id: String): Observable<BR<PointsOrder>>

    //获取申请订单列表
    @FormUrlEncoded
    @POST("mv2/user/goods/order-list")
    fun getPointsApplyOrderList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<PointsOrder>>>

    //申请商品详情信息
    @FormUrlEncoded
    @POST("mv2/user/goods/detail")
    fun getPointsApplyProductDetail(@Field("user_ticket") token: String, @Field("id") id: String): Observable<BR<PointsOrder>>

    //获取商品列表
    @FormUrlEncoded
    @POST("mv2/user/goods/list")
    fun getPointsApplyProductList(@Field("user_ticket") token: String, @Field("range_type") range_type: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<PointsOrder>>>

    //获取我的积分申请记录
    @FormUrlEncoded
    @POST("mv2/user/credit/credit-log")
    fun getPointsApplyRecordList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<PointsRecord>>>

    //获取申请类型
    @FormUrlEncoded
    @POST("mv2/user/credit/apply-type")
    fun getPointsApplyTypes(@Field("user_ticket") token: String): Observable<BR<ArrayList<ApplyType>>>

    /**
     * This is the raw twin of getPointsApplyTypes on the same path. The caller must parse and
     * close the body itself.
     */
    @FormUrlEncoded
    @POST("mv2/user/credit/apply-type")
    fun getPointsApplyTypesString(@Field("user_ticket") token: String): Call<ResponseBody>

    //获取积分榜列表
    @FormUrlEncoded
    @POST("mv2/user/credit/rank-list")
    fun getPointsRank(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<RankItem>>>

    //预览测试问题
    @FormUrlEncoded
    @POST("mv2/user/course/preview-test-question")
    fun getPreviewTestQuestions(@Field("user_ticket") token: String, @Field("course_id") course_id: Int): Observable<BR<ExamInfo>>

    //预览测试记录
    @FormUrlEncoded
    @POST("mv2/user/course/preview-test-record")
    fun getPreviewTestRecords(@Field("course_id") course_id: Int): Observable<BR<ArrayList<TestsRecordBean>>>

    //获取预览测试试题结果
    @FormUrlEncoded
    @POST("mv2/user/course/preview-test-result")
    fun getPreviewTestResult(@FieldMap map: HashMap<String, String>): Observable<BR<ExamResult>>

    //查看预览测试结果
    @FormUrlEncoded
    @POST("mv2/user/course/preview-test-result-info")
    fun getPreviewTestResultDetial(@Field("user_ticket") token: String, @Field("course_id") course_id: Int): Observable<BR<ExamInfo>>

    //问题的详细信息
    @FormUrlEncoded
    @POST("mv2/user/problem/detail")
    fun getProblemDetial(@Field("user_ticket") token: String?, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("id") id: Int, @Field("is_user_reply") is_user_reply: Int): Observable<BR<ProblemDetial>>

    /**
     * It takes the same filters as getNotes at 451 but posts to the problem list and decodes
     * Problem items.
     */
    @FormUrlEncoded
    @POST("mv2/user/problem/list")
    fun getProblems(@Field("user_ticket") token: String,
                    @Field("course_id") course_id: Int,
                    @Field("lecture_id") lecture_id: Int,
                    @Field("is_personal") is_personal: Int,
                    @Field("page") pageNo: Int,
                    @Field("page_size") pageSize: Int): Observable<BR<PageBean<Problem>>>

    @GET
    fun getRequest(@Url url: String): Call<ResponseBody>

    /**
     * No ticket is sent. cert_id, course_id and poster_id are always posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/share")
    fun getShareInfo(@Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int, @Field("poster_id") poster_id: Int): Observable<BR<PosterInfo>>

    /**
     * This is the mock counterpart of getFormal, with identical fields and result type.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/mock")
    fun getSimulationExam(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int): Observable<BR<ExamData>>

    /**
     * It sends classroom_course_id and page as well as course_id, while getSingleCourse3 sends
     * only course_id.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/learn-single-course")
    fun getSingleCourse2(@Field("user_ticket") token: String, @Field("course_id") course_id: Int, @Field("classroom_course_id") classroom_course_id: Int, @Field("page") page: Int): Observable<BR<CourseLearningBean>>

    /**
     * This is the minimal form of the single-course request: ticket and course_id only.
     */
    @FormUrlEncoded
    @POST("mv2/user/my-course/learn-single-course")
    fun getSingleCourse3(@Field("user_ticket") token: String, @Field("course_id") course_id: Int): Observable<BR<CourseLearningBean>>

    /**
     * certId is sent as "cert_id", and the reply is a single TestsInfoBean.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/test-list")
    fun getTestInfo(@Field("user_ticket") token: String, @Field("cert_id") certId: Int): Observable<BR<TestsInfoBean>>

    /**
     * This fetches the practice test questions for a course as ExamInfo. getPreviewTestQuestions
     * uses the preview path.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/test-question")
    fun getTestQuestions(@Field("user_ticket") token: String, @Field("course_id") course_id: Int): Observable<BR<ExamInfo>>

    /**
     * Only course_id is sent, with no ticket, and the reply is an unpaged list.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/test-record")
    fun getTestRecords(@Field("course_id") course_id: Int): Observable<BR<ArrayList<TestsRecordBean>>>

    //获取练习测试试题结果
    @FormUrlEncoded
    @POST("mv2/user/course/test-result")
    fun getTestResult(@FieldMap map: HashMap<String, String>): Observable<BR<ExamResult>>

    //查看练习测试结果
    @FormUrlEncoded
    @POST("mv2/user/course/test-result-info")
    fun getTestResultDetial(@Field("user_ticket") token: String, @Field("course_id") course_id: Int): Observable<BR<ExamInfo>>

    /**
     * Only the ticket is sent, and the reply is a full UserInfo.
     */
    @FormUrlEncoded
    @POST("mv2/user/info/detail")
    fun getUserInfo(@Field("user_ticket") token: String): Observable<BR<UserInfo>>

    //获取我的积分信息
    @FormUrlEncoded
    @POST("mv2/user/credit/info")
    fun getUserPointsInfo(@Field("user_ticket") token: String): Observable<BR<UserPointsInfo>>

    /**
     * 放弃模拟、结业考试
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/give-up-test")
    fun giveUpExam(@Field("user_ticket") token: String, @Field("is_mock") is_mock: Int, @Field("result_id") result_id: Int): Observable<BR<Objects>>

    /**
     * 判断证书是否过期
     */
    @FormUrlEncoded
    @POST("mv2/user/index/is-expire")
    fun isCertExpire(@Field("user_ticket") token: String, @Field("cert_id") id: Int): Observable<BR<CertExpire>>

    /**
     * It has the same fields and CertExpire result as isCertExpire, but posts to
     * continue-is-expire.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/continue-is-expire")
    fun isContinueExpire(@Field("user_ticket") token: String, @Field("cert_id") id: Int): Observable<BR<CertExpire>>

    /**
     * device_type is an Int here but a String in checkSMS. Both are sent as text.
     */
    @FormUrlEncoded
    @POST("authorization/client/logout")
    fun loginOut(@Field("user_ticket") token: String,
                 @Field("device") device: String,
                 @Field("device_type") device_type: Int): Observable<BR<AccountLoginBean>>

    /**
     * The path "pay" sits outside mv2. The parameter pay_type is sent as "pay_bank", and a null id
     * drops order_id.
     */
    @FormUrlEncoded
    @POST("pay")
    fun pay(@Field("order_id") id: String?, @Field("pay_bank") pay_type: String, @Field("order_type") order_type: String): Observable<BR<PayKey>>

    /**
     * The result string is passed through unchanged as one form field.
     */
    @FormUrlEncoded
    @POST("pay/respond/client-alipay-return")
    fun paySuccessCallback(@Field("result") result: String): Observable<BR<ArrayList<String>>>

    // 章节结束
    @FormUrlEncoded
    @POST("mv2/user/my-course/play-end")
    fun playEnd(@Field("lecture_id") lectrue_id: String): Observable<BR<UpdateResponse>>

    /**
     * Paging uses page and page_size, and type is a free String filter.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/problem-list")
    fun problemsList(@Field("user_ticket") token: String, @Field("page") page: Int, @Field("page_size") page_size: Int, @Field("type") type: String): Observable<BR<PageBean<Problem>>>

    /**
     * Only the ticket is sent, so it names no individual message.
     */
    @FormUrlEncoded
    @POST("mv2/user/message/all-read")
    fun readAll(@Field("user_ticket") token: String): Observable<BR<Objects>>

    /**
     * This mirrors addToFavourite at 117 with the same five values. A null token again drops
     * user_ticket.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/cancel-lecture-favorite")
    fun removeFavourite(@Field("user_ticket") token: String?, @Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int, @Field("lecture_id") lecture_id: Int, @Field("product_type") type: Int): Observable<BR<Objects>>

    /**
     * The map is merged into the same form as user_ticket and cert_id, and duplicate keys add
     * extra fields rather than replacing them.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/change-addr")
    fun reviewCert(@Field("user_ticket") token: String, @FieldMap map: HashMap<String, String>, @Field("cert_id") cert_id: Int): Observable<BR<Objects>>

    /**
     * Every form key comes from the map, and the updated UserInfo is returned.
     */
    @FormUrlEncoded
    @POST("mv2/user/info/save")
    fun saveUserInfo(@FieldMap map: HashMap<String, String>): Observable<BR<UserInfo>>

    /**
     * Paging field names match applyScoreRecord at 133, and the items are again CreditHistroyBean.
     */
    @FormUrlEncoded
    @POST("mv2/user/cert/credit-list")
    fun scoreList(@Field("user_ticket") token: String, @Field("page") pageNo: Int, @Field("page_size") pageSize: Int): Observable<BR<PageBean<CreditHistroyBean>>>

    /**
     * verify at the end of this interface posts the same user_ticket and type together with a
     * code.
     */
    @FormUrlEncoded
    @POST("mv2/user/set/send-sms")
    fun sendSMS(@Field("user_ticket") token: String, @Field("type") type: Int): Observable<BR<JsonObject>>

    /**
     * When startTime or endTime is null, that field is omitted, but is_receive_msg is always
     * posted.
     */
    @FormUrlEncoded
    @POST("mv2/user/set/set-push")
    fun setPush(@Field("user_ticket") token: String, @Field("start_time") startTime: String?, @Field("end_time") endTime: String?, @Field("is_receive_msg") isReceiveMsg: Int): Observable<BR<Objects>>


    /**
     * is_mock and paper_id choose what is started. The returned ExamInfo has the same type as
     * continueExam's result.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/start-test")
    fun startExam(@Field("user_ticket") token: String, @Field("cert_id") certId: Int, @Field("paper_id") paper_id: Int, @Field("is_mock") is_mock: Int): Observable<BR<ExamInfo>>

    /**
     * Its fields match autoSubmitAnswer at 140 but post to save-answer. questionData must already
     * be serialized.
     */
    @FormUrlEncoded
    @POST("mv2/user/exam/save-answer")
    fun submitAnswer(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int, @Field("is_mock") is_mock: Int, @Field("result_id") result_id: Int, @Field("user_time") user_time: Int, @Field("question_data") questionData: String): Observable<BR<Objects>>

    @FormUrlEncoded
    @POST("mv2/user/course/save-evaluate")
    fun submitCourseFeedback(@FieldMap map: HashMap<String, String?>): Observable<BR<JsonObject>>

    /**
     * No ticket is sent. The parameter time is posted as "times", and the answers go as one
     * serialized string.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/save-preview-test-result")
    fun submitPreviewTest(@Field("course_id") course_id: Int, @Field("times") time: Int, @Field("question_data") questionData: String): Observable<BR<ExamResult>>

    /**
     * The parameter time is sent as "times". submitTest2 just below posts the same seven fields
     * and returns the raw body.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/save-test-result")
    fun submitTest(@Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int, @Field("is_continue") is_continue: Int, @Field("times") time: Int, @Field("question_data") questionData: String, @Field("type") type: Int, @Field("product_id") product_id: Int): Observable<BR<ExamResult>>

    /**
     * This raw twin of submitTest leaves the reply unparsed, so the caller must read and close it.
     */
    @FormUrlEncoded
    @POST("mv2/user/course/save-test-result")
    fun submitTest2(@Field("cert_id") cert_id: Int, @Field("course_id") course_id: Int, @Field("is_continue") is_continue: Int, @Field("times") time: Int, @Field("question_data") questionData: String, @Field("type") type: Int, @Field("product_id") product_id: Int): Call<ResponseBody>

    /**
     * Only the ticket is posted, and the reply is a full UserInfo.
     */
    @FormUrlEncoded
    @POST("mv2/user/index/login-info")
    fun tokenLogin(@Field("user_ticket") token: String): Observable<BR<UserInfo>>

    // 上报学习进度
    @FormUrlEncoded
    @POST("mv2/user/course/course-play-record")
    fun updateLearningProgress(@Field("user_ticket") token: String, @Field("cert_id") cert_id: Int, @Field("lecture_id") lecture_id: Int, @Field("course_id") course_id: Int, @Field("times") progress: Int, @Field("is_continue") isContinue: Int): Observable<BR<UpdateResponse>>

    // 上报学习进度
    @FormUrlEncoded
    @POST("mv2/user/course/course-play-record")
    fun updateLearningProgress2(@Field("user_ticket") token: String, @Field("lecture_id") lecture_id: Int, @Field("course_id") course_id: Int, @Field("times") progress: Int, @Field("is_continue") isContinue: Int): Observable<BR<UpdateResponse>>

    /**
     * Every form key comes from the map, and the reply is a UserInfo.
     */
    @FormUrlEncoded
    @POST("authorization/client/resetpassword")
    fun updatePassword(@FieldMap map: HashMap<String, String>): Observable<BR<UserInfo>>

    //上报学习进度
    @PUT("client/plan/learn/progress/{relation_id}")
    fun updateProgress(@Path("relation_id") relation_id: Int, @Body json: JsonObject): Observable<BR<HashMap<String, String>>>

    //更新学习进度
    @PUT("client/plan/learn/{id}")
    fun updateStudyProgress(@Path("id") id: String, @Body body: JsonObject): Observable<BR<HashMap<String, String>>>

    /**
     * userDetial is one pre-serialized string sent as "user_detail".
     */
    @FormUrlEncoded
    @POST("mv2/user/info/update")
    fun updateUserInfo(@Field("user_detail") userDetial: String, @Field("user_ticket") token: String): Observable<BR<Objects>>

    /**
     * Every form key comes from the map, and the reply decodes as a String array.
     */
    @FormUrlEncoded
    @POST("authorization/client/updatemoblie")
    fun updateUserPhone(@FieldMap map: HashMap<String, String>): Observable<BR<Array<String>>>

    //上传文件
    @Multipart
    @POST("mv2/index/images-upload")
    fun upladFile(@Part body: MultipartBody.Part): Observable<BR<ArrayList<String>>>

    /**
     * 上传多个文件
     */
    @Multipart
    @POST("mv2/index/images-upload")
    fun uploadFiles(@Part body: Array<MultipartBody.Part>): Observable<BR<ArrayList<String>>>

    /**
     * 判断手机号是否有效
     */
    @GET("authorization/client/validMobile")
    fun validMobile(@Query("mobile") mobile: String, @Query("country") country: String): Observable<BR<ValidMobileData>>

    /**
     * This is the raw twin of validMobile, with the same query fields and path.
     */
    @GET("authorization/client/validMobile")
    fun validMobile2(@Query("mobile") mobile: String, @Query("country") country: String): Call<ResponseBody>

    /**
     * 验证手机短信验证码
     */
    @FormUrlEncoded
    @POST("mv2/user/set/verify-code")
    fun verify(@Field("user_ticket") token: String, @Field("type") type: Int, @Field("code") code: String): Observable<BR<JsonObject>>

    /**
     * A null order_num drops the only field, so an empty form is posted.
     */
    @FormUrlEncoded
    @POST("pay/respond/client-wx-return")
    fun wechatPayCallback(@Field("order_num") order_num: String?): Observable<BR<Objects>>
}
