/*
 * Keeps settings in a SQLite table named config, one row per integer id, mirrored to static fields
 * on k. b(SQLiteDatabase) reads every row into those fields, and c(SQLiteDatabase) writes most of
 * them back at once. The no-argument b() to h() instead queue writes on the scheduler returned by
 * com.igexin.a.a.b.d.c(). Scalars are stored as String.valueOf text, so a null field becomes the
 * text "null". Ids 20 to 22 are blobs that go through com.igexin.a.a.a.a.b with key g.D on write
 * and com.igexin.a.a.a.a.a with the same key on read.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 配置信息存储
 */
public class a implements com.igexin.push.core.c.a {

	/**
	 * Shared instance returned by a(). It is created lazily without locking, and the public
	 * constructor still allows other instances.
	 */
	private static a a_3;

	public static a a() {
		if (a_3 == null) {
			a_3 = new a();
		}
		return a_3;
	}

	public a() {
	}

	/**
	 * Removes the row for one id and leaves the matching field on k unchanged.
	 */
	final void a(SQLiteDatabase db, int id) {
		String[] args = { String.valueOf(id) };
		db.delete("config", "id = ?", args);
	}

	/**
	 * SQL REPLACE drops an earlier row that conflicts on a unique key instead of failing, so
	 * writing an id again overwrites it.
	 */
	private void a(SQLiteDatabase db, int key, String value) {
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("value", value);
		db.replace("config", null, values);
	}

	private void a(SQLiteDatabase db, int key, byte[] value) {
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("value", value);
		db.replace("config", null, values);
	}

	@Override
	public void a(SQLiteDatabase db) {
	}

	/**
	 * Queues a write of ids 1 and 2 only. The values are read from k when the task runs, not when
	 * b() is called.
	 */
	public void b() {
		com.igexin.a.a.b.d.c().a(
				new com.igexin.push.b.d() {

					@Override
					public void a() {
						a.this.a(c, 1, String.valueOf(k.e));
						a.this.a(c, 2, String.valueOf(k.f));
					}
				}, false, true);
	}

