/*
 * Starts navigation in an installed third-party map app. checkMap checks two fixed package names
 * through isAvilible and builds a label list of only the installed ones. It hands that list to
 * showMapChooserDialog, which shows an action sheet and starts a URI intent for the picked label.
 * If neither package is installed, a toast appears instead of the dialog. isAvilibleGoole is a
 * separate check for whether a class is present on the classpath.
 */
package com.evrerix.android.zhandaotingche.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示导航
 */
public class MapNavigationUtil {

    public static void checkMap(final Context context, final String jindu, final String weidu, String name) {
        boolean isbaidumap = isAvilible(context, "com.baidu.BaiduMap");
        boolean isgaodemap = isAvilible(context, "com.autonavi.minimap");
        String[] map;
        // The order of the labels fixes the positions the dialog's click handler later uses to
        // index into map.
        if (isbaidumap && isgaodemap) {
            map = new String[]{"百度地图", " 高德地图"};
        } else if (isbaidumap) {
            map = new String[]{"百度地图"};
        } else if (isgaodemap) {
            map = new String[]{" 高德地图"};
        } else {
            Toast.makeText(context, "请安装第三方地图方可导航", Toast.LENGTH_SHORT).show();
            return;
        }
        showMapChooserDialog(context, jindu, weidu, map, name);
    }

    private static void showMapChooserDialog(final Context context, final String jindu, final String weidu,
            final String[] map, String name) {
        String titles = "导航";
        // A null or empty name keeps the default title.
        if (name != null && !name.equals("")) {
            titles = name;
        }

        new AlertView(titles, null, "取消", null, map, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // A position of -1 starts nothing; any other position indexes the map array built
                // by checkMap.
                if (position != -1) {
                    // Only the exact first label goes here; every other label falls to the else
                    // branch, whose intent is bound to the second package.
                    if (map[position].equals("百度地图")) {
                        Intent i1 = new Intent();
                        // The coordinates are inserted unchanged, weidu first and then jindu,
                        // separated by a comma.
                        i1.setData(Uri.parse("baidumap://map/navi?location=" + weidu + "," + jindu));
                        context.startActivity(i1); // 启动调用
                    } else {
                        Intent toAMap = new Intent();
                        toAMap.addCategory(Intent.CATEGORY_DEFAULT);
                        toAMap.setData(Uri.parse("androidamap://navi?sourceApplication=appname&lat=" + weidu + "&lon="
                                + jindu + "&dev=0&style=2"));
                        toAMap.setPackage("com.autonavi.minimap");
                        context.startActivity(toAMap);
                    }
                }
            }
        }).show();
    }

    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // True only if some installed package name matches exactly.
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    public static boolean isAvilibleGoole() {
        boolean hasMapClass = false;
        try {
            // The flag becomes true only if the class loads; any exception leaves it false.
            Class.forName("com.google.android.maps.MapActivity");
            hasMapClass = true;
        } catch (Exception e) {
            // just ignore.
        }
        return hasMapClass;
    }
}
