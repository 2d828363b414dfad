/*
 * Serializable record of one banner image, with public fields set directly and no behaviour of its
 * own.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

/**
 *
 * Description: Banner广告图片
 */
public class BannerImage implements Serializable {

    /**
     * A fixed id lets instances serialized earlier still deserialize after compatible field
     * changes; changing the value breaks that.
     */
    private static final long serialVersionUID = 426927202451461712L;

    /**
     * id
     */
    public Integer id;

    /**
     * 商品ID
     */
    public Integer goodsid;

    /**
     * 图片地址
     */
    public String path;

    /**
     * 轮播图片顺序，值为1的是主图的图片地址
     */
    public Integer ismaster;



}
