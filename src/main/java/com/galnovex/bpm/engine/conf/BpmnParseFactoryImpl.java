/*
 * Returns a new BpmnParse4Ubpm built around the given BpmnParser for each parse request, so BPMN
 * parsing through this factory uses that type instead of the engine's default BpmnParse.
 */
package com.galnovex.bpm.engine.conf;

import com.galnovex.bpm.engine.parser.BpmnParse4Ubpm;

import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.bpmn.parser.BpmnParser;
import org.activiti.engine.impl.cfg.BpmnParseFactory;

public class BpmnParseFactoryImpl implements BpmnParseFactory{

	/* (non-Javadoc)
	 * @see org.activiti.engine.impl.cfg.BpmnParseFactory#createBpmnParse(org.activiti.engine.impl.bpmn.parser.BpmnParser)
	 */
	@Override
	public BpmnParse createBpmnParse(BpmnParser bpmnParser) {
		// 返回自己扩展的BpmnParse
		return new BpmnParse4Ubpm(bpmnParser);
	}

}
