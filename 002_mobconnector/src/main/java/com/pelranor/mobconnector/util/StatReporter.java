/*
 * Builds an encrypted action report and sends it in the background. reportAction appends its
 * arguments as query parameters to the RequestFactory base URL, encrypts that string with a fresh
 * key, and starts a ReportThread on the log URL that carries the key and ciphertext.
 */
package com.pelranor.mobconnector.util;

import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.crypto.CryptoUtil;

/**
 * 用户操作信息统计上报类.
 */
public final class StatReporter {

    private static StatReporter instance = null;

    /**
     * 获取单例对象.
     *
     * @return 单例对象
     */
    public static StatReporter getInstance() {
        if (null == instance) {
            instance = new StatReporter();
        }
        return instance;
    }

    /**
     * 私有化构造函数.
     */
    private StatReporter() {
    }

    /**
     * 上报操作信息.
     *
     * @param act     act
     * @param dldest  dldest
     * @param dlpos   dlpos
     * @param gameId  gameId
     * @param gameVer gameVer
     * @param gamePkg gamePkg
     * @param appType appType
     */
    public void reportAction(String act, String dldest, String dlpos, String gameId, String gameVer, String gamePkg,
                             int appType) {
        String reqUrl = RequestFactory.getInstance().getBaseUrl();
        // Values are concatenated as given, without URL encoding. A gameId of 12 adds &gameid=12,
        // and a null argument becomes the text null.
        String reqUrl2 = reqUrl + "&act=" + act;
        String reqUrl3 = reqUrl2 + "&dldest=" + dldest;
        String reqUrl4 = reqUrl3 + "&dlpos=" + dlpos;
        String reqUrl5 = reqUrl4 + "&gameid=" + gameId;
        String reqUrl6 = reqUrl5 + "&gamever=" + gameVer;
        String reqUrl7 = reqUrl6 + "&gamepkg=" + gamePkg;
        String reqUrl8 = reqUrl7 + "&apptype=" + appType;
        // A new key is generated for each report. The raw key goes into the query, while
        // transformKey of it is what encrypts the data.
        String reqKey = CryptoUtil.generateKey();
        String reqData = "key=" + reqKey + "&data="
                + CryptoUtil.encrypt(reqUrl8, CryptoUtil.transformKey(reqKey));
        String reqUrl9 = SwitchInfo.getInstance().getLogUrl() + "?" + reqData;
        new ReportThread(this, reqUrl9).start();
    }
}
