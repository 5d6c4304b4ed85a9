/*
 * Runtime-retained type annotation whose required value names the traced target; the methods to
 * trace are marked separately with TracePoint.
 */
package com.galnovex.bpm.trace;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个需要跟踪的服务类, value 为跟踪目标的名称.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TraceTarget {

	String value();

}
