/*
 * Clones an existing task's definition and display fields onto a new task of the given execution,
 * assigned to another user.
 */
package com.galnovex.bpm.utils;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;

/**
 * 任务工具
 */
public class TaskUtils {

	/**
	 * 在执行上建一个与task同一任务定义的新任务（名称、描述、优先级、到期日、分类、表单同task），交给assignee办理，写入库与历史
	 */
	public static TaskEntity createAndInsert(ExecutionEntity execution, TaskEntity task, String assignee) {
		// TaskEntity.createAndInsert registers the new entity with the current command context, so
		// this must run inside an Activiti command. The fields below are set after the insert is
		// registered.
		TaskEntity newTask = TaskEntity.createAndInsert(execution);
		// The cast picks the setExecution overload that takes a DelegateExecution.
		newTask.setExecution((DelegateExecution) execution);
		newTask.setTaskDefinition(task.getTaskDefinition());
		newTask.setName(task.getName());
		newTask.setDescription(task.getDescription());
		newTask.setPriority(task.getPriority());
		newTask.setDueDate(task.getDueDate());
		newTask.setCategory(task.getCategory());
		newTask.setFormKey(task.getFormKey());
		newTask.setAssignee(assignee);
		return newTask;
	}

}
