/*
 * Builds every service address once, when the class loads. The root comes from the system property
 * or the fixed default, and each path is followed by key as the key query parameter.
 */
package com.evrerix.android.zhandaotingche.constants;

/**
 * The parking service's addresses. All of them start from one root, read once from the system
 * property "parkservice.root" (ending with '/'), else the production root.
 */
public class Constants {

    /**
     * Read only when the class loads, so setting the property later changes nothing. The root must
     * end with '/', as paths are appended straight after it.
     */
    public static final String ROOT = System.getProperty("parkservice.root",
            "https://matrix.parkservice.example/rtpi-service/");

    public static final String key = "YOUR_API_KEY";

    /**
     * Member login and plate addresses; with root R, LOGIN_APP_URL is R + "member/login.do?key=" +
     * key.
     */
    public static final String LOGIN_CODE_URL = ROOT + "member/loginNotify.do?key=" + key;
    public static final String LOGIN_APP_URL = ROOT + "member/login.do?key=" + key;
    public static final String app_server_icon = ROOT + "member/icon.do?key=" + key;
    public static final String CARNO_LIST = ROOT + "member/carNo/list.do?key=" + key;
    public static final String CARNO_ADD = ROOT + "member/carNo/add.do?key=" + key;
    public static final String CARNO_REMOVE = ROOT + "member/carNo/remove.do?key=" + key;

    /**
     * app_server and cost both resolve to the same parking address.
     */
    public static final String app_server = ROOT + "parking?key=" + key;
    public static final String cost = ROOT + "parking?key=" + key;
    public static final String NEARBY_PARKING = ROOT + "parking/nearby.do?key=" + key;
    public static final String PARKING_SEARCH = ROOT + "parking/search.do?key=" + key;
    public static final String app_information = ROOT + "parking/places.do?key=" + key;
    public static final String NEAR_LIST_CAR = ROOT + "parking/freePlaces.do?key=" + key;

    /**
     * Order addresses, from placing the order through entry and exit to stopping.
     */
    public static final String ORDER_PLACE_URL = ROOT + "order/place.do?key=" + key;
    public static final String ORDER = ROOT + "order/list.do?key=" + key;
    public static final String queryOrderId = ROOT + "order/get.do?key=" + key;
    public static final String CANCEL_ORDER = ROOT + "order/cancel.do?key=" + key;
    public static final String updateEnter = ROOT + "order/enter.do?key=" + key;
    public static final String exitNotify = ROOT + "order/exitNotify.do?key=" + key;
    public static final String STOP_CAR = ROOT + "order/stop.do?key=" + key;

    /**
     * ALIPAY_URL_WX points at wxpay.do and ALIPAY_URL at alipay.do.
     */
    public static final String ALIPAY_URL_WX = ROOT + "pay/wxpay.do?key=" + key;
    public static final String ALIPAY_URL = ROOT + "pay/alipay.do?key=" + key;
}
