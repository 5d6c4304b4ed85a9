/*
 * Subclasses the Activiti identity service so that user creation, user-info updates and user
 * deletion pass through @TracePoint methods labelled with the user id, each delegating to the
 * inherited implementation.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.trace.TracePoint;
import com.galnovex.bpm.trace.TraceTarget;
import com.galnovex.bpm.trace.TraceValue;

import org.activiti.engine.identity.User;
import org.activiti.engine.impl.IdentityServiceImpl;

@TraceTarget("BpmIdentityService")
public class BpmIdentityServiceImpl extends IdentityServiceImpl {
    @TracePoint
    public User newUser(@TraceValue("UserID") String userId) {
        return super.newUser(userId);
    }

    @TracePoint
    public void setUserInfo(@TraceValue("UserID") String userId, String key, String value) {
        super.setUserInfo(userId, key, value);
    }

    @TracePoint
    public void deleteUser(@TraceValue("UserID") String userId) {
        super.deleteUser(userId);
    }


    public boolean checkPassword(String userId, String password) {
        return super.checkPassword(userId, password);
    }

}
