/*
 * Builds one xUtils request per server operation on parking lots, orders and car plates, and hands
 * it to BaseNetwork.querNetwork, which posts it and reports back through a BaseCallback. Each
 * sending method sets its URL from Constants and its query parameters, then wraps the caller's
 * EZCallback. Its onSuccess either passes the raw body to onOk or first turns it into entities
 * with org.json and the shared JsonMapper, and in all but queryTemYutingche its onError passes the
 * message on. The member id for order and plate calls is read from the APP preferences at the
 * moment of each call. getImageUrl and the two-argument requestToAlipay send nothing and only
 * return the built request as text.
 */
package com.evrerix.android.zhandaotingche.http;

import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.entity.CarNoEntity;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingCarNoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.utils.AMapUtil;
import com.evrerix.android.zhandaotingche.utils.JsonMapper;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds only static methods and no fields; each call builds its own RequestParams, so calls share
 * no request data, and each result arrives later through the callback.
 */
public class NetworkRequest {

    /**
     * Sends nothing: it builds a request with type photo, the given id and the file name, then
     * returns its string form for the caller to use as an address.
     */
    public static String getImageUrl(String id, String file) {
        RequestParams params = new RequestParams(
                Constants.ROOT + "parking?key=YOUR_API_KEY");
        params.addQueryStringParameter("type", "photo");
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("file", file);

        return params.toString();
    }

    // 登陆
    public static void loginToApp(String tel, String code, final EZCallback callback) {
        // The phone number and code go out as query parameters, and the reply body reaches onOk as
        // unparsed text, so reading it is left to the caller.
        RequestParams params = new RequestParams(Constants.LOGIN_APP_URL);
        params.addQueryStringParameter("tel", tel);
        params.addQueryStringParameter("code", code);
        // The anonymous BaseCallback only relays: a success becomes onOk and a failure message
        // becomes onError, unchanged.
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    // 验证码
    public static void getLoginCode(String tel, final EZCallback callback) {
        // Only the phone number is sent; the reply body is passed on as text.
        RequestParams params = new RequestParams(Constants.LOGIN_CODE_URL);
        params.addQueryStringParameter("tel", tel);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //获取停车场列表
    public static void queryMainParking(final EZCallback callback) {
        // Asks for lot status. On success the body must be a JSON array of lot objects, which
        // becomes a List of ParkingEntity for onOk.
        RequestParams params = new RequestParams(Constants.app_server);
        params.addQueryStringParameter("type", "status");
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                try {
                    // A body that is not a JSON array throws JSONException, which reaches onError.
                    JSONArray jsonArray = new JSONArray(retData);
                    List<ParkingEntity> locakerList = new ArrayList<>();
                    // Entries keep the server's order. Lots without coordinates are skipped, so
                    // the list can be shorter than the array, or empty.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = jsonArray.optJSONObject(i);
                        // Each element is serialized back to text because JsonMapper maps from a
                        // JSON string.
                        String distristring = jsonArray.getJSONObject(i).toString();
                        // optString returns "" when the key is absent; such a lot has no place on
                        // the map and is left out.
                        String LatLngs = mJSONObject.optString("coordinateAmap");
                        if (LatLngs.isEmpty()) continue;
                        // coordinateAmap holds longitude first: 113.5,22.3 gives Lng 113.5 and Lat
                        // 22.3.
                        double Lng = Double.parseDouble(LatLngs.split(",")[0]);
                        double Lat = Double.parseDouble(LatLngs.split(",")[1]);
                        ParkingEntity entity = JsonMapper.sharedInstance().json2Object(distristring, ParkingEntity.class);
                        // The coordinates are set after mapping, so these two fields come from
                        // coordinateAmap rather than from the mapper.
                        entity.setLatitude(Lat);
                        entity.setLongitude(Lng);
                        locakerList.add(entity);
                    }
                    // onOk gets the list only after the whole array has been read; nothing is
                    // delivered piece by piece.
                    callback.onOk(locakerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String e) {
                // Transport failures from BaseNetwork are relayed unchanged, so onError can get an
                // empty string here.
                callback.onError(e);
            }
        });
    }

