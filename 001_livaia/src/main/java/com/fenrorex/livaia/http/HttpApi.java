package com.fenrorex.livaia.http;

import com.fenrorex.livaia.request.BindDeviceReq;
import com.fenrorex.livaia.response.BunchAlbumRes;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.response.BunchAudioTwoRes;
import com.fenrorex.livaia.response.BunchProgramDetailRes;
import com.fenrorex.livaia.response.BunchTypeRes;
import com.fenrorex.livaia.response.BuyRes;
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

    public HttpApi() {
    }

    private static Retrofit mRetrofit = null;
    private static HttpService mService = null;

    private static synchronized Retrofit buildRetrofit() {
        if (mRetrofit == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            Gson gson = GsonFactory.getGson();
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();

            mRetrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl("http://media.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    private static synchronized HttpService buildService() {

        if (mService == null) {
            mService = HttpApi.buildRetrofit().create(HttpService.class);
        }
        return mService;
    }
    private static RequestBody getRequestBody(Object object) {
        String route = new Gson().toJson(object);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), route);
        return body;
    }
    public static String judgeType(String path){
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor==null){
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
    public static Observable<BunchAudioListRes> newLivAIA(){
        return buildService().newLivAIA();
    }
    public static Observable<ResponseBody> livaiaProgramListTime(){
        return buildService().livaiaProgramListTime();
    }
    /**
     * 通道列表
     */
    public static Observable<RadikoChannelListRes> radifeeChannelList(String username,int region,String sn){
        return buildService().radifeeChannelList(username,region,sn);
    }
    /**
     * 用户登录
     */
    public static Observable<LoginRes> login(String username,String pwd,String deviceId){
        return buildService().login(username,pwd,deviceId);
    }
    /**
     * 此方法判断用户的有效期
     */
    public static Observable<ResponseBody> getValidity(String username,String sn){
        return buildService().getValidity(username,sn);
    }
    public static Observable<ResponseBody> bindDevice(String username, String deviceId){
        return buildService().bindDevice(getRequestBody(new BindDeviceReq(username,deviceId)));
    }
    /**
     *livaia首级分类
     */
    public static Observable<BunchTypeRes> livaiaClassify(){
        return buildService().livaiaClassify();
    }
    /**
     *livaia二级分类
     */
    public static Observable<BunchAlbumRes> livaiaClassifyTwoLevel(String sn, String id){
        return buildService().livaiaClassifyTwoLevel(sn,id);
    }
    /**
     * 二级分类的跳转
     */
    public static Observable<BunchAudioTwoRes> livaiaClassifyTwoLevelTwo(String sn,String id){
        return buildService().livaiaClassifyTwoLevelTwo(sn,id);
    }
    /**
     * 播放专辑合集列表
     */
    public static Observable<BunchAudioListRes> livAiaList(String  username, String id){
        return buildService().livAiaList(username,id);
    }
    /**
     *专辑节目列表详情
     */
    public static Observable<BunchProgramDetailRes> livaiaProgramDetail(int albumId){
        return buildService().livaiaProgramDetail(albumId);
    }
    /**
     *获取radiko 区域列表
     */
    public static Observable<RadikoRegionRes> aegionList(){
        return buildService().aegionList();
    }
    /**
     *某一通道节目列表
     */
    public static Observable<RedikoProgramListRes> radikoProgramList(String day,int column){
        return buildService().radikoProgramList(day,column);
    }
    /**
     *某一通道某天的全部节目列表
     */
    public static Observable<RadikoProgramListTwoRes> radikoChannelAllDayList(int channelId, String date){
        return buildService().radikoChannelAllDayList(channelId,date);
    }
    /**
     *某一节目详情
     */
    public static Observable<RedikoProgramDetailResp> radikoProgramDetail(String username,int programId){
        return buildService().radikoProgramDetail(username,programId);
    }
    /**
     *账户过期购买此通道时需调用的接口
     */
    public static Observable<BuyRes> radikoAccountOverdue(){
        return buildService().radikoAccountOverdue();
    }
    /**
     *帮助页面的web内容
     */
    public static Observable<WebRes> redikoHelp(String username,String key){
        return buildService().redikoHelp(username,key);
    }
    /**
     *软件使用说明书，用户点击调出一个web显示内容
     */
    public static Observable<WebRes> useInstruction(){
        return buildService().useInstruction();
    }
    /**
     * 公告通告信息
     */
    public static Observable<RadikoNoticeRes> radikoNotice(String username){
        return buildService().radikoNotice(username);
    }
    public static Observable<PolicyRes> livaiaPolicy(String type){
        return buildService().livaiaPolicy(type);
    }

    /**
     * 获取网络IP
     */
    public static Observable<ResponseBody> networkIP(){
        return buildService().networkIPTwo();
    }

}
