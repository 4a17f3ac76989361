/*
 * Holds the current user's id, ticket, phone and login flag, and saves them through Pref with the
 * class name as key. load returns the saved copy or a blank one, update merges new values and
 * saves them, and logout wipes both the fields and the stored entry.
 */
package com.meltezo.videoearn.application;

import com.android.base.StringUtils;
import com.android.base.helper.Pref;
import com.meltezo.videoearn.helper.Keys;

/**
 * 用户信息
 */
public class OwnerInfo implements Pref.Rememberable {

    private String mobile;
    private String userId;
    private String ticket;
    private boolean loginStatus;

    private OwnerInfo() {
    }

    static OwnerInfo load() {
        OwnerInfo ownerInfo = Pref.restore(OwnerInfo.class);
        return ownerInfo == null ? new OwnerInfo() : ownerInfo;
    }

    /**
     * Empty arguments keep the previous values, but the login flag is always overwritten; for
     * example, update(null, "t2", null, true) keeps the old id and phone.
     */
    public void update(String userId, String ticket, String phoneNum, boolean status) {
        if (StringUtils.isNotEmpty(userId)) {
            this.userId = userId;
        }
        if (StringUtils.isNotEmpty(ticket)) {
            this.ticket = ticket;
        }
        if (StringUtils.isNotEmpty(phoneNum)) {
            this.mobile = phoneNum;
        }
        this.loginStatus = status;
        if (status) {
            Pref.edit().remove(Keys.TmpUid.tempUid).apply();
        } else {
            // When the status is not logged in, the userId argument is stored as given under the
            // temporary-uid key, and logging in removes that key.
            Pref.edit().putString(Keys.TmpUid.tempUid, userId).apply();
        }
        Pref.save(this);
    }

    public void logout() {
        clear();
        Pref.remove(this);
    }

    /**
     * This only resets memory; the saved copy stays until logout or the next save.
     */
    public void clear() {
        this.userId = null;
        this.ticket = null;
        this.mobile = null;
        this.loginStatus = false;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    @Override
    public String key() {
        return getClass().getName();
    }

}
