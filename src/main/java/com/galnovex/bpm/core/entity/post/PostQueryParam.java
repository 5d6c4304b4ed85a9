/*
 * Adds nothing to PostQueryImpl beyond a public no-argument constructor.
 */
package com.galnovex.bpm.core.entity.post;

public class PostQueryParam extends PostQueryImpl {

	public PostQueryParam() {
		super();
	}

	private static final long serialVersionUID = 1L;

}
