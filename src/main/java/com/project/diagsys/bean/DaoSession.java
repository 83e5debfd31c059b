/*
 * Builds one BpResultDao and one UserDao per session. Each gets its own copy of the shared
 * configuration with an identity scope of the requested type, and is registered so the session's
 * generic entity calls reach the matching DAO.
 */
package com.project.diagsys.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bpResultDaoConfig;
    private final DaoConfig userDaoConfig;

    private final BpResultDao bpResultDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions
        // built from the same map. The map must hold an entry for BpResultDao, or get returns null
        // and clone throws.
        bpResultDaoConfig = daoConfigMap.get(BpResultDao.class).clone();
        bpResultDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        bpResultDao = new BpResultDao(bpResultDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registering maps each entity class to its DAO, so session-level calls on a BpResult or
        // User are routed to that DAO.
        registerDao(BpResult.class, bpResultDao);
        registerDao(User.class, userDao);
    }
    
    public void clear() {
        // After clearing, entities loaded again are new instances read from the database rather
        // than cached ones.
        bpResultDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public BpResultDao getBpResultDao() {
        return bpResultDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
