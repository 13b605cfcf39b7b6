/*
 * Room DAO for tip_entity with replacing inserts, a blocking and an observable read of one query,
 * and deletes by id or of all rows.
 */
package br.com.ralrenor.interactions.data.local.dataSource

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import br.com.ralrenor.interactions.data.local.model.TipEntity

@Dao
interface TipsLocalDataSource {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addTips(tips: List<TipEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addTip(tipEntity: TipEntity)

    @Query("SELECT * FROM tip_entity")
    fun getTips(): List<TipEntity>

    /**
     * Room runs this query on its own thread and emits a fresh list whenever tip_entity changes,
     * unlike the blocking getTips.
     */
    @Query("SELECT * FROM tip_entity")
    fun getTipsLiveData(): LiveData<List<TipEntity>>

    @Query("DELETE FROM tip_entity WHERE id = :id")
    fun deleteTipsById(id: String)

    @Query("DELETE FROM tip_entity")
    fun deleteAllTips()
}
