/*
 * BpmnParse that never validates against the XSD, whatever the engine asks.
 */
package com.galnovex.bpm.engine.parser;

import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.bpmn.parser.BpmnParser;

/**
 * 扩展的BpmnParse，由BpmnParseFactoryImpl创建
 */
public class BpmnParse4Ubpm extends BpmnParse {

	public BpmnParse4Ubpm(BpmnParser parser) {
		super(parser);
		// Overriding the setter means later calls with true from the engine cannot turn validation
		// back on.
		setValidateSchema(false);
	}

	/**
	 * Activiti的BPMN 2.0 XSD里没有审批任务（approveUserTask）元素，故不按XSD校验；流程仍经引擎的流程校验。
	 */
	@Override
	public void setValidateSchema(boolean validateSchema) {
		super.setValidateSchema(false);
	}

}
