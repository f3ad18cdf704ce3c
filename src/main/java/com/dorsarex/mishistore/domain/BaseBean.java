/*
 * Base for response beans, holding an error field and message text.
 */
package com.dorsarex.mishistore.domain;

/**
 * 所有返回的bean的基类
 */
public class BaseBean {
	public String error;
	public String message;
}
