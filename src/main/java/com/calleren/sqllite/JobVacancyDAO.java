/*
 * Keeps job vacancies in one SQLite table, mapping JobVacancyModel objects to rows through
 * insertJob and back through getModel. Each row gets an insertion_date from a static counter. That
 * date orders getJobs and getFavouriteJobs newest first and decides which rows deleteLast and
 * deleteAll(int) keep. New rows start with checked and favourite at 0, and later updates and
 * deletes select rows by id. On a version upgrade the table is dropped and recreated, so every
 * stored row is lost.
 */
package com.calleren.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calleren.model.JobVacancyModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores job vacancies in the local SQLite database "calleren". Each public method opens the
 * database and closes it again before returning.
 */
public class JobVacancyDAO extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising this value makes an existing database run onUpgrade.
	 */
	private static int version = 2;
	/** Insertion time of the last row inserted. */
	private static long lastInsertion = 0;
	/**
	 * The table has no primary key or unique constraint on id, so inserting the same job twice
	 * stores two rows, and updates and deletes by id affect both.
	 */
	private static final String SQL_CREATE = "CREATE TABLE job_vacancy (id INTEGER, title TEXT, description TEXT, location TEXT, region TEXT, published_date INTEGER, company TEXT, link TEXT, insertion_date INTEGER, checked INTEGER, favourite INTEGER)";
	
	public JobVacancyDAO(Context context) {
		super(context, "calleren", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
	}

	/**
	 * Discards all rows whatever the old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS job_vacancy");
		db.execSQL(SQL_CREATE);
	}
	
	/**
	 * The caller supplies and closes db, which lets insertAll reuse one connection. The job's
	 * published date must be set, because its getTime() is stored.
	 */
	public void insertJob(JobVacancyModel job, SQLiteDatabase db) {
		
		ContentValues values = new ContentValues();
		
		values.put("id", job.getId());
		values.put("title", job.getTitle());
		values.put("description", job.getDescription());
		values.put("location", job.getLocation());
		values.put("region", job.getRegion());
		values.put("published_date", job.getPublishedDate().getTime());
		values.put("company", job.getCompany());
		values.put("link", job.getLink());
		
		Date date = new Date(); 
		
		// The insertion time, not the publish time, orders getJobs and decides what deleteLast
		// keeps; a row inserted within the same millisecond as the one before still comes later.
		lastInsertion = Math.max(date.getTime(), lastInsertion + 1);
		// Example: inserts at clock 5000 when lastInsertion is 4990, 5000 and 5001 store 5000,
		// 5001 and 5002 respectively. The counter is static, so all DAO instances share it, and it
		// restarts at 0 with the process.
		values.put("insertion_date", lastInsertion);
		
		//Por defecto no chequeado
		values.put("checked", 0);
		values.put("favourite", 0);

		db.insert("job_vacancy", null, values);
		
	}
	
	public void insert(JobVacancyModel job) {
		
		SQLiteDatabase db = getWritableDatabase();
			
		insertJob(job, db);
		
		db.close();
		
	}

	public void markJobAsChecked(JobVacancyModel job) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("checked", 1);
		
		// Changes only the checked column, for every row whose id matches.
		db.update("job_vacancy", values, "id=?", new String[] { "" + job.getId() });
		
		db.close();
		
	}
	
	public void checkJobAsFavourite(JobVacancyModel job) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("favourite", 1);
		
		db.update("job_vacancy", values, "id=?", new String[] { "" + job.getId() });
		
		db.close();
		
	}

    public void uncheckJobAsFavourite(JobVacancyModel job) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("favourite", 0);

        db.update("job_vacancy", values, "id=?", new String[] { "" + job.getId() });

        db.close();

    }

    public int numberFavourites() {

        SQLiteDatabase db = getReadableDatabase();
        // count(*) always returns exactly one row, so moveToFirst lands on the count even when the
        // table is empty.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM job_vacancy WHERE favourite=1", null);
        int numberFav=0;
        if(cursor!=null) {
            cursor.moveToFirst();
            numberFav = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        return numberFav;

    }
	
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		
		db.delete("job_vacancy", null, null);
		
		db.close();
	}
	
	public void deleteOffer(int id){
	
		SQLiteDatabase db = getWritableDatabase();
		
		// Removes every row with this id, favourite or not.
		db.execSQL("DELETE FROM job_vacancy WHERE id=" + id);
		
		db.close();
		
	}
	
	/**
	 * Deletes rows whose favourite equals the argument; this class only writes 0 and 1.
	 */
	public void deleteFavourites(int favourites) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		db.execSQL("DELETE FROM job_vacancy WHERE favourite=" + favourites);
		
		db.close();
		
	}
	
	public void deleteNoFavourites() {
		deleteFavourites(0);
	}
	
	public void deleteOnlyFavourites() {
		deleteFavourites(1);
	}
	
	/**
	 * Keeps every favourite, plus any non-favourite whose id is among the n most recently inserted
	 * ids, with favourites counted in those n. Example: with n=2 and inserts A, B, C in order,
	 * where C is a favourite, C and B stay and A is deleted.
	 */
	public void deleteLast(int n) {
		
		SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DELETE FROM job_vacancy WHERE favourite=0 AND id NOT IN ( SELECT id FROM job_vacancy ORDER BY insertion_date DESC LIMIT 0, " + n + ")");
		
		db.close();
		
	}

    /**
     * Unlike deleteLast, favourites are not exempt: only rows whose id is among the n
     * newest-inserted ids survive, and n=0 empties the table.
     */
    public void deleteAll(int n) {
		
		SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DELETE FROM job_vacancy WHERE id NOT IN ( SELECT id FROM job_vacancy ORDER BY insertion_date DESC LIMIT 0, " + n + ")");

		db.close();
		
	}
	
	/**
	 * All inserts share one open database, but there is no transaction, so each row commits on its
	 * own.
	 */
	public void insertAll(List<JobVacancyModel> list) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		for (JobVacancyModel job : list) {
			
			insertJob(job, db);
			
		}
		
		db.close();
		
	}
	
	/**
	 * Returns the smallest stored id, or 0 when the cursor yields no row.
	 */
	public int minJobVacancyId() {

		SQLiteDatabase db = getReadableDatabase();
		
		int minId = 0;
		
		Cursor cursor = db.rawQuery("SELECT MIN(id) FROM job_vacancy", null);
		
		if(cursor.moveToFirst()) {
			
			minId = cursor.getInt(0); 
			
		}
		
		cursor.close();
		
		db.close();
		
		return minId;
		
	}
	
	/**
	 * Returns every row, newest-inserted first, or an empty list when the table is empty.
	 */
	public List<JobVacancyModel> getJobs() {
		
		List<JobVacancyModel> list = new ArrayList<JobVacancyModel>();
		
		String sql = "SELECT * FROM job_vacancy ORDER BY insertion_date DESC";

        SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql, null);
		
		while (cursor.moveToNext()) {
			
			list.add(getModel(cursor));
			
		}
		
		cursor.close();
		
		db.close();
		
		return list;
		
	}

    public List<JobVacancyModel> getFavouriteJobs() {

        List<JobVacancyModel> list = new ArrayList<JobVacancyModel>();

        String sql = "SELECT * FROM job_vacancy WHERE favourite=1 ORDER BY insertion_date DESC";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {

            list.add(getModel(cursor));

        }

        cursor.close();

        db.close();

        return list;

    }
	
	/**
	 * Returns the first row with this id, or null if none matches.
	 */
	public JobVacancyModel getJobById(int id) {

		String sql = "SELECT * FROM job_vacancy WHERE id=?";
		
		String[] args = new String[] { "" + id };

        SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql, args);
		
		JobVacancyModel job = null;
		
		if(cursor.moveToFirst()) {
			job = getModel(cursor);
		}
		
		cursor.close();
		
		db.close();
		
		return job;
		
	}

	/**
	 * Columns are found by name, so their order in SELECT * does not matter. published_date is
	 * read back as epoch milliseconds, the same value insertJob stored.
	 */
	private JobVacancyModel getModel(Cursor cursor) {
		
		JobVacancyModel job = new JobVacancyModel();
		
		job.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		job.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		job.setId(cursor.getInt(cursor.getColumnIndex("id")));
		job.setLink(cursor.getString(cursor.getColumnIndex("link")));
		job.setLocation(cursor.getString(cursor.getColumnIndex("location")));
		
		Date date = new Date(cursor.getLong(cursor.getColumnIndex("published_date")));
		
		job.setPublishedDate(date);
		job.setRegion(cursor.getString(cursor.getColumnIndex("region")));
		job.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		job.setChecked(cursor.getInt(cursor.getColumnIndex("checked")));
		job.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
		
		return job;
		
	}
	
}
