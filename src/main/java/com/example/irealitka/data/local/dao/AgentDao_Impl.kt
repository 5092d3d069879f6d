package com.example.irealitka.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.irealitka.data.local.entity.AgentEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AgentDao_Impl(
    __db: RoomDatabase,
) : AgentDao {
    private val __db: RoomDatabase = __db

    private val __insertAdapterOfAgentEntity: EntityInsertAdapter<AgentEntity> =
        object : EntityInsertAdapter<AgentEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `agents` (`id`,`name`,`email`,`phone`,`bio`,`photoUrl`) VALUES (nullif(?, 0),?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: AgentEntity) {
                bindAgent(statement, entity)
            }
        }

    private val __deleteAdapterOfAgentEntity: EntityDeleteOrUpdateAdapter<AgentEntity> =
        object : EntityDeleteOrUpdateAdapter<AgentEntity>() {
            protected override fun createQuery(): String = "DELETE FROM `agents` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AgentEntity) {
                statement.bindLong(1, entity.id)
            }
        }

    private val __updateAdapterOfAgentEntity: EntityDeleteOrUpdateAdapter<AgentEntity> =
        object : EntityDeleteOrUpdateAdapter<AgentEntity>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `agents` SET `id` = ?,`name` = ?,`email` = ?,`phone` = ?,`bio` = ?,`photoUrl` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AgentEntity) {
                bindAgent(statement, entity)
                statement.bindLong(7, entity.id)
            }
        }

    private fun bindAgent(statement: SQLiteStatement, entity: AgentEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.bio)
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpPhotoUrl)
        }
    }

    public override suspend fun insertAgent(agent: AgentEntity): Long = performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfAgentEntity.insertAndReturnId(_connection, agent)
        _result
    }

    public override suspend fun updateAgent(agent: AgentEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfAgentEntity.handle(_connection, agent)
    }

    public override suspend fun deleteAgent(agent: AgentEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfAgentEntity.handle(_connection, agent)
    }

    public override fun getAllAgents(): Flow<List<AgentEntity>> {
        val _sql: String = "SELECT * FROM agents ORDER BY name ASC"
        return createFlow(__db, false, arrayOf("agents")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<AgentEntity> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(readAgent(_stmt))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getAgentById(id: Long): AgentEntity? {
        val _sql: String = "SELECT * FROM agents WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                val _result: AgentEntity?
                if (_stmt.step()) {
                    _result = readAgent(_stmt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    private fun readAgent(_stmt: SQLiteStatement): AgentEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _tmpPhotoUrl: String? = if (_stmt.isNull(_columnIndexOfPhotoUrl)) null else _stmt.getText(_columnIndexOfPhotoUrl)
        return AgentEntity(
            _stmt.getLong(_columnIndexOfId),
            _stmt.getText(_columnIndexOfName),
            _stmt.getText(_columnIndexOfEmail),
            _stmt.getText(_columnIndexOfPhone),
            _stmt.getText(_columnIndexOfBio),
            _tmpPhotoUrl,
        )
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
