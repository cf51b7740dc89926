package com.evnorex.ydd.common.datasource;

import org.apache.ibatis.annotations.Param;

/**
 * 通用增改查删mapper，SQL由各mapper的XML提供
 */
public interface GenericMapper<T> {

    /**
     * 新增，回填主键
     * @param entity
     */
    void insert(T entity);

    /**
     * 按主键更新
     * @param entity
     */
    void update(T entity);

    /**
     * 按主键查询
     * @param id
     * @return
     */
    T getById(@Param("id") Long id);

    /**
     * 按主键删除
     * @param id
     * @param lastModifiedBy 操作人
     */
    void deleteById(@Param("id") Long id, @Param("lastModifiedBy") String lastModifiedBy);
}
