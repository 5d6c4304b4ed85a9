/*
 * Query request for historic tasks that extends the stock request with flags selecting extra data
 * in the paginated response, process instance name filters and a category id. The boolean flags
 * default to false, so the extras are off unless set.
 */
package com.galnovex.bpm.rest.service.api.history;

import org.activiti.rest.service.api.history.HistoricTaskInstanceQueryRequest;

public class BpmHistoricTaskInstanceQueryRequest extends HistoricTaskInstanceQueryRequest {

  /** 待办人信息 */
  private boolean returnParticipants;
  
  private boolean returnHistoricProcessInstance;

  /** 流程实例名字 */
  private String processInstanceName;
  /** 流程实例名字模糊字段 */
  private String processInstanceNameLike;

  /** 任务评论 */
  private boolean returnTaskComment;

  private String categoryId;

  /**
   * When true, processList collects assignees and candidate links and fills the assignee and
   * candidate participants of each response.
   */
  public boolean isReturnParticipants() {
    return returnParticipants;
  }

  public void setReturnParticipants(boolean returnParticipants) {
    this.returnParticipants = returnParticipants;
  }

  public boolean isReturnHistoricProcessInstance() {
    return returnHistoricProcessInstance;
  }

  public void setReturnHistoricProcessInstance(boolean returnHistoricProcessInstance) {
    this.returnHistoricProcessInstance = returnHistoricProcessInstance;
  }

  public String getProcessInstanceName() {
    return processInstanceName;
  }

  public void setProcessInstanceName(String processInstanceName) {
    this.processInstanceName = processInstanceName;
  }

  public String getProcessInstanceNameLike() {
    return processInstanceNameLike;
  }

  public void setProcessInstanceNameLike(String processInstanceNameLike) {
    this.processInstanceNameLike = processInstanceNameLike;
  }

  /**
   * When true, comments for the page's tasks are loaded in one batch. When false, setComment
   * leaves each response's comments as the factory set them.
   */
  public boolean isReturnTaskComment() {
    return returnTaskComment;
  }

  public void setReturnTaskComment(boolean returnTaskComment) {
    this.returnTaskComment = returnTaskComment;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }
}
