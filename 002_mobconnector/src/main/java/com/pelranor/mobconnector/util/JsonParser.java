/*
 * Turns JSON text from the server into the project's bean objects. The list methods parse a JSON
 * array, take each element as text and pass it to a per-item parser, which parses that text again
 * as a JSON object and copies each present, non-null key into a setter. Most failures print a
 * stack trace and return what was built so far instead of throwing. parseDeviceInfo,
 * parseUpdateInfo, parseAppInfo and parseGameListFromData return null on failure instead.
 * parseGameInfo goes one level deeper and fills buttons, gestures, rockers and screenshots from
 * its own arrays through the private item parsers.
 */
package com.pelranor.mobconnector.util;

import java.util.ArrayList;
import java.util.List;

import com.pelranor.mobconnector.bean.ActionResponse;
import com.pelranor.mobconnector.bean.AppInfo2;
import com.pelranor.mobconnector.bean.ControlItem;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.GestureInfo;
import com.pelranor.mobconnector.bean.ItemGroup;
import com.pelranor.mobconnector.bean.Option;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.bean.ViewInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析器
 */
public final class JsonParser {

    /**
     * Each element is read as text and parsed by parseGameInfo, which returns null only for text
     * that is not a JSON object, so those elements are dropped. If reading an element throws, the
     * loop stops and the games collected so far are returned.
     */
    public static List parseGameList(String json) {
        List games = null;
        try {
            JSONArray list = new JSONArray(json);
            // The list is created only after the text parses as an array, so null means the text
            // could not be parsed, while an input of [] gives an empty list.
            games = new ArrayList();

            for (int i = 0; i < list.length(); i++) {
                GameInfo info = parseGameInfo(list.getString(i));
                if (info != null) {
                    games.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return games;
    }

    /**
     * 从JSON对象里面解析GameList.
     */
    public static List parseGameListFromData(String json) {
        // Returns null when the text is not an object or when data is absent or JSON null.
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("data")) {
                // data is read as text and handed to parseGameList, so that method's result comes
                // back unchanged, including its null for text that is not an array.
                return parseGameList(obj.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null only when the text is not a JSON object. Any later error, such as a non-numeric
     * value for an int field, stops parsing at that field and returns the partly filled object.
     */
    public static GameInfo parseGameInfo(String json) {
        GameInfo info = null;
        try {
            JSONObject gameObj = new JSONObject(json);
            info = new GameInfo();

            // Every block below uses the same guard: isNull is true both for an absent key and for
            // an explicit JSON null, so either case leaves the field as GameInfo was created.
            if (!gameObj.isNull("gameparam")) {
                // getInt coerces numeric values, so 3.7 becomes 3. A value that cannot be read as
                // a number throws, and every field after it is left unread.
                info.setGameParam(gameObj.getInt("gameparam"));
            }

            if (!gameObj.isNull("game_id")) {
                info.setGameId(gameObj.getInt("game_id"));
            }

            if (!gameObj.isNull("apptype")) {
                info.setAppType(gameObj.getInt("apptype"));
            }

            if (!gameObj.isNull("bgtouch")) {
                info.setBgTouch(gameObj.getInt("bgtouch"));
            }

            if (!gameObj.isNull("name")) {
                info.setName(gameObj.getString("name"));
            }

            if (!gameObj.isNull("level")) {
                info.setScreenWidth(gameObj.getInt("level"));
            }

            if (!gameObj.isNull("vcode")) {
                info.setVersionCode(gameObj.getInt("vcode"));
            }

            if (!gameObj.isNull("updateTime")) {
                info.setDownloadSize(gameObj.getLong("updateTime"));
            }

            if (!gameObj.isNull("text")) {
                info.setCoverUrl(gameObj.getString("text"));
            }

            if (!gameObj.isNull("icon_url")) {
                info.setLogoUrl(gameObj.getString("icon_url"));
            }

            if (!gameObj.isNull("loading_url")) {
                info.setLoadingUrl(gameObj.getString("loading_url"));
            }

            if (!gameObj.isNull("tv_pkgname")) {
                info.setTvPackageName(gameObj.getString("tv_pkgname"));
            }

            if (!gameObj.isNull("tv_target")) {
                info.setTvTarget(gameObj.getString("tv_target"));
            }

            if (!gameObj.isNull("tv_sizes")) {
                info.setTvSize(gameObj.getInt("tv_sizes"));
            }

            if (!gameObj.isNull("tv_target_UpdateTime")) {
                info.setUpdateTime(gameObj.getLong("tv_target_UpdateTime"));
            }

            if (!gameObj.isNull("allText")) {
                info.setIntroduction(gameObj.getString("allText"));
            }

            if (!gameObj.isNull("img_zip_url")) {
                info.setImageZipUrl(gameObj.getString("img_zip_url"));
            }

            if (!gameObj.isNull("img_zip_updatetime")) {
                info.setLastModified(gameObj.getLong("img_zip_updatetime"));
            }

            if (!gameObj.isNull("big_icon")) {
                info.setSummary(gameObj.getString("big_icon"));
            }

            if (!gameObj.isNull("game_type")) {
                info.setGameType(gameObj.getInt("game_type"));
            }

            if (!gameObj.isNull("game_capability")) {
                info.setLayoutId(gameObj.getInt("game_capability"));
            }

            if (!gameObj.isNull("game_players")) {
                info.setInputType(gameObj.getInt("game_players"));
            }

            if (!gameObj.isNull("game_issign")) {
                info.setResolution(gameObj.getInt("game_issign"));
            }

            if (!gameObj.isNull("tvusupport")) {
                info.setBitrate(gameObj.getInt("tvusupport"));
            }

            if (!gameObj.isNull("gravity")) {
                info.setGravity(gameObj.getInt("gravity"));
            }

            if (!gameObj.isNull("android_pkg_size")) {
                info.setApkSize(gameObj.getInt("android_pkg_size"));
            }

            if (!gameObj.isNull("android_pkg_name")) {
                info.setPackageName(gameObj.getString("android_pkg_name"));
            }

            if (!gameObj.isNull("android_pkg_path")) {
                info.setApkUrl(gameObj.getString("android_pkg_path"));
            }

            if (!gameObj.isNull("android_pkg_updatetime")) {
                info.setTimestamp(gameObj.getLong("android_pkg_updatetime"));
            }

            if (!gameObj.isNull("gametypename")) {
                info.setTypeName(gameObj.getString("gametypename"));
            }

            if (!gameObj.isNull("progress")) {
                info.setProgress(gameObj.getInt("progress"));
            }

            if (!gameObj.isNull("status")) {
                info.setDownloadState(gameObj.getInt("status"));
            }

            //获取gameroot标记位
            if (!gameObj.isNull("gameroot")) {
                // Only 0 disables the game. Any other value, positive or negative, enables it:
                // gameroot 2 stores 2 and sets enabled to true. When the key is absent, the
                // enabled flag is not set here.
                int gameRoot = gameObj.getInt("gameroot");
                info.setGameRoot(gameRoot);
                if (gameRoot == 0) {
                    info.setEnabled(false);
                } else {
                    info.setEnabled(true);
                }

            }

            // keybeans, gesture, rockers and gamescrshoot are handled the same way. The array is
            // read, each element is parsed as its own object text, and only non-null results are
            // added, in array order. If a key holds something other than an array, getJSONArray
            // throws and every later block is skipped, including the remaining arrays.
            if (!gameObj.isNull("keybeans")) {
                JSONArray list = gameObj.getJSONArray("keybeans");
                for (int i = 0; i < list.length(); i++) {
                    // parseKeyInfo returns null only when the element text is not an object. A
                    // partly parsed key is still added.
                    ViewInfo item = parseKeyInfo(list.getString(i));
                    if (item != null) {
                        info.addButton(item);
                    }
                }
            }

            if (!gameObj.isNull("gesture")) {
                JSONArray list = gameObj.getJSONArray("gesture");
                for (int i = 0; i < list.length(); i++) {
                    GestureInfo item = parseGestureInfo(list.getString(i));
                    if (item != null) {
                        info.addGesture(item);
                    }
                }
            }

            if (!gameObj.isNull("rockers")) {
                JSONArray list = gameObj.getJSONArray("rockers");
                for (int i = 0; i < list.length(); i++) {
                    ControlItem item = parseRockerInfo(list.getString(i));
                    if (item != null) {
                        info.addRocker(item);
                    }
                }
            }

            if (!gameObj.isNull("gamescrshoot")) {
                JSONArray list = gameObj.getJSONArray("gamescrshoot");
                for (int i = 0; i < list.length(); i++) {
                    Option item = parseScreenshotInfo(list.getString(i));
                    if (item != null) {
                        info.addExtra(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * The bean is created before parsing and is discarded on any JSONException, so the caller gets
     * either a fully read device or null, never a partial one. For example, a non-numeric
     * serverport returns null even though name and mac were already read.
     */
    public static DeviceInfo2 parseDeviceInfo(String json) {
        DeviceInfo2 info = new DeviceInfo2();
        try {
            JSONObject obj = new JSONObject(json);

            if (!obj.isNull("name")) {
                info.setName(obj.getString("name"));
            }

            if (!obj.isNull("mac")) {
                info.setMac(obj.getString("mac"));
            }

            if (!obj.isNull("serverport")) {
                info.setServerPort(obj.getInt("serverport"));
            }

            if (!obj.isNull("udpport")) {
                info.setUdpPort(obj.getInt("udpport"));
            }

            if (!obj.isNull("type")) {
                info.setType(obj.getInt("type"));
            }

            if (!obj.isNull("width")) {
                info.setWidth(obj.getInt("width"));
            }

            if (!obj.isNull("height")) {
                info.setHeight(obj.getInt("height"));
            }

            if (!obj.isNull("isRooted")) {
                info.setRooted(obj.getInt("isRooted"));
            }

            if (!obj.isNull("canadb")) {
                info.setCanAdb(obj.getInt("canadb"));
            }

            if (!obj.isNull("capa")) {
                info.setCapability(obj.getInt("capa"));
            }

            if (!obj.isNull("pkgname")) {
                info.setPkgName(obj.getString("pkgname"));
            }

            if (!obj.isNull("deviceid")) {
                info.setDeviceId(obj.getInt("deviceid"));
            }

            if (!obj.isNull("vs")) {
                info.setVs(obj.getInt("vs"));
            }

            if (!obj.isNull("minVs")) {
                info.setMinVs(obj.getInt("minVs"));
            }
        } catch (JSONException e) {
            // Replacing the partly filled bean with null is what makes a failure visible to the
            // caller.
            info = null;
        }

        return info;
    }


    /**
     * The object comes from UpdateInfo.getInstance() rather than being constructed here. On a
     * JSONException the method returns null, although the object it obtained has already been
     * reset and may hold the fields read before the error.
     */
    public static UpdateInfo parseUpdateInfo(String json) {
        UpdateInfo info = UpdateInfo.getInstance();
        // reset runs before the try, so it happens even when the text turns out to be invalid.
        info.reset();

        try {

            JSONObject obj = new JSONObject(json);

            if (!obj.isNull("vcode")) {
                info.setVersionCode(obj.getInt("vcode"));
            }

            if (!obj.isNull("update_model")) {
                info.setUpdateModel(obj.getInt("update_model"));
            }

            if (!obj.isNull("update_url")) {
                info.setUpdateUrl(obj.getString("update_url"));
            }

            if (!obj.isNull("update_memo")) {
                info.setUpdateMemo(obj.getString("update_memo"));
            }

            if (!obj.isNull("update_title")) {
                info.setUpdateTitle(obj.getString("update_title"));
            }

            if (!obj.isNull("update_size")) {
                info.setUpdateSize(obj.getLong("update_size"));
            }

            if (!obj.isNull("isNeedUpdate")) {
                info.setNeedUpdate(obj.getInt("isNeedUpdate"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Works like parseGameList: null when the text is not an array, otherwise one ItemGroup for
     * each element that parses as an object. If reading an element throws, the list built so far
     * is returned.
     */
    public static List parseGameTypeList(String json) {
        List types = null;
        try {
            JSONArray list = new JSONArray(json);
            types = new ArrayList();

            for (int i = 0; i < list.length(); i++) {
                ItemGroup info = parseGameTypeInfo(list.getString(i));
                if (info != null) {
                    types.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return types;
    }

    /**
     * Unlike the other parsers, the result is created before the text is parsed, so invalid JSON
     * returns an empty ActionResponse rather than null.
     */
    public static ActionResponse parseActionResponse(String json) {
        ActionResponse info = null;
        try {
            info = new ActionResponse();

            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("action")) {
                info.setAction(obj.getInt("action"));
            }

            if (!obj.isNull("data")) {
                String data = obj.getString("data");
                // An action of 1 treats data as a game list. Any other action value, and whatever
                // getAction returns when action was absent, sends data to the app list instead.
                if (info.getAction() == 1) {
                    List gamelist = parseGameList(data);
                    // parseGameList returns null when data is not array text, and in that case the
                    // game list is left unset. parseAppList never returns null, so the other
                    // branch always sets the app list.
                    if (gamelist != null) {
                        info.setGameList(gamelist);
                    }
                } else {
                    info.setAppList(parseAppList(data));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * Parses one entry of the keybeans array. It returns null only when the text is not an object.
     * A bad value stops parsing at that field, but the partly filled ViewInfo is still returned,
     * so parseGameInfo adds it.
     */
    private static ViewInfo parseKeyInfo(String json) {
        ViewInfo item = null;
        try {
            JSONObject obj = new JSONObject(json);
            item = new ViewInfo();

            if (!obj.isNull("id")) {
                item.setIndex(obj.getInt("id"));
            }

            if (!obj.isNull("name")) {
                item.setLabel(obj.getString("name"));
            }

            if (!obj.isNull("type")) {
                item.setDepth(obj.getInt("type"));
            }

            if (!obj.isNull("isexpand")) {
                item.setAlpha(obj.getInt("isexpand"));
            }

            if (!obj.isNull("mobx")) {
                item.setWidth(obj.getInt("mobx"));
            }

            if (!obj.isNull("moby")) {
                item.setHeight(obj.getInt("moby"));
            }

            if (!obj.isNull("tvx")) {
                item.setPosX(obj.getInt("tvx"));
            }

            if (!obj.isNull("tvy")) {
                item.setPosY(obj.getInt("tvy"));
            }

            if (!obj.isNull("keyvalue")) {
                item.setRotation(obj.getInt("keyvalue"));
            }

            if (!obj.isNull("targetkey")) {
                item.setText(obj.getString("targetkey"));
            }

            if (!obj.isNull("upimgurl")) {
                item.setTag(obj.getString("upimgurl"));
            }

            if (!obj.isNull("downimgurl")) {
                item.setAction(obj.getString("downimgurl"));
            }

            if (!obj.isNull("soundurl")) {
                item.setImageUrl(obj.getString("soundurl"));
            }

            if (!obj.isNull("memo")) {
                item.setResName(obj.getString("memo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 解析JSON对象，生成数据.
     */
    private static GestureInfo parseGestureInfo(String json) {
        // Uses the same partial-result rule: null only for text that is not an object. id, mulp,
        // targetx and targety are stored as text, while the other fields are ints.
        GestureInfo item = null;
        try {
            JSONObject obj = new JSONObject(json);
            item = new GestureInfo();

            if (!obj.isNull("id")) {
                item.setId(obj.getString("id"));
            }

            if (!obj.isNull("type")) {
                item.setType(obj.getInt("type"));
            }

            if (!obj.isNull("action")) {
                item.setAction(obj.getInt("action"));
            }

            if (!obj.isNull("mobx")) {
                item.setMobX(obj.getInt("mobx"));
            }

            if (!obj.isNull("moby")) {
                item.setMobY(obj.getInt("moby"));
            }

            if (!obj.isNull("keyvalue")) {
                item.setKeyValue(obj.getInt("keyvalue"));
            }

            if (!obj.isNull("memo")) {
                item.setMemo(obj.getString("memo"));
            }

            if (!obj.isNull("mulp")) {
                item.setMultiplier(obj.getString("mulp"));
            }

            if (!obj.isNull("targetx")) {
                item.setTargetX(obj.getString("targetx"));
            }

            if (!obj.isNull("targety")) {
                item.setTargetY(obj.getString("targety"));
            }
            if (!obj.isNull("pointernum")) {
                item.setPointerNum(obj.getInt("pointernum"));
            }
            if (!obj.isNull("repeat")) {
                item.setRepeat(obj.getInt("repeat"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 解析成虚拟摇杆.
     */
    private static ControlItem parseRockerInfo(String json) {
        // Returns null only when the text is not an object. Otherwise it returns a ControlItem
        // holding whichever fields were read before any error.
        ControlItem item = null;
        try {
            JSONObject obj = new JSONObject(json);
            item = new ControlItem();

            if (!obj.isNull("id")) {
                item.setId(obj.getInt("id"));
            }

            if (!obj.isNull("name")) {
                item.setName(obj.getString("name"));
            }

            if (!obj.isNull("type")) {
                item.setType(obj.getInt("type"));
            }

            if (!obj.isNull("centerx")) {
                item.setCenterX(obj.getInt("centerx"));
            }

            if (!obj.isNull("centery")) {
                item.setCenterY(obj.getInt("centery"));
            }

            if (!obj.isNull("radius")) {
                item.setRadius(obj.getInt("radius"));
            }

            if (!obj.isNull("memo")) {
                item.setMemo(obj.getString("memo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 解析成游戏截图信息.
     */
    private static Option parseScreenshotInfo(String json) {
        // Parses one gamescrshoot entry, with imgseq kept as text. It returns null only when the
        // text is not an object, so a partly read screenshot is still added.
        Option item = null;
        try {
            JSONObject obj = new JSONObject(json);
            item = new Option();

            if (!obj.isNull("imgid")) {
                item.setCode(obj.getInt("imgid"));
            }

            if (!obj.isNull("img_url")) {
                item.setValue(obj.getString("img_url"));
            }

            if (!obj.isNull("imgseq")) {
                item.setUnit(obj.getString("imgseq"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 把JSON数据解析成游戏类型信息对象.
     */
    private static ItemGroup parseGameTypeInfo(String json) {
        // Parses one element for parseGameTypeList. It returns null only when the text is not an
        // object, and a failure on a later field leaves that ItemGroup partly filled.
        ItemGroup info = null;
        try {
            JSONObject gameObj = new JSONObject(json);
            info = new ItemGroup();

            if (!gameObj.isNull("gametype")) {
                info.setGroupId(gameObj.getInt("gametype"));
            }

            if (!gameObj.isNull("typename")) {
                info.setGroupName(gameObj.getString("typename"));
            }

            if (!gameObj.isNull("typememo")) {
                info.setGroupUrl(gameObj.getString("typememo"));
            }

            if (!gameObj.isNull("bigimgurl")) {
                info.setGroupDesc(gameObj.getString("bigimgurl"));
            }

            if (!gameObj.isNull("imgurl")) {
                info.setGroupIcon(gameObj.getString("imgurl"));
            }

            if (!gameObj.isNull("gametype_seq")) {
                info.setSortOrder(gameObj.getInt("gametype_seq"));
            }

            if (!gameObj.isNull("gametype_action")) {
                info.setCount(gameObj.getInt("gametype_action"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 把JSON对象转换成AppInfo2对象的列表.
     */
    private static List parseAppList(String json) {
        // Always returns a list, never null. Invalid array text gives an empty list, and an error
        // while reading an element ends the loop but keeps the apps already added. Elements for
        // which parseAppInfo returns null are skipped.
        List list = new ArrayList();
        try {

            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                AppInfo2 app = parseAppInfo(arr.getString(i));
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 把JSON数据转换成AppInfo2对象.
     */
    private static AppInfo2 parseAppInfo(String json) {
        // Unlike the other item parsers, any JSONException discards the partly built object and
        // returns null. One bad field, such as a non-numeric appid, therefore drops that app from
        // parseAppList entirely.
        AppInfo2 info = null;
        try {
            JSONObject appObj = new JSONObject(json);
            info = new AppInfo2();

            if (!appObj.isNull("appid")) {
                info.setAppId(appObj.getInt("appid"));
            }

            if (!appObj.isNull("name")) {
                info.setAppName(appObj.getString("name"));
            }

            if (!appObj.isNull("apptype")) {
                info.setVersionCode(appObj.getInt("apptype"));
            }

            if (!appObj.isNull("tvapkname")) {
                info.setApkName(appObj.getString("tvapkname"));
            }

            if (!appObj.isNull("star")) {
                info.setSortIndex(appObj.getInt("star"));
            }

            if (!appObj.isNull("summary")) {
                info.setPackageUrl(appObj.getString("summary"));
            }

            if (!appObj.isNull("detail")) {
                info.setDownloadUrl(appObj.getString("detail"));
            }

            if (!appObj.isNull("faceimg")) {
                info.setTag(appObj.getString("faceimg"));
            }

            if (!appObj.isNull("tvfilepath")) {
                info.setThumbUrl(appObj.getString("tvfilepath"));
            }

            // tvfilesize is read with getLong, so sizes beyond the int range are kept whole.
            if (!appObj.isNull("tvfilesize")) {
                info.setFileSize(appObj.getLong("tvfilesize"));
            }

            if (!appObj.isNull("plat")) {
                info.setFlags(appObj.getInt("plat"));
            }

            if (!appObj.isNull("androidphonefilepath")) {
                info.setAuthor(appObj.getString("androidphonefilepath"));
            }

            if (!appObj.isNull("androidphonefilesize")) {
                info.setUpdateTime(appObj.getLong("androidphonefilesize"));
            }

            if (!appObj.isNull("androidphoneapkname")) {
                info.setBrief(appObj.getString("androidphoneapkname"));
            }

            appObj.isNull("appstoreurl");

            //应用商店icon
            if (!appObj.isNull("iconurl")) {
                info.setDescription(appObj.getString("iconurl"));
            }

            //应用商店大图标
            if (!appObj.isNull("largeiconurl")) {
                info.setCategory(appObj.getString("largeiconurl"));
            }

        } catch (JSONException e) {
            info = null;
        }

        return info;
    }
}
