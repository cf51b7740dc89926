/*
 * Renders a Velocity template string with caller parameters, layered over the shared tool context
 * so templates can use $dateUtil and $esc. Output is collected in memory and returned as a string.
 */
package com.evnorex.yddgateway.biz.template;

import java.io.CharArrayWriter;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.tools.generic.EscapeTool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class VelocityTemplate {


    /**
     * Shared context that also gains a fresh EscapeTool on every evaluate call.
     */
    @Autowired
    private VelocityContext toolContext;


    /**
     * <p>模板转换 </p>
     * <p> velocity 模板参数值以$符号为标识</p>
     *  <p>eg:#Time ($dateUtil.getNow())
     *    com.evnorex.ydd.common.utils.DateTimeUtil 中的方法
     *  </p>
     * @param template 模板内容
     * @param params 模板内容的值
     * @return 转换结果，模板为空或参数为空时返回null
     */
    public String evaluate(String template, Map params){

        // A template without params is never rendered, even if it only uses $dateUtil.
        if(StringUtils.isBlank(template) || CollectionUtils.isEmpty(params)){
            return null;
        }

        // 转义字符
        toolContext.internalPut("esc", new EscapeTool());

        // Params are looked up first and toolContext only as fallback, so a param named dateUtil
        // or esc hides the tool.
        VelocityContext context = new VelocityContext(params,toolContext);

        CharArrayWriter writer = new CharArrayWriter();
        // The boolean result of evaluate is ignored.
        Velocity.evaluate(context, writer, "VELOCITY-ERROR", template);

        return writer.toString();
    }
}
