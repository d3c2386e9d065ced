/*
 * Wraps an ORMLite Dao for FileEntity keyed by a String id, giving lookups, inserts, upserts and
 * deletes on the file table. Every method catches SQLException, prints it and falls back to null
 * or to doing nothing, so callers see a failure only as a null result.
 */
package com.jalmelio.downloader.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.util.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * 文件表数据访问类
 */
public class FileDao {

	private DatabaseHelper		helper;
	public Dao<FileEntity, String>	dao;

	@SuppressWarnings("unchecked")
	public FileDao(Context context) {
		// If the helper or DAO cannot be obtained, dao stays null for the life of this object.
		try {
			helper = DatabaseHelper.getHelper(context);
			Logger.info("mHelper->" + helper);
			dao = helper.getDao(FileEntity.class);
			Logger.info("mFileEntityDao->" + dao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	

	@SuppressWarnings("unchecked")
	public List<FileEntity> queryByColumn(String column, Object value) {
		// Builds one equality condition on the given column name; returns the matching rows, or
		// null when the query throws.
		List<FileEntity> lists = null;
		try {
			QueryBuilder<FileEntity, String> queryBuilder = dao.queryBuilder();
			Where<FileEntity, String> where = queryBuilder.where();
			where.eq(column, value);
			lists = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return lists;
	}

	public void insert(FileEntity mFileParam) {
		try {
			dao.create(mFileParam);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void deleteById(String id) {
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public FileEntity getById(String id) {
		FileEntity entity = null;
		try {
			// queryForId gives null when no row has this id.
			entity = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public void saveOrUpdate(FileEntity mFileParam) {
		try {
			// createOrUpdate inserts when no row has the entity's id and updates that row
			// otherwise, whereas insert only creates.
			dao.createOrUpdate(mFileParam);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public FileEntity getByPackageName(String packageName) {
		// Returns the first row whose package_name matches, or null when none matches or the query
		// fails; further matches are ignored.
		FileEntity entity = null;
		try {
			QueryBuilder<FileEntity, String> haveInstall = dao.queryBuilder();
			Where<FileEntity, String> where = haveInstall.where();
			where.eq("package_name", packageName);

			List<FileEntity> lists = haveInstall.query();
			if (lists == null || lists.size() == 0) {
				Logger.debug("lists->null");
			} else {
				Logger.debug("lists->" + lists.get(0));
				entity = lists.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return entity;
	}
}
