/*
 * Declares the app's REST endpoints for Retrofit, which HttpApi turns into one shared proxy. Each
 * method's annotations fix the HTTP verb, the path and where every argument goes: query string,
 * form field, multipart part or JSON body. Its return type selects either a Gson-decoded response
 * class or a raw ResponseBody, delivered as an RxJava 2 Observable through the call adapter set up
 * in HttpApi. Paths resolve against the base URL there unless a method gives an absolute URL.
 */
package com.fenrorex.livaia.http;

import com.fenrorex.livaia.response.BunchAlbumRes;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.response.BunchAudioTwoRes;
import com.fenrorex.livaia.response.BunchProgramDetailRes;
import com.fenrorex.livaia.response.BunchTypeRes;
import com.fenrorex.livaia.response.BuyRes;
import com.fenrorex.livaia.response.FavoriteResponse;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.response.PolicyRes;
import com.fenrorex.livaia.response.RadikoChannelListRes;
import com.fenrorex.livaia.response.RadikoNoticeRes;
import com.fenrorex.livaia.response.RadikoProgramListTwoRes;
import com.fenrorex.livaia.response.RadikoRegionRes;
import com.fenrorex.livaia.response.RedikoProgramDetailResp;
import com.fenrorex.livaia.response.RedikoProgramListRes;
import com.fenrorex.livaia.response.WebRes;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * In login, username and deviceId go in the query string while pwd is form-encoded in the body.
 * uploadFile expects a ready-built file part, into which a FileRequestBody can be placed to get
 * progress callbacks.
 */
public interface HttpService {

    /**
     * 文件上传
     */
    @Multipart
    @POST("/mono-biz-app/file/upload.shtml")
    Observable<ResponseBody> uploadFile(@Part("parameter") RequestBody parameter, @Part MultipartBody.Part file);


    /*新版LiveAIA*/
    @GET("/translator/newLivAIA")
    Observable<BunchAudioListRes> newLivAIA();

    @POST("/livAiA/day") /**时间轴**/
    Observable<ResponseBody> livaiaProgramListTime();

    /**
     * 雷电FM 栏目列表
     */
    @GET("/translator/radiko/first/column")
    Observable<RadikoChannelListRes> radifeeChannelList(@Query("username") String username,
                                                        @Query("region") int region,
                                                        @Query("sn") String sn);

    //  ------------- user --------------

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/translator/login")
    Observable<LoginRes> login(@Query("username") String name,
                               @Field("pwd") String pwd,
                               @Query("deviceId") String uid);


    /**
     * 高级功能权限查询
     */
    @GET("/validity")
    Observable<ResponseBody> getValidity(@Query("username") String username,
                                         @Query("sn") String sn);

    /**
     * 绑定设备，同步sn和app
     */
    @POST("/device/newbind")
    Observable<ResponseBody> bindDevice(@Body RequestBody body);


    //  ------------- LiveAIA --------------

    /**
     * LIVAIA栏目列表
     */
    @GET("/translator/epg")
    Observable<BunchTypeRes> livaiaClassify(@Query("epgname") String epgname,
                                            @Query("username") String username);

    /**
     * Shares its name with the epgname and username overload above, but targets another path and
     * sends no query parameters; HttpApi.livaiaClassify uses this one.
     */
    @GET("/translator/livaia/frist/column")
    Observable<BunchTypeRes> livaiaClassify();

    /**
     * LIVAIA二级栏目下的小分类
     */
    @GET("/translator/livaiatwo")
    Observable<BunchAlbumRes> livaiaClassifyTwoLevel(
            @Query("sn") String sn,
            @Query("id") String id
    );

    /**
     * Same path and queries as livaiaClassifyTwoLevel; Retrofit decodes the same reply into
     * BunchAudioTwoRes instead of BunchAlbumRes.
     */
    @GET("/translator/livaiatwo")
    Observable<BunchAudioTwoRes> livaiaClassifyTwoLevelTwo(
            @Query("sn") String sn,
            @Query("id") String id
    );
    /**
     * LIVAIA某个小分类下的音频列表
     *
     * @param id 分类ID
     */
    @GET("/translator/channel/livAiaList")
    Observable<BunchAudioListRes> livAiaList(@Query("username") String username,
                                             @Query("id") String id
    );

    /**
     * LIVAIA某个栏目下某个音频的详情
     *
     * @param id 音频ID
     */
    @GET("/translator/channel/livAiaList/desc")
    Observable<BunchProgramDetailRes> livaiaProgramDetail(@Query("id") int id);


    //  ------------- 电台 ----------------

    /**
     * 电台地域列表
     */
    @GET("/translator/radiko/aegion")
    Observable<RadikoRegionRes> regionList();


    /**
     * 雷电FM节目列表
     *
     * @param column 频道号，int 型
     */
    @GET("/translator/radiko/column/program")
    Observable<RedikoProgramListRes> radikoProgramList(@Query("day") String day,
                                                       @Query("column") int column);




    /**
     * Both values are sent as query parameters. Retrofit leaves out a query parameter whose value
     * is null, so a null date sends only id.
     */
    @GET("/translator/radiko/day")
    Observable<RadikoProgramListTwoRes> radikoChannelAllDayList(@Query("id") int id, @Query("date") String date);
    /**
     * 雷电单个节目详情
     */
    @GET("/translator/radikoDetail")
    Observable<RedikoProgramDetailResp> radikoProgramDetail(@Query("username") String username,
                                                            @Query("id") int id);

    /**
     * 雷电购买记录
     */
    @POST("/translator/buy")
    Observable<BuyRes> radikoAccountOverdue();


    /**
     * 帮助
     */
    @GET("/translator/help")
    Observable<WebRes> redikoHelp(@Query("username") String username,
                                  @Query("key") String key);

    /**
     * A bodiless POST whose reply is decoded into the same WebRes type as the help endpoint.
     */
    @POST("/translator/app/about/use")
    Observable<WebRes> useInstruction();

    /**
     * 消息公告
     */
    @GET("/translator/news")
    Observable<RadikoNoticeRes> radikoNotice(@Query("username") String sn, @Query("remark") String remark);

    /**
     * Same path as the two-argument version, which binds its first argument, named sn, to the
     * username query; this one omits remark.
     */
    @GET("/translator/news")
    Observable<RadikoNoticeRes> radikoNotice(@Query("username") String username);

    /**
     * 隐私政策和用户协议
     *
     */
    @POST("/translator/policy")
    Observable<PolicyRes> livaiaPolicy(@Query("type") String type);

    /**
     * An absolute URL replaces the base URL entirely for this call, so it goes to another host.
     */
    @GET("http://ip-api.com/json")
    Observable<ResponseBody> networkIP();

    /**
     * Also absolute, with its own port; HttpApi.networkIP calls this method and returns the raw
     * body.
     */
    @GET("http://ipcheck.example:8086/ip.html")
    Observable<ResponseBody> networkIPTwo();


    //收藏列表
    @GET("/translator/new/favoritelist")
    Observable<FavoriteResponse> favoritelist();
}
