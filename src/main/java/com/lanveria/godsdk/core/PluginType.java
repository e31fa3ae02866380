package com.lanveria.godsdk.core;

/**
 * 插件类型
 * <ul>
 * <li>{@link #SDK}: 默认插件</li>
 * <li>{@link #ACCOUNT}: 登陆插件</li>
 * <li>{@link #IAP}: 支付插件</li>
 * <li>{@link #PUSH}: 推送插件</li>
 * <li>{@link #ANALYTICS}: 数据分析插件</li>
 * </ul>
 */

public enum PluginType {
    /**
     * 1, 2, 4 and 8 are distinct bits, so types fit one int mask; SDK's 0 sets none.
     */
    SDK(0), ACCOUNT(1), IAP(2), PUSH(4), ANALYTICS(8);

    private int mType;

    private PluginType(int pType) {
        mType = pType;
    }

    public int getType() {
        return mType;
    }

    public String getTypeString() {
        return toString();
    }
}
