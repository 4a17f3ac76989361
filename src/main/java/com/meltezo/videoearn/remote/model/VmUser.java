package com.meltezo.videoearn.remote.model;

/**
 * 用户信息
 */
public class VmUser extends BaseVm {
    /**
     * A plain holder. Fields stay null or false when they are absent from the data.
     */
    public String userId;// 用户id
    public String mobile; // 手机号
    public boolean loginStatus; // 是否登录成功
    public boolean isRegister;// 是否注册成功
    public String ticket;// 本次登录的ticket
}
