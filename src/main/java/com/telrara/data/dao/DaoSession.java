/*
 * Builds one greenDAO session over a database, holding six DAOs, one per entity class. The
 * constructor clones each DAO's config from the shared map, gives the copy an identity scope of
 * the requested type, creates the DAO bound to this session and registers it under its entity
 * class. clear() empties those per-session identity scopes, and the getters hand out the same DAO
 * instances for the session's lifetime.
 */
package com.telrara.data.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig userBeanDaoConfig;
	private final DaoConfig ceBeanDaoConfig;
	private final DaoConfig skinBeanDaoConfig;
	private final DaoConfig reportBeanDaoConfig;
	private final DaoConfig locationBeanDaoConfig;
	private final DaoConfig feedbackBeanDaoConfig;

	private final UserBeanDao userBeanDao;
	private final CeBeanDao ceBeanDao;
	private final SkinBeanDao skinBeanDao;
	private final ReportBeanDao reportBeanDao;
	private final LocationBeanDao locationBeanDao;
	private final FeedbackBeanDao feedbackBeanDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The map must hold an entry for each of the six DAO classes; cloning keeps the identity
		// scope set up here out of the shared config.
		userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
		userBeanDaoConfig.initIdentityScope(type);

		ceBeanDaoConfig = daoConfigMap.get(CeBeanDao.class).clone();
		ceBeanDaoConfig.initIdentityScope(type);

		skinBeanDaoConfig = daoConfigMap.get(SkinBeanDao.class).clone();
		skinBeanDaoConfig.initIdentityScope(type);

		reportBeanDaoConfig = daoConfigMap.get(ReportBeanDao.class).clone();
		reportBeanDaoConfig.initIdentityScope(type);
		
		locationBeanDaoConfig = daoConfigMap.get(LocationBeanDao.class).clone();
		locationBeanDaoConfig.initIdentityScope(type);
		
		feedbackBeanDaoConfig = daoConfigMap.get(FeedbackBeanDao.class).clone();
		feedbackBeanDaoConfig.initIdentityScope(type);

		// DAOs are created only after all configs are ready, and each is passed this session.
		userBeanDao = new UserBeanDao(userBeanDaoConfig, this);
		ceBeanDao = new CeBeanDao(ceBeanDaoConfig, this);
		skinBeanDao = new SkinBeanDao(skinBeanDaoConfig, this);
		reportBeanDao = new ReportBeanDao(reportBeanDaoConfig, this);
		locationBeanDao = new LocationBeanDao(locationBeanDaoConfig, this);
		feedbackBeanDao = new FeedbackBeanDao(feedbackBeanDaoConfig, this);

		// Registration keys each DAO by entity class, letting the session's generic insert, load
		// and query calls route to it.
		registerDao(UserBean.class, userBeanDao);
		registerDao(CeBean.class, ceBeanDao);
		registerDao(SkinBean.class, skinBeanDao);
		registerDao(ReportBean.class, reportBeanDao);
		registerDao(LocationBean.class, locationBeanDao);
		registerDao(FeedbackBean.class, feedbackBeanDao);

	}

	/**
	 * Drops cached entities from all six identity scopes; database rows are untouched, so later
	 * loads build fresh objects.
	 */
	public void clear() {
		userBeanDaoConfig.getIdentityScope().clear();
		ceBeanDaoConfig.getIdentityScope().clear();
		skinBeanDaoConfig.getIdentityScope().clear();
		reportBeanDaoConfig.getIdentityScope().clear();
		locationBeanDaoConfig.getIdentityScope().clear();
		feedbackBeanDaoConfig.getIdentityScope().clear();
	}

	public UserBeanDao getUserBeanDao() {
		return userBeanDao;
	}

	public CeBeanDao getCeBeanDao() {
		return ceBeanDao;
	}

	public SkinBeanDao getSkinBeanDao() {
		return skinBeanDao;
	}

	public ReportBeanDao getReportBeanDao() {
		return reportBeanDao;
	}

	public LocationBeanDao getLocationBeanDao() {
		return locationBeanDao;
	}
	
	public FeedbackBeanDao getFeedbackBeanDao() {
		return feedbackBeanDao;
	}
}