    // 获取道路停车
    public static void querlaneInfo(String parkingId, final EZCallback callback) {
        // Parses like queryMainParking, but for one parkingId and into RoadParkingEntity:
        // longitude first, and lots without coordinateAmap left out.
        RequestParams params = new RequestParams(Constants.app_information);
        params.addQueryStringParameter("parkingId",parkingId);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                try {
                    JSONArray jsonArray = new JSONArray(retData);
                    List<RoadParkingEntity> locakerList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = jsonArray.optJSONObject(i);
                        String distristring = jsonArray.getJSONObject(i).toString();
                        String LatLngs = mJSONObject.optString("coordinateAmap");
                        if (LatLngs.isEmpty()) continue;
                        double Lng = Double.parseDouble(LatLngs.split(",")[0]);
                        double Lat = Double.parseDouble(LatLngs.split(",")[1]);
                        RoadParkingEntity entity = JsonMapper.
                                sharedInstance().
                                json2Object(distristring, RoadParkingEntity.class);
                        entity.setLatitude(Lat);
                        entity.setLongitude(Lng);
                        locakerList.add(entity);
                    }
                    // onOk can receive an empty list when every entry lacked coordinates.
                    callback.onOk(locakerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //下预订单
    public static void placeOrder(String memberId, String serveId, String carNo,
                                  String bookTime, String bookPeriod, String parkingPlaceCode, final EZCallback callback) {
        // type is fixed to 1 and referer to zhandao; the other values go out as the caller gave
        // them.
        RequestParams params = new RequestParams(Constants.ORDER_PLACE_URL);
        params.addQueryStringParameter("memberId", memberId);
        params.addQueryStringParameter("serveId", serveId);
        params.addQueryStringParameter("carNo", carNo);
        params.addQueryStringParameter("bookTime", bookTime);
        params.addQueryStringParameter("bookPeriod", bookPeriod);
        params.addQueryStringParameter("type", "1");
        params.addQueryStringParameter("parkingPlaceCode", parkingPlaceCode);
        params.addQueryStringParameter("referer", "zhandao");
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                try {
                    // The body is parsed into a JSONObject first, so a body that is not an object
                    // ends in JSONException and onError.
                    JSONObject jsonObject = new JSONObject(retData.toString());
                    // The JSONObject only checks the body's shape; its serialized form is what
                    // JsonMapper maps to one OrderInfoEntity.
                    OrderInfoEntity bean = JsonMapper.
                            sharedInstance().json2Object(jsonObject.toString(), OrderInfoEntity.class);
                    callback.onOk(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //临时预约停车
    public static void queryTemYutingche(RequestParams params, final EZCallback callback) {
        // Sends the caller's params as they are; no URL or parameter is added here.
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The reply body reaches onOk as unparsed text.
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                // Failures are not passed to callback. A non-empty message is shown as a short
                // toast using the xUtils application context, and an empty one, such as after
                // status 420, shows nothing.
                if (!e.isEmpty())
                    Toast.makeText(x.app(), e, Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 查询订单
    public static void queryOrder(String mode, Integer page, final EZCallback<List<OrderInfoEntity>> callback) {
        // memberId is read from preferences at call time; if none is stored, an empty string is
        // sent.
        RequestParams params = new RequestParams(Constants.ORDER);
        params.addQueryStringParameter("memberId", memberId());
        params.addQueryStringParameter("mode", mode);
        // The status key is added four times, so the request carries the values 0, 3, 4 and 5 side
        // by side.
        params.addQueryStringParameter("status", "0");
        params.addQueryStringParameter("status", "3");
        params.addQueryStringParameter("status", "4");
        params.addQueryStringParameter("status", "5");
        params.addQueryStringParameter("parkingSpecies", "4");
        // Pages hold 10 entries. Page 2 is sent as 2, while a null page becomes the text null
        // through string concatenation.
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("size", "10");

        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // json2List maps the body to a List of OrderInfoEntity; the raw List cast lets it
                // fit the typed callback.
                List<OrderInfoEntity> orderBeen = (List) JsonMapper.sharedInstance().json2List(retData, List.class, OrderInfoEntity.class);
                callback.onOk(orderBeen);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //网络请求string
    public static void requestToAlipay(String orderId, String type, final EZCallback callback) {
        // Posts the order id and type to the ALIPAY_URL_WX endpoint and passes the reply body on
        // as text.
        RequestParams params = new RequestParams(Constants.ALIPAY_URL_WX);
        params.addQueryStringParameter("id", orderId);
        params.addQueryStringParameter("type", type);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Unlike the callback overload, it targets ALIPAY_URL and sends nothing, returning the built
     * request as text.
     */
    public static String requestToAlipay(String orderId, String type) {
        RequestParams params = new RequestParams(Constants.ALIPAY_URL);
        params.addQueryStringParameter("id", orderId);
        params.addQueryStringParameter("type", type);
        return params.toString();
    }

    // 结束点击
    public static void stopCar(String parkingId, String serveId, String carNo,
                               String exitNo, String exitType, String exitTime, final EZCallback callback) {
        // exitType and serveId are joined to an empty string, so a null argument goes out as the
        // text null; referer is fixed to zhandao.
        RequestParams params = new RequestParams(Constants.STOP_CAR);
        params.addQueryStringParameter("parkingId", parkingId);
        params.addQueryStringParameter("carNo", carNo);
        params.addQueryStringParameter("exitNo", exitNo);
        params.addQueryStringParameter("exitType", "" + exitType);
        params.addQueryStringParameter("exitTime", "");
        params.addQueryStringParameter("serveId", "" + serveId);
        params.addQueryStringParameter("referer", "zhandao");
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //取消订单
    public static void cancallOrder(String orderId, final EZCallback callback) {
        // Only the order id is sent; the reply body reaches onOk as text.
        RequestParams params = new RequestParams(Constants.CANCEL_ORDER);
        params.addQueryStringParameter("id", orderId);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //获取当前服务器时间
    public static void getServerTime(final EZCallback callback) {
        // The path is appended directly to Constants.ROOT, and no parameters are added.
        RequestParams params = new RequestParams(Constants.ROOT + "misc/time.do");
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // time stays null when the body is not a plain integer. A body of 12345 gives
                // 12345, but 12345 followed by a space or newline fails to parse.
                Long time = null;
                try {
                    time = Long.valueOf(retData);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // On a parse failure onOk receives null, and onError is not called, so callers
                // must check for null.
                callback.onOk(time);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }


    //获取附近车牌号
    public static void queryCarCode(String parkingId, double currentLng, double currentLat,
                                    Integer distance, String placeCodeId, final EZCallback callback) {
        // Numbers become text by concatenation: a currentLng of 113.5 is sent as 113.5, and a null
        // distance as null.
        RequestParams params = new RequestParams(Constants.NEAR_LIST_CAR);
        params.addQueryStringParameter("parkingId", parkingId);
        params.addQueryStringParameter("currentLng", "" + currentLng);
        params.addQueryStringParameter("currentLat", "" + currentLat);
        params.addQueryStringParameter("distance", "" + distance);
        params.addQueryStringParameter("placeCodeId", placeCodeId);

        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The body is mapped straight to a List of ParkingCarNoEntity, with no JSONArray
                // step as in the lot queries.
                List<ParkingCarNoEntity> Been = (List) JsonMapper.sharedInstance().json2List(retData, List.class, ParkingCarNoEntity.class);
                callback.onOk(Been);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    // 模糊搜索
    public static void searchParking(String serachText, final EZCallback callback) {
        // The search text is sent as q.
        RequestParams params = new RequestParams(Constants.PARKING_SEARCH);
        params.addQueryStringParameter("q", serachText);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                try {
                    JSONArray jsonArray = new JSONArray(retData);
                    List<ParkingEntity> parkingEntities = new ArrayList<>();
                    // Unlike queryMainParking, no entry is skipped and coordinateAmap is not read,
                    // so each entity keeps only the fields JsonMapper set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String distristring = jsonArray.getJSONObject(i).toString();
                        ParkingEntity entity = JsonMapper.sharedInstance().json2Object(distristring, ParkingEntity.class);
                        parkingEntities.add(entity);
                    }
                    // A failure to read the body as an array goes to onError with the
                    // JSONException message.
                    callback.onOk(parkingEntities);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }


    //获取memberId
    private static String memberId() {
        // Builds a new SharedPreferencesUtil over the APP file on each call. With no stored
        // memberId the empty default comes back, and the request goes out with an empty member id.
        return new SharedPreferencesUtil(Application.context, "APP").getStringValue("memberId", "");
    }

    //获取车牌号列表
    public static void queryCarNo(final EZCallback<List<CarNoEntity>> callback) {
        // Lists the current member's plates, taking the member from preferences as above.
        RequestParams params = new RequestParams(Constants.CARNO_LIST);
        params.addQueryStringParameter("memberId",memberId());

        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                List<CarNoEntity> entities = (List) JsonMapper.sharedInstance().
                        json2List(retData, List.class, CarNoEntity.class);
                // The raw List cast lets the mapped list fit the typed callback.
                callback.onOk(entities);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //添加车牌号
    public static void addCarNo(String carNo, final EZCallback<CarNoEntity> callback) {
        // Sends the current member and the new plate.
        RequestParams params = new RequestParams(Constants.CARNO_ADD);
        params.addQueryStringParameter("memberId",memberId());
        params.addQueryStringParameter("carNo",carNo);

        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The reply is mapped to one CarNoEntity.
                CarNoEntity entity = JsonMapper.sharedInstance().json2Object(retData, CarNoEntity.class);
                callback.onOk(entity);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //删除车牌号
    public static void removeCarNo(final EZCallback callback,String ...ids) {
        // Each id becomes its own id parameter, so removing three plates sends id three times.
        // With no ids, the request carries no id at all.
        RequestParams params = new RequestParams(Constants.CARNO_REMOVE);
        for (String id : ids) {
            params.addQueryStringParameter("id", id);
        }
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The reply body reaches onOk as text.
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    // 请求出场
    public static void endExitNotify(String serverId, String id, final EZCallback callback) {
        // The server id goes under the key serverId here, while updateEnter sends its server id
        // under serveId.
        RequestParams params = new RequestParams(Constants.exitNotify);
        params.addQueryStringParameter("serverId", serverId);
        params.addQueryStringParameter("id",id);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The reply is mapped to one OrderInfoEntity.
                OrderInfoEntity entity = JsonMapper.sharedInstance().json2Object(retData,OrderInfoEntity.class);
                callback.onOk(entity);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //入场通知
    public static void updateEnter(String parkingId, String serverId, String carNo, String ticketNo,
                                   String enterType, String enterTime, String enterNo,
                                   final EZCallback callback) {
        // Sends the entry record with referer fixed to zhandao; the serverId argument goes under
        // the key serveId.
        RequestParams params = new RequestParams(Constants.updateEnter);
        params.addQueryStringParameter("parkingId", parkingId);
        params.addQueryStringParameter("serveId", serverId);
        params.addQueryStringParameter("carNo", carNo);
        params.addQueryStringParameter("ticketNo", ticketNo);

        params.addQueryStringParameter("enterType", enterType);
        params.addQueryStringParameter("enterTime", enterTime);
        params.addQueryStringParameter("enterNo", enterNo);
        params.addQueryStringParameter("referer", "zhandao");
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // Both outcomes are logged under the parkservice tag, the body on success and the
                // message on failure, before the callback runs.
                Log.e("parkservice","入场成功："+retData);
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                Log.e("parkservice","入场失败："+e);
                callback.onError(e);
            }
        });
    }

    // 查询订单详情
    public static void queryOrderInfo(String orderId, final EZCallback callback) {
        // Looks up one order by id.
        RequestParams params = new RequestParams(Constants.queryOrderId);
        params.addQueryStringParameter("id", orderId);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The reply is mapped to a single OrderInfoEntity.
                OrderInfoEntity orderBeen = JsonMapper.sharedInstance().json2Object(retData, OrderInfoEntity.class);
                callback.onOk(orderBeen);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //运算费用
    public static void costOfMoney(String parkingId, String time, String period, final EZCallback callback) {
        // type is fixed to feeEx and the lot id goes under the key id.
        RequestParams params = new RequestParams(Constants.cost);
        params.addQueryStringParameter("type", "feeEx");
        params.addQueryStringParameter("id", parkingId);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("period", period);
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                // The fee reply is passed on as text, with no parsing here.
                callback.onOk(retData);
            }

            @Override
            public void onError(String e) {
                callback.onError(e);
            }
        });
    }

    //附近另个车库获取数据
    public static void nearByParking(String center, String m, final EZCallback callback) {
        // Asks for lot status around a point; the reply is parsed like queryMainParking's.
        RequestParams params = new RequestParams(Constants.NEARBY_PARKING);
        params.addQueryStringParameter("type", "status");
        // center and m are joined with a comma into one value: a center of c and an m of 500 give
        // c,500.
        params.addQueryStringParameter("center", center + "," + m);
        BaseNetwork.querNetwork(params, new BaseCallback() {

            @Override
            public void onSuccess(String retData) {
                try {
                    JSONArray jsonArray = new JSONArray(retData);
                    List<ParkingEntity> locakerList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = jsonArray.optJSONObject(i);
                        String distristring = jsonArray.getJSONObject(i).toString();
                        String LatLngs = mJSONObject.optString("coordinateAmap");
                        if (LatLngs.isEmpty()) continue;
                        // Unlike queryMainParking, the coordinate text is parsed by
                        // AMapUtil.getString2LatLng, and latitude and longitude are copied from
                        // the LatLng it returns.
                        LatLng latLng = AMapUtil.getString2LatLng(LatLngs);
                        ParkingEntity entity = JsonMapper.sharedInstance().json2Object(distristring, ParkingEntity.class);
                        entity.setLatitude(latLng.latitude);
                        entity.setLongitude(latLng.longitude);

                        locakerList.add(entity);
                    }
                    // Lots without coordinateAmap are left out, so onOk can get an empty list.
                    callback.onOk(locakerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String e) {
                callback.onError(e);

            }
        });
    }

}
