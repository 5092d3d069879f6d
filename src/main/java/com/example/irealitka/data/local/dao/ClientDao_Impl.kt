package com.example.irealitka.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.irealitka.data.local.entity.ClientEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ClientDao_Impl(
    __db: RoomDatabase,
) : ClientDao {
    private val __db: RoomDatabase = __db

    private val __insertAdapterOfClientEntity: EntityInsertAdapter<ClientEntity> =
        object : EntityInsertAdapter<ClientEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `clients` (`id`,`name`,`email`,`phone`,`interestPropertyId`,`agentId`,`photoUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
                bindClient(statement, entity)
            }
        }

    private val __deleteAdapterOfClientEntity: EntityDeleteOrUpdateAdapter<ClientEntity> =
        object : EntityDeleteOrUpdateAdapter<ClientEntity>() {
            protected override fun createQuery(): String = "DELETE FROM `clients` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
                statement.bindLong(1, entity.id)
            }
        }

    private val __updateAdapterOfClientEntity: EntityDeleteOrUpdateAdapter<ClientEntity> =
        object : EntityDeleteOrUpdateAdapter<ClientEntity>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `clients` SET `id` = ?,`name` = ?,`email` = ?,`phone` = ?,`interestPropertyId` = ?,`agentId` = ?,`photoUrl` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
                bindClient(statement, entity)
                statement.bindLong(8, entity.id)
            }
        }

    private fun bindClient(statement: SQLiteStatement, entity: ClientEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.phone)
        val _tmpInterestPropertyId: Long? = entity.interestPropertyId
        if (_tmpInterestPropertyId == null) {
            statement.bindNull(5)
        } else {
            statement.bindLong(5, _tmpInterestPropertyId)
        }
        val _tmpAgentId: Long? = entity.agentId
        if (_tmpAgentId == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, _tmpAgentId)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpPhotoUrl)
        }
    }

    public override suspend fun insertClient(client: ClientEntity): Long = performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfClientEntity.insertAndReturnId(_connection, client)
        _result
    }

    public override suspend fun updateClient(client: ClientEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfClientEntity.handle(_connection, client)
    }

    public override suspend fun deleteClient(client: ClientEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfClientEntity.handle(_connection, client)
    }

    public override fun getAllClients(): Flow<List<ClientEntity>> {
        val _sql: String = "SELECT * FROM clients ORDER BY name ASC"
        return createFlow(__db, false, arrayOf("clients")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<ClientEntity> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(readClient(_stmt))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getClientById(id: Long): ClientEntity? {
        val _sql: String = "SELECT * FROM clients WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                if (_stmt.step()) readClient(_stmt) else null
            } finally {
                _stmt.close()
            }
        }
    }

    private fun readClient(_stmt: SQLiteStatement): ClientEntity {
        val _columnIndexOfInterestPropertyId: Int = getColumnIndexOrThrow(_stmt, "interestPropertyId")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agentId")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        return ClientEntity(
            _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "email")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "phone")),
            if (_stmt.isNull(_columnIndexOfInterestPropertyId)) null else _stmt.getLong(_columnIndexOfInterestPropertyId),
            if (_stmt.isNull(_columnIndexOfAgentId)) null else _stmt.getLong(_columnIndexOfAgentId),
            if (_stmt.isNull(_columnIndexOfPhotoUrl)) null else _stmt.getText(_columnIndexOfPhotoUrl),
        )
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
