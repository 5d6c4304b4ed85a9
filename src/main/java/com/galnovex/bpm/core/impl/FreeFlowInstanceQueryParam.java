package com.galnovex.bpm.core.impl;

/**
 * 自由流实例查询参数类
 *
 */
public class FreeFlowInstanceQueryParam{
}
