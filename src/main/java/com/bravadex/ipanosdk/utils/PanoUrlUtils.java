package com.bravadex.ipanosdk.utils;

import com.google.gson.Gson;
import com.bravadex.ipanosdk.bean.Group;
import com.bravadex.ipanosdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于生成某种格式的Url
 */
public class PanoUrlUtils {

    /**
     * 生成单个全景图的url
     * @param path
     * @param name
     * @param dpi
     * @return
     */
    public static String getPanoSingleUrl(String path ,String name, String dpi){
        String panoUrl = null;
        Gson gson = new Gson();
        GroupBean gb = new GroupBean();
        Group gp = new Group();
        String img_path = "file://"+ path;
        List<Group> list_gp = new ArrayList<Group>();
        gp.name = name;
        gp.img_url = img_path;
        list_gp.add(gp);
        gb.romaing = list_gp;
        // String.valueOf returns a String argument unchanged and turns a null dpi into the text
        // null.
        gb.dpi = String.valueOf(dpi);
        panoUrl = gson.toJson(gb);

        return panoUrl;
    }

    public static String getPanoGroupUrl(Map<String,String> data, String dpi){
        String panoUrl = null;
        Gson gson = new Gson();
        GroupBean gb = new GroupBean();
        List<Group> list_gp = new ArrayList<Group>();
        // Keys are image paths and values are their names; entries appear in the map's iteration
        // order.
        for (String url : data.keySet()) {
            Group gp = new Group();
            gp.name = data.get(url);
            gp.img_url = "file://"+ url;
            list_gp.add(gp);
        }
        gb.romaing = list_gp;
        gb.dpi = String.valueOf(dpi);
        panoUrl = gson.toJson(gb);

        return panoUrl;
    }

}
