package com.cynelia.rwb.net.bean;

/**
 * 广告链接信息（客户端不读取其中字段）
 */
public class LinkInfoBean {
}
