/*
 * MyBatis mapper for adaptor parameter rows that relies only on the operations inherited from
 * GenericMapper.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.AdaptorParameterDO;

import org.springframework.stereotype.Repository;

@Repository
public interface AdaptorParameterMapper extends GenericMapper<AdaptorParameterDO> {

}