	@Override
	public void b(SQLiteDatabase db) {
		
		Cursor cursor = null;
		// Rows arrive in id order. The first exception from any row, such as text that
		// Integer.valueOf cannot parse, ends the loop and is swallowed, so later ids keep their
		// current field values.
		try {
			cursor = db.rawQuery("select id, value from config order by id",
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					String value = null;
					byte[] valueBytes = null;
					// Only ids 20, 21 and 22 are read as blobs. For them value stays null, and for
					// every other id valueBytes stays null.
					if (id == 20 || id == 21 || id == 22) {
						valueBytes = cursor.getBlob(1);
					} else {
						value = cursor.getString(1);
					}
					switch (id) {
					case 1:
						// For ids 1 to 3 the text "null" restores a null field: k.e written as
						// null reads back as null, while "42" reads back as 42.
						k.e = value.equals("null") ? null : Integer
								.valueOf(value);
						break;
					case 2:
						k.f = value.equals("null") ? null : Integer
								.valueOf(value);
						break;
					case 3:
						k.g = value.equals("null") ? null : Long.valueOf(value);
						break;
					case 4:
						// For text ids from 4 on, "null" leaves the field as it was.
						// Boolean.valueOf gives true only for "true" in any letter case, so any
						// other text gives false.
						if (!value.equals("null")) {
							k.j = Boolean.valueOf(value);
						}
						break;
					case 5:
						if (!value.equals("null")) {
							k.k = Boolean.valueOf(value);
						}
						break;
					case 6:
						if (!value.equals("null")) {
							k.l = Boolean.valueOf(value);
						}
						break;
					case 7:
						if (!value.equals("null")) {
							k.m_2 = Boolean.valueOf(value);
						}
						break;
					case 8:
						if (!value.equals("null")) {
							k.n = Boolean.valueOf(value);
						}
						break;
					case 9:
						if (!value.equals("null")) {
							k.o = Boolean.valueOf(value);
						}
						break;
					case 10:
						if (!value.equals("null")) {
							k.r = Boolean.valueOf(value);
						}
						break;
					case 11:
						if (!value.equals("null")) {
							k.s = Boolean.valueOf(value);
						}
						break;
					case 12:
						if (!value.equals("null")) {
							k.t = Long.valueOf(value);
						}
						break;
					case 13:
						if (!value.equals("null")) {
							k.p = Boolean.valueOf(value);
						}
						break;
					case 14:
						if (!value.equals("null")) {
							k.q = Boolean.valueOf(value);
						}
						break;
					case 15:
						if (!value.equals("null")) {
							k.h = value.equals("null") ? null : Integer
									.valueOf(value);
						}
						break;
					case 16:
						if (!value.equals("null")) {
							k.i = value.equals("null") ? null : Integer
									.valueOf(value);
						}
						break;
					case 17:
						if (!value.equals("null")) {
							k.u = Boolean.valueOf(value);
						}
						break;
					case 18:
						if (!value.equals("null")) {
							k.v = Boolean.valueOf(value);
						}
						break;
					case 19:
						if (!value.equals("null")) {
							k.w = Boolean.valueOf(value);
						}
						break;
					case 20:
						// A blob column holding SQL NULL skips decoding and leaves the field
						// unchanged.
						if (valueBytes != null) {
							byte[] decry = com.igexin.a.a.a.a.a(valueBytes,
									com.igexin.push.core.g.D);
							String decryVal = new String(decry);

							if (decryVal != null) {
								// The decoded text must be JSON, or the parse throws and ends the
								// load as above.
								JSONObject jsonObject = new JSONObject(decryVal);
								k.x = com.igexin.push.core.a.f.a().a(jsonObject);
							}
						}
						break;
					case 21:
						if (valueBytes != null) {
							byte[] decry = com.igexin.a.a.a.a.a(valueBytes,
									com.igexin.push.core.g.D);
							k.y = new String(decry);
						}
						break;
					case 22:
						if (valueBytes != null) {
							byte[] decry = com.igexin.a.a.a.a.a(valueBytes,
									com.igexin.push.core.g.D);
							k.z = new String(decry);
						}
						break;
					case 23:
						if (!value.equals("null")) {
							k.A = Boolean.valueOf(value);
						}
						break;

					default:
						break;
					}

				}
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// 版本变更时清理旧的文件和记录
		if (!"2.3.0.0".equals(com.igexin.push.core.g.P)) {
			if (k.x != null) {
				
				if (k.x.b().size() > 0) {
					Iterator<String> it = k.x.b().keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						String filename = ((com.igexin.push.core.bean.e) k.x.b().get(key)).c();
						String filepath = com.igexin.push.core.g.ad + "/" + filename;
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				k.x = null;
				h();
			}
			// These two calls run whenever the version differs, even when k.x was already null.
			com.igexin.push.core.c.f.a().b("2.3.0.0");
			com.igexin.push.core.c.f.a().f(0L);
		}
	}

	public void c() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
			
			@Override
			public void a() {
				a.this.a(c, 15, String.valueOf(k.h));
			}
		}, false, true);
	}

	/**
	 * Writes text ids 1 to 15 and 17 to 19 directly. Id 3 is written twice with the same value,
	 * and ids 16 and 20 to 23 are left to d(), g() and f().
	 */
	@Override
	public void c(SQLiteDatabase db) {
		a(db, 1, String.valueOf(k.e));
		a(db, 2, String.valueOf(k.f));
		a(db, 3, String.valueOf(k.g));
		a(db, 4, String.valueOf(k.j));
		a(db, 5, String.valueOf(k.k));
		a(db, 6, String.valueOf(k.l));
		a(db, 7, String.valueOf(k.m_2));
		a(db, 8, String.valueOf(k.n));
		a(db, 9, String.valueOf(k.o));
		a(db, 10, String.valueOf(k.r));
		a(db, 11, String.valueOf(k.s));
		a(db, 12, String.valueOf(k.t));
		a(db, 13, String.valueOf(k.p));
		a(db, 14, String.valueOf(k.q));
		a(db, 15, String.valueOf(k.h));

		a(db, 3, String.valueOf(k.g));

		a(db, 17, String.valueOf(k.u));
		a(db, 18, String.valueOf(k.v));
		a(db, 19, String.valueOf(k.w));
	}

	public void d() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
			
			@Override
			public void a() {
				a.this.a(c, 16, String.valueOf(k.i));
			}
		}, false, true);
	}

	public void e() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
			
			@Override
			public void a() {
				a.this.a(c, 3, String.valueOf(k.g));
			}
		}, false, true);
	}

	/**
	 * Queues ids 4 to 15, id 3, ids 17 to 19, the encoded 21 and 22, and 23, but not ids 1, 2, 16
	 * or 20.
	 */
	public void f() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
			
			@Override
			public void a() {
				a.this.a(c, 4, String.valueOf(k.j));
				a.this.a(c, 5, String.valueOf(k.k));
				a.this.a(c, 6, String.valueOf(k.l));
				a.this.a(c, 7, String.valueOf(k.m_2));
				a.this.a(c, 8, String.valueOf(k.n));
				a.this.a(c, 9, String.valueOf(k.o));
				a.this.a(c, 10, String.valueOf(k.r));
				a.this.a(c, 11, String.valueOf(k.s));
				a.this.a(c, 12, String.valueOf(k.t));
				a.this.a(c, 13, String.valueOf(k.p));
				a.this.a(c, 14, String.valueOf(k.q));
				a.this.a(c, 15, String.valueOf(k.h));

				a.this.a(c, 3, String.valueOf(k.g));

				a.this.a(c, 17, String.valueOf(k.u));
				a.this.a(c, 18, String.valueOf(k.v));
				a.this.a(c, 19, String.valueOf(k.w));

				// getBytes is called on k.y and k.z, so both must be non-null when the task runs.
				a.this.a(c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(),
						com.igexin.push.core.g.D));
				a.this.a(c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(),
						com.igexin.push.core.g.D));
				a.this.a(c, 23, String.valueOf(k.A));
			}
		}, false, true);
	}

	/**
	 * Turns k.x into text through com.igexin.push.core.a.f, encodes it and stores it as id 20, and
	 * writes nothing when k.x is null. It passes true, false to the scheduler, unlike the text
	 * writers.
	 */
	public void g() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
			
			@Override
			public void a() {
				if (k.x != null) {
					byte[] value = com.igexin.a.a.a.a.b(
							com.igexin.push.core.a.f.a().b(k.x).getBytes(),
							com.igexin.push.core.g.D);
					a.this.a(c, 20, value);
				}
			}
		}, true, false);
	}

	/**
	 * Queues the task h built with this instance, with the same true, false flags as g().
	 */
	public void h() {
		com.igexin.a.a.b.d.c().a(new h(this), true, false);
	}
}
