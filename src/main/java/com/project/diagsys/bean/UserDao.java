/*
 * Maps User objects to rows of the SQLite table USER for greenDAO, whose base DAO calls these
 * overrides when it inserts, updates, loads or refreshes users. Each column's position is fixed by
 * its ordinal in Properties. Ordinal k is column k in the CREATE TABLE statement, parameter k+1 in
 * bindValues, and cursor column offset+k in readKey and both readEntity methods. Adding or moving
 * a column therefore means changing each of those places, plus the User constructor, in step. Ids
 * come from SQLite's autoincrement and are copied back into the entity after insert.
 */
package com.project.diagsys.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * The base DAO uses this name for its generated queries. createTable and dropTable repeat it
     * as a quoted literal, so a rename must change all three.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, and its column is named _id instead of following
         * the upper-case pattern of the others. Each property's first argument is its column
         * position: a cursor reads it at offset plus that number, and bindValues binds it at that
         * number plus one.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserPwd = new Property(2, String.class, "userPwd", false, "USER_PWD");
        public final static Property UserPhone = new Property(3, String.class, "userPhone", false, "USER_PHONE");
        public final static Property UserEmail = new Property(4, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property UserState = new Property(5, int.class, "userState", false, "USER_STATE");
        public final static Property UserRole = new Property(6, int.class, "userRole", false, "USER_ROLE");
        public final static Property UserSex = new Property(7, int.class, "userSex", false, "USER_SEX");
        public final static Property ParId = new Property(8, int.class, "parId", false, "PAR_ID");
        public final static Property UserRealname = new Property(9, String.class, "userRealname", false, "USER_REALNAME");
        public final static Property UserNativePlace = new Property(10, String.class, "userNativePlace", false, "USER_NATIVE_PLACE");
        public final static Property UserAge = new Property(11, int.class, "userAge", false, "USER_AGE");
        public final static Property UserHeight = new Property(12, float.class, "userHeight", false, "USER_HEIGHT");
        public final static Property UserWeight = new Property(13, float.class, "userWeight", false, "USER_WEIGHT");
        public final static Property UserBloodType = new Property(14, String.class, "userBloodType", false, "USER_BLOOD_TYPE");
        public final static Property UserAllergDrug = new Property(15, String.class, "userAllergDrug", false, "USER_ALLERG_DRUG");
        public final static Property Token = new Property(16, String.class, "token", false, "TOKEN");
        public final static Property UserNickname = new Property(17, String.class, "userNickname", false, "USER_NICKNAME");
        public final static Property UserMemberPhone = new Property(18, String.class, "userMemberPhone", false, "USER_MEMBER_PHONE");
        /**
         * Integer rather than int, so this column and LOGINMODE are nullable and lack the NOT NULL
         * constraint the primitive fields have.
         */
        public final static Property KeepworkId = new Property(19, Integer.class, "keepworkId", false, "KEEPWORK_ID");
        public final static Property Loginmode = new Property(20, Integer.class, "loginmode", false, "LOGINMODE");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the call can run on a database that already has the table without
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order. NOT NULL marks the primitive fields and userName,
        // which bindValues binds unconditionally, while nullable String and Integer fields may be
        // left unbound. AUTOINCREMENT on _id makes SQLite assign a fresh id whenever none is
        // bound, never reusing one from a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: userId
                "\"USER_NAME\" TEXT NOT NULL ," + // 1: userName
                "\"USER_PWD\" TEXT," + // 2: userPwd
                "\"USER_PHONE\" TEXT," + // 3: userPhone
                "\"USER_EMAIL\" TEXT," + // 4: userEmail
                "\"USER_STATE\" INTEGER NOT NULL ," + // 5: userState
                "\"USER_ROLE\" INTEGER NOT NULL ," + // 6: userRole
                "\"USER_SEX\" INTEGER NOT NULL ," + // 7: userSex
                "\"PAR_ID\" INTEGER NOT NULL ," + // 8: parId
                "\"USER_REALNAME\" TEXT," + // 9: userRealname
                "\"USER_NATIVE_PLACE\" TEXT," + // 10: userNativePlace
                "\"USER_AGE\" INTEGER NOT NULL ," + // 11: userAge
                "\"USER_HEIGHT\" REAL NOT NULL ," + // 12: userHeight
                "\"USER_WEIGHT\" REAL NOT NULL ," + // 13: userWeight
                "\"USER_BLOOD_TYPE\" TEXT," + // 14: userBloodType
                "\"USER_ALLERG_DRUG\" TEXT," + // 15: userAllergDrug
                "\"TOKEN\" TEXT," + // 16: token
                "\"USER_NICKNAME\" TEXT," + // 17: userNickname
                "\"USER_MEMBER_PHONE\" TEXT," + // 18: userMemberPhone
                "\"KEEPWORK_ID\" INTEGER," + // 19: keepworkId
                "\"LOGINMODE\" INTEGER);"); // 20: loginmode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that was never created does not raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Copies an entity's fields into an insert or update statement. The parameter index is always
     * the property ordinal plus one, so userName (ordinal 1) goes to parameter 2.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The same compiled statement is reused across entities. Clearing first makes every
        // parameter skipped below read as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next autoincrement
        // id.
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        // Bound with no null check because its column is NOT NULL, so callers must set a user name
        // before saving.
        stmt.bindString(2, entity.getUserName());
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(3, userPwd);
        }
 
        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(4, userPhone);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(5, userEmail);
        }
        // The four int fields are always bound, widened to long. One never set stores 0, since
        // that is an int field's default.
        stmt.bindLong(6, entity.getUserState());
        stmt.bindLong(7, entity.getUserRole());
        stmt.bindLong(8, entity.getUserSex());
        stmt.bindLong(9, entity.getParId());
 
        String userRealname = entity.getUserRealname();
        if (userRealname != null) {
            stmt.bindString(10, userRealname);
        }
 
        String userNativePlace = entity.getUserNativePlace();
        if (userNativePlace != null) {
            stmt.bindString(11, userNativePlace);
        }
        stmt.bindLong(12, entity.getUserAge());
        // Floats are widened to double for binding, so 70.5f binds as 70.5, and getFloat narrows
        // them back on load.
        stmt.bindDouble(13, entity.getUserHeight());
        stmt.bindDouble(14, entity.getUserWeight());
 
        String userBloodType = entity.getUserBloodType();
        if (userBloodType != null) {
            stmt.bindString(15, userBloodType);
        }
 
        String userAllergDrug = entity.getUserAllergDrug();
        if (userAllergDrug != null) {
            stmt.bindString(16, userAllergDrug);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(17, token);
        }
 
        String userNickname = entity.getUserNickname();
        if (userNickname != null) {
            stmt.bindString(18, userNickname);
        }
 
        String userMemberPhone = entity.getUserMemberPhone();
        if (userMemberPhone != null) {
            stmt.bindString(19, userMemberPhone);
        }
 
        Integer keepworkId = entity.getKeepworkId();
        if (keepworkId != null) {
            stmt.bindLong(20, keepworkId);
        }
 
        // A user built with the no-arg constructor carries 0 here unless set otherwise, so the
        // column gets 0 rather than NULL.
        Integer loginmode = entity.getLoginmode();
        if (loginmode != null) {
            stmt.bindLong(21, loginmode);
        }
    }

    /**
     * This is the Android SQLiteStatement twin of the DatabaseStatement version above. Both must
     * bind identical values at identical indices, so any column change goes into both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        stmt.bindString(2, entity.getUserName());
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(3, userPwd);
        }
 
        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(4, userPhone);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(5, userEmail);
        }
        stmt.bindLong(6, entity.getUserState());
        stmt.bindLong(7, entity.getUserRole());
        stmt.bindLong(8, entity.getUserSex());
        stmt.bindLong(9, entity.getParId());
 
        String userRealname = entity.getUserRealname();
        if (userRealname != null) {
            stmt.bindString(10, userRealname);
        }
 
        String userNativePlace = entity.getUserNativePlace();
        if (userNativePlace != null) {
            stmt.bindString(11, userNativePlace);
        }
        stmt.bindLong(12, entity.getUserAge());
        stmt.bindDouble(13, entity.getUserHeight());
        stmt.bindDouble(14, entity.getUserWeight());
 
        String userBloodType = entity.getUserBloodType();
        if (userBloodType != null) {
            stmt.bindString(15, userBloodType);
        }
 
        String userAllergDrug = entity.getUserAllergDrug();
        if (userAllergDrug != null) {
            stmt.bindString(16, userAllergDrug);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(17, token);
        }
 
        String userNickname = entity.getUserNickname();
        if (userNickname != null) {
            stmt.bindString(18, userNickname);
        }
 
        String userMemberPhone = entity.getUserMemberPhone();
        if (userMemberPhone != null) {
            stmt.bindString(19, userMemberPhone);
        }
 
        Integer keepworkId = entity.getKeepworkId();
        if (keepworkId != null) {
            stmt.bindLong(20, keepworkId);
        }
 
        Integer loginmode = entity.getLoginmode();
        if (loginmode != null) {
            stmt.bindLong(21, loginmode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset, since the cursor may hold other columns
        // ahead of this entity's. A NULL id maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a User through the full constructor, passing columns in ordinal order. Nullable
        // columns go through isNull so that a NULL in a text or Integer column becomes null rather
        // than a value from getString or getInt. userName skips that check because its column is
        // NOT NULL.
        User entity = new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userPwd
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPhone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userEmail
            cursor.getInt(offset + 5), // userState
            cursor.getInt(offset + 6), // userRole
            cursor.getInt(offset + 7), // userSex
            cursor.getInt(offset + 8), // parId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userRealname
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userNativePlace
            cursor.getInt(offset + 11), // userAge
            cursor.getFloat(offset + 12), // userHeight
            cursor.getFloat(offset + 13), // userWeight
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userBloodType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userAllergDrug
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // token
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userNickname
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userMemberPhone
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // keepworkId
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // loginmode
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an entity the caller already holds instead of creating a new one.
     * It must read the same columns at the same offsets as the constructor-based readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.getString(offset + 1));
        entity.setUserPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserState(cursor.getInt(offset + 5));
        entity.setUserRole(cursor.getInt(offset + 6));
        entity.setUserSex(cursor.getInt(offset + 7));
        entity.setParId(cursor.getInt(offset + 8));
        entity.setUserRealname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserNativePlace(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserAge(cursor.getInt(offset + 11));
        entity.setUserHeight(cursor.getFloat(offset + 12));
        entity.setUserWeight(cursor.getFloat(offset + 13));
        entity.setUserBloodType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserAllergDrug(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserNickname(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUserMemberPhone(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setKeepworkId(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // A NULL column sets null here, replacing the 0 the field starts with.
        entity.setLoginmode(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's row id into the entity so the caller sees the autoincrement id without
        // reloading, and returns it as the key for the base DAO.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert. A User made
        // with the no-arg constructor has none until it is inserted.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares that stored users can be changed through update calls, not only inserted and
        // deleted.
        return true;
    }
    
}
