/*
 * Wraps two form POSTs made through the shared OkHttpUtils client: a sign-in that hashes the
 * password and hands back a token, and a chained upload that sends one SingleInfo's files and
 * metadata per request. The constructor installs the client timeouts, so every later call uses
 * them. login reports through the LoginListener and upload through the UploadListener. Both
 * listeners must be set before the call, since the callbacks use them directly. Uploads run one at
 * a time: each success response starts the next item, and all items share a single uuid and the
 * fields uploadCount and up_size.
 */
package com.bravadex.ipanosdk.manager;

import android.content.Context;

import com.bravadex.ipanosdk.Listener.LoginListener;
import com.bravadex.ipanosdk.Listener.UploadListener;
import com.bravadex.ipanosdk.bean.ProductionInfo;
import com.bravadex.ipanosdk.bean.SingleInfo;
import com.bravadex.ipanosdk.utils.SHA1Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了登录及上传的管理器
 */
public class UploadManager {

    private static final String TAG = "UploadManager";
    private Context mContext;
    private LoginListener mLoginListener = null;
    private UploadListener mUploadListener = null;
    private String targetUrl;
    /**
     * Counts requests started in the current upload run, not responses; it is 1 while the first
     * item is in flight.
     */
    private int uploadCount; //已上传的数量
    private int group_count; //上传文件的总数
    public UploadManager(Context context) {
        mContext = context;
        // Installs the client on the static OkHttpUtils entry point that login and uploadFile2
        // post through.
        initOkHttpUtils();
    }

