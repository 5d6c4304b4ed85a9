/*
 * Spring MVC advice that maps engine and REST exceptions to HTTP statuses, each with a
 * BpmErrorInfo body built from a fixed summary and the exception. Spring picks the handler whose
 * declared exception type is closest to the thrown one. The specific types therefore get 400, 403,
 * 404, 409 or 415, and only the remaining ActivitiException and BpmException cases fall through to
 * 500.
 */
package com.galnovex.bpm.rest.exception;

import com.galnovex.bpm.BpmException;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ActivitiTaskAlreadyClaimedException;
import org.activiti.rest.exception.ActivitiConflictException;
import org.activiti.rest.exception.ActivitiContentNotSupportedException;
import org.activiti.rest.exception.ActivitiForbiddenException;
import org.activiti.rest.exception.ErrorInfo;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * REST的异常处理：与activiti-rest的状态相同，错误体为BpmErrorInfo（异常信息按多语言资源转换）；
 * 资源抛出的其他ActivitiException（如必填项缺失）及BpmException以500返回其信息
 */
@ControllerAdvice
public class BpmExceptionHandlerAdvice {

	/**
	 * Returns 415 when the content type of a request or response cannot be handled.
	 */
	@ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
	@ExceptionHandler(ActivitiContentNotSupportedException.class)
	@ResponseBody
	public ErrorInfo handleNotSupported(ActivitiContentNotSupportedException e) {
		return new BpmErrorInfo("Content is not supported", e);
	}

	@ResponseStatus(HttpStatus.CONFLICT)
	@ExceptionHandler(ActivitiConflictException.class)
	@ResponseBody
	public ErrorInfo handleConflict(ActivitiConflictException e) {
		return new BpmErrorInfo("Conflict", e);
	}

	/**
	 * A second handler that also returns 409, here for a task already claimed by another user.
	 */
	@ResponseStatus(HttpStatus.CONFLICT)
	@ExceptionHandler(ActivitiTaskAlreadyClaimedException.class)
	@ResponseBody
	public ErrorInfo handleTaskAlreadyClaimed(ActivitiTaskAlreadyClaimedException e) {
		return new BpmErrorInfo("Task was already claimed", e);
	}

	/**
	 * Returns 404 when a referenced engine object does not exist.
	 */
	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ExceptionHandler(ActivitiObjectNotFoundException.class)
	@ResponseBody
	public ErrorInfo handleNotFound(ActivitiObjectNotFoundException e) {
		return new BpmErrorInfo("Not found", e);
	}

	/**
	 * Returns 403 for requests that the REST layer refuses.
	 */
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ExceptionHandler(ActivitiForbiddenException.class)
	@ResponseBody
	public ErrorInfo handleForbidden(ActivitiForbiddenException e) {
		return new BpmErrorInfo("Forbidden", e);
	}

	/**
	 * Returns 400 for arguments that the engine rejects as illegal.
	 */
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ExceptionHandler(ActivitiIllegalArgumentException.class)
	@ResponseBody
	public ErrorInfo handleIllegal(ActivitiIllegalArgumentException e) {
		return new BpmErrorInfo("Bad request", e);
	}

	/**
	 * One handler serves two exception types, so its parameter is declared as RuntimeException to
	 * accept either.
	 */
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	@ExceptionHandler({ ActivitiException.class, BpmException.class })
	@ResponseBody
	public ErrorInfo handleActivitiException(RuntimeException e) {
		return new BpmErrorInfo("Internal server error", e);
	}

}
