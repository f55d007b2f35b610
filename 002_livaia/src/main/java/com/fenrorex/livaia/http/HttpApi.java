/*
 * Static entry point for the app's HTTP calls: each public method forwards to one HttpService
 * proxy that Retrofit generates on first use, and returns its RxJava Observable as is, so nothing
 * is sent until a caller subscribes. buildService and buildRetrofit build the client once under
 * the class lock and reuse it, with Gson-based decoding and 20-second connect, read and write
 * timeouts. getRequestBody turns request objects into JSON bodies, and judgeType supplies MIME
 * types to FileRequestBody.
 */
package com.fenrorex.livaia.http;

import com.fenrorex.livaia.request.BindDeviceReq;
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
import com.fenrorex.universal.gson.GsonFactory;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpApi {

    private static HttpService mService;

    private static Retrofit mRetrofit;

    /**
     * 构建Retrofit对象
     */
    private synchronized static Retrofit buildRetrofit() {
        // Both builders are synchronized on the same class lock, so concurrent first calls create
        // one Retrofit and one service. When buildService calls in here, it re-enters the lock it
        // already holds.
        if (mRetrofit == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

            // At NONE the interceptor passes requests through unlogged; raising the level would
            // also print the pwd form field that login sends.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);//登录请求中带有密码，不输出请求日志

            // Only responses are decoded with this Gson. getRequestBody serializes with a separate
            // default Gson, so settings from GsonFactory do not apply to request bodies.
            Gson gson = GsonFactory.getGson();
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);


            OkHttpClient mClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();

            mRetrofit = new Retrofit.Builder()
                    .client(mClient)
                    .baseUrl("http://api.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * 生成接口代理service
     */
    private synchronized static HttpService buildService() {
        if (mService == null) {
            // Retrofit reads HttpService's annotations and returns a proxy; the cached instance is
            // reused for every call below.
            mService = buildRetrofit().create(HttpService.class);
        }
        return mService;
    }

    private static RequestBody getRequestBody(Object obj) {
        String json = new Gson().toJson(obj);
        // Sent with a JSON UTF-8 content type; bindDevice is the only caller here.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


    public static String judgeType(String filepath) {
        // Looks the name up by extension in the JDK's file-name map, and a name with no mapping
        // yields application/octet-stream. FileRequestBody passes only the file name here, not a
        // full path.
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentType = filenameMap.getContentTypeFor(filepath);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }


// --------------------------------------------------- 接口区 --------------------------------------------------

    /**
     * 一系列audio列表
     */
    public static Observable<BunchAudioListRes> newLivAIA() {

        return buildService().newLivAIA();
    }

    /**
     * 时间轴列表
     **/
    public static Observable<ResponseBody> livaiaProgramListTime() {
        // Sent as a POST with no body, and the raw ResponseBody is returned undecoded.
        return buildService().livaiaProgramListTime();
    }

    /**
     * 雷电FM 栏目列表
     */
    public static Observable<RadikoChannelListRes> radifeeChannelList(String username, int region, String sn) {
        return buildService().radifeeChannelList(username, region, sn);
    }


    //  ------------- user --------------

    /**
     * 登录
     */
    public static Observable<LoginRes> login(String name, String pwd, String uid) {
        // name and uid travel as query parameters and pwd as a form field, following the
        // annotations on HttpService.login.
        return buildService().login(name, pwd, uid);
    }

    /**
     * 高级功能权限查询
     */
    public static Observable<ResponseBody> getValidity(String username, String sn) {
        return buildService().getValidity(username, sn);
    }

    /**
     * 绑定设备，同步sn和app
     */
    public static Observable<ResponseBody> bindDevice(String username, String deviceId) {
        // The two values are wrapped in a BindDeviceReq and sent as a JSON body rather than as
        // query parameters.
        return buildService().bindDevice(getRequestBody(new BindDeviceReq(username, deviceId)));
    }

    //  ------------- eponym --------------

    /**
     * LIVAIA栏目列表
     */
    public static Observable<BunchTypeRes> livaiaClassify() {
        // Calls the no-argument overload, which uses a different path from the epgname and
        // username variant.
        return buildService().livaiaClassify();
    }


    /**
     * 两级分类列表
     */
    public static Observable<BunchAlbumRes> livaiaClassifyTwoLevel(String sn, String id) {
        return buildService().livaiaClassifyTwoLevel(sn, id);
    }

    /**
     * 两级分类列表
     */
    public static Observable<BunchAudioTwoRes> livaiaClassifyTwoLevelTwo(String sn, String id) {
        // Same request as livaiaClassifyTwoLevel; only the type the JSON reply is decoded into
        // differs.
        return buildService().livaiaClassifyTwoLevelTwo(sn, id);
    }

    /**
     * 音频列表
     */
    public static Observable<BunchAudioListRes> livAiaList(String sn, String id) {
        // The sn argument fills the service's username query parameter.
        return buildService().livAiaList(sn, id);
    }

    /**
     * LIVAIA某个栏目下某个音频的详情
     *
     * @param id 音频ID
     */
    public static Observable<BunchProgramDetailRes> livaiaProgramDetail(int id) {
        return buildService().livaiaProgramDetail(id);
    }


    //  ------------- 电台 ----------------

    /**
     * 电台地域列表
     */
    public static Observable<RadikoRegionRes> regionList() {
        return buildService().regionList();
    }


    /**
     * 电台某天的节目列表
     */
    public static Observable<RadikoProgramListTwoRes> radikoChannelAllDayList(int id, String date) {
        return buildService().radikoChannelAllDayList(id, date);
    }

    /**
     * 雷电FM节目列表
     *
     * @param column 频道号
     */
    public static Observable<RedikoProgramListRes> radikoProgramList(String day, int column) {
        return buildService().radikoProgramList(day, column);
    }

    /**
     * 雷电单个节目详情
     */
    public static Observable<RedikoProgramDetailResp> radikoProgramDetail(String username, int id) {
        return buildService().radikoProgramDetail(username, id);
    }

    /**
     * 雷电购买记录
     */
    public static Observable<BuyRes> radikoAccountOverdue() {
        return buildService().radikoAccountOverdue();
    }


    /**
     * 帮助
     */
    public static Observable<WebRes> redikoHelp(String username, String key) {
        return buildService().redikoHelp(username, key);
    }

    public static Observable<WebRes> useInstruction() {
        return buildService().useInstruction();
    }

    /**
     * 公告
     */
    public static Observable<RadikoNoticeRes> radikoNotice(String username, String remark) {
        return buildService().radikoNotice(username, remark);
    }

    public static Observable<RadikoNoticeRes> radikoNotice(String username) {
        // Without remark, the request carries only the username query parameter.
        return buildService().radikoNotice(username);
    }
    /**
     * 隐私政策和用户协议
     */
    public static Observable<PolicyRes> livaiaPolicy(String type) {
        return buildService().livaiaPolicy(type);
    }

    public static Observable<ResponseBody> networkIP() {
        // Forwards to networkIPTwo, the absolute-URL endpoint with an explicit port, and hands
        // back the raw body for the caller to parse.
        return buildService().networkIPTwo();
    }



    public static Observable<FavoriteResponse> favoritelist(){
        return buildService().favoritelist();
    }

}
