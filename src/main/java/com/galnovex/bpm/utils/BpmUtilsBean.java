package com.galnovex.bpm.utils;

/**
 * 流程表达式中的bpmBean（如多实例环节的 ${bpmBean.getUser("<参与者描述json>")}）。
 * 本程序中注册的是它的扩展com.galnovex.bpm.engine.ext.BpmUtilsBeanExt（见bpmRootContext.xml）。
 */
public class BpmUtilsBean {

}
