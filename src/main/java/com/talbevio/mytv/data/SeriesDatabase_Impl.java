/*
 * Concrete SeriesDatabase that describes the version 5 schema, made of the tables seriestable2 and
 * episodestable. It also supplies the parts the base class overrides ask for. g registers both
 * tables with an InvalidationTracker. h wraps a RoomOpenHelper delegate whose methods create the
 * tables, drop them, and compare the tables on disk with the expected columns. No automatic
 * migrations are declared, so upgrades depend on the migrations SeriesDatabase registers.
 * getSeriesDao creates a single SeriesDaoImpl on first use and then reuses it.
 */
package com.talbevio.mytv.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p0.g_2;

import r0.k_2;

public final class SeriesDatabase_Impl extends SeriesDatabase {
  /**
   * volatile so the double-checked locking in getSeriesDao publishes a fully built SeriesDaoImpl.
   */
  private volatile SeriesDao _seriesDao;

  @Override
  protected InvalidationTracker g() {
    // Both maps are empty, meaning no shadow tables and no views; only the two listed table names
    // are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "seriestable2","episodestable");
  }

  @Override
  protected k_2 h(DatabaseConfiguration db) {
    // The 5 is the schema version this delegate describes, the same version MIGRATION_4_5 upgrades
    // to.
    final RoomOpenHelper _cb = new RoomOpenHelper(db, new RoomOpenHelper.Delegate(5) {
      @Override
      public void a(r0.j_2 _db) {
        // Must stay identical to the CREATE in MIGRATION_4_5; otherwise a migrated database and a
        // newly created one would differ and one of them would fail the check in g.
        _db.o("CREATE TABLE IF NOT EXISTS `seriestable2` (`serie_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imdb_id` TEXT, `tmdb_id` INTEGER, `tvdb_id` INTEGER, `serie_title` TEXT NOT NULL, `poster` TEXT, `poster_color` INTEGER, `episode_uid` INTEGER NOT NULL, `episode_title` TEXT NOT NULL, `episode_date` TEXT, `episode_watch` INTEGER NOT NULL, `serie_completed` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `episodestable` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serie_id` INTEGER NOT NULL, `episode_season` INTEGER NOT NULL, `episode_num` INTEGER NOT NULL, `episode_uid` INTEGER NOT NULL, `episode_title` TEXT NOT NULL, `episode_date_broadcast` TEXT)");
        _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with this id; the stored hash is the first of the
        // two strings passed to RoomOpenHelper below.
        _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '83bf176a94a25f0fd35704c81fbf3000')");
      }

      @Override
      public void b(r0.j_2 _db) {
        // Drops both tables, then calls b on each entry of h when h is set.
        _db.o("DROP TABLE IF EXISTS `seriestable2`");
        _db.o("DROP TABLE IF EXISTS `episodestable`");
        if (SeriesDatabase_Impl.this.h != null) {
          int _size = SeriesDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SeriesDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(r0.j_2 _db) {
        if (SeriesDatabase_Impl.this.h != null) {
          int _size = SeriesDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SeriesDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(r0.j_2 _db) {
        // Order: the handle is stored in a first, then v runs, then c is called on each entry of
        // h.
        SeriesDatabase_Impl.this.a = _db;
        SeriesDatabase_Impl.this.v(_db);
        if (SeriesDatabase_Impl.this.h != null) {
          int _size = SeriesDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SeriesDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(r0.j_2 _db) {
        p0.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(r0.j_2 _db) {
        // Expected layout of seriestable2: the boolean is true exactly for the columns declared
        // NOT NULL in the CREATE statement, and the following number is 1 only for the primary key
        // serie_id.
        final HashMap<String, g_2.a_2> _columnsSeriesTable2 = new HashMap<String, g_2.a_2>(13);
        _columnsSeriesTable2.put("serie_id", new g_2.a_2("serie_id", "INTEGER", true, 1, null, 1));
        _columnsSeriesTable2.put("imdb_id", new g_2.a_2("imdb_id", "TEXT", false, 0, null, 1));
        _columnsSeriesTable2.put("tmdb_id", new g_2.a_2("tmdb_id", "INTEGER", false, 0, null, 1));
        _columnsSeriesTable2.put("tvdb_id", new g_2.a_2("tvdb_id", "INTEGER", false, 0, null, 1));
        _columnsSeriesTable2.put("serie_title", new g_2.a_2("serie_title", "TEXT", true, 0, null, 1));
        _columnsSeriesTable2.put("poster", new g_2.a_2("poster", "TEXT", false, 0, null, 1));
        _columnsSeriesTable2.put("poster_color", new g_2.a_2("poster_color", "INTEGER", false, 0, null, 1));
        _columnsSeriesTable2.put("episode_uid", new g_2.a_2("episode_uid", "INTEGER", true, 0, null, 1));
        _columnsSeriesTable2.put("episode_title", new g_2.a_2("episode_title", "TEXT", true, 0, null, 1));
        _columnsSeriesTable2.put("episode_date", new g_2.a_2("episode_date", "TEXT", false, 0, null, 1));
        _columnsSeriesTable2.put("episode_watch", new g_2.a_2("episode_watch", "INTEGER", true, 0, null, 1));
        _columnsSeriesTable2.put("serie_completed", new g_2.a_2("serie_completed", "INTEGER", true, 0, null, 1));
        _columnsSeriesTable2.put("is_hidden", new g_2.a_2("is_hidden", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysSeriesTable2 = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesSeriesTable2 = new HashSet<g_2.d_2>(0);
        final g_2 _infoSeriesTable2 = new g_2("seriestable2", _columnsSeriesTable2, _foreignKeysSeriesTable2, _indicesSeriesTable2);
        // The layout read from the open database is compared with equals; on a mismatch the result
        // reports failure with both descriptions in its message, and episodestable is not checked.
        final g_2 _existingSeriesTable2 = g_2.a(_db, "seriestable2");
        if (! _infoSeriesTable2.equals(_existingSeriesTable2)) {
          return new RoomOpenHelper.ValidationResult(false, "seriestable2(com.talbevio.mytv.data.EntitySerie).\n"
                  + " Expected:\n" + _infoSeriesTable2 + "\n"
                  + " Found:\n" + _existingSeriesTable2);
        }
        // Same check for episodestable, where only episode_date_broadcast may be NULL and rowid is
        // the primary key.
        final HashMap<String, g_2.a_2> _columnsEpisodesTable = new HashMap<String, g_2.a_2>(7);
        _columnsEpisodesTable.put("rowid", new g_2.a_2("rowid", "INTEGER", true, 1, null, 1));
        _columnsEpisodesTable.put("serie_id", new g_2.a_2("serie_id", "INTEGER", true, 0, null, 1));
        _columnsEpisodesTable.put("episode_season", new g_2.a_2("episode_season", "INTEGER", true, 0, null, 1));
        _columnsEpisodesTable.put("episode_num", new g_2.a_2("episode_num", "INTEGER", true, 0, null, 1));
        _columnsEpisodesTable.put("episode_uid", new g_2.a_2("episode_uid", "INTEGER", true, 0, null, 1));
        _columnsEpisodesTable.put("episode_title", new g_2.a_2("episode_title", "TEXT", true, 0, null, 1));
        _columnsEpisodesTable.put("episode_date_broadcast", new g_2.a_2("episode_date_broadcast", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysEpisodesTable = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesEpisodesTable = new HashSet<g_2.d_2>(0);
        final g_2 _infoEpisodesTable = new g_2("episodestable", _columnsEpisodesTable, _foreignKeysEpisodesTable, _indicesEpisodesTable);
        final g_2 _existingEpisodesTable = g_2.a(_db, "episodestable");
        if (! _infoEpisodesTable.equals(_existingEpisodesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "episodestable(com.talbevio.mytv.data.EntityEpisode).\n"
                  + " Expected:\n" + _infoEpisodesTable + "\n"
                  + " Found:\n" + _existingEpisodesTable);
        }
        // Reached only when both tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void e(r0.j_2 _db) {
      }
    }, "83bf176a94a25f0fd35704c81fbf3000", "8cd7888df9df993be2eababeebb04e4c");
    // The configuration's b and c values and the helper _cb are combined into one configuration,
    // and db.a.a turns it into the helper this method returns.
    final k_2.b_2 _sqliteConfig = k_2.b_2.a(db.b).c(db.c).b(_cb).a();
    final k_2 _helper = db.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<o0.b_2> j(
      Map<Class<? extends o0.a_2>, o0.a_2> autoMigrationSpecsMap) {
    // No automatic migrations exist, so the spec map is never read and an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends o0.a_2>> o() {
    final HashSet<Class<? extends o0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends o0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SeriesDaoImpl declares the converter classes it needs, and they are keyed by the SeriesDao
    // interface.
    _typeConvertersMap.put(SeriesDao.class, SeriesDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SeriesDao getSeriesDao() {
    // Unlocked fast path once the DAO exists; the synchronized block checks again so that
    // concurrent first callers share one SeriesDaoImpl built on this database.
    if (_seriesDao != null) {
      return _seriesDao;
    } else {
      synchronized(this) {
        if(_seriesDao == null) {
          _seriesDao = new SeriesDaoImpl(this);
        }
        return _seriesDao;
      }
    }
  }
}
