/*
 * Creates one BpResultDao and one UserDao on a shared database and makes them reachable by entity
 * class. Each DAO gets its own copy of its config with an identity scope of the requested type, so
 * cached entities belong to this session only. clear() empties those caches.
 */
package com.project.mxy.greendao.gen;

import com.project.diagsys.bean.BpResult;
import com.project.diagsys.bean.User;
import com.project.diagsys.bean.UserDao;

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

        // The map must hold configs for both DAO classes. Otherwise get returns null and clone
        // fails. Cloning keeps this session's identity scope separate from other sessions.
        bpResultDaoConfig = daoConfigMap.get(BpResultDao.class).clone();
        bpResultDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        bpResultDao = new BpResultDao(bpResultDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic operations can
        // find the right DAO from an entity.
        registerDao(BpResult.class, bpResultDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * After this call, loads return new objects instead of previously cached instances.
     */
    public void clear() {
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
