package com.stock.lightstream;

import com.soldanor.ls_client.UpdateInfo;

/**
 * Lightstream回调
 *
 */
public interface StreamListener {
    /**
     * 连接状态变化回调方法
     *
     * @param status     连接状态
     * @param serverType 回调来源服务器类型；0: CHINA, 1: GLOBAL
     */
    void onConnectionStatus(int status, int serverType);

    /**
     * 推送行情回调方法
     *
     * @param symbol 符号
     * @param update 数据集
     */
    void onPriceUpdate(String symbol, UpdateInfo update);
}
