/*
 * A task whose completion is kept as a private int. isCompleted is true only when status equals 1,
 * so 0 or any other value counts as not done.
 */
package com.meltezo.videoearn.remote.model;

public class VmTask extends BaseVm {
    // 是否完成 1 是 0否
    private static final int STATUS_NOT_COMPLETED = 0;
    private static final int STATUS_COMPLETED = 1;
    public static final String TASK_BIND_PHONE = "1";
    public static final String TASK_INVITE_CODE = "2";

    public String id;
    public String title;
    public String desc;
    public String rewardDesc;
    private int status = STATUS_NOT_COMPLETED;

    public boolean isCompleted() {
        return STATUS_COMPLETED == this.status;
    }
}
