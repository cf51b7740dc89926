/*
 * MyBatis mapper for adaptor interface rows, adding name lookups to the operations inherited from
 * GenericMapper.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.AdaptorInterfaceDO;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface AdaptorInterfaceMapper extends GenericMapper<AdaptorInterfaceDO> {

    /**
     * Returns a single result, so it is null when no row matches and MyBatis throws when several
     * rows match.
     */
    AdaptorInterfaceDO getByName(String name);

    List<AdaptorInterfaceDO> listByName(String name);

}
