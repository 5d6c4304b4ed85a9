/*
 * Final command interceptor. It runs the command against the command context already bound to the
 * current thread through Activiti's Context. It has no successor, because getNext returns null and
 * setNext throws, so it must be placed last in the chain.
 */
package com.galnovex.bpm.engine.command.haiguan;

import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.AbstractCommandInterceptor;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandConfig;
import org.activiti.engine.impl.interceptor.CommandInterceptor;

/**
 * 海关项目的命令执行器：命令拦截链的最后一环，在当前的命令上下文中执行命令。
 */
public class HaiGuanCommandInvoker extends AbstractCommandInterceptor {

	@Override
	public <T> T execute(CommandConfig config, Command<T> command) {
		return command.execute(Context.getCommandContext());
	}

	@Override
	public CommandInterceptor getNext() {
		return null;
	}

	@Override
	public void setNext(CommandInterceptor next) {
		throw new UnsupportedOperationException("HaiGuanCommandInvoker must be the last interceptor in the chain");
	}
}
