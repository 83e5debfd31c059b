/*
 * Maps BpResult entities to rows of the BP_RESULT SQLite table for greenDAO. It creates and drops
 * the table, binds an entity's fields to insert and update statements, and rebuilds entities from
 * cursor rows. Column order is the contract all these steps share: for every field, the Properties
 * ordinal, the CREATE TABLE column position, the cursor offset and the statement bind index minus
 * one must agree. The list-valued primalBpData is the only field that goes through a conversion,
 * and one shared BpResult instance does it in both directions. Row keys come from the _id column
 * and are written back into the entity after insert.
 */
package com.project.diagsys.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BP_RESULT".
 */
public class BpResultDao extends AbstractDao<BpResult, Long> {

    /**
     * Name used in the generated SQL; it must match the quoted table name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "BP_RESULT";

    /**
     * Properties of entity BpResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It equals the cursor offset read in readEntity
         * and is one less than the bind index in bindValues. Id is the only property flagged as
         * primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property InfoNo = new Property(2, Long.class, "infoNo", false, "INFO_NO");
        public final static Property MemberName = new Property(3, String.class, "memberName", false, "MEMBER_NAME");
        public final static Property MeaType = new Property(4, int.class, "meaType", false, "MEA_TYPE");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property HightPre = new Property(6, int.class, "hightPre", false, "HIGHT_PRE");
        public final static Property LowPre = new Property(7, int.class, "lowPre", false, "LOW_PRE");
        public final static Property HeartRate = new Property(8, int.class, "heartRate", false, "HEART_RATE");
        public final static Property Temperatura = new Property(9, float.class, "temperatura", false, "TEMPERATURA");
        /**
         * Declared as String because the column holds the converted text form, while the entity
         * holds a List<String> that bindValues and readEntity convert.
         */
        public final static Property PrimalBpData = new Property(10, String.class, "primalBpData", false, "PRIMAL_BP_DATA");
        public final static Property PrimalBpAnalyze = new Property(11, String.class, "primalBpAnalyze", false, "PRIMAL_BP_ANALYZE");
        public final static Property PrimalPluseData = new Property(12, String.class, "primalPluseData", false, "PRIMAL_PLUSE_DATA");
        public final static Property PrimalPluseAnalyze = new Property(13, String.class, "primalPluseAnalyze", false, "PRIMAL_PLUSE_ANALYZE");
        public final static Property TimeDate = new Property(14, String.class, "timeDate", false, "TIME_DATE");
        public final static Property Months = new Property(15, int.class, "months", false, "MONTHS");
        public final static Property Days = new Property(16, int.class, "days", false, "DAYS");
    }

    /**
     * Used only for its two conversion methods. convertToDatabaseValue turns the entity's
     * List<String> into the TEXT value, and convertToEntityProperty turns it back, so the two must
     * stay inverse for data to round-trip.
     */
    private final BpResult primalBpDataConverter = new BpResult();

    public BpResultDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passing the session lets the base DAO reach its owning DaoSession; DaoSession builds its
     * DAOs through this constructor.
     */
    public BpResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "BP_RESULT"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL is set on USER_ID and on every column that readEntity reads as a primitive
        // without a null check. INFO_NO and the TEXT columns stay nullable because bindValues may
        // leave them unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"BP_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"INFO_NO\" INTEGER," + // 2: infoNo
                "\"MEMBER_NAME\" TEXT," + // 3: memberName
                "\"MEA_TYPE\" INTEGER NOT NULL ," + // 4: meaType
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"HIGHT_PRE\" INTEGER NOT NULL ," + // 6: hightPre
                "\"LOW_PRE\" INTEGER NOT NULL ," + // 7: lowPre
                "\"HEART_RATE\" INTEGER NOT NULL ," + // 8: heartRate
                "\"TEMPERATURA\" REAL NOT NULL ," + // 9: temperatura
                "\"PRIMAL_BP_DATA\" TEXT," + // 10: primalBpData
                "\"PRIMAL_BP_ANALYZE\" TEXT," + // 11: primalBpAnalyze
                "\"PRIMAL_PLUSE_DATA\" TEXT," + // 12: primalPluseData
                "\"PRIMAL_PLUSE_ANALYZE\" TEXT," + // 13: primalPluseAnalyze
                "\"TIME_DATE\" TEXT," + // 14: timeDate
                "\"MONTHS\" INTEGER NOT NULL ," + // 15: months
                "\"DAYS\" INTEGER NOT NULL );"); // 16: days
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, dropTable(db, true) runs DROP TABLE IF EXISTS "BP_RESULT", which succeeds
        // even when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BP_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BpResult entity) {
        // Statements are reused across entities, and null fields are skipped rather than bound.
        // Clearing first makes each skipped parameter NULL instead of leaving the previous
        // entity's value in place.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite gets NULL for the INTEGER PRIMARY KEY
        // column and assigns a new row id; updateKeyAfterInsert then copies that id into the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId is always bound, matching its NOT NULL column.
        stmt.bindLong(2, entity.getUserId());

        Long infoNo = entity.getInfoNo();
        if (infoNo != null) {
            stmt.bindLong(3, infoNo);
        }

        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        stmt.bindLong(5, entity.getMeaType());
        stmt.bindLong(6, entity.getTime());
        stmt.bindLong(7, entity.getHightPre());
        stmt.bindLong(8, entity.getLowPre());
        stmt.bindLong(9, entity.getHeartRate());
        // The float temperature is widened to double for the REAL column and narrowed back with
        // getFloat in readEntity.
        stmt.bindDouble(10, entity.getTemperatura());
 
        List<String> primalBpData = entity.getPrimalBpData();
        if (primalBpData != null) {
            // The list is stored as one TEXT value through the shared converter. A null list
            // leaves the column NULL and reads back as null, not as an empty list.
            stmt.bindString(11, primalBpDataConverter.convertToDatabaseValue(primalBpData));
        }
 
        String primalBpAnalyze = entity.getPrimalBpAnalyze();
        if (primalBpAnalyze != null) {
            stmt.bindString(12, primalBpAnalyze);
        }
 
        String primalPluseData = entity.getPrimalPluseData();
        if (primalPluseData != null) {
            stmt.bindString(13, primalPluseData);
        }
 
        String primalPluseAnalyze = entity.getPrimalPluseAnalyze();
        if (primalPluseAnalyze != null) {
            stmt.bindString(14, primalPluseAnalyze);
        }
 
        String timeDate = entity.getTimeDate();
        if (timeDate != null) {
            stmt.bindString(15, timeDate);
        }
        // Months and days are parameters 16 and 17, matching column ordinals 15 and 16.
        stmt.bindLong(16, entity.getMonths());
        stmt.bindLong(17, entity.getDays());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BpResult entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement
        // type. A change to one must be made to the other, or rows written through the two paths
        // would differ.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        Long infoNo = entity.getInfoNo();
        if (infoNo != null) {
            stmt.bindLong(3, infoNo);
        }

        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        stmt.bindLong(5, entity.getMeaType());
        stmt.bindLong(6, entity.getTime());
        stmt.bindLong(7, entity.getHightPre());
        stmt.bindLong(8, entity.getLowPre());
        stmt.bindLong(9, entity.getHeartRate());
        stmt.bindDouble(10, entity.getTemperatura());
 
        List<String> primalBpData = entity.getPrimalBpData();
        if (primalBpData != null) {
            stmt.bindString(11, primalBpDataConverter.convertToDatabaseValue(primalBpData));
        }
 
        String primalBpAnalyze = entity.getPrimalBpAnalyze();
        if (primalBpAnalyze != null) {
            stmt.bindString(12, primalBpAnalyze);
        }
 
        String primalPluseData = entity.getPrimalPluseData();
        if (primalPluseData != null) {
            stmt.bindString(13, primalPluseData);
        }
 
        String primalPluseAnalyze = entity.getPrimalPluseAnalyze();
        if (primalPluseAnalyze != null) {
            stmt.bindString(14, primalPluseAnalyze);
        }
 
        String timeDate = entity.getTimeDate();
        if (timeDate != null) {
            stmt.bindString(15, timeDate);
        }
        stmt.bindLong(16, entity.getMonths());
        stmt.bindLong(17, entity.getDays());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the primary key from the first column of the row range that starts at offset; a
        // NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BpResult readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 16 counted from offset, so a cursor whose entity
        // columns start later is read the same way. Nullable columns are checked with isNull
        // first, while NOT NULL columns are read directly.
        BpResult entity = new BpResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // infoNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberName
            cursor.getInt(offset + 4), // meaType
            cursor.getLong(offset + 5), // time
            cursor.getInt(offset + 6), // hightPre
            cursor.getInt(offset + 7), // lowPre
            cursor.getInt(offset + 8), // heartRate
            cursor.getFloat(offset + 9), // temperatura
            cursor.isNull(offset + 10) ? null : primalBpDataConverter.convertToEntityProperty(cursor.getString(offset + 10)), // primalBpData
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // primalBpAnalyze
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // primalPluseData
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // primalPluseAnalyze
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // timeDate
            cursor.getInt(offset + 15), // months
            cursor.getInt(offset + 16) // days
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BpResult entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column layout as
        // the constructing readEntity, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setInfoNo(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMemberName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeaType(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setHightPre(cursor.getInt(offset + 6));
        entity.setLowPre(cursor.getInt(offset + 7));
        entity.setHeartRate(cursor.getInt(offset + 8));
        entity.setTemperatura(cursor.getFloat(offset + 9));
        // Goes through the same converter as bindValues, so a stored list comes back as a
        // List<String>.
        entity.setPrimalBpData(cursor.isNull(offset + 10) ? null : primalBpDataConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setPrimalBpAnalyze(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPrimalPluseData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrimalPluseAnalyze(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTimeDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMonths(cursor.getInt(offset + 15));
        entity.setDays(cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BpResult entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so later updates and
        // deletes by key find this row. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BpResult entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BpResult entity) {
        // Unlike getKey, this dereferences the entity, so it requires a non-null argument. An
        // entity whose id is still null has no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
