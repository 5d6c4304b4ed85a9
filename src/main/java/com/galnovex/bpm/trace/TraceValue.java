/*
 * Runtime-retained parameter annotation, so the name in value can be read by reflection while the
 * program runs.
 */
package com.galnovex.bpm.trace;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记跟踪方法中需要记录的参数, value 为记录时使用的名称.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface TraceValue {

	String value();

}
