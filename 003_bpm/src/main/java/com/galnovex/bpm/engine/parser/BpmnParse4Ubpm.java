package com.galnovex.bpm.engine.parser;

import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.bpmn.parser.BpmnParser;

/**
 * 扩展的BpmnParse，由BpmnParseFactoryImpl创建
 */
public class BpmnParse4Ubpm extends BpmnParse {

	public BpmnParse4Ubpm(BpmnParser parser) {
		super(parser);
	}

}
