package com.galnovex.bpm.rest.service.conf;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 
 * @ClassName: BpmRestConfiguration
 * @Description:服务类依赖注入
 *
 */
@Configuration
@ComponentScan({ "**.service.api","**.scan.api" })
public class BpmRestConfiguration {

}
