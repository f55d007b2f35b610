package com.fenrorex.livaia.http;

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

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface HttpService {
    @Multipart
    @POST("/mono-biz-app/file/upload.shtml")
    Observable<ResponseBody> uploadFile(@Part("parameter") RequestBody parameter,
                                        @Part MultipartBody.Part image);

    /**
     *获取到数据
     */
    @GET("/translator/newLivAIA")
    Observable<BunchAudioListRes> newLivAIA();

    /**
     *livaia获取时间
     */
    @POST("/livAiA/day")
    Observable<ResponseBody> livaiaProgramListTime();

    /**
     *通道列表
     */
    @GET("/translator/radiko/first/column")
    Observable<RadikoChannelListRes> radifeeChannelList(@Query("username") String username,@Query("region") int region,@Query("sn") String sn);

    /**
     *用户登录
     */
    @POST("/translator/login")
    Observable<LoginRes> login(@Query("username") String username,@Query("pwd")  String pwd,@Query("deviceId") String deviceId);

    @GET("/validity")
    Observable<ResponseBody> getValidity(@Query("username") String username, @Query("sn") String sn);

    /**
     *绑定设备
     */
    @POST("/device/newbind")
    Observable<ResponseBody> bindDevice(@Body RequestBody params);

    @GET("/translator/epg")
    Observable<BunchTypeRes> livaiaClassify(@Query("epgname") String epgName, @Query("username")String username);

    /**
     *livaia首级分类
     */
    @GET("/translator/livaia/frist/column")
    Observable<BunchTypeRes> livaiaClassify();

    /**
     *livaia二级分类
     */
    @GET("/translator/livaiatwo")
    Observable<BunchAlbumRes> livaiaClassifyTwoLevel(@Query("sn")String sn,@Query("id") String id);

    /**
     * 二级分类的跳转
     */
    @GET("/translator/livaiatwo")
    Observable<BunchAudioTwoRes> livaiaClassifyTwoLevelTwo(@Query("sn")String sn,@Query("id") String id);

    /**
     * 播放专辑合集列表
     */
    @GET("/translator/channel/livAiaList")
    Observable<BunchAudioListRes> livAiaList(@Query("username") String username, @Query("id") String id);

    /**
     *专辑节目列表详情
     */
    @GET("/translator/channel/livAiaList/desc")
    Observable<BunchProgramDetailRes> livaiaProgramDetail(@Query("id") int id);

    /**
     *获取radiko 区域列表
     */
    @GET("/translator/radiko/aegion")
    Observable<RadikoRegionRes> aegionList();

    @GET("/translator/radiko/column/program")
    Observable<RedikoProgramListRes> radikoProgramList(@Query("day") String day, @Query("column") int column);

    /**
     *某一通道某天的全部节目列表
     */
    @GET("/translator/radiko/day")
    Observable<RadikoProgramListTwoRes> radikoChannelAllDayList(@Query("id") int id, @Query("date") String date);

    @GET("/translator/radikoDetail")
    Observable<RedikoProgramDetailResp> radikoProgramDetail(@Query("username") String username, @Query("id") int id);

    /**
     *账户过期购买此通道时需调用的接口
     */
    @POST("/translator/buy")
    Observable<BuyRes> radikoAccountOverdue();

    @GET("/translator/help")
    Observable<WebRes> redikoHelp(@Query("username") String username, @Query("key") String key);

    /**
     *软件使用说明书，用户点击调出一个web显示内容
     */
    @POST("/translator/app/about/use")
    Observable<WebRes> useInstruction();

    /**
     * 消息通告
     */
    @GET("/translator/news")
    Observable<RadikoNoticeRes> radikoNotice(@Query("username") String username);

    /**
     * 隐私和协议
     */
    @POST("/translator/policy")
    Observable<PolicyRes> livaiaPolicy(@Query("type") String type);

    /**
     * 网络ip
     */
    @GET("http://ip-api.com/json")
    Observable<ResponseBody> networkIP();

    @GET("http://ip.example:8086/ip.html")
    Observable<ResponseBody> networkIPTwo();
}
