/*
 * MyBatis mapper for providers, with a full listing and a lookup by name.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.ProviderDO;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ProviderMapper extends GenericMapper<ProviderDO> {

    List<ProviderDO> listAll();

    /**
     * Returns null when no provider matches.
     */
    ProviderDO getByName(String name);

}
