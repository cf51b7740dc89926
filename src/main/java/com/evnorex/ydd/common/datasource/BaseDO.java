/*
 * Serializable base for data objects, holding the Long primary key that subclasses share.
 */
package com.evnorex.ydd.common.datasource;

import java.io.Serializable;

/**
 * 数据对象基类，持有主键
 */
public class BaseDO implements Serializable {

    private static final long serialVersionUID = 3398327465473512374L;

    /** 主键 */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Ends with a comma and a space so that a subclass can append its own fields right after
        // it.
        return "id=" + id + ", ";
    }
}
