package com.elnoren.reader.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

/**
 * Reader preferences by user id.
 */
@Dao
public interface PreferenceDao {

    /**
     * Observes the preference of the user.
     */
    @Query("SELECT * FROM Preference WHERE userId = :userId")
    LiveData<Preference> observePreference(String userId);

    /**
     * The preference of the user, or null.
     */
    @Query("SELECT * FROM Preference WHERE userId = :userId")
    Preference getPreference(String userId);

    /**
     * @return the number of rows updated
     */
    @Update
    int updatePreference(Preference preference);

    /**
     * @return the new row id, -1 when it could not be inserted
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertPreference(Preference preference);

    /**
     * Writes the preference over the stored one of its user.
     *
     * @return the row id
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplacePreference(Preference preference);
}
