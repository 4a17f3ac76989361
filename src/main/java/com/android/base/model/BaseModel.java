package com.android.base.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.android.base.helper.GsonProvider;
import com.android.base.helper.Pref;

import java.io.Serializable;
import java.util.Set;

/**
 * <p>
 * base of model.
 */
public abstract class BaseModel extends Model implements Pref.Rememberable, Serializable {

    /**
     * Column and field names shared by subclasses; "Id" and "mId" are the names used by the
     * ActiveAndroid base Model.
     */
    protected static final String COLUMN_ID = "Id";
    protected static final String COLUMN_UPDATEDAT = "updatedAt";
    protected static final String COLUMN_REMOTE_ID = "remoteId";
    protected static final String COLUMN_MARKER = "marker";
    protected static final String FIELD_ID = "mId";
    protected static final int MARKER_NORMAL = 0;
    protected static final int MARKER_LAST = 1;
    protected int marker;
    @Column(name = COLUMN_UPDATEDAT)
    protected long updatedAt;
    /**
     * Saving a row whose remoteId already exists replaces the old row instead of adding a second
     * one.
     */
    @Column(name = COLUMN_REMOTE_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    protected String remoteId;
    /**
     * Transient, so both Java serialization and Gson skip it.
     */
    private transient Set<String> tobeUpdatedFields;

    @Override
    public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
