/*
 * Tests of MapNavigationUtil.checkMap against a bare Activity, with map apps faked by installing
 * their package names in Robolectric's package manager. With no map app it toasts, shows no
 * choices and starts nothing. With com.baidu.BaiduMap alone it offers one item, which starts a
 * baidumap: navigation URI. With both packages installed, item 1 starts com.autonavi.minimap with
 * an androidamap: URI, and the choice closes the dialog. Items are found as views tagged
 * "AlertView:<position>".
 */
package com.evrerix.android.zhandaotingche.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapNavigationUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough because checkMap builds its dialog from code rather than from
        // the app's layouts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withNoMapAppItToastsAndOffersNothing() {
        // Arguments come longitude first, then latitude, then a place name.
        MapNavigationUtil.checkMap(activity, "116.4105", "39.9135", "王府井");
        assertEquals("请安装第三方地图方可导航", ShadowToast.getTextOfLatestToast());
        assertNull(item(-1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void baiduAloneIsOfferedAndNavigatesToThePoint() {
        install("com.baidu.BaiduMap");
        MapNavigationUtil.checkMap(activity, "116.4105", "39.9135", "王府井");
        assertNull(item(1));
        assertEquals("百度地图", ((TextView) item(0)).getText().toString());
        item(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The URI puts latitude first: checkMap's (116.4105, 39.9135) becomes
        // location=39.9135,116.4105.
        assertEquals("baidumap://map/navi?location=39.9135,116.4105", started.getDataString());
    }

    @Test
    public void withBothTheSecondChoiceStartsAMapNavigation() {
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        // A null place name still leads to navigation.
        MapNavigationUtil.checkMap(activity, "116.4105", "39.9135", null);
        item(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", started.getPackage());
        // lat and lon come from the arguments; sourceApplication, dev=0 and style=2 are fixed.
        assertEquals("androidamap://navi?sourceApplication=appname&lat=39.9135&lon=116.4105&dev=0&style=2",
                started.getDataString());
        // The dialog is gone once a choice is made.
        assertNull(item(1));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage makes the name visible to package lookups, which is all checkMap is given
        // to detect.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private View item(int position) {
        return activity.getWindow().getDecorView().findViewWithTag("AlertView:" + position);
    }
}
