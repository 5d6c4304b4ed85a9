package com.galnovex.bpm.core.user.entity;

/**
 * 用户, 即 {@link com.galnovex.bpm.core.entity.UserEntity} 的另一个名字（海关插件用这个名字）:
 * 用户服务从库中读出的用户都是这个类的实例, 所以两个名字在各处都可以用.
 */
public class UserEntity extends com.galnovex.bpm.core.entity.UserEntity {

	/**
	 * Fixed version id for Java serialization of this subclass.
	 */
	private static final long serialVersionUID = 1L;

}