    private void initOkHttpUtils() {
        // Connect may take 20 s, and reads and writes 60 s each, which leaves room for the
        // multi-file bodies that uploadFile2 sends.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 登录接口
     * @param username
     * @param password
     */
    public void login(String username , String password){
        String url = "http://service.example/app/signin";
        // The server receives the SHA1Helper digest of the password with a fixed suffix appended,
        // not the plain password.
        String temp_pwd = SHA1Helper.encryptToSHA(password+"PASSWORD_SALT");

        PostFormBuilder builder =  OkHttpUtils
                .post()
                .url(url)
                .addParams("username", username)
                .addParams("password",temp_pwd);
        // The callback runs asynchronously: login returns at once, and the result arrives only
        // through mLoginListener.
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoginListener.OnError(e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject mJobj;
                try {
                    mJobj = new JSONObject(response);
                    int code = mJobj.getInt("code");

                    // Code 0 means signed in and carries the token; any other code is reported
                    // with the server's msg. A missing field throws JSONException and goes to the
                    // catch below.
                    if(code == 0){
                        String token = mJobj.getString("token");
                        mLoginListener.OnSuccess(token);
                    }else{
                        String msg = mJobj.getString("msg");
                        mLoginListener.OnError(msg);
                    }

                } catch (JSONException error) {
                    error.printStackTrace();
                    mLoginListener.OnError(error.toString());
                }
            }
        });
    }

    /**
     * 设置登录监听器
     * @param loginListener
     */
    public void setLoginListener(LoginListener loginListener){
        mLoginListener = loginListener;
    }

    private RequestCall mUploadcall;
    private String token;
    private List<SingleInfo> mUploadList;
    private boolean uploadSuccess = true;
    private boolean uploadDone = true;

    /**
     * 上传单个的图片到服务器
     * @param token
     * @param info
     */
    public void upload(String token, ProductionInfo info, List<SingleInfo> list) {
        // Stored so that every chained uploadFile2 call sends the same token.
        this.token = token;
        mUploadList = list;
        // Reset here because uploadFile2 increments it before sending; once the first request
        // starts it is 1.
        uploadCount = 0;
        group_count = info.getGroup_count();

        uploadDone = false;
        uploadSuccess = false;

        int size = info.getGroup_count();
        info.getGroup_id();
        up_size = size;
        // The list size replaces the ProductionInfo group count: with three SingleInfo entries,
        // up_size and group_count both become 3.
        size = list.size();
        up_size = size;
        group_count = size;
        // One uuid per run ties all items of this upload together in every request.
        String uuid = UUID.randomUUID().toString();

        // Starts with the first item, so an empty list throws IndexOutOfBoundsException here
        // before any request is made.
        uploadFile2(info, list.get(0), uuid, size, uploadCount);
    }

    private int upCount;
    private int upbat_count;
    private int up_size;
    /**
     * @param info
     * @param singleInfo
     * @param uuid
     * @param up_size    上传的总数量
     * @param upbat_count 当前索引
     */
    private void uploadFile2(ProductionInfo info , SingleInfo singleInfo, String uuid, int up_size, int upbat_count) {

        // Incremented before the request, so uploadCount is the 1-based number of the item being
        // sent and also the list index of the next one.
        uploadCount ++;
        uploadSuccess = false;
        this.upCount = uploadCount;
        this.upbat_count = upbat_count;
        //判断图片是否存在
        File file = new File(singleInfo.getOnetotwo_imageUrl());
        if(!file.exists()){

        }
        String islast = "0";//是否是最后一张
        // islast is "1" only for the request whose count reaches up_size: with 3 items, requests 1
        // and 2 send "0" and request 3 sends "1".
        if(uploadCount < up_size){
            islast = "0";
        }else{
            islast = "1";
        }
        String fileDir = singleInfo.getImageDir();

        File image1 = new File(fileDir, "Image1.jpg");
        File image2 = new File(fileDir, "Image2.jpg");
        File panoImg = new File(singleInfo.getOnetotwo_imageUrl());
        File xml1 = new File(fileDir, "calibration_2cam.xml");
        File xml2 = new File(fileDir, "camera.xml");

        String url2 = "http://service.example/tokenitem/upload";

        // Each request carries four fixed-name files from the item's directory plus file5, which
        // comes from the item's own image path, together with the production metadata.
        // Comma-separated fields are cut to the part before the first comma, so "a,b" sends "a".
        // Null key, deviceid, price and area become empty strings.
        mUploadcall = OkHttpUtils.post()
                .addFile("file1","calibration_2cam.xml", xml1)
                .addFile("file2","camera.xml", xml2)
                .addFile("file3","Image1.jpg", image1)
                .addFile("file4","Image2.jpg", image2)
                .addFile("file5","pano2.jpg", panoImg)
                .url(url2)
                .addParams("token",token)
                .addParams("uuid", uuid)
                .addParams("key", info.getLocation() == null ? "" : info.getLocation())
                .addParams("city", info.getCity().split(",")[0])
                .addParams("region", info.getArea().split(",")[0])
                .addParams("community",info.getVillage())
                .addParams("building",info.getHouseNumber())
                .addParams("room", info.getRoomNumber())
                .addParams("business_circle", info.getDistrict().split(",")[0])
                .addParams("name", singleInfo.getLocation())
                .addParams("deviceid",info.getMacAddress() != null ? info.getMacAddress(): "")
                .addParams("apartment_halls",info.getHall().split(",")[0])
                .addParams("apartment_rooms",info.getRoom().split(",")[0])
                .addParams("apartment_bathrooms",info.getToilet().split(",")[0])
                .addParams("lat",info.getLatitude() + "")
                .addParams("lng",info.getLongitude() + "")
                .addParams("islast", islast)
                .addParams("price", info.getPrice()== null ? "" : info.getPrice())
                .addParams("area", info.getMianji() == null ? "" : info.getMianji())
                .build();
        mUploadcall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mUploadListener.OnError(e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if(code == 0){
                        // On success the next item is sent at index uploadCount; for example,
                        // after request 1 of 3 it sends list.get(1). After the last item, the
                        // server's key goes to OnSuccess.
                        if(uploadCount < up_size){
                            uploadFile2(info, mUploadList.get(uploadCount), uuid, up_size, uploadCount);
                        }else{
                            String key = jsonObject.optString("key");
                            mUploadListener.OnSuccess(key);
                        }
                    }else if(code == -98){
                        uploadDone = true;
                        uploadSuccess = true;
                        mUploadListener.OnError(msg);
                    }else{
                        // Any other code stops the chain, and the remaining items are not sent.
                        mUploadListener.OnError(msg);
                    }
                } catch (JSONException e) {
                    mUploadListener.OnError(e.toString());
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Progress from 0.0 to 1.0 becomes a whole percentage (0.456 gives 45) and is
                // reported with the 1-based item number.
                int pc = (int) (progress*100f);
                mUploadListener.OnProgress(uploadCount, pc);
            }

        });

    }

    /**
     * 设置上传监听器
     * @param uploadListener
     */
    public void setUploadListener(UploadListener uploadListener){
        mUploadListener = uploadListener;
    }

}
